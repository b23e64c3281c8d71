package com.melnevik.standin;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the alarm host device (one per GUID). A device is not rebuilt: this keeps the host's
 * state and answers each text command of the host protocol ([cmd,[params]] JSON) from that state,
 * for both the cloud path (FakeCloud) and the LAN path (the WifiIpc shadow). Notifications the host
 * raises go to its NotifySink.
 */
public class FakeHost {
	public static class Reply {
		public final int code;
		public final String body;

		Reply(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	public interface NotifySink {
		void onNotify(String guid, String json);
	}

	public final String guid;
	public volatile boolean online = true;
	/** The host's link to the cloud dropped unnoticed: the cloud takes its commands and never answers. */
	public volatile boolean cloudLost;
	/** Zones left open (a door ajar): arming is refused until they close or the user forces it (209). */
	public final java.util.Set<Integer> openZones = new java.util.TreeSet<Integer>();
	public NotifySink sink;
	public int arm = 3;
	public String hostNum = "80001", product = "XR-200", mcu = "1.0.0", wifiVersion = "1.0.0";
	public int[] config = {60, 30, 30, 10, 2, 2, 3, 1, 2, 480, 2};
	public String[] phones = {"1234", "80001", "", "", "", "", "", "", "", ""};
	public JSONArray autoArm = rows(3, 5);
	public int smsFlag = 0;
	public JSONArray sia = arr("127.0.0.1", 7000, "0001", "R1", "L0", "", 0, 0, "FFFFFFFF");
	public JSONArray cid = arr("", "", "0001", 0, "FFFFFFFF");
	public JSONArray mail = arr(0, "smtp.example", 25, "", "", "");
	public JSONArray server = arr(0, "", 0);
	public JSONArray hotspot = arr(0, "12345678", 1, 0, "", "", "", 0);
	public int apnStatus = 0;
	public boolean apnTesting;
	/** Wi-Fi the host was given (207), the join state reported by 206, and the APs it sees. */
	public String wifiSsid = "", wifiPwd = "";
	public int wifiJoin = 0;
	public final Map<String, Integer> visibleAps = new TreeMap<String, Integer>();
	public final TreeMap<Integer, JSONArray> zones = new TreeMap<Integer, JSONArray>();
	public final TreeMap<Integer, JSONArray> devices = new TreeMap<Integer, JSONArray>();
	public final Map<Integer, Integer> deviceStatus = new HashMap<Integer, Integer>();
	public final TreeMap<Integer, JSONArray> scenes = new TreeMap<Integer, JSONArray>();
	public final TreeMap<Integer, JSONArray> rules = new TreeMap<Integer, JSONArray>();
	public final Map<Integer, TreeMap<Integer, String>> lockUsers = new HashMap<Integer, TreeMap<Integer, String>>();
	public final List<JSONArray> history = new ArrayList<JSONArray>();
	public final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
	/** The commands the host was sent, in order. */
	public final List<Integer> received = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
	public int timerLimit = 2;
	public boolean upgrading;
	/** What a pending learn (156/157) or IR learn (220) waits for, until completeLearn(). */
	private JSONArray pendingLearn;
	private int[] pendingIr;
	private int nextTimer = 1;

	public FakeHost(String guid) {
		this.guid = guid;
		visibleAps.put("HomeNet", 80);
		visibleAps.put("Office", 40);
	}

	public synchronized Reply handle(int cmd, String body) {
		received.add(cmd);
		try {
			JSONArray p = body == null || body.length() == 0 ? new JSONArray() : new JSONArray(body).optJSONArray(1);
			if (p == null) {
				p = new JSONArray();
			}
			switch (cmd) {
			case 100:
				return ok(cmd, arm, hostNum, product, mcu, wifiVersion);
			case 101:
				if (p.getInt(0) != 3 && !openZones.isEmpty()) {
					return new Reply(0, "error" + arr(cmd, arr(3, 3, openZones.iterator().next())));
				}
			case 209:
				setArm(p.getInt(0));
				return ack(cmd);
			case 106:
				return ok(cmd, toArray(config));
			case 107:
				for (int i = 0; i < config.length && i < p.length(); i++) {
					config[i] = p.getInt(i);
				}
				return ack(cmd);
			case 210:
				config[7] = p.getInt(0);
				return ack(cmd);
			case 114:
				return ok(cmd, (Object[]) phones);
			case 108:
				for (int i = 0; i < phones.length; i++) {
					phones[i] = p.getString(i);
				}
				return ack(cmd);
			case 217:
				return ack(cmd);
			case 115:
				return new Reply(0, new JSONArray().put(cmd).put(autoArm).toString());
			case 109:
				autoArm = p;
				return ack(cmd);
			case 117:
				return ok(cmd, smsFlag);
			case 116:
				smsFlag = p.getInt(0);
				return ack(cmd);
			case 230:
				return wrap(cmd, sia);
			case 231:
				sia = p;
				return ack(cmd);
			case 232:
				return wrap(cmd, cid);
			case 233:
				// enable arrives as a boolean; the host keeps it as an int
				cid = p;
				cid.put(3, p.optBoolean(3, p.optInt(3) != 0) ? 1 : 0);
				return ack(cmd);
			case 234:
				return wrap(cmd, mail);
			case 235:
				mail = p;
				return ack(cmd);
			case 236:
				return wrap(cmd, server);
			case 237:
				server = p;
				return ack(cmd);
			case 226:
				upgrading = true;
				upgradeProgress(0);
				return ack(cmd);
			case 227:
				if (!upgrading) {
					return new Reply(1, "fail");
				}
				upgrading = false;
				return ack(cmd);
			case 212:
				return wrap(cmd, hotspot);
			case 213:
				hotspot = p;
				return ack(cmd);
			case 214:
				hotspot.put(0, p.getInt(0));
				return ack(cmd);
			case 218:
				apnTesting = true;
				return ack(cmd);
			case 219:
				if (apnTesting) {
					// the test takes one poll: it passes when mobile data is on with an APN set
					apnTesting = false;
					apnStatus = hotspot.optInt(3) == 1 && hotspot.optString(4).length() > 0 ? 1 : 2;
					return new Reply(0, "");
				}
				return ok(cmd, apnStatus);
			case 206: {
				int state = wifiJoin;
				if (state == 1) {
					// joining takes the host one poll; then it knows whether the network took it
					wifiJoin = !visibleAps.containsKey(wifiSsid) ? 3 : wifiPwd.length() < 8 ? 4 : 2;
				}
				return ok(cmd, 0, 0, 0, 0, 0, 0, 1, state == 2 ? 1 : 0, 0, state, "2.4G", 20, 80);
			}
			case 207:
				wifiSsid = p.getString(0);
				wifiPwd = p.getString(1);
				wifiJoin = 1;
				return ack(cmd);
			case 215:
				return ack(cmd);
			case 216: {
				JSONArray list = arr(1, visibleAps.size());
				for (Map.Entry<String, Integer> ap : visibleAps.entrySet()) {
					list.put(arr(ap.getKey(), ap.getValue()));
				}
				return wrap(cmd, list);
			}
			case 160:
				return ok(cmd, crc(zones), crc(devices), "0", crc(scenes), crc(rules), crc(locks()));
			case 102:
				return page(cmd, zones, p);
			case 165:
				return page(cmd, locks(), p);
			case 138:
				return page(cmd, devices, p);
			case 103:
			case 166:
			case 140:
				return set(cmd, cmd == 140 ? devices : zones, p);
			case 156:
			case 134: {
				TreeMap<Integer, JSONArray> list = cmd == 134 ? devices : zones;
				int index = list.isEmpty() ? 1 : list.lastKey() + 1;
				JSONArray row = new JSONArray(p.toString()).put(1, index);
				if (cmd == 156) {
					pendingLearn = row;
				} else {
					list.put(index, row);
				}
				return ok(cmd, index);
			}
			case 162:
				return ok(cmd, devices.isEmpty() ? 0 : devices.lastKey());
			case 157:
				// the sensor then triggered is taken as a door sensor (iwtdev.xml type 1, subtype 1)
				pendingLearn = arr("Sensor " + (zones.isEmpty() ? 1 : zones.lastKey() + 1), 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, "");
				return ack(cmd);
			case 163:
			case 222:
				pendingLearn = null;
				pendingIr = null;
				return ack(cmd);
			case 131:
				return delete(cmd, zones, p.getInt(0));
			case 136:
				return delete(cmd, devices, p.getInt(0));
			case 144:
				return delete(cmd, scenes, p.getInt(0));
			case 151:
				return delete(cmd, rules, p.getInt(0));
			case 202:
				zones.clear();
				return ack(cmd);
			case 223:
				zones.values().removeIf(z -> z.optInt(3) == 15);
				return ack(cmd);
			case 203:
				devices.clear();
				deviceStatus.clear();
				return ack(cmd);
			case 204:
				scenes.clear();
				return ack(cmd);
			case 205:
				rules.clear();
				return ack(cmd);
			case 167: {
				TreeMap<Integer, JSONArray> names = new TreeMap<Integer, JSONArray>();
				TreeMap<Integer, String> users = lockUsers.get(p.getInt(0));
				if (users != null) {
					for (Map.Entry<Integer, String> u : users.entrySet()) {
						names.put(u.getKey(), arr(u.getKey(), u.getValue()));
					}
				}
				return page(cmd, names, arr(p.getInt(1), p.getInt(2)));
			}
			case 168: {
				TreeMap<Integer, String> users = lockUsers.get(p.getInt(0));
				if (users == null) {
					lockUsers.put(p.getInt(0), users = new TreeMap<Integer, String>());
				}
				users.put(p.getInt(1), p.getString(2));
				return ack(cmd);
			}
			case 137:
				operate(p.getInt(0), p.getInt(2), p.getInt(1));
				return ack(cmd);
			case 224: {
				JSONArray dev = devices.get(p.getInt(0));
				if (dev == null) {
					return new Reply(1, "fail");
				}
				return new Reply(0, arr(cmd, dev.getInt(3), dev.getInt(4), arr(p.getInt(0), status(p.getInt(0)))).toString());
			}
			case 220:
				pendingIr = new int[] {p.getInt(0), p.getInt(1)};
				return ack(cmd);
			case 221:
				return ack(cmd);
			case 146:
				return page(cmd, scenes, p);
			case 143: {
				int index = scenes.isEmpty() ? 1 : scenes.lastKey() + 1;
				scenes.put(index, new JSONArray(p.toString()).put(1, index));
				return ok(cmd, index);
			}
			case 148:
				return set(cmd, scenes, p);
			case 145: {
				JSONArray scene = scenes.get(p.getInt(0));
				if (scene == null) {
					return new Reply(1, "fail");
				}
				for (int i = 0; i < scene.getInt(2); i++) {
					JSONArray action = scene.getJSONArray(i + 3);
					operate(action.getInt(0), action.getInt(1), action.getInt(2));
				}
				return ack(cmd);
			}
			case 152:
				return page(cmd, rules, p);
			case 150: {
				int index = rules.isEmpty() ? 1 : rules.lastKey() + 1;
				rules.put(index, new JSONArray(p.toString()).put(1, index));
				return ok(cmd, index);
			}
			case 154:
				return set(cmd, rules, p);
			case 164:
				if (nextTimer > timerLimit) {
					return new Reply(1, arr(cmd, arr(65535)).toString());
				}
				return ok(cmd, nextTimer++);
			case 200: {
				TreeMap<Integer, JSONArray> log = new TreeMap<Integer, JSONArray>();
				for (int i = 0; i < history.size(); i++) {
					log.put(i, history.get(history.size() - 1 - i));
				}
				return page(cmd, log, p);
			}
			default:
				return new Reply(1, "fail");
			}
		} catch (JSONException e) {
			return new Reply(1, "fail");
		}
	}

	/** A person arms/disarms at the keypad, or a command did: the state changes and everyone hears it. */
	public synchronized void setArm(int mode) {
		arm = mode;
		record(2, mode == 1 ? 4 : mode == 2 ? 5 : 3, 0, 0, "Host");
		notify(arr(170, arr(1, arr(mode))));
	}

	/** A sensor raises an alarm (type 1) or a notice (type 2); it is logged and pushed as [208,...]. */
	public synchronized void raiseAlarm(int type, int resv1, int kind, int state, String zoneName) {
		record(type, resv1, kind, state, zoneName);
		notify(arr(208, arr(type, resv1, kind, state, zoneName, guid, (int) (System.currentTimeMillis() / 1000), 0, "")));
	}

	/** The firmware download goes on: progress, and at 100 the upgrade is done ([170,[8,[0,status,progress]]]). */
	public synchronized void upgradeProgress(int percent) {
		if (upgrading) {
			upgrading = percent < 100;
			notify(arr(170, arr(8, arr(0, upgrading ? 0 : 3, percent))));
		}
	}

	/** The sensor or device being learned is triggered: the learn completes with a new zone. */
	public synchronized boolean completeLearn() {
		if (pendingIr != null) {
			notify(arr(170, arr(7, arr(pendingIr[0], pendingIr[1], 1))));
			pendingIr = null;
			return true;
		}
		if (pendingLearn == null) {
			return false;
		}
		int index = zones.isEmpty() ? 1 : zones.lastKey() + 1;
		JSONArray row = pendingLearn;
		pendingLearn = null;
		try {
			row.put(1, index);
			zones.put(index, row);
			notify(arr(170, arr(4, arr(index, row.getString(0), 1))));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	/** While the host learns (157), a device (type >= 128) is triggered: it joins the devices. */
	public synchronized boolean completeLearn(String name, int type, int subType) {
		if (pendingLearn == null) {
			return false;
		}
		pendingLearn = null;
		int index = devices.isEmpty() ? 1 : devices.lastKey() + 1;
		devices.put(index, arr(name, index, 0, type, subType, 0, 0, 0, 0, 0, 1, 0, 0, ""));
		notify(arr(170, arr(4, arr(index, name, 1))));
		return true;
	}

	public int status(int device) {
		Integer s = deviceStatus.get(device);
		return s == null ? 0 : s;
	}

	private void operate(int device, int sub, int action) throws JSONException {
		JSONArray dev = devices.get(device);
		if (dev == null) {
			return;
		}
		// a curtain (130) reports its position (0 closed, 1 open, 2 stopped half-way), the others a bit per output
		int status = action > 1 || dev.getInt(3) == 130 ? action : action == 0 ? status(device) & ~(1 << sub) : status(device) | (1 << sub);
		deviceStatus.put(device, status);
		notify(arr(170, arr(2, arr(dev.getInt(3), dev.getInt(4), device, dev.getString(0), status))));
	}

	private void record(int type, int param, int kind, int state, String name) {
		history.add(arr(type, param, kind, state, name, (int) (System.currentTimeMillis() / 1000)));
	}

	private void notify(JSONArray json) {
		if (sink != null) {
			sink.onNotify(guid, json.toString());
		}
	}

	private TreeMap<Integer, JSONArray> locks() {
		TreeMap<Integer, JSONArray> locks = new TreeMap<Integer, JSONArray>();
		for (Map.Entry<Integer, JSONArray> z : zones.entrySet()) {
			if (z.getValue().optInt(3) == 15) {
				locks.put(z.getKey(), z.getValue());
			}
		}
		return locks;
	}

	private Reply set(int cmd, TreeMap<Integer, JSONArray> list, JSONArray row) throws JSONException {
		if (!list.containsKey(row.getInt(1))) {
			return new Reply(1, "fail");
		}
		list.put(row.getInt(1), row);
		return ack(cmd);
	}

	private Reply delete(int cmd, TreeMap<Integer, JSONArray> list, int index) throws JSONException {
		if (cmd == 136 || cmd == 131) {
			for (JSONArray scene : scenes.values()) {
				for (int i = 0; i < scene.getInt(2); i++) {
					if (scene.getJSONArray(i + 3).getInt(0) == index && cmd == 136) {
						// a device a scene uses: delete the scene first
						return new Reply(0, "error" + arr(cmd, arr(2, 2, scene.getInt(1))));
					}
				}
			}
		}
		for (JSONArray rule : cmd == 131 || cmd == 144 ? rules.values() : new ArrayList<JSONArray>()) {
			// a sensor that triggers an if-then rule, or a scene a rule runs: delete the rule first
			if (cmd == 131 ? rule.getInt(2) == 1 && rule.getInt(3) == index : rule.getInt(5) == 2 && rule.getInt(6) == index) {
				return new Reply(0, "error" + arr(cmd, arr(2, 1, rule.getInt(1))));
			}
		}
		list.remove(index);
		deviceStatus.remove(cmd == 136 ? index : -1);
		return ack(cmd);
	}

	/** [cmd,[[sum,start,count],rows...]]; positions are 1-based and end is inclusive. */
	private static Reply page(int cmd, TreeMap<Integer, JSONArray> list, JSONArray range) throws JSONException {
		int start = range.getInt(0), end = range.getInt(1);
		List<JSONArray> all = new ArrayList<JSONArray>(list.values());
		JSONArray out = new JSONArray();
		for (int i = Math.max(1, start); i <= end && i <= all.size(); i++) {
			out.put(row13(all.get(i - 1)));
		}
		JSONArray params = new JSONArray().put(arr(all.size(), start, out.length()));
		for (int i = 0; i < out.length(); i++) {
			params.put(out.get(i));
		}
		return new Reply(0, new JSONArray().put(cmd).put(params).toString());
	}

	/** Zone and device rows go out as 13 fields: the first 11, then mask and priv. */
	private static JSONArray row13(JSONArray row) throws JSONException {
		if (row.length() != 14) {
			return row;
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < 11; i++) {
			out.put(row.get(i));
		}
		return out.put(0).put(row.getString(13));
	}

	private static String crc(TreeMap<Integer, JSONArray> list) {
		return String.format("%08X", list.values().toString().hashCode());
	}

	private static Reply ack(int cmd) {
		return ok(cmd, 0);
	}

	private static Reply ok(int cmd, Object... params) {
		return wrap(cmd, arr(params));
	}

	private static Reply wrap(int cmd, JSONArray params) {
		return new Reply(0, new JSONArray().put(cmd).put(params).toString());
	}

	private static Object[] toArray(int[] values) {
		Object[] out = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = values[i];
		}
		return out;
	}

	static JSONArray arr(Object... values) {
		JSONArray a = new JSONArray();
		for (Object v : values) {
			a.put(v);
		}
		return a;
	}

	private static JSONArray rows(int n, int width) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++) {
			JSONArray row = new JSONArray();
			for (int j = 0; j < width; j++) {
				row.put(0);
			}
			a.put(row);
		}
		return a;
	}
}
