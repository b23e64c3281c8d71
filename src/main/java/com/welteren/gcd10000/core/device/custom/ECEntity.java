/*
 * Groups serializable parameter holders for device requests. Player carries stream and PTZ values
 * as strings, Playback carries record-search and playback-control values, and Record carries one
 * media buffer with its flag, dimensions, size and an optional path. Each setter-style method
 * overwrites only the fields it names and leaves the others alone. An object reused across calls
 * therefore keeps values from earlier calls.
 */
package com.welteren.gcd10000.core.device.custom;

import java.io.Serializable;

public class ECEntity implements Serializable {
    private static final long serialVersionUID = -6186907361631638213L;

    /**
     * ptzPreset and ptzTrack both write the same id field, and ptzNormal and ptzCruise share speed
     * and lasttime, so switching commands on one object mixes their values.
     */
    public static class Player implements Serializable {
        private static final long serialVersionUID = 6209469069571771467L;
        private String            id;
        private String            channel, quality, cmd, cruiseId, presetId, speed, lasttime;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setData(String channel, String quality) {
            this.channel = channel;
            this.quality = quality;
        }

        /**
         * Sets only channel, exactly as setChannel does.
         */
        public void ptzCap(String channel) {
            this.channel = channel;
        }

        /**
         * presetId is a separate field from id, which ptzPreset and ptzTrack set instead.
         */
        public void ptzCruise(String channel, String cmd, String cruiseId, String presetId, String speed, String lasttime) {
            this.channel = channel;
            this.cmd = cmd;
            this.cruiseId = cruiseId;
            this.presetId = presetId;
            this.speed = speed;
            this.lasttime = lasttime;
        }

        public void ptzPreset(String channel, String cmd, String id) {
            this.channel = channel;
            this.cmd = cmd;
            this.id = id;
        }

        public void ptzTrack(String channel, String cmd, String id) {
            this.channel = channel;
            this.cmd = cmd;
            this.id = id;
        }

        /**
         * Leaves id, cruiseId and presetId untouched from any earlier call.
         */
        public void ptzNormal(String channel, String cmd, String speed, String lasttime) {
            this.channel = channel;
            this.cmd = cmd;
            this.speed = speed;
            this.lasttime = lasttime;
        }

        public String getChannel() {
            return channel;
        }

        public String getQuality() {
            return quality;
        }

        public String getId() {
            return id;
        }

        public String getCmd() {
            return cmd;
        }

        public String getCruiseId() {
            return cruiseId;
        }

        public String getPresetId() {
            return presetId;
        }

        public String getSpeed() {
            return speed;
        }

        public String getLasttime() {
            return lasttime;
        }

    }

    /**
     * Carries channel twice: as a String for the month and day queries and start, and as an
     * Integer in ichannel, which start and close set.
     */
    public static class Playback implements Serializable {
        private static final long serialVersionUID = -3359337453006379982L;
        private String            channel, recordType, year, month, day, startTime, endTime, time, speed;
        /**
         * These are boxed types, so getIchannel and getPause return null until set. Unboxing that
         * null throws NullPointerException.
         */
        private Integer           ichannel;
        private Boolean           pause;

        /**
         * Does not clear day, so a value from an earlier setDay stays in place.
         */
        public void setMonth(String channel, String recordType, String year, String month) {
            this.channel = channel;
            this.recordType = recordType;
            this.year = year;
            this.month = month;
        }

        public void setDay(String channel, String recordType, String year, String month, String day) {
            this.channel = channel;
            this.recordType = recordType;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void start(String channel, Integer ichannel, String recordType, String startTime, String endTime) {
            this.channel = channel;
            this.ichannel = ichannel;
            this.recordType = recordType;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Stores the Integer in ichannel only. The String channel keeps its old value.
         */
        public void close(Integer channel) {
            this.ichannel = channel;
        }

        /**
         * seek, pause and speed each set a single field and leave all the others as they were.
         */
        public void seek(String time) {
            this.time = time;
        }

        public void pause(Boolean pause) {
            this.pause = pause;
        }

        public void speed(String speed) {
            this.speed = speed;
        }

        public String getChannel() {
            return channel;
        }

        public Integer getIchannel() {
            return ichannel;
        }

        public String getRecordType() {
            return recordType;
        }

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTime() {
            return time;
        }

        public Boolean getPause() {
            return pause;
        }

        public String getSpeed() {
            return speed;
        }
    }


    /**
     * Keeps a reference to the caller's array instead of a copy, so later changes to that array
     * show through. Serializing writes the whole array, not only dataSize bytes.
     */
    public static class Record implements Serializable {
        private static final long serialVersionUID = 6704417130654984796L;
        private int iAVflag,width,height,dataSize;
        private byte[] data;
        /**
         * The only field settable after construction. It stays null until setPath is called.
         */
        private String path;

        public Record(int iAVflag,int width,int height,byte[] data,int dataSize){
            this.iAVflag = iAVflag;
            this.width = width;
            this.height = height;
            this.data = data;
            this.dataSize = dataSize;
        }

        public int getiAVflag() {
            return iAVflag;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getData() {
            return data;
        }

        public int getDataSize() {
            return dataSize;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
