/*
 * Holds an 8-byte command header plus a set of device fields. getBytes writes the header as
 * version (4 bytes), length (2), main command (1) and assistant command (1). getShakeData reads
 * the length and both command bytes back from a ByteBuffer. The constructor presets the header to
 * the server constants. The device fields are only read and written through getters and setters;
 * neither conversion method touches them.
 */
package com.welteren.gcd10000.core.shake;

import com.welteren.core.utils.PublicFunction;

import java.nio.ByteBuffer;

public class ShakeData {

    /**
     * SERVER_DWMAINCMD -- Server Main Cmd SERVER_DWASSISTCMD -- Server
     * Assistant Cmd SERVER_DWVERSION -- Server Version SERVER_DWLEN -- length
     * equal zero.
     */


    private int dwVersion;
    /**
     * Carried in bytes 4-5 of the header.
     */
    private int dwLen;
    private int dwMainCmd;
    private int dwAssistCmd;

    /**
     * This field and the ones below are not part of getBytes or getShakeData.
     */
    private int m_bytDevType;
    private byte m_bytDevChan;
    private byte m_bytDevAutoReg;
    private byte m_bytDevRegInterval;


    private byte m_bytPadding1;
    private byte m_bytDevMac;
    private byte m_bytPadding2;
    private byte m_bytDevIP;
    private byte m_bytDevMask;
    private byte m_bytDevGateway;
    private byte m_bytDevManHost;
    private int m_bytDevDetectPort;
    private int m_wManHostPort;
    private int m_wCmdPort;
    private int m_wMediaPort;
    private char m_bytDeviceVersion;
    private char m_bytP2PUUID;
    private char m_bytReserved;
    private int m_dwValidMask;
    private int m_dwReserveFirst;
    private int m_dwReserveSecond;


    public static final int SERVER_DWVERSION = 0;
    public static final int SERVER_DWLEN = 0;
    /**
     * These byte constants are widened to int by the setters. Both are positive, so 0x5B becomes
     * 91.
     */
    public static final byte SERVER_DWMAINCMD = 0x02;
    public static final byte SERVER_DWASSISTCMD = 0x5B;

    /**
     * A plain new ShakeData() passed to getBytes yields the default header.
     */
    public ShakeData() {
        setDwVersion(SERVER_DWVERSION);
        setDwLen(SERVER_DWLEN);
        setDwMainCmd(SERVER_DWMAINCMD);
        setDwAssistCmd(SERVER_DWASSISTCMD);
    }

    /**
     * Always produces exactly 8 bytes. With the defaults, bytes 0-5 are zero, byte 6 holds 0x02
     * and byte 7 holds 0x5B. The order of bytes inside the multi-byte fields is whatever
     * PublicFunction.setLong writes.
     */
    public static byte[] getBytes(ShakeData shakeData) {
        byte[] bytes = new byte[8];
        PublicFunction.setLong(bytes, shakeData.getDwVersion(), 0, 3);
        PublicFunction.setLong(bytes, shakeData.getDwLen(), 4, 5);
        PublicFunction.setLong(bytes, shakeData.getDwMainCmd(), 6, 6);
        PublicFunction.setLong(bytes, shakeData.getDwAssistCmd(), 7, 7);
        return bytes;
    }

    /**
     * ByteBuffer reads use absolute indexes in the buffer's byte order, following the wire layout
     * of getBytes. A buffer needs at least 8 bytes, or get(7) throws
     * IndexOutOfBoundsException. The version is left at its constructor default.
     */
    public static ShakeData getShakeData(ByteBuffer buffer) {
        ShakeData shakeData = new ShakeData();
        // The mask turns the signed short into 0-65535. For example, 0xFFFF would read as -1, and
        // the mask makes it 65535. Bytes 0-3 are not read.
        shakeData.setDwLen(buffer.getShort(4) & 0xFFFF);
        // The mask gives 0-255. For example, the byte 0x9A reads as -102 and becomes 154.
        shakeData.setDwMainCmd(buffer.get(6) & 0xFF);
        shakeData.setDwAssistCmd(buffer.get(7) & 0xFF);
        return shakeData;
    }

    public int getDwVersion() {
        return dwVersion;
    }

    public void setDwVersion(int dwVersion) {
        this.dwVersion = dwVersion;
    }

    public int getDwLen() {
        return dwLen;
    }

    public void setDwLen(int dwLen) {
        this.dwLen = dwLen;
    }

    public int getDwMainCmd() {
        return dwMainCmd;
    }

    public void setDwMainCmd(int dwMainCmd) {
        this.dwMainCmd = dwMainCmd;
    }

    public int getDwAssistCmd() {
        return dwAssistCmd;
    }

    public void setDwAssistCmd(int dwAssistCmd) {
        this.dwAssistCmd = dwAssistCmd;
    }

    public int getM_bytDevType() {
        return m_bytDevType;
    }

    public void setM_bytDevType(int m_bytDevType) {
        this.m_bytDevType = m_bytDevType;
    }

    public byte getM_bytDevChan() {
        return m_bytDevChan;
    }

    public void setM_bytDevChan(byte m_bytDevChan) {
        this.m_bytDevChan = m_bytDevChan;
    }

    public byte getM_bytDevAutoReg() {
        return m_bytDevAutoReg;
    }

    public void setM_bytDevAutoReg(byte m_bytDevAutoReg) {
        this.m_bytDevAutoReg = m_bytDevAutoReg;
    }

    public byte getM_bytDevRegInterval() {
        return m_bytDevRegInterval;
    }

    public void setM_bytDevRegInterval(byte m_bytDevRegInterval) {
        this.m_bytDevRegInterval = m_bytDevRegInterval;
    }

    public byte getM_bytPadding1() {
        return m_bytPadding1;
    }

    public void setM_bytPadding1(byte m_bytPadding1) {
        this.m_bytPadding1 = m_bytPadding1;
    }

    public byte getM_bytDevMac() {
        return m_bytDevMac;
    }

    public void setM_bytDevMac(byte m_bytDevMac) {
        this.m_bytDevMac = m_bytDevMac;
    }

    public byte getM_bytPadding2() {
        return m_bytPadding2;
    }

    public void setM_bytPadding2(byte m_bytPadding2) {
        this.m_bytPadding2 = m_bytPadding2;
    }

    public byte getM_bytDevIP() {
        return m_bytDevIP;
    }

    public void setM_bytDevIP(byte m_bytDevIP) {
        this.m_bytDevIP = m_bytDevIP;
    }

    public byte getM_bytDevMask() {
        return m_bytDevMask;
    }

    public void setM_bytDevMask(byte m_bytDevMask) {
        this.m_bytDevMask = m_bytDevMask;
    }

    public byte getM_bytDevGateway() {
        return m_bytDevGateway;
    }

    public void setM_bytDevGateway(byte m_bytDevGateway) {
        this.m_bytDevGateway = m_bytDevGateway;
    }

    public byte getM_bytDevManHost() {
        return m_bytDevManHost;
    }

    public void setM_bytDevManHost(byte m_bytDevManHost) {
        this.m_bytDevManHost = m_bytDevManHost;
    }

    public int getM_bytDevDetectPort() {
        return m_bytDevDetectPort;
    }

    public void setM_bytDevDetectPort(int m_bytDevDetectPort) {
        this.m_bytDevDetectPort = m_bytDevDetectPort;
    }

    public int getM_wManHostPort() {
        return m_wManHostPort;
    }

    public void setM_wManHostPort(int m_wManHostPort) {
        this.m_wManHostPort = m_wManHostPort;
    }

    public int getM_wCmdPort() {
        return m_wCmdPort;
    }

    public void setM_wCmdPort(int m_wCmdPort) {
        this.m_wCmdPort = m_wCmdPort;
    }

    public int getM_wMediaPort() {
        return m_wMediaPort;
    }

    public void setM_wMediaPort(int m_wMediaPort) {
        this.m_wMediaPort = m_wMediaPort;
    }

    public int getM_dwReserveFirst() {
        return m_dwReserveFirst;
    }

    public void setM_dwReserveFirst(int m_dwReserveFirst) {
        this.m_dwReserveFirst = m_dwReserveFirst;
    }

    public int getM_dwReserveSecond() {
        return m_dwReserveSecond;
    }

    public void setM_dwReserveSecond(int m_dwReserveSecond) {
        this.m_dwReserveSecond = m_dwReserveSecond;
    }

    public char getM_bytDeviceVersion() {
        return m_bytDeviceVersion;
    }

    public void setM_bytDeviceVersion(char m_bytDeviceVersion) {
        this.m_bytDeviceVersion = m_bytDeviceVersion;
    }

    public char getM_bytP2PUUID() {
        return m_bytP2PUUID;
    }

    public void setM_bytP2PUUID(char m_bytP2PUUID) {
        this.m_bytP2PUUID = m_bytP2PUUID;
    }

    public char getM_bytReserved() {
        return m_bytReserved;
    }

    public void setM_bytReserved(char m_bytReserved) {
        this.m_bytReserved = m_bytReserved;
    }

    public int getM_dwValidMask() {
        return m_dwValidMask;
    }

    public void setM_dwValidMask(int m_dwValidMask) {
        this.m_dwValidMask = m_dwValidMask;
    }

    public int getM_dwValidMask2() {
        return m_dwValidMask2;
    }

    public void setM_dwValidMask2(int m_dwValidMask2) {
        this.m_dwValidMask2 = m_dwValidMask2;
    }

    /**
     * Declared after its accessors. Java fields may be used in methods before their textual
     * declaration.
     */
    private int m_dwValidMask2;


}
