/*
 * Starts the game under Robolectric on the host and prints what it logged. With the expansion file
 * in place, the run goes through Game.start and waits for nativeRender(). Otherwise it hand-wires
 * the game's downloader screen to its service and prints the status text the screen shows.
 */
package com.sylarix.bse;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): does the host's part of starting the game, with the expansion file
 * in place, or without it (-Dobb=false) to show the download screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		// Robolectric's captured android.util.Log output goes to standard output, so log lines
		// appear in the printout.
		ShadowLog.stream = System.out;
		// The property defaults to "true". Boolean.parseBoolean gives false for anything other
		// than "true" in any case, so -Dobb=no also shows the download screen.
		if (Boolean.parseBoolean(System.getProperty("obb", "true"))) {
			Game game = Game.start(800, 480);
			game.await("nativeRender()");
			Thread.sleep(500);
			game.finish();
		} else {
			Game game = new Game();
			game.controller.setup();
			// The intent the game activity started during setup is taken from its queue and given
			// unchanged to DownloaderActivity.
			Intent intent = shadowOf(game.activity).getNextStartedActivity();
			ServiceController<Downloader.Service> service = Robolectric.buildService(Downloader.Service.class).create();
			// Robolectric does not bind services on its own; registering this binder makes
			// bindService for the Downloader.Service component connect to this one service
			// instance.
			shadowOf(game.activity.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(game.activity, Downloader.Service.class), service.get().onBind(null));
			ActivityController<DownloaderActivity> controller = Robolectric.buildActivity(DownloaderActivity.class, intent).setup();
			DownloaderActivity screen = controller.get();
			// The service the screen asked to start is driven through startCommand, so its
			// onStartCommand runs on the same instance the screen is bound to.
			service.withIntent(shadowOf(screen.getApplication()).getNextStartedService()).startCommand(0, 1);
			Game.idle();
			TextView status = screen.findViewById(com.sylarix.downloader.R.id.downloader_status_text);
			System.out.println("Download screen: " + status.getText());
			// The download screen is torn down before the game activity that launched it.
			controller.pause().stop().destroy();
			game.controller.pause().stop().destroy();
		}
		System.out.println("--- engine stand-in ---");
		// Both branches end here, printing the whole file at Game.LOG decoded as UTF-8.
		System.out.print(new String(Files.readAllBytes(Game.LOG), "UTF-8"));
	}
}
