/*
 * Hosts the app's main screen: a three-page pager (device list, main page, scene list) with
 * indicator dots, plus tab buttons that open other screens. The pager, dots and per-page data
 * refresh are kept in step. It picks a push registration path by language and registers itself
 * with NotifyParser and the app context for device events. While direct-link mode is on, a
 * background thread receives UDP datagrams on port 12901 and feeds their text to NotifyParser.
 * Callbacks pack their data into Messages for MyHandler, so the toasts and page changes run on the
 * handler's looper.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igexin.sdk.PushManager;
import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.services.Alarmservice;
import com.melnevik.services.NoticationService;
import com.melnevik.smart.adapters.MyFragmentStatePagerAdapter;
import com.melnevik.smart.fragments.DeviceFragment;
import com.melnevik.smart.fragments.MainFragment;
import com.melnevik.smart.fragments.SceneFragment;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.NewViewPager;

import gcm.play.android.samples.com.gcmquickstart.RegistrationIntentService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, NotifyParser.IOnLearnResult, NotifyParser.IOnTestZone,
		MyAppContext.IOnLinkDirectChange, NotifyParser.IOnSmartZoneErr
{

	/**
	 * Application singleton, cached for the Wi-Fi checks made in start_listen_device_message and
	 * inside its listener thread.
	 */
	private MyAppContext appcontext = null;
	/**
	 * UDP socket held while direct listening is on; opened in start_listen_device_message, then
	 * closed and set back to null by the listener thread when its loop ends.
	 */
	DatagramSocket datagramSocket = null;

	/**
	 * Lets refreshParams skip the host status request the first time page 1 is reported as
	 * selected.
	 */
	boolean bfirstTimeGetConfig = true;
	/**
	 * Page order is device list (0), main (1), scene list (2); refreshParams and the initial
	 * setCurrentItem(1) rely on these indexes.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	MyFragmentStatePagerAdapter adp1;
	private NewViewPager main_content_viewpager;
	MyHandler handler = null;
	FragmentManager fragManager = null;
	private MainFragment mainFragment = null;
	private DeviceFragment deviceFragment = null;
	private SceneFragment sceneFragment = null;

	private ImageView imv_setting = null;
	private ImageView imv_linkage = null;
	private ImageView imv_sensor = null;
	private ImageView imv_history = null;
	private ImageView imv_camera = null;
	private ImageView imv_fingerprint = null;
	/**
	 * The three indicator dots, indexed like the pages, so updateTabBarBackground can match dot i
	 * to page i.
	 */
	List<ImageView> tablist = new ArrayList<ImageView>();
	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final long SAME_MESSAGE_INTER = 1000L;

	/**
	 * True while the UDP listener should run; start_listen_device_message sets it and the listener
	 * thread's loop polls it to know when to stop.
	 */
	private boolean bStart = false;

	/**
	 * Message codes handled by MyHandler; callbacks package their data under one of these so
	 * display work runs on the handler's looper.
	 */
	private static final int MSG_JUMP_TO = 0;
	private static final int MSG_TEST_ZONE = 1;
	private static final int MSG_SHOW_BIND_PORT_ERROR_DIALOG = 2;
	private static final int MSG_SMARTZONE_ERROR = 12;

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a destroyed
	 * activity in memory.
	 */
	private static class MyHandler extends Handler
	{
		WeakReference<MainActivity> mActivity;

		MyHandler(MainActivity activity)
		{
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MainActivity theActivity = mActivity.get();

			switch (msg.what)
			{
			// arg1 carries the page index; the pager and the dots are moved together.
			case MSG_JUMP_TO:
			{
				theActivity.main_content_viewpager.setCurrentItem(msg.arg1);
				theActivity.updateTabBarBackground(msg.arg1);
			}
				break;
			case MSG_TEST_ZONE:
			{
				String deviceId = msg.getData().getString("deviceId");
				String zoneName = msg.getData().getString("zoneName");
				int zoneNo = msg.getData().getInt("zoneNo");

				// show only the first and last characters of the device id
				String formatDevId = deviceId.substring(0, 1) + "**"
						+ deviceId.substring(deviceId.length() - 4);

				// Example: deviceId "ABCDEFGH" is shown as "A**EFGH", that is the first character,
				// two asterisks, then the last four; deviceId needs at least four characters for
				// the second substring.
				Toast.makeText(
						theActivity,
						formatDevId + ":" + theActivity.getString(R.string.zone_no) + ":"
								+ zoneNo + " " + theActivity.getString(R.string.name) + ":" + zoneName,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_SMARTZONE_ERROR:
			{
				// The text was already built by onSmartZoneError.
				Utils.showMessage(theActivity,
						msg.getData().getString("message"));
			}
				break;
			case MSG_SHOW_BIND_PORT_ERROR_DIALOG:
			{
				// Sent from start_listen_device_message when the socket cannot bind port 12901.
				Toast.makeText(theActivity, "bind port failed",
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.i("iwtac", "MainActivity onCreate");

		setContentView(R.layout.activity_main);
		appcontext = MyAppContext.getInstance();
		// Registers this activity with the app context and marks it current; isExit is cleared
		// here and set again in onDestroy.
		appcontext.addActivity(this);
		appcontext.setCurrentActivity(this);
		appcontext.isExit = false;

		if (appcontext.getCurrentNode() != null)
			appcontext.getCurrentNode().getAlarmCenterParam().resetData();

		main_content_viewpager = (NewViewPager) findViewById(R.id.main_content_viewpager);
		main_content_viewpager
				.setOnPageChangeListener(new MyOnPageChangeListener());

		imv_setting = (ImageView) findViewById(R.id.imv_setting);
		imv_linkage = (ImageView) findViewById(R.id.imv_linkage);
		imv_sensor = (ImageView) findViewById(R.id.imv_sensor);
		imv_history = (ImageView) findViewById(R.id.imv_history);
		imv_camera = (ImageView) findViewById(R.id.imv_camera);
		imv_fingerprint=(ImageView)findViewById(R.id.imv_fingerprint);

		ImageView page1_dot = (ImageView) findViewById(R.id.page1_dot_imv);
		ImageView page2_dot = (ImageView) findViewById(R.id.page2_dot_imv);
		ImageView page3_dot = (ImageView) findViewById(R.id.page3_dot_imv);

		imv_setting.setOnClickListener(this);
		imv_linkage.setOnClickListener(this);
		imv_sensor.setOnClickListener(this);
		imv_history.setOnClickListener(this);
		imv_camera.setOnClickListener(this);
		imv_fingerprint.setOnClickListener(this);

		tablist.clear();
		tablist.add(page1_dot);
		tablist.add(page2_dot);
		tablist.add(page3_dot);
		Log.i("iwtac", "MainActivity onCreate6");

		mainFragment = new MainFragment();
		deviceFragment = new DeviceFragment();
		sceneFragment = new SceneFragment();

		fragManager = getSupportFragmentManager();// 只要MainActivity继承了FragmentActivty就可以获得
		fragments.add(deviceFragment);
		fragments.add(mainFragment);
		fragments.add(sceneFragment);

		// The adapter takes the fragments in the order above, so item 1 opens on the main
		// fragment.
		adp1 = new MyFragmentStatePagerAdapter(fragManager, fragments);
		main_content_viewpager.setAdapter(adp1);
		main_content_viewpager.setCurrentItem(1);

		// Simplified Chinese initializes the PushManager SDK with NoticationService. Every other
		// language registers through the GCM registration service, and only when Play services are
		// available.
		if (MyAppContext.getInstance().getLanguageCode() == ConstantValue.language.e_language_zh_Hans)
		{
			PushManager.getInstance().initialize(this.getApplicationContext(),
					NoticationService.class);
		}
		else
		{
			// 用于第三方(如GOOGLE ANDROID)推送
			if (checkPlayServices())
			{
				Log.i("iwtac", "checkPlayServices ok");
				// Start IntentService to register this application with GCM.
				Intent intent = new Intent(this,
						RegistrationIntentService.class);
				startService(intent);
			}
			else
			{
				Log.i("iwtac", "checkPlayServices failed");
			}
		}

		// Created before the listeners and the listener start below, because those callbacks and a
		// bind failure all post to this handler.
		handler = new MyHandler(this);

		NotifyParser.GetInstance().setOnLearnResultListener(this);
		NotifyParser.GetInstance().setOnTestZoneListener(this);
		NotifyParser.GetInstance().setSmartZonErrListener(this);
		MyAppContext.getInstance().setLinkDirectListener(this);
		// Starts the UDP listener at once if the app is already in direct-link mode; later changes
		// arrive through onDirectLinkChange.
		if (MyAppContext.getInstance().isLinkDirectly())
			start_listen_device_message(true);
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
	 * error dialog, and any other problem finishes the activity; both return false.
	 */
	private boolean checkPlayServices()
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (apiAvailability.isUserResolvableError(resultCode))
			{
				apiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Log.i("MainActivity", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		Log.i("iwtrace", "main activity destory");
		// Clears the direct-link listener so the app context stops calling back into this
		// activity. Stopping then clears bStart, and the thread closes the socket within one
		// receive timeout.
		MyAppContext.getInstance().isExit = true;
		MyAppContext.getInstance().setLinkDirectListener(null);
		start_listen_device_message(false);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.i("iwtrace", "main activity onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		Log.i("iwtrace", "MainActivity onResume");
		// With no login id and no direct link, the alarm service is told the login state is
		// 0/false. When the main page is showing, host status is requested on every resume.
		if (MyAppContext.getInstance().hLoginId == 0
				&& !MyAppContext.getInstance().isLinkDirectly()
				&& Alarmservice.getInstance() != null)
			Alarmservice.getInstance().onLoginSate(0, false);
		if (main_content_viewpager.getCurrentItem() == 1
				&& Alarmservice.getInstance() != null)
			Alarmservice.getInstance().getHostStatus();

		super.onResume();
	}

	public void showNetworkNotice(boolean isOnline)
	{
	}

	@Override
	public void onSmartZoneError(String deviceId, int zoneNo, String zoneName)
	{
		// Example: device "D1", zone 3, name "Door" gives "D1 " plus the check text, a CRLF, the
		// zone label, then "3 Door". The text is shown through the handler.
		String message = deviceId + " "
				+ getString(R.string.need_check_smartzone) + "\r\n"
				+ getString(R.string.zone_no) + zoneNo + " " + zoneName;
		Log.i("notify", "onSmartZoneError " + message);
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("message", message);
		msg.what = MSG_SMARTZONE_ERROR;
		msg.setData(data);

		handler.sendMessage(msg);
	}

	/**
	 * Gives the dot at pageindex dot_2 and every other dot dot_1; for page 2 the dots read dot_1,
	 * dot_1, dot_2.
	 */
	private void updateTabBarBackground(int pageindex)
	{
		for (int i = 0; i < tablist.size(); i++)
		{
			if (i == pageindex)
				tablist.get(i).setImageResource(R.drawable.dot_2);
			else
				tablist.get(i).setImageResource(R.drawable.dot_1);
		}
	}

	/**
	 * On each page selection, moves the highlighted dot and refreshes the data of the page now
	 * shown.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		int lastPage = 1;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageSelected(int page)
		{
			updateTabBarBackground(page);
			refreshParams(page, false);
		}
	}

	/**
	 * Page 0 reloads the device list and page 2 reloads the scene list. Page 1 asks the alarm
	 * service for host status, except the first time it is reported.
	 */
	private void refreshParams(int page, boolean set)
	{
		Log.i("page", page + "");
		switch (page)
		{
		case 0:
			deviceFragment.initDeviceList();
			break;
		case 1:
			if (bfirstTimeGetConfig)
				bfirstTimeGetConfig = false;
			else
			{
				Alarmservice.getInstance().getHostStatus();
			}
			break;
		case 2:
			sceneFragment.initSceneList();
			break;
		}
	}

	/**
	 * A call with the state already in effect returns at once. Starting needs usable Wi-Fi and a
	 * bound socket; if either fails, bStart is put back to false so a later call can try again.
	 * Stopping only clears bStart, and the running thread notices within the 500 ms receive
	 * timeout.
	 */
	private synchronized void start_listen_device_message(boolean bstart)
	{
		if (bStart == bstart)
			return;
		bStart = bstart;
		if (bstart)
		{
			boolean isWifiUsable = MyAppContext.isWiFiActive(appcontext);
			if (!isWifiUsable)
			{
				bStart = false;
				return;
			}
			if (datagramSocket == null)
			{
				try
				{
					// The 500 ms timeout makes receive throw a SocketTimeoutException, caught
					// below as an IOException, so the loop rechecks bStart at least twice a
					// second.
					datagramSocket = new DatagramSocket(12901);
					datagramSocket.setReuseAddress(false);

					// 设置接收超时时间
					datagramSocket.setSoTimeout(500);

				}
				catch (SocketException e)
				{
					e.printStackTrace();
					// A bind failure shows a toast through the handler and leaves listening off.
					handler.sendEmptyMessage(MSG_SHOW_BIND_PORT_ERROR_DIALOG);
					bStart = false;
					return;
				}
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i("thread", "enter thread start_listen_device_message");

					// One 1024-byte buffer is reused for every datagram; longer datagrams are cut
					// to its size.
					byte[] message = new byte[1024];
					DatagramPacket datagramPacket = new DatagramPacket(message,
							message.length);

					while (bStart)
					{
						boolean isWifiUsable = MyAppContext
								.isWiFiActive(appcontext);
						// Without Wi-Fi the loop sleeps 50 ms and checks again instead of calling
						// receive.
						if (!isWifiUsable)
						{
							try
							{
								Thread.sleep(50);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							continue;
						}
						// receive shrinks the packet length to the last datagram's size, so it is
						// reset to the full buffer before each call.
						datagramPacket.setLength(message.length);
						try
						{
							datagramSocket.receive(datagramPacket);
						}
						catch (IOException e)
						{
							continue;
						}
						// Decodes with the platform default charset; each datagram, trimmed of
						// surrounding whitespace, goes to NotifyParser as one message.
						String strMsg = new String(datagramPacket.getData(), 0,
								datagramPacket.getLength());
						if (strMsg != null)
						{
							strMsg = strMsg.trim();
							Log.i("thread",
									"get message:" + strMsg + " message lenght="
											+ strMsg.length());
						}
						if (strMsg != null)
							NotifyParser.GetInstance().setOneMessage(strMsg);
					}
					// Reached once bStart is false; this thread closes the socket and clears the
					// field.
					if (datagramSocket != null)
					{
						Log.i("thread", "datagramSocket.close()");
						datagramSocket.close();
						datagramSocket = null;
						System.gc();
					}
					Log.i("thread",
							"leave thread start_listen_device_message");
				}
			}).start();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and stops the app context; returning true keeps the default
		// back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			finish();

			MyAppContext.getInstance().stop();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		// Every tab except the camera needs a selected node whose online flag is not "0".
		// Otherwise a toast is shown and nothing opens.
		case R.id.imv_setting:
		{
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);
				return;
			}
			if (MyAppContext.getInstance().getCurrentNode().getOnline()
					.equals("0"))
			{
				MyAppContext.makeToast(R.string.offline);
				return;
			}

			Intent intent = new Intent(this, HostConfigActivity.class);

			startActivity(intent);
		}

			break;
		case R.id.imv_linkage:
		{
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);
				return;
			}
			if (MyAppContext.getInstance().getCurrentNode().getOnline()
					.equals("0"))
			{
				MyAppContext.makeToast(R.string.offline);
				return;
			}

			Intent intent = new Intent(this, IfthenListActivity.class);

			startActivity(intent);
		}

			break;
		case R.id.imv_sensor:
		{
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);
				return;
			}
			if (MyAppContext.getInstance().getCurrentNode().getOnline()
					.equals("0"))
			{
				MyAppContext.makeToast(R.string.offline);
				return;
			}

			Intent intent = new Intent(this, SensorListActivity.class);

			startActivity(intent);
		}
			break;
		case R.id.imv_fingerprint:
		{
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);
				return;
			}
			if (MyAppContext.getInstance().getCurrentNode().getOnline()
					.equals("0"))
			{
				MyAppContext.makeToast(R.string.offline);
				return;
			}

			Intent intent = new Intent(this, FingerPrintLockListActivity.class);

			startActivity(intent);
		}
			break;
		case R.id.imv_history:
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);
				return;
			}
			if (MyAppContext.getInstance().getCurrentNode().getOnline()
					.equals("0"))
			{
				MyAppContext.makeToast(R.string.offline);
				return;
			}

			Intent intent = new Intent(this, HistoryActivity.class);

			startActivity(intent);
			break;
		// The camera list opens without the node checks.
		case R.id.imv_camera:
			Intent intent2 = new Intent(this, CameraListActivity.class);

			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onTestZone(String deviceId, int index, String name)
	{
		// Hands the zone test to MyHandler, which shows the masked device id, zone number and name
		// in a short toast.
		Message msg = new Message();
		msg.what = MSG_TEST_ZONE;
		Bundle data = new Bundle();
		data.putString("zoneName", name);
		data.putInt("zoneNo", index);
		data.putString("deviceId", deviceId);

		msg.setData(data);

		handler.sendMessage(msg);
	}

	@Override
	public void onLearnResult(String deviceId, int index, int status,
			String name)
	{
		// Broadcasts only for the currently selected node, sending name, zone number, device id
		// and status as extras with the TSV_NEW_ZONE action.
		if ( deviceId.equals(appcontext
				.getCurrentNode().getGUID()))
		{
			Intent intent3 = new Intent();
			intent3.setAction("com.melnevik.action.TSV_NEW_ZONE");
			intent3.putExtra("cmd", ConstantValue.Device_Cmd_NewZone);
			intent3.putExtra("zoneName", name);
			intent3.putExtra("zoneNo", index);
			intent3.putExtra("deviceId", deviceId);
			intent3.putExtra("status", status);
			sendBroadcast(intent3);
		}
	}

	/**
	 * Called by the app context when direct-link mode is entered or left; starts or stops the UDP
	 * listener to match.
	 */
	@Override
	public void onDirectLinkChange(boolean enter)
	{
		start_listen_device_message(enter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
