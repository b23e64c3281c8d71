/*
 * Relays press and long-press events, keyed by an integer id, to one OnMethodCallback held on a
 * lazily created shared instance. A later setOnMethodCallback replaces the earlier callback, and
 * events raised while no callback is set are dropped.
 */
package com.melnevik.smart.utils;

public class CallbackUtil {

	static CallbackUtil mBridge = null;
	private OnMethodCallback mCallback;

	private CallbackUtil() {
	}

	public static CallbackUtil getInstance() {
		if (null == mBridge) {
			mBridge = new CallbackUtil();
		}
		return mBridge;
	}

	public void invokeMethod(int which) {
		// With no callback registered the call does nothing, so list taps in MyAlertDialog are
		// silently ignored until one is set.
		if (null != mCallback) {
			mCallback.doPressMethod(which);
		}
	}

	public void invokeLongPressMethod(int which) {
		if (null != mCallback) {
			mCallback.doLongPressMethod(which);
		}
	}

	/**
	 * 点击事件选择回调接口
	 *
	 * @param callback
	 */
	public void setOnMethodCallback(OnMethodCallback callback) {
		mCallback = callback;
	}

	public interface OnMethodCallback {
		/**
		 * do something on control.
		 *
		 * @param which id unique representing control
		 */
		void doPressMethod(int which);

		void doLongPressMethod(int which);
	}

}
