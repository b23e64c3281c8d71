/*
 * Shows timer alarm entries as rows, each with two times and an on/off checkbox, and acts as their
 * click and check listener. getView stores the row position in the tag of every interactive view,
 * so the shared callbacks can tell which entry they belong to. Toggling a checkbox sets or clears
 * bit 0x80 of that entry's flag in the shared list, then notifies an optional IOnCheckedChanged
 * listener. A click on the row container starts AutoArmSubActivity with the position as the index
 * extra.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.smart.xmlparser.AlarmCenterConfig;
import com.melnevik.smarthomexr.AutoArmSubActivity;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class AutoArmDisarmListViewAdapter extends BaseAdapter implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	List<AlarmCenterConfig.Timeralm> timerAlarms = null;
	LayoutInflater mInflater;
	Context context = null;
	IOnCheckedChanged listener = null;
	/**
	 * Position most recently toggled or clicked, read back from the view's tag inside the
	 * callbacks.
	 */
	private int curModifyIndex;

	public AutoArmDisarmListViewAdapter(Context context) {
		this.timerAlarms = null;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<AlarmCenterConfig.Timeralm> _timerAlarms) {
		this.timerAlarms = _timerAlarms;
	}

	public List<AlarmCenterConfig.Timeralm> getData() {
		return this.timerAlarms;
	}

	public int getCount() {
		return (timerAlarms == null) ? 0 : timerAlarms.size();
	}

	public Object getItem(int position) {
		return (timerAlarms == null) ? null : timerAlarms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view = (RelativeLayout) convertView;
		if (view == null) {
			view = (RelativeLayout) mInflater.inflate(R.layout.autoarm_item,
					null);
		}

		TextView time1 = (TextView) view.findViewById(R.id.tv_time1);
		TextView time2 = (TextView) view.findViewById(R.id.tv_time2);
		CheckBox open = (CheckBox) view.findViewById(R.id.cb_autoarm);

		// Tags are set before setChecked below, so a check callback fired while a recycled row is
		// rebound reads the position now bound.
		time1.setTag(position);
		time2.setTag(position);
		open.setTag(position);
		view.setTag(position);
		
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		view.setOnClickListener(this);

		// time1 and time2 are minutes, split into hours and minutes; e.g. 545 gives 9 and 5 and
		// shows as 09:05, since values below 10 get a leading zero.
		int hour1, minute1, hour2, minute2;
		hour1 = timerAlarms.get(position).time1 / 60;
		minute1 = timerAlarms.get(position).time1 % 60;
		hour2 = timerAlarms.get(position).time2 / 60;
		minute2 = timerAlarms.get(position).time2 % 60;

		time1.setText("" + (hour1 > 9 ? (hour1 % 24) : ("0" + hour1)) + ":"
				+ (minute1 > 9 ? (minute1 % 60) : ("0" + minute1)));
		time2.setText("" + (hour2 > 9 ? (hour2 % 24) : ("0" + hour2)) + ":"
				+ (minute2 > 9 ? (minute2 % 60) : ("0" + minute2)));
		// Bit 0x80 of flag decides the checkbox state; this adapter is attached as its listener
		// after the state is set.
		open.setChecked((timerAlarms.get(position).flag & 0x80) != 0);
		open.setOnCheckedChangeListener(this);
		
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_autoarm:
			// Only a view with id rl_autoarm opens the editor; other ids, such as the two time
			// labels, fall to the default branch.
			curModifyIndex = (Integer) v.getTag();
			Intent intent = new Intent(context, AutoArmSubActivity.class);
			intent.putExtra("index", curModifyIndex);
			context.startActivity(intent);
			break;
		default:
			break;
			
		}
		
	}

	public interface IOnCheckedChanged {
		void onCheckedChanged(int position, boolean isChecked);
	}

	public void setOnCheckedListener(IOnCheckedChanged _listener) {
		listener = _listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Changes the entry in place in the list given to setData, so holders of that list see the
		// new flag; e.g. flag 0x01 becomes 0x81 when checked and goes back to 0x01 when cleared.
		this.curModifyIndex = (Integer) v.getTag();
		if(isChecked)
		{
			this.timerAlarms.get(curModifyIndex).flag |= 0x80;
		}
		else
		{
			this.timerAlarms.get(curModifyIndex).flag  &= ~0x80;
		}
		if (listener != null) {
			listener.onCheckedChanged(curModifyIndex, isChecked);
		}
	}
}
