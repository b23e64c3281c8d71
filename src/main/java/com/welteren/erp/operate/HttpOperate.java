/*
 * Sends HTTP GET or POST requests to the server and returns the response body as a string. Failure
 * is signalled by the text "-1", the string form of NETWORK_FAILED. request runs requestGet or
 * requestPost on a new thread and delivers the outcome to a Handler. service turns JSON into form
 * pairs and passes them to the HttpOperate class in com.welteren.core.utils. Each GET or POST call
 * builds its own DefaultHttpClient with timeouts and, when a username is set in ErpConstants,
 * credentials. Apart from those ErpConstants fields, no state is kept between calls.
 */
package com.welteren.erp.operate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welteren.erp.constants.ErpConstants;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers test Message.what against these codes and read Message.obj only on REQUEST_SUCCESS.
 */
public class HttpOperate {
	/* 网络链接成功 */
	public static final int			REQUEST_SUCCESS		= 1;
	/* 网络链接失败 */
	public static final int			NETWORK_FAILED				= -1;

	/**
	 * request treats any methodType other than METHOD_POST as a GET.
	 */
	public static final int			METHOD_GET					= 1;
	public static final int			METHOD_POST					= 2;

	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int			REQUEST_TIMEOUT				= 5 * 1000;
	private static final int			CONNECT_TIMEOUT				= 3 * 1000;
	private static final String TAG		= HttpOperate.class.getSimpleName();

	/**
	 * Request异步处理
	 * 
	 * @param 网络链接返回处理
	 * @param 接口URL
	 * @param 请求方法(post/get)
	 * @param 参数(格式：jsonString)
	 */
	public static void request(final Handler handler, final String url, final int methodType, final String jsonData) {
		// Every call starts a fresh thread, with no pooling or cancellation, and returns before
		// the request finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The message starts as a failure, so only a non-"-1" body turns it into a
					// success.
					Message msg = handler.obtainMessage();
					msg.what = NETWORK_FAILED;
					String requestData = "";
					if (methodType == METHOD_POST) {
						requestData = requestPost(url, jsonData);
					} else {
						requestData = requestGet(url, jsonData);
					}

					// Success is decided by the body text alone. A server reply whose body is
					// exactly "-1" is reported to the handler as NETWORK_FAILED.
					if (String.valueOf(NETWORK_FAILED).equals(requestData)) {
						msg.what = NETWORK_FAILED;
					} else {
						msg.what = REQUEST_SUCCESS;
						// obj holds the raw response body, left for the handler to parse.
						msg.obj = requestData;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					// If anything here throws, for example a null handler, the error is only
					// logged and the handler never receives a message.
					Log.e("HttpOperate", e.toString());
				}
			}
		}).start();
	}

	/**
	 * Request同步处理
	 * 
	 * @param 接口URL
	 * @param 请求方法(post/get)
	 * @param 参数(格式：jsonString)
	 */
	public static String service(final String url, final int methodType, final String jsonData) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// With null or empty jsonData, no parameters are sent. Each top-level JSON key becomes
			// one name/value pair, its value fetched with getString.
			if (jsonData != null && !"".equals(jsonData)) { // 构建请求参数
				JSONObject json = new JSONObject(jsonData);
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					Object key = keys.next();
					String val = json.getString(key.toString());
					params.add(new BasicNameValuePair(key.toString(), val));
				}
			}

			// methodType is passed through unchanged, so the meaning of its value is set by the
			// called class.
			HttpEntity entity = com.welteren.core.utils.HttpOperate.getEntity(url, params, methodType);
			return EntityUtils.toString(entity);
		} catch (Exception e) {
			Log.e(TAG, "exception"+e.toString(), e);
		}
		// Any exception, including bad JSON, yields "-1" just as a network failure would.
		return String.valueOf(NETWORK_FAILED);
	}

	/**
	 * Get请求
	 * 
	 * @param 接口URL
	 * @param 参数(格式：jsonString)
	 */
	public static String requestGet(String url, String jsonData) {
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECT_TIMEOUT);

			// When set, the username and password are offered for AuthScope.ANY, meaning any host,
			// port and realm that challenges the client.
			if (ErpConstants.WELTEREN_USERNAME != null) { // 触发Digest Access Authentication Scheme
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest", new DigestSchemeFactory());
				Credentials creds = new UsernamePasswordCredentials(ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}
			HttpGet method = new HttpGet(url);
			method.addHeader("Content-Type", "application/json;charset=utf-8;");
			if (jsonData != null) {
				try {
					// Parameters are form-encoded into a query string. For example, {"a":"x y"}
					// becomes "?a=x+y". The URL must not already carry a query, because "?" is
					// appended unconditionally.
					if (!"".equals(jsonData)) {
						JSONObject json = new JSONObject(jsonData);
						Iterator<?> keys = json.keys();
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						while (keys.hasNext()) {
							Object key = keys.next();
							String val = json.getString(key.toString());
							params.add(new BasicNameValuePair(key.toString(), val));
						}
						// 用于将参数进行URLEncoder
						HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
						String paramString = EntityUtils.toString(entity);
						URI uri = new URI(method.getURI().toString() + "?" + paramString);
						method.setURI(uri);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
			HttpResponse response = client.execute(method);

			int code = response.getStatusLine().getStatusCode();

			// Only status 200 returns the body; every other status falls through to "-1" with the
			// body discarded.
			if (code == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "exception"+e.toString(), e);
		}
		return String.valueOf(NETWORK_FAILED);
	}

	/**
	 * Post请求
	 * 
	 * @param 接口URL
	 * @param 参数(格式：jsonString)
	 */
	public static String requestPost(String url, String jsonData) {
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECT_TIMEOUT);

			if (ErpConstants.WELTEREN_USERNAME != null) { // 触发Digest Access Authentication Scheme
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest", new DigestSchemeFactory());
				Credentials creds = new UsernamePasswordCredentials(ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}

			HttpPost method = new HttpPost(url);
			method.addHeader("Content-Type", "application/json;charset=utf-8;");
			// Unlike requestGet and service, the JSON text is sent as the raw request body rather
			// than converted to form pairs. A null or empty jsonData sends a POST with no body.
			if (jsonData != null && !"".equals(jsonData)) {
				StringEntity se = new StringEntity(jsonData, "UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json;charset=utf-8;");
				method.setEntity(se);
			}
			HttpResponse response = client.execute(method);

			int code = response.getStatusLine().getStatusCode();
			// As with GET, any non-200 status ends in "-1".
			if (code == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return String.valueOf(NETWORK_FAILED);
	}
}
