/*
 * Shows the person names stored on one fingerprint lock and lets the user rename them. The lock
 * index and display name arrive as intent extras. onCreate requests names 1 to 20 for that lock,
 * and onSendCmdAnswer parses the answer into m_data before passing a message to the handler, whose
 * onHandleMessage refreshes the list. Renaming goes from a row's edit button to a text dialog and
 * ends in a set-name command whose result is shown as a toast.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.FingerPrintNameListAdp;
import com.melnevik.smart.data.FingerPrintName;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smart.xmlparser.JsonParserFingerPrintLock;

import java.util.ArrayList;
import java.util.List;

public class FPLockPersonNameActivity extends BaseActivity implements
		View.OnClickListener,FingerPrintNameListAdp.IOnButtonClick,MyTextEntryDialog.IOnTextSetListener {

	TextView tv_title, imv_backtolast, tv_addnew;
	MyListView fingerlock_mylistview;
	/**
	 * Entries are only ever appended, so each get answer grows this list; it is also the adapter's
	 * data source.
	 */
	List<FingerPrintName> m_data = new ArrayList<FingerPrintName>();
	FingerPrintNameListAdp adapter;

	String m_fplock_name;
	/**
	 * Lock index sent with every get and set command; defaults to 0 when the extra is missing.
	 */
	int m_fplock_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fingerprint_lock_list);

		Intent intent = getIntent();
		m_fplock_index = intent.getIntExtra("index", 0);
		m_fplock_name = intent.getStringExtra("name");

		tv_title = (TextView) findViewById(R.id.tv_title);
		fingerlock_mylistview = (MyListView) findViewById(R.id.fingerlock_mylistview);
		tv_title.setText(m_fplock_name);

		adapter = new FingerPrintNameListAdp(this, false);
		adapter.setListener(this);
		fingerlock_mylistview.setAdapter(adapter);

		// Loading and refreshing on the list are switched off, so the request at the end of
		// onCreate is the only fetch made here.
		fingerlock_mylistview.setLoadEnable(false);
		fingerlock_mylistview.setRefreshEnable(false);

		imv_backtolast = (TextView) findViewById(R.id.backtolast);
		tv_addnew = (TextView) findViewById(R.id.addnew);
		tv_addnew.setVisibility(View.GONE);

		imv_backtolast.setOnClickListener(this);

		getFPLockNameList(1, 20);
	}

	private void getFPLockNameList(int startIndex, int maxNum) {
		String fplock_namelist = JsonParserFingerPrintLock
				.buildGetFPLockPersonName(ConstantValue.E_tsv_getFPLockUserName,
						m_fplock_index, startIndex, maxNum);
		sendXmlCmd(ConstantValue.E_tsv_getFPLockUserName, ConstantValue.E_tsv_getFPLockUserName, fplock_namelist);
	}

	
	private void sendSetFPLockNameCmd(int index,String name){
		String fplock_setname = JsonParserFingerPrintLock
				.buildSetFPLockPersonName(ConstantValue.E_tsv_setFPLockUserName,
						m_fplock_index, index, name);
		sendXmlCmd(ConstantValue.E_tsv_setFPLockUserName, ConstantValue.E_tsv_setFPLockUserName, fplock_setname);
	}
	
	private void updateView() {
		adapter.setData(m_data);
		adapter.notifyDataSetChanged();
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
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx) {
		Message msg = new Message();
		// The command id becomes the message type so onHandleMessage can dispatch on it; arg1
		// keeps the error code.
		msg.what = cmdId;
		msg.arg1 = errorCode;

		Log.i("onSendCmdAnswer", "errorcode=" + errorCode + " extraData="
				+ extraData);
		if (errorCode == 0 && extraData != null) {
			switch (cmdId) {
			case ConstantValue.E_tsv_getFPLockUserName:
				JsonParserFingerPrintLock parser = new JsonParserFingerPrintLock();
				try {
					List<FingerPrintName> tmp = parser
							.getFPLockNameList(extraData);
					if(tmp!=null)
					{
						m_data.addAll(tmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure marks the message with -1, though the get case in
					// onHandleMessage refreshes the list without reading arg1.
					msg.arg1 = -1;
				}
				break;
			default:
				break;
			}
			handler.sendMessage(msg);
		} else
			handler.sendMessage(msg);

	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case ConstantValue.E_tsv_getFPLockUserName:
			updateView();
			break;
		case ConstantValue.E_tsv_setFPLockUserName:
		{
			if(msg.arg1==0)
			{
				MyAppContext.makeToast(R.string.ok);
			}else
			{
				MyAppContext.makeToast(R.string.fail);
			}
		}break;
		default:
			break;
		}
	}

	@Override
	public void onEditClicked(int position) {
		// The row position is passed to the dialog as its identifier and comes back as identify in
		// onTextSet.
		String oldname=m_data.get(position).name;
		
		MyTextEntryDialog entry=new MyTextEntryDialog(this, position, getString(R.string.edit), oldname);
		entry.setOnTextSetListener(this);
		
		entry.show();
	}

	@Override
	public void onSaveClicked(int position,String name) {
		sendSetFPLockNameCmd(m_data.get(position).index,name);
	}

	@Override
	public void onTextSet(int identify, String content) {
		// The name is changed locally before the command is sent, and the lock is addressed by the
		// entry's own index, not its list position.
		m_data.get(identify).name=content;
		adapter.notifyDataSetChanged();
		sendSetFPLockNameCmd(m_data.get(identify).index,content);
	}

}
