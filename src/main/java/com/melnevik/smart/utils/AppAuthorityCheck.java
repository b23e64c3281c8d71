package com.melnevik.smart.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Static helpers that each report whether one runtime permission is currently granted to the app;
 * none of them asks the user for it.
 */
public class AppAuthorityCheck {

	/**
	 * 访问存储的权限检查
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasStoragePemission(Context context) {
		// Only WRITE_EXTERNAL_STORAGE is checked, so a true result says nothing about the separate
		// read permission.
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 摄像头访问权限
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasCameraPemission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 悬浮窗口的权限检查
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasFloatWinPemission(Context context) {
		// SYSTEM_ALERT_WINDOW is a special permission granted through system settings rather than
		// a runtime prompt, so from API 23 on the overlay setting itself is queried.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 麦克风访问权限
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasMicPemission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 电话簿访问权限
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasContactPermission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 短信发送权限
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasSendSMSPermission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 电话拨打权限
	 * @param context	上下文
	 * @return true 具有权限，false 没有权限
	 */
	public static boolean HasCallPhonePermission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

}
