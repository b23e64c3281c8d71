/*
 * Capability flags for a camera device, such as SD card, Wi-Fi, two-way audio and PTZ support;
 * every flag starts false until set.
 */
package com.melnevik.smart.data;

public class ZviewIpcamDeviceCap
{
    public boolean hasSD = false;
    public boolean hasWifi = false;
    public boolean hasHDD = false;
    public boolean hasAudio = false;
    public boolean hasTwoWayAudio = false;
    public boolean hasPTZ = false;
    public boolean hasAlarmIn = false;
    public boolean hasAlarmOut = false;
    public boolean hasOthers = false;
}
