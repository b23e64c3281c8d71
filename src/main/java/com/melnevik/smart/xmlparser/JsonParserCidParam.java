/*
 * Converts the CID settings between a CidParam and [cmdId, [phone1, phone2, account, enable,
 * eventFlag]].
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.CidParam;

import org.json.JSONArray;

public class JsonParserCidParam {
	CidParam cidParam;

	public JsonParserCidParam() {
	}
	
	public CidParam getCidParam(String json) throws Exception {
		cidParam = new CidParam();
		JSONArray root = null;
		JSONArray JA1;

		root = new JSONArray(json);

		// Element 0 is not read; all five payload values must be present or JSONException is
		// thrown.
		JA1 = root.getJSONArray(1);
		cidParam.phone1 = JA1.getString(0);
		cidParam.phone2 = JA1.getString(1);
		cidParam.account = JA1.getString(2);
		// Any nonzero number counts as enabled.
		cidParam.enable = JA1.getInt(3) != 0;
		cidParam.eventFlag = JA1.getString(4);
		
		return cidParam;
	}
	
	public static String buildCidParam(int cmdId, CidParam param) {
		JSONArray root = new JSONArray();
		root.put(cmdId);

		JSONArray secondary1 = new JSONArray();

		secondary1.put(param.phone1);
		secondary1.put(param.phone2);
		secondary1.put(param.account);
		// enable is put as a Java boolean, so it appears as true or false in the output text.
		secondary1.put(param.enable);
		secondary1.put(param.eventFlag);

		root.put(secondary1);
		
		return root.toString();
	}
}
