/*
 * Converts SIA settings between SiaParam and [cmd, [CSR_IP_Addr, CSR_port, account, receiver,
 * prefix, aeskey, enableEncryption, enable, eventFlag]], with the two flags sent as integers.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.SiaParam;

import org.json.JSONArray;

public class JsonParserSiaParam {

	SiaParam siaParam;

	public SiaParam getSiaParam(String json) throws Exception {
		siaParam = new SiaParam();
		JSONArray root = new JSONArray(json);

		JSONArray rray = root.getJSONArray(1);

		siaParam.CSR_IP_Addr = rray.getString(0);
		siaParam.CSR_port = rray.getInt(1);
		siaParam.account = rray.getString(2);
		siaParam.receiver = rray.getString(3);
		siaParam.prefix = rray.getString(4);
		siaParam.aeskey = rray.getString(5);

		// Any nonzero value reads as true, so 2 gives true. The hotspot and mail parsers, by
		// contrast, require exactly 1.
		siaParam.enableEncryption = (rray.getInt(6) == 0) ? false : true;
		siaParam.enable = (rray.getInt(7) == 0) ? false : true;

		siaParam.eventFlag = rray.getString(8);

		return siaParam;
	}

	/**
	 * Writes the flags back as 1 or 0 at the positions getSiaParam reads. eventFlag is sent as a
	 * string, matching how it is parsed.
	 */
	public static String buildSiaParamJson(int cmd, SiaParam siaParam) {
		JSONArray array = new JSONArray();
		array.put(cmd);
		JSONArray rray = new JSONArray();

		rray.put(siaParam.CSR_IP_Addr);
		rray.put(siaParam.CSR_port);
		rray.put(siaParam.account);
		rray.put(siaParam.receiver);
		rray.put(siaParam.prefix);
		rray.put(siaParam.aeskey);
		rray.put(siaParam.enableEncryption == true ? 1 : 0);
		rray.put(siaParam.enable == true ? 1 : 0);
		rray.put(siaParam.eventFlag);

		array.put(rray);

		return array.toString();
	}
}
