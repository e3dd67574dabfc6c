/*
 * Shows a landscape WebView page scaled so a 1024-pixel-wide layout fills the screen. The page URL
 * comes from an intent extra or, if absent, a local URL resource, and load errors fall back to the
 * local page and then to a default URL. Taps on sign-up links send a mail, store links open the
 * shop by product code, and other web or market links go to an external viewer.
 */
package com.sylarix.bse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled") public class ActivityMoreSylarixGames extends Activity {
	WebView mWebView;
	private static final int pageWidth = 1024;
	private static String localUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The sensor-landscape request is made only on releases newer than Froyo.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Assume success; the error handler switches to RESULT_CANCELED once every fallback has
		// failed.
		this.setResult(Activity.RESULT_OK);

		localUrl = getString(R.string.localmpgurl);

		String incomeUrl = getIntent().getStringExtra(getString(R.string.IntentExtraMpgUrlName));
		// Null becomes empty so later equals calls are safe and the empty value selects the local
		// page.
		if(incomeUrl == null)
			incomeUrl = "";

		// save an effectively final value for use inside the anonymous class below
		final String url = incomeUrl;

		mWebView = new WebView(this);
		setContentView(mWebView);

		mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
		        int width   = mWebView.getWidth();
		        // Integer percentage of the 1024-pixel page width, recomputed on every layout
		        // pass; a 768-pixel view gives 768*100/1024 = 75.
		        int scale = width*100/pageWidth;
		        mWebView.setInitialScale(scale);
			}
		});

		final WebViewClient wvClient = new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The requested URL failing leads to the local page, and the local page failing
				// leads to the default URL; any other failure ends with a canceled result.
				if (failingUrl.equals(url))
					view.loadUrl(getString(R.string.localmpgurl));
				else if (failingUrl.equals(getString(R.string.localmpgurl)))
					view.loadUrl(getString(R.string.defaultmpgurl));
				else{
					super.onReceivedError(view, errorCode, description, failingUrl);
			    	setResult(Activity.RESULT_CANCELED);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;

				if (url == null)
					return result;

				if( url.startsWith("http://xml.games.example/android/html/sign-up.html") ||
					url.startsWith("http://xml.games.example/amazon/html/sign-up.html") ||
					url.startsWith("file:///android_asset/mpghtml/sign-up.html") ) {
					// The mail extra is read as recipient, subject and body at indices 0, 1 and 2.
					String mailData[] = ActivityMoreSylarixGames.this.getIntent().getStringArrayExtra(
							ActivityMoreSylarixGames.this.getString(R.string.MoreSylarixGamesMail));

					GameMail mailsender = new GameMail();
					mailsender.setRecipient(mailData[0]);
					mailsender.setSubject(mailData[1]);
					mailsender.setBody(mailData[2]);
					mailsender.send(ActivityMoreSylarixGames.this);
					result = true;
				} else if (url.startsWith("http://www.barnesandnoble.com/w/?ean=")) {
					try {
						// Everything after the prefix is the product code, so ".../w/?ean=123"
						// yields "123".
						String ean = url.substring("http://www.barnesandnoble.com/w/?ean=".length());
						Intent intent = new Intent();
						intent.setAction("com.bn.sdk.shop.details");
						intent.putExtra("product_details_ean", ean);

						// navigate to BN Store!
						startActivity(intent);
						result = true;
					} catch(Exception e) {}
				} else if (url.startsWith("http://") || url.startsWith("amzn://") || url.startsWith("market://")) {
					try {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						result = true;
					} catch (Exception e) {}
				}

				// True means the tap was handled here; false lets the WebView navigate normally.
				return result;
			}
		};

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setWebViewClient(wvClient);

		if(url.equals(""))
			mWebView.loadUrl(localUrl);
		else
			mWebView.loadUrl(url);
	}
}
