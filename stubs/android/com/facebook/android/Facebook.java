/*
 * Stand-in for the sign-in and posting service's client (com.facebook.android) used by
 * MyFacebook: one session, kept locally. authorize grants a session at once (a generated token
 * that expires in 60 days) and dialog "posts" by reporting back what it was given plus a
 * generated post_id; nothing leaves the device.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	private static final long _SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private String _accessToken;
	// Absolute time in milliseconds; 0 means the token does not expire.
	private long _accessExpires;

	/** The app id names the app to the service; the local session has no use for it. */
	public Facebook(String appId) {
	}

	/**
	 * Grants a session for the asked permissions and reports onComplete with access_token and
	 * expires_in (seconds left, as text) before returning.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		_accessToken = UUID.randomUUID().toString().replace("-", "");
		_accessExpires = System.currentTimeMillis() + _SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", _accessToken);
		values.putString("expires_in", String.valueOf(_SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	/**
	 * Finishes an authorize that waits for an activity result. authorize here completes at once,
	 * so no call is ever waiting and there is nothing to do.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the dialog for action; here it reports onComplete at once with a copy of params plus
	 * a generated post_id.
	 */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		Bundle values = new Bundle(params);
		values.putString("post_id", UUID.randomUUID().toString().replace("-", ""));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return _accessToken != null && (_accessExpires == 0 || System.currentTimeMillis() < _accessExpires);
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public void setAccessToken(String token) {
		_accessToken = token;
	}

	public long getAccessExpires() {
		return _accessExpires;
	}

	public void setAccessExpires(long time) {
		_accessExpires = time;
	}
}
