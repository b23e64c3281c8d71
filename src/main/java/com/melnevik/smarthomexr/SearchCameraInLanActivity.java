/*
 * Scans the local Wi-Fi network for cameras and lists the ones found so they can be added. With
 * Wi-Fi on, setUpView computes the subnet broadcast address, holds a multicast lock, starts a
 * 30-second timeout and posts RADARDING_START. That message points ShakeManager at the address
 * with a 10-second search and this activity's handler. ShakeManager replies with message 18, whose
 * JSON ip and DID are filtered, stored in deviceMap and list, and pushed to the adapter. Tapping
 * an entry opens AddCameraActivity, whose result either closes this screen or clears the results
 * and scans again; timers are cancelled in onStop, and the search and lock are stopped in
 * onDestroy.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.entity.DeviceVO;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.global.NpcCommon;
import com.welteren.gcd10000.scan.radar.SearchDevicesView;
import com.evsatro.common.tools.util.Tools;
import com.melnevik.smart.adapters.LanScanAdapter;
import com.melnevik.smart.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SearchCameraInLanActivity extends Activity implements AdapterView.OnItemClickListener {

	private Context context;

	/**
	 * Set when a scan starts; search results in message 18 are ignored while it is false, for
	 * example when Wi-Fi was off.
	 */
	private boolean isRadaring = false;

	private static final String TAG = SearchCameraInLanActivity.class.getSimpleName();
	private static final int RADARDING_START = 1;
	private static final int SEARCH_OUT_VOICE = 2;
	/**
	 * Shares the value 2 with SEARCH_OUT_VOICE, but the two go to different handlers (mHandler and
	 * voiceHandler).
	 */
	private static final int TIMEOUT_SHOWDIALOG = 2;
	
	private ListView lv_lan_scan;
	private SearchDevicesView sdv_lan_scan;
	private LanScanAdapter lanScanAdapter;

	/**
	 * Maps each found IP to its DID, so a device that answers more than once is added only once.
	 */
	private Map<String, String> deviceMap = new HashMap<String, String>();
	private List<DeviceVO> list = new ArrayList<DeviceVO>();
	private int deviceViewNum = 8;
	Timer mTimer;

	Timer timeOutTimer;
	WifiManager.MulticastLock multicastLock;
	/**
	 * Broadcast address from allowMulticast; it is null if the address could not be built, and
	 * RADARDING_START reads it.
	 */
	InetAddress host;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_lan_scan);
		this.context = this;
		initView();
		setUpView();
	}

	// 侦听发送消息
	private Handler voiceHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			return false;
		}
	});


	// RADARDING_START:开启雷达线程
	// TIMEOUT_SHOWDIALOG 30秒后弹框提示
	// 17/18: messages posted back by ShakeManager
	private Handler mHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					// Registers this handler with ShakeManager before the search starts, so
					// ShakeManager's reply messages arrive in this callback.
					case RADARDING_START:
						ShakeManager.getInstance().setHandler(mHandler);
						ShakeManager.getInstance().setSearchTime(10 * 1000);
						ShakeManager.getInstance().setAddress(host.getHostAddress());
						ShakeManager.getInstance().shaking();
						break;
					case TIMEOUT_SHOWDIALOG:
						viewDialog();
						break;
					case 17:
						Log.e(TAG, "测试是否显示");
						break;
					case 18:
						// Results that arrive before a scan has started are dropped.
						if (isRadaring) {
							String msgStr = msg.obj.toString();
							if(!Tools.isEmpty(msgStr)){
								try {
									JSONObject json = new JSONObject(msgStr);
									String ip = json.getString("ip");
									String did = json.getString("DID");
									// A DID is accepted when it is non-empty, its characters 1 to
									// 4 match ZWYZ or GLSP ignoring case, its length is 17 or 19,
									// it is not already a local device and its IP is new. A DID
									// shorter than 5 characters makes substring throw, and the
									// catch below skips that result.
									if (!Tools.isEmpty(did)
											&& ("ZWYZ".equalsIgnoreCase(did.substring(1, 5)) || "GLSP"
													.equalsIgnoreCase(did.substring(1, 5)))
											&& (19 == did.length() || 17 == did.length())
											&& !FList.getInstance().isLocalDevice(did)
											&& !deviceMap.containsKey(ip)) {
										deviceMap.put(ip, did);
										Message msgVoice = new Message();
										msgVoice.what = SEARCH_OUT_VOICE;
										voiceHandler.sendMessage(msgVoice);
										// The DeviceVO pairs the current user id with the DID;
										// list also backs the adapter and is indexed by position
										// in onItemClick.
										list.add(new DeviceVO(NpcCommon.getUserID(context), did));
										Log.i(TAG, "search-result:ip=" + ip + ",DID=" + did);
										lanScanAdapter.update(list);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

					}
					break;
				}
				return false;
			}

	});

	private int radarVoiceId, deviceVoiceId;

	private void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(R.string.search_lan);
		((TextView) findViewById(R.id.tv_save)).setVisibility(View.GONE);
		
        ImageView backtolast = (ImageView) findViewById(R.id.backtolast);
        backtolast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_lan_scan = (ListView) findViewById(R.id.lv_lan_scan);
        sdv_lan_scan = (SearchDevicesView) findViewById(R.id.sdv_lan_scan);

		sdv_lan_scan.setWillNotDraw(false);
		// The radar view starts in searching state, and setUpView turns it off when Wi-Fi is
		// disabled.
		sdv_lan_scan.setSearching(true);
		lv_lan_scan.setOnItemClickListener(this);
		lanScanAdapter = new LanScanAdapter(SearchCameraInLanActivity.this,list);
		lv_lan_scan.setAdapter(lanScanAdapter);
	}

	/**
	 * Without Wi-Fi no scan starts and host stays unset; otherwise the broadcast address is
	 * computed before the timeout and the scan begin.
	 */
	private void setUpView() {

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			sdv_lan_scan.setSearching(false);
			Toast.makeShort(SearchCameraInLanActivity.this, getString(R.string.wifidiscon));
		} else {
			host = allowMulticast();
			startTimaOut();
			isRadaring = true;
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the timers are cancelled here; ShakeManager is stopped and the multicast lock
		// released in onDestroy.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if(timeOutTimer!= null){
			timeOutTimer.cancel();
		}
		stopRadarVideo();
	}

	private void stopRadarVideo() {
	}
	
	/**
	 * Schedules the timeout, then posts RADARDING_START from a new thread; the scan itself starts
	 * on the main thread, where mHandler was created.
	 */
	public void startTimaOut() {
		excuteTimeOutTimer();
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = RADARDING_START;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

	/**
	 * Fires once after 30000 ms and posts TIMEOUT_SHOWDIALOG only if no device has been found by
	 * then; each call stores a new Timer in the field.
	 */
	public void excuteTimeOutTimer() {
        timeOutTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                if(list.size()<=0) {
                    Message msg = new Message();
                    msg.what = TIMEOUT_SHOWDIALOG;
                    mHandler.sendMessage(msg);
                }
            }
        };
        timeOutTimer.schedule(mTask,30*1000);
    }

    
    /**
     * Posts RADARDING_START every 5000 ms after a 4000 ms delay until mTimer is cancelled in
     * onStop.
     */
    public void excuteTimer() {
        mTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = RADARDING_START;
                mHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(mTask, 4 * 1000, 5* 1000);
    }
    

	private void viewDialog() {
		Utils.showMessage(SearchCameraInLanActivity.this, getString(R.string.timeout));

	}

	/**
	 * Creates the multicast lock once and acquires it if it is not held, then builds the subnet
	 * broadcast address from DHCP data.
	 */
	private InetAddress allowMulticast() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (multicastLock == null) {
			multicastLock = wm.createMulticastLock("multicast.test");
		}

		// broadcast address of the current Wi-Fi subnet
		DhcpInfo d = wm.getDhcpInfo();
		// Sets all host bits: ipAddress & netmask keeps the network part and ~netmask fills the
		// rest. For a mask whose low three bytes are 0xFF and top byte is 0x00, ~netmask is
		// 0xFF000000, so only the top byte becomes 0xFF.
		int broadcast = (d.ipAddress & d.netmask) | ~d.netmask;

		// The loop puts the least significant byte in quads[0]; with the mask above, quads[3] is
		// 0xFF, giving an address ending in .255.
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		if (!multicastLock.isHeld()) {
			multicastLock.acquire();
		}
		InetAddress inetAddress = null;
		try {
			// getByAddress with four bytes does no name lookup; on UnknownHostException the method
			// returns null.
			inetAddress = InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return inetAddress;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceVO deviceVO = list.get(position);
		Intent intent = new Intent(SearchCameraInLanActivity.this, AddCameraActivity.class);
		intent.putExtra("DID", deviceVO.getDid());
		intent.putExtra("lan", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 or result code 1 triggers this. With exactly one device found the screen
		// closes; otherwise the results are cleared and setUpView starts a new scan and timeout.
		if (requestCode == 1 || resultCode == 1) {
			if (list.size() == 1)
			finish();
			else {
				list.clear();
				deviceMap.clear();
				lanScanAdapter.update(list);
				setUpView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != timeOutTimer)
			timeOutTimer.cancel();
		
		// Stops the ShakeManager search and releases the multicast lock if it is held, so
		// multicast reception does not stay enabled after the screen is gone.
		ShakeManager.getInstance().stopShaking();
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
	}
}
