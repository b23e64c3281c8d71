/*
 * Serializable rule that pairs a trigger (sensor, type, value) with an action on a device node,
 * plus a timeout command and timer fields. The constructor presets ifType, thenType, enable and
 * timerFlag. cloneTo copies every field into an existing object, and toString renders the rule
 * through JsonParserIfthenList.
 */
package com.melnevik.smart.data;

import com.melnevik.config.ConstantValue;
import com.melnevik.smart.xmlparser.JsonParserIfthenList;

import java.io.Serializable;

public class Ifthen implements Serializable {

	private static final long serialVersionUID = 3795808775680036386L;
	public int index;
	public String name;
	public int enable;
	public int ifSensorId;
	public int ifType;
	public int ifData; // trigger value
	public int thenType;
	public int thenDevId;
	public int thenDevNodeId;
	public int thenCmdId;
	public int thenTimeout;
	public int thenTimeoutCmdId;
	public int timerHour;
	public int timerMinute;
	public int timerFlag;
	
	public Ifthen() {
		ifType = 1;
		thenType = 1;
		timerFlag = 0x7f;
		enable = 1;
	}

	public void cloneTo(Ifthen dstItem)
	{
		dstItem.enable = this.enable;
		dstItem.ifData = this.ifData;
		dstItem.ifSensorId = this.ifSensorId;
		dstItem.ifType = this.ifType;
		dstItem.index = this.index;
		// Throws NullPointerException when name is null, because new String needs a source value.
		dstItem.name = new String(this.name);
		dstItem.thenCmdId = this.thenCmdId;
		dstItem.thenDevId = this.thenDevId;
		dstItem.thenDevNodeId = this.thenDevNodeId;
		dstItem.thenTimeout = this.thenTimeout;
		dstItem.thenTimeoutCmdId = this.thenTimeoutCmdId;
		dstItem.thenType = this.thenType;
		dstItem.timerFlag = this.timerFlag;
		dstItem.timerHour = this.timerHour;
		dstItem.timerMinute = this.timerMinute;
	}
	
	@Override
	public String toString() {
		// The text is whatever buildAddOrSetIfthen produces for ConstantValue.E_tsv_addIFTTT, not
		// a plain listing of the fields.
		return JsonParserIfthenList.buildAddOrSetIfthen(ConstantValue.E_tsv_addIFTTT, this);
	}
}
