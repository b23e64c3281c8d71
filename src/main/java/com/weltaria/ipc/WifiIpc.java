package com.weltaria.ipc;

/**
 * Java entry points into the wifi_ipc_jni native library: the LAN path to the alarm host.
 */
public class WifiIpc {

    /** Protocol version the host reported in its probe answer. */
    public static String VERSION = "";

    static {
        // Runs on the class's first use. Without the library, loading the class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("wifi_ipc_jni");
    }

    /**
     * Sends one text command to the host at ip:port and blocks for its answer.
     * @return the host's reply text, null when the host did not answer, "fail" on an error
     */
    public static native String TSV_C_SendXmlCommand(
            String ip
            , int port
            , int cmdId
            , int cmdIdx
            , String data);
}
