/*
 * Serializable scene step naming a device, node and key, plus timeout and timeoutCmdId values.
 */
package com.melnevik.smart.data;

import java.io.Serializable;

public class SceneAction implements Serializable {
	private static final long serialVersionUID = 8268313906652131381L;
	public static final int ACTION_OFF=0;
	public static final int ACTION_ON=1;

	public int deviceId;
	public int keyId;
	public int nodeId;
	public int timeout,timeoutCmdId;
	
	public SceneAction(int _devid,int _nodeid, int _keyid,int _timeout, int _timeoutCmdId) {
		deviceId = _devid;
		keyId = _keyid;
		nodeId = _nodeid;
		timeout =_timeout;
		timeoutCmdId = _timeoutCmdId;
	}
	
	/**
	 * Leaves timeout at 0 and copies the key id into timeoutCmdId.
	 */
	public SceneAction(int _devid,int _nodeid, int _keyid) {
		deviceId = _devid;
		keyId = _keyid;
		nodeId = _nodeid;
		timeoutCmdId = _keyid;
	}
	
	public int getDeviceId() {
		return deviceId;
	}	
	
	public int getKeyId() {
		return keyId;
	}
}
