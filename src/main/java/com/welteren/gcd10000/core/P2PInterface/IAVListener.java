/*
 * Declares the callbacks a listener implements to receive media output for each device id and
 * channel: frame-rate and time info, raw byte buffers with a used size and bitmap dimensions,
 * frame time and type, ready Bitmaps, and YUV buffers with width and height.
 */
package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

public interface IAVListener {
    int DEFAULT_CHANNEL_ONE = 10000;
    int DEFAULT_CHANNEL_TWO = 10001;

    public void updateAVInfo(String did, int channel, int nType, int nCurFrameRate, String strCurTime);

    /**
     * avDataSize gives how many bytes of avData hold data.
     */
    public void updateMoreDataAVInfo(String did, int channel, byte[] avData, int avDataSize, int iAVFlag, int bmpWidth, int bmpHeight, int fps);

    public void updateMoreDataAVInfoDate(String did, int channel, int nTime, byte mFrameType, int nDecodeType);

    public void updateMoreVFrame(String did, int channel, Bitmap b);

    public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height);

}
