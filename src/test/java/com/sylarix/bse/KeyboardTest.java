/*
 * Checks the soft keyboard and the game's text field. While the keyboard is open, each text set in
 * the field is asserted to reach the engine as nativeOnInsertText. Once it is closed, nothing
 * reaches the engine.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

public class KeyboardTest extends WithGame {
	private boolean keyboardShown() {
		// Game.idle runs first so that the show or hide request has been handled before the shadow
		// InputMethodManager is asked.
		Game.idle();
		return shadowOf((InputMethodManager) game.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void fieldHandsTypedTextToTheEngineUntilClosed() throws Exception {
		GameEditText field = game.activity.getTextField();
		field.setText("old");
		game.await("nativeOnInsertText(old)");
		// With true, the field is cleared and focused, as the following asserts show: "old" is
		// gone.
		EngineProxy.openKeyboard(true);
		assertTrue(keyboardShown());
		assertTrue(field.hasFocus());
		assertEquals("", field.getText().toString());
		field.setText("abc");
		assertEquals("nativeOnInsertText(abc)\n", game.await("nativeOnInsertText(abc)"));

		EngineProxy.closeKeyboard();
		assertFalse(keyboardShown());
		// Once the keyboard is closed, text set in the field is asserted not to reach the engine
		// at all.
		field.setText("late");
		game.settle();
		assertEquals("", game.engine());
		// With false, the field keeps its text, so "late" is still there.
		EngineProxy.openKeyboard(false);
		assertTrue(keyboardShown());
		assertEquals("late", field.getText().toString());
	}

	@Test
	public void gameViewShowsAndHidesTheKeyboard() {
		EngineProxy.showKeyboard();
		assertTrue(keyboardShown());
		EngineProxy.hideKeyboard();
		assertFalse(keyboardShown());
	}
}
