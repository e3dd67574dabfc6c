package com.sylarix.bse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs on a game started with its expansion file on an 800x480 surface. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithGame {
	Game game;

	@Before
	public void startGame() throws Exception {
		game = Game.start(800, 480);
	}

	@After
	public void finishGame() throws Exception {
		game.finish();
	}
}
