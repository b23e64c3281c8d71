/*
 * Edits one entry of the current device node's auto-arm timer list and sends the whole list to the
 * device on save. The entry is picked by the "index" extra. An arm/disarm wheel chooses which of
 * the entry's two minutes-of-day fields the hour and minute wheels show and edit: time1 for arm,
 * time2 for disarm. Weekday selection comes back through onDateSet, which rewrites the weekday
 * bits of flag and recolors the seven day labels. The save answer is posted to the handler, and
 * onHandleMessage toasts the result and closes the screen on success.
 */
package com.melnevik.smarthomexr;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.DateNumericAdapter;
import com.melnevik.smart.adapters.TextPickerAdapter;
import com.melnevik.smart.data.AlarmCenterParams;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.wheel.widgets.OnWheelChangedListener;
import com.melnevik.smart.wheel.widgets.WheelView;
import com.melnevik.smart.widgets.MyWeekPicker;
import com.melnevik.smart.xmlparser.AlarmCenterConfig.Timeralm;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import java.util.ArrayList;
import java.util.List;

public class AutoArmSubActivity extends BaseActivity implements
		OnWheelChangedListener, View.OnClickListener, MyWeekPicker.OnWeekDaySetListener {
	MyAppContext appcontext = null;
	Context context = null;
	private ImageView imv_backtolast = null;
	TextView tv_save = null;

	WheelView armPicker = null;
	WheelView hourPicker = null;
	WheelView minutePicker = null;

	LinearLayout ll_datepicker = null;
	CheckBox cb_enable = null;
	TextView[] dates = new TextView[7];

	/**
	 * Every handler reads and writes the Timeralm at timerIndex, changing the objects held in this
	 * list; timerIndex stays 0 when the intent carries no extras.
	 */
	List<Timeralm> timers;
	int timerIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext = MyAppContext.getInstance();
		context = this;

		DeviceNode node =MyAppContext.getInstance()
				.getCurrentNode();
		AlarmCenterParams para = node.getAlarmCenterParam();

		timers = para.getAutoArmParam();

		Bundle data = getIntent().getExtras();
		if (null != data) {
			// The cast unboxes the value, so extras without an "index" key end in a
			// NullPointerException here.
			timerIndex = (Integer) data.get("index");
		}
		setContentView(R.layout.autoarm_sub_layout);
		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_save = (TextView) findViewById(R.id.save);

		armPicker = (WheelView) findViewById(R.id.armPicker);
		hourPicker = (WheelView) findViewById(R.id.hourPicker);
		minutePicker = (WheelView) findViewById(R.id.minutePicker);

		ll_datepicker = (LinearLayout) findViewById(R.id.ll_datepicker);

		// timerIndex must lie inside the list, or get throws IndexOutOfBoundsException.
		Timeralm mdata = timers.get(timerIndex);

		dates[0] = (TextView) findViewById(R.id.tv_sunday);
		dates[1] = (TextView) findViewById(R.id.tv_monday);
		dates[2] = (TextView) findViewById(R.id.tv_tuesday);
		dates[3] = (TextView) findViewById(R.id.tv_wednesday);
		dates[4] = (TextView) findViewById(R.id.tv_thursday);
		dates[5] = (TextView) findViewById(R.id.tv_friday);
		dates[6] = (TextView) findViewById(R.id.tv_saturday);

		imv_backtolast.setOnClickListener(this);

		ll_datepicker.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		// Arm is added first, so item 0 means arm and item 1 means disarm, which onChanged and the
		// save path rely on.
		List<String> armdisarm = new ArrayList<String>();
		armdisarm.add(getString(R.string.arm));
		armdisarm.add(getString(R.string.disarm));

		TextPickerAdapter adapter = new TextPickerAdapter(this);
		adapter.setData(armdisarm);
		armPicker.setViewAdapter(adapter);

		DateNumericAdapter hourAdp = new DateNumericAdapter(this, 0, 23);

		DateNumericAdapter minuteAdp = new DateNumericAdapter(this, 0, 59);

		hourPicker.setViewAdapter(hourAdp);
		minutePicker.setViewAdapter(minuteAdp);
		// time1 counts minutes from midnight, so 450 shows hour 7 and minute 30.
		hourPicker.setCurrentItem(mdata.time1 / 60, false);
		minutePicker.setCurrentItem(mdata.time1 % 60, false);

		// The listeners are added after the initial positions are set, so those setCurrentItem
		// calls do not reach onChanged.
		armPicker.addChangingListener(this);
		hourPicker.addChangingListener(this);
		minutePicker.addChangingListener(this);

		updateDateView();

	}

	@Override
	protected void onDestroy() {
		armPicker.removeChangingListener(this);
		hourPicker.removeChangingListener(this);
		minutePicker.removeChangingListener(this);
		super.onDestroy();
	}

	/**
	 * Bit i of flag maps to dates[i], from Sunday at bit 0 to Saturday at bit 6. For example, flag
	 * 0x3E sets bits 1 to 5 and shows Monday to Friday in black, with the other days in light
	 * gray.
	 */
	private void updateDateView() {
		Timeralm mdata = timers.get(timerIndex);
		for (int i = 0; i < 7; i++) {
			if ((mdata.flag & (1 << i))!=0) {
				dates[i].setTextColor(getResources().getColor(R.color.black));
			} else {
				dates[i]
						.setTextColor(getResources().getColor(R.color.lightgray));
			}
		}

	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceID,
			String extraData, short cmdID, short cmdIndex) {
		// Only the auto-arm answer is handled, and it is posted to the handler so the toast and
		// finish run on the handler's thread rather than the thread that delivered the answer.
		switch (cmdID) {
		case ConstantValue.E_tsv_setautoarm:
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorCode;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// arg1 carries the device error code, and 0 means the save succeeded.
			if (msg.arg1 == 0) {
				MyAppContext.makeToast(R.string.ok);
				finish();
			} else {
				MyAppContext.makeToast(R.string.fail);
			}
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Log.i("wheel", "onChanged :oldvalue=" + oldValue + " new =" + newValue);
		if (newValue != oldValue) {
			switch (wheel.getId()) {
			case R.id.armPicker:
				// The arm wheel does not change any field; it only reloads the hour and minute
				// wheels from time1 or time2.
				switch (newValue) {
				// 设防
				case 0: {
					Timeralm mdata = timers.get(timerIndex);
					hourPicker.setCurrentItem(mdata.time1 / 60, true);
					minutePicker.setCurrentItem(mdata.time1 % 60, true);
				}
					break;
				// 撤防
				case 1: {
					Timeralm mdata = timers.get(timerIndex);
					hourPicker.setCurrentItem(mdata.time2 / 60, true);
					minutePicker.setCurrentItem(mdata.time2 % 60, true);
				}
					break;
				}

				break;

			case R.id.hourPicker:
			case R.id.minutePicker: {
				Timeralm mdata = timers.get(timerIndex);
				// The arm wheel's current item decides whether the hour and minute go into the arm
				// or the disarm time.
				int armIndex = armPicker.getCurrentItem();

				if (armIndex == 0) {
					// For example, hour 22 and minute 15 store 22*60+15 = 1335.
					mdata.time1 = hourPicker.getCurrentItem() * 60+ minutePicker.getCurrentItem();
				} else {
					mdata.time2 = hourPicker.getCurrentItem() * 60+ minutePicker.getCurrentItem();
				}
				
			}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.save:
			// The whole timers list is serialized, not just the edited entry, and the command id
			// also serves as the command index.
			sendXmlCmd(ConstantValue.E_tsv_setautoarm, ConstantValue.E_tsv_setautoarm,
					JsonParserCenterConfig.buildAutoArm(
							ConstantValue.E_tsv_setautoarm, timers));
			break;
		case R.id.ll_datepicker:
			// The picker starts from the entry's current flag and reports back through onDateSet
			// with IDENTIFY_ID_DATE.
			MyWeekPicker picker = new MyWeekPicker(this,
					AutoArmSubActivity.this.IDENTIFY_ID_DATE,
					timers.get(timerIndex).flag);
			picker.setWeekDaySetListener(this);
			picker.show();
			break;
		}

	}

	/**
	 * This tag lets onDateSet tell answers from this screen's week picker apart from any other.
	 */
	private final int IDENTIFY_ID_DATE = 1;

	@Override
	public void onDateSet(int identify, int flag) {

		switch (identify) {
		case IDENTIFY_ID_DATE: {
			// keep the stored 0x80 bit, take the weekday bits from the picker
			timers.get(timerIndex).flag = (timers.get(timerIndex).flag&0x80)+flag;
			// For example, a stored flag of 0x81 with a picker flag of 0x06 becomes 0x80+0x06 =
			// 0x86.
			updateDateView();
			break;
		}
		}
	}
}
