/*
 * Lists the devices a LAN search returned, showing each one's did. update swaps in a whole new
 * list and redraws the rows.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;
import com.welteren.gcd10000.entity.DeviceVO;

import java.util.List;

/**
 * Rows of the cameras a LAN search found, each shown by its device id.
 */
public class LanScanAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<DeviceVO> list;

	public LanScanAdapter(Context context, List<DeviceVO> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void update(List<DeviceVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any search result. The list
		// calls getItem and getView only for positions below this count.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used as it is; only its text is set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_device_search_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getDid());
		return convertView;
	}
}
