package net.prirovio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.prirovio.activities.CountrySelection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;


import shop.ShopServer;

/**
 * The host's part of running the app under Robolectric, and no more: it starts the shop stand-in
 * of stubs/shop and points the JVM's HTTP proxy at it, launches the launcher activity as a
 * device's launcher would, runs each service the app starts, brings each activity the app starts
 * to the front, lets the main looper and its clock run, grants permissions, sets the last known
 * location and plays the web view's part of loading a page.
 */
public final class Host {
	private static ShopServer _shop;

	private final Application _app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> _stack = new ArrayDeque<>();
	private final Set<ActivityController<? extends Activity>> _stopped = new HashSet<>();
	private final List<Intent> _outside = new ArrayList<>();

	public Host() {
		shop();
		// AsyncTasks run where they are started; their results still go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static ShopServer shop() {
		if (_shop == null) {
			_shop = ShopServer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(_shop.port()));
		}
		return _shop;
	}

	/** Starts the activity that the manifest names as launcher, and runs the app until it is idle. */
	public Activity launch() {
		Intent launcher = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
		return start(launcher);
	}

	/** Starts the given intent as the app itself would with startActivity. */
	public Activity start(Intent intent) {
		show(intent);
		return run();
	}

	/** Lets the main looper's clock move on, then runs the app until it is idle. */
	public Activity advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		return run();
	}

	/** The intents the app handed to other apps (mail, browser, phone, store), oldest first. */
	public List<Intent> outside() {
		return _outside;
	}

	public Activity front() {
		return _stack.isEmpty() ? null : _stack.peek().get();
	}

	/** The system recreates the activity in front, as on a rotation, and the app runs on. */
	public Activity recreate() {
		_stack.peek().recreate();
		return run();
	}

	/** The system's back key on the activity in front. */
	public Activity back() {
		front().onBackPressed();
		return run();
	}

	/**
	 * Runs the app until nothing is left to do: the main looper's due messages, the services and
	 * activities it started, and the activities that finished.
	 */
	public Activity run() {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			Intent intent;
			while ((intent = shadowOf(_app).getNextStartedService()) != null) {
				runService(intent);
				busy = true;
			}
			while ((intent = shadowOf(_app).getNextStartedActivity()) != null) {
				show(intent);
				busy = true;
			}
			busy |= dropFinished();
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
		}
		return front();
	}

	public void grantLocation(double latitude, double longitude) {
		shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) _app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(20);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	/**
	 * The web view's part: loads the page the view was last told to load through the shop
	 * stand-in, submits its form with the given fields, keeps the cookies the server set and tells
	 * the view's WebViewClient the final URL.
	 */
	public Activity submitWebForm(WebView view, Map<String, String> fields) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		String page = new String(read(open(url, null, null)), StandardCharsets.UTF_8);
		Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
		if (!form.find()) {
			throw new IOException("no form on " + url);
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		URL action = new URL(new URL(url), form.group(1));
		HttpURLConnection reply = open(action.toString(), "application/x-www-form-urlencoded", body.toString());
		// Header names as the server spelled them (the JDK's server sends "Set-cookie").
		for (int i = 1; reply.getHeaderFieldKey(i) != null; i++) {
			if (reply.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				CookieManager.getInstance().setCookie("http://" + action.getHost(), reply.getHeaderField(i));
			}
		}
		String location = reply.getHeaderField("Location");
		String finalUrl = location == null ? action.toString() : new URL(action, location).toString();
		reply.disconnect();
		shadowOf(view).getWebViewClient().onPageFinished(view, finalUrl);
		return run();
	}

	private static HttpURLConnection open(String url, String contentType, String body) throws IOException {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", shop().port()));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		connection.setInstanceFollowRedirects(false);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		connection.getResponseCode();
		return connection;
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<? extends IntentService> cls = (Class<? extends IntentService>) Class
					.forName(intent.getComponent().getClassName());
			Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void show(Intent intent) {
		if (intent.getComponent() == null) {
			_outside.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// Standard launch mode: the activities above an earlier instance close, and so does it.
			boolean found = false;
			for (ActivityController<? extends Activity> controller : _stack) {
				found |= controller.get().getClass() == cls;
			}
			while (found && !_stack.isEmpty()) {
				ActivityController<? extends Activity> top = _stack.pop();
				found = top.get().getClass() != cls;
				top.get().finish();
				close(top);
			}
		}
		if (!_stack.isEmpty() && _stopped.add(_stack.peek())) {
			_stack.peek().pause().stop();
		}
		_stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	private boolean dropFinished() {
		boolean dropped = false;
		boolean topDropped = false;
		Iterator<ActivityController<? extends Activity>> it = _stack.iterator();
		boolean top = true;
		while (it.hasNext()) {
			ActivityController<? extends Activity> controller = it.next();
			if (controller.get().isFinishing()) {
				it.remove();
				close(controller);
				dropped = true;
				topDropped |= top;
			}
			top = false;
		}
		if (topDropped && _stopped.remove(_stack.peek())) {
			_stack.peek().restart().resume();
		}
		return dropped;
	}

	private void close(ActivityController<? extends Activity> controller) {
		if (!_stopped.remove(controller)) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	/**
	 * The usual way in: launches the app, runs past the splash, taps the named country when
	 * CountrySelection asks and lets Cover load that country's catalogue. Returns the screen in
	 * front: Cover, showing the club popup the first time.
	 */
	public Activity loadCatalogue(String countryName) {
		launch();
		Activity front = advance(Duration.ofSeconds(2));
		if (front instanceof CountrySelection) {
			ViewGroup rows = (ViewGroup) front.findViewById(R.id.country_selection_ll);
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				if (((TextView) row.findViewById(R.id.country_selection_row_name)).getText().toString().equals(countryName)) {
					row.performClick();
				}
			}
			front = run();
		}
		return front;
	}

	/**
	 * Taps tab 3 on the screen in front and logs in on the login page that opens. Returns the
	 * screen in front afterwards (MyPandora).
	 */
	public Activity logIn(String email, String password) throws IOException {
		front().findViewById(R.id.tab_mypandora).performClick();
		WebView page = run().findViewById(R.id.login_webview);
		return submitWebForm(page, Map.of("email", email, "password", password));
	}

	/**
	 * Takes the device off the network (the JVM's HTTP proxy then points at a closed port) or puts
	 * it back on (the proxy points at the shop stand-in again).
	 */
	public void setOnline(boolean online) {
		int port = shop().port();
		if (!online) {
			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = closed.getLocalPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The device's accelerometer reports one reading (m/s^2 on x, y, z) to the app's listeners. */
	public Activity accelerate(float x, float y, float z) {
		SensorManager manager = (SensorManager) _app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(manager).addSensor(sensor);
		}
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build());
		return run();
	}
}
