/*
 * Stand-in for the shop's web services: the servers at http://shop.example (documents, club
 * services, login and join pages) and http://static.shop.example (pictures), which cannot be had.
 * A JDK com.sun.net.httpserver server on 127.0.0.1; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so requests arrive in absolute form and are dispatched on host
 * and path. Settings (system properties): shop.port (0 = any free port), shop.appVersion (the
 * version the app check reports, read on every request), shop.generated (every country's
 * generated date, read on every request), shop.data (the data folder, default stubs/shop/data).
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class ShopServer {

	public static final String SHOP_HOST = "shop.example";
	public static final String STATIC_HOST = "static.shop.example";

	private static final String JSON = "application/json; charset=utf-8";
	private static final String XML = "text/xml; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";

	private final ShopData _data;
	private final Members _members;
	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Map<String, byte[]> _pictures = new ConcurrentHashMap<String, byte[]>();

	private ShopServer(int port) throws IOException {
		File dir = ShopData.findDataDir();
		_data = new ShopData(dir);
		_members = new Members(_data, dir);
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-stand-in");
			t.setDaemon(true);
			return t;
		});
		_server.setExecutor(_executor);
		_server.start();
	}

	/**
	 * A running server on 127.0.0.1, on the port of the system property shop.port (default 0: any
	 * free port).
	 */
	public static ShopServer start() {
		try {
			return new ShopServer(Integer.getInteger("shop.port", 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
		try {
			_executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the stand-in on its own until the process ends.
	 */
	public static void main(String[] args) throws InterruptedException {
		ShopServer server = start();
		System.out.println("shop stand-in on 127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0) {
					host = host.substring(0, host.indexOf(':'));
				}
			}
			host = host == null ? "" : host.toLowerCase(Locale.ROOT);
			List<String> path = segments(uri.getRawPath());
			Map<String, String> query = form(uri.getRawQuery());
			byte[] body = readAll(ex.getRequestBody());

			if (host.equals(STATIC_HOST)) {
				handleStatic(ex, path);
			} else if (host.equals(SHOP_HOST) || host.equals("127.0.0.1") || host.equals("localhost")) {
				handleShop(ex, path, query, new String(body, StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "Unknown host " + host);
			}
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain; charset=utf-8", "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
		} finally {
			ex.close();
		}
	}

	private void handleShop(HttpExchange ex, List<String> path, Map<String, String> query, String body) throws IOException {
		String first = path.size() > 0 ? path.get(0) : "";
		if (first.equals("api") && path.size() >= 2) {
			handleApi(ex, path.subList(1, path.size()), query, body);
		} else if (first.equals("club") && path.size() == 2) {
			handleClub(ex, path.get(1), query, body);
		} else if (first.equals("products") && path.size() == 2) {
			productPage(ex, path.get(1), query);
		} else {
			notFound(ex);
		}
	}

	private void handleApi(HttpExchange ex, List<String> path, Map<String, String> query, String body) throws IOException {
		String name = path.get(0);
		int n = path.size();
		if (name.equals("countries") && n == 1) {
			send(ex, 200, JSON, _data.countriesDocument());
		} else if (name.equals("appcheck") && n == 1) {
			send(ex, 200, XML, _data.appCheckDocument());
		} else if ((name.equals("metadata") || name.equals("catalog") || name.equals("teaser")) && n == 1) {
			ShopData.Country country = _data.country(query.get("country"));
			String culture = culture(country, query.get("culture"));
			if (culture == null) {
				notFound(ex);
			} else if (name.equals("metadata")) {
				send(ex, 200, JSON, _data.metadataDocument(country));
			} else if (name.equals("catalog")) {
				send(ex, 200, JSON, _data.catalogueDocument(country, culture));
			} else {
				send(ex, 200, XML, _data.teaserDocument(country, culture));
			}
		} else if (name.equals("translations") && n == 1) {
			if (_data.language(query.get("culture")) == null) {
				notFound(ex);
			} else {
				send(ex, 200, JSON, _data.translationsDocument(query.get("culture")));
			}
		} else if (name.equals("stores") && n == 1) {
			double latitude = number(query.get("latitude"), "latitude");
			double longitude = number(query.get("longitude"), "longitude");
			send(ex, 200, JSON, _data.storesDocument(latitude, longitude));
		} else if (name.equals("login") && n == 1) {
			Map<String, Object> json = Json.readObject(body);
			send(ex, 200, JSON, _members.login(value(json, "email", query.get("email")), value(json, "password", null)));
		} else if (name.equals("forgotpassword") && n == 1) {
			Map<String, Object> json = Json.readObject(body);
			send(ex, 200, JSON, _members.forgotPassword(value(json, "email", query.get("email"))));
		} else if (name.equals("changepassword") && n == 1) {
			Map<String, Object> json = Json.readObject(body);
			send(ex, 200, JSON, _members.changePassword(value(json, "email", query.get("email")),
					value(json, "oldPassword", null), value(json, "newPassword", null)));
		} else if (name.equals("profiles") && n == 1) {
			send(ex, 200, JSON, _members.createProfile(Json.readObject(body)));
		} else if (name.equals("profiles") && n == 2) {
			send(ex, 200, JSON, _members.profile(path.get(1)));
		} else if (name.equals("profiles") && n == 3 && path.get(2).equals("update")) {
			send(ex, 200, JSON, _members.updateProfile(path.get(1), Json.readObject(body)));
		} else if ((name.equals(Members.WISHLIST) || name.equals(Members.JEWELLERY)) && n == 2) {
			send(ex, 200, JSON, _members.list(path.get(1), name));
		} else if ((name.equals(Members.WISHLIST) || name.equals(Members.JEWELLERY)) && n == 3
				&& (path.get(2).equals("add") || path.get(2).equals("remove"))) {
			Map<String, Object> json = Json.readObject(body);
			send(ex, 200, JSON, _members.changeList(path.get(1), name, value(json, "itemNumberId", null), path.get(2).equals("add")));
		} else {
			notFound(ex);
		}
	}

	/**
	 * The asked culture when the country offers it, the country's first one when none is asked, or
	 * null (unknown country or culture).
	 */
	private static String culture(ShopData.Country country, String culture) {
		if (country == null) {
			return null;
		}
		if (culture == null || culture.length() == 0) {
			return country.languages.get(0).culture;
		}
		for (ShopData.Language l : country.languages) {
			if (l.culture.equalsIgnoreCase(culture)) {
				return l.culture;
			}
		}
		return null;
	}

	private static String value(Map<String, Object> json, String key, String fallback) {
		Object value = json.get(key);
		return value == null ? fallback : value.toString();
	}

	private static double number(String value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " missing");
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + " is not a number");
		}
	}

	// ---------------------------------------------------------------- pictures

	/**
	 * /consumer/jewellery/{collection}/{w}x{h}/{item}.png (the paths ProductParser builds) and
	 * /teaser/{country}/{culture}/{w}x{h}.png (the teaser document's image): solid PNGs of that
	 * size.
	 */
	private void handleStatic(HttpExchange ex, List<String> path) throws IOException {
		if (path.size() == 5 && path.get(0).equals("consumer") && path.get(1).equals("jewellery") && path.get(4).endsWith(".png")) {
			String id = path.get(4).substring(0, path.get(4).length() - 4);
			ShopData.Product p = _data.product(id);
			int[] size = size(path.get(3));
			if (p == null || !p.collection.equals(path.get(2)) || size == null) {
				notFound(ex);
			} else {
				sendPng(ex, p.rgb, size);
			}
		} else if (path.size() == 4 && path.get(0).equals("teaser") && path.get(3).endsWith(".png")) {
			ShopData.Country country = _data.country(path.get(1));
			String culture = culture(country, path.get(2));
			int[] size = size(path.get(3).substring(0, path.get(3).length() - 4));
			if (culture == null || size == null) {
				notFound(ex);
			} else {
				sendPng(ex, 0x404040 | (culture.hashCode() & 0xbfbfbf), size);
			}
		} else {
			notFound(ex);
		}
	}

	private static int[] size(String text) {
		String[] parts = text.split("x");
		if (parts.length != 2) {
			return null;
		}
		try {
			int w = Integer.parseInt(parts[0]);
			int h = Integer.parseInt(parts[1]);
			if (w < 1 || h < 1 || w > 4096 || h > 4096) {
				return null;
			}
			return new int[] { w, h };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void sendPng(HttpExchange ex, int rgb, int[] size) throws IOException {
		String key = Integer.toHexString(rgb) + ":" + size[0] + "x" + size[1];
		byte[] png = _pictures.get(key);
		if (png == null) {
			BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
			int[] row = new int[size[0]];
			Arrays.fill(row, rgb);
			for (int y = 0; y < size[1]; y++) {
				image.setRGB(0, y, size[0], 1, row, 0, size[0]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			_pictures.put(key, png);
		}
		send(ex, 200, "image/png", png);
	}

	// ---------------------------------------------------------------- club pages

	private void handleClub(HttpExchange ex, String page, Map<String, String> query, String body) throws IOException {
		boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
		Map<String, String> form = post ? form(body) : query;
		String culture = form.getOrDefault("culture", query.getOrDefault("culture", ""));
		if (page.equals("login") && !post) {
			send(ex, 200, HTML, loginPage(culture, "", null));
		} else if (page.equals("login")) {
			String email = form.getOrDefault("email", "").trim();
			String error = _members.loginError(email, form.get("password"));
			if (error != null) {
				send(ex, 200, HTML, loginPage(culture, email, error));
			} else {
				loggedIn(ex, _members.byEmail(email), culture);
			}
		} else if (page.equals("join") && !post) {
			send(ex, 200, HTML, joinPage(culture, form, null));
		} else if (page.equals("join")) {
			String error = _members.join(form);
			if (error != null) {
				send(ex, 200, HTML, joinPage(culture, form, error));
			} else {
				loggedIn(ex, _members.byEmail(form.get("email")), culture);
			}
		} else if (page.equals("welcome")) {
			Members.Member m = _members.byId(cookie(ex, "AuthenticatedUserId"));
			String greeting = m == null ? "Welcome to the club." : "Welcome, " + escape(m.firstName()) + ".";
			send(ex, 200, HTML, page("Club", "<h1>" + greeting + "</h1>\n<p>You are logged in.</p>\n"));
		} else {
			notFound(ex);
		}
	}

	/**
	 * A successful login or join: the member's id in the cookie AuthenticatedUserId for the shop
	 * host, and a redirect to a page on the login host whose query has loggedin=true (the URL test
	 * of Login's and Signup's WebViewClient).
	 */
	private static void loggedIn(HttpExchange ex, Members.Member m, String culture) throws IOException {
		ex.getResponseHeaders().add("Set-Cookie", "AuthenticatedUserId=" + m.id() + "; Domain=" + SHOP_HOST + "; Path=/");
		redirect(ex, ShopData.SHOP + "/club/welcome?culture=" + encode(culture) + "&loggedin=true");
	}

	private static String loginPage(String culture, String email, String error) {
		StringBuilder out = new StringBuilder();
		out.append("<h1>Club login</h1>\n");
		if (error != null) {
			out.append("<p class=\"error\">").append(escape(error)).append("</p>\n");
		}
		out.append("<form method=\"post\" action=\"").append(ShopData.SHOP).append("/club/login\">\n");
		out.append("<input type=\"hidden\" name=\"culture\" value=\"").append(escape(culture)).append("\">\n");
		out.append("<p><label>E-mail <input type=\"email\" name=\"email\" value=\"").append(escape(email)).append("\"></label></p>\n");
		out.append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>\n");
		out.append("<p><button type=\"submit\">Log in</button></p>\n");
		out.append("</form>\n");
		out.append("<p><a href=\"").append(ShopData.SHOP).append("/club/join?culture=").append(escape(encode(culture)))
				.append("\">Not a member yet? Join the club</a></p>\n");
		return page("Club login", out.toString());
	}

	private static String joinPage(String culture, Map<String, String> form, String error) {
		StringBuilder out = new StringBuilder();
		out.append("<h1>Join the club</h1>\n");
		if (error != null) {
			out.append("<p class=\"error\">").append(escape(error)).append("</p>\n");
		}
		out.append("<form method=\"post\" action=\"").append(ShopData.SHOP).append("/club/join\">\n");
		out.append("<input type=\"hidden\" name=\"culture\" value=\"").append(escape(culture)).append("\">\n");
		field(out, "First name", "text", "firstName", form);
		field(out, "Last name", "text", "lastName", form);
		field(out, "E-mail", "email", "email", form);
		out.append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>\n");
		field(out, "Birthday (yyyy-mm-dd)", "text", "birthday", form);
		String gender = form.getOrDefault("gender", "1");
		out.append("<p><label>Gender <select name=\"gender\">")
				.append("<option value=\"1\"").append(gender.equals("0") ? "" : " selected").append(">Female</option>")
				.append("<option value=\"0\"").append(gender.equals("0") ? " selected" : "").append(">Male</option>")
				.append("</select></label></p>\n");
		out.append("<p><button type=\"submit\">Join</button></p>\n");
		out.append("</form>\n");
		return page("Join the club", out.toString());
	}

	private static void field(StringBuilder out, String label, String type, String name, Map<String, String> form) {
		out.append("<p><label>").append(label).append(" <input type=\"").append(type).append("\" name=\"").append(name)
				.append("\" value=\"").append(escape(form.getOrDefault(name, ""))).append("\"></label></p>\n");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
				+ "</title></head>\n<body>\n" + body + "</body></html>\n";
	}

	/**
	 * The page a catalogue entry's @url names.
	 */
	private void productPage(HttpExchange ex, String id, Map<String, String> query) throws IOException {
		ShopData.Product p = _data.product(id);
		if (p == null) {
			notFound(ex);
			return;
		}
		StringBuilder out = new StringBuilder();
		out.append("<h1>").append(escape(p.name())).append("</h1>\n<p>Item ").append(escape(p.id())).append("</p>\n");
		ShopData.Country country = _data.country(query.get("country"));
		if (p.retired) {
			out.append("<p>Retired</p>\n");
		} else if (country != null) {
			out.append("<p>").append(escape(country.currency)).append(' ').append(_data.price(country, p)).append("</p>\n");
		}
		send(ex, 200, HTML, page(p.name(), out.toString()));
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] pair = part.split("=", 2);
					if (pair.length == 2 && pair[0].trim().equals(name)) {
						return pair[1].trim();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Decoded path segments; a "+" in a path stays a "+".
	 */
	private static List<String> segments(String rawPath) {
		List<String> segments = new ArrayList<String>();
		if (rawPath != null) {
			for (String s : rawPath.split("/")) {
				if (s.length() > 0) {
					segments.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			}
		}
		return segments;
	}

	/**
	 * A query or form body, application/x-www-form-urlencoded.
	 */
	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, HTML, page("Moved", "<p><a href=\"" + escape(location) + "\">Continue</a></p>\n"));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not found: " + ex.getRequestURI());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
