/*
 * Builds a request's URL and body, and turns the response text into a reply map.
 */
package net.prirovio.webservice;

import java.util.concurrent.ConcurrentHashMap;

public interface Processor {
	public ConcurrentHashMap<String, Object> handleResponse(final String response);
	public String getPostData();
	public String getPostRequestUrl();
}
