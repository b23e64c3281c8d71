/*
 * Loads the CID center settings (two phone numbers, an account and an enable flag) from the device
 * when the screen opens, and writes them back on save. The query answer is parsed into mCidParam
 * in onSendCmdAnswer. Each outcome is posted to handler as one of the message codes below, so
 * onHandleMessage fills the fields or shows a toast. Save copies the fields into mCidParam and
 * sends it as JSON, and it shows a failure toast instead while no query has succeeded.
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
import com.melnevik.smart.data.CidParam;
import com.melnevik.smart.xmlparser.JsonParserCidParam;

public class CIDSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the message what codes passed from onSendCmdAnswer to onHandleMessage, and they
	 * must stay distinct from one another.
	 */
	static final int GET_CID_PARAM_SUC = 3;
	static final int GET_CID_PARAM_FAIL = 4;
	static final int SET_CID_PARAM_SUC = 1;
	static final int SET_CID_PARAM_FAIL = 2;
	static final int PARSER_CID_PARAM_FAIL = 5;
	
	ImageView backtolast = null;
	TextView save = null;
	EditText ed_cid_phone1 = null;
	EditText ed_cid_phone2 = null;
	EditText ed_account = null;
	CheckBox cb_enable_cid = null;
	CidParam mCidParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cid_setting);
		backtolast = (ImageView) findViewById(R.id.backtolast);
		save = (TextView) findViewById(R.id.tv_save);

		ed_cid_phone1 = (EditText) findViewById(R.id.ed_cid_phone1);
		ed_cid_phone2 = (EditText) findViewById(R.id.ed_cid_phone2);
		ed_account = (EditText) findViewById(R.id.ed_account);
		cb_enable_cid = (CheckBox) findViewById(R.id.cb_enable_cid);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.cid_center_setting);
		backtolast.setOnClickListener(this);
		save.setOnClickListener(this);
		sendQueryCidParam();
	}

	/**
	 * mCidParam is null until a query succeeds, so callers must check it first.
	 */
	void updateParamFromUi() {
		mCidParam.phone1 = ed_cid_phone1.getText().toString();
		mCidParam.phone2 = ed_cid_phone2.getText().toString();
		mCidParam.account = ed_account.getText().toString();
		mCidParam.enable = cb_enable_cid.isChecked();
		// eventFlag is not taken from the UI; every save sends "FFFF".
		mCidParam.eventFlag="FFFF";
	}

	void updateView() {
		if (mCidParam != null) {
			ed_cid_phone1.setText(mCidParam.phone1);
			ed_cid_phone2.setText(mCidParam.phone2);
			ed_account.setText(mCidParam.account);
			cb_enable_cid.setChecked(mCidParam.enable);
		}
	}

	/**
	 * Always true, so every save that gets past the null check is sent.
	 */
	boolean checkParamValid() {
		return true;
	}

	void sendQueryCidParam() {
		// The query sends empty content, and the device's answer arrives in extraData.
		sendXmlCmd(ConstantValue.E_tsv_getCidParam,ConstantValue.E_tsv_getCidParam,"");
	}

	void setCidParam() {
		sendXmlCmd(ConstantValue.E_tsv_setCidParam,ConstantValue.E_tsv_setCidParam, JsonParserCidParam.buildCidParam(ConstantValue.E_tsv_setCidParam,mCidParam));
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceID,String extraData, short cmdID, short cmdIndex) {
		switch (cmdID) {
		case ConstantValue.E_tsv_getCidParam:
			if (errorCode == 0) {
				JsonParserCidParam parserSiaParam = new JsonParserCidParam();
				try {
					// If parsing throws, the assignment does not happen and mCidParam keeps its
					// previous value, which is null before the first successful query.
					mCidParam = parserSiaParam.getCidParam(extraData);
					handler.sendEmptyMessage(GET_CID_PARAM_SUC);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PARSER_CID_PARAM_FAIL);
				}
			} else {
				handler.sendEmptyMessage(GET_CID_PARAM_FAIL);
			}
			break;
		case ConstantValue.E_tsv_setCidParam:
			if (errorCode == 0) {
				handler.sendEmptyMessage(SET_CID_PARAM_SUC);
			} else {
				handler.sendEmptyMessage(SET_CID_PARAM_FAIL);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		// The base implementation does nothing, so only the codes below have any effect.
		super.onHandleMessage(msg);
		switch (msg.what) {
		case SET_CID_PARAM_SUC:
			MyAppContext.makeToast(R.string.ok);
			break;
		case SET_CID_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case GET_CID_PARAM_SUC:
			// The fields are filled only from a successfully parsed answer; the failure codes
			// leave the current field values as they are.
			updateView();
			MyAppContext.makeToast(R.string.ok);
			break;
		case GET_CID_PARAM_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case PARSER_CID_PARAM_FAIL:
			MyAppContext.makeToast(R.string.formaterror);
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
			// This prevents updateParamFromUi from writing into a null mCidParam before any query
			// has succeeded.
			if (mCidParam == null) {
				MyAppContext.makeToast(R.string.fail);
				break;
			}
			updateParamFromUi();
			if (checkParamValid())
				setCidParam();
			break;
		}
	}
}
