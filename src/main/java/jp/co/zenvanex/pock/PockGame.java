/*
 * Hosts the cocos2d-x game activity and offers static methods for dialogs, Google Play Games
 * sign-in, leaderboards, achievements, sharing, links and device details. onCreate stores the
 * instance in the static field me, which every static method dereferences, so none of them can run
 * before onCreate. Work that touches views or the games client is posted with runOnUiThread.
 * Dialog answers go back through the two native result methods, and sign-in state lives in two
 * static flags set by the login and logout methods and by the GameHelper callbacks.
 */
package jp.co.zenvanex.pock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PockGame extends Cocos2dxActivity implements GameHelper.GameHelperListener {

	/**
	 * Implemented in the native library loaded by the static block below; the yes/no dialog calls
	 * it from the UI thread with 1 for the positive button and 0 for the negative one.
	 */
	public native void onYesNoDialogResult(int value);
	/**
	 * Same 1/0 convention as onYesNoDialogResult, but called only by the contact confirm dialog's
	 * two buttons.
	 */
	public native void onContactConfirmDialogResult(int value);

	/**
	 * Static sign-in state, written only by loginGameCenter, logoutGameCenter and the GameHelper
	 * sign-in callbacks.
	 */
	private static boolean gameCenterLoggedIn = false;
	/**
	 * Set to true on the UI thread just before sign-in begins, and back to false by either sign-in
	 * callback; logoutGameCenter leaves it unchanged.
	 */
	private static boolean gameCenterLoginConnecting=false;
	
	protected GameHelper mHelper;
	private MyBroadcastReceiver mRingerReceiver;
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult passes every
	 * result to mHelper whatever its code.
	 */
	final int RC_UNUSED = 5001;
	String leaderBoardId;
	int score;
	String achieveId;
	/**
	 * Set in onCreate; each static method reads its fields or calls through it, so a call made
	 * earlier throws NullPointerException.
	 */
	private static PockGame me = null;
	public String dialogMessage = null;
	public String dialogTitle = null;
	public String dialogOK = null;
	public String dialogCancel = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// omotenashi
		OmotenashiCocos2dx.setSharedContext(this.getApplicationContext());
		// The handler wraps this activity, so work posted through it runs on this activity's GL
		// thread and getBehindActivity returns this activity.
		OmotenashiCocos2dx.setCocos2dxThreadHandler(new OmotenashiCocos2dThreadHandler(this));
				
		me=this;

		//着信音量(サイレント）
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		mRingerReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; both calls must stay paired, or
		// unregisterReceiver throws for a receiver that is not registered.
		this.registerReceiver(mRingerReceiver, intentFilter);	

		//google play service

		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		mHelper.setup(this);
		// With connect-on-start off, mHelper.onStart in onStart does not sign in; sign-in begins
		// only through loginGameCenter.
		mHelper.setConnectOnStart(false);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil bits: RGB565 colour with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	 @Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, while the activity is still a valid context.
		unregisterReceiver(mRingerReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		mHelper.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Both callbacks clear the connecting flag, so isConnectingGameCenter goes false whether
	 * sign-in succeeds or fails.
	 */
	public void onSignInFailed() {
		Log.d("POCK", "googlePlay services::onSignInFailed");
		gameCenterLoginConnecting=false;
		gameCenterLoggedIn=false;
	}

	public void onSignInSucceeded() {
		Log.d("POCK", "googlePlay services::onSignInSucceeded");
		gameCenterLoginConnecting=false;
		gameCenterLoggedIn=true;
	}
	
	public static boolean isLoginGameCenter(){
		return gameCenterLoggedIn;
	}
	
	public static boolean isConnectingGameCenter(){
		return gameCenterLoginConnecting;
	}
	
	/**
	 * The message becomes the dialog title and no body text is set; buttons are fixed to はい (1)
	 * and いいえ (0).
	 */
	public static void showYesNoDialog(final String message){
		me.dialogMessage=message;
		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);
				alertDialogBuilder.setTitle(message);
				alertDialogBuilder.setPositiveButton("はい",
		                new DialogInterface.OnClickListener() {
		                    @Override
						public void onClick(DialogInterface dialog, int whichButton) {
		                        dialog.dismiss();
		                        me.onYesNoDialogResult(1);
		                    }
		                });
		        alertDialogBuilder.setNegativeButton("いいえ",
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog, int whichButton) {
		                        dialog.dismiss();
		                        me.onYesNoDialogResult(0);
		                    }
		                });
		        // Not cancelable, so the back key cannot close it, and the native side always
		        // receives exactly one result.
		        alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog=alertDialogBuilder.create();
				alertDialog.show();

			 }
		});
	}
	
	/**
	 * The connecting flag is set inside the runnable, so isConnectingGameCenter can still return
	 * false just after this returns, until the UI thread runs it.
	 */
	public static void loginGameCenter(){
		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				 gameCenterLoginConnecting=true;
                 me.mHelper.beginUserInitiatedSignIn();
			 }
		});
	}
	
	/**
	 * signOut runs before the logged-in flag is cleared; the connecting flag is not touched.
	 */
	public static void logoutGameCenter(){
		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				 me.mHelper.signOut();
				 gameCenterLoggedIn=false;
			 }
		});
	}


	/**
	 * Each runnable uses its own call's arguments, so a later call made before it runs does not
	 * replace them.
	 */
	public static void sendLeaderBoard(final String lb,final int score){
		me.score=score;
		me.leaderBoardId=lb;
		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				// Unlike showLeaderBoard, this submits without checking isSignedIn first.
				Games.Leaderboards.submitScore(me.mHelper.getApiClient(), lb, score);
			 }
		});
	}
	public static void showLeaderBoard(final String lb){
		// When signed out, sign-in is started instead, and nothing opens the board once sign-in
		// succeeds, so the caller must ask again.
		if(isSignedIn()){
			me.leaderBoardId=lb;
			me.runOnUiThread(new Runnable(){
				 @Override
				public void run() {
					me.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(me.mHelper.getApiClient(), lb),me.RC_UNUSED);
				}
			});			
		}else{
			PockGame.loginGameCenter();
		}

	}
	public static void sendAchievement(final String achieveId){
		me.achieveId=achieveId;
		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				// As with scores, the unlock is sent without a sign-in check.
				Games.Achievements.unlock(me.mHelper.getApiClient(), achieveId);
			 }
		});		
	}
	public static void showAchievement(){
		// Same rule as showLeaderBoard: without sign-in this only starts sign-in and does not show
		// the list afterwards.
		if(isSignedIn()){
			me.runOnUiThread(new Runnable(){
				 @Override
				public void run() {
					me.startActivityForResult(Games.Achievements.getAchievementsIntent(me.mHelper.getApiClient()),me.RC_UNUSED);
				}
			});
		}else{
			loginGameCenter();
		}
	}


	/**
	 * path names both the asset to copy and the file written in the public Pictures directory. A
	 * file already there is shared as it is, without being compared to the asset, and then a share
	 * chooser opens with message as text and the file attached.
	 */
	public static void postTwitter(String message , String path){
		File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		//待ち受け画像フォルダをファイル入出力で扱うことができるように準備

		File saveFile = new File( savePath , path );

		if(!saveFile.exists()){
			// mkdir creates only the Pictures directory itself, so any subfolders named in path
			// must already exist for the write to succeed.
			savePath.mkdir();
			byte[] data ;
			try {
				data = readFileToByte(path);
			} catch (Exception e) {
				e.printStackTrace();
				// If the asset cannot be read, nothing is written and no chooser opens.
				return ;
			}

			FileOutputStream fos = null;
			try {
				//ファイルに作成
				fos = new FileOutputStream(saveFile);
				fos.write(data);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (fos != null) fos.close();
				} catch (Exception ignored) {
				}
				// A failed write removes the partial file, so a later call copies again, and ends
				// the method without sharing anything.
				saveFile.delete();
				return ;
			}          
		}
		// A file: URI pointing at the saved copy in external storage.
		Uri uri =Uri.fromFile(saveFile);
		Intent in = new Intent(Intent.ACTION_SEND);
		in.putExtra(Intent.EXTRA_SUBJECT, ""); // 件名指定
		in.putExtra(Intent.EXTRA_TEXT, message); // テキスト指定
		in.putExtra(Intent.EXTRA_STREAM, uri); // 画像を添付
		// The type is always image/jpeg, whatever format the asset has.
		in.setType("image/jpeg"); // 画像ファイルのMIMEタイプを指定
		// The chooser title is Tweet, but the user can pick any app that accepts ACTION_SEND.
		me.startActivity(Intent.createChooser(in, "Tweet"));
	}

	private static boolean isSignedIn(){
		// Returns false while mHelper is null instead of throwing.
		return (me.mHelper!=null)? me.mHelper.isSignedIn():false ;
	}
	static{
		// Runs once when the class is initialized, so the library is loaded before any native
		// method can be called.
		System.loadLibrary("cocos2dcpp");
	}
	/**
	 * Reads the ringer mode directly each call; for example RINGER_MODE_VIBRATE gives true, just
	 * as silent does, and only the remaining modes such as normal give false.
	 */
	public static boolean isSilentMode(){
		AudioManager am;
		am = (AudioManager)me.getSystemService(AUDIO_SERVICE);
		int ringer = am.getRingerMode();
		boolean result;
		switch (ringer) {
		case AudioManager.RINGER_MODE_SILENT:		result = true;	break;
		case AudioManager.RINGER_MODE_VIBRATE:    	result = true;	break;
		default:	     				   	   	   	result = false;	break;
		}
		return result;
	}

	public static void openLink(String URL){
		Uri uri = Uri.parse(URL);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException if no installed app can view the URI.
		me.startActivity(i);
	}

	/**
	 * Reads the asset through a one-byte buffer, so each loop pass copies one byte: a 3-byte asset
	 * takes three passes, and read's -1 at end of stream ends the loop.
	 */
	private static byte[] readFileToByte(String FILE) throws Exception {
		byte[] buffer = new byte[1];
		AssetManager assetManager = me.getResources().getAssets();
		InputStream fi = assetManager.open(FILE);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (fi.read(buffer) > 0) {
			baos.write(buffer);
		}
		baos.close();
		fi.close();
		return baos.toByteArray();
	}

	/**
	 * Each call returns a new random UUID in its 36-character hyphenated form.
	 */
	public static String createUuid(){
		return UUID.randomUUID().toString();
	}

	public static String getAppVersion(){
		PackageManager packageManager=me.getPackageManager();
		// Stays empty when the package lookup fails, so callers receive an empty string rather
		// than an exception.
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(me.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getDeviceModel(){
		return Build.MODEL;
	}

	public static String getOsName(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * Unlike the yes/no dialog, this sets a separate title and message and takes the button labels
	 * from the caller; 1 means OK and 0 means cancel.
	 */
	public static void showContactConfirmDialog(final String title,final String eMessage,final String okString,final String cancelString) {
		me.dialogTitle=title;
		me.dialogMessage=eMessage;
		me.dialogCancel=cancelString;
		me.dialogOK=okString;

		me.runOnUiThread(new Runnable(){
			 @Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);
				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(eMessage);
				alertDialogBuilder.setPositiveButton(okString,
		                new DialogInterface.OnClickListener() {
		                    @Override
						public void onClick(DialogInterface dialog, int whichButton) {
		                        dialog.dismiss();
		                        me.onContactConfirmDialogResult(1);
		                    }
		                });
		        alertDialogBuilder.setNegativeButton(cancelString,
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog, int whichButton) {
		                        dialog.dismiss();
		                        me.onContactConfirmDialogResult(0);
		                    }
		                });
		        // Cancelable, so the back key can close the dialog without calling
		        // onContactConfirmDialogResult.
		        alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog=alertDialogBuilder.create();
				alertDialog.show();

			 }
		});
	}
}
