package jp.zenvanex.omotenashi;

import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Omotenashi サーバーへの API リクエスト。
 */
abstract class AbstractApiRequest {
	/** Tries in all, when isRetryEnabled() allows more than one. */
	private static final int MAX_TRIES = 3;
	private static final long RETRY_INTERVAL_MS = 500;

	/** Set by buildRequest. */
	protected HttpRequestBase request;

	public abstract void buildRequest();

	public void onRequestSuccess(String response) {
		OmoteLog.i(response);
	}

	protected boolean isRetryEnabled() {
		return true;
	}

	/**
	 * The fields that every request carries, the pairs added by addParameter among them.
	 */
	protected List<NameValuePair> buildBasicParams() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("INSTALL_ID", Omotenashi.getInstallId()));
		parameters.add(new BasicNameValuePair("APP_VIEWER_ID", Omotenashi.getAppViewerId()));
		parameters.add(new BasicNameValuePair("OS_VERSION", Build.VERSION.RELEASE));
		parameters.add(new BasicNameValuePair("MODEL", Build.MODEL));
		parameters.add(new BasicNameValuePair("APP_VERSION", Omotenashi.getAppVersion()));
		parameters.add(new BasicNameValuePair("SDK_VERSION", Omotenashi.getSdkVersion()));
		parameters.add(new BasicNameValuePair("DEBUG", Omotenashi.sDebugMode ? "1" : "0"));
		for (Map.Entry<String, String> parameter : Omotenashi.sParameters.entrySet()) {
			parameters.add(new BasicNameValuePair(parameter.getKey(), parameter.getValue()));
		}
		return parameters;
	}

	/**
	 * Builds and executes the request on a thread of its own. A 200 answer goes to onRequestSuccess;
	 * a failure is logged, and tried again only when isRetryEnabled(). Plain HTTP only: Android's own
	 * org.apache.http.conn.ssl classes stand in the way of httpclient's SSL socket factory.
	 */
	void doSend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				buildRequest();
				for (int tries = 1; ; tries++) {
					try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
							RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
							CloseableHttpResponse response = client.execute(request)) {
						int status = response.getStatusLine().getStatusCode();
						if (status == HttpStatus.SC_OK) {
							onRequestSuccess(EntityUtils.toString(response.getEntity(), "UTF-8"));
							return;
						}
						OmoteLog.e(request.getURI() + ": HTTP " + status);
					} catch (IOException e) {
						OmoteLog.e(request.getURI() + ": " + e);
					}
					if (!isRetryEnabled() || tries == MAX_TRIES) {
						return;
					}
					try {
						Thread.sleep(RETRY_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}
}
