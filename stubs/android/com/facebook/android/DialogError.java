/*
 * Stand-in for the sign-in and posting service's client (com.facebook.android) used by
 * MyFacebook: the error a dialog reports. The local stand-in never fails, so it is never raised.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
