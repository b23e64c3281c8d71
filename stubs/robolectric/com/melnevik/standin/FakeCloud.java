package com.melnevik.standin;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import weltaRia.pkg.clientJNI;

/**
 * Stand-in for the cloud server behind the native client library (client-jni). The server, which
 * commands the alarm hosts, is not rebuilt: this keeps accounts, logins, the hosts bound to each
 * account and their members, and hands host commands to FakeHost. Like the native library it
 * answers through clientJNI's JNICB_* callbacks on its own thread, after the call returned.
 */
public class FakeCloud {
	public static final int NET_UNREACHABLE = 61958, BAD_PASSWORD = 57352, ID_EXISTS = 57600,
			ALREADY_BOUND = 57616, WRONG_ID = 57617, NOT_BOUND = 57618, NO_SUCH_USER = 57621,
			TIMED_OUT = 57744;

	/** One row of a host's member list. */
	public static class Member {
		public final String user;
		public String relation = "";
		public final boolean admin;

		public Member(String user, boolean admin) {
			this.user = user;
			this.admin = admin;
		}
	}

	private static final ExecutorService nativeThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "client-jni");
		t.setDaemon(true);
		return t;
	});
	private static FakeCloud instance = new FakeCloud();
	private final java.util.Queue<Runnable> pending = new java.util.concurrent.ConcurrentLinkedQueue<Runnable>();

	public volatile boolean networkUp = true;
	public final Map<String, String> users = new HashMap<String, String>();
	public final Map<String, Integer> resetCodes = new HashMap<String, Integer>();
	public final Map<Integer, String> logins = new HashMap<Integer, String>();
	public final Map<String, FakeHost> hosts = new LinkedHashMap<String, FakeHost>();
	public final Map<String, String> hostNames = new HashMap<String, String>();
	public final Map<String, List<Member>> members = new HashMap<String, List<Member>>();
	/** user -> the push client id the app reported for that account (ReportToken). */
	public final Map<String, String> pushTokens = new HashMap<String, String>();
	private String bindReturn = "";
	private int nextHandle = 1;

	public static synchronized FakeCloud get() {
		return instance;
	}

	/** A fresh server, for a new run or test. */
	public static synchronized FakeCloud reset() {
		instance.pending.clear();
		instance = new FakeCloud();
		return instance;
	}

	public synchronized void addUser(String id, String password) {
		users.put(id, password);
	}

	/** A host that exists (it can be bound by its id); with an admin it is already bound to that account. */
	public synchronized FakeHost addHost(String guid, String name, String admin) {
		FakeHost host = new FakeHost(guid);
		host.sink = (g, json) -> post(() -> clientJNI.JNICB_DeviceNotify_proc(g, json));
		hosts.put(guid, host);
		hostNames.put(guid, name);
		members.put(guid, new ArrayList<Member>());
		if (admin != null) {
			members.get(guid).add(new Member(admin, true));
		}
		return host;
	}

	/** The host goes on or off line; the app hears it as the library tells it. */
	public void setOnline(String guid, boolean online) {
		hosts.get(guid).online = online;
		post(() -> {
			if (online) {
				clientJNI.JNICB_deviceOnline_proc(guid);
			} else {
				clientJNI.JNICB_deviceOffline_proc(guid);
			}
		});
	}

	/** The server drops the connection. */
	public void disconnect() {
		synchronized (this) {
			logins.clear();
		}
		post(() -> clientJNI.JNICB_LoginDisconnect_proc(0));
	}

	/**
	 * The network: callbacks queued so far (and those they queue) go out on the library's thread, and
	 * this waits until they have run. Between two drains nothing arrives, as a reply takes time.
	 */
	public void drain() {
		// At most five rounds run. Callbacks still queued after that wait for the next drain,
		// whereas the native library would deliver them unprompted.
		for (int i = 0; i < 5 && !pending.isEmpty(); i++) {
			Runnable callback;
			List<Runnable> batch = new ArrayList<Runnable>();
			while ((callback = pending.poll()) != null) {
				batch.add(callback);
			}
			try {
				nativeThread.submit(() -> batch.forEach(Runnable::run)).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	void post(Runnable callback) {
		pending.add(callback);
	}

	synchronized int login(String user, String password, int[] handle) {
		if (!networkUp) {
			return NET_UNREACHABLE;
		}
		if (password == null || !password.equals(users.get(user))) {
			return BAD_PASSWORD;
		}
		handle[0] = nextHandle++;
		logins.put(handle[0], user);
		return 0;
	}

	synchronized boolean logout(int handle) {
		return logins.remove(handle) != null;
	}

	synchronized int isValid(int handle) {
		return logins.containsKey(handle) ? 1 : 0;
	}

	synchronized int applyNewUser(String user, String password) {
		if (!networkUp) {
			return NET_UNREACHABLE;
		}
		if (users.containsKey(user)) {
			return ID_EXISTS;
		}
		users.put(user, password);
		return 0;
	}

	/** The reset code goes to the user (by mail or SMS); a run reads it from resetCodes. */
	synchronized int resetRequire(String user) {
		if (!users.containsKey(user)) {
			return NO_SUCH_USER;
		}
		resetCodes.put(user, 100000 + new Random().nextInt(900000));
		return 0;
	}

	synchronized int reset(String user, String password, int code) {
		if (!users.containsKey(user)) {
			return NO_SUCH_USER;
		}
		Integer expected = resetCodes.get(user);
		if (expected == null || expected != code) {
			return 1;
		}
		resetCodes.remove(user);
		users.put(user, password);
		return 0;
	}

	synchronized int requestDeviceList(int handle, String path) {
		String user = logins.get(handle);
		if (user == null) {
			return 1;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeviceList>\n");
		for (String guid : hosts.keySet()) {
			if (member(guid, user) != null) {
				xml.append("  ").append(deviceXml(guid)).append('\n');
			}
		}
		xml.append("</DeviceList>\n");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(xml.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			return 1;
		}
		post(() -> clientJNI.JNICB_get_devlist_proc(path));
		return 0;
	}

	synchronized int groupUserList(int handle, String guid) {
		List<Member> list = members.get(guid);
		if (!logins.containsKey(handle) || list == null || list.isEmpty()) {
			return 1;
		}
		StringBuilder xml = new StringBuilder("<UserList GroupName=\"" + guid + "\">\n");
		for (Member m : list) {
			xml.append("  <User GroupName=\"").append(guid).append("\" UserName=\"").append(m.user)
					.append("\" Cellphone=\"").append(m.user).append("\" IsAdmin=\"").append(m.admin ? 1 : 0)
					.append("\" Relation=\"").append(escape(m.relation)).append("\"/>\n");
		}
		String text = xml.append("</UserList>\n").toString();
		post(() -> clientJNI.JNICB_get_userlist_proc(text));
		return 0;
	}

	synchronized int bind(int handle, String guid, String user, int self) {
		if (!logins.containsKey(handle) || !hosts.containsKey(guid)) {
			return WRONG_ID;
		}
		List<Member> list = members.get(guid);
		if (self == 1 && !list.isEmpty()) {
			bindReturn = list.get(0).user;
			return ALREADY_BOUND;
		}
		if (self == 0 && !users.containsKey(user)) {
			return NO_SUCH_USER;
		}
		if (member(guid, user) == null) {
			list.add(new Member(user, list.isEmpty()));
		}
		bindReturn = deviceXml(guid);
		return 0;
	}

	synchronized int reportToken(int handle, String token) {
		String user = logins.get(handle);
		if (user == null) {
			return 1;
		}
		pushTokens.put(user, token);
		return 0;
	}

	synchronized String bindReturn() {
		return bindReturn;
	}

	synchronized int unbind(int handle, String guid, String user) {
		if (!networkUp) {
			return TIMED_OUT;
		}
		Member m = member(guid, user);
		if (!logins.containsKey(handle) || m == null) {
			return NOT_BOUND;
		}
		members.get(guid).remove(m);
		return 0;
	}

	synchronized int modifyDevItem(int handle, String guid, int item, String value) {
		String user = logins.get(handle);
		if (user == null || member(guid, user) == null) {
			return 1;
		}
		if (item == clientJNI.MODIFY_DEV_NICKNAME) {
			hostNames.put(guid, value);
		} else if (item == clientJNI.MODIFY_DEV_RELATION) {
			member(guid, user).relation = value;
		}
		return 0;
	}

	int dispatchText(int handle, String guid, int cmd, int idx, String data) {
		FakeHost host;
		synchronized (this) {
			host = logins.containsKey(handle) ? hosts.get(guid) : null;
		}
		if (host == null) {
			return -1;
		}
		if (host.cloudLost) {
			return 0;
		}
		post(() -> {
			FakeHost.Reply r = host.online ? host.handle(cmd, data) : new FakeHost.Reply(1, "");
			clientJNI.JNICB_DispatchText_Answer_proc(guid, r.body, r.code, (short) cmd, (short) idx);
		});
		return 0;
	}

	/** A voice message frame for the host; the host answers 211 once the whole file is in. */
	int sendData(int handle, String file, int frameLen, int fileLen, String to, byte[] buf, int offset) {
		FakeHost host = hosts.get(to);
		if (!logins.containsKey(handle) || host == null || !host.online) {
			return 0;
		}
		synchronized (host) {
			ByteArrayOutputStream received = host.files.get(file);
			if (received == null || offset == 0) {
				host.files.put(file, received = new ByteArrayOutputStream());
			}
			received.write(buf, 0, frameLen);
		}
		if (offset + frameLen == fileLen) {
			post(() -> clientJNI.JNICB_DispatchText_Answer_proc(to, "[211,[0]]", 0, (short) 211, (short) 211));
		}
		return 1;
	}

	private Member member(String guid, String user) {
		List<Member> list = members.get(guid);
		if (list != null) {
			for (Member m : list) {
				if (m.user.equals(user)) {
					return m;
				}
			}
		}
		return null;
	}

	private String deviceXml(String guid) {
		return "<Device GUID=\"" + guid + "\" DeviceName=\"" + escape(hostNames.get(guid)) + "\" DeviceType=\"0\" Online=\""
				+ (hosts.get(guid).online ? 1 : 0) + "\"/>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
