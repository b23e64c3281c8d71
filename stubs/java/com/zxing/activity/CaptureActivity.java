// Stand-in for the zxing Android scanner screen (com.zxing.activity, not served here). Its camera is
// the image file named by the system property "capture.image": the QR code in it is decoded with
// zxing core and returned as extra "result" (RESULT_OK), or RESULT_CANCELED when nothing decodes.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String file = System.getProperty("capture.image");
		Bitmap bmp = file == null ? null : BitmapFactory.decodeFile(file);
		setResult(RESULT_CANCELED);
		if (bmp != null) {
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] px = new int[w * h];
			bmp.getPixels(px, 0, w, 0, 0, w, h);
			try {
				String text = new QRCodeReader().decode(
						new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("result", text));
			} catch (ReaderException e) {
				Log.i("CaptureActivity", "no QR code in " + file);
			}
		}
		finish();
	}
}
