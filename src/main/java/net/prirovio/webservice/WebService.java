package net.prirovio.webservice;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * One request to a web service: a GET, or a POST of the processor's JSON body. It goes through the
 * shared WebContext, so the login cookies are sent and the ones the server sets are kept.
 */
public class WebService {
	private static final String tag = "WebService";

	private String _url;
	private String _postData;
	private boolean _getRequest;

	public WebService(String url, String postData, boolean getRequest) {
		_url = url;
		_postData = postData;
		_getRequest = getRequest;
	}

	/**
	 * Returns the response body decoded as UTF-8; a status outside 2xx throws an IOException.
	 */
	public String start() throws IOException {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		try {
			HttpUriRequest request;
			if (_getRequest) {
				request = new HttpGet(_url);
			} else {
				HttpPost post = new HttpPost(_url);
				StringEntity entity = new StringEntity(_postData, "UTF-8");
				entity.setContentType("application/json; charset=UTF-8");
				post.setEntity(entity);
				request = post;
			}

			Log.i(tag, request.getMethod() + " " + _url);
			HttpResponse response = client.execute(request, WebContext.INSTANCE.getHttpContext());

			int statusCode = response.getStatusLine().getStatusCode();
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
			if (statusCode < 200 || statusCode >= 300) {
				throw new IOException("HTTP " + statusCode + " from " + _url);
			}
			return body;
		} finally {
			client.close();
		}
	}
}
