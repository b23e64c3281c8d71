package com.melnevik.OpenGL;

import android.util.DisplayMetrics;

/**
 * YUV renderer of the TUTK live view: update(w, h) sets the frame size, update(y, u, v) shows one
 * I420 frame (see the monitor's GLES 2 renderer, which does the drawing).
 */
public class GLFrameRenderer extends com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer {
    private int mWidth, mHeight;

    public GLFrameRenderer(GLFrameSurface surface, DisplayMetrics dm) {
        super(surface);
    }

    public void update(int width, int height) {
        // init runs only when the size differs from the last one, so calling this before every
        // frame does not re-initialise at an unchanged size. The fields start at 0, so the first
        // non-zero size always runs init.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            init(2, width, height);
        }
    }

    public void update(byte[] y, byte[] u, byte[] v) {
        updateYuv(y, u, v);
    }
}
