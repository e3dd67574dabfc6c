// Stand-in for the Chartboost ad SDK: no ad network is reached and no ad is shown; each call is logged.
package com.chartboost.sdk;

import android.util.Log;

public final class Chartboost {
	private static final String TAG = "Chartboost";
	private static boolean moreAppsCached;

	public static void showInterstitial(String location) {
		Log.d(TAG, "showInterstitial " + location);
	}

	public static void cacheMoreApps() {
		Log.d(TAG, "cacheMoreApps");
		moreAppsCached = true;
	}

	public static boolean hasMoreApps() {
		Log.d(TAG, "hasMoreApps " + moreAppsCached);
		return moreAppsCached;
	}

	public static void showMoreApps() {
		Log.d(TAG, "showMoreApps");
	}
}
