/*
 * Declares a native video decoding interface as static JNI methods, which become usable only after
 * the static initializer loads the FFmpeg libraries and StreamerClient. The decoder calls form
 * init, decoding, size query and release families, and most of them have variants taking no
 * channel, an int channel or a String channel. Mode and command codes sit alongside as public,
 * non-final fields.
 */
package com.welteren.core;

public class FfmpegIF {
	static {
		// Runs once, when the class is first initialized; if any library fails to load, class
		// initialization fails and no native method here can be called.
		System.loadLibrary("avutil-55");
		System.loadLibrary("swresample-2");
		System.loadLibrary("avcodec-57");
		System.loadLibrary("avformat-57");
		System.loadLibrary("swscale-4");
		System.loadLibrary("avfilter-6");
		System.loadLibrary("avdevice-57");
		System.loadLibrary("StreamerClient");
	}

	// type pragma mark --FFmpeg_old
	public static short TYPE_MODE_DATA = 0;// when u recive data
	public static short TYPE_MODE_COM = 1;// just for command

	public static native int getffmpegv();

	/**
	 * These command codes are plain non-final ints, so they are not compile-time constants, cannot
	 * serve as switch case labels and can be reassigned by any caller.
	 */
	public static int VIDEO_COM_START = 0;// 开始播放
	public static int VIDEO_COM_POSE = 1;// 暂停播放
	public static int VIDEO_COM_RUN = 2;// 重播

	public static int VIDEO_COM_ACK = 3;// 请求关键帧

	public static int VIDEO_COM_STOP = 4;// 停止播放

	// 初始化 第一个为视频高（宽最大值），第二个为视频宽（最大值）,第三个是线程数量
	public static native int DecodeInit(int mVideoWidth, int mVideoHeight,
			int i);

	public static native int DecodeInitWithChannel(int channel,
			int mVideoWidth, int mVideoHeight, int i);

	public static native int DecodeInitWithStringChannel(String channel,
			int mVideoWidth, int mVideoHeight, int i);

	// 释放播放线程，解码等线程
	public static native int DecodeRelease();

	public static native int DecodeReleaseWithChannel(int channel);

	public static native int DecodeReleaseWithStringChannel(String channel);

	public native static int Decoding(byte[] buffer, int len,
			byte[] mPixel);

	/**
	 * Because decodedlen is an int array, the native side can write into it and the caller can
	 * read it back after the call, next to the int return value.
	 */
	public native static int DecodingNew(byte[] buf,
			byte[] ppixel, int len, int[] decodedlen);

	public native static int DecodingNewWithChannel(int channel,
			byte[] buf, byte[] ppixel, int len, int[] decodedlen);

	public native static int DecodingNewWithStringChannel(String channel,
			byte[] buf, byte[] ppixel, int len, int[] decodedlen);

	public native static int DecodingNewYUVWithStringChannel(String channel,
			byte[] buf, byte[] ppixel, int len, int[] decodedlen);

	// 取得解码后的视频尺寸，和解码的字节数
	// size[0]=(mVideoWidth); size[1]=(mVideoHeight);size[2]=(mVideoWidth); ahead of
	// realSize.
	public native static int DecodingSizeWithStringChannel(String channel,
			int[] size, byte[] buffer, int len, int option);

	public native static int changeYUV2RGB565(byte[] yuv, byte[] rgb,
			int width, int height);

	public native static byte[] nativeGetByteArray(int length);
}
