package com.sylarix.bse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** Runs the game as Android would, and reads what reached the engine stand-in (BSE_LOG). */
final class Game {
	static final Path LOG = Paths.get(System.getenv("BSE_LOG"));

	static {
		try {
			Files.write(LOG, new byte[0]);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
	final GameActivity activity = controller.get();
	private long mark = LOG.toFile().length();

	/** The main expansion file, of the size the settings give unless another is asked for. */
	static File obb(long size) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.sylarix.bse");
		dir.mkdirs();
		File file = new File(dir, "main.1.com.sylarix.bse.obb");
		Files.write(file.toPath(), new byte[(int) size]);
		return file;
	}

	/** Starts the game with its expansion file in place on a surface of the given size. */
	static Game start(int width, int height) throws Exception {
		obb(16);
		Game game = new Game();
		game.controller.setup();
		game.surface(width, height);
		return game;
	}

	void surface(int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.getView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGB_565, width, height);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's tasks, then waits for the GL thread to run everything queued so far. */
	void settle() throws InterruptedException {
		idle();
		CountDownLatch latch = new CountDownLatch(1);
		activity.getView().queueEvent(latch::countDown);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	/** The engine's lines since the last call. */
	String engine() throws Exception {
		idle();
		byte[] all = Files.readAllBytes(LOG);
		String lines = new String(all, (int) mark, (int) (all.length - mark), "UTF-8");
		mark = all.length;
		return lines;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the UI thread's tasks until the condition holds, for five seconds at most. */
	static void until(String what, Condition condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.holds(); Thread.sleep(20)) {
			assertTrue(what, System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Waits until the engine has logged the line. */
	String await(String line) throws Exception {
		StringBuilder lines = new StringBuilder();
		until("engine never logged " + line, () -> lines.append(engine()).toString().contains(line + "\n"));
		return lines.toString();
	}

	void finish() throws Exception {
		controller.pause().stop().destroy();
		await("nativeDestroy()");
	}
}
