/*
 * Classifies arbitrary objects by their boxed Java type and converts them to primitives, strings,
 * characters and dates, using fixed fallbacks instead of throwing. Numeric conversions all go
 * through getDouble0, and the integer-like getters narrow its result. getBoolean, getString and
 * getChar branch on the type tests and on isEmpty. getDateTime parses text with patterns checked
 * by DateTools.matchFormat. Unsupported inputs yield zero, false, an empty string, a space or the
 * current time.
 */
package com.evsatro.common.tools.data;

import com.evsatro.common.tools.date.DateFormatString;
import com.evsatro.common.tools.date.DateTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DataType {

	private DataType(){}

	/**
	 * Test Byte.
	 */
	public static boolean isByte(Object value){
		return (value instanceof Byte);
	}

	/**
	 * Test Short.
	 */
	public static boolean isShort(Object value){
		return (value instanceof Short);
	}

	/**
	 * Test Integer.
	 */
	public static boolean isInteger(Object value){
		return (value instanceof Integer);
	}

	/**
	 * Test Long.
	 */
	public static boolean isLong(Object value){
		return (value instanceof Long);
	}
	/**
	 * Test Double.
	 */
	public static boolean isDouble(Object value){
		return (value instanceof Double);
	}

	/**
	 * Test Float.
	 */
	public static boolean isFloat(Object value){
		return (value instanceof Float);
	}

	/**
	 * Test Char.
	 */
	public static boolean isChar(Object value){
		return (value instanceof Character);
	}

	/**
	 * Test String.
	 */
	public static boolean isString(Object value){
		// Mutable string builders count as strings, so isEmpty and getString treat them like
		// String values.
		return (value instanceof String || value instanceof StringBuffer || value instanceof StringBuilder);
	}

	/**
	 * 如果object String Char 则包含Str.trim以后长度值为0
	 * 如果object List 则元素个数为0
	 * 如果Map 则包含数据size值0
	 * 如果object === null 则返回true
	 */
	public static boolean isEmpty(Object value){

		boolean result = false;

		// Text and Character values are judged by their trimmed string, so a ' ' Character or a
		// whitespace-only StringBuilder counts as empty; Lists and Maps are judged by size.
		if(value == null){
			result = true;
		} else if( !(isString(value) || isChar(value) ) ){ 
			if (value instanceof List){
				if (((List<?>)value).size() == 0){
					result = true;
				} else {
					result = false;
				}
			} else if (value instanceof Map){
				if (((Map<?, ?>)value).size() == 0){
					result = true;
				} else {
					result = false;
				}
			}
		} else if ( (value + "").trim().length() == 0 ){ //先将value转换为字符串，如果字符串trim后长度值为0，则表示为空
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * Test numeric..
	 */
	public static boolean isNumeric(Object value){
		boolean result = false;
		// Character counts as numeric here, so callers that want its text must test isChar before
		// isNumeric.
		if(isInteger(value) || isShort(value) || isLong(value) || isFloat(value)){
			result = true;
		}
		if(!result){
			if(isDouble(value) || isByte(value) || isChar(value)){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Test Boolean.
	 */
	public static boolean isBoolean(Object value){
		return (value instanceof Boolean);
	}

	/**
	 * Test DateTime.
	 */
	public static boolean isDateTime(Object value){
		return (value instanceof Date || value instanceof Calendar);

	}

	/**
	 * Get Double value.
	 */
	public static double getDouble(Object value){
		return getDouble0(value);
	}
	private static Double getDouble0(Object value){
		double result = 0.0;
		if(value == null){
			result = 0D;
		} else if(DataType.isBoolean(value)){
			result += (((Boolean)value).booleanValue() ? 1 : 0);
		} else if(DataType.isChar(value)){
			result += (double)((Character)value).charValue();
		} else if(DataType.isNumeric(value)){
			// Only boxed numbers reach here; a String such as "12" is not numeric and falls
			// through to 0.
			result = Double.parseDouble(value.toString());
		} else if(DataType.isDateTime(value)){
			// Date and Calendar both become epoch milliseconds.
			result = (double)(value instanceof Date ? ((Date)value).getTime() : ((Calendar)value).getTimeInMillis());
		} else {
			result = 0D;
		}
		return result;
	}
	/**
	 * Get Integer value.
	 */
	public static int getInteger(Object value){
		// Narrowing follows Double conversion, so 3.9 becomes 3 and -3.9 becomes -3.
		return getDouble0(value).intValue();
	}

	/**
	 * Get Short value.
	 */
	public static short getShort(Object value){
		return getDouble0(value).shortValue();
	}

	/**
	 * Get Long value.
	 */
	public static long getLong(Object value){
		return getDouble0(value).longValue();
	}

	/**
	 * Get Float value.
	 */
	public static float getFloat(Object value){
		return getDouble0(value).floatValue();
	}

	/**
	 * Get Byte value.
	 */
	public static byte getByte(Object value){
		// byteValue truncates and then wraps, so 300.0 gives 44.
		return getDouble0(value).byteValue();
	}

	/**
	 * Get Boolean value.
	 */
	public static boolean getBoolean(Object value){
		boolean bln = false;
		if(!isEmpty(value)){
			if (isBoolean(value)){
				bln = (Boolean)value;
			} else if(isChar(value) || isString(value)){
				String str = String.valueOf(value);
				str = str.toUpperCase();
				if(str.equals("Y") || str.equals("TRUE") || str.equals("1")){
					bln = true;
				}
			} else if (isNumeric(value)){
				// Any positive number is true, including 0.5; zero and negatives are false.
				if (getDouble0(value) > 0){
					bln = true;
				}
			}
		}
		return bln;
	}

	/**
	 * Get String value.
	 */
	public static String getString(Object value){
		String result = "";
		// Whitespace-only text counts as empty, so "  " returns "" rather than itself.
		if(isEmpty(value)){
			result = "";
		} else if(isString(value)){
			result = value.toString();
		} else if(isBoolean(value)){
			if(getBoolean(value)){
				result = "true";
			} else {
				result = "false";
			}
		} else if(isDateTime(value)){
			// Dates and Calendars become fourteen digits from year through second, with no
			// separators.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			result = format.format(getDateTime(value));
		} else {
			result = String.valueOf(value);
		}

		return result;
	}

	/**
	 * Get Character value.
	 */
	public static char getChar(Object value){
		char c = 0;
		if(isBoolean(value)){
			c = getBoolean(value) ? 'Y' : 'N';
		} else if(isChar(value)){
			c = (Character)value;
		} else if(isNumeric(value)){
			// Numbers pass through getByte first, so 65 gives 'A', and values outside the byte
			// range wrap before widening to char.
			c = (char)getByte(value);
		} else {
			// null and other objects land here; null or blank text gives a space.
			String str = getString(value);
			c = isEmpty(str) ? ' ' : str.charAt(0);
		}
		return c;
	}

	/**
	 * Get Date value. 
	 */
	public static Date getDateTime(Object value,
			                           DateFormatString format){

		Date date;
		if(value instanceof Date){
			date = (Date)value;
		} else if(value instanceof Calendar){
			date = ((Calendar)value).getTime();
		} else if(isNumeric(value)){
			date = new Date(getLong(value));
		} else if (isString(value)){
			String str = getString(value).trim();
			try {
				// Only a null format counts as empty here, because isEmpty never reports a
				// non-text, non-collection object as empty.
				if (!isEmpty(format)){
					date = new SimpleDateFormat(format.toString()).parse(str);
				} else {
					// Without a format, the text is tried against two fixed patterns in order; any
					// other text, or a failed parse, yields the current time.
					if(DateTools.matchFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss, str)){
						date = new SimpleDateFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss.toString()).parse(str);
					} else if(DateTools.matchFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss_H, str)){
						date = new SimpleDateFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss_H.toString()).parse(str);
					} else {
						date = new Date();
					}
				}
			} catch (Exception e) {
				date = new Date();
			}
		} else {
			// null, Boolean and any other type also give the current time.
			date = new Date();
		}
		return date;

	}
	/**
	 * Get Date value.
	 */
	public static Date getDateTime(Object value){
		return getDateTime(value, null);
	}
}
