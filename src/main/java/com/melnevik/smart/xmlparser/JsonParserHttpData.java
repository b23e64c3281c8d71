/*
 * Reads a JSON object's int "p2p_type" and string "p2p_uid" into a new CameraAccount; a missing or
 * mistyped key throws JSONException.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.CameraAccount;

import org.json.JSONObject;

public class JsonParserHttpData {

	public static CameraAccount getCameraAccount(String json) throws Exception {
		CameraAccount ca = new CameraAccount();
		JSONObject obj = new JSONObject(json);

		ca.p2p_type = obj.getInt("p2p_type");
		ca.p2p_uid = obj.getString("p2p_uid");

		return ca;
	}

}
