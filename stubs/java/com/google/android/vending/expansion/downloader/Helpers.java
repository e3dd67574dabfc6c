// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	private static final int[] STATE_STRINGS = { R.string.state_unknown, R.string.state_idle,
			R.string.state_fetching_url, R.string.state_connecting, R.string.state_downloading,
			R.string.state_completed, R.string.state_paused_by_request, R.string.state_paused_wifi_disabled,
			R.string.state_paused_need_cellular, R.string.state_paused_roaming,
			R.string.state_paused_sdcard_unavailable, R.string.state_failed_unlicensed,
			R.string.state_failed_fetching_url, R.string.state_failed_canceled, R.string.state_failed };

	/** main.<version>.<package>.obb, or patch.… */
	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	/** Whether the file is in the OBB folder with the given size; a wrong size may delete it. */
	public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName(), fileName);
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return STATE_STRINGS[state > 0 && state < STATE_STRINGS.length ? state : 0];
	}
}
