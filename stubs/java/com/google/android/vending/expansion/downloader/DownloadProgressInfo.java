// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

/** Bytes downloaded so far and in all. */
public class DownloadProgressInfo {
	public final long mOverallProgress;
	public final long mOverallTotal;

	public DownloadProgressInfo(long overallProgress, long overallTotal) {
		mOverallProgress = overallProgress;
		mOverallTotal = overallTotal;
	}
}
