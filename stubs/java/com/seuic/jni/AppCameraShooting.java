// Stand-in for the MP4 muxer JNI library: writes the video frames it is given, one after another, to
// the file named in mp4init (no MP4 boxes), so a recording file with the frames exists.
package com.seuic.jni;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppCameraShooting {
	private static OutputStream out;

	public static synchronized int mp4init(String path, int mode, int width, int height, int timescale, int fps) {
		mp4close();
		try {
			out = new FileOutputStream(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int mp4packVideo(byte[] data, int size, int keyFrame) {
		if (out == null)
			return -1;
		try {
			out.write(data, 0, size);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int mp4close() {
		if (out == null)
			return -1;
		try {
			out.close();
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			out = null;
		}
	}
}
