package com.melnevik.standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for the alarm hosts' LAN presence: answers the app's UDP probe ("IWTAC_PROBE_DEVICE,<guid>",
 * which the setting alarm.probe.address points at this machine) for the hosts a run puts on the
 * LAN, so that the app sends their commands over WifiIpc (ShadowWifiIpc) to this address. It also
 * hears the SmartConfig screen ("IWTAC_SMARTCONFIG,[ssid,password]", sent to esptouch.address): the
 * host joins that Wi-Fi by command 207's rules and, when the network took it, answers
 * "IWTAC_SMARTCONFIG_ACK,<guid>".
 */
public class FakeLan {
	private static DatagramSocket socket;
	/** Where the app's probe goes (the alarm.probe.address setting): a loopback address of this machine. */
	public static final String ADDRESS = System.getProperty("alarm.probe.address", "127.0.0.1");

	/** Puts the host on this machine's LAN, answering probes at ADDRESS, port 12900. */
	public static synchronized void join(String guid) throws java.io.IOException {
		ShadowWifiIpc.hostsByIp.put(ADDRESS, guid);
		if (socket != null) {
			return;
		}
		socket = new DatagramSocket(12900, InetAddress.getByName(ADDRESS));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[256];
			while (!socket.isClosed()) {
				try {
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					socket.receive(in);
					String text = new String(in.getData(), 0, in.getLength(), "UTF-8").trim();
					String[] probe = text.split(",");
					if (probe.length == 2 && probe[0].equals("IWTAC_PROBE_DEVICE")
							&& probe[1].equals(ShadowWifiIpc.hostsByIp.get(ADDRESS))) {
						byte[] ack = ("IWTAC_PROBE_DEVICE_ACK," + probe[1] + ",1.1,0").getBytes("UTF-8");
						socket.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
					} else if (probe[0].equals("IWTAC_SMARTCONFIG") && smartConfig(text.substring(text.indexOf(',') + 1))) {
						byte[] ack = ("IWTAC_SMARTCONFIG_ACK," + ShadowWifiIpc.hostsByIp.get(ADDRESS)).getBytes("UTF-8");
						socket.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
					}
				} catch (Exception e) {
					return;
				}
			}
		}, "host-lan");
		t.setDaemon(true);
		t.start();
	}

	/** The host on the LAN is given the Wi-Fi as by 207 and polled once (206); true when it joined. */
	private static boolean smartConfig(String wifi) {
		String guid = ShadowWifiIpc.hostsByIp.get(ADDRESS);
		FakeHost host = guid == null ? null : FakeCloud.get().hosts.get(guid);
		if (host == null) {
			return false;
		}
		host.handle(207, "[207," + wifi + "]");
		host.handle(206, null);
		return host.wifiJoin == 2;
	}

	/** The host leaves the LAN: probes go unanswered and the app falls back to the cloud. */
	public static synchronized void leave() {
		ShadowWifiIpc.hostsByIp.remove(ADDRESS);
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
