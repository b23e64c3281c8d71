package com.melnevik.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface of the TUTK live view; its renderer is a GLFrameRenderer.
 */
public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context, AttributeSet attrs) {
        // Inflated from layout XML, which needs this Context and AttributeSet constructor.
        super(context, attrs);
    }
}
