/*
 * Parses paged lists of Ifthen rules and builds request strings to list, add or set, and delete
 * rules. In a reply, the second element holds a header [total, start index, count] followed by
 * count rule arrays of 15 fields each. parserJson stores the header in fields that getSumCount,
 * getStartIndex and getCount return. Builders emit [cmdid, [params]].
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import com.melnevik.smart.data.Ifthen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserIfthenList {

	/**
	 * Hold the header values from the latest parserJson call and stay zero until the first parse.
	 */
	int ifthenSumCount, ifthenIndex, ifthenCount;
	/**
	 * Shared by parserJson and getifthenList and never cleared, so parsing successive pages on one
	 * instance accumulates their rules.
	 */
	List<Ifthen> ifthenList = new ArrayList<Ifthen>();

	public List<Ifthen> parserJson(String json) throws Exception {
		Ifthen vi;

		JSONArray root = new JSONArray(json);
		JSONArray array = root.getJSONArray(1);
		JSONArray rray = array.getJSONArray(0);// summary: sum, start index, count

		Log.i("json", json);
		ifthenSumCount = rray.getInt(0);
		ifthenIndex = rray.getInt(1);
		ifthenCount = rray.getInt(2);

		// Entries start at position 1 because position 0 is the header, so a count of 3 reads
		// positions 1, 2 and 3. If count exceeds the entries present, getJSONArray throws, and
		// rules added before the failure stay in the list.
		for (int i = 0; i < ifthenCount; i++) {
			rray = array.getJSONArray(i + 1);

			vi = new Ifthen();
			vi.name = rray.getString(0);
			vi.index = rray.getInt(1);
			vi.ifType = rray.getInt(2);
			vi.ifSensorId = rray.getInt(3);
			vi.ifData = rray.getInt(4);
			vi.thenType = rray.getInt(5);
			vi.thenDevId = rray.getInt(6);
			vi.thenDevNodeId = rray.getInt(7);
			vi.thenCmdId = rray.getInt(8);
			vi.thenTimeout = rray.getInt(9);
			vi.thenTimeoutCmdId = rray.getInt(10);
			vi.timerFlag = rray.getInt(11);
			vi.timerHour = rray.getInt(12);
			vi.timerMinute = rray.getInt(13);
			vi.enable = rray.getInt(14);
			ifthenList.add(vi);
		}
		return ifthenList;
	}

	public List<Ifthen> getifthenList() {
		return ifthenList;
	}

	public static String buildGetifthenListJson(int cmdid, int index,
			int count) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(index);
		rray.put(count);

		array.put(rray);

		return array.toString();
	}

	/**
	 * The field order must mirror parserJson's positions 0–14 so that a rule that is read and then
	 * written back keeps every value in place.
	 */
	public static String buildAddOrSetIfthen(int cmdid, Ifthen ifthen) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(ifthen.name);
		rray.put(ifthen.index);
		rray.put(ifthen.ifType);
		rray.put(ifthen.ifSensorId);
		rray.put(ifthen.ifData);
		rray.put(ifthen.thenType);
		rray.put(ifthen.thenDevId);
		rray.put(ifthen.thenDevNodeId);
		rray.put(ifthen.thenCmdId);
		rray.put(ifthen.thenTimeout);
		rray.put(ifthen.thenTimeoutCmdId);
		rray.put(ifthen.timerFlag);
		rray.put(ifthen.timerHour);
		rray.put(ifthen.timerMinute);
		rray.put(ifthen.enable);

		array.put(rray);
		return array.toString();
	}

	/**
	 * The rule to delete is identified by its index alone.
	 */
	public static String buildDelIfthen(int cmdid, Ifthen ifthen) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(ifthen.index);
		array.put(rray);

		return array.toString();
	}

	public int getSumCount() {
		return ifthenSumCount;
	}

	public int getStartIndex() {
		return ifthenIndex;
	}

	public int getCount() {
		return ifthenCount;
	}

}
