/*
 * Writes video and audio frames to a file through a native handle opened in the constructor.
 * Callers prepare one or both tracks, write frames, then call stop once. The status value records
 * which tracks are prepared and gates each native call.
 */
package com.melnevik.Media;

import android.util.Log;

import weltaRia.pkg.clientJNI;

public class TsvMediaRecorder {
	private String mOutputPath;
	private int mWidth, mHeight;
	long mAviHandle;
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_VREADY = 2;
	public static final int STATUS_AREADY = 4;
	/**
	 * Both prepare flags combined, 2 | 4 = 6, reached after both tracks are prepared in either
	 * order.
	 */
	public static final int STATUS_READY = STATUS_VREADY | STATUS_AREADY;
	public static final int STATUS_STOP = 8;

	private int mStatus = STATUS_IDLE;

	public TsvMediaRecorder(String path) {
		mAviHandle = clientJNI.TSV_AVI_Open(path);
		mOutputPath = path;
		mStatus = STATUS_IDLE;
	}

	public String getRecordingPath() {
		return mOutputPath;
	}

	/**
	 * Native setup runs only while video is not yet prepared; from AREADY it sets the track and
	 * moves status to READY, and repeat calls change nothing.
	 */
	public void prepareVideo(int width, int height, int framerate) {
		if (mAviHandle != 0 && mStatus != STATUS_VREADY
				&& mStatus != STATUS_READY) {
			clientJNI.TSV_AVI_SetVideo(mAviHandle, width, height, framerate,
					"h264");
		}

		if (mStatus == STATUS_AREADY) {
			mStatus = STATUS_READY;
		} else if (mStatus != STATUS_READY) {
			mStatus = STATUS_VREADY;
		}
	}

	public void prepareAudio(int channel, long sample_rate, int bits,int format) {
		if (mAviHandle != 0 && mStatus != STATUS_AREADY
				&& mStatus != STATUS_READY) {
			clientJNI.TSV_AVI_SetAudio(mAviHandle, channel, sample_rate, bits,format);
		}
		if (mStatus == STATUS_VREADY) {
			mStatus = STATUS_READY;
		} else if (mStatus != STATUS_READY) {
			mStatus = STATUS_AREADY;
		}
	}

	public int getRecordStatus() {
		return mStatus;
	}

	public boolean writeVideoStream(byte[] data, int framelen) {
		boolean rst = false;
		// Video-only recordings may write once video is prepared; otherwise nothing is written,
		// the status is logged and false returned.
		if (mAviHandle != 0
				&& (mStatus == STATUS_READY || mStatus == STATUS_VREADY)) {
			clientJNI.TSV_AVI_WriteVideo(mAviHandle, data, framelen);
			rst = true;
		}else
		{
			Log.i("record", "status="+mStatus);			
		}		
		return rst;
	}

	public boolean writeAudioStream(byte[] data, int framelen) {
		boolean rst = false;
		// Audio is written only after both tracks are prepared.
		if (mAviHandle != 0 && mStatus == STATUS_READY) {
			clientJNI.TSV_AVI_WriteAudio(mAviHandle, data, framelen);
			rst = true;
		}
		
		return rst;
	}

	public void stop() {
		if (mStatus != STATUS_STOP) {
			// The native close runs once a prepare call has moved the status off STATUS_IDLE, or
			// whenever the file opened in the constructor is still open.
			if (mStatus != STATUS_IDLE || mAviHandle != 0) {
				clientJNI.TSV_AVI_Close(mAviHandle);
				mAviHandle = 0;
			}
			mStatus = STATUS_STOP;
		}
	}
}
