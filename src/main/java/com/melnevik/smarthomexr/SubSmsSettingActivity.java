/*
 * Shows and edits a ten-bit SMS notification mask for the current node, with one checkbox per bit.
 * onCreate requests the mask with command 117. On a successful reply, curFlagByView copies the
 * parsed smsNoticeFlag and updateView sets each box from its bit. Each box change maps to a bit
 * index from 0 to 9, updates curFlagByView and sends the whole mask with command 116. A successful
 * 116 reply commits the mask to smsNoticeFlag; a failure restores curFlagByView from smsNoticeFlag
 * and redraws the boxes.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import weltaRia.pkg.clientJNI;

public class SubSmsSettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        clientJNI.IDispatchTextAnswerListener {

    ImageView tv_backtolast = null;

    private CheckBox cb_sms_pwrfail;
    private CheckBox cb_sms_pwrrecover;

    private CheckBox cb_sms_armdisarm;

    private CheckBox cb_sms_hostlowvolt;
    private CheckBox cb_sms_sensorlowvolt;
    private CheckBox cb_sms_wifiget;
    private CheckBox cb_sms_wifidiscon;
    private CheckBox cb_sms_dooropen;
    private CheckBox cb_sms_doorclose;
    private CheckBox cb_sms_smspush;

    /**
     * Mask last confirmed by the host; bit n corresponds to checkbox index n in onCheckedChanged.
     */
    private int smsNoticeFlag;

    /**
     * Mask as last sent or loaded. It runs ahead of smsNoticeFlag while a 116 reply is pending,
     * and is reset to smsNoticeFlag when a send fails.
     */
    private int curFlagByView;

    MyAppContext appcontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appcontext = MyAppContext.getInstance();
        setContentView(R.layout.sms_alarm_setting_layout);
        tv_backtolast = (ImageView) findViewById(R.id.backtolast);

        cb_sms_pwrfail = (CheckBox) findViewById(R.id.cb_sms_pwrfail);
        cb_sms_pwrrecover = (CheckBox) findViewById(R.id.cb_sms_pwrrecover);
        cb_sms_armdisarm = (CheckBox) findViewById(R.id.cb_sms_armdisarm);
        cb_sms_hostlowvolt = (CheckBox) findViewById(R.id.cb_sms_hostlowvolt);
        cb_sms_sensorlowvolt = (CheckBox) findViewById(R.id.cb_sms_sensorlowvolt);
        cb_sms_wifiget = (CheckBox) findViewById(R.id.cb_sms_wifiget);
        cb_sms_wifidiscon = (CheckBox) findViewById(R.id.cb_sms_wifidiscon);
        cb_sms_dooropen = (CheckBox) findViewById(R.id.cb_sms_dooropen);
        cb_sms_doorclose = (CheckBox) findViewById(R.id.cb_sms_doorclose);
        cb_sms_smspush = (CheckBox) findViewById(R.id.cb_sms_smspush);

        tv_backtolast.setOnClickListener(this);
        cb_sms_pwrfail.setOnCheckedChangeListener(this);
        cb_sms_pwrrecover.setOnCheckedChangeListener(this);
        cb_sms_armdisarm.setOnCheckedChangeListener(this);
        cb_sms_hostlowvolt.setOnCheckedChangeListener(this);
        cb_sms_sensorlowvolt.setOnCheckedChangeListener(this);
        cb_sms_wifiget.setOnCheckedChangeListener(this);
        cb_sms_wifidiscon.setOnCheckedChangeListener(this);
        cb_sms_dooropen.setOnCheckedChangeListener(this);
        cb_sms_doorclose.setOnCheckedChangeListener(this);
        cb_sms_smspush.setOnCheckedChangeListener(this);
        // Until the 117 reply arrives, both masks are 0, so any box checked before then is sent
        // against a zero base.
        getSmsSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateView() {
        // Without a current node no box is touched.
        DeviceNode node = appcontext
                .getCurrentNode();
        if (node != null) {
            // setChecked fires onCheckedChanged, but saveParam sends nothing here because each bit
            // already matches curFlagByView, which callers set to smsNoticeFlag first.
            cb_sms_pwrfail.setChecked((smsNoticeFlag & 1) != 0);
            // Bit values double per box. For example, a flag of 5 checks only the first and third
            // boxes, and 512 checks only the SMS push box.
            cb_sms_pwrrecover.setChecked((smsNoticeFlag & 2) != 0);
            cb_sms_armdisarm.setChecked((smsNoticeFlag & 4) != 0);
            cb_sms_hostlowvolt.setChecked((smsNoticeFlag & 8) != 0);
            cb_sms_sensorlowvolt.setChecked((smsNoticeFlag & 16) != 0);

            cb_sms_wifiget.setChecked((smsNoticeFlag & 32) != 0);
            cb_sms_wifidiscon.setChecked((smsNoticeFlag & 64) != 0);
            cb_sms_dooropen.setChecked((smsNoticeFlag & 128) != 0);
            cb_sms_doorclose.setChecked((smsNoticeFlag & 256) != 0);
            cb_sms_smspush.setChecked((smsNoticeFlag & 512) != 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Index n stands for bit value 1 << n, matching the masks in updateView; for example,
        // index 9 is 512.
        int index = 0;
        switch (buttonView.getId()) {
            case R.id.cb_sms_pwrfail:
                index = 0;
                break;
            case R.id.cb_sms_pwrrecover:
                index = 1;
                break;
            case R.id.cb_sms_armdisarm:
                index = 2;
                break;
            case R.id.cb_sms_hostlowvolt:
                index = 3;
                break;
            case R.id.cb_sms_sensorlowvolt:
                index = 4;
                break;
            case R.id.cb_sms_wifiget:
                index = 5;
                break;
            case R.id.cb_sms_wifidiscon:
                index = 6;
                break;
            case R.id.cb_sms_dooropen:
                index = 7;
                break;
            case R.id.cb_sms_doorclose:
                index = 8;
                break;
            case R.id.cb_sms_smspush:
                index = 9;
                break;
            default:
                break;
        }
        saveParam(index, isChecked);
    }

    private void getSmsSetting() {
        // Command 117 with an empty payload fetches the mask; its reply is parsed in
        // onSendCmdAnswer.
        sendXmlCmd(117, 117, "");
    }

    private void saveParam(int index, boolean open) {
        // Each change starts from the last pending value, so quick changes accumulate. For
        // example, with flags 5 (bits 0 and 2), checking index 3 sends 13.
        // Only send when the bit differs from the pending flags
        if (((curFlagByView >> index) & 1) != (open ? 1 : 0)) {
            if (open) {
                curFlagByView |= (1 << index);
            } else {
                // Clearing works the same way. For example, unchecking index 0 on a pending mask
                // of 13 leaves 12.
                curFlagByView &= ~(1 << index);
            }
            // The whole pending mask is sent, not just the changed bit, so the host receives every
            // bit on each change.
            sendXmlCmd(116, 116,
                    JsonParserCenterConfig.buildNoticeFlagXml(116, curFlagByView));
        }
    }

    @Override
    public void onSendCmdAnswer(int errorcode, String guid, String extraData,
            short cmdID, short cmdIndex) {
        // Logs every reply payload, including ids this screen ignores.
        Log.i("json", "onSendCmdAnswer:" + extraData);
        switch (cmdID) {
            case 116: {
                Message msg = new Message();
                msg.what = RESP_EVENT_SENDCMD_G;
                msg.arg1 = errorcode;
                msg.arg2 = cmdID;
                handler.sendMessage(msg);
            }
            break;
            case 117: {
                Message msg = new Message();
                msg.what = RESP_EVENT_SENDCMD_G;
                msg.arg1 = errorcode;
                msg.arg2 = cmdID;
                try {
                    // If parsing throws, smsNoticeFlag keeps its previous value and the message
                    // still carries the reply's error code.
                    smsNoticeFlag = JsonParserCenterConfig
                            .getNoticeFlag(extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Single what-code for both replies; arg2 holds 116 or 117.
     */
    private static final int RESP_EVENT_SENDCMD_G = 0;

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case RESP_EVENT_SENDCMD_G:
                switch (msg.arg2) {
                    case 116:
                        if (msg.arg1 == 0) {
                            // The host accepted the pending mask, so it becomes the confirmed one.
                            smsNoticeFlag = curFlagByView;
                            MyAppContext.makeToast(R.string.ok);
                        } else {
                            // Rollback. For example, with 5 confirmed and 13 sent, a failure
                            // resets the mask to 5 and unchecks index 3. That box's
                            // onCheckedChanged then finds the bit already matching and sends
                            // nothing.
                            curFlagByView = smsNoticeFlag;
                            updateView();
                            MyAppContext.makeToast(R.string.fail);
                        }
                        break;
                    case 117:
                        if (msg.arg1 == 0) {
                            // Loaded mask becomes the pending base before redraw, so the
                            // setChecked calls in updateView send nothing.
                            curFlagByView = smsNoticeFlag;
                            updateView();
                            MyAppContext.makeToast(R.string.ok);
                        } else {
                            MyAppContext.makeToast(R.string.fail);
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
