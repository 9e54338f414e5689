package jp.zenvanex.omotenashi;

/**
 * Receives the ads of an /Ad answer once their images are fetched.
 */
public interface AdApiListener {
	public void onRequestSuccess(AdInfo[] info);
}
