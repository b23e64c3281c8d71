package com.welteren.core.utils;

/**
 * Separators for DataConvertUtils; the value is used both to split (as a regex) and to join.
 */
public enum SignEnum {
	/**
	 * A comma has no special meaning in a regex, so splitting on it matches it literally.
	 */
	COMMA(",");

	private final String value;

	SignEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
