// Stand-in for the zxing Android encoder helper (com.zxing.encoding, not served here): draws the QR
// code of a text as a black-on-white square bitmap with zxing core.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class EncodingHandler {

	public static Bitmap createQRCode(String content, int size) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int w = m.getWidth(), h = m.getHeight();
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				px[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		return bmp;
	}
}
