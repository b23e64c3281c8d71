/*
 * Collects app-wide settings in static fields: login key names, phone-type codes, the server
 * address and port, a crash-report URL, storage directories for device lists, messaging files,
 * thumbnails, alarm history and recordings, and numeric feature and app-variant codes. Each path
 * is built once, at class initialization, by appending a fixed subdirectory to the app files
 * directory or the external storage root.
 */
package com.melnevik.config;

import android.os.Environment;

import com.melnevik.global.MyAppContext;

/**
 * The non-final static fields are computed during class initialization, so
 * MyAppContext.getInstance() must already return a context before the first read of any of them;
 * compile-time constants such as APP_TYPE are inlined and do not trigger that initialization.
 */
public class Constant {

    public final static int APP_TYPE = 1;

    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
    public final static String LOGIN_SET = "iwt_login_set";
    public final static String AUTOLOGIN = "autologin";

    /**
     * Distinct codes 1 to 4 for the phone platform; a new platform needs a value not already used
     * here.
     */
    public final static int PHONE_TYPE_ANDROID_GETUI = 1;
    public final static int PHONE_TYPE_IPHONE = 2;
    public final static int PHONE_TYPE_ANDROID_GCM = 3;
    public final static int PHONE_TYPE_WINPHONE = 4;
    public final static String COMPANY_FLAG = "XR";
    public static final String IPC_UID = "NZWYZP-161296-GKGLK";
    public static final String IPC_UID1 = "NZWYZP-161280-VZDCH";

    /**
     * 服务器地址
     */
    public static  String SERVER_ADDR = "server.example";
    /**
     * 服务器端口
     */
    public static short SERVER_PORT = 6008;

    public static  String REPORT_CRASH_URL = "http://"
            + SERVER_ADDR + ":8080/report/";

    // save DeviceList
    public static  String DEVICELIST_FILEPATH = MyAppContext
            .getInstance().getFilesDir()
            + "/";
    // send file path
    public static  String IM_SEND_FILE_PATH = MyAppContext.getInstance()
            .getFilesDir()
            + "/tsvalarm/im/send/";
    // receive file path
    public static  String IM_RECV_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/smarthome/im/recv/";
    // send thumb path
    public static  String IM_SEND_FILE_THUMB_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/smarthome/im/send/thumb/";
    // receive thumb path
    public static  String IM_RECV_FILE_THUMB_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/smarthome/im/recv/thumb/";
    // 离线消息缓存目录
    public static  String HISTORY_ALARM_DATA_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/smarthome/alarm/";

    // 录像文件储存路径
    public static final  String SAVE_VIDEO_MP4_PATH = Environment.getExternalStorageDirectory().getPath() + "/smarthome/record/";

    /**
     * 关于+1 版本支持的功能
     */
    public static class APP_FUCN {
        //433 版本
        public static final int M433_VERSION = 1;

        //433+camera
        public static final int M433_WITH_CAMERA = 2;

        //Z-wave + camera
        public static final int ZWAVE_WITH_CAMERA = 3;

    }

    /**
     * Variant codes are not contiguous: they run 1 to 11, then 20 to 24, then 30, so they cannot
     * be treated as an index range.
     */
    public static class AppType {
        public static final int APP_G90B_OVERSEA = 1;
        public static final int APP_G90B_CHINA = 2;
        public static final int APP_SMARTHOME1_OVERSEA = 3;
        public static final int APP_SMARTHOME1_CHINA = 4;
        public static final int APP_SMARTHOME2_OVERSEA = 5;
        public static final int APP_SMARTHOME2_CHINA = 6;
        public static final int APP_G90BC_OVERSEA = 7;
        public static final int APP_G90BC_CHINA = 8;
        public static final int APP_G90B_PAKI_OVERSEA = 9;
        public static final int APP_G90B_PAKI_CHINA = 10;
        public static final  int APP_G90B_BSM_OVERSEA = 11;
        public static final int APP_SMARTHOME1_ITALIA_DH = 20;
        //Dutch
        public static final int APP_SMARTHOME1_DUTCH = 21;
        //Portuguese
        public static final int APP_SMARTHOME1_PORTUGAL = 22;
        //Spanish
        public static final int APP_SMARTHOME1_SPANISH = 23;
        public static final int APP_TSVHOME_XR = 24;
        //MyHome
        public static final int APP_SMARTHOME1_MYHOME = 30;
    }
}
