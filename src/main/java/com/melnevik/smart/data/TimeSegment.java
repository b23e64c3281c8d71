/*
 * Daily time range given as start and end hour and minute, with an enable flag.
 */
package com.melnevik.smart.data;

public class TimeSegment
{
	public boolean enable;
	public int startHour;
	public int startMin;
	public int endHour;
	public int endMin;
}
