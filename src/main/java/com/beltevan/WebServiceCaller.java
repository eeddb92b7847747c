/*
 * Fetches the URL given as the first parameter on a background thread, reads the whole body as one
 * string, and passes it to the registered listener on the UI thread.
 */
package com.beltevan;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class WebServiceCaller extends AsyncTask<String, Void, String> {

	public interface WebServiceCallerRecievedListener {
		void OnWebServiceResultReceivedListener(String result);
	}

	private WebServiceCallerRecievedListener mWebServiceCallerRecievedListener = null;

	@Override
	protected String doInBackground(String... params) {
		// Any failure leaves this string empty, so the listener gets "" rather than null.
		String jsonString = new String();

		InputStream is = null;
		try {
			URL url = new URL(params[0]);
			is = url.openStream();
			if (is != null) {
				jsonString = IOUtils.toString(is);

			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			// Safe to call even when the stream never opened.
			IOUtils.closeQuietly(is);
		}

		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {

		// With no listener set, the result is dropped.
		if (mWebServiceCallerRecievedListener != null)
			mWebServiceCallerRecievedListener
					.OnWebServiceResultReceivedListener(result);
	}

	public void setOnWebServiceResultReceivedListener(
			WebServiceCallerRecievedListener listener) {
		mWebServiceCallerRecievedListener = listener;
	}
}
