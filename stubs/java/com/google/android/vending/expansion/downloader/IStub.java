// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** A client's link to the download service. */
public interface IStub {
	Messenger getMessenger();

	void connect(Context context);

	void disconnect(Context context);
}
