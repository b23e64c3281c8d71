package com.welteren.gcd10000.core.entity;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Decode buffer for frames up to maxWidth x maxHeight: out_datas holds one RGB565 picture (2 bytes
 * a pixel), which bmp565Buffer wraps for copying into bmpLast; out_4para receives the decoded size.
 */
public class VideoMemory {
    public byte[] out_datas;
    public int[] out_4para = new int[4];
    public int m_width, m_height, bmpSizeInBytes, positionId;
    public Bitmap bmpLast;
    public ByteBuffer bmp565Buffer;
    public boolean bIsFirstFrame = true;

    public VideoMemory(int maxWidth, int maxHeight) {
        // Example: 1280 x 720 gives 1,843,200 bytes.
        bmpSizeInBytes = maxWidth * maxHeight * 2;
        out_datas = new byte[bmpSizeInBytes];
        // wrap shares out_datas, so whatever is decoded into that array is what bmp565Buffer
        // reads.
        bmp565Buffer = ByteBuffer.wrap(out_datas);
    }
}
