/*
 * Draws the latest decoded frame into a GLSurfaceView. Decode threads call init, then updateYuv or
 * updateBmp, which store the frame under the object lock, mark it dirty and request a render.
 * onDrawFrame, on the GL thread, uploads dirty data into textures and picks the shader program for
 * the frame type. It then draws one full-view quad moved by the zoom and pan fields.
 * onSurfaceCreated must run first so the programs and textures exist, and clearRenderer drops the
 * stored picture so later draws only clear to black.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2 renderer for a monitor view. Type 2 frames are I420 planes drawn from three luminance
 * textures by a YUV to RGB shader; type 1 frames are bitmaps drawn from one RGBA texture.
 * m_rate (0 to 50) zooms and m_transX/m_transY pan: the picture is scaled by 1 + m_rate/80, so
 * a pan offset reaches the picture's edge at |80 * offset| == m_rate.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = GLFrameRenderer.class.getSimpleName();

    /**
     * The quad position is scaled by uXf.xy and offset by uXf.zw, and texture coordinates pass
     * through unchanged.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPos;attribute vec2 aTex;varying vec2 vTex;"
            + "uniform vec4 uXf;void main(){gl_Position=vec4(aPos*uXf.xy+uXf.zw,0.0,1.0);vTex=aTex;}";
    /**
     * Subtracts the 16/256 black level from luma and the 0.5 midpoint from chroma, then applies
     * the standard BT.601 limited-range YUV to RGB conversion.
     */
    private static final String YUV_SHADER = "precision mediump float;varying vec2 vTex;"
            + "uniform sampler2D t0;uniform sampler2D t1;uniform sampler2D t2;void main(){"
            + "float y=1.164*(texture2D(t0,vTex).r-0.0625);float u=texture2D(t1,vTex).r-0.5;"
            + "float v=texture2D(t2,vTex).r-0.5;gl_FragColor=vec4(y+1.596*v,y-0.391*u-0.813*v,y+2.018*u,1.0);}";
    /**
     * Samples the bitmap texture unchanged.
     */
    private static final String RGB_SHADER = "precision mediump float;varying vec2 vTex;uniform sampler2D t0;"
            + "void main(){gl_FragColor=texture2D(t0,vTex);}";
    // x, y, s, t for a triangle strip over the whole view; t runs downwards as picture rows do
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    /**
     * Written by the UI and read in each onDrawFrame, so a change shows at the next render.
     */
    public float m_rate = 0.0f;
    public float m_transX = 0.0f;
    public float m_transY = 0.0f;

    private final GLSurfaceView mView;
    private final FloatBuffer mQuad;
    /**
     * Index 0 holds the Y plane or the bitmap, and indexes 1 and 2 hold the U and V planes.
     */
    private final int[] mTextures = new int[3];
    private int mYuvProgram, mRgbProgram;
    /**
     * mType is 0 after clearRenderer(false), and then nothing is drawn until init sets a type.
     */
    private int mType, mWidth, mHeight;
    private byte[] mY, mU, mV;
    private Bitmap mBmp;
    /**
     * Set by new data or by a new surface, and cleared after upload, so an unchanged frame is
     * redrawn from its existing textures without uploading it again.
     */
    private boolean mDirty;

    public GLFrameRenderer(GLSurfaceView view) {
        mView = view;
        // Vertex data needs a direct buffer in native byte order; 16 floats take 64 bytes.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
    }

    /**
     * Sets the frame type (1 = bitmap, 2 = YUV) and size; the previous picture is dropped.
     */
    public synchronized void init(int type, int width, int height) {
        mType = type;
        mWidth = width;
        mHeight = height;
        // The planes are dropped so that planes sized for the previous width and height are never
        // uploaded with the new ones.
        mY = mU = mV = null;
        mBmp = null;
    }

    /**
     * Shows one I420 frame: y is width*height bytes, u and v a quarter of that each.
     */
    public void updateYuv(byte[] y, byte[] u, byte[] v) {
        // Only the field writes are locked; requestRender runs outside the lock.
        synchronized (this) {
            mY = y;
            mU = u;
            mV = v;
            mDirty = true;
        }
        mView.requestRender();
    }

    public void updateBmp(Bitmap bmp) {
        synchronized (this) {
            mBmp = bmp;
            mDirty = true;
        }
        mView.requestRender();
    }

    /**
     * Blanks the picture; unless onlyClear, the frame type is forgotten too, so the next frame
     * needs init again.
     */
    public void clearRenderer(boolean onlyClear) {
        synchronized (this) {
            mY = mU = mV = null;
            mBmp = null;
            if (!onlyClear) {
                mType = 0;
            }
        }
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mYuvProgram = createProgram(YUV_SHADER);
        mRgbProgram = createProgram(RGB_SHADER);
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are tightly packed. With the default alignment of 4, a frame 642 wide would
        // have 321-byte chroma rows, and GL would expect each row padded to 324 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        synchronized (this) {
            // A new context comes with new, empty textures, so the next draw must upload the
            // stored frame again.
            mDirty = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing on every frame leaves the view black when no frame is drawn, and wherever a pan
        // moves the quad off part of the view.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int program, textures;
        synchronized (this) {
            if (mType == 2 && mY != null) {
                if (mDirty) {
                    // The chroma planes are half size by integer division: a 640x480 frame gives
                    // 320x240 U and V textures.
                    upload(0, mY, mWidth, mHeight);
                    upload(1, mU, mWidth / 2, mHeight / 2);
                    upload(2, mV, mWidth / 2, mHeight / 2);
                }
                program = mYuvProgram;
                textures = 3;
            } else if (mType == 1 && mBmp != null && !mBmp.isRecycled()) {
                if (mDirty) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBmp, 0);
                }
                program = mRgbProgram;
                textures = 1;
            } else {
                // Returning here leaves the view cleared to black and leaves mDirty unchanged.
                return;
            }
            mDirty = false;
        }
        GLES20.glUseProgram(program);
        // Example: m_rate 40 gives scale 1.5, so the quad spans -1.5 to 1.5 in clip space and part
        // of the picture lies outside the view.
        float scale = 1.0f + m_rate / 80.0f;
        // The pan is in clip units, where the view spans -1 to 1. X is negated, so a positive
        // m_transX moves the picture left; a positive m_transY moves it up.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uXf"), scale, scale, -m_transX, m_transY);
        for (int i = 0; i < textures; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            // Binds sampler ti to texture unit i; the RGB program has only t0.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "t" + i), i);
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // The stride is 16 bytes, four floats a vertex: offset 0 feeds x and y, offset 2 feeds s
        // and t.
        mQuad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Uploads through unit 0, and the draw loop rebinds each texture to its own unit. A luminance
     * texel is one byte, which the shader reads as .r.
     */
    private void upload(int index, byte[] plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
    }

    /**
     * A failed link is logged with the GL info log, and the program id is still returned.
     */
    private static int createProgram(String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * The compile status is not read here; a compile error shows up as a failed link in
     * createProgram.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
