package com.velnolix.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnolix.config.Config;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls to the app's REST server. Relative urls go to Config.SERVER_URL, absolute ones are used as
 * they are. Replies arrive on the thread that made the call.
 */
public class RestServer {

	/**
	 * One client is used by every method here.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Callbacks of a GET whose reply is a JSON array.
	 */
	public interface RESTJsonArrayListener {
		public void onRESTGetStart();

		public void onRESTGetSuccess(JSONArray response);

		public void onRESTGetFailure(int statusCode, String message);

		public void onRESTGetFinish();

		public void onRESTGETCancel();
	}

	private static String absoluteUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://") ? url : Config.SERVER_URL + url;
	}

	public static void get(String url, RequestParams params, final RESTJsonArrayListener listener) {
		get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onRESTGetStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				listener.onRESTGetSuccess(response);
			}

			// All three failure overloads, whose body is a JSON object, a JSON array or plain
			// text, report the same way. Each drops the body and keeps only the status and the
			// throwable's message.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listener.onRESTGetFailure(statusCode, throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				listener.onRESTGetFailure(statusCode, throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onRESTGetFailure(statusCode, throwable.getMessage());
			}

			@Override
			public void onFinish() {
				listener.onRESTGetFinish();
			}

			@Override
			public void onCancel() {
				listener.onRESTGETCancel();
			}
		});
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(absoluteUrl(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(absoluteUrl(url), params, handler);
	}

	/**
	 * Posts a store's rating from 1 to 5.
	 */
	public static void rate(Context context, int rate, String storeId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("rate", rate);
		// Unlike get and post, this passes the context to the client. The store id goes into the
		// path, so store-01 is posted to /api/v2/stores/store-01/rate.
		client.post(context, absoluteUrl("/api/v2/stores/" + storeId + "/rate"), params, handler);
	}
}
