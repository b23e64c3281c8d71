/*
 * Plain public fields holding one set of alarm-reporting parameters, including an enable flag, an
 * encryption flag and a key.
 */
package com.melnevik.smart.data;

public class SiaParam
{
	public String prefix;
	public String account;
	public String receiver;
	public String CSR_IP_Addr;
	public int CSR_port;
	public String eventFlag;
	public boolean enable;
	public boolean enableEncryption;
	public String aeskey;
}
