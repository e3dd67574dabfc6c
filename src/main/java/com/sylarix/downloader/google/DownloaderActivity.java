/*
 * Runs the expansion-file download screen. onCreate reads the expected main and patch files from
 * the launching intent's extras and finishes at once if they are already on storage or the
 * download service reports nothing to download. Otherwise it creates a client stub and builds the
 * progress UI. The stub is connected in onStart and onResume and disconnected in onStop. Once
 * connected, onServiceConnected gets a service proxy that the pause button drives, and the
 * service's state and progress callbacks update the bar, the texts and the button.
 */
package com.sylarix.downloader.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.sylarix.downloader.R;

public class DownloaderActivity extends Activity implements IDownloaderClient {
	private static final String tag = DownloaderActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView statusText;
	private Button pauseButton;
	/**
	 * Mirrors the last state the service reported, so that the pause button knows whether to ask
	 * for continue or for pause.
	 */
	private boolean paused = false;
	
	/**
	 * Stays null until onServiceConnected runs, which is why the click handler checks it.
	 */
	private IDownloaderService downloaderService;
	/**
	 * Set only in the download branch of onCreate, so when the activity finishes early the
	 * lifecycle methods skip connect and disconnect.
	 */
	private IStub downloaderClientStub;

	/**
	 * The intent passed to the downloader should pass these extras
	 */
	public static final String EXTRA_MAIN_EXPANSION_FILE = "ExtraMainExpansionFile";
    /**
     * A Parcelable Downloader.ExpansionFile under either of these keys takes precedence over the
     * version and size keys below.
     */
    public static final String EXTRA_PATCH_EXPANSION_FILE = "ExtraPatchExpansionFile";
    
    /**
     * Alternative way for client to specify dependent expansion files
     */
    public static final String EXTRA_MAIN_EXPANSION_FILE_VERSION = "EXTRA_MAIN_EXPANSION_FILE_VERSION";
	public static final String EXTRA_MAIN_EXPANSION_FILE_SIZE = "EXTRA_MAIN_EXPANSION_FILE_SIZE";
	public static final String EXTRA_PATCH_EXPANSION_FILE_VERSION = "EXTRA_PATCH_EXPANSION_FILE_VERSION";
	public static final String EXTRA_PATCH_EXPANSION_FILE_SIZE = "EXTRA_PATCH_EXPANSION_FILE_SIZE";
    
	/**
	 * This is how you build your UI.
	 */
	private void initializeUI() {
		// Called only from the download branch of onCreate, so the views exist only there. The
		// state and progress callbacks use them without a null check.
		setContentView(R.layout.downloader_activity);
		
		progressBar = findViewById(R.id.downloader_progress_bar);
		// The bar stays indeterminate until a state callback reports real progress.
		progressBar.setIndeterminate(true);
		
		progressText = findViewById(R.id.downloader_progress_text);
		statusText = findViewById(R.id.downloader_status_text);
		pauseButton = findViewById(R.id.downloader_pause_button);
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before the service connects does nothing.
				if (downloaderService != null) {
					if (paused)
						downloaderService.requestContinueDownload();
					else
						downloaderService.requestPauseDownload();
				}
			}
		});
	}
	
	/**
	 * Called when the activity is first created; we wouldn't create a layout
	 * in the case where we have the file and are moving to another activity
	 * without downloading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		Downloader.ExpansionFile mainFile = null;
		Downloader.ExpansionFile patchFile = null;
		
		final Intent intent = this.getIntent();
		final Bundle bundle = intent.getExtras();
		if (null != bundle)
		{
			mainFile = bundle.getParcelable(EXTRA_MAIN_EXPANSION_FILE);
			patchFile = bundle.getParcelable(EXTRA_PATCH_EXPANSION_FILE);
			
			// The fallback needs both a positive version and a positive size. Missing extras read
			// as 0, so the file stays null.
			if (mainFile == null) {
				final int mainFileVersion = bundle.getInt(EXTRA_MAIN_EXPANSION_FILE_VERSION);
				final long mainFileSize = bundle.getLong(EXTRA_MAIN_EXPANSION_FILE_SIZE);
				if (mainFileVersion > 0 && mainFileSize > 0)
					mainFile = new Downloader.ExpansionFile(mainFileVersion, mainFileSize);
			}
			
			if (patchFile == null) {
				final int patchFileVersion = bundle.getInt(EXTRA_PATCH_EXPANSION_FILE_VERSION);
				final long patchFileSize = bundle.getLong(EXTRA_PATCH_EXPANSION_FILE_SIZE);
				// A null patch file means only the main file is checked for delivery.
				if (patchFileVersion > 0 && patchFileSize > 0)
					patchFile = new Downloader.ExpansionFile(patchFileVersion, patchFileSize);
			}
		}
		
		do {
			// With no extras the check is skipped and the service start decides. A null mainFile
			// makes expansionFilesDelivered return false, so the download is attempted.
			if (null != bundle && Downloader.expansionFilesDelivered(this, mainFile, patchFile)) {
				setResult(RESULT_OK);
				break;
			}
			
			try
			{
				// Build an Intent to start this activity from the Notification
				final Intent notifierIntent = new Intent(this, getClass());
				// Lets a notification tap bring the activity back in its own task, clearing any
				// activities above it.
				notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Start the download service (if required)
				final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, Downloader.Service.class);
				// The service found nothing to fetch, so the files count as delivered.
				if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					setResult(RESULT_OK);
					break;
				}
				
				// If download has started, initialize this activity to show download progress
				downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, Downloader.Service.class);
				initializeUI();
				// Returning here skips finish, so the activity stays up to show progress.
				return;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// The loop then ends and the activity finishes with no result set, so the caller
				// sees the default canceled result.
				e.printStackTrace();
			}
		} while (false);

		Log.d(tag, "delivered");
		// Reached when the files are delivered, no download is required, or the service could not
		// be started.
		finish();
	}

	@Override
	protected void onStart() {
		Log.d(tag, "onStart");
		if (null != downloaderClientStub)
			downloaderClientStub.connect(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(tag, "onResume");
		if (null != downloaderClientStub)
			downloaderClientStub.connect(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d(tag, "onStop");
		if (null != downloaderClientStub)
			downloaderClientStub.disconnect(this);
		super.onStop();
	}

	//***************************************
	//
	//  IDownloaderClient implementation
	//
	//***************************************

	@Override
	public void onServiceConnected(Messenger serviceMessenger) {
		// Wraps the service messenger so that pause, continue and flag calls are sent as messages.
		downloaderService = DownloaderServiceMarshaller.CreateProxy(serviceMessenger);
		downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		// Registers the stub's messenger so that the service sends its state and progress
		// callbacks to this activity.
		downloaderService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(final int newState) {
		boolean indeterminate;
        switch (newState) {
			case IDownloaderClient.STATE_IDLE:
			case IDownloaderClient.STATE_FETCHING_URL:
			case IDownloaderClient.STATE_CONNECTING:
    			paused = false;
    			indeterminate = true;
    			break;

			case IDownloaderClient.STATE_DOWNLOADING:
    			paused = false;
    			indeterminate = false;
    			break;
    			
			/**
			 * The download completed successfully.
			 */
			case IDownloaderClient.STATE_COMPLETED:
    			// Completion returns early so the status text and button label below are not
    			// overwritten. The button is rewired to finish with RESULT_OK.
    			paused = false;
				progressBar.setProgress(100);
				progressText.setText(R.string.downloader_complete);
				pauseButton.setText(R.string.downloader_finish);
				pauseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK, new Intent());
						finish();
					}
				});
				return;

        	case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
        	case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        	case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        	case IDownloaderClient.STATE_PAUSED_ROAMING:
        	case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
        	case IDownloaderClient.STATE_FAILED_UNLICENSED:
        	case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        	case IDownloaderClient.STATE_FAILED_CANCELED:
        	case IDownloaderClient.STATE_FAILED:
    			// Failures are treated like pauses, so the button offers resume, which calls
    			// requestContinueDownload.
    			paused = true;
    			indeterminate = false;
    			break;
    			
			// Any other state is shown as paused with an indeterminate bar.
			default:
    			paused = true;
    			indeterminate = true;
		}
		
        progressBar.setIndeterminate(indeterminate);
        progressBar.invalidate();
		pauseButton.setText(paused ? R.string.downloader_resume : R.string.downloader_pause);
		statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
	}

	// Converts bytes to megabytes rounded to two decimal places
	private static double bytesToMegabytes(final double bytes) {
		// Dividing by 1048576/100 gives hundredths of a megabyte, and rounding then dividing by
		// 100 keeps two decimals. For example, 1572864 bytes gives 150, which becomes 1.5.
		return Math.round(bytes / (1024.0* 1024.0 / 100)) / 100.;
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		final long current = progress.mOverallProgress;
		final long total = progress.mOverallTotal;
		
		// Multiplying before the integer division keeps precision. For example, 25 of 200 bytes
		// gives 2500 / 200 = 12 percent.
		progressBar.setProgress((int)(current * 100 / total));
		// The helper keeps two decimals, but the format prints one, so 1.57 shows as 1.6MB.
		progressText.setText(String.format("%.1fMB / %.1fMB", bytesToMegabytes(current), bytesToMegabytes(total)));
	}
}
