package com.evsatro.common.tools.util;

import com.evsatro.common.tools.data.DataType;

public class Tools {

	/** Null, blank text, an empty List or an empty Map (DataType.isEmpty). */
	public static boolean isEmpty(Object value) {
		// All emptiness rules live in DataType.isEmpty; this method only forwards to it.
		return DataType.isEmpty(value);
	}
}
