/*
 * Converts the host address setting between an IpAddress and the JSON array [cmdId, [enable,
 * address, port]], with enable carried as 1 or 0.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.IpAddress;

import org.json.JSONArray;

public class JsonParserAddr {


	IpAddress addrParam;

	public JsonParserAddr() {

	}
	
	public IpAddress getAddrParam(String json) throws Exception {

		addrParam = new IpAddress();
		JSONArray root = null;
		JSONArray JA1;

		root = new JSONArray(json);

		// Element 0 of the reply is not read; a missing or non-array element 1 throws
		// JSONException.
		JA1 = root.getJSONArray(1);
		addrParam.enable = JA1.getInt(0) == 1 ? true : false;
		addrParam.address = JA1.getString(1);
		addrParam.port = JA1.getInt(2);


		return addrParam;
	}
	
	public static String buildAddrParam(int cmdId, IpAddress param) {
		JSONArray root = new JSONArray();
		root.put(cmdId);

		JSONArray secondary1 = new JSONArray();

		secondary1.put(param.enable == true ? 1 : 0);
		secondary1.put(param.address);
		secondary1.put(param.port);

		root.put(secondary1);

		return root.toString();

	}


}
