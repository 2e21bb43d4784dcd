/*
 * Keeps one Facebook session for the app and stores its access token and expiry in a private
 * SharedPreferences file so they survive restarts. The constructor and login both copy the stored
 * values into the Facebook object. login then starts authorization with publish_stream permission,
 * but only if the session is not already valid, and the hosting activity must pass its activity
 * result to authorizeCallback so the dialog can finish. When authorization succeeds, the
 * DialogListener onComplete writes the new token and expiry back to preferences; logout clears
 * them.
 */
package net.prirovio.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import net.prirovio.MyApplication;

public class MyFacebook implements AsyncFacebookRunner.RequestListener, Facebook.DialogListener {
	
	private static final String _APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private static final String _FACEBOOK_PREFERENCES =	 "facebook";
	private static final String _FACEBOOK_ACCESS_TOKEN = "access_token";
	private static final String _FACEBOOK_ACCESS_EXPIRES = "access_expires";
	
	private static final String _POST = "post";
	private static final String _LOGOUT = "logout";

	
	private final Facebook _facebook;
	private final AsyncFacebookRunner _asyncFacebookRunner;
	private final SharedPreferences _prefs;
	

	public MyFacebook() {
		_facebook = new Facebook(_APP_ID);
		_asyncFacebookRunner = new AsyncFacebookRunner(_facebook);
		_prefs = MyApplication.INSTANCE.getApplicationContext().getSharedPreferences(_FACEBOOK_PREFERENCES, Context.MODE_PRIVATE);
		
		//Restore any saved tokens
		String accessToken = getAccessToken();
		// A stored token of null or an expiry of 0 means nothing was saved, so that value is not
		// pushed into the Facebook object.
		long expires = getAccessExpires();
    	if(accessToken != null) {
    		_facebook.setAccessToken(accessToken);
    	}
    	if(expires != 0) {
    		_facebook.setAccessExpires(expires);
    	}
	}
	
	
	/**
	 * Handles login to Facebook.
	 */
	synchronized public void login(Activity activity) {
		//Make sure the facebook instance is set up
		String accessToken = getAccessToken();
		long expires = getAccessExpires();
    	if(accessToken != null) {
    		_facebook.setAccessToken(accessToken);
    	}
    	if(expires != 0) {
    		_facebook.setAccessExpires(expires);
    	}
    	
		// When the session is already valid, no dialog appears and this object's onComplete is not
		// called.
		if (!_facebook.isSessionValid()) {
			_facebook.authorize(activity, new String[] {"publish_stream"}, this);
		}	
	}
	
	/**
	 * Handles logging out of Facebook.
	 */
	synchronized public void logout(Activity activity) {
		// The SDK logout runs in the background with this object as request listener and "logout"
		// as its state, while the stored token and expiry are cleared at once, before that logout
		// finishes.
		_asyncFacebookRunner.logout(activity.getApplicationContext(), this, _LOGOUT);
		setAccessToken(null);
		setAccessExpires(0);
	}
	
	/**
	 * Handles posting wall content to Facebook.
	 */
	synchronized public void post(Activity activity, String message, Facebook.DialogListener listener, Object state) {
		// Without a valid session nothing is shown and the given listener gets no call.
		if (_facebook.isSessionValid()) {
			Bundle params = new Bundle();
			params.putString("attachment", message);
			params.putString("api_key", _APP_ID);
			params.putString("user_message_prompt", "Share on Facebook");
			// The caller's listener, not this object, receives the dialog result, so posting never
			// changes the stored token.
			_facebook.dialog(activity, "stream.publish", params, listener);
		}
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		_facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
	synchronized private String getAccessToken() {
		return _prefs.getString(_FACEBOOK_ACCESS_TOKEN, null);
	}
	
	synchronized private void setAccessToken(String token) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(_FACEBOOK_ACCESS_TOKEN, token);
		// commit writes synchronously, so the value is saved before the method returns; putting
		// null removes the key, and getAccessToken then returns null again.
		editor.commit();
	}
	
	synchronized private long getAccessExpires() {
		return _prefs.getLong(_FACEBOOK_ACCESS_EXPIRES, 0);
	}
	
	synchronized private void setAccessExpires(long expires) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(_FACEBOOK_ACCESS_EXPIRES, expires);
		editor.commit();
	}
	
	
	
//RequestListener	
	@Override
	public void onComplete(String response, Object state) {
	}

	@Override
	public void onIOException(IOException e, Object state) {		
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
	}

//DialogListener
	@Override
	public void onComplete(Bundle values) {
		// Runs when the authorize dialog succeeds; saving the session's token and expiry lets the
		// constructor and login restore them later.
		setAccessToken(_facebook.getAccessToken());
		setAccessExpires(_facebook.getAccessExpires());
	}

	@Override
	public void onFacebookError(FacebookError error) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}
	
}
