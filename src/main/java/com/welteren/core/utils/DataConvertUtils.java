/*
 * Splits delimiter-separated text into trimmed Integer or String lists and joins lists back into
 * delimited text, optionally as quoted SQL literals, using a SignEnum's value as the delimiter.
 * Null or empty input yields an empty list or an empty string, and any exception inside is
 * rethrown as a RuntimeException that does not carry the original cause.
 */
package com.welteren.core.utils;

import java.util.ArrayList;
import java.util.List;

public class DataConvertUtils {

	/** String to int[] **/
	public static List<Integer> getIntByStr(SignEnum sign, String param) {
		List<Integer> idsList = new ArrayList<Integer>();
		try {
			// sign.getValue() is passed to String.split as a regular expression, and split drops
			// trailing empty pieces: with "," the text "1, 2,3," gives [1, 2, 3], while "1,,2"
			// fails on the empty middle piece and throws.
			if (param != null && param.length() > 0) {
				String ids[] = param.split(sign.getValue());
				for (String str : ids)
					idsList.add(Integer.valueOf(str.trim()));
			}
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");
		}
		return idsList;
	}

	/** sttr to String[] **/
	public static List<String> getStrByStr(SignEnum sign, String param) {
		List<String> idsList = new ArrayList<String>();
		try {
			if (param != null && param.length() > 0) {
				String ids[] = param.split(sign.getValue());
				for (String str : ids)
					idsList.add(str.trim());
			}
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");
		}
		return idsList;
	}

	/** String[] to str **/
	public static String getStrByInt(SignEnum sign, List<Integer> param) {
		try {
			String result = "";
			if (param != null && param.size() > 0) {
				int index = 0;
				for (Integer value : param) {
					index++;
					// index counts from 1, so the delimiter follows every value except the last:
					// [1, 2, 3] with "," becomes "1,2,3", and a null element is written as "null".
					if (param.size() > 0 && index != param.size())
						result += value + sign.getValue();
					else
						result += String.valueOf(value);
				}
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");
		}
	}

	/** String[] to str **/
	public static String getStrByStr(SignEnum sign, List<String> param) {
		try {
			String result = "";
			if (param != null && param.size() > 0) {
				int index = 0;
				for (String value : param) {
					index++;
					// Only the last value is trimmed, so ["a ", " b "] with "," gives "a ,b"; a
					// null last element throws on trim and comes back as a RuntimeException.
					if (param.size() > 0 && index != param.size())
						result += value + sign.getValue();
					else
						result += value.trim();
				}
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("class:DataConvertUtils->method:getStrByStr String type conversion String type failure");
		}
	}

	/** String[] to sql in str **/
	public static String getSqlStrByStr(SignEnum sign, List<String> param) {
		try {
			String result = "";
			if (param != null && param.size() > 0) {
				int index = 0;
				for (String value : param) {
					index++;
					// single quotes are doubled so a value cannot break out of its SQL literal
					String escaped = String.valueOf(value).replace("'", "''");
					// Each value is wrapped in single quotes before the delimiter is added: ["a",
					// "O'Brien"] with "," gives "'a','O''Brien'", and a null element becomes the
					// literal 'null'.
					if (param.size() > 0 && index != param.size())
						result += "'" + escaped + "'" + sign.getValue();
					else
						result += "'" + escaped + "'";
				}
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("class:DataConvertUtils->method:getSqlStrByStr String type conversion String type failure");
		}
	}
}
