/*
 * Screen that either adds a new peripheral from a device type description or edits an existing
 * one, chosen by the mode extra. Adding runs in steps: command 134 creates the device and may
 * return its index, a confirmation dialog then sends command 162 with result 1 or 0, and the 162
 * answer leads to the local insert. Editing sends command 140 and, on success, updates the stored
 * peripheral. onSendCmdAnswer maps each answer to a message code and onHandleMessage does the UI
 * and database work. edit_dev, m_mode and mlastRegisterCancel are shared across these steps.
 */
package com.melnevik.smarthomexr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.melnevik.smart.xmlparser.JsonParserReturnIndex;

import org.json.JSONArray;
import org.json.JSONException;

public class EditDeviceActivity extends BaseActivity implements View.OnClickListener {
	
	Context context = null;
	private ImageView tv_backtolast = null;
	private TextView tv_save = null;
	private TextView tv_title = null;
	private ImageView imv_pic = null;
	private EditText ed_devName = null;
	private EditText ed_timeout = null;
	private LinearLayout ll_timeout = null;

	/**
	 * Message codes posted by onSendCmdAnswer and handled in onHandleMessage.
	 */
	private static final int OPERATION_OK = 0;
	private static final int OPERATION_FAIL = 1;
	private static final int START_LEARN_DEV = 2;
	private static final int ADD_FINISH = 3;

	private DeviceAttr mAttr;
	private DeviceSensor edit_dev;

	private String m_mode;
	/**
	 * Set by the dialog before command 162 is sent. It is true when the user answered no, which
	 * blocks the insert in ADD_FINISH.
	 */
	boolean mlastRegisterCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_layout);

		tv_backtolast = (ImageView) this.findViewById(R.id.backtolast);
		tv_save = (TextView) this.findViewById(R.id.save);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		imv_pic = (ImageView) this.findViewById(R.id.imv_pic);
		ed_devName = (EditText) this.findViewById(R.id.ed_devname);
		ed_timeout = (EditText) this.findViewById(R.id.ed_timeout);
		ll_timeout = (LinearLayout) this.findViewById(R.id.ll_timeout);

		tv_backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		Intent intent = getIntent();

		m_mode = intent.getStringExtra("mode");
		if (m_mode.equals("ADD_MODE")) {
			tv_title.setText(R.string.newdevice);
			tv_save.setText(R.string.addnew);

			// A new device takes its default name, type and interface settings from the passed
			// type description.
			mAttr = (DeviceAttr) intent.getSerializableExtra("attr");
			edit_dev = new DeviceSensor();
			
			edit_dev.name = mAttr.subname;
			edit_dev.type = mAttr.type;
			edit_dev.subType = mAttr.subtype;
			edit_dev.baudrate = mAttr.baudrate;
			edit_dev.node = mAttr.node;
			edit_dev.priv = mAttr.priv;
			edit_dev.reserv = mAttr.interfaceReserv;
			edit_dev.protocol = mAttr.protocol;
			edit_dev.rx = mAttr.rx;
			edit_dev.tx = mAttr.tx;
		} else if (m_mode.equals("EDIT_MODE")) {
			tv_title.setText(R.string.editdevice);
			tv_save.setText(R.string.save);
			edit_dev = (DeviceSensor) intent.getParcelableExtra("device");
			
			// The type description is looked up by the device's type and subtype. The interface
			// fields below are refreshed from it, so the saved device carries the description's
			// values.
			mAttr = edit_dev == null ? null : MyAppContext.device_type_list.getItemByType(edit_dev.type, edit_dev.subType);
			if (mAttr == null || edit_dev == null) {
				MyAppContext.makeToast("Recognized device type!");
				finish();
				return;
			}
			
			edit_dev.baudrate = mAttr.baudrate;
			edit_dev.node = mAttr.node;
			edit_dev.priv = mAttr.priv;
			edit_dev.reserv = mAttr.interfaceReserv;
			edit_dev.protocol = mAttr.protocol;
			edit_dev.rx = mAttr.rx;
			edit_dev.tx = mAttr.tx;
		}

		initGUI();

	}

	private void initGUI() {
		String fileName = "img/dev/" + MyAppContext.device_type_list.getImgName(edit_dev.type, edit_dev.subType);
		if (fileName != null) {
			imv_pic.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		ed_devName.setText(edit_dev.name);
		
		// The timeout row is shown only for types that the type list marks as having a timeout.
		boolean hastimeout = MyAppContext.device_type_list.hasTimeOut(edit_dev.type, edit_dev.subType);
		ll_timeout.setVisibility(hastimeout ? View.VISIBLE : View.GONE);
	}
	
	private void sendAddNewDevcieCmd() {
		
		edit_dev.name = ed_devName.getText().toString();
		// Index is 0 before the add; the device's index comes later from the 134 or 162 answer.
		edit_dev.index = 0;
		try {
			// Empty or non-numeric timeout text becomes 0.
			edit_dev.timeout = Integer.parseInt(ed_timeout.getText().toString());
		} catch (Exception e) {
			edit_dev.timeout = 0;
		}
		
		if(edit_dev.name.isEmpty()) {
			MyAppContext.makeToast(R.string.nameempty);
			return;
		}
		
		String param = JsonParserPeripheralList.buildAddDeviceJson(134, edit_dev);
		
		sendXmlCmd(134, 134, param);
	}

	void sendSaveDeviceParamCmd() {
		
		if(edit_dev == null){
			MyAppContext.makeToast(R.string.fail);
			return;
		}
		
		updateParamFromUi(edit_dev);
		
		if(edit_dev.name.isEmpty()) {
			MyAppContext.makeToast(R.string.nameempty);
			return;
		}
		
		// A name that StringFilter alters is rejected rather than sent in altered form.
		String tmpName = TsvUtil.StringFilter(edit_dev.name);
		if(!tmpName.equals(edit_dev.name)) {
			MyAppContext.makeToast(R.string.string_no_special_char);
			return;
		}
		
		String param = JsonParserPeripheralList.buildSetSingleDeviceJson(140, edit_dev);
		
		sendXmlCmd(140, 140, param);
	}
	
	private void updateParamFromUi(DeviceSensor dev) {
		
		dev.name = ed_devName.getText().toString();
		try {
			edit_dev.timeout = Integer.parseInt(ed_timeout.getText().toString());
		}catch(Exception e) {
			dev.timeout = 0;
		}
	}
	
	void sendRegisterFinishCmd(int result) {
		// Result 1 confirms registration and 0 declines it. The answer arrives as command 162 in
		// onSendCmdAnswer.
		String param = JsonParserPeripheralList.buildRegisterDeviceResult(162, result);
		sendXmlCmd(162, 162, param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast: {
			finish();
			break;
		}
		case R.id.save: {
			if( m_mode.equals("ADD_MODE") ) {
				sendAddNewDevcieCmd();
			}
			else {
				sendSaveDeviceParamCmd();
			}
			break;
		}
		}
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId,
			short cmdIdx) {
		switch (cmdId) {
		case 134: {
			if (errorCode == 0) {
				
				if(extraData != null) {
					// Index -1 means none was found in the answer, so the previous index of 0 is
					// kept.
					int index = JsonParserReturnIndex.getIndex(extraData);
					if(index  != -1) {
						edit_dev.index = index;
					}					
				}
				handler.sendEmptyMessage(START_LEARN_DEV);
			} else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		}
		case 140: {
			if (errorCode == 0) {
				handler.sendEmptyMessage(OPERATION_OK);
			} else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		}
		case 162: {
			
			int index = 0;
			
			if (errorCode == 0) {
				
				Log.i("json", extraData);
				
				try {
					// Expects an array whose element 1 is itself an array holding the index first;
					// for example, [x,[7]] gives 7. On a parse error the index stays 0.
					JSONArray jsonarr = new JSONArray(extraData);
					JSONArray arr = jsonarr.getJSONArray(1);
					index = arr.getInt(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			
			// arg1 carries the error code and arg2 the index, so ADD_FINISH can decide on the
			// insert from the message alone.
			Message msg = new Message();
			msg.what = ADD_FINISH;
			msg.arg1 = errorCode;
			msg.arg2 = index;
			handler.sendMessage(msg);
			break;
		}
		}
	}

	private void showNoticeDialog() {

		MyNoticeDialog dialog = new MyNoticeDialog(EditDeviceActivity.this);
		dialog.setTitle(getString(R.string.confirm));
		dialog.setContent(getString(R.string.confirm_register_device));
		dialog.setButtonText(getString(R.string.yes), getString(R.string.no));

		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				// The flag is set before sending, so it is already in place when the 162 answer is
				// handled.
				mlastRegisterCancel = false;
				sendRegisterFinishCmd(1);
			}

			@Override
			public void onMiddleClicked() {
			}

			@Override
			public void onCancelClicked() {
				mlastRegisterCancel = true;
				sendRegisterFinishCmd(0);
			}

		});

		dialog.show();
	}

	@Override
	public void onHandleMessage(Message msg) {

		switch(msg.what) {
		case START_LEARN_DEV:
			showNoticeDialog();
			break;
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.ok);
			if( m_mode.equals("EDIT_MODE") ) {
				SqlPeripheral sql = new SqlPeripheral(
						EditDeviceActivity.this,
						MyAppContext.getInstance().getUserId_2());
				
				// The local copy is updated only after the device confirmed command 140, keyed by
				// the current node's GUID.
				sql.updatePeripheral(edit_dev, MyAppContext.getInstance().getCurrentNode().getGUID());
				setResult(1);
			}
			finish();
			break;
		case OPERATION_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
			
		case ADD_FINISH:
			// Insert only when adding, the 162 answer had error code 0, and the user confirmed.
			// The answer's index replaces the one from 134.
			if( (m_mode.equals("ADD_MODE")) && (msg.arg1 == 0) && (!mlastRegisterCancel)) {
				edit_dev.index = msg.arg2;
				SqlPeripheral sql = new SqlPeripheral(
						EditDeviceActivity.this,
						MyAppContext.getInstance().getUserId_2());

				sql.insertPeripheral(edit_dev, MyAppContext.getInstance().getCurrentNode().getGUID());
				setResult(1);
				finish();
			}
			else {
				// An error answer after the user confirmed leaves here with no toast. A decline,
				// or a success outside add mode, shows the fail toast.
				if( (msg.arg1 != 0) && (!mlastRegisterCancel) ) break;
				
				MyAppContext.makeToast(R.string.fail);
			}
		}
	}

}
