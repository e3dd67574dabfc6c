/*
 * Writes debug messages to the Android log under the tag GameLog.
 */
package com.sylarix.bse;

import android.util.Log;

public class GameLog {
	public static void d(String message) {
		Log.d("GameLog", message);
	}
}
