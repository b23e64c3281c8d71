/*
 * Keeps one camera entry of the device list. The user id and did are fixed at construction; the
 * online state and the password, playback, too-many and mask flags are set later through setters.
 */
package com.welteren.gcd10000.entity;

/**
 * A camera of the user's device list, with its online state and flags.
 */
public class DeviceVO {
    private String userId;
    private String did;
    private String name;
    private String username;
    /**
     * The online state is an int, not a boolean, and its values come from callers.
     */
    private int isOnline;
    private boolean validPwd;
    private boolean playback;
    private boolean tooMany;
    private boolean isOpenMask;

    /**
     * name and username start as null, and this class has no setter for name.
     */
    public DeviceVO(String userId, String did) {
        this.userId = userId;
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isValidPwd() {
        return validPwd;
    }

    public void setValidPwd(boolean validPwd) {
        this.validPwd = validPwd;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    public boolean isTooMany() {
        return tooMany;
    }

    public void setTooMany(boolean tooMany) {
        this.tooMany = tooMany;
    }

    public void setIsOpenMask(boolean isOpenMask) {
        this.isOpenMask = isOpenMask;
    }
}
