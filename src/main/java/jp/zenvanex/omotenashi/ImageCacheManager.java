package jp.zenvanex.omotenashi;

import android.graphics.Bitmap;

/**
 * 広告画像のキャッシュ。
 */
public interface ImageCacheManager {
	/**
	 * Drops the stale images.
	 */
	public void gc();
	public boolean exists(String url);
	/**
	 * @return the cached image, or null when none is cached
	 */
	public Bitmap getBitmap(String url);
}
