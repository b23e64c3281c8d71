/*
 * Holds the camera's alarm e-mail settings, every value kept as the string the device gave, with
 * no parsing or checks.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * The camera's alarm e-mail settings (reply to the get e-mail command).
 */
public class EmailVO implements Serializable {
    /**
     * A fixed id keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Flags such as enable and auth_enable, as well as port and interval, stay strings, so callers
     * convert them where needed.
     */
    public String enable, host, port, auth_enable, security, sender_addr, sender_psw;
    public String receiver_1, receiver_2, receiver_3, attach_snapshot, interval;

    /**
     * The arguments are all strings in field order, so two swapped arguments still compile.
     */
    public EmailVO(String enable, String host, String port, String auth_enable, String security,
                   String sender_addr, String sender_psw, String receiver_1, String receiver_2,
                   String receiver_3, String attach_snapshot, String interval) {
        this.enable = enable;
        this.host = host;
        this.port = port;
        this.auth_enable = auth_enable;
        this.security = security;
        this.sender_addr = sender_addr;
        this.sender_psw = sender_psw;
        this.receiver_1 = receiver_1;
        this.receiver_2 = receiver_2;
        this.receiver_3 = receiver_3;
        this.attach_snapshot = attach_snapshot;
        this.interval = interval;
    }
}
