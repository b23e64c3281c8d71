// Stand-in for the TUTK IOTC SDK (native): a session is a LoopLink to the camera stand-in registered
// for the UID (see com.melnevik.standin.LoopLink); an unknown or offline UID fails with -90.
package com.tutk.IOTC;

import com.melnevik.standin.LoopLink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;

	static final Map<Integer, LoopLink> sessions = new ConcurrentHashMap<Integer, LoopLink>();
	private static final AtomicInteger nextSid = new AtomicInteger();

	public static int IOTC_Initialize2(int udpPort) {
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_DeInitialize() {
		for (Integer sid : sessions.keySet())
			IOTC_Session_Close(sid);
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_Get_SessionID() {
		return nextSid.getAndIncrement();
	}

	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		LoopLink l = LoopLink.open(uid);
		if (l == null)
			return -90;
		sessions.put(sid, l);
		return sid;
	}

	public static void IOTC_Session_Close(int sid) {
		LoopLink l = sessions.remove(sid);
		if (l != null)
			l.close();
	}

	public static int IOTC_Session_Get_Free_Channel(int sid) {
		return sessions.containsKey(sid) ? 1 : -14;
	}
}
