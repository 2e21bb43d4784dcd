package net.prirovio.webservice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives, with the service ID, either the reply map or the exception, on ServiceHelper's handler
 * thread.
 */
public interface ServiceHelperCallback {
	public void onServiceSuccess(final int serviceID, final ConcurrentHashMap<String, Object> reply);
	public void onServiceFailed(final int serviceID, final Exception e);
}
