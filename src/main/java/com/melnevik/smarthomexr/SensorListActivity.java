/*
 * Shows the detectors of the current node and keeps that list matched to the device. The list
 * lives in devList and is cached through SqlSensor. On start it shows the cached list and sends a
 * CRC query. onSendCmdAnswer turns each device reply into a message code for handler, and
 * onHandleMessage switches on those codes. If the CRC changed or was never stored, the list is
 * cleared and rebuilt page by page, PAGE_SIZE entries at a time. The new CRC and the cache are
 * written only after the last page. Clicks and dialogs start pairing, single or full deletion, and
 * editing. A paired detector reported by TsvBroadcastReceiver leads to a prompt to resync.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.AreaListViewAdapter;
import com.melnevik.smart.broadcast.TsvBroadcastReceiver;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.xmlparser.JsonParserAreaList;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import weltaRia.pkg.clientJNI;

public class SensorListActivity extends BaseActivity implements View.OnClickListener,
	clientJNI.IDispatchTextAnswerListener,AdapterView.OnItemClickListener,MyListView.OnLoadListener,
	AdapterView.OnItemLongClickListener,MyNoticeDialog.IOnResultListener,
	TsvBroadcastReceiver.IonNewSensorDeviceListener{

	/**
	 * Page length for askDeviceList. Each range is inclusive, so the page starting at 11 asks for
	 * 11..20.
	 */
	static final int PAGE_SIZE = 10;
	/**
	 * In onActivityResult only ADD_NEW_SENSOR with result 1 shows the new-zone notice. Every other
	 * return, including EDIT_SENSOR, reloads the list from the database.
	 */
	private final static int ADD_NEW_SENSOR 	= 2;
	private final static int EDIT_SENSOR = 1;
			
	/**
	 * Codes posted to handler by onSendCmdAnswer and other callbacks, then acted on in
	 * onHandleMessage.
	 */
	private final static int START_SYNC_DEVLIST = 10;
	private final static int SYNC_DEVLIST_DONE = 11;
	private final static int SYNC_DEVLIST_ING = 12;
	private final static int NO_NEED_SYNC = 13;
	private final static int OPERATION_FAIL = 14;
	private final static int OPERATION_OK = 15;
	private final static int OPERATION_FAIL_FORMAT_ERR = 16;
	private final static int NEED_REFRESH = 17;
	private final static int DELETE_OK = 18;
	private final static int DELETE_FAIL_REASON = 19;
	private final static int LAN_MESSAGE = 20;
	
	AreaListViewAdapter adapter;
	MyListView arealist = null;
	ImageView backtolast = null;
	MyAppContext appcontext;
	MyProgressDialog progressdialog;
	/**
	 * lastCrc comes from SqlFeatureValue and newCrc from the device's reply. newCrc is held until
	 * SYNC_DEVLIST_DONE stores it.
	 */
	private String lastCrc = null;
	private String newCrc = null;
	private String cur_device_id;
	
	private List<DeviceSensor> devList=new ArrayList<DeviceSensor>();
	private MyNoticeDialog dialog_notice;
	boolean isInAddnewActivity = false;
	List<DeviceSensor> loadingData = null;
	TextView tv_add;
	MyNoticeDialog canceldialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext = MyAppContext.getInstance();
		dialog_notice = new MyNoticeDialog(this);
		setContentView(R.layout.zone_attribution_layout);
		
		arealist = (MyListView)findViewById(R.id.lv_arealist);
		tv_add = (TextView)findViewById(R.id.addnew);
		backtolast = (ImageView)findViewById(R.id.backtolast);

		tv_add.setOnClickListener(this);
		backtolast.setOnClickListener(this);
		arealist.setRefreshEnable(false);
		
		adapter = new AreaListViewAdapter(this);
		arealist.setPageSize(PAGE_SIZE);
		arealist.setOnItemClickListener(this);
		arealist.setOnItemLongClickListener(this);
		arealist.setAdapter(adapter);
		arealist.setOnLoadListener(this);
		// Registers for new-sensor broadcasts. onDestroy clears the registration.
		TsvBroadcastReceiver.setNewSensorDeivceListener(this);
		// The cached list appears first. The CRC reply then decides whether a resync is needed.
		initSensorList();
		askSensorListCrc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TsvBroadcastReceiver.setNewSensorDeivceListener(null);
	}

	private void initAdapter(){
		adapter = new AreaListViewAdapter(this);
		arealist.setAdapter(adapter);
	}
	/**
	 * With no current node this does nothing. Otherwise it replaces devList with the rows stored
	 * for the node's GUID and gives that list to both the adapter and the node's alarm center
	 * parameters.
	 */
	private void initSensorList(){
		if (MyAppContext.getInstance().getCurrentNode()!=null)
		{
			cur_device_id = MyAppContext.getInstance().getCurrentNode().getGUID();
			SqlSensor sql = new SqlSensor(this,MyAppContext.getInstance().getUserId_2());
			devList = sql.getSensors(cur_device_id);
			Log.i("sql","initDeviceList devList.size="+devList.size());
			if (adapter == null)
				initAdapter();
			adapter.setData(devList);
			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setAreaList(devList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The reply comes back through onSendCmdAnswer under E_tsv_getUserDataCrc. The same constant
	 * is used as both the command id and its index.
	 */
	private void askSensorListCrc(){
		sendXmlCmd(ConstantValue.E_tsv_getUserDataCrc, ConstantValue.E_tsv_getUserDataCrc, "");
	}
	
	@Override
	public void onPause() {
    	
		super.onPause();
	}
	
	@Override 
	public void onResume() {
		isInAddnewActivity = false;
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void cancelLearning(){
		sendXmlCmd(ConstantValue.E_tsv_cancel_learn_sensor, ConstantValue.E_tsv_cancel_learn_sensor, "");
		
	}
	
	/**
	 * canceldialog stays referenced until onNewSensorDevice dismisses it after a successful
	 * pairing. Its single button sends the cancel-learning command.
	 */
	private void showWaitDialog(){
		canceldialog = new MyNoticeDialog(this);
		canceldialog.setTitle(getString(R.string.confirm));
		canceldialog.setContent(getString(R.string.islearningsensor));
		canceldialog.setOnlyOkButton();
		canceldialog.setButtonText(getString(R.string.cancel), "");
		canceldialog.setOnResultGet(
				new MyNoticeDialog.IOnResultListener() {

					@Override
					public void onOkClicked() {
						cancelLearning();
					}

					@Override
					public void onMiddleClicked() {
					}

					@Override
					public void onCancelClicked() {
						
					}
				});
		canceldialog.show();
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.backtolast:
			finish();
			break;

		case R.id.addnew:
				// Pairing needs a selected node whose online flag is not "0". Otherwise a toast
				// explains why nothing happens.
				if (null==MyAppContext.getInstance().getCurrentNode()){
					MyAppContext.makeToast(R.string.no_device);
					return;
				}
				if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")){
					MyAppContext.makeToast(R.string.offline);
					return;
				}
				// 开始探测器对码
				TsvBroadcastReceiver.setNewSensorDeivceListener(this);
				sendXmlCmd(ConstantValue.E_tsv_learn, ConstantValue.E_tsv_learn, "");
				showWaitDialog();
			break;
			
		default:
		}
	}
	
	private int mToDelIndex = -1;
	/**
	 * Stores the list position in mToDelIndex so DELETE_OK removes the same entry. The command
	 * itself carries the sensor's zone number, not the position. It always returns 0.
	 */
	private int deleteSensor(int nIndex){
		mToDelIndex = nIndex;
		int number = getZoneNumberByIndex(nIndex);
		sendXmlCmd(ConstantValue.E_tsv_delSensor, ConstantValue.E_tsv_delSensor, 
				JsonParserAreaList.buildDeleteArea(ConstantValue.E_tsv_delSensor, 
						number));
		return 0;
	}
	
	/**
	 * Maps a list position to that sensor's index field. Out-of-range positions give 0.
	 */
	private int getZoneNumberByIndex(int nIndex){
		int number = 0;
		if (nIndex < devList.size() && nIndex >=0){
			number = devList.get(nIndex).index;
		}
		return number;
	}
	/**
	 * error is the reason code from the device. Only reason 1 makes OK start a fresh CRC query.
	 */
	private void showDeleteError(final int error,String content){
		MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setTitle(getString(R.string.confirm));
		dialog.setOnlyOkButton();
		dialog.setContent(content);
		dialog.setOnResultGet(
				new MyNoticeDialog.IOnResultListener(){
					@Override
					public void onOkClicked() {
						if (error == 1){
							askSensorListCrc();
						}
						
					}

					@Override
					public void onCancelClicked() {
						
					}

					@Override
					public void onMiddleClicked() {
						
					}
					
				}
				);
		dialog.show();
	}
	/**
	 * start and end are an inclusive range. A sync begins with 1..10.
	 */
	private void askDeviceList(int start,int end) {
		sendXmlCmd(ConstantValue.E_tsv_getarealist, 
				ConstantValue.E_tsv_getarealist,
				JsonParserAreaList.buildAskArea(ConstantValue.E_tsv_getarealist, 
						start, 
						end));
		Log.i("json", "askDeviceList==");
	}
	
	private void sendDelAllSensor(){
		sendXmlCmd(ConstantValue.E_SRV_DEL_ALL_SENSOR,ConstantValue.E_SRV_DEL_ALL_SENSOR,"");
	}
	/**
	 * Sends delete-all only after confirmation. Success posts NEED_REFRESH, which asks for the CRC
	 * again.
	 */
	private void deleteAllSensor(){
		MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setTitle(getString(R.string.title_areyousure));
		dialog.setContent(getString(R.string.content_delete_sensor));
		dialog.setOnResultGet(
				new MyNoticeDialog.IOnResultListener(){
					@Override
					public void onOkClicked() {
						sendDelAllSensor();
					}
					@Override
					public void onCancelClicked() {
					}
					@Override
					public void onMiddleClicked() {
				}}
				);
		
		dialog.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("SensorListActivity", "onItemClick");
		// The clicked position goes to the settings screen as detectorIndex. SelectTypeActivity
		// uses -1 for a new detector.
		if (position < adapter.getCount()){
			Intent intent = new Intent(this, SubDetectorSettingActivity.class);
			intent.putExtra("detectorIndex", position);
			//进入探测器设置界面
			startActivityForResult(intent, EDIT_SENSOR);
		}
	}

	@Override
	public void onLoad() {
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, 
    		int arg2, long arg3) {
		// The position is kept in the todelete_index field for the OK callback to read. OK deletes
		// this one sensor, the middle button opens the delete-all confirmation, and cancel does
		// nothing.
		if (arg2 < devList.size() && arg2 >=0){
			MyNoticeDialog dialog = new MyNoticeDialog(this);
			dialog.setTitle(getString(R.string.title_areyousure));
			dialog.setContent(getString(R.string.content_delete_sensor));
			dialog.setThreeButtons(getString(R.string.confirm), getString(R.string.deleteall),
					getString(R.string.cancel));
			todelete_index = arg2;
					dialog.setOnResultGet(
							new MyNoticeDialog.IOnResultListener(){
								@Override
								public void onOkClicked() {
									deleteSensor(todelete_index);
								}
								@Override
								public void onCancelClicked() {
									
								}

								@Override
								public void onMiddleClicked() {
									deleteAllSensor();
								}
								
							}
							);
					dialog.show();
		}
		return true;
	}
	
	private int todelete_index;
	/**
	 * Packs the zone change into a Bundle under LAN_MESSAGE and posts it to handler.
	 */
	public void notifyZoneListChanged(int cmd,String deviceId,int zoneNo,
			String zoneName,int zoneType){
		
		Message msg = new Message();
		msg.what=LAN_MESSAGE;
		
		Bundle data = new Bundle();
		data.putInt("cmd", cmd);
		data.putString("zoneName", zoneName);
		data.putInt("zoneNo", zoneNo);
		data.putString("deviceId", deviceId);
		data.putInt("zoneType", zoneType);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Holds the most recently parsed page between onSendCmdAnswer and onHandleMessage, which
	 * merges it.
	 */
	List<DeviceSensor> tmpdevlist;
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx) {
		switch (cmdId) {
		
		// 探测器列表分页
		case ConstantValue.E_tsv_getarealist:
			if (errorCode == 0) {
				JsonParserPeripheralList json2 = new JsonParserPeripheralList();
				try {
					tmpdevlist = json2.parserPeripheralList(extraData);
					int sum = json2.getSumCount();
					int start = json2.getStartIndex();
					int count = json2.getCount();
					Log.i("json", "size="+tmpdevlist.size());
						// Works out whether more pages remain. For example, with sum=25: start=1
						// and count=10 gives 11<26, so the next page starts at 11. start=11 and
						// count=10 gives 21<26, so the next page starts at 21. start=21 and
						// count=5 gives 26<26, which is false, so the sync is done.
						if (start+count < sum+1){
							Message msg = new Message();
							msg.what = SYNC_DEVLIST_ING;
							msg.arg1 = sum;
							msg.arg2 = start+count;
							handler.sendMessage(msg);
						}
						else{
							handler.sendEmptyMessage(SYNC_DEVLIST_DONE);
						}
						
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(OPERATION_FAIL_FORMAT_ERR);
				}
			}
			else{

				Message msg = new Message();
				msg.what = OPERATION_FAIL;
				msg.arg1 = errorCode;
				handler.sendMessage(msg);
			}
			break;


		
		// 开始探测器对码
		case ConstantValue.E_tsv_learn:
			if (errorCode == 0) {
				handler.sendEmptyMessage(OPERATION_OK);
			}
			else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		// 停止探测器对码
		case ConstantValue.E_tsv_cancel_learn_sensor:
				handler.sendEmptyMessage(OPERATION_OK);
			break;
		// 删除单个探测器
		case ConstantValue.E_tsv_delSensor:
			if (errorCode == 0){

				
				Message msg = new Message();
				msg.what = DELETE_OK;
				// A reply with errorCode 0 can still be a refusal if it starts with "error[". The
				// prefix is replaced by "[" so the JSON error parser gets an array. If that parse
				// throws, what is already DELETE_FAIL_REASON and no bundle is set, so reason reads
				// as 0.
				if(extraData!=null&&extraData.startsWith("error[")){
					
					String temp = extraData.replace("error[", "[");
					try {
						msg.what = DELETE_FAIL_REASON;
						OperationError error = JsonParserError.getErrMessage(temp);
						Bundle data = new Bundle();
						data.putString("message", error.toString());
						data.putInt("reason", error.nReason);
						data.putInt("type", error.nType);
						data.putInt("index", error.nNumber);
						msg.setData(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				handler.sendMessage(msg);
			}
			else{

				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;

		// 探测器列表CRC
		case ConstantValue.E_tsv_getUserDataCrc:
			if (errorCode == 0) {
				JsonParserPeripheralList parser = new JsonParserPeripheralList();
				newCrc = parser.parserCrc(extraData,0);

				SqlFeatureValue sqlnumber= new SqlFeatureValue(appcontext,
						MyAppContext.getInstance().getUserId_2());
				lastCrc = sqlnumber.getValue(MyAppContext.getInstance().getCurrentNode().getGUID(), 
						SqlFeatureValue.SENSOR_VALUE);
				Log.i("json","lastcrc="+lastCrc+" newCrc="+newCrc);
				
				// A null newCrc counts as a failure. A stored CRC that differs (ignoring case) or
				// is empty starts a full resync. A match needs no sync.
				if (newCrc == null){
					Message msg = new Message();
					msg.what = OPERATION_FAIL;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}else if (!lastCrc.equalsIgnoreCase(newCrc)||lastCrc.equals("")){
					handler.sendEmptyMessage(START_SYNC_DEVLIST);
					Log.i("json","START_SYNC_DEVLIST=======");
				}else if (lastCrc.equalsIgnoreCase(newCrc)){
					handler.sendEmptyMessage(NO_NEED_SYNC);
				}
			}
			else{ 

				Message msg = new Message();
				msg.what = OPERATION_FAIL;
				msg.arg1 = errorCode;
				handler.sendMessage(msg);
			}
			break;
		// 删除全部探测器
		case ConstantValue.E_SRV_DEL_ALL_SENSOR:
			if (errorCode == 0){
				handler.sendEmptyMessage(NEED_REFRESH);
			}
			else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case NEED_REFRESH:
			askSensorListCrc();
			break;
		case START_SYNC_DEVLIST:
			// The list is cleared first so the pages rebuild it from nothing. The first request
			// covers 1..10.
			devList.clear();
			adapter.notifyDataSetChanged();
			MyAppContext.makeToast(R.string.needsyncdevicelist);
			Log.i("json", "START_SYNC_ sensor LIST********");
			askDeviceList(1,10);
			break;
		case SYNC_DEVLIST_ING:
			// Merges the page, skipping indexes already present, then asks for the next range
			// starting at arg2.
			addDeviceListToAdapterList(tmpdevlist);
			adapter.notifyDataSetChanged();
			askDeviceList(msg.arg2,msg.arg2+PAGE_SIZE-1);
			break;
		case NO_NEED_SYNC:
			arealist.onLoadComplete();
			arealist.setResultSize(1);
			MyAppContext.makeToast(R.string.done);
			break;
		// Only after the last page is merged are newCrc saved, the SqlSensor cache rewritten from
		// devList, and the node's area list updated. An interrupted sync therefore leaves the old
		// CRC in place.
		case SYNC_DEVLIST_DONE:
			arealist.onLoadComplete();
			arealist.setResultSize(1);
			addDeviceListToAdapterList(tmpdevlist);
			adapter.notifyDataSetChanged();
			
			SqlFeatureValue sqlnumber= new SqlFeatureValue(this,
					MyAppContext.getInstance().getUserId_2());
			sqlnumber.updateValue(MyAppContext.getInstance().getCurrentNode().getGUID(), 
					SqlFeatureValue.SENSOR_VALUE, newCrc);
			
			SqlSensor sql = new SqlSensor(this,MyAppContext.getInstance().getUserId_2());
			sql.resetSensors(devList, cur_device_id);

			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setAreaList(devList);
			MyAppContext.makeToast(R.string.done);
			
			break;
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.ok);
			break;
		case OPERATION_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case OPERATION_FAIL_FORMAT_ERR:
			MyAppContext.makeToast(R.string.formaterror);
			break;
		case DELETE_OK:{

			// Removes the entry at mToDelIndex from the database and from devList. An index past
			// the end is skipped.
			if (mToDelIndex < devList.size()){
				DeviceSensor dev = devList.get(mToDelIndex);
				SqlSensor sql1 = new SqlSensor(
						this, MyAppContext.getInstance().getUserId_2());
				sql1.deleteSensor(dev, cur_device_id);
				devList.remove(mToDelIndex);
				adapter.notifyDataSetChanged();
			}
			
			
			break;}
			
		// Saving "INVALID" as the stored sensor CRC makes the next CRC check mismatch, which
		// forces a resync.
		case DELETE_FAIL_REASON:
			int nr = msg.getData().getInt("reason");
			SqlFeatureValue sql2 = new SqlFeatureValue(
					this, MyAppContext.getInstance().getUserId_2());
			sql2.updateValue(MyAppContext.getInstance().getCurrentNode().getGUID(), 
					SqlFeatureValue.SENSOR_VALUE, "INVALID");
			
			showDeleteError(nr,msg.getData().getString("message"));
			break;
		case LAN_MESSAGE:


			break;
		}
	}
	private void showNoticeDialog(){
		dialog_notice.setTitle(getString(R.string.notice));
		dialog_notice.setContent(getString(R.string.notice_new_zone));
		dialog_notice.setOnResultGet(
				new MyNoticeDialog.IOnResultListener() {

					@Override
					public void onOkClicked() {
						askSensorListCrc();
					}

					@Override
					public void onMiddleClicked() {
						
					}

					@Override
					public void onCancelClicked() {
						
					}
				});
		dialog_notice.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if (ADD_NEW_SENSOR==requestCode && resultCode == 1) {
			showNoticeDialog();
		}
		else{
			initSensorList();
		}
	}

	/**
	 * A success while the pairing dialog is open closes it, offers a resync and shows a toast. A
	 * success with no dialog open does nothing. A failure shows a toast.
	 */
	@Override
	public void onNewSensorDevice(int nCmd, int index, String devname,
			String zonename, boolean suc) {
		Log.i("broadcast", "onNewSensorDevice dismiss dialog");
		if (canceldialog!= null && suc){
			canceldialog.dismiss();
			canceldialog = null;
			showNoticeDialog();
			MyAppContext.makeToast(R.string.ok);
		}
		else if (suc == false)
		{
			MyAppContext.makeToast(R.string.fail);
		}
	}
	
	/**
	 * Removes duplicates by the index field: an entry whose index is already in devList is
	 * dropped, so the first copy wins.
	 */
	void addDeviceToAdapterList(DeviceSensor data){
		if (devList == null)
			devList = new ArrayList<DeviceSensor>(10);
		for (DeviceSensor dev:devList){
			if (data.index == dev.index)
				return;
		}
		devList.add(data);
	}
	
	void addDeviceListToAdapterList(List<DeviceSensor> datas){
		for(DeviceSensor item : datas){
			addDeviceToAdapterList(item);
		}
	}

	/**
	 * Activity-level dialog callback: OK asks the device for the sensor CRC again.
	 */
	@Override
	public void onOkClicked() {
		askSensorListCrc();
	}

	@Override
	public void onCancelClicked() {
		
	}

	@Override
	public void onMiddleClicked() {
		
	}
	
	
}
