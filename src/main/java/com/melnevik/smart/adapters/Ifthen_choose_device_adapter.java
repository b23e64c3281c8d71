/*
 * Shows devices as a single-choice list: each row has the device type image, its index and name,
 * and a marker on the row equal to the stored selection. The caller sets the data and selection
 * and reads back getSelectedItem. Changing the selection does not redraw rows by itself, so
 * notifyDataSetChanged is needed afterwards for the marker to move.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class Ifthen_choose_device_adapter extends BaseAdapter {
	List<DeviceSensor> mdata = null;
	LayoutInflater mInflater = null;
	Context mContext = null;
	/**
	 * -1 means nothing is selected; getSelectedItem then returns null.
	 */
	int mCurrentSelection = -1;
	public Ifthen_choose_device_adapter(Context ctx){
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	public void setData(List<DeviceSensor> data){
		mdata = data;
	}
	public void setSelection(int selection){
		this.mCurrentSelection = selection;
	}
	public int getSelection(){
		return this.mCurrentSelection;
	}
	/**
	 * Any negative selection returns null; a non-negative one is passed to getItem, so it must lie
	 * inside the list.
	 */
	public Object getSelectedItem(){
		if(mCurrentSelection < 0)
			return null;
		return this.getItem(mCurrentSelection);
	}
	@Override
	public int getCount() {
		return mdata==null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata== null ? null : mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
        ImageView imv_device_type;
        TextView tv_device_number;
        TextView tv_device_name;
        ImageView imv_choose;
        public ViewHolder(View v) {
        	imv_device_type = (ImageView)v.findViewById(R.id.imv_device_type);
        	tv_device_number = (TextView)v.findViewById(R.id.tv_device_number);
        	tv_device_name = (TextView)v.findViewById(R.id.tv_device_name);
        	imv_choose = (ImageView)v.findViewById(R.id.imv_choose);
            v.setTag(this);
        }
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.ifthen_thentype_choose_item, null);
			new ViewHolder(convertView);
		}
		DeviceSensor dev = (DeviceSensor) getItem(position);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// The image file is chosen from the device type and subtype via the shared device type
		// table, under img/dev/.
		String fileName = "img/dev/"+MyAppContext.device_type_list.getImgName(dev.type, dev.subType);
		if(fileName != null){
			holder.imv_device_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		// The index is turned into a string so setText shows the number rather than treating the
		// int as a resource id.
		holder.tv_device_number.setText(""+dev.index);
		holder.tv_device_name.setText(dev.name);
		// Both branches set visibility because a recycled row may still show the marker from the
		// row it drew before.
		if(position == this.mCurrentSelection)
			holder.imv_choose.setVisibility(View.VISIBLE);
		else
			holder.imv_choose.setVisibility(View.GONE);
		return convertView;
	}
}
