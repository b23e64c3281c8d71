/*
 * Runs the settings screen: each tapped row opens another screen, starts a QR scan that binds a
 * new device to the user, switches or renames the current device, logs out, or shows device status
 * with firmware upgrade controls. Direct-link mode, or having no current device, blocks several
 * rows before any action runs. Slow work runs on background threads. Bind results, upgrade
 * progress from NotifyParser and command answers from CallbackUtil all come back as Message
 * objects through the inherited handler, so onHandleMessage is where the screen reacts to them.
 * Device state lives in the MyAppContext singleton and its static fields, which this class reads
 * and writes instead of keeping its own copy.
 */
package com.melnevik.smarthomexr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.adapters.MyAlertDialogAdapter;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.utils.AppAuthorityCheck;
import com.melnevik.smart.utils.CallbackUtil;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyAlertDialog;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smart.xmlparser.XmlParserBySax;
import com.weltaria.ipc.WifiIpc;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import weltaRia.pkg.clientJNI;

/**
 * Acts as the click listener for every row, as the CallbackUtil target for device-list taps and
 * command answers, as the listener for the rename and relay-server text dialogs, and as the result
 * listener for the status dialog opened by the about row.
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener, CallbackUtil.OnMethodCallback, MyTextEntryDialog.IOnTextSetListener,
        MyNoticeDialog.IOnResultListener {
    private ImageView backtolast = null;
    private View fl_wifisetup = null;
    private View fl_addequipment = null;
    private View fl_qrcode = null;
    private View fl_switchequipment = null;
    private View fl_authorization = null;
    private View fl_history = null;
    private View fl_logout = null;
    private View fl_about = null;
    private View fl_hotspot = null;

    /**
     * Handler message codes. They share one switch in onHandleMessage with the private upgrade
     * codes below, so a new code must not reuse a value already handled there.
     */
    static final int ON_DEVICELIST = 0;
    static final int ON_FRAGMENT_SHOW = 2;
    static final int ON_BIND_DEVICE = 3;
    static final int ON_MODIFY_NICKNAME=4;

    static final int ON_HEAD_IMAGE_MSG=5;
    static final int ON_DOWNLOAD_HEAD_IMAGE_MSG=6;

    static final int ON_SWITCH_DEVICE = 7;


    /**
     * Identifiers passed to MyTextEntryDialog are matched only in onTextSet, so
     * TXP_CHANGE_DEV_NAME can equal MSG_HOST_UPGRADING without a clash.
     */
    static final int IDENTIFY_INPUT_SIMNO = 2;

    static final int USER_MAP_CHANGED = 1;
    /**
     * Request codes for startActivityForResult; only SCAN_QR_ACTIVITY_RESULT is checked in
     * onActivityResult.
     */
    static final int PIC_ZOOM_ACTIVITY_RESULT = 104;
    static final int AUTHORIZE_DEV_TO_USER = 105;
    static final int ON_AUTHORIZE_DEV_TO_USER = 8;

    static final int ON_SEND_CTRL_CMD_TO_DEVICE = 9;
    static final int ON_SET_SIMNO = 10;
    static final int SCAN_QR_ACTIVITY_RESULT = 100;
    static final int SHOW_QR_ACTIVITY_RESULT = 101;
    static final int CAMERA_ACTIVITY_RESULT = 102;
    static final int ALBUM_ACTIVITY_RESULT = 103;
    static final int MSG_HOST_UPGRADING = 11;
    /**
     * Local codes from 21 to 24 carry upgrade request and cancel answers from onSendCmdAnswer to
     * onHandleMessage.
     */
    private static final int TXP_CHANGE_DEV_NAME = 11;
    private static final int REQUEST_UPGRADE_OK = 21;
    private static final int REQUEST_UPGRADE_NG = 22;
    private static final int CANCEL_UPGRADE_OK = 23;
    private static final int CANCEL_UPGRADE_NG = 24;
    private static final int TXP_SETUPSERVER = 12;
    MyAppContext appcontext;
    SettingActivity context;

    /**
     * Built by doSwitchDevice. doPressMethod dismisses it and the ON_MODIFY_NICKNAME case
     * refreshes its list, so both expect it to exist already.
     */
    private MyAlertDialog switchDeviceDialog;
    /**
     * GUID of the device whose rename dialog is open. doLongPressMethod sets it and onTextSet
     * reads it.
     */
    private String toChangeDeviceId = null;

    private CallbackUtil mBridge = null;
    /**
     * Read in the progress dialog's timeout callback, which is built in onBindDev.
     */
    private String timeoutText;
    /**
     * Shared between the UI thread, which shows it, and the bind thread, which dismisses it.
     */
    private MyProgressDialog progressDialog;
    private String scanResult;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context and appcontext are set before any view or listener, because the click handlers
        // and background threads use them.
        context = this;
        appcontext = MyAppContext.getInstance();
        setContentView(R.layout.setting_info_layout);

        backtolast = (ImageView) findViewById(R.id.backtolast);
        fl_wifisetup = findViewById(R.id.fl_wifisetup);
        fl_addequipment = findViewById(R.id.fl_addEquipment);
        fl_qrcode = findViewById(R.id.fl_qrcode);
        fl_switchequipment = findViewById(R.id.fl_switchEquipment);
        fl_authorization = findViewById(R.id.fl_authorization);
        fl_history = findViewById(R.id.fl_history);
        fl_logout = findViewById(R.id.fl_logout);
        fl_about = findViewById(R.id.fl_about);
        fl_hotspot = findViewById(R.id.fl_hotspot);
        fl_wifisetup.setOnClickListener(this);
        fl_addequipment.setOnClickListener(this);
        fl_qrcode.setOnClickListener(this);
        fl_switchequipment.setOnClickListener(this);
        fl_authorization.setOnClickListener(this);
        fl_history.setOnClickListener(this);
        fl_logout.setOnClickListener(this);
        fl_about.setOnClickListener(this);
        backtolast.setOnClickListener(this);
        fl_hotspot.setOnClickListener(this);

        // Registers on the NotifyParser singleton, which keeps one listener; onDestroy clears it
        // so this activity is not called after it is gone.
        NotifyParser.GetInstance().setOnDeviceUpgradingListener(new NotifyParser.IOnDeviceUpgrading() {

            @Override
            public void onDeviceUpgrading(String device_id, int upgradde_object,
                                          int upgrade_status, int progresss) {
                Message msg=new Message();
                // MSG_HOST_UPGRADING makes onHandleMessage route this upgrade
                // event to that case.
                msg.what=MSG_HOST_UPGRADING;
                // The upgraded object is sent in arg1 and the percent in arg2, and the status goes
                // in the bundle, since a Message has only two int arguments.
                msg.arg1=upgradde_object;
                msg.arg2=progresss;
                Bundle bd=new Bundle();
                bd.putInt("upgrade_status", upgrade_status);
                msg.setData(bd);
                SettingActivity.this.handler.sendMessage(msg);
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing with null also drops any listener set by another screen, because the singleton
        // holds one listener.
        NotifyParser.GetInstance().setOnDeviceUpgradingListener(null);
    }

    protected void onResume() {
        Log.i("iwtrace", "SettingActivity onResume");
        // A login handle of 0 means no session. The alarm service, if it is running, is told the
        // login state is off each time this screen comes to the front.
        if (MyAppContext.getInstance().hLoginId == 0) {
            if (Alarmservice.getInstance() != null) {
                Alarmservice.getInstance().onLoginSate(0, false);
            }
        }
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backtolast:
                finish();
                break;
            case R.id.fl_wifisetup:
                // Wifi setup opens the Esptouch provisioning screen when not linked directly, and
                // the local SetUpWifiActivity when linked directly.
                if(!MyAppContext.getInstance().isLinkDirectly()){
                    intent = new Intent(context, EsptouchDemoActivity.class);
                    startActivity(intent);
                }else {
                        intent = new Intent(context, SetUpWifiActivity.class);
                        startActivity(intent);
                }
                break;
            case R.id.fl_hotspot:
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }
                intent = new Intent(context, SetUpHotspotActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_addEquipment:
                // Adding a device needs the server, so it is refused in direct mode. Without
                // camera permission the request is made and the scan starts from
                // onRequestPermissionsResult after a grant.
                if(MyAppContext.getInstance().isLinkDirectly()){
                    MyAppContext.makeToast(R.string.forbidden_in_direct_mode);
                    break;
                }
                if(!AppAuthorityCheck.HasCameraPemission(this)){
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},0);
                    break;
                }
                doAddDeviceByQR();
                break;
            case R.id.fl_qrcode:
                if(MyAppContext.getInstance().isLinkDirectly()){
                    MyAppContext.makeToast(R.string.forbidden_in_direct_mode);
                    break;
                }
                intent = new Intent(context, ShowQrCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_switchEquipment:
                if(MyAppContext.getInstance().isLinkDirectly()){
                    MyAppContext.makeToast(R.string.forbidden_in_direct_mode);
                    break;
                }
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }
                doSwitchDevice();

                break;
            case R.id.fl_authorization:
                if(MyAppContext.getInstance().isLinkDirectly()){
                    MyAppContext.makeToast(R.string.forbidden_in_direct_mode);
                    break;
                }
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }

                intent = new Intent(context, AuthorizationActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_history:
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }
                // An online value of "0" means the current device is offline, and history is not
                // opened. Any other value lets the screen open.
                if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
                    MyAppContext.makeToast(R.string.offline);
                    break;
                } else {
                    intent = new Intent(this, HistoryActivity.class);
                    startActivity(intent);
                    break;
                }

            case R.id.fl_logout:
                if(MyAppContext.getInstance().isLinkDirectly()){
                    MyAppContext.makeToast(R.string.forbidden_in_direct_mode);
                    break;
                }
                // Stops the app context before going to the login screen; this activity then
                // finishes so back does not return to settings.
                MyAppContext.getInstance().stop();
                Intent logoutIntent = new Intent(context, LoginActivity.class);
                startActivity(logoutIntent);
                context.finish();
                break;
            case R.id.fl_about:
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }
                // Refreshes the static status fields first when a LAN address is known. Without
                // one, the text below shows whatever values those fields already hold.
                getInfo();
                String version = Utils.getVersion();

                // The lines are joined with CRLF. For example, a GSM status of 57 shows as "GSM
                // STATUS:57%", and a wifi status of 1 as "WIFI STATUS:Not connect router".
                String content = "App:" + version + "\r\nMcu:"
                        + MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getMcuVersion() + "\r\nWifi:"
                        + MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getWifiVersion() + "\r\nGSM STATUS:"
                        + getGsmStatus(MyAppContext.gsmStatus)
                        + "\r\nWIFI STATUS:"
                        + getWifiStatus(MyAppContext.wifiStatus)
                        + "\r\nServer STATUS:"
                        + getServerStatus(MyAppContext.serverStatus)
                        + "\r\nWifi Signal:" + MyAppContext.wifisignal
                        + "\r\nGSM signal:" + MyAppContext.gsmsignal;
                MyNoticeDialog nd = new MyNoticeDialog(this);
                nd.setTitle(getString(R.string.notice));
                nd.setContent(content);
                // The first button (firmware upgrade) reaches onOkClicked and the middle button
                // (stop upgrading) reaches onMiddleClicked, both on this activity.
                nd.setThreeButtons(getString(R.string.upgradefw), getString(R.string.stopupgrading), getString(R.string.cancel));
                nd.setOnResultGet(this);
                nd.show();

        }
    }

    /**
     * Codes 0 to 2 are states, and any other value is shown as a percentage. For example, 3 gives
     * "3%" and 80 gives "80%".
     */
    private String getGsmStatus(int gsm) {
        String msg = null;
        switch (gsm) {
            case 0:
                msg = "POWER OFF";
                break;
            case 1:
                msg = "SIM card not ready";
                break;
            case 2:
                msg = "No signal";
                break;
            default:
                msg = gsm + "%";
                break;
        }
        return msg;
    }

    /**
     * Only 0 and 1 are states; every other value, including 2, is shown as a percentage.
     */
    private String getWifiStatus(int wifi) {
        String msg = null;
        switch (wifi) {
            case 0:
                msg = "POWER OFF";
                break;
            case 1:
                msg = "Not connect router";
                break;
            default:
                msg = wifi + "%";
                break;
        }
        return msg;
    }

    /**
     * Has no default case, so any value other than 0 or 1 returns null, and string concatenation
     * shows it as the word null.
     */
    private String getServerStatus(int server) {
        String msg = null;
        switch (server) {
            case 0:
                msg = "Not connected";
                break;
            case 1:
                msg = "Connected";
                break;
        }
        return msg;
    }

    private void getInfo() {
        String lanip;
        // The LAN address is copied under lanIpLock because IPC_DispatchText's thread may set it
        // to null at the same time.
        synchronized (MyAppContext.lanIpLock) {
            lanip = MyAppContext.lanIpaddr;
        }
        if (lanip != null) {
            String ret = WifiIpc.TSV_C_SendXmlCommand(lanip, ConstantValue.IPC_PORT, ConstantValue.E_SRV_APMODE_GET_INFO, ConstantValue.E_SRV_APMODE_GET_INFO, "");
            if (ret != null) {
                try {
                    // Expects a JSON array whose element at index 1 is itself an array. Index 7 is
                    // wifi status, 6 is GSM status, 10 is the band string, 11 is GSM signal and 12
                    // is wifi signal.
                    JSONArray jrt = new JSONArray(ret);
                    JSONArray jr = jrt.getJSONArray(1);
                    // The fields are assigned one after another, so a JSONException at a later
                    // index leaves the earlier fields already updated.
                    MyAppContext.wifiStatus = jr.getInt(7);
                    MyAppContext.gsmStatus = jr.getInt(6);
                    MyAppContext.bandFrq = jr.getString(10);
                    MyAppContext.gsmsignal = jr.getInt(11);
                    MyAppContext.wifisignal = jr.getInt(12);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since the only request made here asks for the single
        // camera permission with request code 0. An interrupted request gives no result.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            doAddDeviceByQR();
        }else {
            MyAppContext.makeToast(R.string.permissiondenied);
        }
    }

    protected void doSwitchDevice() {
        // The adapter lists devices in the order getDeviceList returns them. The tapped position
        // comes back to doPressMethod or doLongPressMethod as an index for getNodeByIndex.
        List<String> mylist = MyAppContext.getInstance().getDeviceList();

        MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(context, mylist);
        switchDeviceDialog = new MyAlertDialog(context);
        switchDeviceDialog.setAdapter(adapter);
        // Makes this activity the CallbackUtil singleton's callback target. That target also
        // receives onSendCmdAnswer, so upgrade answers are handled here only after this has run.
        mBridge = CallbackUtil.getInstance();
        mBridge.setOnMethodCallback(this);

    }

    protected void doAddDeviceByQR() {
        Intent openCameraIntent = new Intent(context,
                CaptureActivity.class);
        // The scanned text comes back in onActivityResult under the "result" extra.
        startActivityForResult(openCameraIntent, SCAN_QR_ACTIVITY_RESULT);
    }

    @Override
    public void doPressMethod(int val) {
        // An index with no node leaves the current device unchanged, but the dialog is still
        // dismissed.
        DeviceNode _node = MyAppContext.getInstance().getNodeByIndex(val);

        if (_node != null) {
            MyAppContext.getInstance().setCurrentNode(_node.getGUID());
        }
        switchDeviceDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code is ignored, and super is not called for it.
        if (requestCode == SCAN_QR_ACTIVITY_RESULT
                && resultCode == RESULT_OK) {

            Log.i("SettingActivity", "get qrcode:"
                    + data.getExtras().getString("result"));
            super.onActivityResult(requestCode, resultCode, data);
            scanResult = data.getExtras().getString(
                    "result");
            // Spaces are stripped into number, which the bind thread sends.
            String number = scanResult.replaceAll(" ", "");
            onBindDev(number);
        }

    }

    private void onBindDev(String content) {
        // The string is read up front because the timeout callback only has access to the activity
        // context.
        timeoutText = getString(R.string.timeout);
        // Both the progress dialog and the native bind call use 5000 ms. If the bind thread never
        // posts, for example when the server is not connected, the timeout listener is the only
        // thing that shows a message and closes the dialog.
        progressDialog = MyProgressDialog.createProgressDialog(context, false,
                5000, new MyProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(MyProgressDialog progessdialog) {
                        if (progessdialog != null) {
                            Toast.makeText(context, timeoutText, Toast.LENGTH_SHORT)
                                    .show();
                            progessdialog.dismiss();
                        }
                    }
                });
        progressDialog.show();

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                String returnStr = null;
                // When the server check fails the thread ends without a message, so the UI only
                // hears about it through the dialog timeout.
                if (MyAppContext.isConnectedToServer(true)) {
                    int ret = clientJNI.TSV_C_BindDeviceToUser(
                            appcontext.hLoginId, content,
                            appcontext.getUserId_2(), 1, 5000);

                    // The return string is fetched only for 0 (bound), 57616 and 57619. For other
                    // codes it stays null, and onHandleMessage does not read it for them.
                    if (ret == 0 || ret == 57616
                            || ret == 57619)
                        returnStr = clientJNI.TSV_C_GetBindReturnStr();

                    // Dismissed from the worker thread before the result is posted, so the result
                    // message arrives after the spinner is gone.
                    progressDialog.dismiss();

                    Message msg = new Message();
                    msg.what = ON_BIND_DEVICE;
                    msg.arg1 = ret;
                    Bundle b = new Bundle();
                    Log.i("BINDDEV", "RETURN STR="+returnStr);
                    b.putString("returnStr", returnStr);
                    msg.setData(b);
                    handler.sendMessage(msg);

                }
            }
        });
        th.start();

    }

    /**
     * Sends the factory-reset command, 1005, over the LAN when an address is known, and through
     * the server for the current device otherwise.
     */
    void resetParamForCurrentDev() {
        int ret = 0;
        String lanip;
        synchronized (MyAppContext.lanIpLock) {
            lanip = MyAppContext.lanIpaddr;
        }
        if (lanip != null) {
            ret = IPC_DispatchText(lanip, ConstantValue.E_tsv_setFactory, 1005, "");
        } else {
            ret = MyAppContext.DispatchText(
                    appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_setFactory, 1005, "");
        }
        // IPC_DispatchText always returns 0, so the failure toast can only come from the server
        // path.
        if (ret != 0) {
            Toast.makeText(context, getString(R.string.fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // Sends the command in the background; forgets the LAN address when the device gives no answer.
    private int IPC_DispatchText(String ipaddr, int mainCmd, int subCmd,
                                 String xmlContent) {
        final String ip = ipaddr;
        final int cmd = mainCmd;
        final int msg = subCmd;
        final String st = xmlContent;
        // The caller gets 0 at once, before the command is sent, so the result says nothing about
        // delivery. A null reply clears the shared LAN address, and later calls then fall back to
        // the server path.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = WifiIpc.TSV_C_SendXmlCommand(ip, ConstantValue.IPC_PORT, cmd, msg, st);
                if (ret == null) {
                    synchronized (MyAppContext.lanIpLock) {
                        MyAppContext.lanIpaddr = null;
                    }
                }
            }
        });
        th.start();
        return 0;
    }

    @Override
    public void onTextSet(int identify, String val) {
        switch (identify) {
            case TXP_CHANGE_DEV_NAME:
                // The rename is sent only if StringFilter returns the text unchanged. Otherwise
                // nothing is sent and the user sees the special-character warning.
                String t = TsvUtil.StringFilter(val);
                if(t.equals(val))
                    MyAppContext.getInstance().ModifyDeviceName(toChangeDeviceId, val, handler, ON_MODIFY_NICKNAME);
                else
                {
                    MyAppContext.makeToast(R.string.string_no_special_char);
                }
                break;
            case TXP_SETUPSERVER:
                // Hands the entered server address to the app context unchanged.
                MyAppContext.getInstance().syncRelayServer(val);
                break;

        }

    }

    @Override
    public void doLongPressMethod(int val) {
        MyTextEntryDialog pick ;
        // The same list index as doPressMethod. The GUID is kept so onTextSet renames the device
        // that was long-pressed, whatever the list holds by then.
        DeviceNode node = MyAppContext.getInstance().getNodeByIndex(val);
        toChangeDeviceId =  node.getGUID();
        pick = new MyTextEntryDialog(context, TXP_CHANGE_DEV_NAME, getString(R.string.name_device), node.getDeviceName());
        pick.setOnTextSetListener(this);
        pick.show();
    }

    @Override
    public void onSendCmdAnswer(int errorcode, String dev, String msgcont,
                                short msgID, short sn) {
        // Message ID 226 answers the upgrade request and 227 answers the cancel. An error code of
        // 0 means success, and both are posted to the handler so onHandleMessage shows the result.
        switch (msgID) {
            case 226:
                if(errorcode== 0)
                    handler.sendEmptyMessage(REQUEST_UPGRADE_OK);
                else
                    handler.sendEmptyMessage(REQUEST_UPGRADE_NG);
                break;
            case 227:
                if(errorcode== 0)
                    handler.sendEmptyMessage(CANCEL_UPGRADE_OK);
                else
                    handler.sendEmptyMessage(CANCEL_UPGRADE_NG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        String promptStr;
        switch (msg.what) {
            case ON_BIND_DEVICE:
                // On a successful bind the return string holds one device's XML, which is parsed
                // into a DeviceNode.
                String returnStr = msg.getData().getString("returnStr");
                int ret = msg.arg1;
                if (ret == 0) {
                    InputStream inStream = new ByteArrayInputStream(returnStr.getBytes());
                    XmlParserBySax xml = new XmlParserBySax();

                    DeviceNode node = xml.parseOneDeviceXml(inStream);

                    if (node == null)
                    {

                        promptStr = getString(R.string.fail);
                        Utils.showMessage(context, promptStr);
                        break;
                    }
                    // The new device is added to the device list and its group is refreshed. It
                    // becomes the current device only when no device was selected, so an existing
                    // selection is kept.
                    appcontext.addNodeToDevList(node);
                    appcontext.refreshGroup(node.getGUID());
                    if (appcontext.getCurrentNode() == null) {
                        appcontext.setCurrentNode(node.getGUID());
                    }
                    promptStr = getString(R.string.toast_bind_ok_admin);
                } else if (57616 == ret) {
                    promptStr = getString(R.string.toast_bind_fail_alreadybind)
                            + returnStr;
                } else if (57617 == ret) {
                    promptStr = getString(R.string.toast_bind_fai_wrongdevid);
                } else
                    promptStr = getString(R.string.toast_bind_ng);

                Utils.showMessage(context, promptStr);
                break;
            case ON_MODIFY_NICKNAME:
                List<String> mylist = MyAppContext.getInstance()
                        .getDeviceList();

                MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(context,
                        mylist);
                // Reuses the existing switch dialog and gives it a new adapter, so renamed devices
                // show their new names.
                switchDeviceDialog.setAdapter(adapter);
                break;
            case MSG_HOST_UPGRADING:
                int event = msg.arg1;
                int progress = msg.arg2;
                int status =msg.getData().getInt("upgrade_status");
                // The upgrade object code indexes this array, covering values 0 to 5. Any other
                // code is ignored.
                int[] upgrade = {R.string.upgradefw,R.string.upgradevocie,R.string.upgradegprs,R.string.resdata,R.string.fontdata,R.string.sensordata};
                if(event>=0&&event<upgrade.length)
                {
                    // Status 0 is a progress toast; for example, object 0 with progress 40 shows
                    // the firmware-upgrade text followed by " : 40%". Statuses 1 and 2 are
                    // failures, 3 is done and 4 is already up to date. Other statuses show
                    // nothing.
                    if(status==0){
                        MyAppContext.makeToast(this.getString(upgrade[event])
                                + " : " + progress
                                + "%");
                    }else if(status==1){
                        Utils.showMessage(this, this.getString(upgrade[event])+getString(R.string.fail));
                    }else if(status ==2){
                        Utils.showMessage(this, this.getString(upgrade[event])+getString(R.string.fail));
                    }else if(status ==3){
                        Utils.showMessage(this, this.getString(upgrade[event])+getString(R.string.done));
                    }else if(status == 4){
                        Utils.showMessage(this,this.getString(upgrade[event])+getString(R.string.already_newest));
                    }
                }

                break;

            case REQUEST_UPGRADE_OK:
                // Each upgrade answer first dismisses the progress indicator, then toasts ok or
                // fail.
                dismissProcess();
                MyAppContext.makeToast(R.string.ok);
                break;
            case REQUEST_UPGRADE_NG:
                dismissProcess();
                MyAppContext.makeToast(R.string.fail);
                break;
            case CANCEL_UPGRADE_OK:
                dismissProcess();
                MyAppContext.makeToast(R.string.ok);
                break;
            case CANCEL_UPGRADE_NG:
                dismissProcess();
                MyAppContext.makeToast(R.string.fail);
                break;
        }
    }

    @Override
    public void onOkClicked() {
        // Asks for a second confirmation before the upgrade command is sent.
        showUpdateFirmwareDialog();
    }

    @Override
    public void onCancelClicked() {

    }

    @Override
    public void onMiddleClicked() {
        // The stop-upgrading button sends command 227 with no body, which matches the 227 case in
        // onSendCmdAnswer.
        sendXmlCmd(227,227,"");
    }

    private void showUpdateFirmwareDialog(){
        MyNoticeDialog nd = new MyNoticeDialog(this);
        nd.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        nd.setTitle(getString(R.string.notice));
        nd.setContent(getString(R.string.confirm_to_udate_firmware));
        // A separate listener, so its OK sends the upgrade command 226 and does not reach this
        // activity's onOkClicked again.
        nd.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            @Override
            public void onOkClicked() {
                sendXmlCmd(226,226, "");
            }

            @Override
            public void onCancelClicked() {
            }

            @Override
            public void onMiddleClicked() {

            }
        });
        nd.show();
    }
}
