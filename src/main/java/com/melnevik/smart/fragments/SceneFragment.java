/*
 * Shows the current node's scenes from the local database and keeps them in step with the host.
 * initSceneList loads the stored scenes, then asks the host for checksums (command 160), and
 * SyncDataFromHost decides whether anything must be refetched and reports progress through
 * listener callbacks. Host answers and sync callbacks are turned into message codes sent through
 * handler, and onHandleMessage updates sceneList, the adapter and the database from them. Scene
 * lists can also be fetched page by page with command 146, each page merged by scene index until
 * the host's total is reached. Taps open EditSceneActivity for editing, long presses offer single
 * or full delete, trigger clicks run a scene, and the list is reread from the database after any
 * activity result.
 */
package com.melnevik.smart.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.SceneListAdapter;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.melnevik.smart.xmlparser.JsonParserSceneList;
import com.melnevik.smarthomexr.EditSceneActivity;
import com.melnevik.smarthomexr.R;
import com.melnevik.tasks.SyncDataFromHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Every command reply and sync callback here becomes one of the message codes below; the state
 * changes happen in onHandleMessage, not in the callbacks themselves.
 */
public class SceneFragment extends BaseFragment implements View.OnClickListener,MyListView.OnLoadListener,AdapterView.OnItemClickListener,SceneListAdapter.IOnTriggerClickedListener,AdapterView.OnItemLongClickListener,SyncDataFromHost.IOnProcessedListener{

	SceneListAdapter adp;
	MyListView listview = null;
	/**
	 * Used both as the list view's page size and as the width of each range requested with command
	 * 146.
	 */
	private final int PAGE_SIZE = 5;
	/**
	 * Codes are the what values of messages sent through handler and dispatched in
	 * onHandleMessage.
	 */
	private static final int START_SYNC_SCENELIST = 0;    //开始同步情景列表
	private static final int SYNC_SCENELIST_DONE = 1;     //情景列表同步完成
	private static final int SYNC_SCENELIST_ING = 2;      //正在同步
	private static final int NO_NEED_SYNC = 3;            //不需要同步
	private static final int OPERATION_FAIL = 4;         //操作失败
	private static final int OPERATION_OK = 5;           //操作成功	
	private static final int OPERATION_FAIL_FORMAT_ERR = 6;           	
	private static final int NEED_REFRESH = 7;
	private static final int DELETE_OK = 8;
	private static final int DELETE_FAIL_REASON= 9;
	private static final int CONTROL_SECNE_OK= 10;
	private static final int STOP_SYNC= 11;
	private static final int IS_SYNC_ITEM = 12;
	/**
	 * Both hold scene-list checksums; newCrc is what gets stored once a scene sync completes.
	 */
	private String lastCrc = null;
	private String newCrc = null;

	private SyncDataFromHost syncHandler;
	private static final int ACTIVITY_RESULT_EDIT = 1;  
	private static final int ACTIVITY_RESULT_ADD = 2; 
	private TextView tv_backtolast = null;
	private TextView tv_add = null;
	
	/**
	 * Shared with the adapter through setData, so removals and additions here show after
	 * notifyDataSetChanged; reassigned when reloaded from the database.
	 */
	List<Scene> sceneList = new ArrayList<Scene>();
	/**
	 * Last batch of scenes received, either one page of command 146 or the whole list from
	 * SyncDataFromHost, waiting to be merged into sceneList.
	 */
	List<Scene> tmpscenelist ;
	/**
	 * Position picked by a long press, and the scene that was sent for deletion; DELETE_OK uses
	 * the scene, not the position.
	 */
	int todelete_index;
	Scene todelete_scene;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.fragment_scene_list, null);	
		tv_backtolast = (TextView)contentview.findViewById(R.id.backtolast);
		tv_add = (TextView)contentview.findViewById(R.id.addnew);	
		tv_backtolast.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		
		listview = (MyListView) contentview.findViewById(R.id.lv_devicelist);
		listview.setPageSize(PAGE_SIZE);
		listview.setOnLoadListener(this);
		listview.setRefreshEnable(false);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		adp = new SceneListAdapter(this.getContext());
		return contentview;
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing without a current node; otherwise shows the stored scenes at once and then
	 * starts the checksum check that may trigger a sync.
	 */
	public void initSceneList(){
		if(MyAppContext.getInstance().getCurrentNode() != null){
			SqlScene sql = new SqlScene(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());
			sceneList = sql.getScenes(MyAppContext.getInstance().getCurrentNode().getGUID());
			adp.setData(sceneList);
			adp.setOnTriggerListener(this);
			listview.setAdapter(adp);
			askSceneListCrc();
					
		}
	}
	private void askSceneListCrc(){
		sendXmlCmd(160,160,"");
	}
	/**
	 * Replies are matched by command id: 160 checksums, 146 one page of scenes, 204 delete all,
	 * 144 delete one, 145 run a scene. Any non-zero errorCode becomes OPERATION_FAIL carrying that
	 * code.
	 */
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		
		switch(cmdId){
		case 160:{
			if(errorCode == 0){
				JsonParserPeripheralList json = new JsonParserPeripheralList();
				// A null checksum for the scene index means the reply could not be used, so it is
				// reported as a failure rather than synced.
				newCrc = json.parserCrc(extraData,ConstantValue.E_CRC_INDEX.INDEX_SCENE);
				SqlFeatureValue sqlnumber = new SqlFeatureValue(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());
				lastCrc = sqlnumber.getValue(MyAppContext.getInstance().getCurrentNode().getGUID(), SqlFeatureValue.SCENE_VALUE);			
				Log.i("json","lastcrc="+lastCrc+" newCrc="+newCrc);
				if(newCrc == null)
					handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
				else{
					// newCrcs must hold at least four entries; syncAll compares them and returns
					// false when nothing needs fetching, in which case the thread is not started.
					String []newCrcs = json.parserCrcs(extraData);
					syncHandler = new SyncDataFromHost(this.getContext(),MyAppContext.getInstance().getCurrentNode().getGUID(),MyAppContext.getInstance().getUserId_2());
					if(true == syncHandler.syncAll(newCrcs[0], newCrcs[1], newCrcs[2], newCrcs[3],null)){
						// The listener is set before start so no progress callback from the sync
						// is missed.
						syncHandler.setOnProcessedListener(this);
						syncHandler.start();
					}else{
						handler.sendEmptyMessage(NO_NEED_SYNC);
					}
				}
			}else{
				handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
			}
		}break;

		case 146:{
			if(errorCode == 0){
				JsonParserSceneList json = new JsonParserSceneList();
				try {				
					// Parsed page is kept in tmpscenelist and merged later in onHandleMessage, not
					// here.
					tmpscenelist = json.parserXml(extraData);
					int sum = json.getSumCount();
					int index = json.getStartIndex();
					int count = json.getCount();					
					Log.i("json","size="+tmpscenelist.size());
					// Paging stops once the next start would pass the total. Example: sum 12,
					// pages start 1, 6 and 11; the third has count 2, so 11+2=13 is not below 13
					// and the list is done. Earlier, 1+5=6 gives arg2=6 for the next request.
					if(index+count<sum+1){
						Message msg = new Message();
						msg.what = SYNC_SCENELIST_ING;
						msg.arg1 = sum;
						msg.arg2 = index+count;
						handler.sendMessage(msg);	
					}
					else
						handler.sendEmptyMessage(SYNC_SCENELIST_DONE);	
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(OPERATION_FAIL_FORMAT_ERR);
				}
			}else{
				handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
			}
		}break;
		case 204:{
			if(errorCode == 0){
				
				// After a delete-all the list is not cleared locally; the checksum check is rerun
				// so the host's state drives the refresh.
				handler.sendEmptyMessage(NEED_REFRESH);
			}else{
				handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
			}
		}break;
		case 144:{
			if(errorCode == 0){
				Message msg = new Message();
				msg.what = DELETE_OK;
				//an "error[...]" reply carries the reason why the host refused the delete
				if(extraData!=null&&extraData.startsWith("error[")){
					String s = extraData.replace("error[", "[");
					try {
						msg.what = DELETE_FAIL_REASON;
						OperationError error = JsonParserError.getErrMessage(s);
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
			}else{
				handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
			}
		}break;
		case 145:{
			if(errorCode == 0){
				Message msg = new Message();
				msg.what = CONTROL_SECNE_OK;
				handler.sendMessage(msg);	
			}else{
				handler.sendMessage(handler.obtainMessage(OPERATION_FAIL,errorCode,0));
			}
		}break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch(msg.what){
		// Clears what is shown before fetching from the first page, so pages only ever add to an
		// empty list.
		case START_SYNC_SCENELIST:{
			sceneList.clear();
			adp.notifyDataSetChanged();						
			MyAppContext.makeToast(R.string.needsyncdevicelist);   //需要同步 设备列表
			askSceneList(1,PAGE_SIZE);

			
		}break;
		
		case SYNC_SCENELIST_DONE:{	
			// Merge by scene index, then the merged list replaces the stored scenes and newCrc is
			// saved, so the next checksum check will see no change.
			addScenesIfAbsent(tmpscenelist);
			adp.notifyDataSetChanged();
			listview.onLoadComplete();
			listview.setResultSize(1);

			SqlFeatureValue sqlnumber = new SqlFeatureValue(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());
			sqlnumber.updateValue(MyAppContext.getInstance().getCurrentNode().getGUID(), SqlFeatureValue.SCENE_VALUE, newCrc);
			SqlScene sql = new SqlScene(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());			
			sql.resetSceneList(sceneList,MyAppContext.getInstance().getCurrentNode().getGUID());
			MyAppContext.makeToast(R.string.done);
		}break;
		case SYNC_SCENELIST_ING:{
			addScenesIfAbsent(tmpscenelist);
			adp.notifyDataSetChanged();
			// Requests the next range starting where the last page ended, e.g. arg2 6 with page
			// size 5 asks for 6 to 10.
			askSceneList(msg.arg2,msg.arg2+PAGE_SIZE-1);
			
		}break;
		// Host checksums matched the stored ones; only the loading state of the list view is
		// closed.
		case NO_NEED_SYNC:{
			listview.onLoadComplete();
			listview.setResultSize(1);
			MyAppContext.makeToast(R.string.done);
			
		}break;
		case OPERATION_FAIL:{
			MyAppContext.makeToast(R.string.fail);
			
		}break;
		case OPERATION_OK:{
			MyAppContext.makeToast(R.string.ok);
			
		}break;
		case OPERATION_FAIL_FORMAT_ERR:{
			MyAppContext.makeToast(R.string.formaterror);
			
		}break;
		case NEED_REFRESH:{
			askSceneListCrc();
		}break;
		case DELETE_OK:{
			// todelete_scene was kept when the delete was sent; it is matched by scene index so a
			// reloaded list still removes the right entry.
			Scene scene = todelete_scene;
			// Removes from the database first, then every list entry with the same scene index,
			// iterating backwards so removal does not skip entries.
			if(scene != null){
				SqlScene sql = new SqlScene(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());
				sql.deleteScene(scene,MyAppContext.getInstance().getCurrentNode().getGUID());
				for(int i = sceneList.size()-1; i >= 0; i--){
					if(sceneList.get(i).index == scene.index)
						sceneList.remove(i);
				}
				adp.notifyDataSetChanged();
			}
		}break;
		case DELETE_FAIL_REASON:{
			// Reason and message come from the host's "error[" reply parsed in the 144 branch.
			int reason = msg.getData().getInt("reason");
			showDeleteError(reason,msg.getData().getString("message"));
		}break;
		case CONTROL_SECNE_OK:{
			// Shows a short busy dialog after a scene was run; its timeout listener dismisses it
			// after 2000 ms.
			MyProgressDialog dialog = MyProgressDialog.createProgressDialog(this.getContext(),false, 2000L,R.color.border_gray,new MyProgressDialog.OnTimeOutListener(){
				@Override
				public void onTimeOut(MyProgressDialog dialog) {
					dialog.dismiss();
				}});
			dialog.setMessage(this.getString(R.string.isexecuting));
			dialog.show();
		}break;
		case STOP_SYNC:{
			// arg1 is the error code from onProcess; zero means the sync ended without error.
			if(msg.arg1 != 0){
				Utils.dimissModalNotice();
				if(getActivity()!=null)
					Utils.showMessage(getActivity(), this.getString(R.string.syncfailed));				
			}else{
				Utils.dimissModalNotice();
				if(getActivity()!=null)
					Utils.showMessage(getActivity(), this.getString(R.string.done));				
			}
		}break;
		case IS_SYNC_ITEM:{			
			int type = msg.arg1;
			// Types 1 to 5 map to the label array by type-1, e.g. type 4 picks R.string.scene;
			// other types show no notice.
			if(type>=1&&type<=5){
				int []strres={R.string.device,R.string.sensor,R.string.room,R.string.scene,R.string.ifthen};
				if(getActivity()!=null)
					Utils.showModalNotice(getActivity(), getString(R.string.isupdating)+getString(strres[type-1])+"..");
			}
			// When scenes are being refetched the old list is cleared so the merged result starts
			// empty.
			if(type == SyncDataFromHost.TYPE_SCENE){
				sceneList.clear();
				adp.notifyDataSetChanged();
			}
		}break;
		}
		
	}
	/**
	 * Start and end are the inclusive range of scene positions asked for, starting at 1.
	 */
	private void askSceneList(int start,int end){
		String json = JsonParserSceneList.buildGetSceneListJson(146, start, end);	
		sendXmlCmd(146,146,json);
	}
	private void deleteScene(Scene scene){
		sendXmlCmd(144,144,JsonParserSceneList.buildDelScene(144, scene));
	}
	private void sendDeleteAllScene(){
		sendXmlCmd(204,204,"");
	}
	/**
	 * Asks for confirmation first; only the OK button sends command 204.
	 */
	private void deleteAllScene(){
		MyNoticeDialog dialog = new MyNoticeDialog(this.getContext());
		dialog.setTitle(this.getString(R.string.title_areyousure));
		dialog.setContent(this.getString(R.string.content_delete_sensor));
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){

			@Override
			public void onOkClicked() {
				sendDeleteAllScene();				
			}

			@Override
			public void onCancelClicked() {
				
			}

			@Override
			public void onMiddleClicked() {
				
			}});
		dialog.show();
	}
	@Override
	public void onLoad() {
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled; the back-button view is registered but reaches no case
		// here.
		switch (v.getId()) {
			case R.id.addnew:{
				// A new scene needs a current node, so without one the editor is not opened.
				if(MyAppContext.getInstance().getCurrentNode()==null){
					MyAppContext.makeToast(R.string.no_device);
					return;
				}
				Intent intent = new Intent(this.getContext(), EditSceneActivity.class);
				intent.putExtra("mode", "ADD_MODE");
				this.startActivityForResult(intent, ACTIVITY_RESULT_ADD);
			} break;
		}		
	}

	/**
	 * The reason argument is not used for the text; pressing OK reruns the checksum check so the
	 * list matches the host again.
	 */
	private void showDeleteError(int reason,String message){
		MyNoticeDialog dialog = new MyNoticeDialog(getContext());
		dialog.setTitle(this.getString(R.string.confirm));
		dialog.setOnlyOkButton();
		dialog.setContent(message);
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){
			@Override
			public void onOkClicked() {
				askSceneListCrc();				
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the editor with the scene itself; the result is handled in onActivityResult.
		Scene scene = (Scene) adp.getItem(position);
		if (scene != null) {
			Intent intent = new Intent(this.getContext(),EditSceneActivity.class);
			intent.putExtra("mode", "EDIT_MODE");
			intent.putExtra("scene",scene);
			startActivityForResult(intent, ACTIVITY_RESULT_EDIT);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions outside sceneList are consumed without showing a dialog.
		if(position>=sceneList.size()||position<0)
			return true;
		MyNoticeDialog dialog = new MyNoticeDialog(this.getContext());
		dialog.setTitle(getString(R.string.title_areyousure));
		dialog.setContent(getString(R.string.sure_delete));
		dialog.setThreeButtons(this.getString(R.string.confirm),this.getString(R.string.deleteall),this.getString(R.string.cancel));
		todelete_index = position;
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){
			@Override
			public void onOkClicked() {
				// Checked again because a sync can clear or replace sceneList while the dialog is
				// open.
				if(todelete_index<sceneList.size()){
					Scene scene = sceneList.get(todelete_index);
					todelete_scene = scene;
					deleteScene(scene);
				}
				
			}
			@Override
			public void onCancelClicked() {
				
			}

			@Override
			public void onMiddleClicked() {
				deleteAllScene();
				
			}});
		dialog.show();
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(MyAppContext.getInstance().getCurrentNode() != null){
			SqlScene sql = new SqlScene(MyAppContext.getInstance(),MyAppContext.getInstance().getUserId_2());
			sceneList = sql.getScenes(MyAppContext.getInstance().getCurrentNode().getGUID());
			adp.setData(sceneList);
			adp.notifyDataSetChanged();
		}
	}


	@Override
	public void onTriggered(int index) {
		// index is a position in sceneList; the command carries the scene's own index, not the
		// position.
		Scene scene = sceneList.get(index);
		sendXmlCmd(145,145,JsonParserSceneList.buildControlSceneJson(145, scene.index));
	}


	@Override
	public void onProcess(boolean start, int errorCode) {
		if(start){			
			handler.sendEmptyMessage(START_SYNC_SCENELIST);
		}
		else{
			Message msg = new Message();
			msg.what = STOP_SYNC;
			msg.arg1 = errorCode;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void isUpdatingFor(int type) {
		Message msg = new Message();
		msg.what = IS_SYNC_ITEM;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}


	@Override
	public void onUpdateFinish(int type, String crc, Object data) {
		if(type == SyncDataFromHost.TYPE_SCENE){
			tmpscenelist = (List<Scene>)data;
			handler.sendEmptyMessage(SYNC_SCENELIST_DONE);
		}		
	}
	/**
	 * Duplicates are detected by scene index with a linear scan, so an already listed scene keeps
	 * its first copy.
	 */
	void addSceneIfAbsent(Scene data){
		
		if(sceneList == null)
			sceneList = new ArrayList<Scene>(10);
		for(Scene existing : sceneList){
			if(data.index == existing.index){
				return;
			}
		}
		sceneList.add(data);
	}
	void addScenesIfAbsent(List<Scene> datas){
		for(Scene item: datas){
			addSceneIfAbsent(item);
		}
	}
}
