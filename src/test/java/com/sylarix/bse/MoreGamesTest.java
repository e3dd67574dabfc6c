/*
 * Checks the more-games page the engine opens. An empty URL loads the bundled asset page, and on a
 * load error it switches to the remote one. A given URL switches the other way. Links inside the
 * page become mail or store intents, and an OK result back in the game activity reaches the
 * engine.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreGamesTest extends WithGame {
	static final String LOCAL = "file:///android_asset/mpghtml/index.html";

	/** Asks the engine's way for the page and opens the activity it starts. */
	private ActivityMoreSylarixGames open(String url) {
		// The activity is built from the intent the game activity started, so the test sees the
		// same extras the engine's call put there.
		EngineProxy.showMPG(url);
		Game.idle();
		// peek leaves the intent queued; the local-page test takes it again later to send a result
		// back for it.
		Intent intent = shadowOf(game.activity).peekNextStartedActivity();
		assertEquals(ActivityMoreSylarixGames.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityMoreSylarixGames.class, intent).setup().get();
	}

	@Test
	public void localPageFallsBackToTheDefaultAndHandsOnLinks() throws Exception {
		// An empty URL makes the page load LOCAL.
		ActivityMoreSylarixGames page = open("");
		WebView web = page.mWebView;
		assertEquals(LOCAL, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A connection error on the asset page makes it load the remote index.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", LOCAL);
		assertEquals("http://xml.games.example/android/html/index.html", shadowOf(web).getLastLoadedUrl());

		// Returning true means the WebView does not load the sign-up page; the news mail is
		// started instead, with the same fields as the engine's news mail.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/mpghtml/sign-up.html"));
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "news@games.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Sign me up for news", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please send me news about your games. #en", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.other"));
		Intent store = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.other", store.getDataString());

		// The queued intent from open is answered with RESULT_OK, and the engine is then awaited
		// for nativeOnSuccessfullMpgPageOpened().
		shadowOf(game.activity).receiveResult(shadowOf(game.activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		game.await("nativeOnSuccessfullMpgPageOpened()");
	}

	@Test
	public void givenPageFallsBackToTheLocalOne() {
		ActivityMoreSylarixGames page = open("http://xml.games.example/mpg.html");
		WebView web = page.mWebView;
		assertEquals("http://xml.games.example/mpg.html", shadowOf(web).getLastLoadedUrl());
		// A given remote page that fails falls back to LOCAL, the opposite direction of the asset
		// page's fallback.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", "http://xml.games.example/mpg.html");
		assertEquals(LOCAL, shadowOf(web).getLastLoadedUrl());
	}
}
