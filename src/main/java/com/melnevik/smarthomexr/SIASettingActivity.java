/*
 * Edits SIA centre parameters on a device through the command channel inherited from BaseActivity.
 * onCreate sends a get command. onSendCmdAnswer parses the JSON reply into mSiaParam and, for both
 * get and set replies, posts a handler message, so onHandleMessage refreshes the form and shows
 * toasts. Saving copies the fields into mSiaParam, validates them and sends the set command with
 * JSON built from mSiaParam. mSiaParam is the state shared by the reply path, the view refresh and
 * the save path.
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
import com.melnevik.smart.data.SiaParam;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.xmlparser.JsonParserSiaParam;

public class SIASettingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes posted from onSendCmdAnswer and handled in onHandleMessage; each outcome has
	 * its own distinct value.
	 */
	final static int SET_SIA_PARAM_SUC = 1;
	final static int SET_SIA_PARAM_FAIL = 2;
	final static int GET_SIA_PARAM_SUC = 3;
	final static int GET_SIA_PARAM_FAIL = 4;
	final static int PARSER_SIA_PARAM_FAIL = 5;
	
	EditText ed_sia_csr = null;
	EditText ed_sia_port = null;
	EditText ed_sia_account =null;
	EditText ed_sia_receiver = null;
	EditText ed_sia_pref = null;
	EditText ed_sia_key = null;
	CheckBox cb_enable_sia_encryption = null;
	CheckBox cb_enable_sia = null;
	ImageView backtolast=null;
	TextView save=null;
	
	/**
	 * Null until a get reply is parsed or the user saves; updateParamFromUi creates it when
	 * needed, so saving still works after a failed query.
	 */
	SiaParam mSiaParam = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sia_setting);
        backtolast = (ImageView) findViewById(R.id.backtolast);
        save = (TextView) findViewById(R.id.tv_save);
        ed_sia_csr = (EditText)findViewById(R.id.ed_sia_csr);
        ed_sia_port = (EditText)findViewById(R.id.ed_sia_port);
        ed_sia_account = (EditText)findViewById(R.id.ed_sia_account);
        ed_sia_receiver = (EditText)findViewById(R.id.ed_sia_receiver);
        ed_sia_pref = (EditText)findViewById(R.id.ed_sia_pref);
        ed_sia_key = (EditText)findViewById(R.id.ed_sia_key);
        cb_enable_sia_encryption = (CheckBox)findViewById(R.id.cb_enable_sia_encryption);
        cb_enable_sia = (CheckBox)findViewById(R.id.cb_enable_sia);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.sia_center_setting);
        backtolast.setOnClickListener(this);
        save.setOnClickListener(this);
        sendQuerySIASetting();
    }

	// 230: query SIA parameters
	void sendQuerySIASetting(){
		// Uses the get command id in both id positions and sends an empty payload.
		this.sendXmlCmd(ConstantValue.E_tsv_getSiaParam, ConstantValue.E_tsv_getSiaParam, "");
	}
	
	// 231: set SIA parameters
	void setSiaSetting(){
		// Serialises the current mSiaParam, so the caller must run updateParamFromUi first, as
		// onClick does.
		this.sendXmlCmd(ConstantValue.E_tsv_setSiaParam, ConstantValue.E_tsv_setSiaParam, JsonParserSiaParam.buildSiaParamJson(ConstantValue.E_tsv_setSiaParam, mSiaParam));
	}

	void updateParamFromUi(){
		if (mSiaParam == null){
			mSiaParam = new SiaParam();
		}
		mSiaParam.account = this.ed_sia_account.getText().toString();
		mSiaParam.receiver = this.ed_sia_receiver.getText().toString();
		mSiaParam.prefix = this.ed_sia_pref.getText().toString();
		mSiaParam.aeskey = this.ed_sia_key.getText().toString();
		// eventFlag is always sent as FFFFFFFF, whatever value the device returned.
		mSiaParam.eventFlag = "FFFFFFFF";
		mSiaParam.enable = this.cb_enable_sia.isChecked() ? true : false;
		mSiaParam.CSR_IP_Addr = this.ed_sia_csr.getText().toString();
		mSiaParam.enableEncryption = this.cb_enable_sia_encryption.isChecked() ? true : false;
		// A blank or non-numeric port, such as "abc", throws and becomes 0, which checkParamValid
		// rejects when SIA is enabled.
		try{
			mSiaParam.CSR_port = Integer.parseInt(ed_sia_port.getText().toString());
		}catch(Exception e){
			mSiaParam.CSR_port = 0;
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires mSiaParam to be set; it is called only after a reply has been parsed successfully.
	 */
	void updateView(){
		this.ed_sia_csr.setText(mSiaParam.CSR_IP_Addr);
		this.ed_sia_port.setText(""+mSiaParam.CSR_port);
		this.ed_sia_account.setText(mSiaParam.account);
		this.ed_sia_pref.setText(mSiaParam.prefix);
		this.ed_sia_receiver.setText(mSiaParam.receiver);
		this.ed_sia_key.setText(mSiaParam.aeskey);
		this.cb_enable_sia.setChecked(mSiaParam.enable);
		this.cb_enable_sia_encryption.setChecked(mSiaParam.enableEncryption);
	}
	
	/**
	 * Returns true without checking address or port when SIA is disabled. When SIA is enabled, the
	 * CSR address must pass isValidIpAddr and the port must be non-zero, and each failure shows
	 * one toast. A null mSiaParam returns false with no toast.
	 */
	boolean checkParamValid(){
		boolean ret = false;
		if (mSiaParam != null){
			if (!mSiaParam.enable){
				ret = true;
			}
			else if (!TsvUtil.isValidIpAddr(mSiaParam.CSR_IP_Addr)){
				MyAppContext.makeToast(R.string.invalid_ipaddr);
			}
			else if (mSiaParam.CSR_port == 0){
				MyAppContext.makeToast(R.string.invalid_port);
			}
			else{
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void onSendCmdAnswer(int result, String did, String xml, short cmdId, short cmdIdx) {

		// The superclass handles the answer first; after that, only the two SIA command ids are
		// acted on here.
		super.onSendCmdAnswer(result, did, xml, cmdId, cmdIdx);
		switch(cmdId){
		case ConstantValue.E_tsv_getSiaParam:{
			if (result == 0){
				JsonParserSiaParam parserSiaParam = new JsonParserSiaParam();
				try{
					// A parse exception is reported as PARSER_SIA_PARAM_FAIL and leaves mSiaParam
					// unchanged, because the assignment never completes.
					mSiaParam = parserSiaParam.getSiaParam(xml);
					handler.sendEmptyMessage(GET_SIA_PARAM_SUC);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(PARSER_SIA_PARAM_FAIL);
				}
			}else{
				handler.sendEmptyMessage(GET_SIA_PARAM_FAIL);
			}
			break;
		}
		case ConstantValue.E_tsv_setSiaParam:{
			if (result == 0)
			{
				handler.sendEmptyMessage(SET_SIA_PARAM_SUC);
			}
			else
			{
				handler.sendEmptyMessage(SET_SIA_PARAM_FAIL);
			}
			break;
		}
		}
	}
	
	/**
	 * GET_SIA_PARAM_SUC refreshes the form before its toast; every other case only shows a toast.
	 */
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what)
		{
		case SET_SIA_PARAM_SUC:
			MyAppContext.makeToast(R.string.ok);
			break;
		case SET_SIA_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case GET_SIA_PARAM_SUC:
			updateView();
			MyAppContext.makeToast(R.string.ok);
			break;
		case GET_SIA_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case PARSER_SIA_PARAM_FAIL:
			MyAppContext.makeToast(R.string.formaterror);
			break;
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.backtolast:
			finish();
			break;
		// updateParamFromUi stores the field values in mSiaParam even when validation then fails
		// and nothing is sent.
		case R.id.tv_save:
			updateParamFromUi();
			if (checkParamValid()){
				setSiaSetting();
			}
			break;
		}
	} 
}
