package net.prirovio.factory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.activities.Login;
import net.prirovio.database.Database;
import net.prirovio.model.Product;
import net.prirovio.model.Profile;
import net.prirovio.service.Channel;
import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.ServiceHelper;
import net.prirovio.webservice.ServiceHelperCallback;
import net.prirovio.webservice.WebContext;
import net.prirovio.webservices.AddToMyJewelleryService;
import net.prirovio.webservices.AddToWishlistService;
import net.prirovio.webservices.DownloadJewelleryService;
import net.prirovio.webservices.DownloadWishlistService;
import net.prirovio.webservices.FetchProfileService;
import net.prirovio.webservices.ForgotPasswordService;
import net.prirovio.webservices.PerformAppCheckService;
import net.prirovio.webservices.UpdatePasswordService;
import net.prirovio.webservices.UpdateProfileService;
import net.prirovio.webservices.WebServiceStatus;

/**
 * The club's state: the logged-in user, the wishlist and jewellery, the profile and the app check.
 * The user id, the latest version named by the app check and the essence text are kept in a
 * preferences file of its own. Each call's callback is held here until the reply for its service
 * id arrives, and replies run on ServiceHelper's handler thread.
 */
public enum MyPandoraFactory implements ServiceHelperCallback {
	INSTANCE;

	private static final String tag = "MyPandoraFactory";

	private static final String _PREFERENCES = "MyPandora";
	private static final String _USER_ID = "user_id";
	private static final String _LATEST_VERSION = "latest_version";
	private static final String _ESSENCE_TEXT = "essence_text";

	private static final String _COOKIE_HOST = "shop.example";
	private static final String _COOKIE_USER_ID = "AuthenticatedUserId";

	/**
	 * Channel key under which updateProfile hands the profile to UpdateProfileProcessor.
	 */
	private static final String _PROFILE_CHANNEL_KEY = "update_profile";

	// Service ids; 0, 1, 2, 8 and 14 belong to CountryFactory, ProductFactory and FindStore.
	private static final int _SERVICE_APPCHECK = 3;
	private static final int _SERVICE_WISHLIST = 4;
	private static final int _SERVICE_JEWELLERY = 5;
	private static final int _SERVICE_PROFILE = 6;
	private static final int _SERVICE_FORGOTPASSWORD = 7;
	private static final int _SERVICE_UPDATEPROFILE = 9;
	private static final int _SERVICE_UPDATEPASSWORD = 10;
	/**
	 * Each wishlist or jewellery change gets an id of its own from here on. A second call under an
	 * id that is still pending would only join the running call in ServiceHelper, and the change
	 * for another product would never be sent.
	 */
	private static final int _SERVICE_FIRST_CHANGE = 100;

	public interface LoginCallback {
		void loginSucceeded();
		void loginFailed(String message);
	}

	public interface ProfileCallback {
		void profile(Profile profile);
		void profileFailed(String message);
	}

	public interface PasswordCallback {
		void succeeded();
		void failed(String msg);
	}

	public interface PandoraCallback {
		void dataUpdated(List<Product> products);
	}

	public interface ProductStatusCallback {
		void productAdded();
		void productRemoved();
		void callFailed(String msg);
	}

	/**
	 * One wishlist or jewellery change waiting for its reply.
	 */
	private static class PendingChange {
		private final boolean _wishlist;
		private final String _itemNumber;
		private final boolean _add;
		private final ProductStatusCallback _callback;

		PendingChange(boolean wishlist, String itemNumber, boolean add, ProductStatusCallback callback) {
			_wishlist = wishlist;
			_itemNumber = itemNumber;
			_add = add;
			_callback = callback;
		}
	}

	// Callbacks are held strongly until the reply; callers often pass anonymous objects.
	private HashMap<Integer, List<PandoraCallback>> _pandoraCallbacks = new HashMap<Integer, List<PandoraCallback>>();
	private List<ProfileCallback> _profileCallbacks = new ArrayList<ProfileCallback>();
	private HashMap<Integer, List<PasswordCallback>> _passwordCallbacks = new HashMap<Integer, List<PasswordCallback>>();
	private HashMap<Integer, PendingChange> _changes = new HashMap<Integer, PendingChange>();
	private int _nextChangeId = _SERVICE_FIRST_CHANGE;
	/**
	 * Channel holds objects weakly, so the profile being sent is kept here until its reply.
	 */
	private Profile _profileInUpdate;
	/**
	 * Set when an app check asked for a refresh of the lists; cleared by the check's reply.
	 */
	private boolean _refreshAfterAppCheck = false;

	private Context getContext() {
		return MyApplication.INSTANCE.getApplicationContext();
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(_PREFERENCES, Context.MODE_PRIVATE);
	}

	private String getUserId() {
		return getPreferences().getString(_USER_ID, null);
	}

	private void setUserId(String userId) {
		Editor editor = getPreferences().edit();
		if (userId == null) {
			editor.remove(_USER_ID);
		} else {
			editor.putString(_USER_ID, userId);
		}
		editor.commit();
	}

	public boolean isLoggedIn() {
		return getUserId() != null;
	}

	/**
	 * The web login page leaves the user id in a cookie for the shop host; it is stored when
	 * present, and the wishlist and jewellery are then fetched again.
	 */
	public void setSuccessfulLogin() {
		String cookies = CookieManager.getInstance().getCookie(_COOKIE_HOST);
		if (cookies != null) {
			// "a=1; b=2": pairs split on ';', name and value on the first '='.
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.split("=", 2);
				if (pair.length == 2 && pair[0].trim().equals(_COOKIE_USER_ID) && pair[1].trim().length() > 0) {
					setUserId(pair[1].trim());
				}
			}
		}

		if (isLoggedIn()) {
			downloadList(_SERVICE_WISHLIST, null, DownloadWishlistService.class);
			downloadList(_SERVICE_JEWELLERY, null, DownloadJewelleryService.class);
		} else {
			Log.w(tag, "No user id after login");
		}
	}

	public void performLogin() {
		Intent loginIntent = new Intent(getContext(), Login.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(loginIntent);
	}

	/**
	 * Forgets the user, empties the local wishlist and jewellery and drops the login cookies of both
	 * the HTTP context and the web view.
	 */
	public void logout() {
		setUserId(null);

		Database.INSTANCE.saveWishlist(new ArrayList<String>());
		Database.INSTANCE.saveJewellery(new ArrayList<String>());

		WebContext.INSTANCE.clearCookies();
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Asks the server for the latest app version. With login true, an up-to-date app and a stored
	 * user, the wishlist and jewellery are fetched again when the reply arrives.
	 */
	public void performAppCheck(boolean login) {
		if (login) {
			_refreshAfterAppCheck = true;
		}
		ServiceHelper.INSTANCE.newService(getContext(), _SERVICE_APPCHECK, new HashMap<String, Object>(), this,
				PerformAppCheckService.class);
	}

	/**
	 * True when no app check has named a version yet, or when the installed versionName is at least
	 * that version, compared as dotted numbers ("1.10" is newer than "1.9").
	 */
	public boolean isAppUpToDate(Context context) {
		String latestVersion = getPreferences().getString(_LATEST_VERSION, null);
		if (latestVersion == null) {
			return true;
		}

		String installedVersion;
		try {
			installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(tag, "Package not found " + e);
			return true;
		}

		return compareVersions(installedVersion, latestVersion) >= 0;
	}

	public boolean canLogin() {
		return isAppUpToDate(getContext());
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0.
	 */
	private int compareVersions(String left, String right) {
		String[] leftParts = left.trim().split("\\.");
		String[] rightParts = right.trim().split("\\.");
		int length = Math.max(leftParts.length, rightParts.length);
		for (int i = 0; i < length; i++) {
			int leftNumber = i < leftParts.length ? versionNumber(leftParts[i]) : 0;
			int rightNumber = i < rightParts.length ? versionNumber(rightParts[i]) : 0;
			if (leftNumber != rightNumber) {
				return leftNumber < rightNumber ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The leading digits of a version part, e.g. "3" for "3b"; none gives 0.
	 */
	private int versionNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	/**
	 * Returns the stored wishlist now; when logged in, it is also downloaded and the callback gets
	 * the fresh list.
	 */
	public List<Product> getWishlist(PandoraCallback callback) {
		List<Product> products = Database.INSTANCE.getProductInWishlist();
		if (isLoggedIn()) {
			downloadList(_SERVICE_WISHLIST, callback, DownloadWishlistService.class);
		}
		return products;
	}

	public List<Product> getJewellery(PandoraCallback callback) {
		List<Product> products = Database.INSTANCE.getProductInJewellery();
		if (isLoggedIn()) {
			downloadList(_SERVICE_JEWELLERY, callback, DownloadJewelleryService.class);
		}
		return products;
	}

	/**
	 * The download's processor saves the list to the database before the reply comes back.
	 */
	private void downloadList(int serviceID, PandoraCallback callback, Class<? extends HttpPostService> cls) {
		List<PandoraCallback> callbacks = _pandoraCallbacks.get(serviceID);
		if (callbacks == null) {
			callbacks = new ArrayList<PandoraCallback>();
			_pandoraCallbacks.put(serviceID, callbacks);
		}
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getUserId());
		ServiceHelper.INSTANCE.newService(getContext(), serviceID, params, this, cls);
	}

	public boolean isInWishlist(Product product) {
		return Database.INSTANCE.getWishlist().contains(product.getItemNumber());
	}

	public boolean isInJewellery(Product product) {
		return Database.INSTANCE.getJewellery().contains(product.getItemNumber());
	}

	public void addToWishlist(Product product, boolean add, ProductStatusCallback callback) {
		changeList(true, product, add, callback, AddToWishlistService.class);
	}

	public void addToJewelry(Product product, boolean add, ProductStatusCallback callback) {
		changeList(false, product, add, callback, AddToMyJewelleryService.class);
	}

	private void changeList(boolean wishlist, Product product, boolean add, ProductStatusCallback callback,
			Class<? extends HttpPostService> cls) {
		int serviceID = _nextChangeId++;
		_changes.put(serviceID, new PendingChange(wishlist, product.getItemNumber(), add, callback));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getUserId());
		params.put("itemNumberId", product.getItemNumber());
		params.put("add", Boolean.valueOf(add));
		ServiceHelper.INSTANCE.newService(getContext(), serviceID, params, this, cls);
	}

	public void getProfile(ProfileCallback callback) {
		if (!_profileCallbacks.contains(callback)) {
			_profileCallbacks.add(callback);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getUserId());
		ServiceHelper.INSTANCE.newService(getContext(), _SERVICE_PROFILE, params, this, FetchProfileService.class);
	}

	public void forgotPassword(String email, PasswordCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		startPasswordService(_SERVICE_FORGOTPASSWORD, params, callback, ForgotPasswordService.class);
	}

	/**
	 * The profile travels to UpdateProfileProcessor through Channel; only its key is a parameter.
	 */
	public void updateProfile(Profile profile, PasswordCallback callback) {
		_profileInUpdate = profile;
		Channel.INSTANCE.add(_PROFILE_CHANNEL_KEY, profile);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getUserId());
		params.put("channel_key", _PROFILE_CHANNEL_KEY);
		startPasswordService(_SERVICE_UPDATEPROFILE, params, callback, UpdateProfileService.class);
	}

	public void updatePassword(String email, String oldPassword, String newPassword, PasswordCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		startPasswordService(_SERVICE_UPDATEPASSWORD, params, callback, UpdatePasswordService.class);
	}

	private void startPasswordService(int serviceID, HashMap<String, Object> params, PasswordCallback callback,
			Class<? extends HttpPostService> cls) {
		List<PasswordCallback> callbacks = _passwordCallbacks.get(serviceID);
		if (callbacks == null) {
			callbacks = new ArrayList<PasswordCallback>();
			_passwordCallbacks.put(serviceID, callbacks);
		}
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		ServiceHelper.INSTANCE.newService(getContext(), serviceID, params, this, cls);
	}

	public void saveEssenceText(String text) {
		Editor editor = getPreferences().edit();
		editor.putString(_ESSENCE_TEXT, text);
		editor.commit();
	}

	public String getEssenceText() {
		return getPreferences().getString(_ESSENCE_TEXT, "");
	}

	/**
	 * The reply's "msg", or the network error text when the reply carries none.
	 */
	private String getFailureText(ConcurrentHashMap<String, Object> reply) {
		String msg = reply == null ? null : (String) reply.get("msg");
		if (msg == null) {
			msg = getContext().getString(R.string.network_error);
		}
		return msg;
	}

	private boolean isSuccess(ConcurrentHashMap<String, Object> reply) {
		return Boolean.TRUE.equals(reply.get("success"));
	}

	/**
	 * Tells the callers of a password-type call its outcome: success when failure is null.
	 */
	private void passwordReply(int serviceID, String failure) {
		if (serviceID == _SERVICE_UPDATEPROFILE) {
			_profileInUpdate = null;
			Channel.INSTANCE.removeObject(_PROFILE_CHANNEL_KEY);
		}
		for (PasswordCallback callback : _passwordCallbacks.remove(serviceID)) {
			if (failure == null) {
				callback.succeeded();
			} else {
				callback.failed(failure);
			}
		}
	}

	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
		if (serviceID == _SERVICE_APPCHECK) {
			boolean refresh = _refreshAfterAppCheck;
			_refreshAfterAppCheck = false;
			if (reply.get("status") == WebServiceStatus.STATUS_OK) {
				Editor editor = getPreferences().edit();
				editor.putString(_LATEST_VERSION, (String) reply.get("result"));
				editor.commit();

				if (refresh && isAppUpToDate(getContext()) && isLoggedIn()) {
					downloadList(_SERVICE_WISHLIST, null, DownloadWishlistService.class);
					downloadList(_SERVICE_JEWELLERY, null, DownloadJewelleryService.class);
				}
			}
		} else if (serviceID == _SERVICE_WISHLIST || serviceID == _SERVICE_JEWELLERY) {
			List<PandoraCallback> callbacks = _pandoraCallbacks.remove(serviceID);
			if (callbacks != null && !callbacks.isEmpty()) {
				List<Product> products = serviceID == _SERVICE_WISHLIST ? Database.INSTANCE.getProductInWishlist()
						: Database.INSTANCE.getProductInJewellery();
				for (PandoraCallback callback : callbacks) {
					callback.dataUpdated(products);
				}
			}
		} else if (serviceID == _SERVICE_PROFILE) {
			List<ProfileCallback> callbacks = _profileCallbacks;
			_profileCallbacks = new ArrayList<ProfileCallback>();
			Profile profile = (Profile) reply.get("profile");
			for (ProfileCallback callback : callbacks) {
				if (isSuccess(reply) && profile != null) {
					callback.profile(profile);
				} else {
					callback.profileFailed(getFailureText(reply));
				}
			}
		} else if (_passwordCallbacks.containsKey(serviceID)) {
			passwordReply(serviceID, isSuccess(reply) ? null : getFailureText(reply));
		} else if (_changes.containsKey(serviceID)) {
			PendingChange change = _changes.remove(serviceID);
			if (isSuccess(reply)) {
				// The server has the change; the local list follows.
				Set<String> items = change._wishlist ? Database.INSTANCE.getWishlist() : Database.INSTANCE.getJewellery();
				if (change._add) {
					items.add(change._itemNumber);
				} else {
					items.remove(change._itemNumber);
				}
				if (change._wishlist) {
					Database.INSTANCE.saveWishlist(new ArrayList<String>(items));
				} else {
					Database.INSTANCE.saveJewellery(new ArrayList<String>(items));
				}

				if (change._add) {
					change._callback.productAdded();
				} else {
					change._callback.productRemoved();
				}
			} else {
				change._callback.callFailed(getFailureText(reply));
			}
		}
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
		Log.w(tag, "Service " + serviceID + " failed " + e);
		String msg = getContext().getString(R.string.network_error);

		if (serviceID == _SERVICE_APPCHECK) {
			_refreshAfterAppCheck = false;
		} else if (serviceID == _SERVICE_WISHLIST || serviceID == _SERVICE_JEWELLERY) {
			// The stored list stays as it was; the callers already have it.
			_pandoraCallbacks.remove(serviceID);
		} else if (serviceID == _SERVICE_PROFILE) {
			List<ProfileCallback> callbacks = _profileCallbacks;
			_profileCallbacks = new ArrayList<ProfileCallback>();
			for (ProfileCallback callback : callbacks) {
				callback.profileFailed(msg);
			}
		} else if (_passwordCallbacks.containsKey(serviceID)) {
			passwordReply(serviceID, msg);
		} else if (_changes.containsKey(serviceID)) {
			PendingChange change = _changes.remove(serviceID);
			change._callback.callFailed(msg);
		}
	}
}
