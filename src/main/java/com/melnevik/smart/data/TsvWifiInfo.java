/*
 * Holds a Wi-Fi network's SSID, password and signal strength value.
 */
package com.melnevik.smart.data;

public class TsvWifiInfo
{
	public String ssid;
	public String pwd;
	public int strength;
}
