/*
 * Serializable scene holding a name, an index and an ordered list of SceneAction steps. Steps are
 * added through addAction or parsed by initStepsFromString, and stepsToString writes them back in
 * the same nested JSON array layout. Both JSON methods take their step count from actionNum, not
 * from the list size.
 */
package com.melnevik.smart.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Scene implements Serializable {
	private static final long serialVersionUID = -4447504457439448551L;
	public int index=0;
	public String name="";
	/**
	 * addAction and the remove methods leave this count unchanged. stepsToString writes only this
	 * many steps and throws IndexOutOfBoundsException if the count exceeds the list size.
	 */
	public int actionNum = 0;
	
	public List<SceneAction> actions=new LinkedList<SceneAction>();
	
	public Scene(){

	}
	
	public void addAction(int _devid,int _nodeid, int _keyid, int _timeout, int _timeoutCmdId) {
		SceneAction act = new SceneAction(_devid,_nodeid, _keyid,_timeout,_timeoutCmdId);
		actions.add(act);
	}
	
	/**
	 * Removes only the first action matching both device and key.
	 */
	public void removeAction(int devid,int keyid)
	{
		SceneAction act;
		int i=0;
		
		for(i=0;i<actions.size();i++)
		{
			act=actions.get(i);
			if(act.deviceId==devid&&act.keyId==keyid)
			{
				actions.remove(act);
				break;
			}
		}
	}
	
	/**
	 * Removes only the first action of the device; any further actions with the same device id
	 * stay.
	 */
	public void removeDevice(int devid)
	{
		SceneAction act;
		int i=0;
		
		for(i=0;i<actions.size();i++)
		{
			act=actions.get(i);
			if(act.deviceId==devid)
			{
				actions.remove(act);
				break;
			}
		}
	}
	
	// Sets the index of scene
	public void setIndex(int psnIndex) {
		index = psnIndex;
		}

	// Gets the index of this model
	public int getIndex() {
		return index;
		}
	
	public void setName(String string) {
		name=string;
	}
	
	/**
	 * Expects [name, index, count, [[dev, node, key, timeout, timeoutCmd], ...]]. Parsed steps are
	 * appended to actions without clearing it first, and a count larger than the inner array
	 * throws JSONException.
	 */
	public void initStepsFromString(String str) throws JSONException{
		JSONArray aay=new JSONArray(str);
		name=aay.getString(0);
		index=aay.getInt(1);
		actionNum = aay.getInt(2);
		JSONArray actaay=aay.getJSONArray(3);
		for(int i=0;i<actionNum;i++){
			JSONArray item=actaay.getJSONArray(i);
			int devid=item.getInt(0);
			int keyid = item.getInt(2);
			int nodeid = item.getInt(1);
			int timeout=item.getInt(3);
			int timeoutCmdId=item.getInt(4);
			addAction(devid,nodeid, keyid, timeout, timeoutCmdId);
		}
	}
	
	/**
	 * For example, a scene named "A" at index 2 with one step gives
	 * ["A",2,1,[[dev,node,key,timeout,timeoutCmd]]], the layout initStepsFromString reads.
	 */
	public String stepsToString()
	{
		JSONArray aay=new JSONArray();
		aay.put(name);
		aay.put(index);
		aay.put(actionNum);
		JSONArray aayaction =new JSONArray();
		for(int i=0;i<actionNum;i++)
		{
			JSONArray item=new JSONArray();
			item.put(actions.get(i).deviceId);
			item.put(actions.get(i).nodeId);
			item.put(actions.get(i).keyId);
			item.put(actions.get(i).timeout);
			item.put(actions.get(i).timeoutCmdId);
			aayaction.put(item);
		}
		aay.put(aayaction);
		return aay.toString();
	}
	
	public String getName() {
		return name;
		}
	/**
	 * Always returns null.
	 */
	public String getCreateTime() {
		return null;
	}
}
