/*
 * Adds a callback for a post attempted without a valid session.
 */
package net.prirovio.social;

import com.facebook.android.AsyncFacebookRunner;

public interface OnPostListener extends AsyncFacebookRunner.RequestListener {
	public void onSessionNotValid(Object state);
}
