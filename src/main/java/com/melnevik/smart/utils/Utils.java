package com.melnevik.smart.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.melnevik.global.MyAppContext;
import com.melnevik.nativemethod.YUVInfo;
import com.melnevik.smarthomexr.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for the screens: messages, asset images, time texts and camera snapshots. Methods
 * without a Context take the application's from MyAppContext.
 */
public class Utils {
	private static final String TAG = "Utils";
	/**
	 * Static so any screen can dismiss the notice. It holds the dialog's Context until dismissed.
	 */
	private static ProgressDialog modalNotice = null;

	public static Bitmap getImageFromAssetsFile(String assetPath) {
		try (InputStream is = MyAppContext.getInstance().getAssets().open(assetPath)) {
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e(TAG, "no asset " + assetPath);
			return null;
		}
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** One shared toast: a new message replaces the one showing. */
	public static void showMessageReuse(Context context, String msg) {
		com.welteren.core.utils.Toast.makeShort(context, msg);
	}

	public static void showOffLineMessage(Context context) {
		showMessage(context, context.getString(R.string.offline));
	}

	/** A notice the user cannot cancel; a second call on the same screen only changes its text. */
	public static void showModalNotice(Context context, String msg) {
		// A new dialog is built when the notice belongs to another Activity. Dialog sets an owner
		// only for an Activity context, so any other context always gets a new dialog.
		if (modalNotice == null || modalNotice.getOwnerActivity() != context) {
			dimissModalNotice();
			modalNotice = new ProgressDialog(context);
			modalNotice.setCancelable(false);
		}
		modalNotice.setMessage(msg);
		modalNotice.show();
	}

	public static void dimissModalNotice() {
		if (modalNotice != null && modalNotice.isShowing())
			modalNotice.dismiss();
		// Cleared even when not showing, so the next notice builds a fresh dialog.
		modalNotice = null;
	}

	/** Seconds as "30s", "5min" or "1min30s". */
	public static String formatTime(int seconds) {
		// For example, 90 gives "1min30s", 300 gives "5min" and 0 gives "0s".
		int min = seconds / 60, sec = seconds % 60;
		if (min == 0)
			return sec + "s";
		return sec == 0 ? min + "min" : min + "min" + sec + "s";
	}

	private static Calendar calendar(int secondsSince1970) {
		Calendar c = Calendar.getInstance();
		// The multiplication is in long because int seconds * 1000 overflows beyond about 24 days.
		c.setTimeInMillis(secondsSince1970 * 1000L);
		return c;
	}

	public static String getFormatTime(int t) {
		// Formatted in the phone's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar(t).getTime());
	}

	/** 0 = January. */
	public static int getMonth(int t) {
		return calendar(t).get(Calendar.MONTH);
	}

	public static int getDay(int t) {
		return calendar(t).get(Calendar.DAY_OF_MONTH);
	}

	/** 1 = Sunday ... 7 = Saturday. */
	public static int getDayInWeek(int t) {
		return calendar(t).get(Calendar.DAY_OF_WEEK);
	}

	public static String getHourMinute(int t) {
		return new SimpleDateFormat("HH:mm").format(calendar(t).getTime());
	}

	/** The frame's Y, U and V planes (4:2:0) as an ARGB bitmap; null without a frame. */
	public static Bitmap rawByteArray2RGBABitmap2(YUVInfo yuv) {
		if (yuv == null)
			return null;
		// Chroma planes are half width, rounded up, so a 5-pixel row has 3 chroma samples.
		int w = yuv.width, h = yuv.height, cw = (w + 1) / 2;
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Fixed-point BT.601 conversion with coefficients times 256. The +128 rounds the
				// final >> 8.
				int y = 298 * ((yuv.ydata[j * w + i] & 0xff) - 16) + 128;
				// One chroma sample covers a 2x2 block of luma pixels.
				int c = (j / 2) * cw + i / 2;
				int u = (yuv.udata[c] & 0xff) - 128, v = (yuv.vdata[c] & 0xff) - 128;
				argb[j * w + i] = 0xff000000 | clamp((y + 409 * v) >> 8) << 16
						| clamp((y - 100 * u - 208 * v) >> 8) << 8 | clamp((y + 516 * u) >> 8);
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}

	/** Saves a w x h copy of the bitmap as a PNG file. */
	public static void saveBitmapWithPx(Bitmap bitmap, String path, int w, int h) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A scaled copy is made on every call. PNG is lossless, so the quality value 100 has
			// no effect.
			Bitmap.createScaledBitmap(bitmap, w, h, true).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmapWithPx " + path, e);
		}
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getVersion() {
		Context context = MyAppContext.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return context.getString(R.string.can_not_find_version_name);
		}
	}
}
