package com.melnevik.smart.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Wait dialog with a timeout: each show() starts the count again, dismiss() stops it, and when it
 * runs out the OnTimeOutListener is told (the dialog stays up; the listener decides).
 */
public class MyProgressDialog extends ProgressDialog {

	public interface OnTimeOutListener {
		void onTimeOut(MyProgressDialog dialog);
	}

	private final long timeout;
	private final OnTimeOutListener listener;
	/**
	 * Main looper, so the timeout listener runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// With no listener, the timeout does nothing.
			if (listener != null) {
				listener.onTimeOut(MyProgressDialog.this);
			}
		}
	};

	private MyProgressDialog(Context context, long timeout, OnTimeOutListener listener) {
		super(context);
		this.timeout = timeout;
		this.listener = listener;
	}

	public static MyProgressDialog createProgressDialog(Context context, boolean cancelable, long timeout,
			OnTimeOutListener listener) {
		MyProgressDialog dialog = new MyProgressDialog(context, timeout, listener);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** As above, on a background of the given colour resource. */
	public static MyProgressDialog createProgressDialog(Context context, boolean cancelable, long timeout,
			int colorResId, OnTimeOutListener listener) {
		MyProgressDialog dialog = createProgressDialog(context, cancelable, timeout, listener);
		// Creates the window's decor, so the background applies before the first show.
		dialog.getWindow().setBackgroundDrawableResource(colorResId);
		return dialog;
	}

	@Override
	public void show() {
		// Removing first leaves a single pending timeout, counted from the latest show().
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, timeout);
		super.show();
	}

	@Override
	public void dismiss() {
		// Dialog.cancel() also ends here, so a back-key cancel stops the timeout too.
		handler.removeCallbacks(timeoutTask);
		super.dismiss();
	}
}
