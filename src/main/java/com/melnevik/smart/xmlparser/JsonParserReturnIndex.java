/*
 * Returns the first number of the reply's second element, so "[7,[12]]" gives 12; any exception
 * gives -1.
 */
package com.melnevik.smart.xmlparser;

import org.json.JSONArray;

public class JsonParserReturnIndex {

	public static int getIndex(String json) {
		int idx = -1;
		try {
			JSONArray root = new JSONArray(json);
			JSONArray rray = root.getJSONArray(1);
			idx = rray.getInt(0);
		} catch (Exception e) {
			// malformed input yields -1
		}
		return idx;
	}

}
