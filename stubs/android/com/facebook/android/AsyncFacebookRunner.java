/*
 * Stand-in for the sign-in and posting service's client (com.facebook.android) used by
 * MyFacebook and OnPostListener: runs session requests for a Facebook object and reports through
 * a RequestListener. Only logout is used; it ends the local session and reports "true" before
 * returning.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook _facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		_facebook = facebook;
	}

	public void logout(Context context, RequestListener listener, Object state) {
		_facebook.setAccessToken(null);
		_facebook.setAccessExpires(0);
		listener.onComplete("true", state);
	}
}
