/*
 * Base GLSurfaceView for device monitors. It holds the device id, password, channel and a MODE
 * value (NONE, DRAG or ZOOM, starting at NONE) as public fields with accessors. convertBitmap
 * turns a YUV frame into an RGB_565 Bitmap through a native conversion.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.welteren.core.FfmpegIF;

import java.nio.ByteBuffer;

public abstract class BaseMonitor extends GLSurfaceView {
    public String   DID,   password;
    public int      mchannel;
    public Context  mContext;
    public MODE     mode = MODE.NONE;

    public BaseMonitor(Context context) {
        super(context);
        mContext = context;
    }

    public BaseMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    protected Bitmap convertBitmap(byte[] yuvDatas, int width, int height) {
        Bitmap bitmap = null;
        // RGB_565 uses 2 bytes per pixel, so a 640x360 frame needs 640*360*2 = 460800 bytes.
        int bmpSize = width * height * 2;
        try {
            byte[] out_bmp565 = new byte[bmpSize];
            FfmpegIF.changeYUV2RGB565(yuvDatas,
                    out_bmp565, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ByteBuffer bmp565Buf = ByteBuffer.wrap(out_bmp565);
            // copyPixelsFromBuffer needs a buffer holding the bitmap's full byte count, which
            // bmpSize provides.
            bitmap.copyPixelsFromBuffer(bmp565Buf);
        } catch (Exception e) {
            Log.e("BaseMonitor",e.getMessage(),e);
        }
        // Returns null if the conversion or bitmap creation threw, so callers must check for null.
        return bitmap;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String dID) {
        DID = dID;
    }

    public int getMchannel() {
        return mchannel;
    }

    public void setMchannel(int mchannel) {
        this.mchannel = mchannel;
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public enum MODE {
        NONE, DRAG, ZOOM
    }

}
