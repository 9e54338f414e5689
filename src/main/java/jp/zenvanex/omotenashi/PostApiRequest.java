/*
 * Builds one POST for an endpoint: the URL carries the common query with no extra pairs, and the
 * form body, encoded as UTF-8, holds the basic parameters followed by this request's own fields.
 * buildRequest runs on the request's thread from doSend and sets the request that doSend then
 * executes.
 */
package jp.zenvanex.omotenashi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts one endpoint with its own fields after the common basic parameters.
 */
class PostApiRequest extends AbstractApiRequest {
	private final String mEndpoint;
	private final Object[] mFields;

	/**
	 * @param fields names and values in turn
	 */
	PostApiRequest(String endpoint, Object... fields) {
		mEndpoint = endpoint;
		mFields = fields;
	}

	@Override
	public void buildRequest() {
		request = new HttpPost(CommonQueryStringBuilder.buildFullURI(mEndpoint, new ArrayList<NameValuePair>()));
		List<NameValuePair> parameters = buildBasicParams();
		for (int i = 0; i < mFields.length; i += 2) {
			// Takes names at even indices and values at odd ones, so ("CV_POINT", 3) becomes
			// CV_POINT=3; a null value stays null rather than becoming the text "null".
			parameters.add(new BasicNameValuePair((String) mFields[i], mFields[i + 1] == null ? null : String.valueOf(mFields[i + 1])));
		}
		((HttpPost) request).setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8));
	}
}
