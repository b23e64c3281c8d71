// Stand-in for the P2P network under the camera SDK stand-ins (PPCS_APIs, IOTCAPIs/AVAPIs): one
// loopback TCP connection per session, carrying frames [u8 channel][u32 LE length][payload]. A camera's
// DID/UID is looked up in the system property "camera.p2p.<UID in upper case>" = "host:port", which the
// camera stand-in sets; a hello frame (channel 0xFF, the UID) is answered with 1 (online) or 0.
package com.melnevik.standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class LoopLink {
	public static final String PROPERTY = "camera.p2p.";
	public static final int HELLO = 0xFF;

	private final Socket socket;
	private final OutputStream out;
	@SuppressWarnings("unchecked")
	private final LinkedBlockingDeque<byte[]>[] queues = new LinkedBlockingDeque[256];
	private final byte[][] heads = new byte[256][];
	private final int[] pos = new int[256];
	public volatile boolean closed;

	private LoopLink(Socket s) throws IOException {
		socket = s;
		out = new BufferedOutputStream(s.getOutputStream());
		for (int i = 0; i < queues.length; i++)
			queues[i] = new LinkedBlockingDeque<byte[]>(256);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					int[] ch = new int[1];
					for (;;) {
						byte[] p = readFrame(in, ch);
						queues[ch[0]].offer(p); // a full queue drops the frame, as a lossy link would
					}
				} catch (IOException e) {
					close();
				}
			}
		}, "LoopLink");
		t.setDaemon(true);
		t.start();
	}

	/** The link to the camera registered for uid, or null when none is registered, reachable or online. */
	public static LoopLink open(String uid) {
		String a = uid == null ? null : System.getProperty(PROPERTY + uid.toUpperCase(Locale.ROOT));
		if (a == null)
			return null;
		LoopLink l = null;
		try {
			int i = a.lastIndexOf(':');
			Socket s = new Socket();
			s.connect(new InetSocketAddress(a.substring(0, i), Integer.parseInt(a.substring(i + 1))), 3000);
			l = new LoopLink(s);
			byte[] b = uid.getBytes(StandardCharsets.UTF_8);
			l.send(HELLO, b, 0, b.length);
			byte[] r = l.take(HELLO, 3000);
			if (r != null && r.length == 1 && r[0] == 1)
				return l;
		} catch (IOException | RuntimeException e) {
			// no camera there
		}
		if (l != null)
			l.close();
		return null;
	}

	public static void writeFrame(OutputStream o, int ch, byte[] b, int off, int len) throws IOException {
		o.write(ch);
		o.write(len);
		o.write(len >> 8);
		o.write(len >> 16);
		o.write(len >> 24);
		o.write(b, off, len);
		o.flush();
	}

	public static byte[] readFrame(DataInputStream in, int[] ch) throws IOException {
		ch[0] = in.readUnsignedByte();
		byte[] p = new byte[Integer.reverseBytes(in.readInt())];
		in.readFully(p);
		return p;
	}

	public boolean send(int ch, byte[] b, int off, int len) {
		try {
			synchronized (out) {
				writeFrame(out, ch, b, off, len);
			}
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	/** The next whole frame of channel ch, waiting up to timeoutMs; null if none came. */
	public byte[] take(int ch, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			for (;;) {
				long w = Math.max(0, Math.min(20, end - System.currentTimeMillis()));
				byte[] p = queues[ch].poll(w, TimeUnit.MILLISECONDS);
				if (p != null || System.currentTimeMillis() >= end)
					return p;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Reads channel ch as a byte stream: up to n bytes into buf within timeoutMs. Returns the count,
	 * or -1 when the peer has closed and nothing was left.
	 */
	public int read(int ch, byte[] buf, int n, int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		int got = 0;
		synchronized (queues[ch]) {
			while (got < n) {
				if (heads[ch] == null || pos[ch] == heads[ch].length) {
					heads[ch] = take(ch, end - System.currentTimeMillis());
					pos[ch] = 0;
					if (heads[ch] == null)
						break;
				}
				int k = Math.min(n - got, heads[ch].length - pos[ch]);
				System.arraycopy(heads[ch], pos[ch], buf, got, k);
				got += k;
				pos[ch] += k;
			}
		}
		return got == 0 && closed ? -1 : got;
	}

	public int pending(int ch) {
		return queues[ch].size();
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
