/*
 * Record text with its time value and a flag showing whether it has been read.
 */
package com.melnevik.smart.data;

public class HistoryRecord {
	public boolean isRead;
	public int timeSince1970;
	public String record;
}
