// Stand-in for the TUTK AV SDK (native), over the session's LoopLink to the camera stand-in. Link
// channels: 4 login ("user\0pass" -> 1 byte: 1 admin, 2 guest, 0 wrong), 5 ioctrl ([u32 LE type][data]
// both ways), 6 video and 7 audio from the camera ([u32 LE frame no.][16-byte frame info][data]),
// 8 talk audio to the camera.
package com.tutk.IOTC;

import com.melnevik.standin.LoopLink;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_INCOMPLETE_FRAME = -20013;
	public static final int AV_ER_LOSED_THIS_FRAME = -20014;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
	private static final int LOGIN = 4, IOCTRL = 5, VIDEO = 6, AUDIO = 7, TALK = 8;

	private static final Map<Integer, LoopLink> channels = new ConcurrentHashMap<Integer, LoopLink>();
	private static final AtomicInteger nextIndex = new AtomicInteger();

	public static int avInitialize(int maxChannels) {
		return maxChannels;
	}

	public static int avDeInitialize() {
		channels.clear();
		return 0;
	}

	/**
	 * The timeout argument is ignored and the login reply is awaited for a fixed 5000 ms, unlike
	 * the TUTK SDK, which bounds the login wait by the given timeout; channel is unused too.
	 */
	public static int avClientStart(int sid, String user, String pass, long timeout, int[] servType, int channel) {
		LoopLink l = IOTCAPIs.sessions.get(sid);
		if (l == null)
			return AV_ER_INVALID_SID;
		byte[] b = (user + "\0" + pass).getBytes(StandardCharsets.UTF_8);
		if (!l.send(LOGIN, b, 0, b.length))
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		byte[] r = l.take(LOGIN, 5000);
		if (r == null)
			return l.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
		if (r[0] == 0)
			return AV_ER_WRONG_VIEWACCorPWD;
		servType[0] = 0;
		return open(l);
	}

	public static void avClientStop(int avIndex) {
		channels.remove(avIndex);
	}

	/**
	 * Here user and pass are never checked and no login exchange takes place, so any session gets
	 * a channel, unlike the TUTK SDK, which checks the client's login against them.
	 */
	public static int avServStart(int sid, byte[] user, byte[] pass, long timeout, int servType, int channel) {
		LoopLink l = IOTCAPIs.sessions.get(sid);
		return l == null ? AV_ER_INVALID_SID : open(l);
	}

	public static void avServStop(int avIndex) {
		channels.remove(avIndex);
	}

	public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
		LoopLink l = channels.get(avIndex);
		if (l == null)
			return AV_ER_INVALID_SID;
		byte[] b = new byte[4 + size];
		putInt(b, 0, ioType);
		System.arraycopy(data, 0, b, 4, size);
		return !l.closed && l.send(IOCTRL, b, 0, b.length) ? 0 : AV_ER_SESSION_CLOSE_BY_REMOTE;
	}

	public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int max, int timeoutMs) {
		LoopLink l = channels.get(avIndex);
		if (l == null)
			return AV_ER_INVALID_SID;
		byte[] p = l.take(IOCTRL, timeoutMs);
		if (p == null)
			return l.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
		ioType[0] = getInt(p, 0);
		int n = Math.min(max, p.length - 4);
		System.arraycopy(p, 4, buf, 0, n);
		return n;
	}

	public static int avCheckAudioBuf(int avIndex) {
		LoopLink l = channels.get(avIndex);
		if (l == null)
			return AV_ER_INVALID_SID;
		int n = l.pending(AUDIO);
		return n == 0 && l.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : n;
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int size, byte[] frameInfo, int fiSize, int[] frameNo) {
		return recv(avIndex, AUDIO, buf, size, null, frameInfo, fiSize, null, frameNo);
	}

	public static int avRecvFrameData2(int avIndex, byte[] buf, int max, int[] outBufSize, int[] outFrameSize,
			byte[] frameInfo, int fiMax, int[] outFiSize, int[] frameNo) {
		int n = recv(avIndex, VIDEO, buf, max, outBufSize, frameInfo, fiMax, outFiSize, frameNo);
		if (n >= 0)
			outFrameSize[0] = n;
		return n;
	}

	/**
	 * The frameInfo is dropped and only the audio bytes reach the camera, whereas the TUTK SDK
	 * sends the frame info along with each audio frame.
	 */
	public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int fiSize) {
		LoopLink l = channels.get(avIndex);
		if (l == null)
			return AV_ER_INVALID_SID;
		return l.send(TALK, data, 0, size) ? 0 : AV_ER_SESSION_CLOSE_BY_REMOTE;
	}

	private static int open(LoopLink l) {
		int av = nextIndex.getAndIncrement();
		channels.put(av, l);
		return av;
	}

	private static int recv(int avIndex, int ch, byte[] buf, int max, int[] outBufSize, byte[] frameInfo, int fiMax,
			int[] outFiSize, int[] frameNo) {
		LoopLink l = channels.get(avIndex);
		if (l == null)
			return AV_ER_INVALID_SID;
		byte[] p = l.take(ch, 0);
		if (p == null)
			return l.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
		frameNo[0] = getInt(p, 0);
		int fi = Math.min(fiMax, 16);
		System.arraycopy(p, 4, frameInfo, 0, fi);
		if (outFiSize != null)
			outFiSize[0] = fi;
		int n = p.length - 20;
		if (n > max)
			return AV_ER_INCOMPLETE_FRAME;
		System.arraycopy(p, 20, buf, 0, n);
		if (outBufSize != null)
			outBufSize[0] = n;
		return n;
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	private static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}
}
