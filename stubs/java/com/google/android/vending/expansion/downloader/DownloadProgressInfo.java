// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

/** Bytes downloaded so far and in all. */
public class DownloadProgressInfo {
	public long mOverallProgress;
	public long mOverallTotal;
}
