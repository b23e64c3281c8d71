/*
 * Builds a POST or a GET from a parameter list and runs it on a new DefaultHttpClient for each
 * call, returning the response entity for the caller to read.
 */
package com.welteren.core.utils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpOperate {

	/**
	 * Sends the parameters form-encoded (in the body for METHOD_POST, else in the query) and
	 * returns the response body.
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int methodType) throws Exception {
		HttpUriRequest request;
		// Any methodType other than that constant is sent as a GET.
		if (methodType == com.welteren.erp.operate.HttpOperate.METHOD_POST) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		} else {
			// Parameters a=1 and b="x y" give url?a=1&b=x+y; an empty list leaves url unchanged.
			request = new HttpGet(params.isEmpty() ? url : url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		}
		// Network and protocol errors propagate to the caller.
		return new DefaultHttpClient().execute(request).getEntity();
	}
}
