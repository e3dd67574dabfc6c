// Part of the replacement for Google's APK expansion downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

import java.util.ArrayList;

/**
 * The download service: it asks the licence before any download and tells its clients every
 * state over Messenger. While it works, a watchdog alarm restarts it through the receiver that
 * getAlarmReceiverClassName names.
 */
public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";
	private static final long WATCHDOG_DELAY = 60 * 1000;

	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private int state = IDownloaderClient.STATE_IDLE;

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				clients.add(msg.replyTo);
				tell(msg.replyTo);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				stopWork(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicence();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// No file is fetched without a licence, so the network the flags allow changes nothing.
				Log.d(TAG, "download flags " + msg.arg1);
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** The last state the service reported, kept across starts. */
	public static int getState(Context context) {
		return context.getSharedPreferences(TAG, MODE_PRIVATE).getInt("state", IDownloaderClient.STATE_IDLE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicence();
		return START_NOT_STICKY;
	}

	private void checkLicence() {
		Log.d(TAG, "checking the licence");
		setState(IDownloaderClient.STATE_FETCHING_URL);
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WATCHDOG_DELAY, watchdog());
		new LicenseChecker(this, getPublicKey(), getSALT()).checkAccess(new LicenseChecker.Callback() {
			public void dontAllow() {
				stopWork(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	private void stopWork(int newState) {
		getAlarmManager().cancel(watchdog());
		setState(newState);
	}

	private void setState(int newState) {
		state = newState;
		getSharedPreferences(TAG, MODE_PRIVATE).edit().putInt("state", newState).apply();
		for (Messenger client : clients)
			tell(client);
	}

	private void tell(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			Log.w(TAG, "client gone", e);
		}
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent watchdog() {
		Intent intent = new Intent();
		intent.setClassName(this, getAlarmReceiverClassName());
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
