/*
 * Sends requests with Apache Commons HttpClient to the host at UIUtils.BASE_IP and BASE_PORT and
 * turns every outcome into a JSONObject. Success gives parsed server data; an HTTP error status or
 * any exception gives an object holding only errorMsg, so loadHttpData never throws. loadHttpData
 * chooses GET or POST. Both flatten the parameter map into key=value pairs joined by &, send the
 * Uuid from the global_variable preferences as the authorization header, and read the body through
 * request. The preferences field is shared state, refreshed on each call that gets a non-null
 * context; a call with a null context reuses the one from an earlier call. getHTML is a separate
 * URLConnection fetch that unwraps a weatherinfo field.
 */
package com.garlatro.ztdr.platform.httpData;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.HttpGet;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostInterface {
	protected SharedPreferences preferences;
	protected int HttpType = 0;// 0位Get请求

	/**
	 * 加载Http数据，HttpType为0时为Get请求，否则为Post请求
	 * 
	 * @param activity
	 * @param params
	 * @return
	 */
	public JSONObject loadHttpData(int HttpType, Context activity, String apiPath, HashMap<String, Object> params) {
		JSONObject jsonObject;
		// Any nonzero HttpType means POST; the parameter decides, not the field of the same name.
		if (HttpType == 0) {
			jsonObject = loadHttpGetData(activity, apiPath, params);
		} else {
			jsonObject = loadHttpPostData(activity, apiPath, params);
		}

		// Logs the parameter map after the request has finished, at error level, whatever the
		// outcome.
		Log.e("_____________", (params == null ? "" : params.toString()));
		return jsonObject;
	}

	/**
	 * post请求
	 * 
	 * @param activity
	 * @param apiPath
	 * @param params
	 * @return
	 */
	public JSONObject loadHttpPostData(Context activity, String apiPath, HashMap<String, Object> params) {
		JSONObject rtObj;
		try {
			if (activity != null) {
				preferences = activity.getSharedPreferences("global_variable", Context.MODE_PRIVATE);
			}

			HttpClient httpClient = new HttpClient();
			httpClient.getHostConfiguration().setHost(UIUtils.BASE_IP, UIUtils.BASE_PORT, "http");

			HttpPost request = new HttpPost(UIUtils.REQUEST_URL);
			HttpClientParams httpClientParams = httpClient.getParams();
			// Both the socket read timeout and the connection timeout are 20 seconds. A timeout
			// surfaces as an IOException and becomes the net_error result below.
			httpClientParams.setSoTimeout(20 * 1000);
			httpClient.setConnectionTimeout(20 * 1000);
			httpClient.setParams(httpClientParams);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("authorization", preferences.getString("Uuid", ""));

			String requestUrl = UIUtils.REQUEST_URL + apiPath;
			Log.e("_____________", requestUrl);

			PostMethod method = new UTF8PostMethod(requestUrl);
			method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
			method.addRequestHeader("authorization", preferences.getString("Uuid", ""));
			method.addRequestHeader("Connection", "Keep-Alive");
			String HttpParams = "";
			// Values are appended with toString and no URL encoding, so callers must encode them;
			// a null value gives "key=". For example, {pageindex=1, pagesize=10} builds
			// "pageindex=1&pagesize=10&", and the trailing & is cut below. The order follows
			// HashMap iteration and is not fixed, and an empty map gives an empty string.
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				if (val == null)
					HttpParams = HttpParams + key.toString() + "=" + "";
				else
					HttpParams = HttpParams + key.toString() + "=" + val.toString();
				HttpParams = HttpParams + "&";
			}
			if (HttpParams.endsWith("&")) {
				HttpParams = HttpParams.substring(0, HttpParams.lastIndexOf("&"));
			}
			method.setRequestBody(HttpParams);

			try {
				int requestStatus = httpClient.executeMethod(method);
				if (requestStatus == HttpStatus.SC_OK) {
					// Read the response body.
					String responseBody = request(method);

					// Unwraps a JSON object sent as a string literal: line breaks and every
					// backslash are removed, then the surrounding quotes. The body
					// "{\"Code\":200}" becomes {"Code":200}. Backslashes inside values are removed
					// as well.
					responseBody = responseBody.replace("\r", "");
					responseBody = responseBody.replace("\n", "");
					responseBody = responseBody.replaceAll("\\\\", "");
					if (responseBody.startsWith("\"")) {
						responseBody = responseBody.substring(1, responseBody.length() - 1);
					}
					rtObj = new JSONObject(responseBody);
				} else {
					// HTTP请求失败
					rtObj = new JSONObject();
					String msg = "";

					// Maps the status to a fixed message. For 400 the text depends on
					// UIUtils.getId(): 0 gives the wrong user name or password text, and any other
					// value gives the generic request error.
					switch (requestStatus) {
					case HttpStatus.SC_BAD_REQUEST:
						if (UIUtils.getId() == 0) {
							msg += "用户名或密码错误！";
						} else {
							msg += "请求出错！";
						}

						break;
					case HttpStatus.SC_UNAUTHORIZED:
						msg += "未登录！";
						break;
					case HttpStatus.SC_FORBIDDEN:
						msg += "无权限执行此操作！";
						break;
					case HttpStatus.SC_NOT_FOUND:
						msg += "服务器找不到给定的资源！";
						break;
					case HttpStatus.SC_REQUEST_TIMEOUT:
						msg += "请求超时！";
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						msg += "服务器系统内部错误！";
						break;
					case HttpStatus.SC_NOT_IMPLEMENTED:
						msg += "未实现！";
						break;
					case HttpStatus.SC_BAD_GATEWAY:
						msg += "网关错误！";
						break;
					default:
						msg += "系统异常，请重试！";
					}
					rtObj.put("errorMsg", msg);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				rtObj = new JSONObject();
				rtObj.put("errorMsg", R.string.net_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtObj = new JSONObject();
			try {
				rtObj.put("errorMsg", R.string.net_error);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return rtObj;
	}

	/**
	 * Get请求
	 * 
	 * @param activity
	 * @param apiPath
	 * @param params
	 * @return
	 */
	public JSONObject loadHttpGetData(Context activity, String apiPath, HashMap<String, Object> params) {
		JSONObject rtObj;
		try {
			if (activity != null) {
				preferences = activity.getSharedPreferences("global_variable", Context.MODE_PRIVATE);
			}

			HttpClient httpClient = new HttpClient();
			httpClient.getHostConfiguration().setHost(UIUtils.BASE_IP, UIUtils.BASE_PORT, "http");

			HttpGet request = new HttpGet(UIUtils.REQUEST_URL);
			HttpClientParams httpClientParams = httpClient.getParams();
			httpClientParams.setSoTimeout(20 * 1000);
			httpClient.setConnectionTimeout(20 * 1000);
			httpClient.setParams(httpClientParams);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("authorization", preferences.getString("Uuid", ""));

			String requestUrl = UIUtils.REQUEST_URL + apiPath;

			String HttpParams = "";
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				if (val == null)
					HttpParams = HttpParams + key.toString() + "=" + "";
				else
					HttpParams = HttpParams + key.toString() + "=" + val.toString();
				HttpParams = HttpParams + "&";
			}
			if (HttpParams.endsWith("&")) {
				HttpParams = HttpParams.substring(0, HttpParams.lastIndexOf("&"));
			}
			// With no parameters the URL is sent without a "?".
			if (HttpParams.length() > 0) {
				requestUrl = requestUrl + "?" + HttpParams;
			}
			GetMethod method = new UTF8GetMethod(requestUrl);
			method.addRequestHeader("Content-Type", "application/json");
			method.addRequestHeader("authorization", preferences.getString("Uuid", ""));
			method.addRequestHeader("Connection", "Keep-Alive");
			Log.e("________________", requestUrl.toString());
			int requestStatus = httpClient.executeMethod(method);
			if (requestStatus == HttpStatus.SC_OK) {
				// Read the response body.
				String responseBody = request(method);
				responseBody = responseBody.replace("\r", "");
				responseBody = responseBody.replace("\n", "");
				// Always drops the first and last characters and treats the body as a quoted
				// string literal; unlike the POST path, it does not check for a leading quote.
				responseBody = responseBody.substring(1, responseBody.length() - 1);
				responseBody.replaceAll("\\\\", "");

				Log.e("------------------", responseBody);
				
				// Wrapping the text back into a JSON string under key d lets the JSON parser undo
				// its escape sequences, so the body "[{\"ID\":1}]" ends up as d = [{"ID":1}].
				responseBody = "{\"d\":" + "\""+ responseBody + "\"" + "}";
				JSONObject jobj = new JSONObject(responseBody);
				rtObj = null;
				if (jobj.has("d")) {
					String sobj = jobj.getString("d");

					// A d starting with [ is wrapped as {"Code":200,"Data":[...]}, so array
					// responses get the same shape as object ones. An empty d, or one starting
					// with System, gives server_error; anything else is parsed as the result
					// object itself.
					if (jobj.getString("d").startsWith("[")) {
						JSONArray jarray = new JSONArray(sobj);
						rtObj = new JSONObject();
						rtObj.put("Code", 200);
						rtObj.put("Data", jarray);
					} else {
						if (sobj.equals("") || sobj.startsWith("System")) {
							rtObj = new JSONObject();
							rtObj.put("errorMsg", R.string.server_error);
						} else {
							rtObj = new JSONObject(sobj);
						}
					}
				}
			} else {
				// HTTP请求失败
				rtObj = new JSONObject();
				String msg = "";
				// Same mapping as the POST path, except that 400 always gives the generic request
				// error.
				switch (requestStatus) {
				case HttpStatus.SC_BAD_REQUEST:
					msg += "请求出错！";
					break;
				case HttpStatus.SC_UNAUTHORIZED:
					msg += "未登录！";
					break;
				case HttpStatus.SC_FORBIDDEN:
					msg += "无权限执行此操作！";
					break;
				case HttpStatus.SC_NOT_FOUND:
					msg += "服务器找不到给定的资源！";
					break;
				case HttpStatus.SC_REQUEST_TIMEOUT:
					msg += "请求超时！";
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					msg += "服务器系统内部错误！";
					break;
				case HttpStatus.SC_NOT_IMPLEMENTED:
					msg += "未实现！";
					break;
				case HttpStatus.SC_BAD_GATEWAY:
					msg += "网关错误！";
					break;
				default:
					msg += "系统异常，请重试！";
				}
				rtObj.put("errorMsg", msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtObj = new JSONObject();
			try {
				rtObj.put("errorMsg", R.string.net_error);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return rtObj;
	}

	/**
	 * Reads the whole body as UTF-8 line by line, appending CRLF after each line, which the
	 * callers strip again. Any exception returns an empty string; parsing that in the caller fails
	 * and yields the net_error result. The connection is released only after a complete read.
	 */
	private String request(HttpMethod method) {
		BufferedReader br = null;
		try {
			// Read the response body.
			br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder("");
			String line;
			while ((line = br.readLine()) != null)
				builder.append(line).append("\r\n");
			method.releaseConnection();
			return builder.toString();
		} catch (Exception e) {
			return "";
		} finally {
			if (br != null)
				if (br != null)
					try {
						br.close();
					} catch (IOException e) {
					}
		}

	}

	public JSONObject getHTML(String url) throws JSONException {
		JSONObject object;
		try {
			URL newUrl = new URL(url);
			URLConnection connect = newUrl.openConnection();
			connect.setReadTimeout(2000); // 2s
			// This second call overrides the first, leaving a 1000 ms read timeout.
			connect.setReadTimeout(1000);
			DataInputStream dis = new DataInputStream(connect.getInputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
			String message;
			String html = "";
			// Lines are joined with no separator between them.
			while ((message = in.readLine()) != null) {
				html += message;
			}

			in.close();
			if (html.isEmpty()) {
				object = new JSONObject();
				object.put("errorMsg", R.string.server_error);
			} else {
				JSONObject rt = new JSONObject(html);
				// The response must carry a weatherinfo string that holds JSON. A missing field or
				// bad JSON falls to the generic catch, which returns null rather than an errorMsg
				// object.
				String sobj = rt.getString("weatherinfo");
				object = new JSONObject(sobj);
			}
		} catch (MalformedURLException e) {
			object = new JSONObject();
			object.put("errorMsg", R.string.net_error);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			object = new JSONObject();
			object.put("errorMsg", R.string.net_error);
		} catch (IOException e) {
			e.printStackTrace();
			object = new JSONObject();
			object.put("errorMsg", R.string.net_error);
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Reports UTF-8 as the request charset regardless of the Content-Type header.
	 */
	public class UTF8GetMethod extends GetMethod {

		public UTF8GetMethod(String uri) {
			super(uri);
		}

		@Override
		public String getRequestCharSet() {
			return "UTF-8";
		}
	}
	
	/**
	 * Reports UTF-8 as the request charset, which PostMethod uses to encode the string body passed
	 * to setRequestBody.
	 */
	public class UTF8PostMethod extends PostMethod {

		public UTF8PostMethod(String uri) {
			super(uri);
		}

		@Override
		public String getRequestCharSet() {
			return "UTF-8";
		}
	}
}
