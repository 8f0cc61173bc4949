/*
 * Sends HTTP requests on a new background thread. The two serverCall overloads choose the method:
 * a params map makes it a form POST, and null makes it a GET. A 200 body is read as UTF-8 and
 * turned into HashMap/ArrayList/plain values by toJava. Every outcome, success or failure, is
 * posted to the main looper as exactly one ServerCallback call.
 */
package com.cn.tallatec.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 接口请求: 在子线程里请求, 返回的 JSON 转成 HashMap / ArrayList 后在主线程回调 ServerCallback,
 * 这样回调里改列表的数据时界面不会同时在读。
 * 回调参数: (url, 数据(失败时为 null), HTTP 状态码, 错误信息, 返回的 JSON, 请求参数)
 */
public class HTTP {
	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	public static final int TIMEOUT = 15000;

	/** POST 表单 */
	public static void serverCall(Context context, String url, Map<String, Object> params, ServerCallback callback) {
		call(url, params, callback);
	}

	/** GET */
	public static void serverCall(Context context, String url, ServerCallback callback) {
		call(url, null, callback);
	}

	private static void call(final String url, final Map<String, Object> params, final ServerCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 stays as the status passed to the callback when no response code was
				// obtained, for example on a connect timeout.
				int code = -1;
				String json = null;
				Object data = null;
				String message = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// An empty but non-null map still sends a POST with an empty body.
					if (params != null) {
						byte[] form = formEncode(params).getBytes("UTF-8");
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form);
						out.close();
					}
					code = conn.getResponseCode();
					message = conn.getResponseMessage();
					// Other status codes leave data and json null; only the response message is
					// passed on.
					if (code == HttpURLConnection.HTTP_OK) {
						json = read(conn.getInputStream());
						// The top-level JSON value may be an object, an array or a plain value,
						// and toJava handles each.
						data = toJava(new JSONTokener(json).nextValue());
					}
					conn.disconnect();
				} catch (IOException e) {
					message = e.toString();
				} catch (JSONException e) {
					message = e.toString();
				}
				final Object result = data;
				final int httpCode = code;
				final String httpMessage = message, answer = json;
				// The callback runs on the main thread, so it may touch views and adapter data
				// directly.
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.serverCallback(url, result, httpCode, httpMessage, answer, params);
					}
				});
			}
		}).start();
	}

	/**
	 * Joins entries in map iteration order. For example, {a=1, b="x y"} gives "a=1&b=x+y", because
	 * URLEncoder writes a space as '+' and String.valueOf turns a null value into "null".
	 */
	private static String formEncode(Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoding only after every byte is read keeps multi-byte UTF-8 characters that span two
		// 4096-byte reads intact.
		return out.toString("UTF-8");
	}

	/** JSONObject -> HashMap, JSONArray -> ArrayList, JSONObject.NULL -> null */
	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
