package jp.zenvanex.omotenashi;

import android.util.Log;

/**
 * SDK のログ出力。d と i は setDebugLogEnabled(true) の間だけ出力し、e は常に出力する。
 */
public final class OmoteLog {
	private static final String TAG = "Omotenashi";
	static volatile boolean sEnabled = false;

	private OmoteLog() {}

	public static void d(String format, Object... args) {
		if (sEnabled) {
			Log.d(TAG, format(format, args));
		}
	}

	public static void i(String format, Object... args) {
		if (sEnabled) {
			Log.i(TAG, format(format, args));
		}
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	/**
	 * A message without args is written as it is, so a '%' in it is not read as a format.
	 */
	private static String format(String format, Object... args) {
		return args.length == 0 ? format : String.format(format, args);
	}
}
