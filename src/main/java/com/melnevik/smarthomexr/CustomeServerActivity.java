/*
 * Screen for viewing and changing a server address, port and report switch. On creation it sends a
 * get-address command. onSendCmdAnswer turns each command answer into one of five message codes
 * and posts it through the inherited handler, and onHandleMessage shows toasts and fills the form
 * from those codes. Saving copies the form into mAddrParam, checks it, then serializes it into a
 * set-address command.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.IpAddress;
import com.melnevik.smart.xmlparser.JsonParserAddr;

public class CustomeServerActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Message codes posted from onSendCmdAnswer and switched on in onHandleMessage, so they must
	 * stay distinct from each other.
	 */
	static final int SET_PARAM_SUC = 1;
	static final int SET_PARAM_FAIL = 2;
	static final int GET_PARAM_SUC = 3;
	static final int GET_PARAM_FAIL = 4;
	static final int PARSER_PARAM_FAIL = 5;
	
	ImageView backtolast = null;
	TextView save = null;
	
	EditText ed_server;
	EditText ed_port;
	CheckBox cb_enable_report;
	
	/**
	 * Last address read from the device or built from the form. It stays null until a get answer
	 * parses or the user presses save.
	 */
	IpAddress mAddrParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custome_server_addr);
		
		ed_server = (EditText)findViewById(R.id.ed_server);
		ed_port = (EditText)findViewById(R.id.ed_port);
		cb_enable_report = (CheckBox)findViewById(R.id.cb_enable_report);
		
		backtolast=(ImageView)this.findViewById(R.id.backtolast);
		save=(TextView)this.findViewById(R.id.tv_save);
		TextView tv_title =(TextView)this.findViewById(R.id.tv_title);
		tv_title.setText(R.string.customer_server_setting);
		backtolast.setOnClickListener(this);
		save.setOnClickListener(this);	
		
		sendQueryAddrSetting();
	}
	
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		super.onSendCmdAnswer(errorCode, deviceId, extraData, cmdId, cmdIdx);
		switch(cmdId) {
		case ConstantValue.E_tsv_getAddrParam:
			if(errorCode == 0) {
				JsonParserAddr parserAddrParam = new JsonParserAddr();
				try {
					// A parse exception leaves mAddrParam as it was and reports a format error
					// instead of a get failure.
					mAddrParam = parserAddrParam.getAddrParam(extraData);
					handler.sendEmptyMessage(GET_PARAM_SUC);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PARSER_PARAM_FAIL);
				}
			}
			else 
				handler.sendEmptyMessage(GET_PARAM_FAIL);
			break;
		case ConstantValue.E_tsv_setAddrParam:
			if(errorCode == 0) {
				handler.sendEmptyMessage(SET_PARAM_SUC);
			}
			else
				handler.sendEmptyMessage(SET_PARAM_FAIL);
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch(msg.what) {
		case GET_PARAM_SUC:
			updateView();
			MyAppContext.makeToast(R.string.ok);
			break;
		case GET_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case PARSER_PARAM_FAIL:
			MyAppContext.makeToast(R.string.formaterror);
			break;
		case SET_PARAM_SUC:
			MyAppContext.makeToast(R.string.ok);
			break;
		case SET_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		}
	}
	
	private void sendQueryAddrSetting() {
		// The get command carries an empty payload, and the command id is passed as both id and
		// index.
		sendXmlCmd(ConstantValue.E_tsv_getAddrParam, ConstantValue.E_tsv_getAddrParam, "");
	}
	
	private void setAddrSetting() {
		
		// On the save path updateParamFromUi has already created the object, so this guard only
		// matters for other callers.
		if(mAddrParam == null){
			return;
		}
		
		String json = JsonParserAddr.buildAddrParam(ConstantValue.E_tsv_setAddrParam, mAddrParam);
		
		sendXmlCmd(ConstantValue.E_tsv_setAddrParam, ConstantValue.E_tsv_setAddrParam, json);
	}
	
	void updateParamFromUi() {
		
		if(mAddrParam == null) {
			mAddrParam = new IpAddress();
		}
		
		mAddrParam.enable = cb_enable_report.isChecked();
		mAddrParam.address = ed_server.getText().toString();
		
		// Empty or non-numeric port text becomes 0. For example, "80a" gives 0, which
		// checkParamValid then rejects when reporting is enabled.
		try {
			mAddrParam.port = Integer.parseInt(ed_port.getText().toString());
		}
		catch(Exception e) {
			mAddrParam.port = 0;
			e.printStackTrace();
		}
	}
	
	void updateView() {
		// Called only after a successful parse, so mAddrParam is set here.
		cb_enable_report.setChecked(mAddrParam.enable);
		ed_server.setText(mAddrParam.address);
		ed_port.setText(mAddrParam.port + "");
	}
	
	boolean checkParamValid() {
		
		boolean valid = false;
		
		if(mAddrParam != null) {
			// With reporting off, any port including 0 is accepted. With it on, port 0 shows
			// invalid_port and blocks the send.
			if(!mAddrParam.enable) {
				valid = true;
			}
			else {
				if(mAddrParam.port == 0) {
					MyAppContext.makeToast(R.string.invalid_port);
				}
				else {
					valid = true;
				}
			}
		}
		
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.tv_save:
			// The form is copied before validation, so checkParamValid sees the values just typed.
			updateParamFromUi();
			if(checkParamValid()) {
				setAddrSetting();
			}
			break;
		}
	}
}
