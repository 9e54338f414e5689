package jp.zenvanex.omotenashi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of an /Ad answer: its image and the link that a tap opens.
 */
public class AdInfo {
	private final String mAdType;
	private final String mUrl;
	private final String mLinkUrl;

	private AdInfo(String adType, String url, String linkUrl) {
		mAdType = adType;
		mUrl = url;
		mLinkUrl = linkUrl;
	}

	/**
	 * Reads an answer that is a JSON array of objects with IMAGE_URL and LINK_URL.
	 *
	 * @return the ads, or null when the answer can't be read
	 */
	public static AdInfo[] buildFromJsonString(String json, String adType) {
		try {
			JSONArray ads = new JSONArray(json);
			AdInfo[] info = new AdInfo[ads.length()];
			for (int i = 0; i < info.length; i++) {
				JSONObject ad = ads.getJSONObject(i);
				info[i] = new AdInfo(adType, ad.getString("IMAGE_URL"), ad.getString("LINK_URL"));
			}
			return info;
		} catch (JSONException e) {
			OmoteLog.e(e.getMessage());
			return null;
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	/**
	 * Whether the image lies on the SDK's own server.
	 */
	public boolean isUrlOmotenashi() {
		return mUrl.startsWith(Omotenashi.sBaseUrl + "/");
	}

	@Override
	public String toString() {
		return "AdInfo[" + mAdType + " " + mUrl + " " + mLinkUrl + "]";
	}
}
