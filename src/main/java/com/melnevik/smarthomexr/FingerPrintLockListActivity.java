/*
 * Shows the fingerprint locks stored for the current node and keeps them in step with the server.
 * At start the list comes from the local SqlFingerPrintLock table, then a data CRC is requested.
 * If that CRC differs from the one saved in SqlFeatureValue, the list is cleared, fetched again
 * page by page, and saved back with the new CRC. Each server answer reaches onSendCmdAnswer, which
 * only posts a message code, and onHandleMessage then updates the views and database for that
 * code. Long press deletes one or all locks, the edit button renames one, and returning from the
 * add screen asks for the CRC again.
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
import com.melnevik.smart.adapters.FingerPrintLockListAdp;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlFingerPrintLock;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smart.xmlparser.JsonParserAreaList;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FingerPrintLockListActivity extends BaseActivity  implements View.OnClickListener	,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,MyListView.OnLoadListener,FingerPrintLockListAdp.IOnButtonClick,MyTextEntryDialog.IOnTextSetListener{
	
	/**
	 * Message codes posted by onSendCmdAnswer and notifyZoneListChanged and switched on in
	 * onHandleMessage; each value must stay distinct.
	 */
	private static final int START_SYNC_DEVLIST= 10;
	private static final int SYNC_DEVLIST_DONE= 11;
	private static final int SYNC_DEVLIST_ING= 12;
	private static final int NO_NEED_SYNC = 13;
	private static final int OPERATION_FAIL = 14;
	private static final int OPERATION_OK = 15;
	private static final int OPERATION_FAIL_FORMAT_ERR = 16;
	private static final int NEED_REFRESH = 17;
	private static final int DELETE_OK = 18;
	private static final int DELETE_FAIL_REASON = 19;
	private static final int LAN_MESSAGE = 20;
	
	
	
	ImageView tv_back;
	TextView tv_add;
	MyListView arealist=null;
	FingerPrintLockListAdp adapter;
	/**
	 * lastCrc is the value saved for this node and newCrc the one just read from the server.
	 * newCrc is written only when a full sync finishes, so an interrupted sync keeps the old value
	 * and the next check syncs again.
	 */
	private String lastCrc=null;
	private String  newCrc = null;
	/**
	 * Rows shown in the list; positions from clicks and dialogs index straight into it.
	 */
	private List<DeviceSensor> devList = new ArrayList<DeviceSensor>();
	
	MyProgressDialog progressdialog;
	/**
	 * True while the add screen started from onClick is open; onResume clears it, and LAN_MESSAGE
	 * shows the new-zone notice only while it is set.
	 */
	boolean isInAddnewActivity = false;
	
	
	List<DeviceSensor> loadingData=null;
	/**
	 * Latest page parsed in onSendCmdAnswer, appended to devList when its message is handled.
	 */
	List<DeviceSensor> tmpdevlist;
	
	/**
	 * Position chosen by the long press, read when the confirm button is pressed.
	 */
	private int   todelete_index;
	
	private String cur_device_id;
	
	MyAppContext appcontext ;
	
	private MyNoticeDialog dialog_notice;
	/**
	 * Entries asked for per request during sync, also given to the list view.
	 */
	static final int PAGE_SIZE=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_attribution_layout);
		appcontext = MyAppContext.getInstance();
		dialog_notice = new MyNoticeDialog(this);
		
		arealist=(MyListView) findViewById(R.id.lv_arealist);
		tv_add=(TextView) findViewById(R.id.addnew);
		tv_back=(ImageView) findViewById(R.id.backtolast);
		tv_back.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.fingerprint_lock);
		
		tv_add.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		arealist.setRefreshEnable(false);
		adapter=new FingerPrintLockListAdp(this,true);
		adapter.setListener(this);
		arealist.setPageSize(PAGE_SIZE);
		arealist.setOnItemClickListener(this);
		arealist.setOnItemLongClickListener(this);
		arealist.setAdapter(adapter);
		arealist.setOnLoadListener(this);
		
		// This list from SqlSensor is loaded only when a current node exists, and is then
		// replaced at once by initDeviceList.
		if(MyAppContext.getInstance().getCurrentNode()!=null){
			SqlSensor sql=new SqlSensor(FingerPrintLockListActivity.this,MyAppContext.getInstance().getUserId_2());
			devList=sql.getSensors(MyAppContext.getInstance().getCurrentNode().getGUID());
		}
		// The cached table is shown at once, and askSensorListCrc then checks it against the
		// server.
		initDeviceList();
		askSensorListCrc();
		

	}
	/**
	 * Loads the cached locks for the current node into devList and the adapter and records
	 * cur_device_id, which the later save and delete steps use. With no current node nothing
	 * changes.
	 */
	public void initDeviceList(){
		if(MyAppContext.getInstance().getCurrentNode()!=null){
			cur_device_id = MyAppContext.getInstance().getCurrentNode().getGUID();
			SqlFingerPrintLock sql=new SqlFingerPrintLock(FingerPrintLockListActivity.this,MyAppContext.getInstance().getUserId_2());
			
			devList=sql.getSensors(cur_device_id);
			
			Log.i("sql","initDeviceList devList.size="+devList.size());
			adapter.setData(devList);
			adapter.notifyDataSetChanged();
			
		}
		
	}
	/**
	 * Starts every sync, since its answer decides between NO_NEED_SYNC and START_SYNC_DEVLIST.
	 * Called at start, after the add screen returns, after delete-all and from dialogs.
	 */
	public void askSensorListCrc(){
		sendXmlCmd(ConstantValue.E_tsv_getUserDataCrc,ConstantValue.E_tsv_getUserDataCrc,"");
		
	}
	
	
	@Override
	public void onPause()
	{
		
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// The add screen has closed once this activity is back in front.
		isInAddnewActivity = false;
		adapter.notifyDataSetChanged();

		
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			finish();
			break;
		case R.id.addnew:
			if(MyAppContext.getInstance().getCurrentNode()==null){
				MyAppContext.makeToast(R.string.no_device);
			}else{
				Intent intent=new Intent(FingerPrintLockListActivity.this,SubDetectorSettingActivity.class);
				intent.putExtra("detectorIndex", -1);
				// The add screen gets detectorIndex -1 and the fingerprint-lock attribute. Request
				// code 1 leads to onActivityResult, which re-checks the CRC whatever the result.
				DeviceAttr attr = MyAppContext.device_type_list.getItemByType(ConstantValue.SensorType.TYPE_FINGER_LOCK, 1);
				intent.putExtra("attr", attr);
				startActivityForResult(intent, 1);
				isInAddnewActivity = true;
			}
			break;
		}
	}
	
	private int mToDelIndex= -1;
	/**
	 * Keeps the position in mToDelIndex because DELETE_OK removes the row there, and sends the
	 * device's own index number to the server. Always returns 0.
	 */
	private int deleteSensor(int index){
		 mToDelIndex = index;
		 int number = getZoneNumberByIndex(index);
		sendXmlCmd(ConstantValue.E_tsv_delSensor,ConstantValue.E_tsv_delSensor,JsonParserAreaList.buildDeleteArea(ConstantValue.E_tsv_delSensor, number));
		return 0;
	}
	
	private int getZoneNumberByIndex(int index){
		// Maps a list position to the device's index number; out-of-range positions give 0, so
		// position 5 in a 3-row list sends 0.
		return (index< devList.size() && index>=0) ? devList.get(index).index : 0;
	}
	
	private void showDeleteError(final int reason,String message){
		MyNoticeDialog errorDialog = new MyNoticeDialog(this);
		errorDialog.setTitle(getString(R.string.confirm));
		errorDialog.setOnlyOkButton();
		errorDialog.setContent(message);
		errorDialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			
			@Override
			public void onOkClicked() {
				// Reason 1 makes the OK button run a fresh CRC check; other reasons do nothing
				// more.
				if(reason==1){
					askSensorListCrc();
				}
			}
			
			@Override
			public void onMiddleClicked() {
				
			}
			
			@Override
			public void onCancelClicked() {
				
			}
		});
		errorDialog.show();
	}
	
	private void askDeviceList( int startnum,int endnum){ 
		// Asks for entries startnum to endnum inclusive, counted from 1, as in 1 to 10 and then 11
		// to 20; the answer comes back under E_tsv_getFPLockList.
		sendXmlCmd(ConstantValue.E_tsv_getFPLockList,ConstantValue.E_tsv_getFPLockList,JsonParserAreaList.buildAskArea(ConstantValue.E_tsv_getFPLockList,startnum, endnum));
		Log.i("json","askDeviceList==");
	}
	private void sendDelAllSensor(){
		sendXmlCmd(ConstantValue.E_SRV_DEL_ALL_LK,ConstantValue.E_SRV_DEL_ALL_LK,"");
	}
	/**
	 * Delete-all needs a second confirmation. Only its OK sends E_SRV_DEL_ALL_LK, and success of
	 * that command posts NEED_REFRESH and a fresh sync.
	 */
	private void deleteAllSensor(){
		MyNoticeDialog dialog_noticeRestore = new MyNoticeDialog(this);
		dialog_noticeRestore.setTitle(getString(R.string.title_areyousure));
		dialog_noticeRestore.setContent(getString(R.string.content_delete_sensor));
		
		dialog_noticeRestore.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			
			@Override
			public void onOkClicked() {
				sendDelAllSensor();
			}
			
			
			
			@Override
			public void onMiddleClicked() {
				
			}
			
			@Override
			public void onCancelClicked() {
				
			}
		});
		dialog_noticeRestore.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.i("ZoneAttrFragment", "onItemClick");
		// Positions at or past the adapter's count are ignored.
		if(position>=adapter.getCount()){
			return ;
		}
		Intent intent = new Intent(FingerPrintLockListActivity.this,FPLockPersonNameActivity.class);
		DeviceSensor fp= devList.get(position);
		intent.putExtra("index", fp.index);
		intent.putExtra("name", fp.name);
		startActivity(intent);
		
	}
	@Override
	public void onLoad() {
		
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Out-of-range positions are consumed without a dialog. Returning true marks the long
		// press as handled so it is not also treated as a click.
		if(position>= devList.size() || position< 0)
			return true;
		MyNoticeDialog dialog_notice = new MyNoticeDialog(this);
		dialog_notice.setTitle(getString(R.string.title_areyousure));
		dialog_notice.setContent(getString(R.string.content_delete_sensor));
		dialog_notice.setThreeButtons(getString(R.string.confirm),
				getString(R.string.deleteall), getString(R.string.cancel));
		// Confirm deletes this one row, the middle button asks to delete all, and cancel does
		// nothing.
		todelete_index = position;
		dialog_notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				deleteSensor(todelete_index);
			}

			@Override
			public void onMiddleClicked() {
				deleteAllSensor();
			}

			@Override
			public void onCancelClicked() {

			}
		});
		dialog_notice.show();
		return true;
	}
	private void sendSetFingerPrintLockNameCmd(int index,DeviceSensor dev){
		String json =  JsonParserAreaList.buildSingleArea(ConstantValue.E_tsv_setFPLockName, dev);
		sendXmlCmd(ConstantValue.E_tsv_setFPLockName,ConstantValue.E_tsv_setFPLockName,json);
	}
	/**
	 * Posts a LAN_MESSAGE with the arguments in a Bundle. onHandleMessage reads only cmd, and cmd
	 * 2 while the add screen is open offers to resync.
	 */
	public void notifyZoneListChanged(int cmd,String deviceId,int zoneNo,String zoneName,int zoneType)
	{
		
		
		Message msg = new Message();
		msg.what = LAN_MESSAGE;
		Bundle data = new Bundle();
		data.putInt("cmd", cmd);
		data.putString("zoneName", zoneName);
		data.putInt("zoneNo", zoneNo);
		data.putString("deviceId", deviceId);
		data.putInt("zoneType", zoneType);
		msg.setData(data);
		handler.sendMessage(msg);

	}
	@Override
	public void onSendCmdAnswer(int cmdRet, String deviceId, String extraData,
			short tab_cmd,short tab_index) {
		switch(tab_cmd){
		case ConstantValue.E_tsv_getUserDataCrc:
			if(cmdRet==0){
				JsonParserPeripheralList json=new JsonParserPeripheralList();
				// A CRC that cannot be read (null) is reported as OPERATION_FAIL with cmdRet.
				newCrc = json.parserCrc(extraData,5);
				SqlFeatureValue sqlnumber=new SqlFeatureValue(appcontext,MyAppContext.getInstance().getUserId_2());
				lastCrc=sqlnumber.getValue(MyAppContext.getInstance().getCurrentNode().getGUID(), SqlFeatureValue.FINP_VALUE);
				Log.i("json","lastcrc="+lastCrc+" newCrc="+newCrc);
				if(newCrc==null){
					Message msg = new Message();
					msg.what=OPERATION_FAIL;
					msg.arg1=cmdRet;
					handler.sendMessage(msg);
					
					break;
				}
				// A match skips the download only when a CRC was saved before; an empty saved
				// value always starts a full sync.
				if(lastCrc.equalsIgnoreCase(newCrc) && (!lastCrc.equals(""))){
					handler.sendEmptyMessage(NO_NEED_SYNC);
				}
				else
				{
					handler.sendEmptyMessage(START_SYNC_DEVLIST);
					Log.i("json","START_SYNC_FingerPrintLIST=======");
				}
			}
			else
			{
				Message msg = new Message();
				msg.what=OPERATION_FAIL;
				msg.arg1=cmdRet;
				handler.sendMessage(msg);
			}
			break;
			
		case ConstantValue.E_tsv_getFPLockList:
			if(cmdRet==0){
				JsonParserPeripheralList json=new JsonParserPeripheralList();
				try {
					tmpdevlist = json.parserPeripheralList(extraData);
					
					int sum=json.getSumCount();
					int index=json.getStartIndex();
					int count=json.getCount();
					Log.i("json","size="+tmpdevlist.size());
					// More pages remain while index+count <= sum, and arg2 is the next start. With
					// 23 locks, 1+10=11 asks for 11..20 and 11+10=21 asks for 21..30. Then 21+3=24
					// is past 23, so the sync ends.
					if(index+count<sum+1){
						Message msg = new Message();
						msg.what=SYNC_DEVLIST_ING;
						msg.arg1=sum;
						msg.arg2=index+count;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(SYNC_DEVLIST_DONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(OPERATION_FAIL_FORMAT_ERR);
				}
			}
			else
			{
				Message msg = new Message();
				msg.what=OPERATION_FAIL;
				msg.arg1=cmdRet;
				handler.sendMessage(msg);
			}
			break;
			
		case ConstantValue.E_tsv_delSensor:
			if(cmdRet==0){
				Message msg = new Message();
				msg.what=DELETE_OK;
				// A zero cmdRet can still carry a refusal. Text starting with error[ is turned
				// into a JSON array and parsed into reason, type and number for
				// DELETE_FAIL_REASON.
				if(extraData !=null && extraData.startsWith("error[")){
					String jsonCharData = extraData.replace("error[", "[");
					try {
						msg.what= DELETE_FAIL_REASON;
						OperationError error = JsonParserError.getErrMessage(jsonCharData);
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
			else
			{
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
			
		case ConstantValue.E_SRV_DEL_ALL_LK:
			if(cmdRet==0){
				handler.sendEmptyMessage(NEED_REFRESH);
			}else{
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		case ConstantValue.E_tsv_setFPLockName://rename
			if(cmdRet==0){
				Message msg = new Message();
				msg.what=OPERATION_OK;
				
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		
	
		}
	}
	

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case START_SYNC_DEVLIST:
			// The list is emptied before the first page is asked for, because pages are only ever
			// appended after this.
			devList.clear();
			adapter.notifyDataSetChanged();
			MyAppContext.makeToast(R.string.needsyncdevicelist);
			Log.i("json", "START_SYNC_ sensor LIST********");
			
			
			askDeviceList(1,PAGE_SIZE);
			break;
		case SYNC_DEVLIST_DONE:
			arealist.onLoadComplete();
			arealist.setResultSize(1);
			
			// The last page is appended, then the saved CRC and the SqlFingerPrintLock table are
			// both replaced, so the next start can skip the sync when the server CRC is unchanged.
			devList.addAll(tmpdevlist);
			adapter.notifyDataSetChanged();
			SqlFeatureValue sqlnumber=new SqlFeatureValue(FingerPrintLockListActivity.this,MyAppContext.getInstance().getUserId_2());
			sqlnumber.updateValue(MyAppContext.getInstance().getCurrentNode().getGUID(), SqlFeatureValue.FINP_VALUE, newCrc);
			
			
			SqlFingerPrintLock sql=new SqlFingerPrintLock(FingerPrintLockListActivity.this,MyAppContext.getInstance().getUserId_2());
			sql.resetSensors(devList,cur_device_id);
			MyAppContext.makeToast(R.string.done);
			break;
		case SYNC_DEVLIST_ING:
			devList.addAll(tmpdevlist);
			adapter.notifyDataSetChanged();
			// Asks for the next page, arg2 to arg2+PAGE_SIZE-1, for example 11 to 20.
			askDeviceList(msg.arg2,msg.arg2+PAGE_SIZE-1);
			break;
		case NO_NEED_SYNC:
			arealist.onLoadComplete();
			arealist.setResultSize(1);
			
			MyAppContext.makeToast(R.string.done);
			break;	
		case OPERATION_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.ok);
			break;
		case OPERATION_FAIL_FORMAT_ERR:
				MyAppContext.makeToast(R.string.formaterror);
			break;
		case NEED_REFRESH:
			askSensorListCrc();
			break;
		case DELETE_OK:
			// The row at mToDelIndex leaves the table and the list only if it is still in range
			// when the answer arrives.
			if(mToDelIndex< devList.size()){
				DeviceSensor dev = devList.get(mToDelIndex);
				SqlFingerPrintLock sqlLock=new SqlFingerPrintLock(FingerPrintLockListActivity.this,MyAppContext.getInstance().getUserId_2());
				sqlLock.deleteSensor(dev,cur_device_id);
				devList.remove(mToDelIndex);
				adapter.notifyDataSetChanged();
			}
		
			break;
		case DELETE_FAIL_REASON:
			{
				// Reason and text come from the Bundle that onSendCmdAnswer built for this code.
				int reason = msg.getData().getInt("reason");
				showDeleteError(reason, msg.getData().getString("message"));
			}
			break;
		case LAN_MESSAGE:
			if(msg.getData().getInt("cmd") == 2){
				if(isInAddnewActivity){
					showNoticeDialog();
				}
			}
			break;
		default:
			break;
		
		}
		
	}
	
	/**
	 * Reuses the single dialog_notice field. OK re-checks the CRC, which downloads the list again
	 * if it changed.
	 */
	private void showNoticeDialog() {
		dialog_notice.setTitle(getString(R.string.notice));
		dialog_notice.setContent(getString(R.string.notice_new_zone));
			dialog_notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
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
			});
			dialog_notice.show();
	}
	@Override
	public void onEditClicked(int position) {
		// The position goes to MyTextEntryDialog as its identifier and comes back as identify in
		// onTextSet.
		String oldName = devList.get(position).name;
		MyTextEntryDialog entry = new MyTextEntryDialog(this,position,getString(R.string.edit),oldName);
		entry.setOnTextSetListener(this);
		entry.show();
	}
	@Override
	public void onSaveClicked(int position, String name) {
		// onSaveClicked and onTextSet both set the name locally and redraw before sending
		// E_tsv_setFPLockName; the answer only shows a toast.
		DeviceSensor dev=devList.get(position);
		dev.name= name;
		
		adapter.notifyDataSetChanged();
		sendSetFingerPrintLockNameCmd(position,dev);
	}
	@Override
	public void onTextSet(int identify, String content) {
		int position = identify;
		DeviceSensor dev=devList.get(position);
		dev.name= content;
		
		adapter.notifyDataSetChanged();
		sendSetFingerPrintLockNameCmd(position,dev);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code and result, so any return from a screen started for a result
		// re-checks the CRC.
		askSensorListCrc();
	}
}
