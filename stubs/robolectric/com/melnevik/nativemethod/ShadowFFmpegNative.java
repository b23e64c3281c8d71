// Stands in for the native decoder behind FFmpegNative: decodes the stand-in frame format of
// ShadowFfmpegIF ("SIMV"/"SIMP") into YUVInfo planes.
package com.melnevik.nativemethod;

import com.welteren.core.ShadowFfmpegIF;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FFmpegNative.class)
public class ShadowFFmpegNative {

    /**
     * Robolectric runs this empty body in place of FFmpegNative's own static initializer, so
     * nothing that initializer does happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int avcodec_find_decoder(int codecId) {
        return codecId;
    }

    @Implementation
    protected int avcodec_alloc_context(int decoder) {
        return 1;
    }

    @Implementation
    protected int avcodec_open(int context, int decoder) {
        return 0;
    }

    @Implementation
    protected int avcodec_alloc_frame() {
        return 1;
    }

    @Implementation
    protected Object avcodec_decode_video2(int context, int frame, byte[] buf, int size) {
        int[] wh = new int[2];
        byte[] i420 = ShadowFfmpegIF.decodeFrame(buf, size, wh);
        if (i420 == null) {
            return null;
        }
        int ySize = wh[0] * wh[1];
        YUVInfo info = new YUVInfo();
        info.width = wh[0];
        info.height = wh[1];
        info.ydata = Arrays.copyOfRange(i420, 0, ySize);
        info.udata = Arrays.copyOfRange(i420, ySize, ySize + ySize / 4);
        info.vdata = Arrays.copyOfRange(i420, ySize + ySize / 4, i420.length);
        return info;
    }
}
