/*
 * Builds the condition half of an if-then rule. The user either picks a sensor and an action from
 * a list, or switches to a timer and sets weekday flags, hour and minute. Switching to timer mode
 * first asks the gateway for a timer id through sendXmlCmd. The answer reaches onSendCmdAnswer and
 * is forwarded through the handler to onHandleMessage, where the timer views are shown or the mode
 * is reverted. Next copies the choice into mIfthen and opens EditIfthen2Activity with it, and a
 * result of 1 from there closes this screen too.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.TypeChooseAdapter;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.wheel.widgets.DoubleNumberPicker;
import com.melnevik.smart.wheel.widgets.TextPickerDialog;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyWeekPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EditIfthenActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextPickerDialog.ITextSetListener, MyWeekPicker.OnWeekDaySetListener, DoubleNumberPicker.IDoubleNumberPickerListener {

	/**
	 * Equals 65535, the largest unsigned 16-bit value. When the gateway hands back this timer id,
	 * the screen treats timers as used up and shows the timer-limit message instead of the timer
	 * views.
	 */
	private static final int TIME_RESOURCE_LACK = Short.MAX_VALUE * 2 + 1;
	TypeChooseAdapter adp;
	ImageView backtolast = null;
	TextView tv_next = null;
	MyListView lv_ifsensors = null;
	LinearLayout ll_iftype = null;
	LinearLayout ll_datetime = null;
	LinearLayout ll_date = null;
	LinearLayout ll_time = null;

	TextView tv_date = null;
	TextView tv_time = null;
	TextView tv_iftype = null;

	private final int MODE_SENSOR = 0;
	private final int MODE_TIMER = 1;
	private int currentMode = MODE_SENSOR;

	private static final int PICKER_ID_TYPE = 1;
	private static final int IDENTIFY_ID_DATE = 2;
	private static final int IDENTIFY_ID_TIME = 3;
	
	/**
	 * The default sets the seven low bits. The flag is displayed through
	 * TsvUtil.getStringFromDateFlag and edited by MyWeekPicker.
	 */
	private int currentDateFlag = 0x7F;
	private int curHour = 0;
	private int curMin = 0;
	private Ifthen mIfthen = new Ifthen();
	/**
	 * Once it holds a real id, later switches to timer mode reuse it without asking the gateway
	 * again.
	 */
	private int timerId = -1;	// -1 until the gateway has assigned a timer


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_ifthen_stepone);

		backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_next = (TextView) findViewById(R.id.tv_next);
		lv_ifsensors = (MyListView) findViewById(R.id.lv_ifsensors);
		ll_iftype = (LinearLayout) findViewById(R.id.ll_iftype);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);
		tv_iftype = (TextView) findViewById(R.id.tv_iftype);
		
		tv_date.setText(TsvUtil.getStringFromDateFlag(currentDateFlag));

		ll_date.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_iftype.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		backtolast.setOnClickListener(this);

		SqlSensor sql = new SqlSensor(this, MyAppContext.getInstance().getUserId_2());
		List<DeviceSensor> sensors = sql.getSensors(MyAppContext.getInstance().getCurrentNode().getGUID());
		adp = new TypeChooseAdapter(this);
		adp.setData(sensors);
		lv_ifsensors.setAdapter(adp);
		lv_ifsensors.setOnItemClickListener(this);
		lv_ifsensors.setRefreshEnable(false);
		lv_ifsensors.setLoadEnable(false);
		
		// Gives 1 for the default sensor mode. Next overwrites ifType with the IFType constant of
		// the chosen mode.
		mIfthen.ifType = currentMode + 1;

	}

	@Override
	public void onSendCmdAnswer(int statuscode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		// Only the timer-id request is handled here; answers to other commands are ignored.
		switch (cmdId) {
		case ConstantValue.E_tsv_req_timer_id:
		{
			if (statuscode == 0) {
				try {
					// Element 1 of the answer is itself an array whose first number is the id, so
					// an answer with [7] at index 1 yields timerId 7.
					timerId = new JSONArray(extraData).getJSONArray(1).getInt(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even if parsing threw, in which case timerId keeps its previous value.
				handler.sendEmptyMessage(APPLY_TIMER_OK);
			} else {
				// A failed answer can still carry an id, such as 65535 when no timer is free, and
				// keeping it lets onHandleMessage pick the matching message. An unreadable answer
				// resets the id to -1 for the retry hint.
				if (extraData != null) {
					try {
						timerId = new JSONArray(extraData).getJSONArray(1).getInt(0);
					} catch (JSONException e) {
						e.printStackTrace();
						timerId = -1;	// something wrong with the message from gateway, hint with fail with retry
					}
				}
				handler.sendEmptyMessage(APPLY_TIMER_FAIL);
			}
		}
			break;
		}
	}

	private static final int APPLY_TIMER_OK = 4;
	private static final int APPLY_TIMER_FAIL = 5;
	
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case APPLY_TIMER_OK:
			{
				tv_iftype.setText(R.string.time);
				lv_ifsensors.setVisibility(View.GONE);
				ll_datetime.setVisibility(View.VISIBLE);
				currentMode = MODE_TIMER;
			}
			break;
			
			case APPLY_TIMER_FAIL:
			{
				// An id of -1 shows the retry hint and 65535 shows the limit hint, while any other
				// id shows nothing. In every case the mode falls back to sensor, which the views
				// already show because onTextSet left them unchanged while waiting.
				if (timerId == -1) {
					Utils.showMessage(this, getString(R.string.failandretry));
				} else if (TIME_RESOURCE_LACK == timerId){
					Utils.showMessage(this, getString(R.string.timerislimited));
				}
				currentMode = MODE_SENSOR;
			}
			break;
			
			// Message 255 with arg1 equal to the timer-id request also drops back to sensor mode,
			// so currentMode does not stay on timer while the sensor list is still shown.
			case 255:
			{
				if (msg.arg1 == ConstantValue.E_tsv_req_timer_id) {
					currentMode = MODE_SENSOR;
				}
			}
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("listview", "onItemClick=" + position);
		// The adapter keeps the selection, and Next reads it back through getChoosedIdAndAction.
		adp.setSelection(position);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.backtolast:
			{
				finish();
			}
			break;
			
			case R.id.tv_next:
			{
				// Index 0 is the chosen list position and index 1 the action, with -1 meaning
				// nothing chosen. An action is required in both modes, but a position only in
				// sensor mode.
				List<Integer> result = adp.getChoosedIdAndAction();
				int chooseId = result.get(0);
				int action = result.get(1);
	
				if (action == -1) {
					MyAppContext.makeToast(R.string.pleasechoose);
				} else {
					if (chooseId == -1 && currentMode == MODE_SENSOR) {
						MyAppContext.makeToast(R.string.pleasechoose);
					} else {
						if (currentMode == MODE_SENSOR) {
							// The list position is used directly as the adapter index to fetch the
							// sensor.
							DeviceSensor sensor = (DeviceSensor) adp.getItem(chooseId);
							mIfthen.ifType = ConstantValue.IFType.TYPE_SENSOR;
							mIfthen.ifSensorId = sensor.index;
							mIfthen.ifData = action;
							Intent intent = new Intent(this, EditIfthen2Activity.class);
							intent.putExtra("ifthen", mIfthen);
							// Request code 1. onActivityResult looks only at the result code.
							startActivityForResult(intent, 1);
						} else if (currentMode == MODE_TIMER) {
							mIfthen.ifType = ConstantValue.IFType.TYPE_TIMER;
							// The gateway-assigned timer id travels in the same field that holds
							// the sensor index in sensor mode.
							mIfthen.ifSensorId = timerId;
							mIfthen.timerFlag = currentDateFlag;
							mIfthen.timerHour = curHour;
							mIfthen.timerMinute = curMin;
							Intent intent = new Intent(this, EditIfthen2Activity.class);
							intent.putExtra("ifthen", mIfthen);
							startActivityForResult(intent, 1);
						}
					}
				}
			}
			break;
			
			case R.id.ll_iftype:
			{
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.sensor));
				options.add(getString(R.string.time));
				// The option order matches the mode constants (sensor 0, time 1), so the picked
				// index becomes the mode, and currentMode preselects the current one.
				TextPickerDialog dialog = new TextPickerDialog(this, PICKER_ID_TYPE, options, currentMode);
				dialog.setTextSetListener(this);
				dialog.show();
			}
			break;
			
			case R.id.ll_date:
			{
				MyWeekPicker picker = new MyWeekPicker(this, IDENTIFY_ID_DATE, currentDateFlag);
				picker.setWeekDaySetListener(this);
				picker.show();
			}
			break;
			
			case R.id.ll_time:
			{
				// Hour runs from 0 to 23 and minute from 0 to 59, starting from the last values
				// set.
				DoubleNumberPicker picker = new DoubleNumberPicker(this, IDENTIFY_ID_TIME, 0, 23, curHour, 0, 59, curMin);
				picker.setNumberPickerListener(this);
				picker.show();
			}
			break;
			
		}
	}

	@Override
	public void onTextSet(int identify, String text, int idx) {
		switch (identify) {
			case PICKER_ID_TYPE:
			{
				// The mode is set before the gateway answers, and the handler reverts it to sensor
				// if the request fails.
				currentMode = idx;
				if (idx == MODE_TIMER) {
					// The request is sent only while no id is known, and the view change then
					// happens in onHandleMessage.
					if (timerId == -1 && timerId != TIME_RESOURCE_LACK) {
						sendXmlCmd(ConstantValue.E_tsv_req_timer_id, ConstantValue.E_tsv_req_timer_id, "");
					} else {
						// With a known id the views switch at once. With 65535 the request is not
						// repeated, so timer mode stays unavailable for the life of this screen.
						if (timerId != TIME_RESOURCE_LACK) {
							lv_ifsensors.setVisibility(View.GONE);
							tv_date.setText(TsvUtil.getStringFromDateFlag(currentDateFlag));
							ll_datetime.setVisibility(View.VISIBLE);
							tv_iftype.setText(R.string.time);
						} else {
							MyAppContext.makeToast(R.string.timerislimited);
							currentMode = MODE_SENSOR;
						}
					}
				} else {
					tv_iftype.setText(R.string.sensor);
					lv_ifsensors.setVisibility(View.VISIBLE);
					ll_datetime.setVisibility(View.GONE);
				}
			}
			break;
			default:
		}
	}

	@Override
	public void onDateSet(int identify, int dateFlag) {
		switch (identify) {
			case IDENTIFY_ID_DATE:
			{
				currentDateFlag = dateFlag;
				tv_date.setText(TsvUtil.getStringFromDateFlag(dateFlag));
			}
			break;
			default:
		}
	}

	@Override
	public void onDoubleNumberSet(int identify, int num1, int num2) {
		switch (identify) {
			case IDENTIFY_ID_TIME:
			{
				curHour = num1;
				curMin = num2;
				tv_time.setText(TsvUtil.formatHourMinute(curHour, curMin));
			}
			break;
			default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 1 means step two finished the rule. Passing 1 on closes this step as well,
		// so the caller sees the same result.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}


}
