/*
 * Parses command frames that arrive from a device and hands them to DevicesManage. receiveCommand
 * reads header fields at fixed byte offsets, decodes the payload as UTF-8 text and forwards it.
 * The listener set through setCallBack is stored here and in DevicesManage, so both classes see
 * the same one.
 */
package com.welteren.gcd10000.core.global;

import android.util.Log;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.utils.Utils;

/**
 * 对设备的接收回调设置操作
 *
 */
public class DevicesOperate {

    private static final String TAG = "DevicesOperate";

    private static DevicesOperate manager = null;

    static IReceiveSettingListener mSettingListener = null;

    private DevicesOperate() {

    }

    /**
     * The first call creates the single instance. Because the method itself is synchronized,
     * concurrent first calls cannot create two instances.
     */
    public synchronized static DevicesOperate getInstance() {
        if (null == manager) {
            synchronized (DevicesOperate.class) {
                manager = new DevicesOperate();
            }
        }
        return manager;
    }

    /**
     * Writes both static fields, so passing null clears the listener in both classes.
     */
    public void setCallBack(IReceiveSettingListener iSettingListener) {
        mSettingListener = iSettingListener;
        DevicesManage.mSettingListener = iSettingListener;
    }

    // 收到命令
    public static void receiveCommand(String in_strDID, byte[] in_pData) {
        // Header layout: bytes 0-3 hold the system code, 4-5 the command code and 12-15 the
        // payload length, and the text payload starts at byte 16.
        int iSysCode = PublicFunction.getLong(in_pData, 0, 3);// 系统code
        int iCmdCode = PublicFunction.getLong(in_pData, 4, 5);// 命令code
        int iCmdLength = PublicFunction.getLong(in_pData, 12, 15);// 命令长度
        // Frames with a zero or negative length are dropped without any callback.
        if (iCmdLength > 0) {
            String tmp_strResult;
            byte[] byteData = null;
            try {
                // Decodes iCmdLength bytes from offset 16. For example, a length of 10 reads bytes
                // 16 to 25. If the length runs past the array, this throws, and the catch logs and
                // returns before anything is forwarded.
                tmp_strResult = new String(in_pData, 16, iCmdLength, "UTF-8");
                // Only snapshot commands pass the whole raw frame on. For other commands the array
                // handed to DevicesManage wraps a null.
                if (ConstantsCore.eZWP2P_CMD.SNAPSHOT == iCmdCode)
                {
                    byteData = in_pData;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showLog(Log.ERROR, TAG, e.toString());
                return;
            }
            // DevicesManage gets the frame first, then the local handler.
            DevicesManage.receiveCmd(in_strDID, iSysCode, iCmdCode, iCmdLength, tmp_strResult, new byte[][]{byteData});
            receiveCmd(in_strDID, iSysCode, iCmdCode, iCmdLength, tmp_strResult);
        }
    }

    private static void receiveCmd(String in_strDID, int iSysCode, int iCmdCode, int iCmdLength, String tmp_strResult) {
        if (mSettingListener != null && ConstantsCore.COMMAND_SYNC_CODE == iSysCode) {

        }
    }
}
