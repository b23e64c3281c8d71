/*
 * Shows the live view of one camera, looked up by the "cameraId" intent extra in the local camera
 * table, and lets the user toggle sound, recording and stream quality. Startup is a chain.
 * onCreate calls initMonitor, which registers the monitor and this activity as AV listeners and
 * asks the device manager singleton for the device status. The broadcast receiver then verifies
 * the login when the status is 1. On a successful auth reply it requests capabilities and runs
 * startVideo on a new thread to open the stream. Capability replies set the flags that gate the
 * sound and talk controls. Quality changes go out as a command, and their reply persists the value
 * and refreshes the label through a handler message.
 */
package com.melnevik.smarthomexr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.ECEntity;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.YuvVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.entity.ChannelVO;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.global.NpcCommon;
import com.welteren.gcd10000.widget.device.MonitorView;
import com.evsatro.common.tools.util.Tools;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.ZviewIpcamDeviceCap;
import com.melnevik.smart.sql.SqlCameraAccouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: View Camera
 */
public class CameraViewActivityA extends BaseActivity implements OnClickListener, OnTouchListener,
		IAVListener
{
	/**
	 * Values of Message.what handled in onHandleMessage; each picks a toast or a refresh of the
	 * stream type label.
	 */
	private static final int CONNECT_CAMERA_OK = 1;
	private static final int CONNECT_CAMERA_FAIL = 2;
	private static final int CONNECT_CAMERA_PASS_ERR = 3;
	private static final int CONNECT_CAMERA_TIMEOUT = 4;
	private static final int CONNECT_CAMERA_NO_PER = 5;
	private static final int CONNECT_CAMERA_EXP = 6;
	private static final int IMAGE_RESOLUTION_CHANGE = 7;
	private static String outFilepath = "";
	private Context mContext;
	private PopupWindow mPopupWindow;
	/**
	 * Filled from the intent in onCreate and used by onDestroy to disconnect the device, so it is
	 * passed as given even when the account lookup failed.
	 */
	private String m_cameraId = "";
	CheckBox cb_sound;
	TextView tv_stream_type;
	MonitorView monitorView;
	FrameLayout fl_head = null;
	LinearLayout ll_monitor_content = null;
	CameraAccount mAccount;
	ImageButton bt_record = null;
	ImageButton bt_talk = null;
	ImageButton bt_shoot = null;
	ImageView backtolast=null;
	/**
	 * All capability flags start false and are set only by the RET_DEVICECAP branch of the
	 * receiver. Until that reply arrives, the sound checkbox and talk button show the unsupported
	 * toast.
	 */
	ZviewIpcamDeviceCap m_CameraCap = new ZviewIpcamDeviceCap();
	/**
	 * Flipped by the record button on the UI side and read in updateMoreDataAVInfo for every
	 * incoming AV packet.
	 */
	boolean isRecording = false;
	/**
	 * Set when a quality option is picked and cleared when the RET_SET_DEVICEQUALITY reply
	 * arrives. While it is true, incoming packets stop recording instead of feeding it.
	 */
	boolean isChangingResolution = false;
	public int channelCurSelected = 0;
	private int screenType = 4;
	private boolean isFullScreen = true;
	/**
	 * One entity is reused for both the set-quality and open-stream commands; setData overwrites
	 * its channel and quality before each player call.
	 */
	public ECEntity.Player entity = new ECEntity.Player();
	private GestureDetector gestureDetector;
	private boolean bOpenStream = false;
	/**
	 * Kept as a string because entity.setData and the audio stream calls take it that way; it is
	 * parsed to an int for the monitor channel and listener registration.
	 */
	private String channel = "0";
	/**
	 * Quality codes match setStreamTypeText and the popup options: 6 is high definition, 5 is
	 * smooth and 1 is standard. onCreate replaces the default with the account's lastStreamTyp.
	 */
	public int quality = 6;
	public Map<Integer, Boolean> openStreamMap = new HashMap<Integer, Boolean>();
	public Monitor monitor = null;
	public List<ChannelVO> channelList = new ArrayList<ChannelVO>();
	public Bitmap m_lastBmp = null;
	public YuvVO m_lastYuv = null;
	/**
	 * While true, the touch listener installed by touchOperateListener consumes every touch and
	 * shows a failure toast instead of passing gestures on.
	 */
	public boolean isOpenVideo = true;
	public boolean isStartVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView, so the live view keeps the screen on and
		// hides the status bar from the first frame.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_camera_liveview);
		Log.i("camera", "CameraViewActivityA onCreate");
		mContext = this;
		m_cameraId = getIntent().getStringExtra("cameraId");
		monitor = (Monitor) findViewById(R.id.monitor_view);
		ll_monitor_content = (LinearLayout) findViewById(R.id.ll_monitor_content);
		fl_head = (FrameLayout) findViewById(R.id.fl_head);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		bt_record = (ImageButton) findViewById(R.id.bt_record);
		bt_talk = (ImageButton) findViewById(R.id.bt_talk);
		bt_shoot = (ImageButton) findViewById(R.id.bt_shoot);
		backtolast=(ImageView)findViewById(R.id.backtolast);
		tv_stream_type = (TextView) findViewById(R.id.tv_stream_type);
		backtolast.setOnClickListener(this);
		cb_sound.setChecked(false);
		cb_sound.setOnClickListener(this);
		bt_record.setOnClickListener(this);
		// The talk button gets a touch listener rather than a click listener, so that press and
		// release events reach onTalkMontionEvent.
		bt_talk.setOnTouchListener(this);
		bt_shoot.setOnClickListener(this);
		tv_stream_type.setOnClickListener(this);
		// Sizing runs before the account lookup, so the monitor has its 16:9 size even when no
		// camera is found.
		initDisplayLayout();
		gestureDetector = new GestureDetector(this, onGestureListener);
		// With a missing or empty id, or no matching row, mAccount stays null: the monitor is not
		// initialised and the stream type label keeps its layout visibility.
		if (m_cameraId != null && !m_cameraId.equals(""))
		{
			SqlCameraAccouts sql = new SqlCameraAccouts(this);
			mAccount = sql.getCamera(m_cameraId);
			if (mAccount != null)
			{
				TextView tv_title = (TextView)findViewById(R.id.tv_title);
				tv_title.setText(mAccount.camera_name);
				// Restoring the last stream type here means both the label and the open-stream
				// request in startVideo use the quality the user chose previously.
				quality = mAccount.lastStreamTyp;
				initMonitor();
				setStreamTypeText();
			}
		}
	}

	/**
	 * Teardown order: disconnect the device by id, drop the monitor's listener registration and
	 * clear its drawing, then stop any recording.
	 */
	@Override
	protected void onDestroy() {
		DevicesManage.getInstance().disconnectDevice(m_cameraId);
		clearReg();
		monitor.recordStop();
		super.onDestroy();
	}

	/**
	 * The monitor height is a 16:9 fraction of the screen width using integer division, e.g. width
	 * 1080 gives 1080*9/16 = 607 (607.5 truncated).
	 */
	protected void initDisplayLayout() {
		int W = MyAppContext.screen_width;
		monitor.getLayoutParams().width = W;
		monitor.getLayoutParams().height = W * 9 / 16;
		ll_monitor_content.getLayoutParams().width = W;
		ll_monitor_content.getLayoutParams().height = W * 9 / 16;
	}

	public void savePic() {
	};

	/**
	 * Requires mAccount to be non-null. clearReg runs first because it unregisters using the
	 * monitor's current channel, before setMchannel changes it. The monitor then receives the
	 * device uid, password and channel, plus the last screenshot as a placeholder frame.
	 * checkStatus comes last, after both listeners are registered; the receiver's
	 * GET_DEVICES_STATE branch continues from the status reply.
	 */
	public void initMonitor() {
		Log.i("camera", "initMonitor");
		clearReg();
		monitor.support_zoom = true;
		monitor.setReceiver(receiver);
		monitor.setDID(mAccount.p2p_uid);
		monitor.setPassword(mAccount.password);
		monitor.setMchannel(Integer.parseInt(channel));
		// BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, and
		// that null is passed to updateVFrame as is.
		Bitmap bm = BitmapFactory.decodeFile(mAccount.screenshoot_fileName);
		monitor.updateVFrame(bm, true);
		// Registers this activity under channel value 10000, separately from the monitor's own
		// registration on the camera channel below.
		DevicesManage.getInstance().regAVListener(mAccount.p2p_uid, 10000, this);
		DevicesManage.getInstance().regAVListener(mAccount.p2p_uid, Integer.parseInt(channel), monitor);
		monitor.isPTZCap = true;
		DevicesManage.getInstance().checkStatus(mAccount.p2p_uid);
	}

	/**
	 * Unregisters only when an account exists, using the monitor's current channel, but always
	 * clears the monitor's drawing.
	 */
	private void clearReg() {
		if (mAccount != null)
			DevicesManage.getInstance().unregAVListener(mAccount.p2p_uid, monitor.getMchannel(), monitor);
		monitor.clearDraw();
	}

	/**
	 * Opens audio on the current channel; the receiver's RET_AUDIOSTART branch reports the outcome
	 * through openAudioResult.
	 */
	void startIpcamAudio() {
		DevicesManage.getInstance().openAudioStream(mAccount.p2p_uid, channel);
	}

	/**
	 * Closes audio on the current channel; the outcome is reported through the RET_AUDIOSTOP
	 * branch and closeAudioResult.
	 */
	void stopIpcamAudio() {
		DevicesManage.getInstance().closeAudioStream(mAccount.p2p_uid, channel);
	}

	@Override
	public void onBackPressed() {
		savePic();
		super.onBackPressed();
	}

	/**
	 * Portrait keeps the 16:9 width-based size and shows the header. Any other orientation fills
	 * the whole display and hides the header, e.g. a 1920x1080 landscape display gives a 1920x1080
	 * monitor.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);     
       int W = mDisplayMetrics.widthPixels;
       int H = mDisplayMetrics.heightPixels;
       Log.i("configchange", "w=" + W + "  h=" + H);
       if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			monitor.getLayoutParams().width = W;
			monitor.getLayoutParams().height = W * 9 / 16;
			ll_monitor_content.getLayoutParams().width = W;
			ll_monitor_content.getLayoutParams().height = W * 9 / 16;
			fl_head.setVisibility(View.VISIBLE);
		} else {
			monitor.getLayoutParams().width = W;
			monitor.getLayoutParams().height = H;
			ll_monitor_content.getLayoutParams().width = W;
			ll_monitor_content.getLayoutParams().height = H;
			fl_head.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles the main buttons and also the three quality options inside the popup, which register
	 * this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			savePic();
			finish();
			break;
		case R.id.cb_sound: {
			CheckBox cb = (CheckBox) v;
			// If capabilities have not arrived or the camera has no audio, the checkbox is
			// reverted so its state never claims sound is on.
			if (!m_CameraCap.hasAudio) {
				MyAppContext.makeToast(R.string.unsupport);
				cb.setChecked(false);
				break;
			}
			if (cb.isChecked()) {
				startIpcamAudio();
			} else {
				stopIpcamAudio();
			}
		}
			break;
		case R.id.tv_stream_type:
			showStreamChangeWindow();
			break;
		// Only flips the flag and the button background; the actual recording happens in
		// updateMoreDataAVInfo as packets arrive.
		case R.id.bt_record:
			if (!isRecording) {
				isRecording = true;
				v.setBackgroundResource(R.drawable.portrait_pause_p);
			} else {
				isRecording = false;
				v.setBackgroundResource(R.drawable.portrait_pause);
			}
			break;
		// Each quality option updates the field at once, marks a change as pending, sends the
		// command and dismisses the popup. The value is persisted only when the device replies
		// "ok" in setImageQualityResult.
		case R.id.tv_stream_720p:
			quality = 6;
			isChangingResolution = true;
			setDeviceImageQuality(quality);
			mPopupWindow.dismiss();
			break;
		case R.id.tv_standard:
			quality = 1;
			isChangingResolution = true;
			setDeviceImageQuality(quality);
			mPopupWindow.dismiss();
			break;
		case R.id.tv_smooth:
			quality = 5;
			isChangingResolution = true;
			setDeviceImageQuality(quality);
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter shadows the field. For example, quality 5 on channel "0" fills the entity with
	 * ("0", "5") before the set-quality command is sent.
	 */
	private void setDeviceImageQuality(int quality) {
		entity.setData(channel, String.valueOf(quality));
		// 205: set image quality command
		monitor.player(ConstantsCore.eZWP2P_CMD.SET_QUALITY, entity);
	}

	@SuppressLint("NewApi")
	public void cutMonitor(int channel) {
	}

	/**
	 * A new popup is inflated on every call, and mPopupWindow holds the latest one so the option
	 * clicks in onClick dismiss the window that is showing.
	 */
	private void showStreamChangeWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.menu_change_stream, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandle = false;
				// Only the first ACTION_DOWN of the menu key closes the popup; repeats and other
				// keys return false and are not consumed.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					isHandle = true;
				}
				return isHandle;
			}
		});
		((TextView)popupView.findViewById(R.id.tv_stream_720p)).setOnClickListener(this);
		((TextView)popupView.findViewById(R.id.tv_standard)).setOnClickListener(this);
		((TextView)popupView.findViewById(R.id.tv_smooth)).setOnClickListener(this);
		mPopupWindow.showAsDropDown(tv_stream_type);
	}

	/**
	 * A null account hides the label. Quality values other than 6, 5 or 1 leave the label's text
	 * and visibility unchanged.
	 */
	private void setStreamTypeText() {
		if (null == mAccount) {
			tv_stream_type.setVisibility(View.GONE);
		} else {
			switch (quality) {
			case 6:
				tv_stream_type.setText(R.string.highdefinition);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			case 5:
				tv_stream_type.setText(R.string.smooth);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv_stream_type.setText(R.string.standard);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * CONNECT_CAMERA_FAIL falls through with no toast; IMAGE_RESOLUTION_CHANGE comes from the
	 * quality reply handlers and only refreshes the label.
	 */
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case CONNECT_CAMERA_OK:
			MyAppContext.makeToast(R.string.connect_ok);
			setStreamTypeText();
			break;
		case CONNECT_CAMERA_NO_PER:
		case CONNECT_CAMERA_EXP:
			MyAppContext.makeToast(R.string.connect_fail);
			break;
		case CONNECT_CAMERA_PASS_ERR:
			MyAppContext.makeToast(R.string.toast_wifi_wrong_password);
			break;
		case CONNECT_CAMERA_TIMEOUT:
			MyAppContext.makeToast(R.string.timeout);
			break;
		case CONNECT_CAMERA_FAIL:
			break;
		case IMAGE_RESOLUTION_CHANGE:
			setStreamTypeText();
			break;
		}
	}

	/**
	 * Every touch event on the talk button arrives here, down, move and up alike. Returning false
	 * leaves the button's normal touch handling in place.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		switch (v.getId()) {
		case R.id.bt_talk:
			if (!m_CameraCap.hasTwoWayAudio) {
				MyAppContext.makeToast(R.string.unsupport);
				break;
			}
			onTalkMontionEvent(event);
			break;
		}
		return false;
	}

	private void onTalkMontionEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		default:
			break;
		}
	}

	/**
	 * Disables zoom on the given monitor. While isOpenVideo is true, each touch is consumed with a
	 * failure toast. Otherwise the touched monitor's channel becomes the selected channel and the
	 * event is forwarded to the gesture detector.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void touchOperateListener(Monitor view) {
		view.support_zoom = false;
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean ret;
				if (isOpenVideo) {
					Toast.makeShort(CameraViewActivityA.this, getString(R.string.fail));
					ret = true;
				} else {
					channelCurSelected = ((Monitor) view).getMchannel();
					ret = gestureDetector.onTouchEvent(event);
				}
				return ret;
			}
		});
	}
	
	/**
	 * Gestures act on the monitor whose channel was recorded by the touch listener. A fling only
	 * shows a toast when that monitor is not enlarged, and both tap kinds call cutMonitor with the
	 * selected channel.
	 */
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Monitor monitor = (Monitor) monitorView.findView(MonitorView.MONITOR_ID, channelCurSelected);
			if (!monitor.isEnlarge() && isOpenVideo) {
				Toast.makeShort(CameraViewActivityA.this, getString(R.string.fail));
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			cutMonitor(channelCurSelected);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			cutMonitor(channelCurSelected);
			return true;
		}
	};

	/**
	 * Each bitmap frame marks the stream as open and posts mUpdateUI through the handler.
	 */
	@Override
	public void updateMoreVFrame(String did, final int channel, Bitmap bmp) {
		Log.i("camera", "updateMoreVFrame");
		bOpenStream = true;
		handler.post(mUpdateUI);
	}

	/**
	 * Runs once per AV packet. While recording with no quality change pending, each packet is
	 * wrapped in a Record and handed to monitor.recordStart. A non-empty path from the record
	 * triggers a toast posted through the handler. In every other case, recordStop is called for
	 * the packet.
	 */
	@Override
	public void updateMoreDataAVInfo(String did, int channel, byte[] datas, int nAVDataSize, int iAVflag, int bmpWidth,
			int bmpHeight, int fps) {
		Log.i("camera", "updateMoreDataAVInfo size=" + nAVDataSize);
		if (isRecording && !isChangingResolution) {
			ECEntity.Record record = new ECEntity.Record(iAVflag, bmpWidth, bmpHeight,
					datas, nAVDataSize);
			monitor.recordStart(record);
			if (!Tools.isEmpty(record.getPath())) {
				final String path = record.getPath();
				handler.post(new Runnable() {
					public void run() {
						MyAppContext.makeToast(getString(R.string.file_store) + path);
					}
				});
			}
		} else {
			monitor.recordStop();
		}
	}

	@Override
	public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId, int codeRate) {

	}

	/**
	 * YUV frames take the same path as bitmap frames: the stream is marked open and mUpdateUI is
	 * posted.
	 */
	@Override
	public void updateMoreYUVFrame(String did, int channel, byte[] buffer, int width, int height) {
		bOpenStream = true;
		handler.post(mUpdateUI);
	}

	@Override
	public void updateAVInfo(String did, int channel, int videocode, int audiocode, String profile) {

	}

	/**
	 * open audio result
	 * 
	 * @param intent
	 */
	private void openAudioResult(Intent intent) {
		// Only the exact result "ok" counts as success; a missing extra gives null and is treated
		// as failure.
		String result = intent.getStringExtra("result");
		if ("ok".equals(result)) {
			Toast.makeShort(this, getString(R.string.open_audio_success));
			monitor.setSelected(true);
		} else {
			Toast.makeShort(this, getString(R.string.open_audio_fail));
		}

	}

	public int getQuality() {
		return quality;
	}

	/**
	 * Requires mAccount to be non-null. The value is written into the account, saved through
	 * SqlCameraAccouts.updateCamera, and then stored in the field, so the next visit restores it
	 * in onCreate.
	 */
	public void setQuality(int quality) {
		mAccount.lastStreamTyp = quality;
		SqlCameraAccouts sql = new SqlCameraAccouts(this);
		sql.updateCamera(mAccount);
		this.quality = quality;
	}

	private void closeAudioResult(Intent intent) {
		String result = intent.getStringExtra("result");
		if ("ok".equals(result)) {
			Toast.makeShort(this, getString(R.string.close_audio_success));
			monitor.setSelected(false);
		} else {
			Toast.makeShort(this, getString(R.string.close_audio_fail));
		}
	}

	

	/**
	 * On "ok" with a non-empty quality extra, saves the current field value and posts a label
	 * refresh; the extra's content is only checked for emptiness.
	 */
	private void getImageQualityResult(Intent intent) {
		String result = intent.getStringExtra("result");
		if ("ok".equals(result)) {
			String qualityStr = intent.getStringExtra("quality");
			if (!Tools.isEmpty(qualityStr)) {
				setQuality(quality);
				handler.sendEmptyMessage(IMAGE_RESOLUTION_CHANGE);
			}
		}
	}

	/**
	 * On "ok", saves the quality picked in the popup and posts IMAGE_RESOLUTION_CHANGE so
	 * setStreamTypeText runs from onHandleMessage. Any other result only shows the failure toast.
	 */
	private void setImageQualityResult(Intent intent) {
		String result = intent.getStringExtra("result");
		if ("ok".equals(result)) {
			setQuality(quality);
			handler.sendEmptyMessage(IMAGE_RESOLUTION_CHANGE);
			Toast.makeShort(this, getString(R.string.imagequality_success));
		} else {
			Toast.makeShort(this, getString(R.string.imagequality_fail));
		}
	}

	/**
	 * Posted by both frame callbacks; its body is empty, so each post runs nothing.
	 */
	final Runnable mUpdateUI = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Stores the frame as the last bitmap and hides the header and progress views that monitorView
	 * holds for the given channel.
	 */
	class UpadteNvrUI implements Runnable {
		private Bitmap bitmap;
		private int channel;

		public UpadteNvrUI(int channel, Bitmap bitmap) {
			this.channel = channel;
			this.bitmap = bitmap;
		}

		@SuppressLint("NewApi")
		public void run() {
			m_lastBmp = bitmap;
			View head = monitorView.findView(MonitorView.HEADER_ID, channel);
			View pd = monitorView.findView(MonitorView.PROGRESSBAR_ID, channel);
			head.setVisibility(View.GONE);
			pd.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the bitmap variant, but keeps the last YUV frame instead.
	 */
	class UpadteYUVNvrUI implements Runnable {
		private YuvVO yuvVO;
		private int channel;

		public UpadteYUVNvrUI(int channel, YuvVO yuvVO) {
			this.channel = channel;
			this.yuvVO = yuvVO;
		}

		@SuppressLint("NewApi")
		public void run() {
			m_lastYuv = yuvVO;
			View head = monitorView.findView(MonitorView.HEADER_ID, channel);
			View pd = monitorView.findView(MonitorView.PROGRESSBAR_ID, channel);
			head.setVisibility(View.GONE);
			pd.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on the intent action. The TOO_MANY_CLIENT, RET_AUTH, GET_DEVICES_STATE and
	 * RET_CLOSESTREAM branches compare the DID extra with the account uid and ignore other
	 * devices. The device info, capability, open-stream, audio and quality branches do not check
	 * the DID. Every branch compares the camera uid to the extra through the account, so mAccount
	 * must be set.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.e("camera", "BroadcastReceiver action:" + action);
			if (action.equals("com.welteren.gcd10000.TOO_MANY_CLIENT"))
			{
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did))
				{
					Toast.makeShort(CameraViewActivityA.this, getString(R.string.fail));
				}
			}
			else if (action.equals("com.welteren.gcd10000.RET_AUTH"))
			{
				Log.e("camera", "retAuth:");
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did))
				{
					String strAuthResult = intent.getStringExtra("result");
					Log.e("camera", "retAuth:" + strAuthResult);
					// Any result other than "ok", including a missing one, shows the password
					// error. On "ok", the capability request goes out and startVideo runs on its
					// own thread.
					if (!"ok".equals(strAuthResult))
					{
						Toast.makeShort(CameraViewActivityA.this, getString(R.string.passworderr));
					}
					else
					{
						DevicesManage.getInstance().getDeviceCap(mAccount.p2p_uid);
						new Thread(startVideo).start();
						Toast.makeShort(CameraViewActivityA.this, "login" + getString(R.string.ok));
					}
				}
			}
			else if (action.equals("com.welteren.gcd10000.GET_DEVICES_STATE"))
			{
				String did = intent.getStringExtra("DID");
				if (mAccount.p2p_uid.equals(did))
				{
					// The status defaults to 0 when the extra is missing. Only status 1 triggers
					// verification, with user "admin" and the stored password.
					int status = intent.getIntExtra("status", 0);
					Log.i("camera", "GET_DEVICES_STATE status=" + status);
					// The shared device list is updated only for devices it already holds as
					// local.
					if (FList.getInstance().isLocalDevice(did))
						FList.getInstance().setState(did, status);
					if (status == 1)
					{
						DevicesManage.getInstance().verification(mAccount.p2p_uid, "admin", mAccount.password);
					}
				}
			}
			else if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO"))
			{
				String strAuthResult = intent.getStringExtra("channel");
				Log.e("camera", "DeviceInfo:" + strAuthResult);
			}
			else if (action.equals("com.welteren.gcd10000.RET_DEVICECAP"))
			{
				String sd = intent.getStringExtra("sd");
				String hdd = intent.getStringExtra("hdd");
				String wifi = intent.getStringExtra("wifi");
				String audio = intent.getStringExtra("audio");
				String two_way_audio = intent.getStringExtra("two_way_audio");
				String ptz = intent.getStringExtra("ptz");
				String alarmin = intent.getStringExtra("alarmin");
				String alarmout = intent.getStringExtra("alarmout");
				String other = intent.getStringExtra("other");

				// Only the exact string "yes" sets a flag, and no branch resets one, so repeated
				// capability replies can only add flags.
				if ("yes".equals(sd))
					m_CameraCap.hasSD = true;
				if ("yes".equals(hdd))
					m_CameraCap.hasHDD = true;
				if ("yes".equals(wifi))
					m_CameraCap.hasWifi = true;
				if ("yes".equals(audio))
					m_CameraCap.hasAudio = true;

				if ("yes".equals(two_way_audio))
				{
					m_CameraCap.hasTwoWayAudio = true;
				}
				// A ptz value of "no" clears the monitor's PTZ flag that initMonitor set to true.
				if ("no".equals(ptz))
				{
					m_CameraCap.hasPTZ = true;
					monitor.isPTZCap = false;
				}
				if ("yes".equals(alarmin))
					m_CameraCap.hasAlarmIn = true;
				if ("yes".equals(alarmout))
					m_CameraCap.hasAlarmOut = true;
				if ("yes".equals(other))
					m_CameraCap.hasOthers = true;
				Log.i("camera",
						"device m_CameraCap: sd=" + sd + " hdd=" + hdd + " wifi=" + wifi + " audio=" + audio + " twowayaudio="
								+ two_way_audio + " alarmIn=" + alarmin + " alarmOut=" + alarmout);
			}
			else if (action.equals("com.welteren.gcd10000.RET_OPENSTREAM"))
			{
				String did = intent.getStringExtra("DID");
				String result = intent.getStringExtra("result");
				// The stream counts as open only for "ok". "param error" at quality 6 shows the
				// not-supported toast and saves the last picture for channel "0".
				bOpenStream = "ok".equals(result) ? true : false;
				boolean notSupport = "param error".equals(result);
				if (notSupport && 6 == quality)
				{
					Toast.makeShort(mContext, getString(R.string.notsupportnow));
					monitor.saveLastPicture(mContext, NpcCommon.getUserID(mContext), mAccount.p2p_uid, "0");
				}
				else
				{
					Log.e("camera", "RET_OPENSTREAM result:" + result + ",did=" + did);
				}
			}
			else if (action.equals("com.welteren.gcd10000.RET_CLOSESTREAM"))
			{
				String result = intent.getStringExtra("result");
				String did = intent.getStringExtra("DID");
				// For this device, the monitor is unregistered whatever the result; the activity
				// finishes only on "ok".
				if (mAccount.p2p_uid.equals(did))
				{
					monitor.unregister();
					if ("ok".equals(result))
					{
						finish();
					}
					Log.e("camera", "RET_CLOSESTREAM result:" + result);
				}
			}
			else if ("com.welteren.gcd10000.RET_AUDIOSTART".equals(action))
			{
				openAudioResult(intent);
			}
			else if ("com.welteren.gcd10000.RET_AUDIOSTOP".equals(action))
			{
				closeAudioResult(intent);
			}
			else if ("com.welteren.gcd10000.RET_GET_DEVICEQUALITY".equals(action))
			{
				getImageQualityResult(intent);
			}
			else if ("com.welteren.gcd10000.RET_SET_DEVICEQUALITY".equals(action))
			{
				// Cleared before the result is handled, so recording can resume after either a
				// successful or a failed quality change.
				isChangingResolution = false;
				setImageQualityResult(intent);
			}
		}
	};

	/**
	 * Audio capture settings: 8000 Hz, mono, 16-bit PCM.
	 */
	int frequence = 8000;
	int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	AudioRecord record;
	/**
	 * Started on a new thread when auth succeeds. It sets the monitor channel, fills the entity
	 * with channel and quality, and sends the open-stream command. It then registers both
	 * listeners again and repeats the capability request.
	 */
	public final Runnable startVideo = new Runnable()
	{
		@Override
		public void run()
		{
			monitor.setMchannel(Integer.parseInt(channel));
			entity.setData(channel, String.valueOf(quality));
			// 100: open stream command
			monitor.player(ConstantsCore.eZWP2P_CMD.OPENSTREAM, entity);
			DevicesManage.getInstance().regAVListener(mAccount.p2p_uid, 10000,CameraViewActivityA.this);
			DevicesManage.getInstance().getDeviceCap(mAccount.p2p_uid);
			DevicesManage.getInstance().regAVListener(mAccount.p2p_uid, Integer.parseInt(channel), monitor);
			Log.i("camera", "monitor.player(ConstantsCore.eZWP2P_CMD.OPENSTREAM, entity)");
		}
	};
}
