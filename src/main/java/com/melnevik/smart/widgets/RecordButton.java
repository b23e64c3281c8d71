/*
 * Touch events call startRecord, finishRecord or cancelRecord. A non-null recorder marks a running
 * recording, and both ending paths go through stopRecord, which stops polling, dismisses the
 * dialog and releases the recorder. While a recording runs, ampTask repeats on the main looper
 * every 200 ms, showing an amplitude image and ending the recording once MAX_TIME has passed.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnevik.smart.utils.AppAuthorityCheck;
import com.melnevik.smarthomexr.R;

import java.io.File;

/**
 * Hold to talk: pressing starts an AMR voice recording into the save path, releasing hands the
 * file to the listener, sliding up off the button cancels it. Recordings under one second are
 * dropped; at ten seconds the recording ends by itself.
 */
public class RecordButton extends Button {

	public interface OnRecordStatusListener {
		void onFinishedRecord(String fileName, int time);

		void onPermissionDenied();
	}

	private static final String TAG = "RecordButton";
	/**
	 * Both limits are milliseconds of uptime, measured from startTime.
	 */
	private static final long MIN_TIME = 1000;
	private static final long MAX_TIME = 10000;
	private static final int[] AMPS = { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4,
			R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };

	private String savePath;
	private String fileName;
	private OnRecordStatusListener listener;
	private MediaRecorder recorder;
	private long startTime;
	private Dialog recordDialog;
	private ImageView ampView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ampTask = new Runnable() {
		@Override
		public void run() {
			// Returns without rescheduling when no recording is running.
			if (recorder == null) {
				return;
			}
			if (SystemClock.uptimeMillis() - startTime >= MAX_TIME) {
				Toast.makeText(getContext(), R.string.toast_within_10s, Toast.LENGTH_SHORT).show();
				finishRecord();
				return;
			}
			// getMaxAmplitude reports the peak since its last call; a value of 16384 gives 16384 *
			// 7 / 32768 = 3, which shows amp4.
			ampView.setImageResource(AMPS[Math.min(AMPS.length - 1, recorder.getMaxAmplitude() * AMPS.length / 32768)]);
			handler.postDelayed(this, 200);
		}
	};

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String dir) {
		savePath = dir;
	}

	public void setOnRecordStatusListener(OnRecordStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// A negative y means the finger was lifted above the button's top edge.
			if (event.getY() < 0) {
				cancelRecord();
			} else {
				finishRecord();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			cancelRecord();
			break;
		}
		// Returning true keeps the button receiving the rest of the gesture.
		return true;
	}

	private void startRecord() {
		if (!AppAuthorityCheck.HasMicPemission(getContext())) {
			if (listener != null) {
				listener.onPermissionDenied();
			}
			return;
		}
		// The name comes from the current time in milliseconds, giving one file per press.
		fileName = new File(savePath, System.currentTimeMillis() + ".amr").getPath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(fileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// some systems refuse the microphone only here
			Log.e(TAG, "start record fail", e);
			// Leaving recorder null makes the later UP or CANCEL return early.
			recorder.release();
			recorder = null;
			if (listener != null) {
				listener.onPermissionDenied();
			}
			return;
		}
		// Uptime is used so that wall clock changes do not affect the duration.
		startTime = SystemClock.uptimeMillis();
		ampView = new ImageView(getContext());
		recordDialog = new Dialog(getContext());
		recordDialog.setContentView(ampView);
		recordDialog.show();
		handler.post(ampTask);
	}

	/** Stops the recorder; false when it had recorded nothing usable. */
	private boolean stopRecord() {
		handler.removeCallbacks(ampTask);
		recordDialog.dismiss();
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		return ok;
	}

	private void finishRecord() {
		if (recorder == null) {
			return;
		}
		long time = SystemClock.uptimeMillis() - startTime;
		// stopRecord runs first in every case, so the recorder is released even for a short take;
		// an 800 ms take is deleted with the "too short" toast.
		if (stopRecord() && time >= MIN_TIME) {
			if (listener != null) {
				// Seconds are truncated: 3900 ms is reported as 3.
				listener.onFinishedRecord(fileName, (int) (time / 1000));
			}
		} else {
			new File(fileName).delete();
			Toast.makeText(getContext(), R.string.toast_timetooshort, Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelRecord() {
		if (recorder == null) {
			return;
		}
		// The result is ignored because the file is deleted either way.
		stopRecord();
		new File(fileName).delete();
		Toast.makeText(getContext(), R.string.toast_record_cancel, Toast.LENGTH_SHORT).show();
	}
}
