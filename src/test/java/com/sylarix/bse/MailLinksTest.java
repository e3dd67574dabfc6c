/*
 * Checks that each engine mail or link call starts an activity carrying its fixed recipient,
 * subject, body or address. Every call is followed by exactly one started(), which takes that
 * call's intent from the activity's queue.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class MailLinksTest extends WithGame {
	/**
	 * getNextStartedActivity removes the intent from the queue, so each check sees only the most
	 * recent call's intent.
	 */
	private Intent started() {
		Game.idle();
		return shadowOf(game.activity).getNextStartedActivity();
	}

	private void assertMail(String recipient, String subject, String body) {
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { recipient }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailsComeFromTheirOwnSettings() {
		EngineProxy.sendMailNews();
		assertMail("news@games.example", "Sign me up for news", "Please send me news about your games. #en");
		EngineProxy.sendMailFriend();
		// The friend mail has an empty recipient, and its body carries the store link built from
		// the package id.
		assertMail("", "A game for you", "Try this game: market://details?id=com.sylarix.bse");
		EngineProxy.sendMailGMFL();
		assertMail("support@games.example", "Give me free levels", "Please send me free levels. #en");
	}

	@Test
	public void linksOpenTheirAddresses() {
		EngineProxy.showFacebook();
		assertEquals("http://www.facebook.example/sylarix", started().getDataString());
		EngineProxy.showTwitter();
		assertEquals("http://twitter.example/sylarix", started().getDataString());
		EngineProxy.showExtrasRate();
		assertEquals("market://details?id=com.sylarix.bse", started().getDataString());
		// showAdt builds the store link from whichever package name it is given, not from the
		// game's own one.
		EngineProxy.showAdt("com.example.other");
		Intent adt = started();
		assertEquals(Intent.ACTION_VIEW, adt.getAction());
		assertEquals("market://details?id=com.example.other", adt.getDataString());
	}
}
