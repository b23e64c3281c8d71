/*
 * Turns HistoryRecord items into rows that show a localized weekday above hour and minute, a
 * localized month above the day of the month, and the event text in gray. setData swaps the list
 * and redraws. setDataEx builds the list from HistoryLog entries, with the text from
 * Alarmservice.buildNotificationMessage, and does not redraw, so a list already on screen needs
 * notifyDataSetChanged afterwards.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.data.HistoryLog;
import com.melnevik.smart.data.HistoryRecord;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter
{
	List<HistoryRecord> data = null;
	LayoutInflater mInflater;

	public HistoryRecordAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return (data != null && data.size() > position) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Resources rs = MyAppContext.getInstance().getResources();
		
		HistoryRecord record = (HistoryRecord)getItem(position);
		LinearLayout item = (LinearLayout)convertView;
		if (convertView == null)
			item = (LinearLayout) mInflater.inflate(R.layout.history_listitem, null);

		TextView tv_historytime = (TextView) item.findViewById(R.id.tv_historytime);
		TextView tv_historydate = (TextView) item.findViewById(R.id.tv_historydate);
		TextView tv_eventdesc = (TextView) item.findViewById(R.id.tv_eventdesc);

		tv_historytime.setText(Utils.getFormatTime(record.timeSince1970));

		// Month is used as a zero-based index into monthSrd, and weekday as one-based into
		// weekSrd, so month 0 gives January and weekday 1 gives Sunday.
		int month = Utils.getMonth(record.timeSince1970);
		int dayInMonth = Utils.getDay(record.timeSince1970);
		int weekday = Utils.getDayInWeek(record.timeSince1970);
		String time = Utils.getHourMinute(record.timeSince1970);

		int weekSrd[] = {
				R.string.sun, R.string.mon, R.string.tue, R.string.wed,
				R.string.thu, R.string.fri, R.string.sat } ;

		// Weekday and time go on two lines, split by CRLF.
		tv_historytime.setText(rs.getString(weekSrd[weekday-1]) + "\r\n" + time);

		int monthSrd[] = {
				R.string.January, R.string.February, R.string.March,
				R.string.April, R.string.May, R.string.June, R.string.July,
				R.string.Augest, R.string.September, R.string.October,
				R.string.November, R.string.December };
		// For example, month 2 and day 14 show March over 14.
		tv_historydate.setText(rs.getString(monthSrd[month]) + "\r\n" + dayInMonth);

		tv_historytime.setTextColor(rs.getColor(R.color.gray));
		tv_eventdesc.setTextColor(rs.getColor(R.color.gray));
		tv_eventdesc.setText(record.record);

		return item;
	}

	public void setData(List<HistoryRecord> recordList) {
		data = recordList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * An empty logList gives an empty, non-null list, so getCount returns 0.
	 */
	public void setDataEx(List<HistoryLog> logList, String devName) {
		data = new ArrayList<HistoryRecord>();
		
		for(HistoryLog log : logList) {
			HistoryRecord record = new HistoryRecord();
			// Built records are marked read. Each log's type, three parameters and sensor name,
			// plus the shared device name, produce the text.
			record.isRead = true;
			record.timeSince1970 = log.timeSince1970;
			record.record = Alarmservice.buildNotificationMessage(log.type, log.param1, log.param2, log.param3, log.sensorName, devName);
			data.add(record);
		}
	}
}
