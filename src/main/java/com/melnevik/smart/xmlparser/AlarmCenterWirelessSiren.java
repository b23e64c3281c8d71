/*
 * Plain holder of a wireless siren's name, alarm time and linkage switch.
 */
package com.melnevik.smart.xmlparser;

public class AlarmCenterWirelessSiren {
    public String name;
    public int alarmTime;
    public boolean linkage;
}
