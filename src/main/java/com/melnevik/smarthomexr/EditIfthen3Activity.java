/*
 * Third step of building an if-then rule for a device target. It shows the device chosen in step
 * two with one radio button per supported action, in an immediate row and an optional delayed row.
 * Picking a button stores its command either in the rule or in pending delay fields. The delay
 * checkbox shows or hides the delay time and the delayed row, and the delay values are copied into
 * the rule only when saving. Saving sends an add command with id 150; a successful answer stores
 * the rule locally and returns result 1, which step two passes on.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.TypeChooseAdapter;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.sql.SqlIfthen;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smart.xmlparser.JsonParserIfthenList;
import com.melnevik.smart.xmlparser.JsonParserReturnIndex;

public class EditIfthen3Activity extends BaseActivity implements View.OnClickListener,MyTextEntryDialog.IOnTextSetListener {
	ImageView backtolast = null;
	TextView tv_save = null;
	LinearLayout ll_thenaction = null;
	CheckBox cb_ifdelay = null;
	LinearLayout ll_ifdelaytime = null;
	TextView tv_ifdelaytime = null;
	
	ImageView imv_device_type = null;
	TextView tv_device_name = null;
	ImageView imv_device_delay_type = null;
	TextView tv_device_delay_name = null;
	
	RadioGroup rg_device_actions = null;
	RadioGroup rg_device_delay_actions = null;
	
	LinearLayout ll_then_delay_action = null;
	
	Ifthen mIfthen = null;
	DeviceSensor mDev = null;
	
	/**
	 * These stay null until the user picks a delayed action or enters a valid delay, so
	 * sendAddIfthen keeps the rule's own values when nothing was chosen.
	 */
	private Integer mDelayCmd = null;
	private Integer mDelayTimeout = null;
	
	private final int TEXT_PICKER_TIME = 1;
	private final int OPERATION_OK = 1;
	private final int OPERATION_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_ifthen_step3);
		
		ll_thenaction = (LinearLayout) findViewById(R.id.ll_thenaction);
		ll_then_delay_action = (LinearLayout) findViewById(R.id.ll_then_delay_action);
		ll_ifdelaytime = (LinearLayout) findViewById(R.id.ll_ifdelaytime);
		cb_ifdelay = (CheckBox) findViewById(R.id.cb_ifdelay);
		tv_ifdelaytime = (TextView) findViewById(R.id.tv_ifdelaytime);
		backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_save = (TextView) findViewById(R.id.tv_save);
		imv_device_type = (ImageView) findViewById(R.id.imv_device_type);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		imv_device_delay_type = (ImageView) findViewById(R.id.imv_device_delay_type);
		tv_device_delay_name = (TextView) findViewById(R.id.tv_device_delay_name);
		rg_device_actions = (RadioGroup) findViewById(R.id.rg_device_actions);
		rg_device_delay_actions = (RadioGroup) findViewById(R.id.rg_device_delay_actions);
		
		
		mIfthen = (Ifthen) getIntent().getSerializableExtra("ifthen");
		mDev = (DeviceSensor) getIntent().getParcelableExtra("device");
		
		cb_ifdelay.setChecked(false);
		ll_ifdelaytime.setVisibility(View.GONE);
		ll_then_delay_action.setVisibility(View.GONE);
		
		cb_ifdelay.setOnClickListener(this);
		ll_ifdelaytime.setOnClickListener(this);
		backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		initUi();
	}
	
	/**
	 * Builds the display name, icons and action buttons from the device type entry found by the
	 * device's type and subtype.
	 */
	private void initUi(){
		DeviceAttr attr = MyAppContext.device_type_list.getItemByType(mDev.type, mDev.subType);
		String deviceName = mDev.name;
		// A device with more than one node gets the node appended to its name. For the
		// multifunction type, the node index picks a label from a three-item list; for example,
		// node 2 appends the air conditioner label with no space, and a larger index adds nothing.
		// Other types append the subnode word and a one-based number, so node 0 shows as 1.
		if(attr.node >1){
			if(mDev.type == ConstantValue.SensorType.TYPE_MULTIFUN){
				String[] nodeName = {getString(R.string.light),getString(R.string.SIREN),getString(R.string.airconditioner)};
				if(mIfthen.thenDevNodeId < nodeName.length ){
					deviceName += nodeName[mIfthen.thenDevNodeId];
				}
			}
			else{
				deviceName += " " + getString(R.string.subnode) + " " + (mIfthen.thenDevNodeId+1);
			}
		}
		imv_device_type.setImageBitmap(com.melnevik.smart.utils.Utils.getImageFromAssetsFile("img/dev/"+attr.picname));
		tv_device_name.setText(deviceName);
		imv_device_delay_type.setImageBitmap(com.melnevik.smart.utils.Utils.getImageFromAssetsFile("img/dev/"+attr.picname));
		tv_device_delay_name.setText(deviceName);
		// The delay row starts from the timeout already stored in the rule, formatted by
		// Utils.formatTime.
		tv_ifdelaytime.setText(Utils.formatTime(mIfthen.thenTimeout));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;
		int i = 0;
		Log.i("adapter", "initUi actions="+attr.actions);
		// Shared tag for both hidden placeholders; its index and command are -1, and the
		// placeholders get no click listener.
		Params nouse = new Params(-1,-1);
		
		// hidden placeholder buttons so no action is checked initially
		RadioButton bt = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null, false);
		bt.setVisibility(View.GONE);
		bt.setTag(nouse);
		rg_device_actions.addView(bt);
		
		RadioButton bt1 = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null, false);
		bt1.setVisibility(View.GONE);
		bt1.setTag(nouse);
		rg_device_delay_actions.addView(bt1);
		
		// i walks attr.actionCmds in step with attr.actions, so the command at each position must
		// belong to the action string at the same position.
		for(String actionstr : attr.actions){
			// One layout params object serves both buttons made for this action.
			RadioGroup.LayoutParams rlayout = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
			rlayout.leftMargin = 16;
			rlayout.rightMargin = 16;
			rlayout.topMargin = 14;
			rlayout.bottomMargin = 14;
			rlayout.gravity = Gravity.CENTER;
			// j == 0: immediate action, j == 1: delayed action
			for(int j=0;j<2;j++){
				RadioButton btt = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null, false);
				btt.setBackgroundResource(R.color.transparent);
				btt.setText(actionstr);
				btt.setGravity(Gravity.CENTER);
				btt.setLayoutParams(rlayout);
				btt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(TypeChooseAdapter.getDeviceActionDrawableRes(this,actionstr)), null, null);
				// The tag carries the row (0 or 1) and the action's command to the radio_button
				// case in onClick.
				Params p = new Params(j,attr.actionCmds[i]);
				btt.setTag(p);
				btt.setOnClickListener(this);
				if(j == 0){
					rg_device_actions.addView(btt,rlayout);
				}
				if(j == 1){
					rg_device_delay_actions.addView(btt,rlayout);
				}
			}
			i++;
		}
		
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx) {
		switch (cmdId) {
		// This must match the command id that sendAddIfthen sends. On success, a returned index
		// other than -1 replaces the rule's index, the rule is saved locally under the current
		// node's GUID, and OPERATION_OK is posted.
		case 150:
			if (errorCode == 0) {
				Message msg = new Message();
				msg.what = OPERATION_OK;
				if(extraData != null){
					int index = JsonParserReturnIndex.getIndex(extraData);
					if(index != -1){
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

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.ok);
			// Result 1 makes step two finish as well.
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
		case R.id.tv_save:
			sendAddIfthen();
			break;
		// Showing or hiding the delay rows does not clear an earlier delayed choice; the tick only
		// decides whether that choice is used when saving.
		case R.id.cb_ifdelay:{
			CheckBox cb = (CheckBox) v;
			if(cb.isChecked()){
				ll_ifdelaytime.setVisibility(View.VISIBLE);
				ll_then_delay_action.setVisibility(View.VISIBLE);
			}else{
				ll_ifdelaytime.setVisibility(View.GONE);
				ll_then_delay_action.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.ll_ifdelaytime:{
			// Input is limited to the number type, and the entered value arrives in onTextSet.
			MyTextEntryDialog entry = new MyTextEntryDialog(EditIfthen3Activity.this,TEXT_PICKER_TIME,
					getString(R.string.delay_s), "");
			entry.setTextMode(InputType.TYPE_CLASS_NUMBER);
			entry.setOnTextSetListener(EditIfthen3Activity.this);
			entry.show();
		}
			break;
		case R.id.radio_button:{
			RadioButton rb = (RadioButton)v;
			Params param = (Params) v.getTag();
			RadioGroup rg = (RadioGroup)rb.getParent();
			int count = rg.getChildCount();
			RadioButton bt = null;
			// Every button in the clicked button's group, including the hidden placeholder, is
			// unchecked before the clicked one is checked. This keeps one choice per row and
			// leaves the other row alone.
			for(int i=0;i<count;i++){
				bt = (RadioButton) rg.getChildAt(i);
				bt.setChecked(false);
			}
			rb.setChecked(true);
			// Index 0 sets the immediate command and 1 picks the delayed command, which is only
			// applied to the rule if the delay box is ticked at save time.
			if(param.index == 0){
				mIfthen.thenCmdId = param.cmd;
				
			}
			else{
				mDelayCmd = param.cmd;
			}
		}
			break;
		}
	}
	
	private void sendAddIfthen(){
		// The delayed action and timeout are applied only when the delay box is ticked; nothing
		// checks that an action was chosen.
		if(cb_ifdelay.isChecked()){
			if(mDelayCmd != null) mIfthen.thenTimeoutCmdId = mDelayCmd;
			if(mDelayTimeout != null) mIfthen.thenTimeout = mDelayTimeout;
		}
		// The literal 150 serves as both command id and index, and onSendCmdAnswer matches on the
		// same number.
		String json = JsonParserIfthenList.buildAddOrSetIfthen(150,mIfthen);
		sendXmlCmd(150, 150, json);
	}

	@Override
	public void onTextSet(int identify, String content) {
		switch (identify) {
		case TEXT_PICKER_TIME:
			try {
				// A non-numeric or empty entry throws and is ignored, leaving the previous delay
				// and its text unchanged.
				mDelayTimeout = Integer.parseInt(content);
				tv_ifdelaytime.setText(Utils.formatTime(mDelayTimeout));
			} catch (Exception e) {

			}
			break;
		}
	}
	
	/**
	 * Tag for each action button: index is the row (0 for immediate, 1 for delayed, -1 for
	 * placeholders) and cmd is the command id taken from the device type.
	 */
	class Params {
		int index;
		int cmd;

		public Params(int index, int cmd) {
			this.index = index;
			this.cmd = cmd;
		}
	}

}
