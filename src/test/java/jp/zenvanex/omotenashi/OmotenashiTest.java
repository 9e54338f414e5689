/*
 * Checks the Omotenashi cocos2d-x bridge end to end: each test calls the bridge's static methods,
 * often on the GL thread through onGLThread, and then reads back the fields the server received.
 * Results are read with the receivedAt and received helpers from PockGameHost, and logging with
 * Robolectric's ShadowLog. Some tests change shared switches (request enabling, debug logging,
 * debug mode) and set them back before they end.
 */
package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

import jp.co.zenvanex.pock.PockGameHost;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class OmotenashiTest extends PockGameHost {
	@Test
	public void sharedContextIsKeptUntilTearDown() {
		assertEquals(game.getApplicationContext(), Omotenashi.sContext);
		OmotenashiCocos2dx.tearDown();
		assertNull(Omotenashi.sContext);
		// Once tearDown has cleared the shared context, showAd is expected to fail with
		// NullPointerException instead of sending anything.
		assertThrows(NullPointerException.class, () -> OmotenashiCocos2dx.showAd("ICON", "TOP_LEFT", 1, 1));
	}

	@Test
	public void sendsReachTheServerWithTheirFieldsAndTheAddedParameters() throws Exception {
		// addParameter comes after sendConversion but before sendSession, so only the session and
		// event are checked for the added "stage" field.
		onGLThread(() -> {
			OmotenashiCocos2dx.sendConversion("viewer-1");
			OmotenashiCocos2dx.addParameter("stage", "3");
			OmotenashiCocos2dx.sendSession();
			OmotenashiCocos2dx.sendLtv(120);
			OmotenashiCocos2dx.sendEvent(7, "buy", "shop", "order-1", "sku-1", "Coin", 1.5, 2, "JPY");
		});
		assertEquals("viewer-1", receivedAt("/Conversion").get("APP_VIEWER_ID"));
		Map<String, String> session = receivedAt("/Session");
		assertEquals("3", session.get("stage"));
		assertEquals("viewer-1", session.get("APP_VIEWER_ID"));
		assertEquals(Omotenashi.getInstallId(), session.get("INSTALL_ID"));
		assertEquals(Build.MODEL, session.get("MODEL"));
		assertEquals("1.0", session.get("APP_VERSION"));
		assertEquals("120", receivedAt("/Ltv").get("CV_POINT"));
		Map<String, String> event = receivedAt("/Event");
		// Joining the fields checks all ten with one assertion, and shows how values arrive as
		// text: price 1.5 as "1.5", quantity 2 as "2", and the added stage as "3".
		assertEquals("7 buy shop order-1 sku-1 Coin 1.5 2 JPY 3", String.join(" ", event.get("EVENT_ID"), event.get("ACTION"),
				event.get("LABEL"), event.get("ORDER_ID"), event.get("SKU"), event.get("ITEM_NAME"), event.get("PRICE"),
				event.get("QUANTITY"), event.get("CURRENCY"), event.get("stage")));
	}

	@Test
	public void pushReportsReachTheServer() throws Exception {
		// This report is sent from the test thread, not through onGLThread, and its JSON extra
		// arrives as its text {"stage":3}.
		OmotenashiCocos2dx.sendLaunchFromNotification("n-1", "Come back", new JSONObject().put("stage", 3));
		onGLThread(() -> {
			OmotenashiCocos2dx.sendUidAndToken("token-1");
			OmotenashiCocos2dx.sendIsEnablePush(true);
		});
		Map<String, String> launch = receivedAt("/LaunchFromNotification");
		assertEquals("n-1 Come back {\"stage\":3}", launch.get("NOTIFICATION_ID") + " " + launch.get("NOTIFICATION_MESSAGE") + " " + launch.get("EXTRA"));
		assertEquals("token-1", receivedAt("/UidAndToken").get("TOKEN"));
		// The boolean true is sent as "1".
		assertEquals("1", receivedAt("/IsEnablePush").get("IS_ENABLE_PUSH"));
	}

	@Test
	public void nothingIsSentWhileRequestsAreOff() throws Exception {
		OmotenashiCocos2dx.setRequestEnabled(false);
		assertFalse(OmotenashiCocos2dx.isRequestEnabled());
		onGLThread(() -> {
			OmotenashiCocos2dx.sendSession();
			OmotenashiCocos2dx.showAd("ICON", "TOP_LEFT", 1, 1);
		});
		// Runs the main looper's pending work while requests are still off, so work that showAd
		// posted there cannot send after they are turned back on.
		shadowOf(Looper.getMainLooper()).idle();
		OmotenashiCocos2dx.setRequestEnabled(true);
		OmotenashiCocos2dx.sendLaunchFromNotification("n-2", "Hello", null);
		// The launch report is awaited before the check, giving earlier sends time to reach the
		// server if they had been sent.
		receivedAt("/LaunchFromNotification");
		assertTrue(received("/Session").isEmpty() && received("/Ad").isEmpty());
	}

	@Test
	public void debugModeAndIds() throws Exception {
		OmotenashiCocos2dx.setDebugLogEnabled(false);
		OmoteLog.i("hidden");
		OmotenashiCocos2dx.setDebugLogEnabled(true);
		OmoteLog.d("shown %d", 1);
		// The message logged while debug logging was off must be absent, and the format arguments
		// must be applied ("shown %d" with 1 becomes "shown 1").
		assertFalse(ShadowLog.getLogsForTag("Omotenashi").stream().anyMatch(log -> log.msg.equals("hidden")));
		assertTrue(ShadowLog.getLogsForTag("Omotenashi").stream().anyMatch(log -> log.msg.equals("shown 1")));
		OmotenashiCocos2dx.setDebugMode(true);
		String installId = OmotenashiCocos2dx.getInstallId();
		assertEquals(installId, OmotenashiCocos2dx.getInstallIdLocal());
		// After the local id is deleted, the session carries an INSTALL_ID that differs from the
		// first but matches the new local one.
		OmotenashiCocos2dx.deleteInstallId();
		assertNull(OmotenashiCocos2dx.getInstallIdLocal());
		onGLThread(() -> OmotenashiCocos2dx.sendConversion("viewer-2"));
		OmotenashiCocos2dx.deleteAppViewerId();
		onGLThread(OmotenashiCocos2dx::sendSession);
		Map<String, String> session = receivedAt("/Session");
		assertEquals("1", session.get("DEBUG"));
		// A deleted viewer id is sent as an empty string, not left out.
		assertEquals("", session.get("APP_VIEWER_ID"));
		assertEquals(OmotenashiCocos2dx.getSdkVersion(), session.get("SDK_VERSION"));
		assertNotEquals(installId, session.get("INSTALL_ID"));
		assertEquals(OmotenashiCocos2dx.getInstallIdLocal(), session.get("INSTALL_ID"));
		OmotenashiCocos2dx.setDebugMode(false);
	}

	@Test
	public void aFailedRequestIsLoggedAndTriedAgainOnlyWhereRetryIsEnabled() throws Exception {
		failingRequest("/ads/retried.png", true).doSend();
		failingRequest("/ads/once.png", false).doSend();
		// Four error logs account for three tries of the retried request plus one try of the
		// other, matching the counts below.
		await(() -> ShadowLog.getLogsForTag("Omotenashi").stream().filter(log -> log.type == Log.ERROR).count() == 4);
		assertEquals(3, received("/ads/retried.png").size());
		assertEquals(1, received("/ads/once.png").size());
	}

	/**
	 * The request goes to the base URL plus the given path, and its retry flag is fixed at
	 * construction.
	 */
	private static AbstractApiRequest failingRequest(final String path, final boolean retry) {
		return new AbstractApiRequest() {
			@Override
			public void buildRequest() {
				request = new HttpGet(Omotenashi.sBaseUrl + path);
			}

			@Override
			protected boolean isRetryEnabled() {
				return retry;
			}
		};
	}
}
