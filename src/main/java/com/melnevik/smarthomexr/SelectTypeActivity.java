/*
 * Lets the user pick either a detector type or a controlled-device type to add, then opens the
 * matching editor and reports how it went. onCreate reads the "MODE" extra to choose the starting
 * tab, and initTypelist fills the shared adapter from MyAppContext.device_type_list and records
 * the choice in nAddType. The radio buttons switch the list, and onItemClick uses nAddType to pick
 * the next screen and request code. onActivityResult then shows a continue-or-leave dialog.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.TypeSelectorAdapter;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;

import java.util.List;

//选择要增加的探测器类型或者要学习的受控设备类型
public class SelectTypeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * The two values held in nAddType: 1 opens SubDetectorSettingActivity with request code 1, and
	 * 2 opens EditDeviceActivity with request code 2.
	 */
	private static final int TYPE_SENSOR = 1;
	private static final int TYPE_DEVICE = 2;
	
	RadioButton rb_sensor;
	RadioButton rb_device;
	RadioGroup rg_lockmode;
	private TextView tv_title = null;
	private ImageView backtolast = null;
	private MyListView lv_selectors = null;
	TypeSelectorAdapter adp = null;
	//1为添加探测器  2为添加受控设备
	int nAddType = TYPE_SENSOR;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.type_select_layout);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		backtolast = (ImageView)findViewById(R.id.backtolast);
		lv_selectors = (MyListView)findViewById(R.id.lv_selectors);
		
		rb_sensor = (RadioButton)findViewById(R.id.rb_sensor);
		rb_device = (RadioButton)findViewById(R.id.rb_device);
		
		rb_sensor.setOnClickListener(this);
		rb_device.setOnClickListener(this);
		rb_sensor.setChecked(true);
		backtolast.setOnClickListener(this);
		
		// The adapter has to exist before initTypelist runs below, because initTypelist calls
		// adp.setData.
		adp = new TypeSelectorAdapter(this);
		
		// A missing extra reads as 0 and opens the sensor tab; every other value opens the device
		// tab.
		int mode = getIntent().getIntExtra("MODE", 0);
		if (mode == 0){
			rb_sensor.setChecked(true);
			rb_sensor.setTextColor(getResources().getColor(R.color.white));
			rb_device.setTextColor(getResources().getColor(R.color.black));
			initTypelist(TYPE_SENSOR);
		}
		else{
			rb_device.setChecked(true);
			rb_sensor.setTextColor(getResources().getColor(R.color.black));
			rb_device.setTextColor(getResources().getColor(R.color.white));
			initTypelist(TYPE_DEVICE);
		}
		lv_selectors.setAdapter(adp);
		lv_selectors.setRefreshEnable(false);
		lv_selectors.setLoadEnable(false);
		lv_selectors.setOnItemClickListener(this);
	}
	
	/**
	 * Stores the kind in nAddType so later item clicks follow the list that is showing. A type
	 * other than 1 or 2 still changes nAddType but leaves the adapter's data as it was.
	 */
	private void initTypelist(int type){
		nAddType = type;
		if (type == TYPE_SENSOR){
			List<DeviceAttr> sensors = MyAppContext.device_type_list.getSensorTypes();
			adp.setData(sensors);
		}
		else if (type == TYPE_DEVICE){
			List<DeviceAttr> devices = MyAppContext.device_type_list.getControlDeviceTypes();
			adp.setData(devices);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.rb_sensor:
				rb_sensor.setTextColor(getResources().getColor(R.color.white));
				rb_device.setTextColor(getResources().getColor(R.color.black));
				// initTypelist only swaps the data, so the list redraws only because of the
				// explicit notifyDataSetChanged that follows.
				initTypelist(TYPE_SENSOR);
				adp.notifyDataSetChanged();
			break;
		case R.id.rb_device:
				rb_sensor.setTextColor(getResources().getColor(R.color.black));
				rb_device.setTextColor(getResources().getColor(R.color.white));
				initTypelist(TYPE_DEVICE);
				adp.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DeviceAttr attr = (DeviceAttr)adp.getItem(position);
		if (nAddType == TYPE_SENSOR){
			Intent intent = new Intent(this, SubDetectorSettingActivity.class);
			intent.putExtra("attr", attr);
			// -1 is sent here, while SensorListActivity's onItemClick sends the list position of
			// an existing detector.
			intent.putExtra("detectorIndex", -1);
			//进入探测器设置界面
			startActivityForResult(intent, 1);
		}
		else{
			//进入编辑受控设备界面
			Intent intent = new Intent(this, EditDeviceActivity.class);
			intent.putExtra("attr", attr);
			intent.putExtra("mode", "ADD_MODE");
			startActivityForResult(intent, 2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result of 1 is passed on to this screen's caller. With no break, request 1 then falls
		// into the request 2 block, so both request codes show the dialog.
		case 1:
			if (resultCode == 1){
				setResult(1);
			}
		case 2:{
			// Only result code 1 selects the success text. Any other code, such as 0 from a back
			// press, shows the failure text.
			int msgId = R.string.add_fail_continue;
			if (resultCode == 1){
				msgId = R.string.add_ok_continue;
			}
				MyNoticeDialog dialog = new MyNoticeDialog(SelectTypeActivity.this);
				dialog.setCancelable(true);
				dialog.setTitle(MyAppContext.getInstance().getString(R.string.notice));
				dialog.setButtonText(getString(R.string.yes),getString(R.string.no));
		// OK does nothing, so the user stays here to add another item. Cancel finishes this
		// screen.
		dialog.setOnResultGet(
			new MyNoticeDialog.IOnResultListener(){
				@Override
				public void onOkClicked() {
				}
				@Override
				public void onMiddleClicked() {
					
				}
				@Override
				public void onCancelClicked() {
					finish();
				}
			}
			);
			
				dialog.setContent(MyAppContext.getInstance().getString(msgId));
				dialog.show();
			}
			break;

		default:
			break;
		} 
		
	}
	
}
