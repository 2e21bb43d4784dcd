/*
 * Stand-in for the sign-in and posting service's client (com.facebook.android) used by
 * MyFacebook: the error the service reports. The local stand-in never fails, so it is never
 * raised.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
