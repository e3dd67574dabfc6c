/*
 * Runs the whole game under Robolectric and checks, through the lines the engine logs, that a
 * landscape surface starts the engine and draws, and that portrait or empty sizes start nothing.
 * It also checks that lifecycle, touch, key, screen-wake and exit-dialog calls arrive. Each test
 * ends with finish, which waits for nativeDestroy.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void landscapeSurfaceStartsTheEngineWhichDraws() throws Exception {
		Game game = Game.start(800, 480);
		// obb writes the same file again and returns its path, which nativeInit must receive as
		// the main file, with null for the patch.
		String obb = Game.obb(16).getPath();
		String lines = game.await("nativeInit(" + obb + ", null, " + game.activity.getFilesDir() + ")");
		// The resize and the GPU upload must come immediately before init, in that order.
		assertTrue(lines, lines.contains("nativeResize(800, 480)\nnativeUploadGPUResources()\nnativeInit("));
		// Reads the whole log rather than from the mark, because await has already consumed the
		// earlier lines.
		Game.until("never drawn", () -> new String(Files.readAllBytes(Game.LOG)).contains("nativeRender()\n"));
		assertEquals(0, EngineProxy.isPvrtcSupported() + EngineProxy.isDxtSupported());
		game.finish();
	}

	@Test
	public void portraitOrEmptySurfaceStartsNothing() throws Exception {
		Game game = Game.start(480, 800);
		// 0 by 0 follows a portrait 480 by 800; neither may reach nativeResize, while the later
		// 800 by 480 does.
		game.surface(0, 0);
		// settle ensures the GL thread has run every queued event, so a missing line means it was
		// never sent.
		game.settle();
		assertFalse(game.engine().contains("nativeResize"));
		game.surface(800, 480);
		game.await("nativeResize(800, 480)");
		game.finish();
	}

	@Test
	public void lifecycleReachesTheEngine() throws Exception {
		Game game = Game.start(800, 480);
		game.await("nativeUploadGPUResources()");
		game.controller.pause();
		game.settle();
		// The GL thread still runs the queued pause after view.onPause, so both lines appear while
		// paused.
		assertTrue(game.engine().contains("nativePause()\nnativeUnloadGPUResources()"));
		game.controller.resume();
		game.settle();
		String lines = game.engine();
		assertTrue(lines, lines.contains("nativeResume()") && lines.contains("nativeUploadGPUResources()"));
		game.finish();
	}

	@Test
	public void touchAndKeysReachTheEngine() throws Exception {
		Game game = Game.start(800, 480);
		game.activity.getView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		game.activity.getView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		game.activity.getView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		game.await("nativeTouchStart(10, 20)\nnativeTouch(30, 40)\nnativeTouchEnd(50, 60)");
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK })
			game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		game.await("insertText(97)\nnativeOnKeyDown(21)\nnativeBackPressed()");
		game.finish();
	}

	@Test
	public void keepScreenWakeSetsAndClearsTheFlag() throws Exception {
		Game game = Game.start(800, 480);
		EngineProxy.keepScreenWake(1);
		// Idling runs the UI thread's pending work before the window flags are read.
		Game.idle();
		assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		EngineProxy.keepScreenWake(0);
		Game.idle();
		assertEquals(0, game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		game.finish();
	}

	@Test
	public void exitDialogAnswersReachTheEngine() throws Exception {
		Game game = Game.start(800, 480);
		EngineProxy.showExitConfirmDialog();
		Game.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.await("nativeOnExitConfirm()");
		EngineProxy.showExitConfirmDialog();
		Game.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		game.await("nativeOnDismissExitConfirm()");
		game.finish();
	}
}
