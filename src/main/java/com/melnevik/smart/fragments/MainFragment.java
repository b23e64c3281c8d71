/*
 * Home screen for the current alarm host: three buttons ask the host for away arm (1), home arm
 * (2) or disarm (3), a record button leaves a voice message, and two icons open settings or dial
 * the host number. Callbacks from the native client, the alarm service, the file sender and the
 * notify parser do not touch views. Each one packs its result into a Message with a what code and
 * arg1/arg2, and posts it to handler. onHandleMessage then redraws the buttons and updates the
 * current node. requestedMode and mArmMode carry the last tapped mode from onClick to the answer
 * path and the force-arm retry.
 */
package com.melnevik.smart.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnevik.config.Constant;
import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.messages.IMDataSender;
import com.melnevik.smart.utils.AppAuthorityCheck;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.RecordButton;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserHostStatus;
import com.melnevik.smarthomexr.R;
import com.melnevik.smarthomexr.SettingActivity;

import org.json.JSONException;

import weltaRia.pkg.clientJNI;

public class MainFragment extends BaseFragment implements View.OnClickListener, clientJNI.IDispatchTextAnswerListener,
        Alarmservice.IPullMessageFromDeviceDone, RecordButton.OnRecordStatusListener,
        IMDataSender.IIMMessageSendListener, NotifyParser.IOnHostStatusChanged {
    /**
     * GET_REPLY_FROM_DEV through LEAVE_MESSAGE_FAIL, plus REFRESH_HOST_NETINFO, are what codes for
     * handler messages. The REQUEST_CODE_* values are permission request codes in a separate
     * space, so REQUEST_CODE_RECORD sharing 2 with LEAVE_MESSAGE_OK does not clash.
     */
    private static final int GET_REPLY_FROM_DEV = 0;
    private static final int HOST_STATUS_CHANGED = 1;
    private static final int LEAVE_MESSAGE_OK = 2;
    private static final int LEAVE_MESSAGE_FAIL = 3;
    private static final int REQUEST_CODE_RECORD = 2;
    private static final int REQUEST_CODE_CALLPHONE = 3;
    private static final int REFRESH_HOST_NETINFO = 4;
    LayoutInflater mInflater;
    View mainfragment_layout = null;
    ImageView imv_menu = null;
    ImageView imv_phone = null;
    /**
     * Last mode tapped in onClick (1 away, 2 home, 3 disarm), resent by the force-arm dialog; it
     * stays -1 until the first tap.
     */
    private int mArmMode = -1;

    /**
     * Mode most recently sent by setHostStatus; a zero-error answer makes onHandleMessage draw it
     * and store it in the current node.
     */
    int requestedMode = 0;
    Button bt_awayarm = null;
    Button bt_homearm = null;
    Button bt_disarm = null;
    private RecordButton bt_message = null;

    /**
     * Holds a host mode that arrived while the buttons were still null.
     */
    private int currentMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so a known host status found here can only be parked in
        // currentMode.
        checkHostStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without a parent. The root of activity_homepage must be a LinearLayout or this
        // cast throws ClassCastException.
        mainfragment_layout = (LinearLayout) mInflater.inflate(
                R.layout.activity_homepage, null);
        bt_awayarm = (Button) mainfragment_layout.findViewById(R.id.bt_awayarm);
        bt_homearm = (Button) mainfragment_layout.findViewById(R.id.bt_homearm);
        bt_disarm = (Button) mainfragment_layout.findViewById(R.id.bt_disarm);
        bt_message = (RecordButton) mainfragment_layout.findViewById(R.id.imv_message);
        imv_menu = (ImageView) mainfragment_layout.findViewById(R.id.menu);
        imv_phone = (ImageView) mainfragment_layout.findViewById(R.id.phone);
        bt_awayarm.setOnClickListener(this);
        bt_homearm.setOnClickListener(this);
        bt_disarm.setOnClickListener(this);
        imv_menu.setOnClickListener(this);
        imv_phone.setOnClickListener(this);

        bt_message.setSavePath(Constant.IM_SEND_FILE_PATH);
        bt_message.setOnRecordStatusListener(this);
        // Listeners added here are removed in onDestroyView, so these callbacks arrive only while
        // the view exists. If Alarmservice has no instance at this point, the fragment never hears
        // pull results for this view.
        NotifyParser.GetInstance().addHostStatusChangeListener(this);

        if(Alarmservice.getInstance() != null) {
        	Alarmservice.getInstance().addIPullMessageDoneListener(this);
        }
        refreshHostNetInfo();
        // A mode that arrived before the view existed (see updateHostStatusView) is drawn once
        // the buttons are bound. Zero means nothing was stored.
        if (currentMode != 0) {
            updateHostStatusView(currentMode);
        }
        return mainfragment_layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	if(Alarmservice.getInstance() != null)
    	{
    		Alarmservice.getInstance().removeIPullMessageDoneListener(this);
    	}
        NotifyParser.GetInstance().removeHostStatusChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no current node it only logs and waits for onPullMessageDone. An offline node shows the
     * offline message. An online node's status is drawn only if an earlier fetch set
     * isGetHostStatusSuc.
     */
    void checkHostStatus()
    {
        if(MyAppContext.getInstance().getCurrentNode() != null) {
            if(!MyAppContext.getInstance().isCurDevOnline()){
                if(getActivity() != null) {
                    Utils.showOffLineMessage(getActivity());
                }
            } else {
                if(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetHostStatusSuc()){
                    updateHostStatusView(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostStatus());
                }
            }
        } else {
            log("current dev is null,waiting for pull message done");
        }
    }

    /**
     * Offers to override a refusal from the host: OK sends E_SRV_FORCE_ARM with mArmMode, and its
     * answer comes back through onSendCmdAnswer just like a normal set-status answer; cancel does
     * nothing.
     */
    private void showForceArmDialog(String message) {
        MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
        dialog.setTitle(getString(R.string.confirm));
        dialog.setButtonText(getString(R.string.forcearm), getString(R.string.cancel));
        dialog.setContent(message);
        dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            @Override
            public void onOkClicked() {
                sendXmlCmd(ConstantValue.E_SRV_FORCE_ARM, ConstantValue.E_SRV_FORCE_ARM, JsonParserHostStatus.buildHostStatusXml(
                        ConstantValue.E_SRV_FORCE_ARM, mArmMode));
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

	@Override
	public void onPermissionDenied() {
		
	}

	/**
	 * A node whose getOnline() is "0" blocks sending with a toast; otherwise the user must confirm
	 * first. With no current node the dialog still shows, but OK then sends nothing.
	 */
	@Override
	public void onFinishedRecord(final String fileName, int time) {
		if (MyAppContext.getInstance().getCurrentNode() != null
				&& MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
			MyAppContext.makeToast(R.string.offline);
		} else {
			if (getActivity() != null) {
				MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
				dialog.setTitle(getString(R.string.confirm));
				dialog.setContent(getString(R.string.confirm_to_leave_message));
				dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

					@Override
					public void onOkClicked() {
						// The node is re-read when OK is pressed, not when recording finished, and
						// its GUID becomes the receiver.
						if (MyAppContext.getInstance().getCurrentNode() != null) {
							leaveMessage(fileName, 3,
									MyAppContext.getInstance().getCurrentNode()
											.getGUID());
						}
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
		}
	}

    /**
     * The listener is set on the shared IMDataSender before processUpload so that onFileSendFinish
     * and onExceptionGenerated reach this fragment. The ok/fail toasts come from command 211 in
     * onSendCmdAnswer, not from here.
     */
    protected void leaveMessage(String path, int type, String to) {
        IMDataSender sender = IMDataSender.getInstance();
        log("sendFile:" + path);
        sender.setIMessageSendListener(this);
        sender.processUpload(path, type, 1,
                MyAppContext.getInstance().getUserId_2(), to);

    }

    @Override
    public void onFileSendFinish(int nType, int nMode, String from, String to, String fileName) {
        // Only logs; no toast is shown at this stage.
        Log.i("MainActivity", "file send finish, waiting for device to receive");
    }

    @Override
    public void onExceptionGenerated(int nType, int nMode, int nIndex, int nErrorCode, String dest, String fileName) {
        Log.i("MainActivity", "trans exception errcode=" + nErrorCode + "fileName" + fileName);
        // This one error code becomes an empty GET_REPLY_FROM_DEV, so arg1 and arg2 are both 0.
        // onHandleMessage acts on it only if 0 matches one of its arg2 branches. Any other code
        // asks for a host net-info refresh.
        if (nErrorCode == 1879052289) {
            Log.i("MainActivity", "trans exception because of device offline");
            handler.sendEmptyMessage(GET_REPLY_FROM_DEV);
        } else {
            handler.sendEmptyMessage(REFRESH_HOST_NETINFO);
        }
    }

	@Override
	public void onPullMessageDone(int type) {
		Log.i("alarmservice", "onPullMessageDone type=" + type);
		// The three pull outcomes become one GET_REPLY_FROM_DEV message, with the outcome type in
		// arg1 and 100 in arg2. The 100 marks it as a pull result, apart from the command ids that
		// onSendCmdAnswer puts in arg2.
		switch(type){
		case ConstantValue.PULL_STATUS_DONE:
		case ConstantValue.DEV_OFFLINE:
		case ConstantValue.DEV_LIST_NULL:
		{
			Message msg = new Message();
			msg.what = GET_REPLY_FROM_DEV;
			msg.arg1 = type;
			msg.arg2 = 100;
			handler.sendMessage(msg);
		}
		break;
		case ConstantValue.GET_HOST_NET_INFO:
			handler.sendEmptyMessage(REFRESH_HOST_NETINFO);
            break;
        default:
            break;
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.phone:
                // A null host number gives a toast. Without CALL_PHONE permission the number is
                // not dialled here; onRequestPermissionsResult dials it once the permission is
                // granted.
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                } else {
                    String number = MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostNum();
                    if (number == null) {
                        MyAppContext.makeToast(R.string.toast_invalid_phone_number);
                    } else if (!AppAuthorityCheck.HasCallPhonePermission(getContext())) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALLPHONE);
                    } else {
                        gotoSystemCallActivity(number);

                    }
                }
                break;
            case R.id.bt_disarm:
                // setHostStatus stores the mode in requestedMode for the answer; mArmMode keeps it
                // for a force-arm retry. If a second tap comes before the first answer, both hold
                // the second mode.
                setHostStatus(3);
                mArmMode = 3;
                break;
            case R.id.bt_homearm:
                setHostStatus(2);
                mArmMode = 2;
                break;
            case R.id.bt_awayarm:
                setHostStatus(1);
                mArmMode = 1;
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CALLPHONE:
                // Only the single CALL_PHONE permission is requested, so grantResults[0] is its
                // result. The number is read again from the current node.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String number = MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostNum();
                    gotoSystemCallActivity(number);
                } else {
                    MyAppContext.makeToast(R.string.permissiondenied);
                }
                break;
        }
    }

    /**
     * Highlights the active mode: the matching button gets bt_arm_bg_pressed, white text and its
     * _white icon, and the other two get selector_background_click, the background color and plain
     * icons. Mode 0 only resets backgrounds and leaves text colors and icons as they were. Values
     * outside 0-3 change nothing once views exist.
     */
    private void updateHostStatusView(int mode) {
        if (bt_awayarm == null) {
            // Before onCreateView the buttons do not exist yet, so the mode is kept in
            // currentMode. onCreateView then draws it through updateHostStatusView.
            currentMode = mode;
        } else {
            switch (mode) {
                case 0:
                    bt_awayarm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_homearm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_disarm.setBackgroundResource(R.drawable.selector_background_click);
                    break;
                case 1:
                    bt_awayarm.setBackgroundResource(R.drawable.bt_arm_bg_pressed);
                    bt_homearm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_disarm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_awayarm.setTextColor(getResources().getColor(R.color.white));
                    bt_homearm.setTextColor(getResources().getColor(R.color.background));
                    bt_disarm.setTextColor(getResources().getColor(R.color.background));
                    bt_awayarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.awayarm_white), null, null);
                    bt_homearm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homearm), null, null);
                    bt_disarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.disarm), null, null);
                    break;
                case 2:
                    bt_awayarm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_homearm.setBackgroundResource(R.drawable.bt_arm_bg_pressed);
                    bt_disarm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_awayarm.setTextColor(getResources().getColor(R.color.background));
                    bt_homearm.setTextColor(getResources().getColor(R.color.white));
                    bt_disarm.setTextColor(getResources().getColor(R.color.background));
                    bt_awayarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.awayarm), null, null);
                    bt_homearm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homearm_white), null, null);
                    bt_disarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.disarm), null, null);
                    break;
                case 3:
                    bt_awayarm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_homearm.setBackgroundResource(R.drawable.selector_background_click);
                    bt_disarm.setBackgroundResource(R.drawable.bt_arm_bg_pressed);
                    bt_awayarm.setTextColor(getResources().getColor(R.color.background));
                    bt_homearm.setTextColor(getResources().getColor(R.color.background));
                    bt_disarm.setTextColor(getResources().getColor(R.color.white));
                    bt_awayarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.awayarm), null, null);
                    bt_homearm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homearm), null, null);
                    bt_disarm.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.disarm_white), null, null);
                    break;

            }
        }

    }

    /**
     * 跳转到系统的拨打电话界面
     *
     * @param number
     */
    private void gotoSystemCallActivity(String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // 给intent设置拨打电话的具体行为
        intent.setData(Uri.parse("tel:" + number));
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    private void log(String string) {
        Log.i("MainActivity", string);
    }

    /**
     * Returns sendXmlCmd's result, which onClick ignores; the outcome is judged when
     * onSendCmdAnswer gets E_tsv_sethoststatus back. Example: home arm sends 2, and a zero
     * errorCode then draws mode 2 and stores it in the node.
     */
    private int setHostStatus(int mode) {
        log("setHostStatus enter");
        requestedMode = mode;
        return sendXmlCmd(ConstantValue.E_tsv_sethoststatus, ConstantValue.E_tsv_sethoststatus,
                JsonParserHostStatus.buildHostStatusXml(ConstantValue.E_tsv_sethoststatus, mode));
    }

    private void refreshHostNetInfo() {
    }

    @Override
    public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
        // Set-status and force-arm answers keep the command id in arg2, so onHandleMessage can
        // tell them from pull results (arg2 100).
        switch (cmdId) {
        case ConstantValue.E_tsv_sethoststatus:
        case ConstantValue.E_SRV_FORCE_ARM:
            Message msg = new Message();
            msg.what = GET_REPLY_FROM_DEV;
            msg.arg1 = errorCode;
            msg.arg2 = cmdId;

            Log.d("debug", "Got " + extraData);
            // An extraData such as "error[...]" becomes a JSON array once "error[" is replaced by
            // "[". It is parsed into an OperationError, and arg1 becomes 100 so the handler offers
            // a force arm with that message. If parsing throws, arg1 keeps errorCode.
            if (extraData != null && extraData.startsWith("error")) {
                String s = extraData.replace("error[", "[");
                OperationError error;
                try {
                    error = JsonParserError.getErrMessage(s);
                    msg.arg1 = 100;
                    Bundle data = new Bundle();
                    data.putString("message", error.toString());
                    data.putInt("type", error.nType);
                    data.putInt("index", error.nNumber);
                    msg.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handler.sendMessage(msg);
            break;
        // The answer to command id 211 maps errorCode 0 to LEAVE_MESSAGE_OK and any other value to
        // LEAVE_MESSAGE_FAIL.
        case 211:
            if (errorCode == 0) {
                handler.sendEmptyMessage(LEAVE_MESSAGE_OK);
            } else {
                handler.sendEmptyMessage(LEAVE_MESSAGE_FAIL);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case LEAVE_MESSAGE_OK:
                MyAppContext.makeToast(R.string.toast_leave_message_ok);
                break;
            case LEAVE_MESSAGE_FAIL:
                MyAppContext.makeToast(R.string.toast_leave_message_fail);
                break;
            case REFRESH_HOST_NETINFO:
                refreshHostNetInfo();
                break;
            case GET_REPLY_FROM_DEV: {
                switch (msg.arg2) {
                case ConstantValue.E_tsv_sethoststatus:
                case ConstantValue.E_SRV_FORCE_ARM:
                {
                    DeviceNode curDev = MyAppContext.getInstance().getCurrentNode();
                    if (curDev != null) {
                        // arg1 0 means success, 100 a refusal carrying a parsed message, and
                        // anything else a plain failure. Nothing happens if no node is current.
                        if (msg.arg1 == 0) {
                            updateHostStatusView(requestedMode);
                            MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setHostStatus(requestedMode);
                            MyAppContext.makeToast(R.string.ok);
                        } else if (msg.arg1 == 100) {
                            String message = msg.getData().getString("message");
                            showForceArmDialog(message);
                        } else {
                            MyAppContext.makeToast(R.string.fail);
                        }
                    }
                }
                break;
                case 100: {
                    DeviceNode curDev = MyAppContext.getInstance().getCurrentNode();
                    if (curDev != null) {
                        // arg1 holds the pull outcome type; 0 and PULL_STATUS_DONE both count as
                        // success. They set isGetHostStatusSuc, which lets checkHostStatus draw
                        // the stored status later. DEV_LIST_NULL stays silent.
                        switch (msg.arg1) {
                            case 0:
                            case ConstantValue.PULL_STATUS_DONE: {
                                MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setGetHostStatusSuc(true);
                                updateHostStatusView(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostStatus());
                                log("get host status success");
                                MyAppContext.makeToast(R.string.ok);
                            }
                            break;
                            case ConstantValue.DEV_OFFLINE:
                                MyAppContext.makeToast(R.string.offline);
                                break;
                            case ConstantValue.DEV_LIST_NULL: {
                                break;
                            }
                            default:
                                MyAppContext.makeToast(R.string.fail);
                                break;
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
            break;
            case HOST_STATUS_CHANGED:
                // A status pushed by NotifyParser is both drawn and stored in the current node.
                updateHostStatusView(msg.arg1);
                MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setHostStatus(msg.arg1);
                break;
        }
    }

	@Override
	public void onHostStatusChanged(String deviceId, int status) {
        DeviceNode node = MyAppContext.getInstance().getCurrentNode();
        if(node != null) {
            if(deviceId.equals(node.getGUID())) {
                Message msg = new Message();
                msg.what = HOST_STATUS_CHANGED;
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        }		
	}
}
