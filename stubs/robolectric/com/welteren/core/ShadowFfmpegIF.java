// Stands in for the ffmpeg natives behind FfmpegIF: a plain decoder of the stand-in frame format
// the camera stand-in sends instead of H.264 (one frame per access unit, sizes little-endian):
//   "SIMV" | u16 width | u16 height | I420 bytes (width*height*3/2)
//   "SIMP" | u16 width | u16 height | u8 Y | u8 U | u8 V      (one colour over the whole frame)
package com.welteren.core;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FfmpegIF.class)
public class ShadowFfmpegIF {

    @Implementation
    protected static void __staticInitializer__() {
        FfmpegIF.TYPE_MODE_COM = 1;
        FfmpegIF.VIDEO_COM_POSE = 1;
        FfmpegIF.VIDEO_COM_RUN = 2;
        FfmpegIF.VIDEO_COM_ACK = 3;
        FfmpegIF.VIDEO_COM_STOP = 4;
    }

    /** {width, height} of a stand-in frame, or null when au is none. */
    public static int[] frameSize(byte[] au, int len) {
        if (len < 8 || au[0] != 'S' || au[1] != 'I' || au[2] != 'M' || (au[3] != 'V' && au[3] != 'P')) {
            return null;
        }
        return new int[] {(au[4] & 0xFF) | (au[5] & 0xFF) << 8, (au[6] & 0xFF) | (au[7] & 0xFF) << 8};
    }

    /** The I420 picture of a stand-in frame (wh gets its size), or null when au is none. */
    public static byte[] decodeFrame(byte[] au, int len, int[] wh) {
        int[] size = frameSize(au, len);
        if (size == null) {
            return null;
        }
        int ySize = size[0] * size[1];
        byte[] i420 = new byte[ySize * 3 / 2];
        if (au[3] == 'V' && len >= 8 + i420.length) {
            System.arraycopy(au, 8, i420, 0, i420.length);
        } else if (au[3] == 'P' && len >= 11) {
            Arrays.fill(i420, 0, ySize, au[8]);
            Arrays.fill(i420, ySize, ySize + ySize / 4, au[9]);
            Arrays.fill(i420, ySize + ySize / 4, i420.length, au[10]);
        } else {
            return null;
        }
        wh[0] = size[0];
        wh[1] = size[1];
        return i420;
    }

    @Implementation
    protected static int DecodeInit(int width, int height, int codec) {
        return 0;
    }

    @Implementation
    protected static int DecodeInitWithStringChannel(String channel, int width, int height, int codec) {
        return 0;
    }

    @Implementation
    protected static int DecodeRelease() {
        return 0;
    }

    @Implementation
    protected static int DecodeReleaseWithStringChannel(String channel) {
        return 0;
    }

    @Implementation
    protected static int DecodingSizeWithStringChannel(String channel, int[] size, byte[] au, int len, int option) {
        int[] wh = frameSize(au, len);
        if (wh == null) {
            return -1;
        }
        size[0] = wh[0];
        size[1] = wh[1];
        return 0;
    }

    @Implementation
    protected static int DecodingNewYUVWithStringChannel(String channel, byte[] outI420, byte[] au, int len, int[] para) {
        byte[] i420 = decodeFrame(au, len, para);
        if (i420 == null || i420.length > outI420.length) {
            return -1;
        }
        System.arraycopy(i420, 0, outI420, 0, i420.length);
        return i420.length;
    }

    @Implementation
    protected static int DecodingNew(byte[] outRgb565, byte[] au, int len, int[] para) {
        byte[] i420 = decodeFrame(au, len, para);
        return i420 == null ? -1 : changeYUV2RGB565(i420, outRgb565, para[0], para[1]);
    }

    /** BT.601 I420 to RGB565, two bytes a pixel, low byte first (Bitmap.copyPixelsFromBuffer order). */
    @Implementation
    protected static int changeYUV2RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int ySize = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = (j / 2) * (width / 2) + i / 2;
                int y = 298 * ((yuv[j * width + i] & 0xFF) - 16) + 128;
                int u = (yuv[ySize + c] & 0xFF) - 128;
                int v = (yuv[ySize + ySize / 4 + c] & 0xFF) - 128;
                int r = clamp((y + 409 * v) >> 8), g = clamp((y - 100 * u - 208 * v) >> 8), b = clamp((y + 516 * u) >> 8);
                int pixel = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                rgb[2 * (j * width + i)] = (byte) pixel;
                rgb[2 * (j * width + i) + 1] = (byte) (pixel >> 8);
            }
        }
        return ySize * 2;
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : Math.min(x, 255);
    }
}
