/*
 * Reads an error reply [cmd, [reason, type, number]] into an OperationError; unlike the other
 * parsers it keeps the command id from element 0.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.OperationError;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonParserError {
	public static OperationError getErrMessage(String json) throws JSONException {
		OperationError msg = new OperationError();
		JSONArray JA0=null, JA1=null;
		JA0 = new JSONArray(json);
		msg.nCmd = JA0.getInt(0);
		JA1 = JA0.getJSONArray(1);
		msg.nReason = JA1.getInt(0);
		msg.nType = JA1.getInt(1);
		msg.nNumber = JA1.getInt(2);
		
		return msg;
	}
}
