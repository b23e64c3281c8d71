/*
 * Binds a list of DeviceSensor entries to rows inflated from R.layout.areaitem. setData replaces
 * the backing list and returns the adapter so calls can be chained. getCount and getItem treat a
 * null list as empty, while getView reads the list directly. Each row shows an image chosen from
 * the sensor's type and subtype, the sensor's index as text, and its name.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.FontsManager;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class AreaListViewAdapter extends BaseAdapter {
	List<DeviceSensor> data = null;
	LayoutInflater mInflater;
	int index = 0;

	public AreaListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list itself, so later changes to that list appear once the list widget
	 * refreshes.
	 */
	public AreaListViewAdapter setData(List<DeviceSensor> data) {
		this.data = data;
		return this;
	}

	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end instead of throwing.
		return ((data != null) && (data.size() > position)) ? data
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a null convertView inflates a new layout, so
		// the child lookups below run on every bind.
		FrameLayout item = (FrameLayout) convertView;
		if (convertView == null) {
			item = (FrameLayout) mInflater.inflate(R.layout.areaitem, null);
		}
		ImageView imv_sensor_type = (ImageView) item
				.findViewById(R.id.imv_sensor_type);
		TextView tv_sensor_name = (TextView) item
				.findViewById(R.id.tv_sensor_name);
		TextView tv_sensor_number = (TextView) item
				.findViewById(R.id.tv_sensor_number);
		DeviceSensor areadata = data.get(position);

		// set img;
		String fileName = "img/dev/"
				+ MyAppContext.device_type_list.getImgName(areadata.type,
						areadata.subType);
		if (fileName != null) {
			imv_sensor_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		// set number;
		tv_sensor_number.setTypeface(FontsManager.getSegoeWp());
		tv_sensor_name.setTypeface(FontsManager.getSegoeWp());
		tv_sensor_number.setText("" + areadata.index);
		// Only an empty name shows the localized unname string; a null name skips this branch and
		// goes to setText unchanged.
		if (areadata.name != null && areadata.name.equals("")) {
			tv_sensor_name.setText(mInflater.getContext().getString(
					R.string.unname));
		} else {
			tv_sensor_name.setText(areadata.name);
		}
		return item;
	}
	boolean isDependentArea(int flag) {
		// True when bit 0x10 of flag is set, e.g. 0x13 gives true and 0x03 gives false.
		return (flag & 0x10) == 0x10;

	}
}
