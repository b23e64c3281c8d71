/*
 * Parses paged history log replies into HistoryLog entries and builds the request for a range. A
 * reply is [cmd, [[total, start, count], entry1..entryN]]; entries append to one list that lives
 * as long as the parser, and the header fields let the caller tell whether all entries have
 * arrived.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.HistoryLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserHistoryLog {
	private HistoryLog tmpHistory = null;
	/**
	 * Never cleared, so successive getLogList calls on one instance keep adding to it.
	 */
	private List<HistoryLog> historyList = new ArrayList<HistoryLog>();
	private int sumNumber = 0;
	private int startNumber = 0;
	private int count = 0;

	public JsonParserHistoryLog() {

	}

	public List<HistoryLog> getLogList(String json) throws Exception {
		JSONArray root = null;
		JSONArray JA1 = null;
		JSONArray JA2 = null;
		root = new JSONArray(json);
		JA2 = root.getJSONArray(1);
		sumNumber = JA2.getJSONArray(0).getInt(0);
		startNumber = JA2.getJSONArray(0).getInt(1);
		count = JA2.getJSONArray(0).getInt(2);

		for (int i = 1; i < count + 1; i++) {
			JA1 = JA2.getJSONArray(i);
			HistoryLog log = new HistoryLog();
			log.type = JA1.getInt(0);
			log.param1 = JA1.getInt(1);
			log.param2 = JA1.getInt(2);
			log.param3 = JA1.getInt(3);
			log.sensorName = JA1.getString(4);
			log.timeSince1970 = JA1.getInt(5);
			historyList.add(log);
		}

		return historyList;
	}
	public int getSumCount(){
		return sumNumber;
	}
	public int getStartIndex(){
		return startNumber;
	}
	public boolean isDownloadAll(){
		// True once this page's last index, start + count - 1, reaches the total; e.g. start 11,
		// count 10, total 20 gives 20 <= 20.
		return sumNumber <= startNumber + count - 1;
	}

	public static String buildAskHistory(int cmdid, int start, int end) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);

		JSONArray JA1 = new JSONArray();
		JA1.put(start);
		JA1.put(end);

		JA0.put(JA1);

		return JA0.toString();
	}

}
