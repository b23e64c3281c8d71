/*
 * Lets the user view and edit mail notification settings by exchanging commands 234 (query) and
 * 235 (set) through sendXmlCmd. Creating the screen sends the query. onSendCmdAnswer parses the
 * answer into mMailParam and posts a message, and onHandleMessage then fills the views from it.
 * Saving copies the views back into mMailParam, checks the port and sends the settings as JSON.
 * mMailParam is the shared state, written by the parser on a query answer and by updateParamFromUi
 * on save.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.MailParam;
import com.melnevik.smart.xmlparser.JsonParserMailParam;

public class MailSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Handler codes posted by onSendCmdAnswer and handled in onHandleMessage.
     */
    static final int SET_PARAM_SUC = 1;
    static final int SET_PARAM_FAIL = 2;
    static final int GET_PARAM_SUC = 3;
    static final int GET_PARAM_FAIL = 4;
    static final int PARSER_PARAM_FAIL = 5;

    /**
     * Null until a query answer is parsed or the first save; setMailSetting sends nothing while it
     * is null.
     */
    MailParam mMailParam;
    CheckBox cb_enable_mail = null;
    EditText ed_smtp_server = null;
    EditText ed_smtp_port = null;
    EditText ed_mail_sender_id = null;
    EditText ed_mail_sender_password = null;
    EditText ed_mail_receiver = null;
    ImageView backtolast = null;
    TextView save = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_setting);
        backtolast = (ImageView) findViewById(R.id.backtolast);
        save = (TextView) findViewById(R.id.tv_save);

        cb_enable_mail = (CheckBox) findViewById(R.id.cb_enable_mail);
        ed_smtp_server = (EditText) findViewById(R.id.ed_smtp_server);
        ed_smtp_port = (EditText) findViewById(R.id.ed_smtp_port);
        ed_mail_sender_id = (EditText) findViewById(R.id.ed_mail_sender_id);
        ed_mail_sender_password = (EditText) findViewById(R.id.ed_mail_sender_password);
        ed_mail_receiver = (EditText) findViewById(R.id.ed_mail_receiver);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.mail_setting);
        backtolast.setOnClickListener(this);
        save.setOnClickListener(this);
        sendQueryMailSetting();
    }

    // 234: query mail parameters
    private void sendQueryMailSetting(){
        // Both the command id and the index are 234, with an empty payload; the answer is matched
        // by cmdId 234 in onSendCmdAnswer.
        sendXmlCmd(234, 234, "");
    }

    // 235: set mail parameters
    void setMailSetting () {
        if (mMailParam != null) {
            // The JSON is built with the same command number 235 that is passed to sendXmlCmd.
            String mailParamJson = JsonParserMailParam.buildMailParamJson(235, mMailParam);
            sendXmlCmd(235, 235, mailParamJson);
        }
    }

    void updateParamFromUi(){
        if (null == mMailParam) {
            mMailParam = new MailParam();
        }
        mMailParam.enable = (cb_enable_mail.isChecked());
        mMailParam.smtpServerAddr = ed_smtp_server.getText().toString();
        // Port text that is empty or not an integer, such as "abc", becomes 0, while "25" becomes
        // 25. checkParamValid then rejects port 0 only when mail is enabled.
        try{
            mMailParam.smtpServerPort = Integer.parseInt(ed_smtp_port.getText().toString());
        }catch (Exception e) {
            mMailParam.smtpServerPort = 0;
            e.printStackTrace();
        }
        mMailParam.mailSenderAccount = ed_mail_sender_id.getText().toString();
        mMailParam.mailSenderPass = ed_mail_sender_password.getText().toString();
        mMailParam.mailReceiver = ed_mail_receiver.getText().toString();
    }

    void updateView() {
        // Needs mMailParam to be non-null; it is called only on GET_PARAM_SUC, after the query
        // answer was parsed. The port is shown with "" + int, so a stored 0 displays as "0".
        cb_enable_mail.setChecked(mMailParam.enable);
        ed_smtp_server.setText(mMailParam.smtpServerAddr);
        ed_smtp_port.setText("" + mMailParam.smtpServerPort);
        ed_mail_sender_id.setText(mMailParam.mailSenderAccount);
        ed_mail_sender_password.setText(mMailParam.mailSenderPass);
        ed_mail_receiver.setText(mMailParam.mailReceiver);
    }

    boolean checkParamValid() {
        // Disabled mail is valid regardless of the other fields. Enabled mail needs a non-zero
        // port, otherwise a toast is shown. A null mMailParam returns false without a toast.
        boolean valid = false;
        if (mMailParam != null) {
            if (mMailParam.enable == false) {
                valid = true;
            } else {
                if (mMailParam.smtpServerPort == 0) {
                    MyAppContext.makeToast(R.string.invalid_port);
                } else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    @Override
    public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
        // Only answers to 234 and 235 are handled here, and errorCode 0 means success. The views
        // are updated through the handler rather than in this method.
        super.onSendCmdAnswer(errorCode, deviceId, extraData, cmdId, cmdIdx);
        switch (cmdId) {
            case 235:
            {
                if (errorCode == 0) {
                    handler.sendEmptyMessage(SET_PARAM_SUC);
                } else {
                    handler.sendEmptyMessage(SET_PARAM_FAIL);
                }
                break;
            }
            case 234:
            {
                if (errorCode == 0) {
                    // A parse exception yields PARSER_PARAM_FAIL, shown as a format error, which
                    // is distinct from GET_PARAM_FAIL for a non-zero error code.
                    JsonParserMailParam parserMailParam = new JsonParserMailParam();
                    try {
                        mMailParam = parserMailParam.getMailParam(extraData);
                        handler.sendEmptyMessage(GET_PARAM_SUC);
                    } catch (Exception e) {
                        e.printStackTrace();
                      handler.sendEmptyMessage(PARSER_PARAM_FAIL);
                    }
                } else {
                    handler.sendEmptyMessage(GET_PARAM_FAIL);
                }
                break;
            }
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case SET_PARAM_SUC:
            {
                MyAppContext.makeToast(R.string.ok);
                break;
            }

            case SET_PARAM_FAIL:
                MyAppContext.makeToast(R.string.fail);
                break;

            case GET_PARAM_SUC:
            {
                updateView();
                MyAppContext.makeToast(R.string.ok);
                break;
            }

            case GET_PARAM_FAIL:
                MyAppContext.makeToast(R.string.fail);
                break;

            case PARSER_PARAM_FAIL:
                MyAppContext.makeToast(R.string.formaterror);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                finish();
                break;
            case R.id.tv_save:
                // Settings are sent only when validation passes; the success or failure toast
                // comes later, from the 235 answer.
                updateParamFromUi();
                if (checkParamValid()) {
                    setMailSetting();
                }
                break;

            default:
                break;
        }
    }
}
