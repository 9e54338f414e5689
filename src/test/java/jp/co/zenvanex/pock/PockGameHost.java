package jp.co.zenvanex.pock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.zenvanex.omotenashi.server.OmotenashiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: starts the ad-server stand-in and launches PockGame in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PockGameHost {
	/** The port of the manifest's Omotenashi base URL. */
	public static final int SERVER_PORT = 18089;

	protected PockGame game;

	@Before
	public void launch() throws Exception {
		OmotenashiServer.start(SERVER_PORT);
		OmotenashiServer.received.clear();
		game = Robolectric.buildActivity(PockGame.class).create().start().resume().get();
	}

	/** Runs r on the game's GL thread, as the game's C++ calls in, then lets the UI thread run. */
	protected void onGLThread(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(r, null);
		game.runOnGLThread(task);
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The requests that reached the ad-server stand-in at path. */
	protected static List<Map<String, String>> received(String path) {
		return OmotenashiServer.received.stream().filter(r -> r.get("PATH").equals(path)).collect(Collectors.toList());
	}

	/** The last request that reached the server at path, once one has. */
	protected static Map<String, String> receivedAt(String path) throws InterruptedException {
		await(() -> !received(path).isEmpty());
		List<Map<String, String>> requests = received(path);
		return requests.get(requests.size() - 1);
	}

	/** Lets the UI thread run until done holds, for at most ten seconds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
