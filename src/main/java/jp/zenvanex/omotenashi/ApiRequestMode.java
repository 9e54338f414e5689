/*
 * Holds one process-wide switch, on at start, that Omotenashi.send reads before each request.
 */
package jp.zenvanex.omotenashi;

/**
 * API 通信モード。停止中はリクエストを送信しない。
 */
final class ApiRequestMode {
	private static volatile boolean sEnabled = true;

	private ApiRequestMode() {}

	static boolean isEnabled() {
		return sEnabled;
	}

	static void setEnabled(boolean enabled) {
		sEnabled = enabled;
	}
}
