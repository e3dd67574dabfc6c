package com.sylarix.bse;

import android.content.SharedPreferences;

/**
 * Decides when to ask for a rating: once the delay has passed since the first start or the last
 * Later, until the player rates or says never. Kept in the preferences across starts.
 */
public class GameRatingTimer {
	public enum RATEEVENT { RATE, LATER, NEVER }

	private static final String START = "rate_start";
	private static final String DONE = "rate_done";

	private final SharedPreferences prefs;
	private final long delaySeconds;

	public GameRatingTimer(SharedPreferences prefs, long delaySeconds) {
		this.prefs = prefs;
		this.delaySeconds = delaySeconds;
		if (!prefs.contains(START))
			restart();
	}

	public boolean done() {
		return prefs.getBoolean(DONE, false);
	}

	public boolean ready() {
		return !done() && System.currentTimeMillis() - prefs.getLong(START, 0) >= delaySeconds * 1000;
	}

	public void handle(RATEEVENT event) {
		if (event == RATEEVENT.LATER)
			restart();
		else
			prefs.edit().putBoolean(DONE, true).apply();
	}

	private void restart() {
		prefs.edit().putLong(START, System.currentTimeMillis()).apply();
	}
}
