/*
 * Address and port pair with an enable switch, all held in public fields.
 */
package com.melnevik.smart.data;

public class IpAddress {
	public boolean enable;
	public int port;
	public String address;
}
