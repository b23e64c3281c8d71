// Stand-in for the ESPTouch (SmartConfig) demo screen (not served here): the Wi-Fi name and password
// fields and a confirm button; sending them over the air is the device's part, so confirm just closes.
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EsptouchDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText ssid = new EditText(this);
		ssid.setHint("SSID");
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String cur = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getSSID();
		if (cur != null && cur.startsWith("\""))
			ssid.setText(cur.substring(1, cur.length() - 1));
		EditText pwd = new EditText(this);
		pwd.setHint("Password");
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button confirm = new Button(this);
		confirm.setText("Confirm");
		confirm.setOnClickListener(v -> finish());
		root.addView(ssid);
		root.addView(pwd);
		root.addView(confirm);
		setContentView(root);
	}
}
