/*
 * Drives PockGame's static entry points in Robolectric the way the game's C++ does, mostly through
 * onGLThread, which also idles the main looper afterwards. Each test checks what those calls leave
 * behind: the dialogs and the system properties that hold their answers, the sign-in helper's
 * state, the intents started, the shared picture file, and the silent flag that follows the
 * ringer, together with its log line. PockGameHost launches a fresh activity before every test.
 */
package jp.co.zenvanex.pock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PockGameTest extends PockGameHost {
	@Test
	public void startShowsTheGLViewWithNoSignIn() {
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertFalse(game.mHelper.isSignedIn());
	}

	@Test
	public void yesNoDialogAnswersTheGame() throws Exception {
		// The title passed in becomes the dialog's title, and the answer comes back as system
		// property onYesNoDialogResult, "1" for yes and "0" for no.
		onGLThread(() -> PockGame.showYesNoDialog("Retry?"));
		assertEquals("Retry?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", System.getProperty("onYesNoDialogResult"));
		onGLThread(() -> PockGame.showYesNoDialog("Quit?"));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", System.getProperty("onYesNoDialogResult"));
	}

	@Test
	public void contactConfirmDialogAnswersAndBackGivesNoResult() throws Exception {
		onGLThread(() -> PockGame.showContactConfirmDialog("Contact", "Send mail?", "OK", "Cancel"));
		assertEquals("Send mail?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", System.getProperty("onContactConfirmDialogResult"));
		onGLThread(() -> PockGame.showContactConfirmDialog("Contact", "Send mail?", "OK", "Cancel"));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", System.getProperty("onContactConfirmDialogResult"));
		// Cleared so that a null after Back shows Back set nothing, rather than leaving the "0"
		// from the previous answer.
		System.clearProperty("onContactConfirmDialogResult");
		onGLThread(() -> PockGame.showContactConfirmDialog("Contact", "Send mail?", "OK", "Cancel"));
		// Back closes the dialog without going through either button.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(System.getProperty("onContactConfirmDialogResult"));
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInAndOut() throws Exception {
		// Signing in leaves the state logged in but no longer connecting.
		onGLThread(PockGame::loginGameCenter);
		assertTrue(PockGame.isLoginGameCenter());
		assertFalse(PockGame.isConnectingGameCenter());
		onGLThread(PockGame::logoutGameCenter);
		assertFalse(PockGame.isLoginGameCenter());
		assertFalse(game.mHelper.isSignedIn());
	}

	@Test
	public void scoresAndAchievementsSentInOneFrameAllArrive() throws Exception {
		// All six calls run in one GL task, as in one frame, so neither score and neither
		// achievement may be lost when sign-in is still in progress.
		onGLThread(() -> {
			PockGame.loginGameCenter();
			PockGame.sendLeaderBoard("stage1", 30);
			PockGame.sendLeaderBoard("stage2", 50);
			PockGame.sendAchievement("first");
			PockGame.sendAchievement("second");
		});
		onGLThread(() -> PockGame.showLeaderBoard("stage1"));
		// Each board's score comes out as a long extra "score": 30 for stage1 and 50 for stage2.
		assertEquals(30L, shadowOf(game).getNextStartedActivityForResult().intent.getSerializableExtra("score"));
		onGLThread(() -> PockGame.showLeaderBoard("stage2"));
		assertEquals(50L, shadowOf(game).getNextStartedActivity().getSerializableExtra("score"));
		onGLThread(PockGame::showAchievement);
		// Achievements come out unlocked, in the order they were sent.
		assertArrayEquals(new String[] {"first", "second"}, shadowOf(game).getNextStartedActivity().getStringArrayExtra("unlocked"));
	}

	@Test
	public void showingWhileSignedOutStartsSignInInstead() throws Exception {
		// While signed out, showing starts no activity and starts sign-in instead; the same holds
		// for achievements after logging out.
		onGLThread(() -> PockGame.showLeaderBoard("stage1"));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.mHelper.isSignedIn());
		onGLThread(PockGame::logoutGameCenter);
		onGLThread(PockGame::showAchievement);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.mHelper.isSignedIn());
	}

	@Test
	public void postTwitterCopiesTheAssetOnceAndShares() throws Exception {
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share.png");
		// Deleted first so that the first post has to copy the asset.
		saved.delete();
		PockGame.postTwitter("High score!", "share.png");
		assertArrayEquals(game.getAssets().open("share.png").readAllBytes(), Files.readAllBytes(saved.toPath()));
		// The share intent is wrapped as EXTRA_INTENT, the way a chooser intent wraps it.
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("High score!", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Overwritten with one byte; the second post leaves that byte in place, which shows an
		// existing file is not copied again.
		Files.write(saved.toPath(), new byte[] {1});
		PockGame.postTwitter("Again", "share.png");
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(saved.toPath()));
		assertNotNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void postTwitterWithoutTheAssetSharesNothing() {
		// No asset means no file and no intent started.
		PockGame.postTwitter("High score!", "missing.png");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void silentModeFollowsTheRingerAndTheReceiverLogsIt() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(PockGame.isSilentMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Vibrate counts as silent as well; only normal mode clears the flag.
		assertTrue(PockGame.isSilentMode());
		// The ringer broadcast should produce the receiver's POCK log line ending "silent: true".
		game.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("POCK").stream().anyMatch(log -> log.msg.endsWith("silent: true")));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(PockGame.isSilentMode());
	}

	@Test
	public void openLinkViewsTheUrl() {
		PockGame.openLink("https://example.com/pock");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/pock", view.getDataString());
	}

	@Test
	public void deviceFacts() {
		String uuid = PockGame.createUuid();
		// Parsing and printing again gives the same text only when the ID is in the canonical UUID
		// form.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals("1.0", PockGame.getAppVersion());
		assertEquals(Build.MODEL, PockGame.getDeviceModel());
		assertEquals(Build.VERSION.RELEASE, PockGame.getOsName());
	}
}
