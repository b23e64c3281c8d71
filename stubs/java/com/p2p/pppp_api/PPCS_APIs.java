// Stand-in for the CS2 PPCS P2P SDK (native): each session is a LoopLink to the camera stand-in
// registered for the DID (see LoopLink), with channels 0 commands, 1 media, 2 ioctrl, 3 talk. The
// P2P server string is ignored. Errors: -3 time out, -6 device not online (unknown DID too), -11
// invalid session handle, -12 session closed by the camera.
package com.p2p.pppp_api;

import com.melnevik.standin.LoopLink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {
	private static final Map<Integer, LoopLink> sessions = new ConcurrentHashMap<Integer, LoopLink>();
	private static final AtomicInteger nextHandle = new AtomicInteger();

	public static int PPCS_Initialize(byte[] initString) {
		return 0;
	}

	public static int PPCS_DeInitialize() {
		for (Integer h : sessions.keySet())
			PPCS_Close(h);
		return 0;
	}

	public static int PPCS_Connect_Break() {
		return 0;
	}

	public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
		LoopLink l = LoopLink.open(did);
		if (l == null)
			return -6;
		int h = nextHandle.getAndIncrement();
		sessions.put(h, l);
		return h;
	}

	public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) {
		return PPCS_Connect(did, enableLanSearch, udpPort);
	}

	public static int PPCS_Check(int handle, st_PPCS_Session session) {
		LoopLink l = sessions.get(handle);
		return l == null ? -11 : l.closed ? -12 : 0;
	}

	public static int PPCS_Close(int handle) {
		LoopLink l = sessions.remove(handle);
		if (l == null)
			return -11;
		l.close();
		return 0;
	}

	/** On entry size[0] = bytes wanted; on return the bytes delivered: 0 if all came, else -3 (time out). */
	public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		LoopLink l = sessions.get(handle);
		int want = size[0];
		size[0] = 0;
		if (l == null) {
			try {
				Thread.sleep(timeoutMs); // the readers call again at once; keep them from spinning
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return -11;
		}
		int n = l.read(channel & 0xFF, buf, want, timeoutMs);
		if (n < 0)
			return -12;
		size[0] = n;
		return n == want ? 0 : -3;
	}

	public static int PPCS_Write(int handle, byte channel, byte[] data, int size) {
		LoopLink l = sessions.get(handle);
		if (l == null)
			return -11;
		return !l.closed && l.send(channel & 0xFF, data, 0, size) ? size : -12;
	}
}
