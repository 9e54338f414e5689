package jp.zenvanex.omotenashi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * リクエスト URL を組み立てる。
 */
final class CommonQueryStringBuilder {
	private CommonQueryStringBuilder() {}

	/**
	 * The base URL, the endpoint, then the common query (install ID, SDK version) and the extra pairs,
	 * URL-encoded.
	 */
	static String buildFullURI(String endpoint, List<NameValuePair> extra) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("INSTALL_ID", Omotenashi.getInstallId()));
		query.add(new BasicNameValuePair("SDK_VERSION", Omotenashi.getSdkVersion()));
		query.addAll(extra);
		return Omotenashi.sBaseUrl + endpoint + "?" + URLEncodedUtils.format(query, "UTF-8");
	}
}
