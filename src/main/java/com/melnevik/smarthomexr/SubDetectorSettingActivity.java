/*
 * Runs the screen that adds one alarm sensor or edits an existing one, then sends the result to
 * the controller. The "detectorIndex" extra chooses the mode: -1 means add, built from the
 * DeviceAttr passed in "attr", and any other value edits that entry of the current node's cached
 * area list. The form is filled from zoneDetectorData, and on save getDataFromView snapshots it
 * into tempZoneData, which is sent as JSON through sendXmlCmd. onSendCmdAnswer turns each answer
 * into a message code for the inherited handler, and onHandleMessage acts on that code. An add
 * finishes only after a learn broadcast reaches onNewSensorDevice, or after the user cancels
 * learning.
 */
package com.melnevik.smarthomexr;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.broadcast.TsvBroadcastReceiver;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smart.xmlparser.JsonParserAreaList;
import com.melnevik.smart.xmlparser.JsonParserReturnIndex;

import java.util.List;

import weltaRia.pkg.clientJNI;

/**
 * Registers itself as the single new-sensor listener in onCreate and clears it in onDestroy, so
 * learn reports reach only this screen while it is alive.
 */
public class SubDetectorSettingActivity extends BaseActivity implements
		View.OnClickListener, clientJNI.IDispatchTextAnswerListener,
		TsvBroadcastReceiver.IonNewSensorDeviceListener {
	Context context = null;

	/**
	 * Message codes posted from onSendCmdAnswer and dispatched in onHandleMessage; they must stay
	 * distinct.
	 */
	private final static int ADD_SENSOR_FAIL = 1;
	private final static int ADD_SENSOR_OK = 2;
	private final static int SET_SENSOR_OK = 3;
	private final static int SET_SENSOR_FAIL = 4;
	private final static int CANCEL_LEARN_OK = 5;
	private final static int CANCEL_LEARN_FAIL = 6;

	static final int ADD_MODE = 0;
	static final int EDIT_MODE = 1;

	/**
	 * Holds -1 in add mode, otherwise the position in the cached area list; SET_SENSOR_OK reads
	 * the same position again to update the cache.
	 */
	private int mindex;

	private int mmode = EDIT_MODE;
	/**
	 * Working sensor that fills the form; in edit mode it is the cached list element itself, not a
	 * copy.
	 */
	private DeviceSensor zoneDetectorData = null;
	/**
	 * Snapshot of the last add or save request, read later when the answer arrives to take the new
	 * index or to write to SQLite.
	 */
	private DeviceSensor tempZoneData = null;
	private EditText ed_detector_name = null;
	private ImageView imv_pic = null;
	private RadioGroup rg_linetype = null;
	private RadioButton rb_24hours = null;
	private RadioButton rb_1stline = null;
	private RadioButton rb_2ndline = null;
	private CheckBox cb_alarmdelay = null;
	private CheckBox cb_joinlinkage = null;
	private CheckBox cb_detectdoor = null;
	private CheckBox cb_doorchime = null;
	private CheckBox cb_triggertype = null;
	private CheckBox cb_independentzone = null;
	private LinearLayout detector_attr_1 = null;
	private RelativeLayout rl_triggertype = null;
	private ImageView tv_backtolast = null;
	private TextView tv_save = null;
	private TextView tv_title = null;
	private DeviceAttr mAttr;
	MyProgressDialog progressdialog ;
	MyNoticeDialog canceldialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detector_sub_layout);
		context = this;
		appcontext = MyAppContext.getInstance();
		((MyAppContext) getApplication()).setCurrentActivity(this);
		TsvBroadcastReceiver.setNewSensorDeivceListener(this);

		ed_detector_name = (EditText) findViewById(R.id.ed_detector_name);
		rg_linetype = (RadioGroup) findViewById(R.id.rg_linetype);
		rb_24hours = (RadioButton) findViewById(R.id.rb_defence_24hour);
		rb_1stline = (RadioButton) findViewById(R.id.rb_defence_1stline);
		rb_2ndline = (RadioButton) findViewById(R.id.rb_defence_2ndline);
		imv_pic = (ImageView) findViewById(R.id.imv_pic);
		detector_attr_1 = (LinearLayout) findViewById(R.id.detector_attr_1);
		cb_alarmdelay = (CheckBox) findViewById(R.id.cb_alarmdelay);
		cb_joinlinkage = (CheckBox) findViewById(R.id.cb_joinlinkage);
		cb_detectdoor = (CheckBox) findViewById(R.id.cb_detectdoor);
		cb_doorchime = (CheckBox) findViewById(R.id.cb_doorchime);
		cb_triggertype = (CheckBox) findViewById(R.id.cb_triggertype);
		cb_independentzone = (CheckBox) findViewById(R.id.cb_independentzone);
		rl_triggertype = (RelativeLayout) findViewById(R.id.rl_triggertype);
		// The trigger-type row starts hidden and is shown further down only for cord sensors.
		rl_triggertype.setVisibility(View.GONE);
		tv_backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_save = (TextView) findViewById(R.id.save);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		cb_doorchime.setOnClickListener(this);
		cb_independentzone.setOnClickListener(this);
		cb_triggertype.setOnClickListener(this);

		Bundle data = this.getIntent().getExtras();
		mindex = data.getInt("detectorIndex");
		if (mindex == -1) {
			mmode = ADD_MODE;
			tv_save.setText(R.string.addnew);
			tv_title.setText(R.string.newsensor);
			mAttr = (DeviceAttr) data.getSerializable("attr");
		} else {
			mmode = EDIT_MODE;
		}
		if (mmode == EDIT_MODE) {
			List<DeviceSensor> devlist = MyAppContext.getInstance()
					.getCurrentNode().getAlarmCenterParam().getAreaList();
			// When the cached area list is too short for the index it is reloaded from SQLite
			// before the entry is read; if it is still too short the screen closes.
			if (devlist.size() <= mindex) {
				// from sqlite
				SqlSensor sql = new SqlSensor(this, MyAppContext.getInstance().getUserId_2());
				devlist = sql.getSensors(MyAppContext.getInstance()
						.getCurrentNode().getGUID());
				MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam()
						.setAreaList(devlist);
			}
			if (devlist.size() > mindex) {
				zoneDetectorData = devlist.get(mindex);
				mAttr = MyAppContext.device_type_list
						.getItemByType(zoneDetectorData.type,
								zoneDetectorData.subType);

				// A failed type lookup ends the screen before any view is filled, because the
				// interface fields below come from mAttr.
				if (mAttr == null || zoneDetectorData == null) {
					MyAppContext.makeToast("Unrecognized device type!");
					finish();
					return;
				}
				// The interface fields are overwritten from the type catalog, not taken from the
				// stored sensor.
				zoneDetectorData.baudrate = mAttr.baudrate;
				zoneDetectorData.node = mAttr.node;
				zoneDetectorData.priv = mAttr.priv;
				zoneDetectorData.reserv = mAttr.interfaceReserv;
				zoneDetectorData.protocol = mAttr.protocol;
				zoneDetectorData.rx = mAttr.rx;
				zoneDetectorData.tx = mAttr.tx;
			} else {
				MyAppContext.makeToast(R.string.fail);
				finish();
				return;
			}
		} else {
			// Defaults for a new sensor: linkage bit 0x01 set, armed in the first line, and named
			// after the catalog subname.
			zoneDetectorData = new DeviceSensor();
			zoneDetectorData.userFlag |= 0x01;
			zoneDetectorData.setLineStatus(ConstantValue.ARM_IN_1ST_LINE);
			zoneDetectorData.name = mAttr.subname;
			zoneDetectorData.type = mAttr.type;
			zoneDetectorData.subType = mAttr.subtype;
			zoneDetectorData.baudrate = mAttr.baudrate;
			zoneDetectorData.node = mAttr.node;
			zoneDetectorData.priv = mAttr.priv;
			zoneDetectorData.reserv = mAttr.interfaceReserv;
			zoneDetectorData.protocol = mAttr.protocol;
			zoneDetectorData.rx = mAttr.rx;
			zoneDetectorData.tx = mAttr.tx;
		}
		// Finger locks hide the first attribute group, and cord sensors reveal the trigger-type
		// row.
		if (zoneDetectorData.type == ConstantValue.SensorType.TYPE_FINGER_LOCK)
			detector_attr_1.setVisibility(View.GONE);
		if (zoneDetectorData.type == ConstantValue.SensorType.TYPE_CORD_SENSOR)
			rl_triggertype.setVisibility(View.VISIBLE);

		if (zoneDetectorData != null)
			updateView();
	}

	@Override
	protected void onDestroy() {
		TsvBroadcastReceiver.setNewSensorDeivceListener(null);
		super.onDestroy();
	}

	private void updateView() {
		ed_detector_name.setText(zoneDetectorData.name);
		// The picture is loaded from the assets folder img/dev/ using the image name looked up by
		// type and subtype.
		String fileName = "img/dev/"
				+ MyAppContext.device_type_list.getImgName(zoneDetectorData.type,zoneDetectorData.subType);
		if(fileName != null){
			imv_pic.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		// An unknown line status falls back to showing the 24-hour radio as checked.
		switch (zoneDetectorData.getLineStatus()) {
		case ConstantValue.ARM_IN_24HOUR_LINE:
			rb_24hours.setChecked(true);
			break;
		case ConstantValue.ARM_IN_1ST_LINE:
			rb_1stline.setChecked(true);
			break;
		case ConstantValue.ARM_IN_2ND_LINE:
			rb_2ndline.setChecked(true);
			break;
		default:
			rb_24hours.setChecked(true);
			break;
		}
		// userFlag bits map to checkboxes as 0x01 linkage, 0x02 alarm delay, 0x04 detect door,
		// 0x08 door chime, 0x10 independent zone and 0x200 trigger type; for example 0x0B checks
		// linkage, delay and chime.
		cb_alarmdelay.setChecked((zoneDetectorData.userFlag & 0x02) != 0);
		cb_joinlinkage.setChecked((zoneDetectorData.userFlag & 0x01) != 0);
		cb_detectdoor.setChecked((zoneDetectorData.userFlag & 0x04) != 0);
		cb_doorchime.setChecked((zoneDetectorData.userFlag & 0x08) != 0);
		cb_independentzone.setChecked((zoneDetectorData.userFlag & 0x10) != 0);
		cb_triggertype.setChecked((zoneDetectorData.userFlag & 0x200) != 0);
	}

	private DeviceSensor getDataFromView() {
		DeviceSensor data = new DeviceSensor();
		// Works on a clone so the form edits reach the working sensor only through later confirmed
		// updates; the freshly built DeviceSensor is discarded.
		data = zoneDetectorData.clone();
		int id = rg_linetype.getCheckedRadioButtonId();
		// With no radio checked the id is -1, which maps to status 0.
		data.setLineStatus(getStatByRadioButtonId(id));
		data.name = ed_detector_name.getText().toString();
		// Only the six form bits are set or cleared, and other bits survive from the clone; for
		// example 0x203 with delay unchecked becomes 0x201.
		if (cb_joinlinkage.isChecked())
			data.userFlag |= 0x01;
		else
			data.userFlag &= ~0x01;
		if (cb_alarmdelay.isChecked()) {
			data.userFlag |= 0x02;
		} else {
			data.userFlag &= ~0x02;
		}
		if (cb_detectdoor.isChecked()) {
			data.userFlag |= 0x04;
		} else {
			data.userFlag &= ~0x04;
		}
		if (cb_doorchime.isChecked()) {
			data.userFlag |= 0x08;
		} else {
			data.userFlag &= ~0x08;
		}
		if (cb_independentzone.isChecked()) {
			data.userFlag |= 0x10;
		} else {
			data.userFlag &= ~0x10;
		}
		if (cb_triggertype.isChecked()) {
			data.userFlag |= 0x200;
		} else {
			data.userFlag &= ~0x200;
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.save:
			if (mmode == ADD_MODE) {
				addSensor();
			} else {
				saveParams();
			}
			break;
		// Door chime and independent zone exclude each other: checking one unchecks the other, so
		// both are never saved together from the UI.
		case R.id.cb_doorchime:
			CheckBox door_chime = (CheckBox) v;
			if (door_chime.isChecked()) {
				cb_independentzone.setChecked(false);
			}
			break;
		case R.id.cb_independentzone:
			CheckBox independent_zone = (CheckBox) v;
			if (independent_zone.isChecked()) {
				cb_doorchime.setChecked(false);
			}
			break;
		// The toast only explains the chosen level; the flag is read at save time.
		case R.id.cb_triggertype:
			CheckBox triggertype = (CheckBox) v;
			if (triggertype.isChecked()) {
				MyAppContext.makeToast(R.string.highlevel);
			} else {
				MyAppContext.makeToast(R.string.lowlevel);
			}
			break;
		}
	}

	private void addSensor() {
		tempZoneData = getDataFromView();
		// An empty name blocks the request before anything is sent.
		if (tempZoneData.name.isEmpty()) {
			MyAppContext.makeToast(R.string.nameempty);
			return;
		} else if (tempZoneData.type == ConstantValue.SensorType.TYPE_FINGER_LOCK) {
			MyTextEntryDialog dialog = new MyTextEntryDialog(this, 0,
					getString(R.string.notice), "");
			dialog.setDescription(getString(R.string.pleaseenterpassword));
			dialog.setTextMaxLength(10);
			dialog.setTextMode(2);
			dialog.setOnTextSetListener(new MyTextEntryDialog.IOnTextSetListener() {

				@Override
				public void onTextSet(int identify, String content) {
					// The entered password travels in priv, replacing the catalog value in the
					// snapshot.
					tempZoneData.priv = content;
					String strJson = JsonParserAreaList
							.buildAddSingleArea(ConstantValue.E_tsv_addSensor, tempZoneData);
					sendXmlCmd(ConstantValue.E_tsv_addSensor, ConstantValue.E_tsv_addSensor, strJson);
				}
			});
			dialog.show();
			return;
		}
		String strJson = JsonParserAreaList.buildAddSingleArea(ConstantValue.E_tsv_addSensor, tempZoneData);
		sendXmlCmd(ConstantValue.E_tsv_addSensor, ConstantValue.E_tsv_addSensor, strJson);
	}

	/**
	 * Edit mode sends the whole snapshot as a single-area update; the cache and SQLite change only
	 * after a success answer.
	 */
	private void saveParams() {
		tempZoneData = getDataFromView();
		if (tempZoneData.name.isEmpty()) {
			MyAppContext.makeToast(R.string.nameempty);
			return;
		}
		String strJson = JsonParserAreaList.buildSingleArea(ConstantValue.E_tsv_setsinglearea, tempZoneData);
		sendXmlCmd(ConstantValue.E_tsv_setsinglearea, ConstantValue.E_tsv_setsinglearea, strJson);
	}

	private void cancelLearning() {
		// Cancelling learning carries an empty payload.
		sendXmlCmd(ConstantValue.E_tsv_cancel_learn_sensor, ConstantValue.E_tsv_cancel_learn_sensor, "");
	}

	private int getStatByRadioButtonId(int id) {
		int ret = 0;
		switch (id) {
		case R.id.rb_defence_24hour:
			ret = ConstantValue.ARM_IN_24HOUR_LINE;
			break;
		case R.id.rb_defence_1stline:
			ret = ConstantValue.ARM_IN_1ST_LINE;
			break;
		case R.id.rb_defence_2ndline:
			ret = ConstantValue.ARM_IN_2ND_LINE;
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	@Override
	public void onSendCmdAnswer(int result, String id, String answer,
			short cmd, short index) {
		// A result of 0 means success. For an add, an index parsed from the answer replaces the
		// snapshot's index unless it is -1, so the later SQLite insert uses the controller's
		// index.
		switch (cmd) {
		case ConstantValue.E_tsv_addSensor:
			if (result != 0) {
				handler.sendEmptyMessage(ADD_SENSOR_FAIL);
			} else {
				if (answer != null) {
					int index_sensor = JsonParserReturnIndex.getIndex(answer);
					if (index_sensor != -1)
						tempZoneData.index = index_sensor;
				}
				handler.sendEmptyMessage(ADD_SENSOR_OK);
			}
			break;
		case ConstantValue.E_tsv_setsinglearea:
			if (result == 0) {
				handler.sendEmptyMessage(SET_SENSOR_OK);
			} else {
				handler.sendEmptyMessage(SET_SENSOR_FAIL);
			}
			break;
		// This last case has no break, and none is needed because it ends the switch.
		case ConstantValue.E_tsv_cancel_learn_sensor:
			if (result == 0) {
				handler.sendEmptyMessage(CANCEL_LEARN_OK);
			} else {
				handler.sendEmptyMessage(CANCEL_LEARN_FAIL);
			}
		}

	}
	
	private void showWaitDialog(){
		// The only button is labelled cancel, and pressing it asks the controller to stop
		// learning. The dialog otherwise stays open until a learn report or the cancel answer
		// closes the screen.
		canceldialog = new MyNoticeDialog(this);
		canceldialog.setTitle(getString(R.string.confirm));
		canceldialog.setContent(getString(R.string.islearningsensor));
		canceldialog.setOnlyOkButton();
		canceldialog.setButtonText(getString(R.string.cancel), "");
		canceldialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			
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
	public void onHandleMessage(Message msg) {
		switch (msg.what) {

		case ADD_SENSOR_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;

		case SET_SENSOR_OK:
			MyAppContext.makeToast(R.string.ok);
			// Updates the cached entry at mindex only when its index matches the snapshot, copying
			// type, name and userFlag, then writes it to SQLite and closes. On a mismatch the
			// screen stays open after the success toast.
			DeviceSensor dev = MyAppContext.getInstance()
					.getCurrentNode().getAlarmCenterParam().getAreaList()
					.get(mindex);
			if (dev.index == tempZoneData.index) {
				dev.type = tempZoneData.type;
				dev.name = tempZoneData.name;
				dev.userFlag = tempZoneData.userFlag;
				SqlSensor sql = new SqlSensor(this, MyAppContext.getInstance().getUserId_2());
				sql.updateSensor(dev, MyAppContext.getInstance().getCurrentNode().getGUID());
				finish();
			}
			break;
		case SET_SENSOR_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		case ADD_SENSOR_OK:
			// A successful add is not stored yet; the sensor must still be learned, so the wait
			// dialog opens.
			showWaitDialog();
			MyAppContext.makeToast(R.string.ok);
			break;
		case CANCEL_LEARN_OK:
			MyAppContext.makeToast(R.string.hascancelled);
			// A confirmed cancel closes the screen without inserting the sensor.
			finish();
			break;
		case CANCEL_LEARN_FAIL:
			MyAppContext.makeToast(R.string.cancelfail);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNewSensorDevice(int cmd,int index, String devname, String zonename,
			boolean suc) {
		Log.i("broadcast", "onNewSensorDevice dismiss dialog");
		// The sensor is inserted into SQLite only when a learn report with suc set arrives while
		// the wait dialog is open. A report without suc just shows the failure toast and leaves
		// the dialog up.
		if(canceldialog!=null &&suc){
			canceldialog.dismiss();
			canceldialog = null;
			SqlSensor sql = new SqlSensor(this, MyAppContext.getInstance().getUserId_2());
			sql.insertSensor(tempZoneData, MyAppContext.getInstance().getCurrentNode().getGUID());
			// Result code 1 tells the caller that a sensor was added and stored.
			setResult(1);
			finish();
			MyAppContext.makeToast(R.string.ok);
		}else if(!suc){
			MyAppContext.makeToast(R.string.fail);
		}
	}

}
