/*
 * Holds connection settings as public static fields: a server address and port, key strings, an
 * app name, an app ID and a list of IDs to query; all of these fields except QUERY_DID can be
 * reassigned at runtime.
 */
package com.torbemex.ppcs_api;

public class ConstantsDPS {
    public static String AES128KEY = "PLACEHOLDER_KEY0";//初始密钥

    public static String INITSTRING = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";

    public static String DPS_SERVER = "203.0.113.10";//DPS服务器地址
    public static int DPS_PORT = 32750;//端口号
    public static String DPS_KEY = "PLACEHOLDER_KEY0";//解密密钥

    public static String GAPP_NAME = "P6S";//手机APPID
    public static String DPS_DID = "DPS_DID";//APP在DPS服务器的ID

    /**
     * The array reference is final, but its elements can still be replaced by any caller.
     */
    public final static String[] QUERY_DID = new String[]{"DEMO-000003-AAAAA",//公司默认ID
            "DEMO-000004-BBBBB",//注册方式ID
    };//查询可用ID

    // 密钥
    public static String GENCDEC_KEY = "PLACEHOLDER_KEY0";//16位数
}
