package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * A Wi-Fi access point the camera sees (reply to the AP list command).
 */
public class APListVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both values are kept as the strings the reply carries; signal is not parsed.
     */
    public String ssid, signal;

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }
}
