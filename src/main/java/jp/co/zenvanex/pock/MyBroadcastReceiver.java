/*
 * Logs, under tag POCK, whether PockGame reports silent mode each time a broadcast arrives; the
 * intent itself is never read.
 */
package jp.co.zenvanex.pock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 着信音モードの変更を受け取り、サイレントかどうかをログに出す。
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("POCK", "ringer mode changed, silent: " + PockGame.isSilentMode());
	}
}
