package com.melnevik.nativemethod;

/**
 * Java binding for the native H.264 decoder of the TUTK live view. Handles are ints from the
 * native side; avcodec_decode_video2 returns a YUVInfo for a decoded picture, or null.
 */
public class FFmpegNative {
    static {
        // Runs once, when the class is first used. If libffmpegnative.so is missing,
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("ffmpegnative");
    }

    public native int avcodec_find_decoder(int codecId);

    public native int avcodec_alloc_context(int decoder);

    public native int avcodec_open(int context, int decoder);

    public native int avcodec_alloc_frame();

    public native Object avcodec_decode_video2(int context, int frame, byte[] buf, int size);
}
