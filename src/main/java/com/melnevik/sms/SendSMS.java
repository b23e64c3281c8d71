/*
 * Sends a command to a device by SMS, with the message built as "#", then the password, then the
 * command. An instance keeps a name, number and password and sends with send; sendTo builds the
 * same message from explicit arguments without an instance. Both attach pending broadcasts for the
 * sent and delivered reports.
 */
package com.melnevik.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SendSMS {
    /**
     * Actions of the broadcasts that Android fires when the message leaves the phone and when
     * delivery is reported; a receiver must register for them to see either result.
     */
    public final static String ACTION_SMS_SEND = "com.melnevik.action.ACTION_SMS_SEND";
    public final static String ACTION_SMS_DELIVERY = "com.melnevik.action.ACTION_SMS_DELIVERY";

    String name;
    String number;
    String password;
    Context context;

    public SendSMS(Context context, String name, String number, String password) {
        super();
        this.context = context;
        this.name = name;
        this.number = number;
        this.password = password;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Builds, for example, "#12341" from password "1234" and CMD_AWAYARM. A true result only means
     * sendTextMessage did not throw, not that the message was sent or delivered.
     */
    public boolean send(String cmd) {
        String content = "#";// start
        content += password;
        content += cmd;

        SmsManager sm = SmsManager.getDefault();

        Intent iSend = new Intent(ACTION_SMS_SEND);
        PendingIntent piSend = PendingIntent.getBroadcast(context, 0,
                iSend, 0);

        Intent iDelivery = new Intent(ACTION_SMS_DELIVERY);
        PendingIntent piDelivery = PendingIntent.getBroadcast(
                context, 0, iDelivery, 0);

        boolean sendFlag;
        try {
            sm.sendTextMessage(number, null,
                    content, piSend, piDelivery);
            sendFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
            sendFlag = false;
        }
        return sendFlag;
    }

    /**
     * 发送短信
     * 
     * @param context
     * @param number
     *            接收方电话号码
     * @param password
     *            设备密码
     * @param cmd
     *            操作命令
     * @return 是否发送成功
     */
    public static boolean sendTo(Context context, String number,
            String password, String cmd) {
        // Same message format and result as send, with the number and password given on each call.
        String content = "#";// start
        content += password;
        content += cmd;

        SmsManager sm = SmsManager.getDefault();

        Intent iSend = new Intent(ACTION_SMS_SEND);
        PendingIntent piSend = PendingIntent.getBroadcast(context, 0,
                iSend, 0);

        Intent iDelivery = new Intent(ACTION_SMS_DELIVERY);
        PendingIntent piDelivery = PendingIntent.getBroadcast(
                context, 0, iDelivery, 0);

        boolean sendFlag;
        try {
            sm.sendTextMessage(number, null,
                    content, piSend, piDelivery);
            sendFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
            sendFlag = false;
        }
        return sendFlag;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
