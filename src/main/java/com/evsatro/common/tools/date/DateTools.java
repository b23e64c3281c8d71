/*
 * Converts between strings and Dates using SimpleDateFormat patterns taken from DateFormatString,
 * and tests whether text has a pattern's shape. Parse failures surface as
 * UnsupportedOperationException rather than ParseException.
 */
package com.evsatro.common.tools.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

	private DateTools(){}
	
	public static boolean matchFormat(DateFormatString dateFormat, String str){
		// Each date or time letter of the lowercased pattern becomes one digit class, so
		// yyyy-MM-dd becomes \d\d\d\d-\d\d-\d\d and must match the whole string; all other
		// characters stay as regex.
		String format = dateFormat.toString().toLowerCase();
		format = format.replaceAll("[d]", "\\\\d");
		format = format.replaceAll("[y]", "\\\\d");
		format = format.replaceAll("[m]", "\\\\d");
		format = format.replaceAll("[h]", "\\\\d");
		format = format.replaceAll("[s]", "\\\\d");
		return str.matches("^" + format + "$");
	}
	
	public static Date stringToDate(String dateStr, DateFormatString dateFormat){
		try {
			return new SimpleDateFormat(dateFormat.toString()).parse(dateStr);
		} catch (ParseException px) {
			throw new UnsupportedOperationException("Parse string '" + dateStr + "' failed. ERROR:" + px.toString());
		}
	}
	
	public static String dateToString(Date date, DateFormatString dateFormat){
		return new SimpleDateFormat(dateFormat.toString()).format(date);
	}
}
