/*
 * Holds the state of one tracked device: identity, mobile number, online state, speed limit,
 * position, battery and locate type, up to six safe-area strings with an enable bitmask, and its
 * AlarmCenterParams. Position comes in two forms: current coordinates as ints scaled by 10^6, and
 * offline coordinates as decimal strings. getLastLatitude and getLastLongitude use the offline
 * strings only when the current value is 0. Most string setters store a fresh copy, so they fail
 * on null.
 */
package com.melnevik.smart.data;

import android.util.Log;

/**
 * 设备信息
 *
 */


public class DeviceNode {
    private String GUID;
    private String DeviceName;
    private String DeviceType;//设备类型
    private String Online;
    private String Mobile;
    private String MaxSpeed;
    /**
     * Decimal text of a bitmask in which bit n-1 enables safe area n.
     */
    private String SafeAreaEnableFlag;
    private String LongitudeOffLine; //离线经度
    private String LatitudeOffLine;  //离线纬度
    private int mnCurLongitude; // 经度 扩大10^6
    private int mnCurLatitude; // 纬度
    private int mnCurBatteryValue; // 当前电池电量值
    private int mnCurLocateType; //定位类型
    private String curAddrInfo;
    private String EncoderNumber;
    private String OffLineTime;//离线时间
    private String SafeArea1;   //最多保存6组电子围栏
    private String SafeArea2;
    private String SafeArea3;
    private String SafeArea4;
    private String SafeArea5;
    private String SafeArea6;
    /**
     * Created in the constructor, so it is non-null unless setAlarmCenterParam is given null.
     */
    private AlarmCenterParams alarmParams;

    public DeviceNode() {
        alarmParams = new AlarmCenterParams();
    }

    /**
     * index is 1-based. With the flag "5" (binary 101), areas 1 and 3 are enabled and area 2 is
     * not. The flag must be set to numeric text first, or parseInt throws.
     */
    public boolean SafeAreaIsEnable(int index) {

        int areaFlag = Integer.parseInt(SafeAreaEnableFlag);
        boolean b = (areaFlag & (1 << (index - 1))) != 0;
        Log.i("safearea", "index " + index + " isEnable=" + b);

        return b;
    }

    public AlarmCenterParams getAlarmCenterParam() {
        return alarmParams;
    }

    public void setAlarmCenterParam(AlarmCenterParams params) {
        alarmParams = params;
    }

    public int getCurLongitude() {
        return mnCurLongitude;
    }

    public void setCurLongitude(int curLongitude) {
        mnCurLongitude = curLongitude;
    }

    public int getCurLatitude() {
        return mnCurLatitude;
    }

    /**
     * A current latitude of 0 means no live fix, so the offline decimal string is scaled instead.
     * This requires LatitudeOffLine to be set and numeric.
     */
    public int getLastLatitude() {
        int lati;

        if( mnCurLatitude == 0 ) {

            // The cast truncates toward zero. For example "22.5" becomes 22500000.
            lati = (int)(Double.parseDouble(LatitudeOffLine)*1000000);

        } else {
            lati = mnCurLatitude;
        }
        return lati;
    }

    public int getLastLongitude() {
        int longi;
        if( mnCurLongitude == 0 ) {

            // Same fallback as getLastLatitude, applied to the longitude fields.
            longi = (int)(Double.parseDouble(LongitudeOffLine)*1000000);

        } else {
            longi = mnCurLongitude;
        }
        return longi;
    }

    public void setCurLatitude(int curLatitude) {
        mnCurLatitude = curLatitude;
    }

    public int getCurBatteryValue() {
        return mnCurBatteryValue;
    }

    public void setCurBatteryValue(int curBatteryValue) {
        mnCurBatteryValue = curBatteryValue;
    }

    public int getCurLocateType() {
        return mnCurLocateType;
    }

    public void setCurLocateType(int curLocateType) {
        mnCurLocateType = curLocateType;
    }

    public String getCurAddrInfo() {
        return curAddrInfo;
    }

    public void setCurAddrInfo(String curAddrInfo) {
        this.curAddrInfo = curAddrInfo;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        // new String(deviceName) copies the value and throws NullPointerException for null. The
        // other copying setters behave the same way.
        DeviceName = new String(deviceName);
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String gUID) {
        GUID = new String(gUID);
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = new String(mobile);
    }

    /**
     * Reduces any stored value to "0" or "1": only exactly "0" counts as offline. It throws if
     * setOnline was never called.
     */
    public String getOnline() {
        String status;

        if (Online.equals("0"))
            status = "0";
        else
            status = "1";

        return status;
    }

    public void setOnline(String online) {
        Online = new String(online);
    }

    public String getMaxSpeed() {
        return MaxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        MaxSpeed = new String(maxSpeed);
    }

    public String getSafeAreaEnableFlag() {
        return SafeAreaEnableFlag;
    }

    public void setSafeAreaEnableFlag(String flag) {
        // Logs the value both before and after the change, so each update can be followed in the
        // safearea log tag.
        Log.i("safearea", "before SafeAreaEnableFlag:" + SafeAreaEnableFlag);
        SafeAreaEnableFlag = new String(flag);
        Log.i("safearea", "after SafeAreaEnableFlag:" + SafeAreaEnableFlag);
    }

    public String getLongitude() {
        return LongitudeOffLine;
    }

    public void setLongitude(String longitude) {
        LongitudeOffLine = new String(longitude);
    }

    public String getLatitude() {
        return LatitudeOffLine;
    }

    public void setLatitude(String latitude) {
        LatitudeOffLine = new String(latitude);
    }

    public String getEncoderNumber() {
        return EncoderNumber;
    }

    public void setEncoderNumber(String encoderNumber) {
        EncoderNumber = new String(encoderNumber);

    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = new String(deviceType);
    }

    public String getOffLineTime() {
        return OffLineTime;
    }

    public void setOffLineTime(String offLineTime) {
        OffLineTime = new String(offLineTime);
    }

    /**
     * Maps 1 to 6 onto SafeArea1 to SafeArea6. Any other number, or an area never set, returns
     * null.
     */
    public String getSafeArea(int areaNum) {
        String areaStr = null;
        switch (areaNum) {
            case 1:
                areaStr = SafeArea1;
                break;
            case 2:
                areaStr = SafeArea2;
                break;
            case 3:
                areaStr = SafeArea3;
                break;
            case 4:
                areaStr = SafeArea4;
                break;
            case 5:
                areaStr = SafeArea5;
                break;
            case 6:
                areaStr = SafeArea6;
                break;
            default:
                areaStr = null;
                break;
        }
        return areaStr;
    }

    /**
     * Numbers outside 1 to 6 are ignored without error. A null area throws when the string is
     * copied.
     */
    public void setSafeArea(int areaNum, String area) {

        switch (areaNum) {
            case 1:
                SafeArea1 = new String(area);
                break;
            case 2:
                SafeArea2 = new String(area);
                break;
            case 3:
                SafeArea3 = new String(area);
                break;
            case 4:
                SafeArea4 = new String(area);
                break;
            case 5:
                SafeArea5 = new String(area);
                break;
            case 6:
                SafeArea6 = new String(area);
                break;
            default:
                break;
        }
    }

    public String getSafeArea1() {
        return SafeArea1;
    }

    /**
     * Stores the same field as setSafeArea(1, ...), but also writes a log line.
     */
    public void setSafeArea1(String safeArea) {

        Log.i("SAFEAREA", "Set safearea1");
        SafeArea1 = new String(safeArea);
    }

    public String getSafeArea2() {
        return SafeArea2;
    }

    public void setSafeArea2(String safeArea) {
        Log.i("SAFEAREA", "Set safearea2");
        SafeArea2 = new String(safeArea);
    }

    public String getSafeArea3() {
        return SafeArea3;
    }

    public void setSafeArea3(String safeArea) {
        Log.i("SAFEAREA", "Set safearea3");
        SafeArea3 = new String(safeArea);
    }

    public String getSafeArea4() {
        return SafeArea4;
    }

    public void setSafeArea4(String safeArea) {
        Log.i("SAFEAREA", "Set safearea4");
        SafeArea4 = new String(safeArea);
    }

    public String getSafeArea5() {
        return SafeArea5;
    }

    public void setSafeArea5(String safeArea) {
        Log.i("SAFEAREA", "Set safearea5");
        SafeArea5 = new String(safeArea);
    }

    public String getSafeArea6() {
        return SafeArea6;
    }

    public void setSafeArea6(String safeArea) {
        Log.i("SAFEAREA", "Set safearea6");
        SafeArea6 = new String(safeArea);
    }

    /**
     * Leaves out Mobile, OffLineTime, the int position, battery, locate type, address and alarm
     * parameters.
     */
    @Override
    public String toString() {
        return "DeviceName: " + DeviceName + " ; " +
                "GUID: " + GUID + " ; " +
                "Online: " + Online + " ; " +
                "MaxSpeed: " + MaxSpeed + " ; " +
                "SafeAreaEnableFlag: " + SafeAreaEnableFlag + " ; " +
                "Longitude: " + LongitudeOffLine + " ; " +
                "Latitude: " + LatitudeOffLine + " ; " +
                "EncoderNumber: " + EncoderNumber + " ; " +
                "DeviceType: " + DeviceType + " ; " +
                "SafeArea1:" + SafeArea1 + " ; " +
                "SafeArea2:" + SafeArea2 + " ; " +
                "SafeArea3:" + SafeArea3 + " ; " +
                "SafeArea4:" + SafeArea4 + " ; " +
                "SafeArea5:" + SafeArea5 + " ; " +
                "SafeArea6:" + SafeArea6;
    }
}
