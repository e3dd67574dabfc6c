/*
 * Starts the game only once the main and patch expansion files described by the settings are
 * delivered. Otherwise it opens DownloaderActivity and repeats the check when that returns,
 * finishing if the files are still missing. startGame gives EngineProxy the file paths, the files
 * directory and the handler, then lays out the hidden text field, the GL surface view and a
 * centred progress bar. Lifecycle calls, keys and purchase results reach the engine through
 * view.queueEvent, so they run on the GL thread. A static instance lets other classes reach this
 * activity.
 */
package com.sylarix.bse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.vending.billing.Billing;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

/**
 * The launcher: checks the expansion files (downloading them first when missing), then runs the
 * engine on a GameSurfaceView and carries out what the engine asks of the app.
 */
public class GameActivity extends Activity {
	static final int REQUEST_MPG = 100;
	static final int REQUEST_DOWNLOAD = 101;

	/**
	 * Set in onCreate and never cleared, so getInstance returns null until the first onCreate has
	 * run.
	 */
	private static GameActivity instance;
	/** The rating delay in seconds, which checkRateGame reports. */
	static long ratetime;

	GameSurfaceView view;
	SharedPreferences prefs;
	private GameSettings settings;
	private GameRatingTimer rateTimer;
	private GameEditText textField;
	ProgressBar progress;

	/**
	 * Messages by what: 10 to 12 log the events flurry1 to flurry3 (what minus 9), 13 and 14 set
	 * and clear keep-screen-on, 15 buys the full version and reports the result, and 16 and 17
	 * show and hide the progress bar. Any other value is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
			case 11:
			case 12:
				FlurryAgent.logEvent("flurry" + (msg.what - 9));
				break;
			case 13:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 14:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 15:
				final boolean full = Billing.purchase();
				prefs.edit().putBoolean("full", full).apply();
				view.queueEvent(new Runnable() {
					public void run() {
						EngineProxy.buyFullVersionCallback(full);
					}
				});
				break;
			case 16:
			case 17:
				showAwaitingBuyingProgress(msg.what == 16);
				break;
			}
		}
	};

	public static GameActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		prefs = getSharedPreferences("game", MODE_PRIVATE);
		settings = new GameSettings(this);
		ratetime = settings.getRateDelay();
		rateTimer = new GameRatingTimer(prefs, ratetime);
		Chartboost.cacheMoreApps();
		Downloader.setPublicKey(settings.getPublicKey());
		if (expansionFilesDelivered()) {
			startGame();
		} else {
			Intent intent = new Intent(this, DownloaderActivity.class);
			intent.putExtra(DownloaderActivity.EXTRA_MAIN_EXPANSION_FILE_VERSION, settings.getMainVersion());
			intent.putExtra(DownloaderActivity.EXTRA_MAIN_EXPANSION_FILE_SIZE, settings.getMainSize());
			intent.putExtra(DownloaderActivity.EXTRA_PATCH_EXPANSION_FILE_VERSION, settings.getPatchVersion());
			intent.putExtra(DownloaderActivity.EXTRA_PATCH_EXPANSION_FILE_SIZE, settings.getPatchSize());
			startActivityForResult(intent, REQUEST_DOWNLOAD);
		}
	}

	private boolean expansionFilesDelivered() {
		return Downloader.expansionFilesDelivered(this, settings.getMainVersion(), settings.getMainSize(),
				settings.getPatchVersion(), settings.getPatchSize());
	}

	private void startGame() {
		String[] files = Downloader.getExpansionFiles(this, settings.getMainVersion(), settings.getPatchVersion());
		// Passes the first two returned paths and null for each one that is missing, so a single
		// file gives (file, null).
		EngineProxy.getInstance().setParams(files.length > 0 ? files[0] : null, files.length > 1 ? files[1] : null,
				getFilesDir().getAbsolutePath(), handler);

		FrameLayout layout = new FrameLayout(this);
		// FrameLayout draws later children on top, so the text field lies under the surface view
		// and the progress bar, added last, sits above both.
		textField = new GameEditText(this);
		layout.addView(textField);
		view = new GameSurfaceView(this);
		view.setRenderer(EngineProxy.getInstance());
		layout.addView(view);
		progress = new ProgressBar(this);
		progress.setVisibility(View.GONE);
		layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		view.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// view is null while the game has not started, for example while the download screen is
		// open, and an MPG result is dropped then.
		if (requestCode == REQUEST_MPG && resultCode == RESULT_OK && view != null) {
			view.queueEvent(new Runnable() {
				public void run() {
					EngineProxy.getInstance().onSuccessfullMpgPageOpened();
				}
			});
		} else if (requestCode == REQUEST_DOWNLOAD) {
			// The download screen's result code is not checked; only whether the files are now
			// delivered decides between starting the game and finishing.
			if (expansionFilesDelivered())
				startGame();
			else
				finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (view != null) {
			// Pause and Stop are queued before view.onPause. The GL thread keeps running queued
			// events while paused, so it still runs them.
			view.queueEvent(new Runnable() {
				public void run() {
					EngineProxy.getInstance().pause();
					EngineProxy.getInstance().Stop();
				}
			});
			view.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			// The view resumes first, which marks its size as changed. If the surface is still
			// there, the renderer is resized before the queued resume runs.
			view.onResume();
			view.queueEvent(new Runnable() {
				public void run() {
					EngineProxy.getInstance().resume();
				}
			});
			if (EngineProxy.needShowAdditionsOnResume())
				EngineProxy.ShowChartboostOnResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (view != null) {
			view.queueEvent(new Runnable() {
				public void run() {
					EngineProxy.getInstance().destroy();
				}
			});
		}
		super.onDestroy();
	}

	/** Back goes to the engine; so does every other key, as a character where it types one. */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (view == null)
			return super.onKeyDown(keyCode, event);
		// The character is read here, on the UI thread; a key that types nothing gives 0 and goes
		// to onKeyDown. Returning true consumes every key, so the system's own Back handling never
		// runs once the view exists.
		final int c = event.getUnicodeChar();
		view.queueEvent(new Runnable() {
			public void run() {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					EngineProxy.getInstance().backPressed();
				else if (c != 0)
					EngineProxy.insertText(c);
				else
					EngineProxy.getInstance().onKeyDown(keyCode);
			}
		});
		return true;
	}

	public GameSurfaceView getView() {
		return view;
	}

	public GameSettings getAppSettings() {
		return settings;
	}

	public GameRatingTimer getRateTimer() {
		return rateTimer;
	}

	public GameEditText getTextField() {
		return textField;
	}

	public void PostTask(Runnable task) {
		handler.post(task);
	}

	public void ShowChartboost(String location) {
		Chartboost.showInterstitial(location);
	}

	public boolean shellViewReady() {
		return Chartboost.hasMoreApps();
	}

	public void showShellView() {
		Chartboost.showMoreApps();
	}

	public void showAwaitingBuyingProgress(boolean show) {
		progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * A failed purchase leaves the stored full flag unchanged, unlike message 15, and only hides
	 * the progress bar.
	 */
	public void requestPurchase() {
		if (Billing.purchase()) {
			prefs.edit().putBoolean("full", true).apply();
			view.queueEvent(new Runnable() {
				public void run() {
					EngineProxy.getInstance().onPurchase();
				}
			});
		} else {
			showAwaitingBuyingProgress(false);
		}
	}

	public boolean isAppPurchased() {
		return Billing.isPurchased();
	}
}
