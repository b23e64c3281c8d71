/*
 * Shows the current device's history log in a list that fetches it in pages of 12 entries, one
 * page per load request from the list. Each page is asked for by sending a getLog JSON command
 * with 1-based start and end indexes; onSendCmdAnswer parses the answer, appends the entries to
 * logList and posts a message, and onHandleMessage then rebinds the adapter to the whole list. The
 * next page's start index comes from logList's size, and once the parser reports everything
 * downloaded, further load requests only end the load without asking the device.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.HistoryRecordAdapter;
import com.melnevik.smart.data.HistoryLog;
import com.melnevik.smart.data.HistoryRecord;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.xmlparser.JsonParserHistoryLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements MyListView.OnLoadListener, MyListView.OnRefreshListener, View.OnClickListener {
	private static final int PAGE_SIZE = 12;
	ImageView imv_backtolast = null;
	MyListView lv_history = null;
	HistoryRecordAdapter adapter = null;
	
	List<HistoryRecord> recordList = new LinkedList<HistoryRecord>();
	/**
	 * Every entry received so far, in arrival order; its size sets where the next page starts.
	 */
	List<HistoryLog> logList = new ArrayList<HistoryLog>();
	private String mdeviceName = null;
	/**
	 * Set once the device reports no entries remain; after that onLoad sends no requests.
	 */
	private boolean mIsDownLoadAll = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        imv_backtolast = (ImageView) findViewById(R.id.backtolast);
    	lv_history = (MyListView) findViewById(R.id.lv_history);
    	adapter = new HistoryRecordAdapter(this); 
    	lv_history.setAdapter(adapter);
        lv_history.setOnLoadListener(this);
        lv_history.setRefreshEnable(false);//not need refresh,just load
        lv_history.setPageSize(PAGE_SIZE);
        imv_backtolast.setOnClickListener(this);
        mdeviceName = MyAppContext.getInstance().getCurrentNode().getDeviceName();//get special deviceName
        Log.i("historyactivity", String.valueOf(mdeviceName));
        // Without a device name no first page is requested.
        if(mdeviceName != null){
			getHistoryFromDev(1,PAGE_SIZE);
			} 
    }
	/**
	 * Both indexes are inclusive and 1-based, so the first call asks for 1 to 12.
	 */
	private void getHistoryFromDev(int startindex, int endindex) {
		String json = JsonParserHistoryLog.buildAskHistory(ConstantValue.E_tsv_getLog, startindex, endindex);
		sendXmlCmd(ConstantValue.E_tsv_getLog, ConstantValue.E_tsv_getLog, json);
	}
	/**
	 * Passes the full accumulated list to the adapter, not just the new page.
	 */
	private void showDataFromDevice() {
		adapter.setDataEx(logList,mdeviceName);
		adapter.notifyDataSetChanged();
		if (mIsDownLoadAll) {//have get all log from device,no more remain
			lv_history.setResultSize(0);
		}
		lv_history.onLoadComplete();
	}

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }

    @Override
	public void onRefresh() {//not happened
	
		lv_history.onRefreshComplete();
	}

	@Override
	public void onLoad() {//only execute load
		if (mIsDownLoadAll) {
			Log.i("historyactivity", "historyactivity load all");
			MyAppContext.makeToast(R.string.toast_all_data_load);
			lv_history.setResultSize(0);
			lv_history.onLoadComplete();
		} else {
			// After two pages logList holds 24 entries, so this asks for 25 to 36.
			int startindex = logList.size()+1;// get from list size
			int endindex = startindex+PAGE_SIZE-1;
			getHistoryFromDev(startindex, endindex);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			finish();
			break;
		}
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String str,
			short cmdCode, short cmdIndex) {
        Message msg = new Message();
        msg.what=cmdCode;
        msg.arg1=errorCode;
        Log.i("onSendCmdAnswer","errorcode="+errorCode+" extraData="+str);
        // A parse failure sets arg1 to -1, and a nonzero errorCode or null payload is forwarded
        // unchanged; in both cases onHandleMessage skips the redraw and only ends the load.
        if (errorCode == 0 && str != null) {
			switch(cmdCode){
			case ConstantValue.E_tsv_getLog:
				JsonParserHistoryLog parser = new JsonParserHistoryLog();
				try {
					List<HistoryLog> tmp = parser.getLogList(str);
					if (parser.isDownloadAll()) {
						mIsDownLoadAll = true;
					}
					if (tmp != null) {
						logList.addAll(tmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1=-1;
				}		
				break;
			}
			handler.sendMessage(msg);
        } else {
        	handler.sendMessage(msg);
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		// Only getLog answers are handled; both branches end the list's loading state,
		// showDataFromDevice through its own onLoadComplete call.
		switch(msg.what){
		case ConstantValue.E_tsv_getLog:
			if(msg.arg1 == 0){
				showDataFromDevice();
				}
			else{
				lv_history.onLoadComplete();
			}
			break;
		}
	}

}
