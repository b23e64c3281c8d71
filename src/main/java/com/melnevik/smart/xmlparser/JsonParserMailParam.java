/*
 * Converts mail settings between MailParam and [cmd, [enable, smtpServerAddr, smtpServerPort,
 * mailSenderAccount, mailSenderPass, mailReceiver]], with enable sent as 1 or 0.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.MailParam;

import org.json.JSONArray;

public class JsonParserMailParam {
	MailParam mailParam;

	/**
	 * Only an enable value of exactly 1 reads as true. A new MailParam replaces the field on each
	 * call, and errors from missing positions reach the caller.
	 */
	public MailParam getMailParam(String json) throws Exception {
		mailParam = new MailParam();
		JSONArray root = new JSONArray(json);

		JSONArray rray = root.getJSONArray(1);

		int d;
		d = rray.getInt(0);
		if (d == 1) {
			mailParam.enable = true;
		} else {
			mailParam.enable = false;
		}
		mailParam.smtpServerAddr = rray.getString(1);
		mailParam.smtpServerPort = rray.getInt(2);
		mailParam.mailSenderAccount = rray.getString(3);
		mailParam.mailSenderPass = rray.getString(4);
		mailParam.mailReceiver = rray.getString(5);

		return mailParam;
	}

	/**
	 * The positions must stay aligned with getMailParam so that settings survive a read followed
	 * by a write.
	 */
	public static String buildMailParamJson(int cmd, MailParam mailParam) {
		JSONArray array = new JSONArray();
		array.put(cmd);
		JSONArray rray = new JSONArray();
		if (mailParam.enable) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		rray.put(mailParam.smtpServerAddr);
		rray.put(mailParam.smtpServerPort);
		rray.put(mailParam.mailSenderAccount);
		rray.put(mailParam.mailSenderPass);
		rray.put(mailParam.mailReceiver);
		array.put(rray);

		return array.toString();
	}
}
