// Stand-in for the ESPTouch (SmartConfig) screen (not served here), in its plainest form and not the
// maker's protocol: Confirm sends "IWTAC_SMARTCONFIG,[ssid,password]" (a JSON array) by UDP to the
// hosts on the LAN at <esptouch.address>:12900, waits a short while for "IWTAC_SMARTCONFIG_ACK,<guid>"
// from a host that joined that Wi-Fi, and shows on the screen which host took it, or that none answered.
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class EsptouchDemoActivity extends Activity {
	private static final int PORT = 12900, WAIT_MS = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText ssid = new EditText(this);
		ssid.setHint("SSID");
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String cur = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getSSID();
		if (cur != null && cur.startsWith("\""))
			ssid.setText(cur.substring(1, cur.length() - 1));
		final EditText pwd = new EditText(this);
		pwd.setHint("Password");
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final TextView status = new TextView(this);
		Button confirm = new Button(this);
		confirm.setText("Confirm");
		confirm.setOnClickListener(v -> {
			final String name = ssid.getText().toString(), pass = pwd.getText().toString();
			status.setText("Sending " + name + "...");
			new Thread(() -> {
				String result = send(name, pass);
				runOnUiThread(() -> status.setText(result));
			}, "esptouch").start();
		});
		root.addView(ssid);
		root.addView(pwd);
		root.addView(confirm);
		root.addView(status);
		setContentView(root);
	}

	/** Sends the Wi-Fi to the hosts on the LAN and waits for the first host that joined it. */
	private static String send(String name, String pass) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			socket.setSoTimeout(WAIT_MS);
			byte[] out = ("IWTAC_SMARTCONFIG," + new JSONArray().put(name).put(pass)).getBytes("UTF-8");
			InetAddress to = InetAddress.getByName(System.getProperty("esptouch.address", "255.255.255.255"));
			socket.send(new DatagramPacket(out, out.length, to, PORT));
			byte[] buf = new byte[256];
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			socket.receive(in);
			String[] ack = new String(buf, 0, in.getLength(), "UTF-8").trim().split(",");
			if (ack.length == 2 && ack[0].equals("IWTAC_SMARTCONFIG_ACK"))
				return "Host " + ack[1] + " joined " + name;
		} catch (Exception e) {
			// no host answered in time (or the LAN can't be reached)
		}
		return "No host answered";
	}
}
