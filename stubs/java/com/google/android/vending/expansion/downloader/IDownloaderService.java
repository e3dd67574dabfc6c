// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What a client asks of the download service. */
public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/** Registers the client's Messenger for state and progress messages. */
	void onClientUpdated(Messenger clientMessenger);
}
