/*
 * Bridges the Android layer and a native game engine loaded through JNI. As the surface renderer
 * it records which texture compression formats the GL driver reports, then on a landscape size
 * change resizes, uploads GPU resources and starts the engine with the paths given to setParams,
 * and renders on every frame. Synchronized instance methods pass input, lifecycle and download
 * events to native code. Public static methods query activity state or ask the activity to act,
 * mostly by posting work to the UI thread or sending empty messages to the shared handler. Results
 * from dialogs and downloads go back through the view's queueEvent before they reach native code.
 */
package com.sylarix.bse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;

public class EngineProxy implements GameSurfaceView.Renderer {
	
	static {
		// Libraries load in this order when the class is first used, with the C++ runtime first;
		// any failure here throws UnsatisfiedLinkError during class initialisation.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("bass");
        System.loadLibrary("bse");
	}
	
	/**
	 * Set to true once the first valid landscape size change has run nativeInit; nothing in this
	 * class resets it.
	 */
	static boolean isStarted = false;

	/**
	 * These paths are null until setParams runs, so setParams must come before the first landscape
	 * sizeChanged, which passes them to nativeInit.
	 */
	String mainFilePath;
	String patchFilePath;
	String docPath;

	/**
	 * Created lazily by getInstance; the static support queries dereference it, so getInstance
	 * must have run before they are called.
	 */
	private static EngineProxy instance = null;

	/**
	 * Filled in by surfaceCreated and reported as 1 or 0 by isPvrtcSupported and isDxtSupported.
	 */
	private boolean supportsPvrtc = false;
	private boolean supportsDxt = false;

	/**
	 * Static, so it is shared by every instance and by all static helpers; it stays null until
	 * setParams runs.
	 */
	static Handler handler;

	@Override
	public int[] getConfigSpec() {
		 // EGL attribute list that asks for a depth buffer of at least 16 bits, ended by EGL_NONE.
		 return new int[] {
				     EGL10.EGL_DEPTH_SIZE, 16,
				     EGL10.EGL_NONE
				 };
	}

	@Override
	public void surfaceCreated() {
		// glGetString can return null, for example with no current context; an empty string then
		// makes both extension checks false.
		String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
		if (extensions == null)
			extensions = "";
		// Plain substring matches: PVRTC support comes from the IMG extension name, and DXT
		// support from the S3TC extension name.
		setSupportInfo(extensions.contains("GL_IMG_texture_compression_pvrtc"), extensions.contains("GL_EXT_texture_compression_s3tc"));
	}

	@Override
	public void shutdown() {
		Utils.log("EngineProxy shutdown");
	}

	@Override
	public void sizeChanged(int width, int height) {
		Utils.log("EngineProxy sizeChanged");
		// only start the engine for a valid landscape surface
		if(width <= 0 || height <= 0 || width<=height){
			return;
		}
		Utils.log("resize");
		nativeResize(width, height);
		
		Utils.log("uploadgpu");
        // GPU resources are uploaded before nativeInit; Stop releases them with
        // nativeUnloadGPUResources.
        nativeUploadGPUResources();
        
		Utils.log("nativeinit");
        // The boolean that nativeInit returns is ignored, so isStarted becomes true even if native
        // initialisation reports failure.
        nativeInit(mainFilePath, patchFilePath, docPath);
        isStarted = true;
	}

	@Override
	public void drawFrame() {
		// Called for each frame; all drawing is done in native code.
		nativeRender();
	}
	
	/**
	 * The handler is static, so the handler passed last is the one every static helper uses.
	 */
	public void setParams(String main, String patch, String doc, Handler handlerParam) {
		mainFilePath = main;
		patchFilePath = patch;
		docPath = doc;
		handler = handlerParam;
	}

	/**
	 * Returns the single shared proxy and creates it on the first call; later calls return the
	 * same object.
	 */
	public static EngineProxy getInstance() {
		if (instance == null) {
			instance = new EngineProxy();
		}
		return instance;
	}

	/**
	 * Returns an int rather than a boolean: 1 when the PVRTC extension was found, otherwise 0.
	 */
	public static int isPvrtcSupported() {
		return (instance.supportsPvrtc) ? 1 : 0;
	}

	public static int isDxtSupported() {
		return (instance.supportsDxt) ? 1 : 0;
	}

	public static void mailSplashSent() {
		nativeMailSplashSent();
	}

	/**
	 * Uses the same instance lock as the forwarding methods below, so these writes never overlap a
	 * native call made through this object.
	 */
	public synchronized void setSupportInfo(boolean supportsPvrtc, boolean supportsDxt) {
		this.supportsPvrtc = supportsPvrtc;
		this.supportsDxt = supportsDxt;
	}

	/**
	 * The synchronized forwarding methods hold the instance lock, so pause, resume, destroy, input
	 * and event calls made through this object reach native code one at a time.
	 */
	public synchronized void pause() {
		Utils.log("EngineProxy pause");
		nativePause();
	}
	
	public synchronized void resume() {
		Utils.log("EngineProxy Surface resume");
		nativeResume();
	}

	
	public synchronized void destroy() {
		Utils.log("EngineProxy destroy");
		nativeDestroy();
	}
	
	public synchronized void mpgXmlLoaded( String xml )
	{
		nativeMpgXmlLoaded(xml);
	}
	
	public synchronized void backPressed( )
	{
		nativeBackPressed();
	}
	
	
	/**
	 * Counterpart of the upload in sizeChanged: it frees the native GPU resources but leaves the
	 * engine itself running.
	 */
	public synchronized void Stop() {
		Utils.log("unloadgpu");
        nativeUnloadGPUResources();
	}


	/**
	 * touchStart, touch and touchEnd pass the start, moves and end of a touch to native code, with
	 * coordinates unchanged.
	 */
	public synchronized void touchStart(int x, int y) {
		nativeTouchStart(x, y);
	}

	public synchronized void touch(int x, int y) {
		nativeTouch(x, y);
	}

	public synchronized void touchEnd(int x, int y) {
		nativeTouchEnd(x, y);
	}

	public synchronized void doYield() {
	
	}
	
	/**
	 * Static, so it can be called without an instance; the view that does the swap comes from the
	 * activity singleton.
	 */
	public static void swapBuffers() {
		GameActivity.getInstance().getView().swapBuffers();
	}
	
	/**
	 * Native entry points resolved from the libraries loaded in the static block; only the
	 * wrappers in this class call the private ones.
	 */
	private native static void nativeTouchStart(int x, int y);
	private native static void nativeTouch(int x, int y);
	private native static void nativeTouchEnd(int x, int y);
	
	native static void insertText(int c);
	
	private native static void nativeResize(int width, int height);
	private native static boolean nativeInit(String mainPath, String patchPath, String docPath);
	private native static void nativeRender();
	
	private native static void nativePause();
	private native static void nativeResume();
	
	
	private native static void nativeDestroy();
	
	private native static void nativeUnloadGPUResources();
	private native static void nativeUploadGPUResources();
	
	private native static void nativeMpgXmlLoaded(String xml);
	private native static void nativeBackPressed();

	private native static void nativeMailSplashSent();
	
	private native static void nativeOnExitConfirm();
	private native static void nativeOnDismissExitConfirm();
	private native static void nativeOnKeyDown(int keyCode);

	private native static void nativeOnInsertText(String text);
	
	private native static void nativeOnSuccessfullMpgPageOpened();
	
	private native static void nativeOnMpgUrlDownloadComplete(String xmlData);
	private native static void nativeOnMarketingXMLDownloadComplete(String xmlData);
	private native static void nativeOnPurchase();
	private native static void nativeLockBuyButton();

	/**
	 * Returns the default locale's full string form, such as "en_US", while getLocaleLang returns
	 * only the language part, such as "en".
	 */
	public static String getLocaleName() {
		return Locale.getDefault().toString();
	}

	public static String getLocaleLang() {
		return Locale.getDefault().getLanguage();
	}


	/**
	 * The activity's ratetime value is narrowed to int by the cast.
	 */
	public static int checkRateGame() {
		return (int) GameActivity.ratetime;
	}


	/**
	 * Maps 1, 2 and 3 to messages 10, 11 and 12 on the handler; any other value sends nothing.
	 * The handler is null until setParams has run.
	 */
	public static void flurry(int what) {
		switch(what) {
		case 1:
			handler.sendEmptyMessage(10);
			break;
		case 2:
			handler.sendEmptyMessage(11);
			break;
		case 3:
			handler.sendEmptyMessage(12);
			break;
		}
	}
	
	/**
	 * A flag of 1 sends message 13 and 0 sends message 14; any other value sends nothing, and the
	 * handler must already be set.
	 */
	public static void keepScreenWake(int flag) {
		switch(flag) {
		case 0:
			handler.sendEmptyMessage(14);
			break;
		case 1:
			handler.sendEmptyMessage(13);
			break;
		}
	}
	
	public static void switchVisibilityProgressbar(boolean switchon){
		// For the package named here nothing is sent; for any other package true sends message 16
		// and false sends message 17.
		if (!GameActivity.getInstance().getPackageName().equalsIgnoreCase("com.sylarix.bsenook")) {
			if(switchon) {
				handler.sendEmptyMessage(16);
			} else {
				handler.sendEmptyMessage(17);
			}
		}
	}

	public static void buyFullVersion() {
		// Only posts message 15; the result of the purchase comes back through other paths, such
		// as onPurchase.
		handler.sendEmptyMessage(15);
	}
	
	public static boolean isFullVersion() {
		// Reads the "full" flag from the activity's preferences and returns false when it was
		// never stored.
		return GameActivity.getInstance().prefs.getBoolean("full", false);
	}
	static native void buyFullVersionCallback(boolean isFullVersion);
	
	public static void finishActivity() {
		// Ends the whole process at once instead of finishing the activity, so no further
		// lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * True until the first showKeyboard call, so the hide and toggle sequence below runs only once
	 * per process.
	 */
	static boolean keyboardFirstToggle = true;
	
	public static void showKeyboard() {
		Utils.log("showKeyboard");
		InputMethodManager imm = (InputMethodManager)GameActivity.getInstance().view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(keyboardFirstToggle) {
			// The sequence alternates hide and toggle and ends on a hide, so the keyboard is
			// hidden before the final toggle below.
			imm.hideSoftInputFromWindow(GameActivity.getInstance().view.getWindowToken(), 0);
			imm.toggleSoftInput(0, 0);
			imm.hideSoftInputFromWindow(GameActivity.getInstance().view.getWindowToken(), 0);
			imm.toggleSoftInput(0, 0);
			imm.hideSoftInputFromWindow(GameActivity.getInstance().view.getWindowToken(), 0);
			keyboardFirstToggle = false;
		}
		// toggleSoftInput flips visibility, so calling showKeyboard while the keyboard is already
		// shown hides it.
		imm.toggleSoftInput(0, 0);
	}

	public static void hideKeyboard() {
		Utils.log("hideKeyboard");
		InputMethodManager imm = (InputMethodManager)GameActivity.getInstance().view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(GameActivity.getInstance().view.getWindowToken(), 0);
	}
	
	/**
	 * The exit dialog's buttons reach these two methods through queueEvent, not directly from the
	 * UI thread.
	 */
	public synchronized void onExitConfirm() {
		nativeOnExitConfirm();
	}
	
	public synchronized void onDismissExitConfirm() {
		nativeOnDismissExitConfirm();
	}
	
	public synchronized void onKeyDown(int keyCode) {
		nativeOnKeyDown(keyCode);
	}

	public synchronized void onInsertText(String text)
	{
		nativeOnInsertText(text);
	}
	
	public synchronized void onSuccessfullMpgPageOpened() {
		nativeOnSuccessfullMpgPageOpened();
	}	
	
	public synchronized void onMpgUrlDownloadComplete(String xmlData) {
		nativeOnMpgUrlDownloadComplete(xmlData);
	}	
	
	public synchronized void onMarketingXMLDownloadComplete(String xmlData) {
		nativeOnMarketingXMLDownloadComplete(xmlData);
	}	
	
	/**
	 * Hiding the progress is only posted to the UI thread, so nativeOnPurchase may run before the
	 * progress view is gone.
	 */
	public synchronized void onPurchase() {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.getInstance().showAwaitingBuyingProgress(false);
		}});
		
		nativeOnPurchase();
	}

	public synchronized void lockBuyButton() {
		nativeLockBuyButton();
	}

	/**
	 * Set by showShellView, cleared by resetOnResumeStates, and read, inverted, by
	 * needShowAdditionsOnResume.
	 */
	static boolean justShowedShell = false;
	
	
	public static boolean shellViewReady() {
		// The logged value and the returned value come from two separate calls to the activity.
		boolean isReady = GameActivity.getInstance().shellViewReady();
		Log.d("GGRR", "shellViewReady = "+isReady);
		return GameActivity.getInstance().shellViewReady();
	}
		
	
	public static void showShellView() {
		Log.d("GGRR", "showShellView");
		// The flag is set at once, before the posted task has shown the shell view.
		justShowedShell = true;
		GameActivity.getInstance().PostTask( new Runnable()  {
            @Override
            public void run()
            {
                GameActivity.getInstance().showShellView();
            }
    	});
	}
	
	
    public static boolean isPremiumAppEdition()
    {
    	GameLog.d( "isPremiumAppEdition" );
    	return GameActivity.getInstance().getAppSettings().isPremiumAppEdition();
    }
    
	/**
	 * Builds and sends the mail on the UI thread; the body is the configured text followed by a
	 * space, a hash and the value of Helpers.getLangCode().
	 */
	public static void sendMailNews() {
    	GameLog.d( "sendMailNews()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
    		public void run()
    		{
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
    			GameMail mailsender = new GameMail();
    			mailsender.setBody( settings.getMailNewsBody() + " #" + Helpers.getLangCode() );
    			mailsender.setRecipient( settings.getMailNewsRecipient() );
    			mailsender.setSubject( settings.getMailNewsSubject() );
    			mailsender.send( GameActivity.getInstance() );
    		}
    	});
    }

	/**
	 * Same steps as sendMailNews with the friend mail settings, but the body gets no language
	 * suffix.
	 */
	public static void sendMailFriend() {
    	GameLog.d( "sendMailFriend()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
    			GameMail mailsender = new GameMail();
    			mailsender.setBody( settings.getMailTFBody() );
    			mailsender.setRecipient( settings.getMailTFRecipient() );
    			mailsender.setSubject( settings.getMailTFSubject() );
    			mailsender.send( GameActivity.getInstance() );
            }
    	});
    }

	/**
	 * Same steps as sendMailNews with the GMFL settings, including the language suffix on the
	 * body.
	 */
	public static void sendMailGMFL() {
    	GameLog.d( "sendMailGMFL()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
    			GameMail mailsender = new GameMail();
    			mailsender.setBody( settings.getMailGMFLBody() + " #" + Helpers.getLangCode() );
    			mailsender.setRecipient( settings.getMailGMFLRecipient() );
    			mailsender.setSubject( settings.getMailGMFLSubject() );
    			mailsender.send( GameActivity.getInstance() );           
            }
    	});
    }

	/**
	 * The dialog cannot be cancelled, so only Yes or No closes it. Each button hands its result to
	 * the view with queueEvent rather than calling native code from the UI thread.
	 */
	public static void showExitConfirmDialog() {
    	GameLog.d( "showExitConfirmDialog()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable()
    	{
    		@Override
            public void run()
            {
    			AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.getInstance());
    			builder
    				.setMessage(GameActivity.getInstance().getString( R.string.dlg_exitconfirm ) )
    				.setCancelable(false)
    				.setPositiveButton( GameActivity.getInstance().getString( R.string.yes ),
    									new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog, int id) {
    											GameActivity.getInstance().getView().queueEvent(new Runnable(){
    												public void run() {
    										            EngineProxy.getInstance().onExitConfirm();
    												}
    											});
    										}
    									} )
    				.setNegativeButton( GameActivity.getInstance().getString( R.string.no ),
    									new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog, int id) {
    											GameActivity.getInstance().getView().queueEvent(new Runnable(){
    												public void run() {
    										            EngineProxy.getInstance().onDismissExitConfirm();
    												}
    											});
    										}
    									} );

    				builder.create().show();
            }
    	});
    }
	
	/**
	 * Opens the games page activity for a result with REQUEST_MPG. Its extras are the url and a
	 * three-element array of the news mail's recipient, subject and suffixed body, in that order.
	 */
	public static void showMPG( final String url )
    {
    	GameLog.d( String.format( "showMPG(): %s", url) );

    	GameActivity.getInstance().runOnUiThread( new Runnable()
    	{
    		@Override
            public void run()
            {
				GameSettings settings = GameActivity.getInstance().getAppSettings();
			    Intent intent = new Intent( GameActivity.getInstance(), ActivityMoreSylarixGames.class );
			    intent.putExtra( GameActivity.getInstance().getString( R.string.IntentExtraMpgUrlName ), url );
			    intent.putExtra( GameActivity.getInstance().getString( R.string.MoreSylarixGamesMail ),
			    		new String[] { 	settings.getMailNewsRecipient(),
			    						settings.getMailNewsSubject(),
			    						settings.getMailNewsBody() + " #" + Helpers.getLangCode() }
			    );

			    GameActivity.getInstance().startActivityForResult( intent, GameActivity.REQUEST_MPG );
            }
    	});
    }
	
	/**
	 * Any exception from building or starting the settings' intent for the package is caught and
	 * ignored, so a failure shows nothing.
	 */
	public static void showAdt(final String packageName) {
    	GameLog.d( "showAdt()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();

    			try {
	    			GameActivity.getInstance().startActivity( settings.getAdtIntent( packageName ) );
    			} catch( Exception e ) {
    				
    			}
            }
    	});
    }
	
	public static void showFacebook() {
		GameLog.d( "showFacebook()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
				GameActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( settings.getUriFacebook() )));
            }
    	});
	}
	
	/**
	 * Opens the configured Twitter URI with a generic view intent on the UI thread.
	 */
	public static void showTwitter() {
		GameLog.d( "showTwitter()" );
    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
				GameActivity.getInstance().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( settings.getUriTwitter() )));
            }
    	});
	}
	

	/**
	 * Opens the store intent from the settings; any exception while starting it is swallowed.
	 */
	public static void showExtrasRate() {
		GameLog.d( "showExtrasRate()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			GameSettings settings = GameActivity.getInstance().getAppSettings();
    			try {
    				GameActivity.getInstance().startActivity( settings.getStoreIntent() );
    			} catch( Exception e ) {
    				
    			}
            }
    	});
	}
	
	/**
	 * Only asks the activity's rate timer; showing the prompt is left to showRatingNotification.
	 */
	public static boolean ratingTimerReady() {
    	return GameActivity.getInstance().getRateTimer().ready();
	}

	
	public static void showRatingNotification() {
    	GameLog.d( "showRatingNotification()" );

    	GameActivity.getInstance().runOnUiThread( new Runnable() {
    		@Override
            public void run()
            {
    			final GameRatingTimer timer = GameActivity.getInstance().getRateTimer();
				// Once the timer reports done, no dialog is built. Otherwise each of the three
				// buttons reports its own event to the timer.
				if (!timer.done()) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.getInstance());
	    			builder.setMessage(GameActivity.getInstance().getString(R.string.dlg_rate_message));
	    			
	    			builder.setCancelable(false);
	    			builder.setPositiveButton(
	    					GameActivity.getInstance().getString(R.string.dlg_rate_rate), 
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int id)
	    						{
	    							// The event is recorded before the store is opened, so it
	    							// counts even if starting the store intent throws and is
	    							// ignored.
	    							timer.handle(GameRatingTimer.RATEEVENT.RATE);
	    			    			GameSettings settings = GameActivity.getInstance().getAppSettings();
	    			    			try {
	    			    				GameActivity.getInstance().startActivity( settings.getStoreIntent() );
	    			    			} catch( Exception e ) {
	    			    				
	    			    			}
	    						}
	    					});
	    			builder.setNeutralButton(
	    					GameActivity.getInstance().getString(R.string.dlg_rate_later), 
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int id) {
	    							timer.handle(GameRatingTimer.RATEEVENT.LATER);
	    						}
	    					});
	    			
	    			builder.setNegativeButton(
	    					GameActivity.getInstance().getString(R.string.dlg_rate_never),
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int id) {
	    							timer.handle(GameRatingTimer.RATEEVENT.NEVER);
	    						}
	    					});
	    			
	    			AlertDialog alert = builder.create();
	    			alert.show();
				}
            }
    	});
    }

	/**
	 * Returns false only while a shell view has been shown since the last resetOnResumeStates
	 * call.
	 */
	static boolean needShowAdditionsOnResume(){
		Log.d("GGRR","needShowAdditionsOnResume = "+ !justShowedShell);
		return !justShowedShell;
	}
	/**
	 * The resume and main-menu hooks pass the same location string; the win hook passes a
	 * different one.
	 */
	public static void ShowChartboostOnResume()
	{
		Log.d("GGRR","ShowChartboostOnResume");
		GameActivity.getInstance().ShowChartboost("Launch");
	}
	
	public static void ShowChartboostOnMainMenu()
	{
		Log.d("GGRR","ShowChartboostOnMainMenu");
		GameActivity.getInstance().ShowChartboost("Launch");
	}
	
	public static void ShowChartboostOnWin()
	{
		Log.d("GGRR","ShowChartboostOnWin");
		GameActivity.getInstance().ShowChartboost("After Game");
	}
	
	/**
	 * Clears the shell flag, so the next needShowAdditionsOnResume call returns true.
	 */
	public static void resetOnResumeStates(){
		Log.d("GGRR","resetOnResumeStates");
		justShowedShell = false;
		Log.d("GGRR"," justShowedShell="+justShowedShell);
	}
	/**
	 * Starts up to two independent downloads from the UI thread and skips each URI that is null.
	 * Their results arrive through the two listener classes at the end of this class.
	 */
	public static void dlMarketingXML() {
		GameLog.d( "dlMarketingXML()" );

		GameActivity.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				GameSettings settings = GameActivity.getInstance().getAppSettings();
				if( settings.getUriMpgUrlXml() != null )
				{
					new DownloadTextFileTask( new MpgUrlDownloadListener() ).execute( GameActivity.getInstance().getAppSettings().getUriMpgUrlXml() );
				}
				if( settings.getUriMarketingXml() != null )
				{
					new DownloadTextFileTask( new MarketingXmlDownloadListener() ).execute( GameActivity.getInstance().getAppSettings().getUriMarketingXml() );
				}
			}
		});
	}
	
	public static void openKeyboard( final boolean clearContent ) {
		GameLog.d( "openKeyboard()" );

		GameActivity.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// Nothing happens when there is no text field or it refuses focus.
				GameEditText textField = GameActivity.getInstance().getTextField();
				if( textField != null )
				{
					if( textField.requestFocus() == true )
					{
					    if( clearContent == true )
					    {
					    	// The listener is turned off while the text is cleared, so setting it
					    	// to an empty string is not passed on as user input.
					    	textField.disableListener();
					    	textField.setText( "" );
					    	textField.enableListener();
					    }
					    
					    InputMethodManager imm = (InputMethodManager) GameActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm.showSoftInput( textField, 0 );
					}
				}
			}
		});
	}

	public static void closeKeyboard() {
		GameLog.d( "closeKeyboard()" );

		GameActivity.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				GameEditText textField = GameActivity.getInstance().getTextField();
				if( textField != null )
				{
					// The listener stays disabled after this call; in this class only openKeyboard
					// with clearContent true turns it back on.
					textField.disableListener();
					
					InputMethodManager imm = (InputMethodManager) GameActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( textField.getWindowToken(), 0 );
			    }
			}
		});
	}
	

	public static void requestPurchase(){
		GameLog.d( "requestPurchase" );
		GameActivity.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// The same package check as in switchVisibilityProgressbar, so that package gets
				// no waiting progress, but the purchase is still requested.
				if (!GameActivity.getInstance().getPackageName().equalsIgnoreCase("com.sylarix.bsenook")) {
					GameActivity.getInstance().showAwaitingBuyingProgress(true);
				}
				GameActivity.getInstance().requestPurchase();
			}
		});
	}
	
	/**
	 * Purchase state comes from the activity; isFullVersion reads a separate stored preference.
	 */
	public static boolean isAppPurchased() {
		return GameActivity.getInstance().isAppPurchased();
	} 
	
	/**
	 * Receives the downloaded games-page URL XML and queues it on the view, so
	 * onMpgUrlDownloadComplete runs through queueEvent instead of on the calling thread.
	 */
	static class MpgUrlDownloadListener implements DownloadTextFileTask.DownloadProgressListener
	{
		public void onDownloadComplete( final String xmlData )
		{
			GameActivity.getInstance().getView().queueEvent(new Runnable(){
				public void run() {
		            EngineProxy.getInstance().onMpgUrlDownloadComplete( xmlData );
				}
			});
		}
	}
	
	
	
	/**
	 * Same path as MpgUrlDownloadListener, but the marketing XML goes to
	 * onMarketingXMLDownloadComplete.
	 */
	static class MarketingXmlDownloadListener implements DownloadTextFileTask.DownloadProgressListener
	{
		public void onDownloadComplete( final String xmlData )
		{
			GameActivity.getInstance().getView().queueEvent(new Runnable(){
				public void run() {
		            EngineProxy.getInstance().onMarketingXMLDownloadComplete( xmlData );
				}
			});
		}
	}
	
	
}
