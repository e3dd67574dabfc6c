// Stand-in for Google Play's licensing library and its server: no licence server is reached here,
// so every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker {
	public interface Callback {
		void dontAllow();
	}

	private final Context context;

	/** The key and salt would verify and keep the server's answer; no answer ever comes here. */
	public LicenseChecker(Context context, String publicKey, byte[] salt) {
		this.context = context;
	}

	/** Refuses on the main thread, where the server's answer would arrive. */
	public void checkAccess(final Callback callback) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
