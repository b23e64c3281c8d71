/*
 * Second step of building an if-then rule: the user chooses what the rule triggers, either one
 * device (and a node inside it) or one scene, from lists read from the local database for the
 * current node. The rule arrives in the intent under "ifthen". For a device, the rule is filled in
 * and passed with the device to EditIfthen3Activity. For a scene, the rule is sent at once as an
 * add command. A successful answer stores the rule locally, shows a toast and returns result 1,
 * and a result of 1 coming back from step three is passed upward the same way.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.IfthenDevChooseAdapter;
import com.melnevik.smart.adapters.Ifthen_choose_scene_adapter;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.sql.SqlIfthen;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.wheel.widgets.TextPickerDialog;
import com.melnevik.smart.widgets.MyExpandableListView;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.xmlparser.JsonParserIfthenList;
import com.melnevik.smart.xmlparser.JsonParserReturnIndex;

import java.util.ArrayList;
import java.util.List;

public class EditIfthen2Activity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TextPickerDialog.ITextSetListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{
	ImageView backtolast = null;
	TextView tv_next = null;
	MyExpandableListView lv_thenlist = null;
	MyListView lv_thenscenelist = null;
	LinearLayout ll_thentype = null;
	TextView tv_linkageto = null;
	IfthenDevChooseAdapter adp_device = null;
	Ifthen_choose_scene_adapter adp_scene = null;
	private ArrayList<DeviceSensor> mDevNodes = null;
	
	/**
	 * The mode values follow the order of the type picker's options (device, then scene), so
	 * onTextSet can store the picker index directly as the mode.
	 */
	private final int MODE_DEVICE = 0;
	private final int MODE_SCENE = 1;
	private final int PICKER_ID_TYPE = 1;
	/**
	 * Codes that onSendCmdAnswer sends to the handler and that onHandleMessage reads back.
	 */
	private final int OPERATION_OK = 1;
	private final int OPERATION_FAIL = 2;
	int currentMode = MODE_DEVICE;
	
	/**
	 * onCreate replaces this with the rule carried in the intent, so the default instance only
	 * lives until then.
	 */
	Ifthen mIfthen = new Ifthen();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_ifthen_step2);
		mIfthen = (Ifthen) getIntent().getSerializableExtra("ifthen");
		
		backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_next = (TextView) findViewById(R.id.tv_next);
		lv_thenlist = (MyExpandableListView) findViewById(R.id.lv_thenlist);
		lv_thenscenelist = (MyListView) findViewById(R.id.lv_thenscenelist);
		ll_thentype = (LinearLayout) findViewById(R.id.ll_thentype);
		tv_linkageto = (TextView) findViewById(R.id.tv_linkageto);
		
		ll_thentype.setOnClickListener(this);
		backtolast.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		
		// Starts in device mode; the list shown and the type label change later through onTextSet.
		initList(currentMode);
	
		lv_thenlist.setRefreshEnable(false);
		lv_thenlist.setLoadEnable(false);
	}
	
	/**
	 * Builds a new adapter from a fresh database read on every call, so switching modes drops any
	 * earlier selection; only the list for the chosen mode stays visible.
	 */
	private void initList(int mode){
		if (mode == MODE_DEVICE) {
			SqlPeripheral sql = new SqlPeripheral(this, MyAppContext
					.getInstance().getUserId_2());
			List<DeviceSensor> devices = sql.getPeripherals(MyAppContext
					.getInstance().getCurrentNode().getGUID());
			adp_device = new IfthenDevChooseAdapter(this);
			adp_device.setData(devices);
			lv_thenlist.setAdapter(adp_device);
			lv_thenlist.setOnGroupClickListener(this);
			lv_thenlist.setOnChildClickListener(this);
			lv_thenlist.setVisibility(View.VISIBLE);
			// Removes the expand arrow normally drawn beside each group.
			lv_thenlist.setGroupIndicator(null);
			adp_device.notifyDataSetChanged();
			lv_thenscenelist.setVisibility(View.GONE);
		} else {
			SqlScene sql = new SqlScene(this,MyAppContext.getInstance().getUserId_2());
			List<Scene> scenes = sql.getScenes(MyAppContext.getInstance().getCurrentNode().getGUID());
			adp_scene = new Ifthen_choose_scene_adapter(this);
			adp_scene.setData(scenes);
			lv_thenscenelist.setAdapter(adp_scene);
			lv_thenscenelist.setOnItemClickListener(this);
			lv_thenscenelist.setVisibility(View.VISIBLE);
			adp_scene.notifyDataSetChanged();
			lv_thenlist.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the add-rule answer is handled. On error code 0, an index parsed from the answer
	 * replaces the rule's index unless it is -1. The rule is then saved locally under the current
	 * node's GUID before success is posted.
	 */
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx){
		switch (cmdId) {
		case ConstantValue.E_tsv_addIFTTT:

			if (errorCode == 0) {
				Message msg = new Message();
				msg.what = OPERATION_OK;
				if (extraData != null) {
					int index = JsonParserReturnIndex.getIndex(extraData);
					if (index != -1) {
						mIfthen.index = index;
					}
				}
				SqlIfthen sql = new SqlIfthen(this, MyAppContext.getInstance()
						.getUserId_2());
				sql.insertIfttt(mIfthen, MyAppContext.getInstance()
						.getCurrentNode().getGUID());
				handler.sendEmptyMessage(OPERATION_OK);
			} else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;

		}
	}
	
	public void onHandleMessage(Message msg){
		switch (msg.what) {
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.ok);
			// Result 1 tells the calling screen that a rule was added.
			setResult(1);
			finish();
			break;
		case OPERATION_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.tv_next:{
			if(currentMode == MODE_DEVICE){
				Intent intent = new Intent(this, EditIfthen3Activity.class);
				DeviceSensor dev = adp_device.getSelection();// 获取选中项
				// An empty device list gets its own message, apart from the case where devices
				// exist but none is picked.
				if (dev == null && adp_device.getGroupCount() == 0) {
					MyAppContext.makeToast(R.string.no_device);
					break;
				}

				if (dev == null) {
					MyAppContext.makeToast(R.string.pleasechoose);
					break;
				}

				// thenDevId holds the chosen device's index and thenDevNodeId the node picked
				// inside it; step three reads both to name the device.
				mIfthen.thenDevId = dev.index;
				mIfthen.thenDevNodeId = adp_device.getNodeIndex();
				intent.putExtra("ifthen", mIfthen);
				intent.putExtra("device", dev);
				// Uses request code 1; onActivityResult closes this screen too when step three
				// reports result 1.
				startActivityForResult(intent, 1);
			}else{
				// The scene type is set before the checks run, so it stays on the rule even when
				// the user is asked to choose.
				mIfthen.thenType = ConstantValue.ThenType.TYPE_SCENE;
				Scene scene = (Scene) adp_scene.getSelectedItem();
				if (scene == null && adp_scene.getCount() == 0) {
					MyAppContext.makeToast(R.string.no_scene);
					break;
				}

				if (scene == null) {
					MyAppContext.makeToast(R.string.pleasechoose);
					break;
				}
				// For a scene rule, thenDevId carries the scene's index instead of a device's.
				mIfthen.thenDevId = scene.index;
				sendAddIfthen();
			}
			}
			break;
		case R.id.ll_thentype:{
			List<String> options = new ArrayList<String>();
			options.add(getString(R.string.device));
			options.add(getString(R.string.scene));
			TextPickerDialog dialog = new TextPickerDialog(this,
					PICKER_ID_TYPE,options,currentMode);
			dialog.setTextSetListener(this);
			dialog.show();
		}
			break;
		}
	}
	
	/**
	 * Uses the add-rule command id as both command id and index, the same id that onSendCmdAnswer
	 * switches on.
	 */
	private void sendAddIfthen(){
		String json = JsonParserIfthenList.buildAddOrSetIfthen(ConstantValue.E_tsv_addIFTTT,mIfthen);
		sendXmlCmd(ConstantValue.E_tsv_addIFTTT, ConstantValue.E_tsv_addIFTTT, json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter's selection is kept one below the clicked list position.
		adp_scene.setSelection(position-1);
		adp_scene.notifyDataSetChanged();
	}

	@Override
	public void onTextSet(int identify, String text, int index) {
		switch (identify) {
		case PICKER_ID_TYPE:
			// Picker index 0 gives device mode and index 1 gives scene mode.
			currentMode = index;
			initList(currentMode);
			if(currentMode == MODE_DEVICE){
				tv_linkageto.setText(R.string.device);
			}else{
				tv_linkageto.setText(R.string.scene);
			}
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		adp_device.setSelection(groupPosition, childPosition);
		adp_device.notifyDataSetChanged();
		// Returning false leaves the click unconsumed, so the list's own handling still runs.
		return false;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result 1 from step three, meaning a saved rule, is forwarded. Any other result
		// keeps this screen open for another choice.
		if ((resultCode == 1)) {
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
			// Clicking a group header selects that group's first child, node 0. Returning false
			// lets the list still expand or collapse the group.
			adp_device.setSelection(groupPosition, 0);
			adp_device.notifyDataSetChanged();
		return false;
	}

}
