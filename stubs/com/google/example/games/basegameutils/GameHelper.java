// Stand-in for the Play Games sample's GameHelper: no Play services here, so a sign-in connects the
// client at once and answers through the listener.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private boolean mConnectOnStart = true;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void onStart(Activity act) {
		if (mConnectOnStart) {
			beginUserInitiatedSignIn();
		}
	}

	public void onStop() {
	}

	/** The stand-in starts no sign-in resolution, so no result is left to finish. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void beginUserInitiatedSignIn() {
		mGoogleApiClient.connected = true;
		mListener.onSignInSucceeded();
	}

	public void signOut() {
		mGoogleApiClient.connected = false;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.connected;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}
}
