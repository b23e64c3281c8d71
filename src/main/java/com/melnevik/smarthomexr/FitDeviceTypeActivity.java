/*
 * Shows a control screen for one smart-home device picked by intent extras. It chooses a layout
 * from the layout code, wires the buttons to send control commands, and paints button states from
 * a status bitmask. Command replies (onSendCmdAnswer) and relay notifications
 * (onRelayStatusChanged) are posted to the handler as Messages, so view updates happen in
 * onHandleMessage. A camera linked to the device in a local table can be shown in the Monitor
 * view. initMonitor registers it, the broadcast receiver moves it through state, verification and
 * stream start, and mAccount is the shared current camera that switchCamera, stopCamera and
 * onItemClick replace.
 */
package com.melnevik.smarthomexr;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.device.custom.ECEntity;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.CameraInfoItemAdapter;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.utils.WifiAdmin;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for buttons and the title bar, as the item listener for the
 * camera picker list, and as the relay status listener registered in setListeners.
 */
public class FitDeviceTypeActivity extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		NotifyParser.IOnRelayStatusChanged {
	/**
	 * These codes share the handler's what values with the ON_* codes below, so every value must
	 * stay distinct.
	 */
	private static final int CONNECT_CAMERA_OK = 11;
	private static final int CONNECT_CAMERA_FAIL = 12;
	private static final int CONNECT_CAMERA_PASS_ERR = 13;
	private static final int CONNECT_CAMERA_TIMEOUT = 14;
	private static final int CONNECT_CAMERA_NO_PER = 15;
	private static final int CONNECT_CAMERA_EXP = 16;
	/**
	 * Messages posted from command replies and relay notifications, consumed in onHandleMessage.
	 */
	private static final int ON_CONTROL_RESULT = 0;
	private static final int ON_DEVSTATUS_RESULT = 1;
	private static final int ON_DEVSTATUS_CHANGE = 2;

	/**
	 * Current camera, or null when none is linked; each disconnect or unregister path checks it
	 * first.
	 */
	CameraAccount mAccount;
	int m_deviceType;
	int m_deviceLayout;
	int m_deviceId;
	String m_deviceName;
	String m_cameraId;

	private TextView tv_backtolast = null;
	private TextView tv_name = null;
	private boolean isLinkedCamera = false;
	private Monitor monitor;
	private GLFrameRenderer mGLFRenderer;
	public ECEntity.Player entity = new ECEntity.Player ();

	private TextView tv_setcamera = null;

	private ImageView imv_camera_shoot;

	/**
	 * Time of the last shown relay change; ON_CONTROL_RESULT hides its "controlling" toast for
	 * 2000 ms after it.
	 */
	private long showingControlTimestamp = 0;

	/**
	 * Set from the result of RET_OPENSTREAM, true only when the result is "ok".
	 */
	boolean bOpenStream = false;
	int subviewCount;
	/**
	 * Sent as the second value of entity.setData before the OPENSTREAM call in startVideo.
	 */
	public int quality = 2;

	/**
	 * Maps a layout code to a layout resource; a missing key reads as 0, which onCreate treats as
	 * "use the normal layout".
	 */
	SparseIntArray mapTypeToRes = new SparseIntArray();

	/**
	 * Filled in onCreate with the Buttons and ImageButtons under group_device_buttons; both
	 * setAllButtonClickListener and updateViewStatus walk this list.
	 */
	List<View> buttons = new ArrayList<View>();
	List<View> checkboxs = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults: type 0, layout 1, device id 0; the name may be null and is then not shown.
		m_deviceType = intent.getIntExtra("devicetype", 0);
		m_deviceLayout = intent.getIntExtra("devicelayout", 1);
		m_deviceId = intent.getIntExtra("deviceid", 0);
		m_deviceName = intent.getStringExtra("devicename");
		initMap();

		// Example: layout code 5 has no entry, get returns 0, and device_type_normal is used.
		int layout_resid = mapTypeToRes.get(m_deviceLayout);
		if (layout_resid != 0) {
			setContentView(layout_resid);
		} else {
			setContentView(R.layout.device_type_normal);
		}

		tv_backtolast = (TextView) findViewById(R.id.backtolast);
		tv_name = (TextView) findViewById(R.id.tv_title);

		// The monitor view must be found before initDisplayLayout sizes it and before any camera
		// setup.
		monitor = (Monitor) findViewById(R.id.monitor_view);

		tv_setcamera = (TextView) findViewById(R.id.tv_setcamera);
		imv_camera_shoot = (ImageView) findViewById(R.id.imv_camera_shoot);

		if (m_deviceName != null) {
			tv_name.setText(m_deviceName);
		}
		tv_backtolast.setOnClickListener(this);
		tv_setcamera.setOnClickListener(this);

		RelativeLayout ll_device_buttons = (RelativeLayout) findViewById(R.id.group_device_buttons);
		// The returned list replaces the initial empty list; ImageButtons are appended after the
		// Buttons.
		buttons = TsvUtil.getViewAllControls(ll_device_buttons, Button.class.getName());

		buttons.addAll(TsvUtil.getViewAllControls(ll_device_buttons, ImageButton.class.getName()));
		// Registers the relay listener before the status request, so changes that arrive during
		// the request still reach this screen.
		setListeners(m_deviceLayout);
		// The reply comes back through onSendCmdAnswer with cmdId E_tsv_getDeviceStatus.
		getDeviceStatus();

		/*-----Calculate layout size-----*/
		initDisplayLayout();

		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		// The lookup key is the current node GUID plus this device id; the code treats an empty
		// string as "no linked camera".
		m_cameraId = sqllink.getCameraIdOfDevice(MyAppContext.getInstance()
				.getCurrentNode()
				.getGUID(), m_deviceId);//找寻摄像机id

		SqlCameraAccouts sqlc = new SqlCameraAccouts(this);
		if (!m_cameraId.equals("")) {
			mAccount = sqlc.getCamera(m_cameraId);
			tv_setcamera.setText(R.string.unlinkcamera);
			isLinkedCamera = true;
			// With a linked camera the shoot image is hidden because the monitor shows the stream
			// instead.
			imv_camera_shoot.setVisibility(View.GONE);
		}
		Log.i("FitDeviceTypeActivity", "m_cameraId=" + m_cameraId);

		WifiAdmin wifiAdmin = new WifiAdmin(FitDeviceTypeActivity.this);
		// The camera is started only on Wi-Fi; otherwise a toast is shown and the monitor stays
		// idle until a camera is picked by hand.
		if (wifiAdmin.isWifiConnected(this)) {
			if (!m_cameraId.equals(""))
				initMonitor();
		} else {
			MyAppContext.makeToast(R.string.currentnetworkisnotwifi);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the relay listener so notifications no longer reach this finished activity.
		NotifyParser.GetInstance().setOnRelayStatusChangedListener (null);
		// disconnect from camera
		if (mAccount != null) {
			// The disconnect runs before clearReg, and both use the same mAccount.
			DevicesManage.getInstance().disconnectDevice(mAccount.p2p_uid);
		}
		clearReg();
	}

	protected void initDisplayLayout() {
		// The monitor fills the screen width at 16:9; with integer division a width of 1080 gives
		// a height of 1080*9/16 = 607.
		int W = MyAppContext.screen_width;
		monitor.getLayoutParams().width = W;
		monitor.getLayoutParams().height = W * 9 / 16;
	}

	private void initMap() {
		// Keys are the layout codes read from the "devicelayout" extra; codes 1 and 6 share the
		// normal layout.
		mapTypeToRes.put(1, R.layout.device_type_normal);
		mapTypeToRes.put(2, R.layout.device_type_2key);
		mapTypeToRes.put(3, R.layout.device_type_3key);
		mapTypeToRes.put(11, R.layout.device_type_curtain);
		mapTypeToRes.put(4, R.layout.device_type_4relay);
		mapTypeToRes.put(6, R.layout.device_type_normal);
		mapTypeToRes.put(8, R.layout.device_xr_muti_fun);
	}
	private void setListeners(int layouttype) {
		// Layout codes not listed here get no button listeners, but the relay listener below is
		// still registered.
		switch (layouttype) {
			case ConstantValue.DeviceLayoutType.TYPE_1KEY_ONOFF:
			case ConstantValue.DeviceLayoutType.TYPE_2KEY:
			case ConstantValue.DeviceLayoutType.TYPE_3KEY:
			case ConstantValue.DeviceLayoutType.TYPE_4KEY:
			case ConstantValue.DeviceLayoutType.TYPE_AIRCONDITION:
			case ConstantValue.DeviceLayoutType.TYPE_MUTI_FUN:
			case ConstantValue.DeviceLayoutType.TYPE_CURTAIN:
				setAllButtonClickListener();
				break;
		}
		NotifyParser.GetInstance().setOnRelayStatusChangedListener (this);
	}

	private void clearReg() {
		if (mAccount != null) {
			// Unregisters using the channel currently set on the monitor and the DID of whatever
			// mAccount holds at the time of the call.
			DevicesManage.getInstance().unregAVListener(mAccount.p2p_uid, monitor.getMchannel(), monitor);
		}
	}

	public void initMonitor(){
		// Drops any registration for the account mAccount refers to right now, before the monitor
		// is set up again.
		clearReg();

		monitor.support_zoom = true;

		monitor.setReceiver(receiver);

		monitor.setDID(mAccount.p2p_uid);
		monitor.setPassword(mAccount.password);
		// Channel 0 is used both here and in startVideo and regAVListener, so they must agree.
		monitor.setMchannel(Integer.parseInt("0"));

		// The saved screenshot is shown as a first frame; BitmapFactory.decodeFile gives null when
		// the file cannot be decoded.
		Bitmap bm = BitmapFactory.decodeFile(mAccount.screenshoot_fileName);
		monitor.updateVFrame(bm, true);
		DevicesManage.getInstance().regAVListener(mAccount.p2p_uid,
				Integer.parseInt("0"), monitor);

		monitor.isPTZCap = false;
		// The receiver handles GET_DEVICES_STATE for this DID; a status of 1 there triggers
		// verification, and an "ok" RET_AUTH then runs startVideo.
		DevicesManage.getInstance().checkStatus(mAccount.p2p_uid);
	}

	/*all button click listener*/
	private void setAllButtonClickListener() {
		for (View b:buttons) {
			b.setOnClickListener(this);
		}
	}
	/* get device current all status */
	private void getDeviceStatus() {
		// The command id is passed as both cmdId and index; the reply is matched on cmdId in
		// onSendCmdAnswer.
		sendXmlCmd(ConstantValue.E_tsv_getDeviceStatus, ConstantValue.E_tsv_getDeviceStatus, JsonParserPeripheralList.buildGetDeviceStatus(ConstantValue.E_tsv_getDeviceStatus, m_deviceId));
	}
	/*update UI according to device current status*/
	private void updateViewStatus(int status) {
		Log.i("control", "updateViewStatus="+status);
		switch (m_deviceLayout) {
			case ConstantValue.DeviceLayoutType.TYPE_1KEY_ONOFF:
			case ConstantValue.DeviceLayoutType.TYPE_2KEY:
			case ConstantValue.DeviceLayoutType.TYPE_3KEY:
			case ConstantValue.DeviceLayoutType.TYPE_4KEY:
			case ConstantValue.DeviceLayoutType.TYPE_AIRCONDITION:
			case ConstantValue.DeviceLayoutType.TYPE_MUTI_FUN:
				for (View v:buttons) {
					// Only Buttons are drawn here; an ImageButton added in onCreate is not a Button
					// and is skipped.
					if (!(v instanceof Button))
						continue;
					Button bt = (Button) v;
					// Tags are numeric strings: thousands give the sub-index, the remainder the
					// action. Example: tag "2001" gives subIdx 2 and action 1; a non-numeric tag
					// throws NumberFormatException.
					int tag = Integer.parseInt((String)bt.getTag());
					int subIdx = tag / 1000;
					int action = tag % 1000;
					// Shift binds tighter than &, so this tests bit subIdx of status. Example:
					// status 5 (binary 101) has bit 2 set, so 4 & 5 = 4, while bit 1 is clear.
					if  ( (1 << subIdx & status) != 0)
					{
						// When the bit is set, the action-0 button looks normal and the others
						// look pressed; when it is clear this is reversed, so one button of each
						// on/off pair looks pressed.
						if (action == 0) {
							bt.setTextColor(getResources().getColor(R.color.black));
							bt.setBackgroundResource(R.drawable.selector_btn_control);
						} else {
							bt.setTextColor(getResources().getColor(R.color.white));
							bt.setBackgroundResource(R.drawable.btn_control_press);
						}
					}
					else {
						if (action == 0) {
							bt.setTextColor(getResources().getColor(R.color.white));
							bt.setBackgroundResource(R.drawable.btn_control_press);
						} else {
							bt.setTextColor(getResources().getColor (R.color.black));
							bt.setBackgroundResource (R.drawable.selector_btn_control);
						}
					}

				}
				break;
			case ConstantValue.DeviceLayoutType.TYPE_CURTAIN:
				TextView tv_status = (TextView) findViewById (R.id.tv_status);
				if (tv_status != null) {
					// The curtain status is folded into 0..2 to index off/on/half-open; example: 4
					// % 3 = 1 shows "on".
					status %= 3;
					tv_status.setText(new int[]{R.string.off, R.string.on, R.string.halfopen}[status]);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backtolast:
				finish();
				break;
			case R.id.imv_camera_shoot:
				imv_camera_shoot.setVisibility(View.GONE);
				MyAppContext.makeToast(R.string.connecting);
				if (mAccount != null) {
					switchCamera(mAccount);
				}
				break;
			case R.id.tv_setcamera:
				// The same text view toggles: unlink when a camera is linked, otherwise open the
				// camera picker.
				if (isLinkedCamera) {
					isLinkedCamera = false;
					tv_setcamera.setText(R.string.link_camera);

					// cancel linked camera
					unlinkCamera();
				}
				else {
					// show all camera list
					showCameraList();
				}
				break;
			default:
			{
				// Only Buttons without a fixed id send commands; tag "1000" sends sub-index 1 with
				// action 0.
				if (v instanceof Button) {
					int tag = Integer.parseInt((String)v.getTag());
					int action = tag % 1000;
					int subindex = tag / 1000;
					sendXmlCmd (ConstantValue.E_tsv_controlDev, ConstantValue.E_tsv_controlDev, JsonParserPeripheralList.buildControlDevice (ConstantValue.E_tsv_controlDev, m_deviceId, subindex, action));
				}
			}
		}
	}
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		// This callback can run off the UI thread, so the results are posted to the handler
		// instead of touching views here.
		switch (cmdId) {
			case ConstantValue.E_tsv_controlDev: {
				Message msg = new Message();
				msg.what = ON_CONTROL_RESULT;
				msg.arg1 = errorCode;
				handler.sendMessage(msg);
				break;
			}
			case ConstantValue.E_tsv_getDeviceStatus: {
				int status = 0;
				// On an error or missing data, status stays 0; the handler then shows a failure
				// and does not repaint.
				if (errorCode == 0 && extraData != null) {
					status = JsonParserPeripheralList.getDeviceStatus(extraData);
				}
				Log.i("control", "onSendCmdAnswer E_tsv_getDeviceStatus=" + status);
				Message msg = new Message();
				msg.what = ON_DEVSTATUS_RESULT;
				msg.arg1 = errorCode;
				msg.arg2 = status;
				handler.sendMessage(msg);
				break;
			}
			default:
				break;
		}
	}
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case ON_CONTROL_RESULT:
			{
				long now = System.currentTimeMillis();
				if (msg.arg1 == 0) {
					// Within 2 s of a relay change the success toast is skipped, since control_ok
					// was already shown for it.
					if (now - showingControlTimestamp > 2000) {
						MyAppContext.makeToast(R.string.controlling);
					}
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;
			}

			case ON_DEVSTATUS_RESULT:
				if (msg.arg1 == 0) {
					int status = msg.arg2;
					Log.i("control", "ON_DEVSTATUS_RESULT");
					updateViewStatus(status);
					MyAppContext.makeToast(R.string.ok);
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;

			case ON_DEVSTATUS_CHANGE:
			{
				int index = msg.arg1;
				int status = msg.arg2;
				Log.i("control", "ON_DEVSTATUS_CHANGE");
				// Repaints from the pushed status, then stamps the time used to hide the next
				// "controlling" toast.
				updateViewStatus(status);
				showingControlTimestamp = System.currentTimeMillis();
				MyAppContext.makeToast(R.string.control_ok);
				break;
			}

			case CONNECT_CAMERA_OK: {
				MyAppContext.makeToast(R.string.connect_ok);
			}
			break;
			// CONNECT_CAMERA codes only show a toast or a message box here; nothing changes the
			// camera state.
			case CONNECT_CAMERA_PASS_ERR:
				MyAppContext.makeToast(R.string.toast_wifi_wrong_password);
				break;
			case CONNECT_CAMERA_TIMEOUT:
				MyAppContext.makeToast(R.string.timeout);
				break;
			case CONNECT_CAMERA_NO_PER:
			case CONNECT_CAMERA_EXP:
				Utils.showMessage(FitDeviceTypeActivity.this,
								  getString(R.string.connect_fail));
				break;
		}
	}
	//---------------------NotifyParser callback-------------------------------
		@Override
	   public void onRelayStatusChanged(String deviceId, int type, int subType, int index, String name, int status) {
				// Only notifications for the current node and this device id are handled; any
				// other relay is ignored.
				String guid  = MyAppContext.getInstance().getCurrentNode().getGUID();
				if (!deviceId.equals(guid) || index != m_deviceId)
					return;
				Log.i("control", "onRelayStatusChanged status="+status);
				Message msg = new Message();
				msg.what = ON_DEVSTATUS_CHANGE;
				msg.arg1 = index;
				msg.arg2 = status;
				handler.sendMessage(msg);
			}

/**
 * Runs on a new thread started by an "ok" RET_AUTH; it opens the stream on channel 0 at the
 * current quality, then registers the monitor for audio and video on that channel.
 */
public final Runnable startVideo = new Runnable() {
		@Override
		public void run() {
				monitor.setMchannel (Integer.parseInt("0"));
				entity.setData ("0", String.valueOf(quality));
				monitor.player (ConstantsCore.eZWP2P_CMD.OPENSTREAM, entity);

				DevicesManage.getInstance().regAVListener(mAccount.p2p_uid,
																	  Integer.parseInt("0"),
																	  monitor
				);
				Log.i("camera", "monitor.player(ConstantsCore.eZWP2P_CMD.OPENSTREAM, entity)");
		}
	};

	// handles camera events delivered through the monitor
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("camera", "BroadcastReceiver action:" + action);

			// TOO_MANY_CLIENT, RET_AUTH, GET_DEVICES_STATE and RET_CLOSESTREAM act only when the
			// DID matches the current account; the other actions do not check it.
			if (action.equals("com.welteren.gcd10000.TOO_MANY_CLIENT")) {
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did)) {
					Toast.makeShort(FitDeviceTypeActivity.this, getString(R.string.fail));
				}
			} else if (action.equals("com.welteren.gcd10000.RET_AUTH")) {
				Log.e("camera", "retAuth:");
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did)) {
					String strAuthResult = intent.getStringExtra("result");
					Log.e("camera", "retAuth:" + strAuthResult);
					if (!"ok".equals(strAuthResult)) {
						Toast.makeShort(FitDeviceTypeActivity.this, getString(R.string.passworderr));
					} else {
						// The stream is opened on its own thread, not inside onReceive.
						new Thread(startVideo).start();
						Toast.makeShort(FitDeviceTypeActivity.this, "login" + getString(R.string.ok));
					}
				}
			} else if (action.equals("com.welteren.gcd10000.GET_DEVICES_STATE")) {
				String did = intent.getStringExtra("DID");
				if (!mAccount.p2p_uid.equals(did))
					return;

				int status = intent.getIntExtra("status", 0);
				Log.i("camera", "GET_DEVICES_STATE status=" + status);
				// The reported state is stored in FList only for devices it lists as local.
				if (FList.getInstance().isLocalDevice(did)) {
					FList.getInstance().setState(did, status);
				}
				// Status 1 triggers login with user "admin" and the saved password; the reply
				// comes back as RET_AUTH.
				if (status == 1) {
					DevicesManage.getInstance().verification(mAccount.p2p_uid, "admin", mAccount.password);
				}
			} else if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {
				String channel = intent.getStringExtra("channel");
				Log.e("camera", "DeviceInfo:" + channel);
			} else if (action.equals("com.welteren.gcd10000.RET_DEVICECAP")) {
				String sd = intent.getStringExtra("sd");
				String hdd = intent.getStringExtra("hdd");
				String wifi = intent.getStringExtra("wifi");
				String audio = intent.getStringExtra("audio");
				String two_way_audio = intent.getStringExtra("two_way_audio");
				String alarmin = intent.getStringExtra("alarmin");
				String alarmout = intent.getStringExtra("alarmout");
				String other = intent.getStringExtra("other");
				if ("yes".equals(sd)) {
				}
				if ("yes".equals(hdd)) {
				}
				if ("yes".equals(wifi)) {
				}
				if ("yes".equals(audio)) {
				}
				if ("yes".equals(two_way_audio)) {
				}
				if ("yes".equals(alarmin)) {
				}
				if ("yes".equals(alarmout)) {
				}
				if ("yes".equals(other)) {
				}
				// The capability values are only logged; none of them changes the screen.
				Log.i("camera", "device m_CameraCap: sd=" + sd + " hdd=" + hdd + " wifi=" + wifi + " audio=" + audio + " twowayaudio=" + two_way_audio + " alarmIn=" + alarmin + " alarmOut=" + alarmout);
			} else if (action.equals("com.welteren.gcd10000.RET_OPENSTREAM")) {
				String did = intent.getStringExtra("DID");
				String result = intent.getStringExtra("result");
				bOpenStream = "ok".equals(result);
			} else if (action.equals("com.welteren.gcd10000.RET_CLOSESTREAM")) {
				String result = intent.getStringExtra("result");
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did)) {
					// The monitor is unregistered on any close result for this camera, but the
					// screen closes only when the result is "ok".
					monitor.unregister();
					if ("ok".equals(result)) {
						finish();
					}
					Log.e("camera", "RET_CLOSESTREAM result:" + result);
				}
			}
		}
	};

	/**
	 * Kept so onItemClick can dismiss the picker after a choice.
	 */
	AlertDialog alertDialog = null;
	void showCameraList() {
		SqlLocalCameraLinkDevice sqllink=new SqlLocalCameraLinkDevice();
		// The currently linked id is passed to the adapter so the list can mark it.
		String nCurCameraId = sqllink.getCameraIdOfDevice(MyAppContext.getInstance()
				.getCurrentNode()
				.getGUID(), m_deviceId);
		SqlCameraAccouts sql = new SqlCameraAccouts(this);
		List<CameraAccount> list = sql.getCameras();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.onelistview, (ViewGroup) findViewById(R.id.layout_onelistview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
		CameraInfoItemAdapter adapter = new CameraInfoItemAdapter(this);
		adapter.setData(list);
		adapter.setCurCameraId(nCurCameraId);
		// set selected list
		myListView.setOnItemClickListener(this);
		myListView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ListView myListView = (ListView) parent.findViewById(R.id.mylistview);
		// The picked row's adapter item is a CameraAccount from sql.getCameras().
		CameraAccount account = (CameraAccount) myListView.getAdapter().getItem(position);

		imv_camera_shoot.setVisibility(View.GONE);
		// switchCamera disconnects the old camera and sets mAccount to the new one before the link
		// is saved below.
		switchCamera(account);

		isLinkedCamera = true;
		tv_setcamera.setText(R.string.unlinkcamera);
		//保存
		SqlLocalCameraLinkDevice sqllink=new SqlLocalCameraLinkDevice();
		// Saves the link under the node GUID and device id, the same key onCreate uses to find the
		// camera again.
		sqllink.updateCameraId(MyAppContext.getInstance().getCurrentNode().getGUID(), m_deviceId, account.p2p_uid);
		m_cameraId = account.p2p_uid;
		mAccount = account;
		if (alertDialog!=null) {
			alertDialog.dismiss();
			alertDialog=null;
		}
	}

	/*-----------------------------------------Camera operation----------------------------------------------*/
	private void unlinkCamera() {
		// Stops the camera before deleting the stored link; stopCamera does nothing when no
		// account is set.
		stopCamera();

		SqlLocalCameraLinkDevice sqllink=new SqlLocalCameraLinkDevice();
		sqllink.deleteDeviceLinkCamera(MyAppContext.getInstance().getCurrentNode().getGUID() , m_deviceId);
	}

	private void stopCamera() {
		if (mAccount != null) {
			DevicesManage.getInstance().disconnectDevice(mAccount.p2p_uid);
			clearReg();
			imv_camera_shoot.setVisibility(View.VISIBLE);
			// Clearing mAccount means onDestroy and clearReg skip this camera later.
			mAccount = null;
		}
	}

	private void switchCamera(CameraAccount account) {
		// A null account is ignored; otherwise the old camera is disconnected before mAccount is
		// replaced and the monitor is set up again.
		if (account != null) {
			if (mAccount != null) {
				DevicesManage.getInstance().disconnectDevice(mAccount.p2p_uid);
			}
			mAccount = account;
			initMonitor();
		}
	}
}
