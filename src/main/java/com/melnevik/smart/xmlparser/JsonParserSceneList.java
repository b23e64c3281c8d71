/*
 * Parses paged scene lists with their actions and builds requests to list, add, set, delete, query
 * and trigger scenes. A reply's second element starts with the header [total, start index, count],
 * followed by count scene arrays laid out as [name, index, actionNum, action...]. Each action is a
 * five-number array [deviceId, nodeId, keyId, timeout, timeoutCmdId]. parserXml and
 * pasrserSceneActionList parse this same layout into the shared sceneList, which is never cleared,
 * and both overwrite the header fields.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import com.melnevik.smart.data.Scene;
import com.melnevik.smart.data.SceneAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserSceneList {
	/**
	 * Hold the header values from the latest parse and stay zero until the first parse.
	 */
	int sceneSumCount, sceneIndex, sceneCount;

	List<Scene> sceneList = new ArrayList<Scene>();

	public List<Scene> parserXml(String json) throws Exception {
		JSONArray root = new JSONArray(json);
		JSONArray array = root.getJSONArray(1);
		JSONArray rray = array.getJSONArray(0);
		Log.i("json", json);
		sceneSumCount = rray.getInt(0);
		sceneIndex = rray.getInt(1);
		sceneCount = rray.getInt(2);
		for (int i = 0; i < sceneCount; i++) {
			rray = array.getJSONArray(i + 1);

			Scene vi = new Scene();
			vi.name = rray.getString(0);
			vi.index = rray.getInt(1);
			vi.actionNum = rray.getInt(2);
			// actions follow name, index and action count
			for (int j = 0; j < vi.actionNum; j++) {
				// With an actionNum of 2, the actions come from positions 3 and 4. If fewer action
				// arrays are present than declared, getJSONArray throws.
				JSONArray ja = rray.getJSONArray(j + 3);
				vi.addAction(ja.getInt(0), ja.getInt(1), ja.getInt(2),
						ja.getInt(3), ja.getInt(4));
			}

			sceneList.add(vi);
		}
		return sceneList;
	}

	public List<Scene> getSceneList() {
		return sceneList;
	}

	public static String buildGetSceneListJson(int cmdid, int index, int count) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(index);
		rray.put(count);
		array.put(rray);

		return array.toString();
	}

	/**
	 * A new scene is sent with index 0. count decides how many actions are taken from
	 * sceneActions, so the list must hold at least count entries or get throws
	 * IndexOutOfBoundsException. Any extra entries are ignored.
	 */
	public static String buildAddScene(int cmdid, int count, String name,
			List<SceneAction> sceneActions) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(name);
		rray.put(0);

		rray.put(count);
		for (int i = 0; i < count; i++) {
			JSONArray ja = new JSONArray();
			ja.put(sceneActions.get(i).deviceId);
			ja.put(sceneActions.get(i).nodeId);
			ja.put(sceneActions.get(i).keyId);
			ja.put(sceneActions.get(i).timeout);
			ja.put(sceneActions.get(i).timeoutCmdId);
			rray.put(ja);
		}
		array.put(rray);
		return array.toString();
	}

	public static String buildDelScene(int cmdid, Scene scene) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(scene.index);

		array.put(rray);
		return array.toString();
	}

	/**
	 * The loop is driven by actionNum rather than by the size of actions, so actions must hold at
	 * least actionNum entries.
	 */
	public static String buildSetSceneXml(int cmdid, Scene scene) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(scene.name);
		rray.put(scene.index);

		rray.put(scene.actionNum);
		for (int i = 0; i < scene.actionNum; i++) {
			JSONArray ja = new JSONArray();
			ja.put(scene.actions.get(i).deviceId);
			ja.put(scene.actions.get(i).nodeId);
			ja.put(scene.actions.get(i).keyId);
			ja.put(scene.actions.get(i).timeout);
			ja.put(scene.actions.get(i).timeoutCmdId);
			rray.put(ja);
		}
		array.put(rray);
		Log.i("json", "buildSetSceneXml:" + array.toString());
		return array.toString();
	}

	/**
	 * Same layout as buildControlSceneJson; only the command id sent tells a query from a trigger.
	 */
	public static String buildAskSingleScene(int cmdid, int index) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(index);
		array.put(rray);
		return array.toString();
	}

	public static String buildControlSceneJson(int cmdid, int index) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(index);
		array.put(rray);
		return array.toString();
	}

	/**
	 * Reads the same layout as parserXml, without logging. Results are appended to the same
	 * sceneList and the header fields are overwritten.
	 */
	public List<Scene> pasrserSceneActionList(String json) throws Exception {

		JSONArray root = new JSONArray(json);
		JSONArray array = root.getJSONArray(1);
		JSONArray rray = array.getJSONArray(0);
		sceneSumCount = rray.getInt(0);
		sceneIndex = rray.getInt(1);
		sceneCount = rray.getInt(2);
		for (int i = 0; i < sceneCount; i++) {
			rray = array.getJSONArray(i + 1);

			Scene vi = new Scene();
			vi.name = rray.getString(0);
			vi.index = rray.getInt(1);
			vi.actionNum = rray.getInt(2);
			for (int j = 0; j < vi.actionNum; j++) {
				JSONArray ja = rray.getJSONArray(j + 3);
				int devid = ja.getInt(0);
				int nodeid = ja.getInt(1);
				int keyid = ja.getInt(2);
				int timeout = ja.getInt(3);
				int timeoutCmdId = ja.getInt(4);
				vi.addAction(devid, nodeid, keyid, timeout, timeoutCmdId);
			}
			sceneList.add(vi);
		}
		return sceneList;
	}

	public int getSumCount() {
		return sceneSumCount;
	}

	public int getStartIndex() {
		return sceneIndex;
	}

	public int getCount() {
		return sceneCount;
	}

}
