/*
 * Sends one ad request to the /Ad endpoint with ad type, position and show id as form parameters.
 * Once a response arrives, it parses the ads on a worker thread and starts a download job for each
 * one. It waits until every job has counted itself off on a shared monitor, then passes all ads to
 * the listener. The constructor fills the parameter collections and buildRequest uses them up and
 * clears them, so the request must be built only once.
 */
package jp.zenvanex.omotenashi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class AdLinkApiRequest extends AbstractApiRequest {
	private static final String ENDPOINT = "/Ad";

	/**
	 * Holds only SHOW_ID, which goes into the URL; the same id is also sent in the body.
	 */
	private final List<NameValuePair> mRequestQueryExtraParam = new ArrayList<NameValuePair>();
	private final Map<String, String> mRequestBodyParams;
	private final AdApiListener mListener;
	private final String mAdType;
	/**
	 * Number of download jobs not yet finished; each change is made while holding the sync monitor
	 * created in onRequestSuccess.
	 */
	private int mDownloadWaitingCount = 0;

    public static final String AD_PARAM_TYPE_ICON = "ICON";
    public static final String AD_PARAM_TYPE_BANNER = "BANNER";
    public static final String AD_PARAM_TYPE_POPUP = "POPUP";
    public static final String AD_PARAM_POSITION_TOP_RIGHT = "TOP_RIGHT";
    public static final String AD_PARAM_POSITION_BOTTOM_RIGHT = "BOTTOM_RIGHT";
    public static final String AD_PARAM_POSITION_TOP_LEFT = "TOP_LEFT";
    public static final String AD_PARAM_POSITION_BOTTOM_LEFT = "BOTTOM_LEFT";
    public static final String AD_PARAM_POSITION_TOP_CENTER = "TOP_CENTER";
    public static final String AD_PARAM_POSITION_BOTTOM_CENTER = "BOTTOM_CENTER";

    public static void showAd(String adType, String positionType, int showId, AdApiListener listener) {
    	// When API mode is off, no request is built and the listener is never called.
    	if (ApiRequestMode.isEnabled() == false) {
    		OmoteLog.i("API 通信モードが停止されているため、広告リクエストを行いません。");
    		return;
    	}

    	AdLinkApiRequest instance = new AdLinkApiRequest(adType, positionType, showId, listener);
        instance.doSend();
    }

	private AdLinkApiRequest(String type, String position, int showId, AdApiListener listener) {
		mRequestQueryExtraParam.add(new BasicNameValuePair("SHOW_ID", String.valueOf(showId)));

		mRequestBodyParams = new ConcurrentHashMap<String, String>();
		mRequestBodyParams.put("AD_TYPE", type);
		mRequestBodyParams.put("POSITION", position);
		mRequestBodyParams.put("SHOW_ID", String.valueOf(showId));
		mRequestBodyParams.put("SIZE_TYPE", "1");
		mRequestBodyParams.put("DISP_TYPE", "RETINA");
		mRequestBodyParams.put("OS", "Android");
		mAdType = type;
		mListener = listener;
	}

	@Override
	protected boolean isRetryEnabled() {
		// Ad requests are never retried.
		return false;
	}

	@Override
	public void buildRequest() {
		try {
			request = new HttpPost(CommonQueryStringBuilder.buildFullURI(ENDPOINT, mRequestQueryExtraParam));
			List<NameValuePair> parameters = buildBasicParams();

			for(Iterator<String> itr = mRequestBodyParams.keySet().iterator();itr.hasNext();){
				String key = itr.next();
				String val = mRequestBodyParams.get(key);
				parameters.add(new BasicNameValuePair(key, val));
			}
			((HttpPost)request).setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			// Cleared after the entity is built, so a second call would produce a URL without
			// SHOW_ID and a body with only the basic parameters.
			mRequestQueryExtraParam.clear();
			mRequestBodyParams.clear();
		} catch (Exception e) {
			// On failure only the message is logged, and request may be left without a body.
			OmoteLog.e(e.getMessage());
		}
	}

	@Override
	public void onRequestSuccess(final String response) {
		OmoteLog.i(response);
		// A null response does nothing, and the listener is not called.
		if (response != null) {
			// Parsing and waiting for downloads run on a new thread, so the thread that delivered
			// the response is not blocked.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdInfo[] info = AdInfo.buildFromJsonString(response, mAdType);
					// If parsing returns null the listener is never called.
					if (info != null) {
						/* 取得した Bitmap の数を数えて各画像ダウンロードスレッドの終了を待つ同期オブジェクト */
						Thread sync = new Thread();
						mDownloadWaitingCount = 0;
						for (AdInfo adInfo : info) {
							synchronized (sync) {
								// Each job is counted before it starts, so its decrement always
								// follows its own increment. For example, three ads raise the
								// count to 3, and the waiter below wakes on each notify until it
								// is back to 0.
								mDownloadWaitingCount++;
							}
							OmoteLog.i(adInfo.toString());
							new Thread(new DownloadImageJob(adInfo, sync )).start();
						}
						synchronized (sync) {
							while (mDownloadWaitingCount > 0) {
								try {
									// wait releases the sync lock so jobs can decrement; an
									// interrupt is only logged and the loop keeps waiting.
									sync.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						OmoteLog.d("Omotenashi からの画像取得処理が終了しました。");

						if (mListener != null) {
							// The listener receives every parsed ad, including those skipped as
							// non-Omotenashi URLs or as already cached.
							mListener.onRequestSuccess(info);
						}
					}
				}
			}).start();
		}
	}

	private final class DownloadImageJob implements Runnable {
		private final AdInfo mAdInfo;
		private final Thread mThreadForSync;

		private DownloadImageJob(AdInfo adInfo, Thread threadForSync) {
			mAdInfo = adInfo;
			mThreadForSync = threadForSync;
		}

		@Override
		public void run() {
			ImageCacheManager icm = ImageFileCacheManager.getInstance();
			icm.gc();
			// Holding the cache manager's lock makes jobs do the exists check and start the
			// download one at a time, so two jobs cannot both find the same URL missing.
			synchronized (icm) {
				String url = mAdInfo.getUrl();
				if (!mAdInfo.isUrlOmotenashi()) {
					OmoteLog.d("URL:%s は Omotenashi の画像ではありません。", url);
				} else if (icm.exists(url)) {
					OmoteLog.d("画像はすでにキャッシュされているためダウンロードを行いません。: %s", url);
				} else {
					new ImageDownloader(mAdInfo).startDownload();
				}
				synchronized (mThreadForSync) {
					// Reached after any of the three branches, so every job that finishes this
					// block counts itself off exactly once before notifying the waiter.
					mDownloadWaitingCount--;
					mThreadForSync.notify();
				}
			}
		}
	}
}
