/*
 * Checks through EngineProxy's static calls that the progress bar follows the engine's requests,
 * that an unpaid purchase leaves the game locked while a paid one reaches the engine, and that
 * analytics and ad calls arrive. It reads the log lines written by Billing, FlurryAgent and
 * Chartboost.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.vending.billing.Billing;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BuyingTest extends WithGame {
	private int progress() {
		// Idles the main looper first, so work posted to the UI thread has run before the
		// visibility is read.
		Game.idle();
		return game.activity.progress.getVisibility();
	}

	@Test
	public void unpaidPurchaseHidesTheProgressAndStaysUnpaid() throws Exception {
		EngineProxy.switchVisibilityProgressbar(true);
		assertEquals(View.VISIBLE, progress());
		EngineProxy.switchVisibilityProgressbar(false);
		assertEquals(View.GONE, progress());

		EngineProxy.requestPurchase();
		assertEquals(View.GONE, progress());
		assertEquals("purchase: unpaid", ShadowLog.getLogsForTag("Billing").get(0).msg);
		assertFalse(EngineProxy.isAppPurchased());
		assertFalse(EngineProxy.isFullVersion());

		EngineProxy.buyFullVersion();
		game.await("buyFullVersionCallback(false)");
		assertFalse(EngineProxy.isFullVersion());
	}

	@Test
	public void paidPurchaseReachesTheEngine() throws Exception {
		// Billing's private static paid flag is set by reflection and reset in finally, so later
		// tests see an unpaid store.
		Field paid = Billing.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			EngineProxy.requestPurchase();
			game.await("nativeOnPurchase()");
			assertTrue(EngineProxy.isFullVersion());
			assertTrue(EngineProxy.isAppPurchased());
		} finally {
			paid.set(null, false);
		}
	}

	@Test
	public void analyticsAndAdsReachTheirServices() throws Exception {
		assertEquals("session start", ShadowLog.getLogsForTag("FlurryAgent").get(ShadowLog.getLogsForTag("FlurryAgent").size() - 1).msg);
		// what runs from 1 to 4, yet only three flurry events are expected.
		for (int what = 1; what <= 4; what++)
			EngineProxy.flurry(what);
		Game.idle();
		assertEquals("[event flurry1, event flurry2, event flurry3]",
				ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).filter(msg -> msg.startsWith("event")).toList().toString());

		EngineProxy.ShowChartboostOnWin();
		assertTrue(EngineProxy.shellViewReady());
		EngineProxy.showShellView();
		Game.idle();
		game.controller.pause().resume();
		// Only after resetOnResumeStates does the next resume show the Launch interstitial again,
		// which is the last entry expected below.
		EngineProxy.resetOnResumeStates();
		game.controller.pause().resume();
		Game.idle();
		assertEquals("[showInterstitial Launch, showInterstitial After Game, showMoreApps, showInterstitial Launch]",
				ShadowLog.getLogsForTag("Chartboost").stream().map(log -> log.msg).filter(msg -> msg.startsWith("show")).toList().toString());
	}
}
