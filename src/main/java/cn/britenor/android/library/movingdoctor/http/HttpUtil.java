/*
 * Sends HTTP requests through the loopj async-http library. The static post and get helpers share
 * one AsyncHttpClient and return at once, passing results to the caller's handler. uploadFiles
 * instead blocks on a new SyncHttpClient and returns the response text. Every URL passes through
 * mapUrl first.
 */
package cn.britenor.android.library.movingdoctor.http;

import java.io.File;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static String mapUrl(String url) {
		String server = System.getProperty("movingdoctor.server");
		// When movingdoctor.server is set and non-empty, the leading scheme and host (up to the
		// first slash) are replaced by it and the path is kept; otherwise the URL is unchanged.
		return server == null || server.isEmpty() ? url : url.replaceFirst("^\\w+://[^/]+", server);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(mapUrl(url), params, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		client.post(mapUrl(url), handler);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(mapUrl(url), handler);
	}

	public String uploadFiles(String url, File[] files, String token) throws Exception {
		RequestParams params = new RequestParams();
		params.put("token", token);
		for (int i = 0; i < files.length; i++) {
			params.put(i == 0 ? "file" : "file" + i, files[i]);
		}
		// The one-slot array lets the callback, which finishes before post returns, hand back the
		// body; it stays null if the request fails.
		final String[] body = new String[1];
		new SyncHttpClient().post(mapUrl(url), params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				body[0] = response;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
		return body[0];
	}
}
