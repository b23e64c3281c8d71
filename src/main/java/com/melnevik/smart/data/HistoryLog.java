/*
 * Public-field record of a sensor name, type, time value and three integer parameters.
 */
package com.melnevik.smart.data;

public class HistoryLog {
	public String sensorName;
	public int type;
	public int timeSince1970;
	public int param1;
	public int param2;
	public int param3;
}
