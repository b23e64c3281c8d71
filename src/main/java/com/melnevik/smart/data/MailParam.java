/*
 * SMTP server address and port, sender account and password, and receiver, with an enable switch.
 */
package com.melnevik.smart.data;

public class MailParam {
	public boolean enable;
	public String smtpServerAddr;
	public int smtpServerPort;
	public String mailSenderAccount;
	public String mailSenderPass;
	public String mailReceiver;
}
