/*
 * Checks the rating timer and its dialog through the activity's shared preferences. rate_start is
 * backdated so the delay has passed. LATER and the neutral button make the timer wait again, NEVER
 * turns it off, and the positive button opens the store page and marks the timer done.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingTest extends WithGame {
	/**
	 * Seconds: 259200 / 3600 = 72 hours. checkRateGame is asserted to return this value.
	 */
	static final long DELAY = 259200;

	private void delayPassed() {
		// Backdates rate_start by DELAY * 1000 milliseconds, so exactly the delay has passed as of
		// now.
		game.activity.prefs.edit().putLong("rate_start", System.currentTimeMillis() - DELAY * 1000).commit();
	}

	@Test
	public void timerWaitsForTheDelayUntilRatedOrNever() {
		assertEquals(DELAY, EngineProxy.checkRateGame());
		assertFalse(EngineProxy.ratingTimerReady());
		delayPassed();
		assertTrue(EngineProxy.ratingTimerReady());
		// LATER makes the timer wait again, so it is no longer ready.
		game.activity.getRateTimer().handle(GameRatingTimer.RATEEVENT.LATER);
		assertFalse(EngineProxy.ratingTimerReady());
		delayPassed();
		// A new timer built from the same preferences is ready, so the state lives in the
		// preferences, not in one instance.
		assertTrue(new GameRatingTimer(game.activity.prefs, DELAY).ready());
		game.activity.getRateTimer().handle(GameRatingTimer.RATEEVENT.NEVER);
		// After NEVER, even a newly built timer is never ready.
		assertFalse(new GameRatingTimer(game.activity.prefs, DELAY).ready());
	}

	@Test
	public void dialogMovesTheTimerAndStopsOnceRated() {
		delayPassed();
		EngineProxy.showRatingNotification();
		Game.idle();
		// The neutral button acts like LATER: the timer stops being ready.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Game.idle();
		assertFalse(EngineProxy.ratingTimerReady());

		EngineProxy.showRatingNotification();
		Game.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the store page and leaves the timer done.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals("market://details?id=com.sylarix.bse", shadowOf(game.activity).getNextStartedActivity().getDataString());
		assertTrue(game.activity.getRateTimer().done());

		EngineProxy.showRatingNotification();
		Game.idle();
		// Once rated, no new dialog is shown (the latest one is the same object) and no activity
		// is started.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(game.activity).getNextStartedActivity());
	}
}
