/*
 * Groups fixed codes and labels into nested holder classes so callers refer to them by name, such
 * as Constants.DeviceState.OFFLINE; apart from isDialog4G, every field is a compile-time constant.
 */
package com.welteren.gcd10000.global;

public class Constants {
    /**
     * The only mutable member is this public static flag. It starts true, any code can change it,
     * and every reader sees the change.
     */
    public static boolean isDialog4G = true;
    public static class Result {
        /**
         * Result mixes an int success code with the strings yes and no, so each must be compared
         * against a value of the matching type.
         */
        public static final int RESULT_OK = 1;
        public static final String YES = "yes";
        public static final String NO = "no";
    }

    /**
     * Each value equals the number in its name; the unit is set by whichever caller uses it.
     */
    public static class TimeOut {
        public static final int ONE = 1;
        public static final int THREE = 3;
        public static final int FIVE = 5;
        public static final int EIGHT = 8;
        public static final int TEN = 10;
        public static final int FIFTEEN = 15;
        public static final int TWENTY = 20;
        public static final int SIXTY = 60;
    }

    public static class ErpData {
        /**
         * Status codes are held as strings, so compare them with equals, not ==. The two negative
         * codes keep a data failure apart from a server failure.
         */
        public static final String SUCCESS = "1";
        public static final String FAILURE = "0";
        public static final String DATA_EXP = "-1";
        public static final String SERVER_EXP = "-2";
    }

    public static class LoginType {
        public static final int PHONE = 1;
        public static final int EMAIL = 2;
    }

    public static class DeviceState {
        /**
         * FList and MyDeviceList report ONLINING when a known device's status reads as empty, and
         * OFFLINE when the did is not held at all.
         */
        public static final int ONLINING = 0;
        public static final int ONLINE = 1;
        public static final int OFFLINE = 2;
    }

    public static class DeviceTime {
        public static final String TIME_ONE = "1970-01-01";
        public static final String TIME_TWO = "2016-01-01";
    }

    public static class AlarmType {
        public static final String DETECTION_TYPE = "1";  //监测报警
        public static final String INFRARED_TYPE = "2";   //红外报警
    }

    public static class DeviceWifi {
        public static final String ECAP_ = "ECAP_";
        public static final String ZWAP_ = "ZWAP_";

    }

    public static class ChannelType {
        /**
         * Single-letter codes, so matching against them is case-sensitive.
         */
        public static final String SINGLE = "P";
        public static final String SINGLE_3D = "Q";
        public static final String MORE = "N";
        public static final String MORE_DVR = "D";

    }

    public static class ScreenType {
        /**
         * Each value equals the count in its name, so it can be used directly as a number.
         */
        public static final int SINGE = 1;
        public static final int FOUR = 4;
        public static final int NINE = 9;
    }

    public static class Channel {
        /**
         * Zero-based: a channel's value is its ordinal minus one, for example NINTH is 8.
         */
        public static final int FIRST = 0;
        public static final int SECOUND = 1;
        public static final int THIRD = 2;
        public static final int FOURTH = 3;
        public static final int FRITH = 4;
        public static final int SEXTH = 5;
        public static final int SEVENTH = 6;
        public static final int EIGHTH = 7;
        public static final int NINTH = 8;
    }

    public static class Statistics {
        public static final String STATUS_LOCAL_TIME = "statusLocalTime"; //本地开关时间
        public static final String STATUS_NET_TIME = "statusNetTime"; //联网开关时间
    }
}
