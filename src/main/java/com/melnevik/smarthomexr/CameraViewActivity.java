/*
 * Shows a live video stream from one stored camera, chosen by the "cameraId" intent extra, and
 * draws the frames through an OpenGL surface and renderer. A worker thread builds an AVClient with
 * the account's password and last stream type, attaches the surface, registers this activity as
 * the status listener and starts the stream. Status callbacks from the client only post message
 * codes to the handler, and onHandleMessage turns those codes into toasts and the stream-type
 * label. The buttons toggle listening, start or stop recording, switch the stream type by
 * replacing the client, and stream microphone audio while the talk button is held. Leaving through
 * back saves a screenshot path into the camera record, and onDestroy detaches the listener and
 * stops the client.
 */
package com.melnevik.smarthomexr;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.OpenGL.GLFrameSurface;
import com.melnevik.config.Constant;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.utils.Utils;
import com.tutk.IOTC.AVClient;

/**
 * 视频播放界面
 */
public class CameraViewActivity extends BaseActivity implements
		View.OnClickListener, AVClient.IOnStatusChangedListener, View.OnTouchListener {
	private GLFrameSurface msurface = null;
	private String m_cameraId = "";
	AVClient mavclient = null;
	FrameLayout fl_head = null;
	CheckBox cb_sound;
	CameraAccount mAccount;
	ImageButton bt_pause = null;
	ImageButton bt_talk = null;
	TextView tv_stream_type;
	private GLFrameRenderer mGLFRenderer;
	private PopupWindow mPopupWindow;
	ImageView backtolast = null;

	/**
	 * Message codes posted by onResult and onException and read back in onHandleMessage.
	 */
	private final static int CONNECT_CAMERA_OK = 1;
	private final static int CONNECT_CAMERA_FAIL = 2;
	private final static int CONNECT_CAMERA_PASS_ERR = 3;
	private final static int CONNECT_CAMERA_TIMEOUT = 4;
	private final static int CONNECT_CAMERA_NO_PER = 5;
	private final static int CONNECT_CAMERA_EXP = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window flags are set before setContentView, so the live view keeps the screen on
		// and is shown fullscreen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.act_camera_liveview);

		Log.i("camera", "CameraViewActivity onCreate");
		m_cameraId = this.getIntent().getStringExtra("cameraId");

		msurface = (GLFrameSurface) this.findViewById(R.id.glsurface);
		fl_head = (FrameLayout) this.findViewById(R.id.fl_head);
		cb_sound = (CheckBox) this.findViewById(R.id.cb_sound);
		bt_pause = (ImageButton) this.findViewById(R.id.bt_pause);
		bt_talk = (ImageButton) this.findViewById(R.id.bt_talk);
		backtolast = (ImageView) this.findViewById(R.id.backtolast);
		tv_stream_type = (TextView) this.findViewById(R.id.tv_stream_type);

		backtolast.setOnClickListener(this);

		cb_sound.setChecked(false);
		cb_sound.setOnClickListener(this);
		bt_pause.setOnClickListener(this);
		bt_talk.setOnTouchListener(this);
		tv_stream_type.setOnClickListener(this);

		// A missing or empty id still gives the surface a renderer, but the surface is hidden and
		// no client is started.
		if (m_cameraId != null && !m_cameraId.equals("")) {
			SqlCameraAccouts sql = new SqlCameraAccouts(this);
			mAccount = sql.getCamera(m_cameraId);

			if (mAccount != null) {
				((TextView) this.findViewById(R.id.tv_title))
						.setText(mAccount.camera_name);

				if (msurface != null) {
					// GLSurfaceView needs the GLES version chosen before setRenderer, which
					// InitSurfaceViewRender calls.
					msurface.setEGLContextClientVersion(2);
					InitSurfaceViewRender();

					// The connection runs off the UI thread. Audio starts according to the
					// checkbox, which was just set to unchecked.
					new Thread() {
						public void run() {
							mavclient = new AVClient();
							mavclient.setUserAccount("admin",
									mAccount.password);
							mavclient.InitiaSurfaceView(msurface,
									mGLFRenderer);
							mavclient.setOnStatusChangeListener(CameraViewActivity.this);
							mavclient.restart(mAccount.p2p_uid,
									mAccount.lastStreamTyp, cb_sound.isChecked());
						};
					}.start();
				}
			}
		} else {
			if (msurface != null) {
				msurface.setEGLContextClientVersion(2);
				InitSurfaceViewRender();
				msurface.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the stream is stopped, and the field is cleared so that
		// later null checks skip the old client.
		if (mavclient != null) {
			mavclient.setOnStatusChangeListener(null);
			mavclient.stop();
			mavclient = null;
		}
		super.onDestroy();
	}

	public void savePic() {
		// no stream client yet (no camera or still connecting)
		if (mavclient == null) {
			return;
		}
		// A null screenshot saves nothing and sets no result.
		Bitmap photo = mavclient.screenShoot();

		if (photo != null) {
			SqlCameraAccouts sql = new SqlCameraAccouts(this);

			// The path is the camera id plus a fixed suffix, so camera "c1" always writes
			// ".../c1_camera_shoot.png" and each new shot replaces the old one.
			String filePathName = Constant.DEVICELIST_FILEPATH
					+ mAccount.camera_id + "_camera_shoot.png";

			Utils.saveBitmapWithPx(photo, filePathName, 640, 360);

			mAccount.screenshoot_fileName = filePathName;

			sql.updateCamera(mAccount);

			// Result code 2 is set only when a shot was taken and stored.
			setResult(2);
		}
	}

	@Override
	public void onBackPressed() {
		// The screenshot is taken while the stream is still running, before the activity finishes.
		savePic();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;

		Log.i("configchange", "w=" + W + "  h=" + H);

		// In portrait the surface is full width with a 16:9 height, so W=1080 gives 1080*9/16 =
		// 607 after integer division. In landscape it fills the screen and the header is hidden.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			msurface.getLayoutParams().width = W;
			msurface.getLayoutParams().height = W * 9 / 16;

			fl_head.setVisibility(View.VISIBLE);
		} else {
			msurface.getLayoutParams().width = W;
			msurface.getLayoutParams().height = H;

			fl_head.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			savePic();
			this.finish();
			break;
		case R.id.cb_sound:
			CheckBox cb = (CheckBox) v;
			if (mavclient == null) {
				break;
			}
			if (cb.isChecked()) {
				// mavclient is null until the worker thread has created it.
				mavclient.startIpcamAudio();
			} else {
				mavclient.stopIpcamAudio();
			}
			break;
		case R.id.tv_stream_type:
			showStreamChangeWindow();
			break;
		case R.id.bt_pause:
			// A second press stops the recording and shows the saved path. A first press starts
			// recording to the video folder, named with the camera id, a timestamp and ".avi".
			if (mavclient != null && mavclient.isRecording()) {
				String filaPath=mavclient.getRecordingPath();
				mavclient.stopRecording();
				v.setBackgroundResource(R.drawable.portrait_pause);
				
				Utils.showMessage(this, getString(R.string.save)+":"+filaPath);

			} else if (mavclient != null) {
				MyAppContext.makeToast(R.string.start_record);
				mavclient.startRecording(Constant.SAVE_VIDEO_MP4_PATH
						+ m_cameraId
						+ Utils.getCurrentTime("--yyyy年MM月dd日HH时mm分ss秒")
						+ ".avi");
				v.setBackgroundResource(R.drawable.portrait_pause_p);
			}
			break;
		case R.id.tv_stream_720p:
			if (mavclient != null) {
				// A new stream type stops audio, video and the client first, then stores the type
				// and builds a fresh client. Choosing the current type only shows a toast. The
				// popup is dismissed in every case, even while the client is still null.
				if(mAccount.lastStreamTyp!=1){
					mavclient.stopIpcamAudio();
					mavclient.stopIpcamVideo();
					mavclient.stop();
					mAccount.lastStreamTyp=1;
					reStartStream(cb_sound.isChecked());
					// The label reads lastStreamTyp, which is already updated, so it changes
					// before the new connection reports success.
					this.setStreamTypeText();
				}else{
					MyAppContext.makeToast(R.string.noneedtochange);
				}
			}
			mPopupWindow.dismiss();
			break;
			
		case R.id.tv_standard:
			if (mavclient != null) {
				if(mAccount.lastStreamTyp!=2){
					mavclient.stopIpcamAudio();
					mavclient.stopIpcamVideo();
					mavclient.stop();
					mAccount.lastStreamTyp=2;
					reStartStream(cb_sound.isChecked());
					this.setStreamTypeText();
				}else{
					MyAppContext.makeToast(R.string.noneedtochange);
				}
			}
			mPopupWindow.dismiss();
			break;
			
		case R.id.tv_smooth:
			if (mavclient != null) {
				if(mAccount.lastStreamTyp!=3){
					mavclient.stopIpcamAudio();
					mavclient.stopIpcamVideo();
					mavclient.stop();
					mAccount.lastStreamTyp=3;
					reStartStream(cb_sound.isChecked());
					this.setStreamTypeText();
				}else{
					MyAppContext.makeToast(R.string.noneedtochange);
				}
			}
			mPopupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Repeats the start sequence from onCreate on a new thread and replaces mavclient with the new
	 * instance. The caller passes the checkbox state so listening carries over.
	 */
	private void reStartStream(final boolean enableAudio) {
		new Thread() {
			public void run() {
		mavclient = new AVClient();
		mavclient.setUserAccount("admin",
		mAccount.password);
		mavclient.InitiaSurfaceView(msurface,
		mGLFRenderer);
		mavclient.setOnStatusChangeListener(CameraViewActivity.this);
		mavclient.restart(mAccount.p2p_uid,
		mAccount.lastStreamTyp,enableAudio);
			};
		}.start();

	}

	/**
	 * The popup is inflated again on each open. Its three options call back into onClick with this
	 * activity as the listener.
	 */
	private void showStreamChangeWindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.menu_change_stream, null);

		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置PopupWindow的背景
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);

		// The content view takes focus so its key listener receives the menu key.
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only the first down press of the menu key closes the popup, and it is
						// consumed even when the popup is not showing.
						if (keyCode == KeyEvent.KEYCODE_MENU
								&& event.getRepeatCount() == 0
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							if (mPopupWindow != null
									&& mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
							return true;
						}
						return false;
					}
				});

		((TextView) popupView.findViewById(R.id.tv_stream_720p))
				.setOnClickListener(this);

		((TextView) popupView.findViewById(R.id.tv_standard))
				.setOnClickListener(this);

		((TextView) popupView.findViewById(R.id.tv_smooth))
				.setOnClickListener(this);

		mPopupWindow.showAsDropDown(tv_stream_type);
	}

	/**
	 * A null account hides the label. Types 1, 2 and 3 each get their own text, and any other
	 * value leaves the label unchanged.
	 */
	private void setStreamTypeText() {
		if(mAccount==null){
			tv_stream_type.setVisibility(View.GONE);
		}else{
			switch (mAccount.lastStreamTyp) {
			case 1:
				tv_stream_type.setText(R.string.highdefinition);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_stream_type.setText(R.string.standard);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_stream_type.setText(R.string.smooth);
				tv_stream_type.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);

		switch (msg.what) {
		// A successful connection also makes the stream-type label visible.
		case CONNECT_CAMERA_OK:
			MyAppContext.makeToast(R.string.connect_ok);
			this.setStreamTypeText();
			break;

		case CONNECT_CAMERA_PASS_ERR:
			MyAppContext.makeToast(R.string.toast_wifi_wrong_password);
			break;
		case CONNECT_CAMERA_TIMEOUT:
			MyAppContext.makeToast(R.string.timeout);
			break;

		case CONNECT_CAMERA_NO_PER:
		case CONNECT_CAMERA_EXP:
			MyAppContext.makeToast(R.string.connect_fail);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int errCode) {
		// Client codes 0 to 4 map to OK, password error, timeout, no permission and exception, and
		// other codes are ignored. This only posts a message, so the toasts are shown by
		// onHandleMessage.
		switch (errCode) {
		case 0:
			handler.sendEmptyMessage(CONNECT_CAMERA_OK);
			break;

		case 1:
			handler.sendEmptyMessage(CONNECT_CAMERA_PASS_ERR);
			break;
		case 2:
			handler.sendEmptyMessage(CONNECT_CAMERA_TIMEOUT);
			break;

		case 3:
			handler.sendEmptyMessage(CONNECT_CAMERA_NO_PER);
			break;

		case 4:
			handler.sendEmptyMessage(CONNECT_CAMERA_EXP);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStreamFinished() {

	}

	@Override
	public void onException() {
		handler.sendEmptyMessage(CONNECT_CAMERA_EXP);
	}

	private void InitSurfaceViewRender() {
		// The renderer gets fixed 480x320 metrics instead of the real display size.
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 480;
		dm.heightPixels = 320;
		mGLFRenderer = new GLFrameRenderer(msurface, dm);
		msurface.setRenderer(mGLFRenderer);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the button keep handling the touch itself.
		v.performClick();

		switch (v.getId()) {
		
		case R.id.bt_talk:
			onTalkMontionEvent(event);
			break;

		default:
			break;
		}

		return false;
	}

	private void onTalkMontionEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {

		// Each press starts a new TalkTask with the flag raised. Up or cancel lowers the flag, and
		// the task's loop then ends.
		case MotionEvent.ACTION_DOWN:
			TalkTask task = new TalkTask();
			isRecording = true;
			task.execute();
			break;

		case MotionEvent.ACTION_UP:
			isRecording = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Microphone capture settings: 8000 Hz, mono, 16-bit PCM.
	 */
	int frequence = 8000;
	int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	AudioRecord record;
	boolean isRecording = false;

	class TalkTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			AudioRecord record = null;
			try {
				int bufferSize = AudioRecord.getMinBufferSize(frequence,
						channelConfig, audioEncoding);

				record = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequence, channelConfig, audioEncoding, bufferSize);
				// The minimum size is in bytes and each 16-bit sample is two bytes, so 640 bytes
				// gives a 320-sample buffer.
				short[] buffer = new short[bufferSize / 2];

				// Listening is stopped before speaking starts, and it is restored after the loop
				// only if the checkbox is checked.
				if (mavclient != null) {
					if (!mavclient.isStopAudio()) {
						mavclient.stopIpcamAudio();
					}

					mavclient.startIpcamSpeak();
				}

				Log.i("audio", "record buffer size=" + bufferSize);
				record.startRecording();

				// The loop polls the flag that the UI thread clears on release, and each read is
				// sent with the count that read returned.
				while (isRecording) {
					int bufferReadResult = record
							.read(buffer, 0, buffer.length);

					if (mavclient != null) {
						mavclient.sendAudioDataFrame(buffer, bufferReadResult);
					}
				}

				record.stop();

				if (mavclient != null) {
					mavclient.stopIpcamSpeak();

					if (cb_sound.isChecked()) {
						mavclient.startIpcamAudio();
					}
				}
			} catch (Exception e) {
				// On failure, speaking is ended and listening is restored in the same way as a
				// normal finish.
				Log.e("audio", "talk failed", e);
				if (mavclient != null) {
					mavclient.stopIpcamSpeak();

					if (cb_sound.isChecked()) {
						mavclient.startIpcamAudio();
					}
				}
			} finally {
				// The recorder is released on both the normal path and the failure path, which
				// frees the microphone.
				if (record != null) {
					record.release();
				}
			}

			return null;
		}
	}
}
