package com.welteren.gcd10000.entity;

/**
 * One camera channel shown in a monitor tile.
 */
public class ChannelVO {
    /**
     * The did and the channel number together name the stream this tile shows.
     */
    private String did;
    private int channel;
    private String name;

    public String getDid() {
        return did;
    }

    public int getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }
}
