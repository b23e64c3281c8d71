/*
 * Loads the zwave_ipc_jni native library and exposes its synchronous RPC call and byte-to-string
 * conversion as static methods.
 */
package com.weltaria.ipc;

public class ZwaveIpc {
    
    
    static {
        System.loadLibrary("zwave_ipc_jni");
    }
    
    public static native String zwave_rpc_call_sync(
            String ip
            , int timeout
            , String request
            , String data);
    
    public static native String zwave_convert_avro_to_string(byte[] data, int len);
}
