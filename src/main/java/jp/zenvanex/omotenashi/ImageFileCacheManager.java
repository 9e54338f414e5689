package jp.zenvanex.omotenashi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Keeps the ad images as files in the app's cache dir, each named from its URL.
 */
public final class ImageFileCacheManager implements ImageCacheManager {
	/** gc drops the images older than this. */
	private static final long MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L;
	private static final ImageFileCacheManager sInstance = new ImageFileCacheManager();

	private ImageFileCacheManager() {}

	public static ImageFileCacheManager getInstance() {
		return sInstance;
	}

	private static File dir() {
		File dir = new File(Omotenashi.sContext.getCacheDir(), "omotenashi");
		dir.mkdirs();
		return dir;
	}

	File getFile(String url) {
		return new File(dir(), Uri.encode(url));
	}

	@Override
	public void gc() {
		for (File file : dir().listFiles()) {
			if (System.currentTimeMillis() - file.lastModified() > MAX_AGE_MS) {
				file.delete();
			}
		}
	}

	@Override
	public boolean exists(String url) {
		return getFile(url).isFile();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return exists(url) ? BitmapFactory.decodeFile(getFile(url).getPath()) : null;
	}
}
