/*
 * Shows and edits the alarm host settings of the app's current device node. When a current node
 * exists, onCreate() binds the rows and requests the host config. Replies arrive in
 * onSendCmdAnswer(), which turns each one into a Message whose what code is 0 (get), 1 (set) or 2
 * (language). These messages are posted to handler, and onHandleMessage() then refreshes the views
 * and shows toasts. The picker callbacks write the chosen value into the shared configalm and then
 * push the whole config back with setConfig(). Upgrade progress comes from the NotifyParser
 * listener, which is registered here and cleared in onDestroy().
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.utils.DateUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.wheel.widgets.DoubleNumberPicker;
import com.melnevik.smart.wheel.widgets.NumberPickerDialog;
import com.melnevik.smart.wheel.widgets.TextPickerDialog;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.AlarmCenterConfig;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import java.util.ArrayList;
import java.util.List;

public class HostConfigActivity extends BaseActivity implements
        View.OnClickListener, NumberPickerDialog.INumberPickerListener,
        TextPickerDialog.ITextSetListener, DoubleNumberPicker.IDoubleNumberPickerListener {
    /**
     * These ids tell the picker callbacks which dialog returned a value. MSG_HOST_UPGRADING is
     * kept apart from the what codes 0, 1 and 2 that onSendCmdAnswer() posts, so onHandleMessage()
     * can tell the cases apart.
     */
    private final int PICKER_ID_ARMDELAY = 2;
    private final int PICKER_ID_ALARMDELAY = 3;
    private final int PICKER_ID_CALLIN = 4;
    private final int PICKER_ID_VOICE = 5;
    private final int PICKER_ID_ALARMTIME = 6;
    private final int PICKER_ID_TIMEZONE = 7;
    private final int MSG_HOST_UPGRADING = 11;

    LinearLayout ll_armDelay = null;
    LinearLayout ll_alarmDelay = null;
    LinearLayout ll_autoArm = null;
    LinearLayout ll_smsalarm = null;
    LinearLayout ll_volume = null;
    LinearLayout ll_ringtime = null;
    LinearLayout ll_alarm_receipt = null;
    LinearLayout ll_timezone = null;
    LinearLayout ll_alarmtime = null;
    LinearLayout ll_voice = null;

    TextView tv_armdelay = null;
    TextView tv_alarmdelay = null;
    TextView tv_alarmtime = null;
    TextView tv_ringtime = null;
    TextView tv_timezone = null;
    TextView tv_voice = null;

    ImageView imv_backtolast = null;
    TextView imv_save = null;

    /**
     * Starts as a default instance so the pickers can read values before any reply arrives. It is
     * replaced by a non-null parsed get reply or by the config returned from the volume screen.
     */
    AlarmCenterConfig configalm = new AlarmCenterConfig();
    MyAppContext appcontext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hostconfig_layout);

        appcontext = MyAppContext.getInstance();
        // The handler must exist before the request and the listener below, because both reply
        // paths post to it.
        handler = new MyHandler(this);

        DeviceNode device = appcontext.getCurrentNode();

        // With no current node, nothing is requested, no views are bound and no upgrade listener
        // is registered.
        if (device != null) {
            getConfig();

            ll_armDelay = (LinearLayout) findViewById(R.id.ll_armdelay);
            ll_alarmDelay = (LinearLayout) findViewById(R.id.ll_alarmdelay);
            ll_autoArm = (LinearLayout) findViewById(R.id.ll_autoarm);
            ll_smsalarm = (LinearLayout) findViewById(R.id.ll_smsarm);
            ll_volume = (LinearLayout) findViewById(R.id.ll_volume);
            ll_ringtime = (LinearLayout) findViewById(R.id.ll_ringtime);
            ll_alarm_receipt = (LinearLayout) findViewById(R.id.ll_alarm_receipt);
            ll_timezone = (LinearLayout) findViewById(R.id.ll_timezone);
            ll_alarmtime = (LinearLayout) findViewById(R.id.ll_alarmtime);
            ll_voice = (LinearLayout) findViewById(R.id.ll_voice);

            tv_armdelay = (TextView) findViewById(R.id.tv_armdelay);
            tv_alarmdelay = (TextView) findViewById(R.id.tv_alarmdelay);
            tv_alarmtime = (TextView) findViewById(R.id.tv_alarmtime);
            tv_timezone = (TextView) findViewById(R.id.tv_timezone);
            tv_ringtime = (TextView) findViewById(R.id.tv_ringtime);
            tv_voice = (TextView) findViewById(R.id.tv_voice);
            imv_backtolast = (ImageView) findViewById(R.id.backtolast);
            imv_save = (TextView) findViewById(R.id.save);

            ll_armDelay.setOnClickListener(this);
            ll_alarmDelay.setOnClickListener(this);
            ll_autoArm.setOnClickListener(this);
            ll_smsalarm.setOnClickListener(this);
            ll_volume.setOnClickListener(this);
            ll_ringtime.setOnClickListener(this);
            ll_alarm_receipt.setOnClickListener(this);
            ll_timezone.setOnClickListener(this);
            ll_alarmtime.setOnClickListener(this);
            ll_voice.setOnClickListener(this);
            imv_backtolast.setOnClickListener(this);
            imv_save.setOnClickListener(this);

            // The callback packs the two int fields into arg1 and arg2, and the status goes into a
            // Bundle because Message has only two int args. Posting to handler moves all view work
            // into onHandleMessage().
            NotifyParser.GetInstance().setOnDeviceUpgradingListener(
                    new NotifyParser.IOnDeviceUpgrading() {

                        @Override
                        public void onDeviceUpgrading(String deviceId,
                                                      int upgradeType, int upgrade_status,
                                                      int upgradeProgresss) {
                            Message msg = new Message();
                            msg.what = MSG_HOST_UPGRADING;
                            msg.arg1 = upgradeType;
                            msg.arg2 = upgradeProgresss;

                            Bundle data = new Bundle();
                            data.putInt("upgrade_status", upgrade_status);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from the shared parser so it no longer calls back into this finished
        // activity.
        NotifyParser.GetInstance().setOnDeviceUpgradingListener(null);
    }

    /**
     * Fills every row from configalm. The voice text stays empty when the config reports resource
     * id 0, because getString() needs a real id. All delays and times go through
     * Utils.formatTime(), and the timezone goes through DateUtil.
     */
    private void updateConfigView() {
        String voice = "";
        if (configalm != null) {
            if (configalm.getLanguageStrResId() != 0)
                voice = getString(configalm.getLanguageStrResId());
            tv_alarmtime.setText(Utils.formatTime(configalm.getalarmTime()));
            tv_armdelay.setText(Utils.formatTime(configalm.getArmDelay()));
            tv_alarmdelay.setText(Utils.formatTime(configalm.getAlarmDelay()));
            tv_ringtime.setText(Utils.formatTime(configalm.getCallInRingTime()));
            tv_timezone.setText(DateUtil.getTimeZoneStr(configalm.getTimezone()));
            tv_voice.setText(voice);
        }
    }

    /**
     * A get request carries an empty payload and uses the same value for the command id and the
     * index.
     */
    public void getConfig() {
        sendXmlCmd(ConstantValue.E_tsv_gethostconfig, ConstantValue.E_tsv_gethostconfig, "");
    }

    /**
     * Serializes all of configalm, so every change sends every field and not only the one just
     * edited.
     */
    private void setConfig() {
        String mCmd = JsonParserCenterConfig.buildConfigXml(ConstantValue.E_tsv_sethostconfig, configalm);
        sendXmlCmd(ConstantValue.E_tsv_sethostconfig, ConstantValue.E_tsv_sethostconfig, mCmd);
    }

    /**
     * Maps the command id of each reply to a handler code: get gives 0, set gives 1 and the
     * language command 210 gives 2. arg2 keeps the command id, and replies with any other id are
     * ignored.
     */
    @Override
    public void onSendCmdAnswer(int errorCode, String deviceId,
                                String xmlData, short cmdId, short cmdIdx) {
        switch (cmdId) {
            case ConstantValue.E_tsv_gethostconfig: {
                Message msg = new Message();
                msg.what = 0;
                msg.arg2 = cmdId;

                JsonParserCenterConfig parser = new JsonParserCenterConfig();
                try {
                    // configalm is replaced only by a non-null parsed result. On a parse exception
                    // or an empty result, arg1 is forced to 1 so the handler reports failure
                    // instead of showing stale or partial values.
                    AlarmCenterConfig parsed = parser.getConfig(xmlData);
                    if (parsed != null) {
                        configalm = parsed;
                        Log.i("xml", "config:" + configalm.toString());
                        msg.arg1 = errorCode;
                    } else {
                        msg.arg1 = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = 1;
                }

                handler.sendMessage(msg);
            }
            break;

            // A set reply carries only an error code, because configalm already holds the values
            // that were sent.
            case ConstantValue.E_tsv_sethostconfig: {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = errorCode;
                msg.arg2 = cmdId;
                handler.sendMessage(msg);
            }
            break;

            // 210 is the language command sent from showUpdateLanguageDialog().
            case 210: {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = errorCode;
                msg.arg2 = cmdId;
                handler.sendMessage(msg);

            }
            break;
        }
    }

    /**
     * Runs each reply on the handler. An arg1 of 0 means success in all three reply cases.
     */
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (msg.arg1 == 0 && configalm != null) {
                    updateConfigView();
                    MyAppContext.makeToast(R.string.ok);
                } else MyAppContext.makeToast(R.string.fail);
            }
            break;

            case 1: {
                // Only the set command id is acted on; any other arg2 under code 1 is ignored.
                switch (msg.arg2) {
                    case ConstantValue.E_tsv_sethostconfig: {
                        if (msg.arg1 == 0) {
                            updateConfigView();
                            MyAppContext.makeToast(R.string.ok);
                        } else MyAppContext.makeToast(R.string.fail);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            // A successful language change only shows a note; tv_voice is not refreshed until the
            // next get reply.
            case 2: {
                if (msg.arg1 == 0) {
                    Utils.showMessage(this, getString(R.string.please_note_host_prompt));
                } else {
                    MyAppContext.makeToast(R.string.fail);
                }
                break;
            }

            // upgradeType indexes the three-entry strRes array, and any type outside 0..2 is
            // dropped. Status 0 shows progress, 1 and 2 show failure, 3 shows done, and other
            // values show nothing. Example: type 1, status 0, progress 40 gives a toast of the
            // upgradevocie text followed by " : 40%".
            case MSG_HOST_UPGRADING: {
                int upgradeType = msg.arg1;
                int upgradeProgress = msg.arg2;
                int upgradeStatus = msg.getData().getInt("upgrade_status");

                int[] strRes = {R.string.upgradefw, R.string.upgradevocie, R.string.upgradegprs};
                if (upgradeType < 0 || upgradeType >= strRes.length) break;

                if (upgradeStatus == 0) {
                    MyAppContext.makeToast(getString(strRes[upgradeType]) + " : " + upgradeProgress + "%");
                } else if (upgradeStatus == 1) {
                    Utils.showMessage(this, getString(strRes[upgradeType]) + getString(R.string.fail));
                } else if (upgradeStatus == 2) {
                    Utils.showMessage(this, getString(strRes[upgradeType]) + getString(R.string.fail));
                } else if (upgradeStatus == 3) {
                    Utils.showMessage(this, getString(strRes[upgradeType]) + getString(R.string.done));
                }
                break;
            }
        }
    }

    /**
     * Only the voice picker is handled; index is the zero-based position in the list built in
     * onClick().
     */
    @Override
    public void onTextSet(int identify, String text, final int index) {
        switch (identify) {
            case PICKER_ID_VOICE:
                showUpdateLanguageDialog(index);
                break;
        }
    }

    /**
     * Asks for confirmation before sending the language command, and Cancel sends nothing. The
     * device language is one-based, so index 2 becomes the payload "[210,[3]]", which mirrors
     * curIndex = language - 1 in onClick().
     */
    private void showUpdateLanguageDialog(final int index) {
        MyNoticeDialog dialog = new MyNoticeDialog(this);
        dialog.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        dialog.setTitle(getString(R.string.notice));
        dialog.setContent(getString(R.string.confirm_to_update_language));
        dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            @Override
            public void onOkClicked() {
                String mCmd = "[" + 210 + "," +
                        "[" + (index + 1) + "]]";
                sendXmlCmd(210, 210, mCmd);
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onMiddleClicked() {

            }
        });
        dialog.show();
    }

    /**
     * Each case writes configalm and setConfig() then runs for any identify. Only the arm and
     * alarm delay rows are updated at once; the others refresh through updateConfigView() after a
     * successful set reply.
     */
    @Override
    public void onNumberSet(int identify, int number) {
        switch (identify) {
            case PICKER_ID_ARMDELAY:
                tv_armdelay.setText(Utils.formatTime(number));
                configalm.setArmDelay(number);
                break;
            case PICKER_ID_ALARMDELAY:
                tv_alarmdelay.setText(Utils.formatTime(number));
                configalm.setAlarmDelay(number);
                break;
            case PICKER_ID_CALLIN:
                configalm.setCallInRingTime(number);
                break;
            case PICKER_ID_ALARMTIME:
                // The picker works in minutes and the value is stored in seconds, so 5 becomes
                // 300.
                configalm.setringTime(number * 60);
                break;
        }

        setConfig();
    }

    /**
     * Only the auto-arm, SMS and alarm-receipt rows check that the current device is online before
     * opening their screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                HostConfigActivity.this.finish();
                break;

            case R.id.save:
                setConfig();
                break;

            // The picker offers 0..90 seconds and starts at the current arm delay.
            case R.id.ll_armdelay: {
                NumberPickerDialog picker = new NumberPickerDialog(this,
                        getString(R.string.seconds),
                        getString(R.string.armdelay), PICKER_ID_ARMDELAY, 0,
                        90, configalm.getArmDelay());
                picker.setNumberPickerListener(this);
                picker.show();
            }
            break;

            case R.id.ll_alarmdelay: {
                NumberPickerDialog picker = new NumberPickerDialog(this,
                        getString(R.string.seconds),
                        getString(R.string.alarmdelay), PICKER_ID_ALARMDELAY,
                        0, 90, configalm.getAlarmDelay());
                picker.setNumberPickerListener(this);
                picker.show();
            }
            break;

            // The config travels as a Serializable extra, and the edited copy comes back through
            // onActivityResult().
            case R.id.ll_volume: {
                Intent intent = new Intent(this, EditVolumActivity.class);
                intent.putExtra("config", configalm);
                startActivityForResult(intent, 0);
            }
            break;

            case R.id.ll_autoarm:
                if (MyAppContext.getInstance().isCurDevOnline()) {
                    Intent intent = new Intent(this, SubAutoArmSettingActivity.class);
                    startActivity(intent);
                } else {
                    MyAppContext.makeToast(R.string.offline);
                }
                break;

            case R.id.ll_smsarm:
                if (MyAppContext.getInstance().isCurDevOnline()) {
                    Intent intent = new Intent(this, SubSmsSettingActivity.class);
                    startActivity(intent);
                } else {
                    MyAppContext.makeToast(R.string.offline);
                }
                break;

            case R.id.ll_alarm_receipt:
                if (MyAppContext.getInstance().isCurDevOnline()) {
                    Intent intent = new Intent(this, AlarmReceiptChooseActivity.class);
                    startActivity(intent);
                } else {
                    MyAppContext.makeToast(R.string.offline);
                }
                break;

            // The timezone is held in minutes. Integer division truncates toward zero and the
            // minutes are taken as a magnitude, so -330 gives zone_hour -5 and zone_min 30. The
            // picker then starts at positions 7 (that is, -5 + 12) and 2 (30 / 15), matching a
            // first wheel that starts at -12 and a second that counts in 15-minute steps.
            case R.id.ll_timezone: {
                int zone_hour = configalm.getTimezone() / 60;

                int zone_min = 0;
                if (configalm.getTimezone() > 0) {
                    zone_min = configalm.getTimezone() % 60;
                } else {
                    zone_min = (0 - configalm.getTimezone()) % 60;
                }

                DoubleNumberPicker picker = new DoubleNumberPicker(this,
                        PICKER_ID_TIMEZONE, -12, 25, 1, zone_hour + 12, 0, 4, 15, zone_min / 15);
                picker.setNumberPickerListener(this);
                picker.show();
            }
            break;

            // The stored seconds are shown as minutes, and % 16 keeps the start inside the 0..15
            // range: 1200 s gives 20 minutes, which starts the picker at 4.
            case R.id.ll_alarmtime: {
                NumberPickerDialog picker = new NumberPickerDialog(this,
                        getString(R.string.minutes),
                        getString(R.string.alarmtime), PICKER_ID_ALARMTIME,
                        0, 15, configalm.getalarmTime() / 60 % 16);
                picker.setNumberPickerListener(this);
                picker.show();
            }
            break;

            case R.id.ll_ringtime: {
                NumberPickerDialog picker = new NumberPickerDialog(this,
                        getString(R.string.seconds),
                        getString(R.string.ringtime), PICKER_ID_CALLIN, 0, 90,
                        configalm.getCallInRingTime());
                picker.setNumberPickerListener(this);
                picker.show();
            }
            break;

            // The order of this list sets the index, and the device language code is that index +
            // 1.
            case R.id.ll_voice: {
                List<String> language = new ArrayList<>();
                language.add(getString(R.string.english_female));
                language.add(getString(R.string.english_male));
                language.add(getString(R.string.chinese_female));
                language.add(getString(R.string.chinese_male));
                language.add(getString(R.string.german_female));
                language.add(getString(R.string.german_male));
                language.add(getString(R.string.spanish_female));
                language.add(getString(R.string.spanish_male));
                language.add(getString(R.string.dutch_female));
                language.add(getString(R.string.dutch_male));
                language.add(getString(R.string.sweden_female));
                language.add(getString(R.string.sweden_male));
                language.add(getString(R.string.franch_female));
                language.add(getString(R.string.franch_male));
                language.add(getString(R.string.turkey_female));
                language.add(getString(R.string.turkey_male));
                language.add(getString(R.string.russia_female));
                language.add(getString(R.string.russia_male));

                // A language of 1..18 selects index language - 1, so 3 selects index 2. A language
                // of 0 or below selects index 1, and a value above 18 leaves index 0.
                int curIndex = 0;
                if (configalm.getLanguage() <= language.size()) {
                    if (configalm.getLanguage() <= language.size() && configalm.getLanguage() > 0) {
                        curIndex = (configalm.getLanguage() - 1);
                    } else {
                        curIndex = 1;
                    }
                }

                TextPickerDialog dialog = new TextPickerDialog(this,
                        PICKER_ID_VOICE, language, curIndex);
                dialog.setTextSetListener(this);
                dialog.show();
            }
            break;
        }
    }

    /**
     * Rebuilds the timezone in minutes, carrying the sign of the hour over to the minutes: (-5,
     * 30) gives -330 and (5, 45) gives 345. setConfig() runs for any identify.
     */
    @Override
    public void onDoubleNumberSet(int identify, int number1, int number2) {
        switch (identify) {
            case PICKER_ID_TIMEZONE:
                int timezone;
                if (number1 < 0) {
                    timezone = number1 * 60 + (0 - number2);
                } else {
                    timezone = number1 * 60 + number2;
                }
                configalm.setTimezone(timezone);
                break;

            default:
                break;
        }
        setConfig();
    }

    /**
     * Accepts any request code, but only when resultCode is 0 and a config extra is present. It
     * replaces configalm and refreshes the rows without sending anything to the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 && data != null) {
            AlarmCenterConfig config = (AlarmCenterConfig) data
                    .getSerializableExtra("config");
            if (config != null) {
                configalm = config;
                updateConfigView();
            }
        }
    }
}
