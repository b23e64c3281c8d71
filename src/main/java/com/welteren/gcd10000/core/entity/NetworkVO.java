/*
 * Holds one network card's addressing as the device's own strings, set once through the
 * constructor.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One network card of the camera (reply to the network settings command).
 */
public class NetworkVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * DHCP state, addresses and MAC are not parsed or checked here.
     */
    public String type, dhcp, ip, netmask, gw, mac, dns1, dns2;

    public NetworkVO(String type, String dhcp, String ip, String netmask, String gw, String mac,
                     String dns1, String dns2) {
        this.type = type;
        this.dhcp = dhcp;
        this.ip = ip;
        this.netmask = netmask;
        this.gw = gw;
        this.mac = mac;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }
}
