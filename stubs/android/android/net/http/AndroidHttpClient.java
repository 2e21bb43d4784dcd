/*
 * Stand-in for android.net.http.AndroidHttpClient, the HTTP client class that left Android's SDK
 * after API 22 (the android-all 15 jar has none), used by Cover's teaser download: newInstance,
 * execute and close. The work is handed to Apache HttpClient 4.5 built with the JVM's system
 * properties, so http.proxyHost/http.proxyPort route the app's requests.
 * Only plain http is registered: under Robolectric the android-all jar's own org.apache.http.conn.ssl
 * classes shadow HttpClient's, so HttpClient's SSL socket factory cannot load (the app's URLs are http).
 */
package android.net.http;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

	private static final String TAG = "AndroidHttpClient";

	private final CloseableHttpClient _client;

	private AndroidHttpClient(CloseableHttpClient client) {
		_client = client;
	}

	/**
	 * Creates a client that sends userAgent as its User-Agent header and uses the proxy and other
	 * settings of the JVM's system properties.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return _client.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return _client.execute(request, context);
	}

	/**
	 * Releases the client's connections. Like the class it stands in for, it declares no
	 * exception; a failure while closing is logged.
	 */
	public void close() {
		try {
			_client.close();
		} catch (IOException e) {
			Log.w(TAG, "close failed", e);
		}
	}
}
