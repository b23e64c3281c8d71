package com.welteren.gcd10000.core.device;

import android.graphics.Bitmap;

/**
 * A camera's handle on the P2P device layer, as the decode threads (DecodeVideoManage,
 * DecodeVideoThread) use it: what they decode is handed to the camera's listeners in P2PNewDev.
 */
public class P2PDev {

    public void updateAVListenerMoreVAInfo(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth, int bmpHeight) {
        // the decode threads do not measure a frame rate
        P2PNewDev.getInstance().updateAVListenerMoreVAInfo(did, channel, datas, nAVDataSize, iAVFlag, bmpWidth, bmpHeight, 0);
    }

    /**
     * The bitmap is passed on unchanged.
     */
    public void updateAVListenerMoreVFrame(String did, int channel, Bitmap bmp) {
        P2PNewDev.getInstance().updateAVListenerMoreVFrame(did, channel, bmp);
    }

    /**
     * All three methods forward to the P2PNewDev singleton. in_iMsec, cPositionId and codeRate
     * reach it exactly as given here.
     */
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId, int codeRate) {
        P2PNewDev.getInstance().updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId, codeRate);
    }
}
