// Stand-in for an IP camera (the device). It listens on loopback and registers its UID for the SDK
// stand-ins (LoopLink's "camera.p2p.<UID>" setting), answers the PPCS commands of the live screens and
// the TUTK ioctrls of the settings screens from the state below, streams "SIMP" frames (solid colour,
// camera.md 8.2; U/V follow the PTZ position) and G.711 mu-law audio, and answers the LAN search on
// <shake.broadcast.address>:5555 (this machine) for every running, online camera. Use: new FakeCamera(uid, pw).start() ... stop().
package com.melnevik.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FakeCamera {
	public static final int SEARCH_PORT = 5555;
	private static final List<FakeCamera> running = new CopyOnWriteArrayList<FakeCamera>();
	private static final AtomicInteger count = new AtomicInteger();
	private static final byte[] TONE = new byte[640]; // 500 Hz, 80 ms
	private static final int GOP = 25;
	private static DatagramSocket search;

	static {
		for (int i = 0; i < TONE.length; i++)
			TONE[i] = ulaw((int) (8000 * Math.sin(Math.PI * i / 8)));
	}

	public final String uid;
	/** Shown in LAN search replies (the screen keeps one result per IP). */
	public final String ip;
	private final int index;
	public volatile String adminPassword, guestPassword = "";
	public volatile boolean online = true, audioOn;
	/** PPCS stream quality: 6 = 1280x720, 5 = 320x180, other = 640x360. */
	public volatile int quality = 2, pan, tilt, colorY = 0x80;
	public volatile float timeZone;
	/** Last time set through TUTK ioctrl 944, "yyyy-MM-dd HH:mm:ss". */
	public volatile String time;
	/** TUTK SMsgAVIoctrlResStrc (404 bytes, little-endian), read by 1538 and written by 1540. */
	public final byte[] recordSchedule = new byte[404];
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private ServerSocket server;

	public FakeCamera(String uid, String adminPassword) {
		this.uid = uid;
		this.adminPassword = adminPassword;
		index = count.incrementAndGet();
		// This address appears only as text in the search reply; every camera's session server
		// listens on the one loopback address and is told apart by its port.
		ip = "127.0.0." + index;
		putInt(recordSchedule, 0, 404);
	}

	public FakeCamera start() throws IOException {
		return start(0);
	}

	public synchronized FakeCamera start(int port) throws IOException {
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server = ss;
		System.setProperty(LoopLink.PROPERTY + uid.toUpperCase(Locale.ROOT), "127.0.0.1:" + ss.getLocalPort());
		running.add(this);
		startSearch();
		daemon("FakeCamera " + uid, () -> {
			try {
				for (;;) {
					Conn c = new Conn(ss.accept());
					conns.add(c);
					daemon("FakeCamera conn " + uid, c);
				}
			} catch (IOException e) {
				// stopped
			}
		});
		daemon("FakeCamera media " + uid, () -> {
			while (!ss.isClosed()) {
				for (Conn c : conns)
					c.tick();
				try {
					// The media clock is this sleep alone: each 80 ms tick sends one video frame
					// and one 640-sample tone, which lasts 80 ms at 8000 samples a second.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		return this;
	}

	public synchronized void stop() {
		running.remove(this);
		System.clearProperty(LoopLink.PROPERTY + uid.toUpperCase(Locale.ROOT));
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closed
		}
		closeAll();
	}

	/** Offline: open sessions are dropped, new ones refused, LAN searches not answered. */
	public void setOnline(boolean on) {
		online = on;
		if (!on)
			closeAll();
	}

	private void closeAll() {
		for (Conn c : conns)
			c.close();
	}

	private static synchronized void startSearch() {
		if (search != null)
			return;
		try {
			search = new DatagramSocket(SEARCH_PORT, InetAddress.getByName(System.getProperty("shake.broadcast.address", "127.0.0.1")));
		} catch (IOException e) {
			System.err.println("FakeCamera: LAN search not answered: " + e);
			return;
		}
		final DatagramSocket s = search;
		daemon("FakeCamera search", () -> {
			byte[] b = new byte[64];
			DatagramPacket p = new DatagramPacket(b, b.length);
			try {
				for (;;) {
					p.setLength(b.length);
					s.receive(p);
					if (p.getLength() < 8 || b[6] != 0x02 || b[7] != 0x5B)
						continue;
					// Every running camera that is online answers each search request, all from
					// this one shared socket, so a single request gets one 168-byte reply per
					// camera rather than one reply from a device at its own address.
					for (FakeCamera c : running)
						if (c.online)
							s.send(new DatagramPacket(c.searchReply(), 168, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	/** MAC @17, IP text @24, sid @97 (LE), DID text @136, as ShakeThread reads them. */
	private byte[] searchReply() {
		byte[] r = new byte[168];
		r[17] = 0x02;
		r[22] = (byte) index;
		byte[] a = ip.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(a, 0, r, 24, Math.min(16, a.length));
		putInt(r, 97, index);
		a = uid.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(a, 0, r, 136, Math.min(32, a.length));
		return r;
	}

	private byte[] simp(int w, int h) {
		return ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put("SIMP".getBytes(StandardCharsets.US_ASCII))
				.putShort((short) w).putShort((short) h).put((byte) colorY)
				.put((byte) Math.max(0, Math.min(255, 128 + 8 * pan))).put((byte) Math.max(0, Math.min(255, 128 + 8 * tilt))).array();
	}

	/** PPCS channel-1 packet: the 32-byte media header of camera.md 5.4, then the body. */
	private static byte[] media(int type, int frameType, int codec, int frameNo, byte[] body) {
		long t = System.currentTimeMillis();
		return ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0xFF0001A5).put((byte) type)
				.put((byte) frameType).putShort((short) codec).putInt(0).putInt(frameNo).putInt(body.length)
				.putInt((int) (t / 1000)).putInt((int) (t % 1000)).putInt(0).put(body).array();
	}

	/** TUTK frame: frame number, 16-byte frame info (codec_id, flags, cam_index, onlineNum, ..., timestamp), data. */
	private static byte[] tutk(int frameNo, int codec, boolean key, byte[] data) {
		return ByteBuffer.allocate(20 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(frameNo).putShort((short) codec)
				.put((byte) (key ? 1 : 0)).put((byte) 0).put((byte) 1).put(new byte[7])
				.putInt((int) System.currentTimeMillis()).put(data).array();
	}

	private static byte ulaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0)
			pcm = -pcm;
		pcm = Math.min(pcm, 32635) + 0x84;
		int exp = 7;
		for (int m = 0x4000; (pcm & m) == 0 && exp > 0; m >>= 1)
			exp--;
		return (byte) ~(sign | (exp << 4) | ((pcm >> (exp + 3)) & 0x0F));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	private static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** One session of the app (PPCS or TUTK). */
	private class Conn implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
		private boolean authed;
		private int permission, frameNo, audioNo;
		private volatile boolean streaming, tutkVideo, key;
		private volatile int tutkRes;

		Conn(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int[] ch = new int[1];
				for (;;) {
					byte[] p = LoopLink.readFrame(in, ch);
					if (ch[0] == LoopLink.HELLO) {
						boolean ok = online && uid.equalsIgnoreCase(new String(p, StandardCharsets.UTF_8));
						send(LoopLink.HELLO, new byte[] {(byte) (ok ? 1 : 0)});
						if (!ok)
							break;
					} else if (ch[0] == 0) {
						commands.write(p);
						commands();
					} else if (ch[0] == 4) {
						String[] up = new String(p, StandardCharsets.UTF_8).split("\0", 2);
						String pw = up.length > 1 ? up[1] : "";
						permission = pw.equals(adminPassword) ? 1 : !guestPassword.isEmpty() && pw.equals(guestPassword) ? 2 : 0;
						send(4, new byte[] {(byte) permission});
					} else if (ch[0] == 5) {
						ioctrl(getInt(p, 0), Arrays.copyOfRange(p, 4, p.length));
					} // 1, 2 (PPCS ioctrl), 3 and 8 (talk audio): nothing to answer
				}
			} catch (IOException | JSONException e) {
				// session over
			} finally {
				conns.remove(this);
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}

		void send(int ch, byte[] b) {
			try {
				synchronized (out) {
					LoopLink.writeFrame(out, ch, b, 0, b.length);
				}
			} catch (IOException e) {
				close();
			}
		}

		/** PPCS channel 0: [sync][u16 command][6 zero][u32 length][JSON], camera.md 5.2. */
		private void commands() throws JSONException {
			byte[] b = commands.toByteArray();
			int off = 0;
			while (b.length - off >= 16 && b.length - off - 16 >= getInt(b, off + 12)) {
				int len = getInt(b, off + 12);
				command((b[off + 4] & 0xFF) | (b[off + 5] & 0xFF) << 8, new String(b, off + 16, len, StandardCharsets.UTF_8));
				off += 16 + len;
			}
			commands.reset();
			commands.write(b, off, b.length - off);
		}

		private void command(int cmd, String body) throws JSONException {
			JSONObject q;
			try {
				q = new JSONObject(body);
			} catch (JSONException e) {
				q = new JSONObject();
			}
			String channel = q.optString("channel", "0");
			JSONObject r = new JSONObject();
			if (cmd == 11) {
				String user = q.optString("username");
				String pw = "admin".equals(user) ? adminPassword : null;
				authed = pw != null && md5(uid.toUpperCase(Locale.ROOT) + ":" + user + ":" + pw).equalsIgnoreCase(q.optString("auth"));
				r.put("auth", pw == null ? "usr" : authed ? "ok" : "pwd");
			} else if (!authed) {
				r.put("result", "no auth");
			} else if (cmd == 100 || cmd == 101 || cmd == 102 || cmd == 103 || cmd == 205 || cmd == 301) {
				if (cmd == 100 || cmd == 101) {
					streaming = cmd == 100;
					quality = q.optInt("quality", quality);
				} else if (cmd == 102 || cmd == 103) {
					audioOn = cmd == 102;
				} else if (cmd == 205) {
					JSONObject v = q.optJSONObject("video");
					quality = v == null ? quality : v.optInt("quality", quality);
				} else {
					String c = q.optString("cmd");
					pan += "right".equals(c) ? 1 : "left".equals(c) ? -1 : 0;
					tilt += "up".equals(c) ? 1 : "down".equals(c) ? -1 : 0;
				}
				key = true;
				r.put("channel", channel).put("result", "ok");
			} else if (cmd == 201) {
				// The capability list is fixed and does not follow the camera's fields or
				// settings.
				r.put("sd", "yes").put("hdd", "no").put("wifi", "yes").put("audio", "yes").put("two_way_audio", "no")
						.put("ptz", "yes").put("alarmin", "no").put("alarmout", "no").put("other", "no")
						.put("support_mask_for_realstream", "no").put("support_alarm_push", "no");
			} else {
				r.put("result", "invalid command");
			}
			byte[] json = r.toString().getBytes(StandardCharsets.UTF_8);
			byte[] b = new byte[16 + json.length];
			putInt(b, 0, 0xFF0001A3);
			b[4] = (byte) cmd;
			b[5] = (byte) (cmd >> 8);
			putInt(b, 12, json.length);
			System.arraycopy(json, 0, b, 16, json.length);
			send(0, b);
		}

		/** TUTK ioctrl (camera.md 7); replies go back as type + 1. */
		private void ioctrl(int type, byte[] d) {
			byte[] r = null;
			ByteBuffer in = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
			if (type == 1536) {
				r = new byte[8];
				putInt(r, 0, permission);
			} else if (type == 818) {
				String old = text(d, 0), nw = text(d, 32);
				int result = permission != 1 ? 4 : nw.isEmpty() ? 3 : old.isEmpty() ? 0 : old.equals(adminPassword) ? 0 : 1;
				if (result == 0 && old.isEmpty())
					guestPassword = nw;
				else if (result == 0)
					adminPassword = nw;
				r = new byte[8];
				putInt(r, 0, result);
			} else if (type == 944) {
				time = String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", in.getShort(0) + 1900, d[2], d[3], d[4], d[5], d[6]);
				timeZone = in.getFloat(8);
				r = new byte[1];
			} else if (type == 960) {
				timeZone = in.getFloat(0);
				r = new byte[1];
			} else if (type == 1538) {
				r = recordSchedule.clone();
			} else if (type == 1540) {
				System.arraycopy(d, 0, recordSchedule, 0, Math.min(d.length, recordSchedule.length));
				r = new byte[1];
			} else if (type == 511) {
				tutkRes = d[4];
				key = true;
				tutkVideo = true;
			} else if (type == 767) {
				tutkVideo = false;
			} else if (type == 768 || type == 769) {
				audioOn = type == 768;
			}
			if (r != null) {
				byte[] b = new byte[4 + r.length];
				putInt(b, 0, type + 1);
				System.arraycopy(r, 0, b, 4, r.length);
				send(5, b);
			}
		}

		private String text(byte[] d, int off) {
			int end = off;
			while (end < off + 32 && end < d.length && d[end] != 0)
				end++;
			return new String(d, off, end - off, StandardCharsets.UTF_8);
		}

		void tick() {
			if (streaming) {
				boolean k = key || frameNo % GOP == 0; // a key frame every GOP frames, as encoders send
				key = false;
				// The video body is an 11-byte SIMP header, not an encoded picture: width, height,
				// Y from colorY, and U and V from pan and tilt, each 128 + 8 × step clamped to
				// 0..255, so pan 3 gives 152.
				send(1, media(1, k ? 1 : 2, 78, ++frameNo, simp(quality == 6 ? 1280 : quality == 5 ? 320 : 640, quality == 6 ? 720 : quality == 5 ? 180 : 360)));
				if (audioOn)
					send(1, media(2, 8, 137, ++audioNo, TONE));
			}
			if (tutkVideo) {
				boolean k = key || frameNo % GOP == 0;
				key = false;
				send(6, tutk(++frameNo, 78, k, simp(tutkRes == 0 ? 1280 : 640, tutkRes == 0 ? 720 : 480)));
				for (int i = 0; audioOn && i < 4; i++)
					send(7, tutk(++audioNo, 0x8A, false, Arrays.copyOfRange(TONE, 160 * i, 160 * i + 160)));
			}
		}
	}
}
