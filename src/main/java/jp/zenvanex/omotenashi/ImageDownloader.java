package jp.zenvanex.omotenashi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 広告画像をダウンロードしてファイルキャッシュに保存する。
 */
public class ImageDownloader {
	private final AdInfo mAdInfo;

	public ImageDownloader(AdInfo adInfo) {
		mAdInfo = adInfo;
	}

	/**
	 * Downloads the image into the cache before it returns. A failure is logged and caches nothing.
	 */
	public void startDownload() {
		File file = ImageFileCacheManager.getInstance().getFile(mAdInfo.getUrl());
		File part = new File(file.getPath() + ".part");
		try (InputStream in = new URL(mAdInfo.getUrl()).openStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			part.renameTo(file);
		} catch (IOException e) {
			OmoteLog.e(mAdInfo.getUrl() + ": " + e);
			part.delete();
		}
	}
}
