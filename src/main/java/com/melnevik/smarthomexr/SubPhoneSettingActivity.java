/*
 * Edits the alarm phone list of the current node: a host password, a host number, six phone
 * numbers and two SOS push numbers. On creation it sends a get command, and onSendCmdAnswer parses
 * the reply into phones and posts a message to handler. onHandleMessage then fills the ten fields
 * through updateView and rewrites the node's local HostDatabase record. Save reads the fields back
 * in the same order, rewrites the local record and, if the node is online, sends the list as a set
 * command; a successful reply stores the host number on the node and closes the screen. Each
 * picker button opens a contact pick under its own request code, and onActivityResult keeps that
 * code in mCurRequest so fill_edittext knows which field to fill.
 */
package com.melnevik.smarthomexr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.HostInfo;
import com.melnevik.smart.sql.HostDatabase;
import com.melnevik.smart.utils.AppAuthorityCheck;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import java.util.ArrayList;
import java.util.List;

public class SubPhoneSettingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set to this in onCreate; saveParams passes it when deleting the host record.
     */
    Context context = null;

    /**
     * Last list parsed from the host, in fixed order: 0 host password, 1 host number, 2 to 7
     * phones 1 to 6, 8 and 9 the two SOS push numbers. Null until the first successful get reply.
     */
    List<String> phones = null;

    /**
     * Numbers of the last picked contact. It is a field so the dialog's click listener can still
     * index it after onActivityResult has returned.
     */
    String[] numberList;

    /**
     * Request code of the last completed contact pick, or -1 before any; fill_edittext reads it to
     * choose the target field.
     */
    int mCurRequest = -1;

    private ImageView tv_backtolast = null;
    private TextView tv_save = null;
    private Button bt_startrecord = null;
    private Button bt_stoprecord = null;
    private Button bt_playrecord = null;
    private EditText ed_hostpass = null;
    private EditText ed_phone1 = null;
    private EditText ed_phone2 = null;
    private EditText ed_phone3 = null;
    private EditText ed_phone4 = null;
    private EditText ed_phone5 = null;
    private EditText ed_phone6 = null;
    private EditText ed_hostnum = null;
    private EditText ed_smspushnum1 = null;
    private EditText ed_smspushnum2 = null;

    private ImageButton imv_bt_addhostnum = null;
    private ImageButton imv_bt_addphonenum1 = null;
    private ImageButton imv_bt_addphonenum2 = null;
    private ImageButton imv_bt_addphonenum3 = null;
    private ImageButton imv_bt_addphonenum4 = null;
    private ImageButton imv_bt_addphonenum5 = null;
    private ImageButton imv_bt_addphonenum6 = null;
    private ImageButton imv_bt_addsosnum1 = null;
    private ImageButton imv_bt_addsosnum2 = null;

    /**
     * One code per picker button. Each code is used both as the permission request code and as the
     * startActivityForResult code, so it survives either path back to fill_edittext.
     */
    private static final int RQCODE_ADD_HOST = 0;
    private static final int RQCODE_ADD_PHONE1 = 1;
    private static final int RQCODE_ADD_PHONE2 = 2;
    private static final int RQCODE_ADD_PHONE3 = 3;
    private static final int RQCODE_ADD_PHONE4 = 4;
    private static final int RQCODE_ADD_PHONE5 = 5;
    private static final int RQCODE_ADD_PHONE6 = 6;
    private static final int RQCODE_ADD_SOS1 = 7;
    private static final int RQCODE_ADD_SOS2 = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.phone_setting_layout);
        MyAppContext mycontext = (MyAppContext) getApplication();
        mycontext.setCurrentActivity(this);

        tv_backtolast = (ImageView) findViewById(R.id.backtolast);
        tv_save = (TextView) findViewById(R.id.save);
        ed_hostpass = (EditText) findViewById(R.id.ed_hostpass);
        ed_phone1 = (EditText) findViewById(R.id.ed_phone1);
        ed_phone2 = (EditText) findViewById(R.id.ed_phone2);
        ed_phone3 = (EditText) findViewById(R.id.ed_phone3);
        ed_phone4 = (EditText) findViewById(R.id.ed_phone4);
        ed_phone5 = (EditText) findViewById(R.id.ed_phone5);
        ed_phone6 = (EditText) findViewById(R.id.ed_phone6);
        ed_hostnum = (EditText) findViewById(R.id.ed_hostnum);
        bt_startrecord = (Button) findViewById(R.id.bt_startrecord);
        bt_stoprecord = (Button) findViewById(R.id.bt_stoprecord);
        bt_playrecord = (Button) findViewById(R.id.bt_playrecord);
        ed_smspushnum1 = (EditText) findViewById(R.id.ed_sospushnum1);
        ed_smspushnum2 = (EditText) findViewById(R.id.ed_sospushnum2);

        imv_bt_addhostnum = (ImageButton) findViewById(R.id.imv_bt_addhostnum);
        imv_bt_addphonenum1 = (ImageButton) findViewById(R.id.imv_bt_addphonenum1);
        imv_bt_addphonenum2 = (ImageButton) findViewById(R.id.imv_bt_addphonenum2);
        imv_bt_addphonenum3 = (ImageButton) findViewById(R.id.imv_bt_addphonenum3);
        imv_bt_addphonenum4 = (ImageButton) findViewById(R.id.imv_bt_addphonenum4);
        imv_bt_addphonenum5 = (ImageButton) findViewById(R.id.imv_bt_addphonenum5);
        imv_bt_addphonenum6 = (ImageButton) findViewById(R.id.imv_bt_addphonenum6);
        imv_bt_addsosnum1 = (ImageButton) findViewById(R.id.imv_bt_addsosnum1);
        imv_bt_addsosnum2 = (ImageButton) findViewById(R.id.imv_bt_addsosnum2);

        imv_bt_addhostnum.setOnClickListener(this);
        imv_bt_addphonenum1.setOnClickListener(this);
        imv_bt_addphonenum2.setOnClickListener(this);
        imv_bt_addphonenum3.setOnClickListener(this);
        imv_bt_addphonenum4.setOnClickListener(this);
        imv_bt_addphonenum5.setOnClickListener(this);
        imv_bt_addphonenum6.setOnClickListener(this);
        imv_bt_addsosnum1.setOnClickListener(this);
        imv_bt_addsosnum2.setOnClickListener(this);

        tv_backtolast.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        bt_startrecord.setOnClickListener(this);
        bt_stoprecord.setOnClickListener(this);
        bt_playrecord.setOnClickListener(this);
        // The recording buttons get listeners but are hidden, so their commands cannot be sent
        // from this layout as shown.
        bt_startrecord.setVisibility(View.GONE);
        bt_stoprecord.setVisibility(View.GONE);
        bt_playrecord.setVisibility(View.GONE);
        // Until the reply arrives, the fields show whatever the layout provides.
        getPhones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateView() {
        // Only a list of exactly ten entries is applied. Any other size leaves every field
        // unchanged, so the indices below always exist.
        if (phones != null && phones.size() == 10) {
            ed_hostpass.setText(phones.get(0));
            ed_hostnum.setText(phones.get(1));
            ed_phone1.setText(phones.get(2));
            ed_phone2.setText(phones.get(3));
            ed_phone3.setText(phones.get(4));
            ed_phone4.setText(phones.get(5));
            ed_phone5.setText(phones.get(6));
            ed_phone6.setText(phones.get(7));
            ed_smspushnum1.setText(phones.get(8));
            ed_smspushnum2.setText(phones.get(9));
        }
    }

    private void getPhones() {
        // Sends the get command with an empty payload; its reply comes back to onSendCmdAnswer
        // under the same command id.
        sendXmlCmd(ConstantValue.E_tsv_getalmphone, ConstantValue.E_tsv_getalmphone, "");
    }

    private void saveParams() {
        // This local list shadows the field, so the last fetched values stay untouched while the
        // edited ones are sent. Its order must match the indices read in updateView.
        List<String> phones = new ArrayList<String>();
        phones.add(ed_hostpass.getText().toString());
        phones.add(ed_hostnum.getText().toString());
        phones.add(ed_phone1.getText().toString());
        phones.add(ed_phone2.getText().toString());
        phones.add(ed_phone3.getText().toString());
        phones.add(ed_phone4.getText().toString());
        phones.add(ed_phone5.getText().toString());
        phones.add(ed_phone6.getText().toString());
        phones.add(ed_smspushnum1.getText().toString());
        phones.add(ed_smspushnum2.getText().toString());

        // The local record is rewritten before the online check, so the typed host number and
        // password are stored even when nothing is sent. The old record for the node's GUID is
        // deleted first, then the new one is inserted.
        HostDatabase sql = new HostDatabase();
        HostInfo record = new HostInfo(
                MyAppContext.getInstance().getCurrentNode().getGUID(), ed_hostnum.getText()
                        .toString(), ed_hostpass.getText().toString(), 0);
        sql.deleteHostRecord(context, MyAppContext.getInstance().getCurrentNode()
                .getGUID());
        sql.insertHostRecord(this, record);

        // With no current node nothing is sent and no message is shown. An online flag of "0" only
        // shows the offline toast.
        if (appcontext.getCurrentNode() != null) {
            if (appcontext.getCurrentNode().getOnline().equals("0")) {
                MyAppContext.makeToast(getString(R.string.offline));
            } else {
                // The ten strings become the set payload; the reply returns as E_tsv_setalmphone
                // and is handled in onHandleMessage.
                String xml = JsonParserCenterConfig.buildPhoneXml(ConstantValue.E_tsv_setalmphone, phones);
                sendXmlCmd(ConstantValue.E_tsv_setalmphone, ConstantValue.E_tsv_setalmphone, xml);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                this.finish();
                break;
            case R.id.save:
                saveParams();
                break;

            case R.id.imv_bt_addhostnum:
                startContactActivity(RQCODE_ADD_HOST);
                break;
            case R.id.bt_startrecord:
                // The three recording buttons send the same command id, with payloads that differ
                // only in the inner value (1, 0 and 2). Their replies are reported as
                // RESP_EVENT_PLAYRECORD_S.
                sendXmlCmd(ConstantValue.E_SRV_RECORD_AUD, ConstantValue.E_SRV_RECORD_AUD, "[217,[1]]");
                break;
            case R.id.bt_stoprecord:
                sendXmlCmd(ConstantValue.E_SRV_RECORD_AUD, ConstantValue.E_SRV_RECORD_AUD, "[217,[0]]");
                break;
            case R.id.bt_playrecord:
                sendXmlCmd(ConstantValue.E_SRV_RECORD_AUD, ConstantValue.E_SRV_RECORD_AUD, "[217,[2]]");
                break;
            case R.id.imv_bt_addphonenum1:
                startContactActivity(RQCODE_ADD_PHONE1);
                break;
            case R.id.imv_bt_addphonenum2:
                startContactActivity(RQCODE_ADD_PHONE2);
                break;
            case R.id.imv_bt_addphonenum3:
                startContactActivity(RQCODE_ADD_PHONE3);
                break;
            case R.id.imv_bt_addphonenum4:
                startContactActivity(RQCODE_ADD_PHONE4);
                break;
            case R.id.imv_bt_addphonenum5:
                startContactActivity(RQCODE_ADD_PHONE5);
                break;
            case R.id.imv_bt_addphonenum6:
                startContactActivity(RQCODE_ADD_PHONE6);
                break;
            case R.id.imv_bt_addsosnum1:
                startContactActivity(RQCODE_ADD_SOS1);
                break;
            case R.id.imv_bt_addsosnum2:
                startContactActivity(RQCODE_ADD_SOS2);
                break;

            default:
                break;
        }
    }

    private void startContactActivity(int requestCode) {
        // Without contacts permission, the permission is requested under the same request code, so
        // onRequestPermissionsResult can open the picker for the same field. Otherwise the picker
        // opens at once.
        if (AppAuthorityCheck.HasContactPermission(this) == false ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
        }
        else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
        }
    }

    /**
     * Writes the chosen number into the field selected by mCurRequest. A value of -1 or any
     * unknown code hits default and writes nothing.
     */
    private void fill_edittext(String curNumber) {
        switch (mCurRequest) {
            case RQCODE_ADD_HOST:
                ed_hostnum.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE1:
                ed_phone1.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE2:
                ed_phone2.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE3:
                ed_phone3.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE4:
                ed_phone4.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE5:
                ed_phone5.setText(curNumber);
                break;
            case RQCODE_ADD_PHONE6:
                ed_phone6.setText(curNumber);
                break;
            case RQCODE_ADD_SOS1:
                ed_smspushnum1.setText(curNumber);
                break;
            case RQCODE_ADD_SOS2:
                ed_smspushnum2.setText(curNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. A denial or an
        // empty result does nothing, and no field changes.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves both the fields and mCurRequest as they
        // were.
        if (resultCode == RESULT_OK && data != null) {
            // Stored before the lookups because the multi-number dialog calls fill_edittext later,
            // after this method has returned.
            mCurRequest = requestCode;
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            // The picked contact's row gives its _id, which is then matched against CONTACT_ID in
            // the phone data table to list all of the contact's numbers.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            // A contact with no phone rows fills nothing. numberList is sized to the row count,
            // and i counts the rows actually read.
            if (phone.getCount() > 0) {
                numberList = new String[phone.getCount()];
                int i = 0;
                while (phone.moveToNext()) {
                    numberList[i] = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    i++;
                }
                // Several numbers for the contact: let the user choose one
                if (i > 1) {
                    new AlertDialog.Builder(this).setItems(numberList,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // which is the position of the tapped item. For example, with
                                    // two numbers, tapping the second gives which = 1 and fills
                                    // numberList[1].
                                    fill_edittext(numberList[which]);
                                }
                            }).create().show();
                } else if (i == 1) {
                    // With exactly one number there is no dialog, and it goes straight into the
                    // field.
                    fill_edittext(numberList[0]);
                }
            }
        }
    }

    /**
     * Shared what-code for get and set replies; arg2 carries the command id so onHandleMessage can
     * tell them apart.
     */
    private static final int RESP_EVENT_SENDCMD_G = 0;

    @Override
    public void onSendCmdAnswer(int errorcode, String guid, String extraData,
            short cmdID, short cmdIndex) {
        // Turns each reply into a Message for handler rather than touching views here. Command ids
        // other than the three below are ignored.
        switch (cmdID) {
            case ConstantValue.E_SRV_RECORD_AUD: {
                Message msg = new Message();
                msg.what = RESP_EVENT_PLAYRECORD_S;
                msg.arg1 = errorcode;
                handler.sendMessage(msg);
            }
            break;
            case ConstantValue.E_tsv_setalmphone: {
                Message msg = new Message();
                msg.what = RESP_EVENT_SENDCMD_G;
                msg.arg1 = errorcode;
                msg.arg2 = cmdID;
                handler.sendMessage(msg);
            }
            break;
            case ConstantValue.E_tsv_getalmphone: {
                Message msg = new Message();
                msg.what = RESP_EVENT_SENDCMD_G;
                msg.arg1 = errorcode;
                msg.arg2 = cmdID;

                JsonParserCenterConfig parser = new JsonParserCenterConfig();
                try {
                    // Parsing happens before the message is sent, so phones is ready when
                    // onHandleMessage reads it. If parsing throws, arg1 is forced to 1 so the
                    // failure branch runs and updateView is skipped.
                    phones = parser.getPhones(extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
            break;
            default:
                break;
        }
    }

    /**
     * what-code for recording replies; the message carries only the error code in arg1.
     */
    private static final int RESP_EVENT_PLAYRECORD_S = 2;

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case RESP_EVENT_SENDCMD_G:
                switch (msg.arg2) {
                    case ConstantValue.E_tsv_setalmphone:
                        // An error code of 0 means success. The node's alarm center parameters
                        // take the host number now in the field, and the screen closes.
                        if (msg.arg1 == 0) {
                            MyAppContext
                                    .getInstance().getCurrentNode()
                                    .getAlarmCenterParam()
                                    .setHostNum(ed_hostnum.getText().toString());

                            Toast.makeText(this, this.getString(R.string.ok),
                                    Toast.LENGTH_SHORT).show();
                            this.finish();
                        } else {
                            Toast.makeText(this,
                                    this.getString(R.string.fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ConstantValue.E_tsv_getalmphone:
                        // On success, the fields are filled first. The local record is then
                        // rebuilt from the fetched host number (index 1) and password (index 0),
                        // replacing the node's previous record.
                        if (msg.arg1 == 0) {
                            updateView();
                            HostDatabase sql = new HostDatabase();
                            HostInfo record = new HostInfo(MyAppContext
                                    .getInstance().getCurrentNode().getGUID(),
                                    phones.get(1), phones.get(0), 0);
                            sql.deleteHostRecord(this, MyAppContext
                                    .getInstance().getCurrentNode().getGUID());
                            sql.insertHostRecord(this, record);

                            Toast.makeText(this, this.getString(R.string.ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this,
                                    this.getString(R.string.fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    default:
                        break;
                }
                break;
            case RESP_EVENT_PLAYRECORD_S:
                // Recording replies only report the outcome; no state changes.
                if (msg.arg1 == 0) {
                    Toast.makeText(this, this.getString(R.string.ok),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, this.getString(R.string.fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
