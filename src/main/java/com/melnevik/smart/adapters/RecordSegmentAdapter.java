/*
 * Shows a recording schedule as eight rows, one per weekday from Sunday plus an everyday row, each
 * with two time segments taken from a TutkStruct response. setData stores the response and
 * triggers a redraw; getView reads timeSeg by segment then row position and formats each segment's
 * start and end seconds as hour:minute text.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;
import com.tutk.IOTC.TutkStruct;

public class RecordSegmentAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	Context mContext = null;
	TutkStruct.SMsgAVIoctrlResStrc data = null;
	public RecordSegmentAdapter(Context ctx){
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	/**
	 * Must be called before the list is drawn, since getView reads data directly.
	 */
	public void setData(TutkStruct.SMsgAVIoctrlResStrc recordParam){
		this.data = recordParam;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Row count is fixed to match the eight labels in getView, independent of the data.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return this.data.timeSeg[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = (LinearLayout) mInflater.inflate(R.layout.adapter_record_segments, null);
		}
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		TextView tv_seg1 = (TextView) convertView.findViewById(R.id.tv_seg1);
		TextView tv_seg2 = (TextView) convertView.findViewById(R.id.tv_seg2);
		
		// Labels are ordered so position 0 is Sunday and position 7 is the everyday row.
		int[] strSrc = {R.string.sun, R.string.mon, R.string.tue, R.string.wed,
                R.string.thu, R.string.fri, R.string.sat, R.string.everyday };
		tv_date.setText(strSrc[position]);
		// Both branches show the same time range; open equal to 1 shows it in black, any other
		// value in the blue_bg colour.
		if(data.timeSeg[0][position].open==1){
			tv_seg1.setText(tranTimeToStr(data.timeSeg[0][position].beginSec, data.timeSeg[0][position].endSec));
			tv_seg1.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			tv_seg1.setText(tranTimeToStr(data.timeSeg[0][position].beginSec, data.timeSeg[0][position].endSec));
			tv_seg1.setTextColor(mContext.getResources().getColor(R.color.blue_bg));
		}
		if(data.timeSeg[1][position].open==1){
			tv_seg2.setText(tranTimeToStr(data.timeSeg[1][position].beginSec, data.timeSeg[1][position].endSec));
			tv_seg2.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			tv_seg2.setText(tranTimeToStr(data.timeSeg[1][position].beginSec, data.timeSeg[1][position].endSec));
			tv_seg2.setTextColor(mContext.getResources().getColor(R.color.blue_bg));
		}
		return convertView;
	}
	/**
	 * Seconds since midnight become HH:MM text; e.g. 30600 and 64800 give 8 and 30 then 18 and 0,
	 * producing 08:30 -- 18:00. Leftover seconds are dropped.
	 */
	private String tranTimeToStr(int beginSec, int endSec){
		int beginhour = beginSec / 3600;
		int beginmin = (beginSec % 3600)/60;
		int endhour = endSec / 3600;
		int endmin = (endSec % 3600)/60;
		
		return transTime(beginhour)+":"+transTime(beginmin)+" -- "+transTime(endhour)+":"+transTime(endmin);
	}
	private String transTime(int time){
		// Pads one-digit values with a leading zero: 9 becomes 09, while 10 stays 10.
		return time>9  ? ""+time : "0"+time;
	}
}
