package com.melnevik.standin;

import com.weltaria.ipc.WifiIpc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native LAN library (libwifi_ipc_jni): hands each command in-process to the
 * FakeHost that a run placed at that address, so no address the code names is ever contacted.
 */
@Implements(WifiIpc.class)
public class ShadowWifiIpc {
	/** ip -> host GUID, e.g. the probe answer's address or "10.10.10.250" for a host in AP mode. */
	public static final Map<String, String> hostsByIp = new ConcurrentHashMap<String, String>();

	@Implementation
	protected static void __staticInitializer__() {
		WifiIpc.VERSION = "";
	}

	@Implementation
	protected static String TSV_C_SendXmlCommand(String ip, int port, int cmdId, int cmdIdx, String data) {
		String guid = ip == null ? null : hostsByIp.get(ip);
		FakeHost host = guid == null ? null : FakeCloud.get().hosts.get(guid);
		if (host == null || !host.online || port != 12368) {
			return null;
		}
		FakeHost.Reply r = host.handle(cmdId, data);
		return r.code == 0 ? r.body : "fail";
	}
}
