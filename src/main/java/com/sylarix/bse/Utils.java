/*
 * Writes debug messages to the Android log under the tag bse.
 */
package com.sylarix.bse;

import android.util.Log;

public class Utils {
	public static void log(String message) {
		Log.d("bse", message);
	}
}
