/*
 * Drives GameActivity's expansion-file path under Robolectric. With a wrong-sized file the
 * activity opens DownloaderActivity, whose download service is bound and started by hand here.
 * With the right size the screen closes at once with RESULT_OK and the game starts.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sylarix.downloader.R;
import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {
	/** Starts the game without a right-sized expansion file; answers the download screen's intent. */
	private static Intent downloadIntent(Game game) {
		// setup runs onCreate, which opens the download screen when the main file is missing or
		// its size differs.
		game.controller.setup();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(DownloaderActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void downloadScreenShowsTheRefusedLicenceAndAsksAgain() throws Exception {
		// 15 bytes, one short of the 16 that the game starts with elsewhere, so the file does not
		// count as delivered.
		Game.obb(15);
		Game game = new Game();
		Intent intent = downloadIntent(game);
		android.app.Application app = game.activity.getApplication();
		ServiceController<Downloader.Service> service = Robolectric.buildService(Downloader.Service.class).create();
		// Binding is answered with this service's own binder, so the screen talks to the instance
		// built here.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, Downloader.Service.class), service.get().onBind(null));
		DownloaderActivity screen = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
		TextView status = screen.findViewById(R.id.downloader_status_text);
		Button button = screen.findViewById(R.id.downloader_pause_button);
		Game.idle();
		button.performClick();
		Game.idle();
		assertEquals("Download paused", status.getText().toString());

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(Downloader.Service.class.getName(), start.getComponent().getClassName());
		// Robolectric only records started services, so the start command is run on this service
		// by hand.
		service.withIntent(start).startCommand(0, 1);
		assertEquals("Download failed: this copy is not licensed", status.getText().toString());
		assertEquals("Resume", button.getText().toString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		button.performClick();
		// Runs a single main-looper task, which sets the watchdog alarm; the idle that follows
		// clears it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowAlarmManager.ScheduledAlarm watchdog = alarms.peekNextScheduledAlarm();
		assertNotNull(watchdog);
		Game.idle();
		assertEquals("Download failed: this copy is not licensed", status.getText().toString());
		assertNull(alarms.peekNextScheduledAlarm());

		// Firing the saved alarm's PendingIntent starts the service again, even though the alarm
		// was cancelled.
		watchdog.operation.send();
		Game.idle();
		assertEquals(Downloader.Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The file is still the wrong size, so onActivityResult finishes the activity.
		shadowOf(game.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void deliveredFileClosesTheScreenAndStartsTheGame() throws Exception {
		Game game = new Game();
		Intent intent = downloadIntent(game);
		// The file appears only after the game has asked for it, so the screen finds it delivered
		// when it is created.
		Game.obb(16);
		DownloaderActivity screen = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(game.activity).receiveResult(intent, Activity.RESULT_OK, null);
		game.surface(800, 480);
		game.await("nativeUploadGPUResources()");
		game.finish();
	}
}
