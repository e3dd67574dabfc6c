// Stand-in for the Flurry analytics agent: no analytics service is reached; each call is logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent agent = new FlurryAgent();

	/** Set once the agent is initialised. */
	boolean w;

	static void access$500(FlurryAgent agent, Context context) {
		agent.w = true;
		Log.d(TAG, "init " + context.getPackageName());
	}

	static void access$1000(FlurryAgent agent, Context context, boolean start) {
		Log.d(TAG, start ? "session start" : "session end");
	}

	public static void onStartSession(Context context) {
		new d(agent, context, true).run();
	}

	public static void onEndSession(Context context) {
		access$1000(agent, context, false);
	}

	public static void logEvent(String event) {
		Log.d(TAG, "event " + event);
	}
}
