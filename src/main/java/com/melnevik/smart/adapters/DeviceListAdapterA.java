/*
 * Binds DeviceSensor entries to rows from R.layout.lv_item_device. Each row shows the device's
 * index, name and a type image, plus an edit control. The edit control's tag carries the row
 * position, and onClick passes that position with the clicked view to an optional
 * IOnOffClickedListener set through setOnOffClickedListener.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class DeviceListAdapterA extends BaseAdapter implements View.OnClickListener {

	List<DeviceSensor> mdata = null;
	LayoutInflater mInflater;
	IOnOffClickedListener listener = null;

	public DeviceListAdapterA(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<DeviceSensor> data) {
		this.mdata = data;
	}

	public void setOnOffClickedListener(IOnOffClickedListener _listener) {
		this.listener = _listener;
	}

	@Override
	public int getCount() {
		return mdata == null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields null for a null list or for a position at or past the end instead of throwing;
		// getView reads each device through this method.
		return (mdata == null || mdata.size() <= position) ? null : mdata
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item = (LinearLayout) convertView;
		if (convertView == null) {
			item = (LinearLayout) mInflater.inflate(R.layout.lv_item_device,
					null);
		}
		TextView number = (TextView) item
				.findViewById(R.id.tv_device_number);
		TextView tvname = (TextView) item
				.findViewById(R.id.tv_device_name);
		ImageView imvimg = (ImageView) item.findViewById(R.id.imv_deviceimg);
		TextView tvedit = (TextView) item.findViewById(R.id.tv_edit);
		DeviceSensor device = (DeviceSensor) getItem(position);
		// Only an empty name is replaced by the unname string; a null name is passed to setText as
		// it is.
		if (device.name != null && device.name.equals("")) {
			tvname.setText(R.string.unname);
		} else {
			tvname.setText(device.name);
		}

		number.setText("" + device.index);
		// The image path is img/dev/ followed by the name device_type_list gives for the type and
		// subtype, and is loaded through Utils.getImageFromAssetsFile.
		String fileName = "img/dev/"
				+ MyAppContext.device_type_list.getImgName(device.type,
						device.subType);
		if (fileName != null) {
			imvimg.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		// The tag is refreshed on each bind, so a recycled row reports the position it now shows.
		tvedit.setTag(position);
		tvedit.setOnClickListener(this);
		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the edit control is handled, and without a listener the click is dropped.
		case R.id.tv_edit:
			if (listener != null) {
				listener.onEditClicked((Integer) v.getTag(), v);
			}
			break;
		default:
			break;
		}

	}

	public interface IOnOffClickedListener {
		void onEditClicked(int position, View v);
	}

}
