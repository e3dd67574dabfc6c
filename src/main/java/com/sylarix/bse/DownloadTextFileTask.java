/*
 * Fetches the text at one URL off the UI thread and decodes it as UTF-8 for the listener, which
 * onPostExecute calls on the UI thread. An IOException is logged and turned into null, and
 * onPostExecute drops null, so the listener is called only on success.
 */
package com.sylarix.bse;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a text file and hands it to the listener on the UI thread; a failure hands on nothing. */
public class DownloadTextFileTask extends AsyncTask<String, Void, String> {
	public interface DownloadProgressListener {
		void onDownloadComplete(String text);
	}

	private final DownloadProgressListener listener;

	public DownloadTextFileTask(DownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies in chunks of at most 4096 bytes until read returns a non-positive count,
				// which for a stream means end of data.
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Utils.log("download failed: " + urls[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String text) {
		if (text != null)
			listener.onDownloadComplete(text);
	}
}
