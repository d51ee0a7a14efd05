/*
 * Wraps one shared static AsyncHttpClient for GET, form POST and JSON POST calls, plus a factory
 * for the image uploader. The client's cookie store is built from the Global context when the
 * class loads, so that context must be set before this class is first used. Each request method
 * recreates the client if the field has been nulled and adds the JSON Accept header before
 * sending.
 */
package com.raldebex.oaedu.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.raldebex.oaedu.model.HttpUrl;

import org.apache.http.entity.StringEntity;

public class XHttpClient {
	private static PersistentCookieStore myCookieStore = new PersistentCookieStore(
			Global.getApplicationContext());
	public static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setCookieStore(myCookieStore);
	}

	public static void addHeader() {
		client.addHeader("Accept", "application/json");
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		// Swaps in a cookie store built from the current Global context and adds a text/html
		// Content-Type header to the shared client, then delegates with no params.
		myCookieStore = new PersistentCookieStore(
				Global.getApplicationContext());
		client.setCookieStore(myCookieStore);
		client.addHeader("Content-Type", "text/html; charset=UTF-8");
		get(url, null, responseHandler);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		addHeader();
		client.get(urlString, params, res);
	}

	public static void get(String urlString, RequestParams params,
			boolean isExitToken, AsyncHttpResponseHandler res) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		addHeader();
		client.get(urlString, params, res);
	}

	public static void post(String urlString, AsyncHttpResponseHandler res) {
		post(urlString, new RequestParams(), res);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (client == null) {
			client = new AsyncHttpClient();
		}

		addHeader();
		// Sets the charset the handler uses to decode response text.
		res.setCharset("UTF-8");

		client.post(urlString, params, res);
	}

	/**
	 * The Qiniu uploader of every image upload. When HttpUrl.UPLOAD_HOST is set it uploads there
	 * over http, else to Qiniu's own upload hosts.
	 */
	public static UploadManager uploadManager() {
		if (HttpUrl.UPLOAD_HOST == null) {
			return new UploadManager();
		}
		return new UploadManager(new Configuration.Builder()
				.zone(new FixedZone(new String[] { HttpUrl.UPLOAD_HOST })).useHttps(false).build());
	}

	public static void apiPost(String urlroot, String jsonData,
			AsyncHttpResponseHandler res) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		addHeader();
		try {
			res.setCharset("UTF-8");
			// Posts jsonData as a raw UTF-8 body typed application/json, passing the Global
			// context to the client.
			client.post(Global.getApplicationContext(), urlroot, new StringEntity(
					jsonData, "UTF-8"), "application/json", res);
		} catch (Exception e) {

		}

	}

}
