package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

import jp.co.zenvanex.pock.PockGameHost;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;
import jp.zenvanex.omotenashi.server.OmotenashiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OmotenashiAdTest extends PockGameHost {
	/** The ads drawn over the game's GL view. */
	private int adsShown() {
		// Child 0 is the GL view, so each further child is one drawn row of ads.
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount() - 1;
	}

	/** Lets the ad requests made so far finish, whether they draw or not. */
	private void settle() throws InterruptedException {
		// There is nothing to wait for when nothing should appear, so a fixed sleep gives late
		// requests time before the looper runs.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showAdDrawsTheServersAdsAtThePositionAndRemoveAdTakesThemDown() throws Exception {
		// hdpi gives a display density of 1.5.
		RuntimeEnvironment.setQualifiers("+hdpi");
		assertEquals(150, OmotenashiCocos2dx.getAdHeight());
		int[] handle = new int[1];
		onGLThread(() -> handle[0] = OmotenashiCocos2dx.showAd("ICON", "BOTTOM_RIGHT", 5, 1));
		await(() -> adsShown() == 1);
		Map<String, String> asked = receivedAt("/Ad");
		// The /Ad request should carry the type, position and show ID that showAd was given.
		assertEquals("ICON BOTTOM_RIGHT 5", asked.get("AD_TYPE") + " " + asked.get("POSITION") + " " + asked.get("SHOW_ID"));
		LinearLayout ads = (LinearLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
		// BOTTOM_RIGHT maps to Gravity.BOTTOM | Gravity.RIGHT through AdDrawer's gravity.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) ads.getLayoutParams()).gravity);
		assertEquals(2, ads.getChildCount());
		assertEquals(86, ads.getChildAt(1).getLayoutParams().width);
		ads.getChildAt(1).performClick();
		// A tap opens the ad's LINK_URL, not its image URL.
		assertEquals("https://example.com/icon2.png", shadowOf(game).getNextStartedActivity().getDataString());
		onGLThread(() -> OmotenashiCocos2dx.removeAd(handle[0]));
		// removeAd posts its removal to the main looper, which onGLThread idles, so the row is
		// gone at once.
		assertEquals(0, adsShown());
	}

	@Test
	public void anAdRemovedBeforeItAppearsIsNotDrawnAndRemoveAdAllTakesAllDown() throws Exception {
		onGLThread(() -> {
			// The handle is removed before the answer comes back, so AdDrawer finds its promise
			// removed and draws nothing.
			OmotenashiCocos2dx.removeAd(OmotenashiCocos2dx.showAd("POPUP", "TOP_CENTER", 1, 1));
			OmotenashiCocos2dx.showAd("BANNER", "TOP_LEFT", 2, 1);
			OmotenashiCocos2dx.showAd("ICON", "BOTTOM_CENTER", 3, 1);
		});
		await(() -> adsShown() == 2);
		// Waiting again after two rows appear shows that a late draw of the removed ad would have
		// made three.
		settle();
		assertEquals(2, adsShown());
		onGLThread(OmotenashiCocos2dx::removeAdAll);
		assertEquals(0, adsShown());
	}

	@Test
	public void aCachedImageIsNotDownloadedAgain() throws Exception {
		onGLThread(() -> OmotenashiCocos2dx.showAd("BANNER", "TOP_CENTER", 1, 1));
		await(() -> adsShown() == 1);
		onGLThread(() -> OmotenashiCocos2dx.showAd("BANNER", "BOTTOM_CENTER", 2, 1));
		await(() -> adsShown() == 2);
		assertEquals(1, received("/ads/BANNER/banner.png").size());
	}

	@Test
	public void unreadableAnswersAndImagesOffTheServerDrawNothing() throws Exception {
		// An answer that is not a JSON array should give no ads.
		OmotenashiServer.adAnswer = "no ads today";
		onGLThread(() -> OmotenashiCocos2dx.showAd("ICON", "TOP_LEFT", 1, 1));
		receivedAt("/Ad");
		OmotenashiServer.adAnswer = "[{\"IMAGE_URL\":\"http://localhost:" + SERVER_PORT
				+ "/ads/ICON/icon1.png\",\"LINK_URL\":\"https://example.com/\"}]";
		onGLThread(() -> OmotenashiCocos2dx.showAd("ICON", "TOP_LEFT", 2, 1));
		await(() -> received("/Ad").size() == 2);
		OmotenashiServer.adAnswer = null;
		settle();
		assertEquals(0, adsShown());
		// The image is not fetched, so nothing is drawn.
		assertTrue(received("/ads/ICON/icon1.png").isEmpty());
	}
}
