/*
 * Entry point of the SDK; setUp must run first. setUp keeps the application context, which every
 * preferences, density and version lookup goes through, reads the server base URL from the
 * manifest meta-data, and loads or creates the install ID. The install ID and app viewer ID live
 * in the "omotenashi" shared preferences. Each send method passes its endpoint and name/value
 * fields through send, which checks ApiRequestMode and hands them to a PostApiRequest that posts
 * on its own thread. showAd hands off to AdLinkApiRequest, and addParameter fills the map that
 * every later request carries.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Omotenashi SDK の入り口。setUp で渡されたコンテキストで、マニフェストの meta-data が示すサーバーと通信する。
 */
public final class Omotenashi {
	private static final String SDK_VERSION = "1.0.0";
	private static final String SDK_EDITION = "Cocos2d-x";
	private static final String META_DATA_BASE_URL = "jp.zenvanex.omotenashi.BASE_URL";
	private static final String PREFERENCES_NAME = "omotenashi";
	private static final String KEY_INSTALL_ID = "INSTALL_ID";
	private static final String KEY_APP_VIEWER_ID = "APP_VIEWER_ID";

	static Context sContext;
	/**
	 * Stays null until setUp reads it; request URLs and AdInfo.isUrlOmotenashi put it in front of
	 * each path.
	 */
	static String sBaseUrl;
	/**
	 * Goes out as DEBUG, "1" or "0", in every request's basic parameters.
	 */
	static volatile boolean sDebugMode = false;
	/** Pairs added by addParameter, carried by every later request. */
	static final Map<String, String> sParameters = new ConcurrentHashMap<String, String>();

	private Omotenashi() {}

	/**
	 * Keeps the application context, reads the server's base URL and loads or makes the install ID.
	 */
	public static void setUp(Context context) {
		// The application context outlives any activity passed in, so no activity is held once it
		// ends.
		sContext = context.getApplicationContext();
		try {
			sBaseUrl = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(META_DATA_BASE_URL);
		} catch (PackageManager.NameNotFoundException e) {
			OmoteLog.e(e.getMessage());
		}
		// Calling getInstallId here creates and stores the ID on first launch, so it exists before
		// any request is built.
		OmoteLog.i("INSTALL_ID: %s", getInstallId());
	}

	public static void tearDown() {
		sContext = null;
	}

	/**
	 * Keeps appViewerId, which every later request carries, and sends the conversion.
	 */
	public static void sendConversion(String appViewerId) {
		// apply updates the in-memory preferences at once, so the request thread's getAppViewerId
		// already sees the new ID when it builds the conversion.
		preferences().edit().putString(KEY_APP_VIEWER_ID, appViewerId).apply();
		send("/Conversion");
	}

	public static void sendSession() {
		send("/Session");
	}

	public static void sendLtv(int cvPoint) {
		send("/Ltv", "CV_POINT", cvPoint);
	}

	public static void sendEvent(int eventId, String action, String label, String orderId, String sku,
			String itemName, double price, int quantity, String currency) {
		// Fields go as name then value, and PostApiRequest reads them two at a time; price 1.5 is
		// sent as "1.5", and a null value is kept as null.
		send("/Event", "EVENT_ID", eventId, "ACTION", action, "LABEL", label, "ORDER_ID", orderId, "SKU", sku,
				"ITEM_NAME", itemName, "PRICE", price, "QUANTITY", quantity, "CURRENCY", currency);
	}

	public static void sendLaunchFromNotification(String notiId, String notiMsg, JSONObject extra) {
		send("/LaunchFromNotification", "NOTIFICATION_ID", notiId, "NOTIFICATION_MESSAGE", notiMsg, "EXTRA", extra);
	}

	public static void sendUidAndToken(String token) {
		send("/UidAndToken", "TOKEN", token);
	}

	public static void sendIsEnablePush(boolean isEnable) {
		// true is sent as IS_ENABLE_PUSH=1, false as 0.
		send("/IsEnablePush", "IS_ENABLE_PUSH", isEnable ? 1 : 0);
	}

	/**
	 * When API mode is disabled, nothing is sent.
	 */
	private static void send(String endpoint, Object... fields) {
		// The switch is read per call, so a request already handed to doSend still goes out after
		// it is turned off.
		if (ApiRequestMode.isEnabled() == false) {
			OmoteLog.i("API 通信モードが停止されているため、%s を送信しません。", endpoint);
			return;
		}
		// doSend returns at once; the answer and any retries happen on the request's own thread.
		new PostApiRequest(endpoint, fields).doSend();
	}

	/**
	 * Asks /Ad for ads of adType; the listener gets them once their images are fetched.
	 */
	public static void showAd(String adType, String positionType, int showId, AdApiListener listener) {
		AdLinkApiRequest.showAd(adType, positionType, showId, listener);
	}

	public static void addParameter(String key, String value) {
		sParameters.put(key, value);
	}

	public static float getDensity() {
		return sContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * @return height dp in pixels
	 */
	public static int getAdHeight(int height) {
		// At density 1.5, a height of 100 becomes Math.round(150.0) = 150 pixels.
		return Math.round(height * getDensity());
	}

	public static void setRequestEnabled(boolean enable) {
		ApiRequestMode.setEnabled(enable);
	}

	public static boolean isRequestEnabled() {
		return ApiRequestMode.isEnabled();
	}

	public static void setDebugMode(boolean flag) {
		sDebugMode = flag;
	}

	public static void setDebugLogEnabled(boolean flag) {
		OmoteLog.sEnabled = flag;
	}

	/**
	 * The stored install ID, made anew and stored when there is none.
	 */
	public static synchronized String getInstallId() {
		// Being synchronized, two threads calling at the same time on first launch both get the
		// same UUID, because apply has stored it in memory before the second caller reads it.
		String installId = getInstallIdLocal();
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			preferences().edit().putString(KEY_INSTALL_ID, installId).apply();
		}
		return installId;
	}

	public static String getInstallIdLocal() {
		// Returns null when no ID is stored, and unlike getInstallId it creates none.
		return preferences().getString(KEY_INSTALL_ID, null);
	}

	public static void deleteInstallId() {
		// The next getInstallId call then creates and stores a new UUID.
		preferences().edit().remove(KEY_INSTALL_ID).apply();
	}

	static String getAppViewerId() {
		return preferences().getString(KEY_APP_VIEWER_ID, null);
	}

	public static void deleteAppViewerId() {
		preferences().edit().remove(KEY_APP_VIEWER_ID).apply();
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static String getSdkEdition() {
		return SDK_EDITION;
	}

	static String getAppVersion() {
		try {
			return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string goes out as APP_VERSION when the app's own package can't be looked
			// up.
			return "";
		}
	}

	private static SharedPreferences preferences() {
		// Requires setUp, with no tearDown since; otherwise sContext is null and this throws
		// NullPointerException.
		return sContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
