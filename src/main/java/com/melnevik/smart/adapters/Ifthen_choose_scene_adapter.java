/*
 * Shows scenes as a single-choice list using the same row layout as the device chooser, with a
 * fixed scene image, the scene index and name, and a marker on the selected row. Selection is
 * stored as a position; setSelection only records it, so the caller must refresh the list for the
 * marker to move.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.smart.data.Scene;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class Ifthen_choose_scene_adapter extends BaseAdapter {
	List<Scene> mdata = null;
	LayoutInflater mInflater = null;
	Context mContext = null;
	int mCurrentSelection = -1;
	public Ifthen_choose_scene_adapter(Context ctx){
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	public void setData(List<Scene> scenes){
		this.mdata = scenes;
	}
	public void setSelection(int selection){
		this.mCurrentSelection = selection;
	}
	public int getSelection(){
		return this.mCurrentSelection;
	}
	public Object getSelectedItem(){
		// Checks both bounds, so a stale selection, e.g. 3 with only three scenes, yields null
		// rather than an exception; it reads mdata.size(), so setData must have been called first.
		return (mCurrentSelection>=0 && mCurrentSelection< mdata.size()) ?this.getItem(mCurrentSelection) : null;
	}
	@Override
	public int getCount() {
		return mdata == null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata == null ? null : mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.ifthen_thentype_choose_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Scene scene = (Scene) getItem(position);
		// Every row gets the same scene image, reloaded from assets on each bind.
		holder.imv_device_type.setImageBitmap(Utils.getImageFromAssetsFile("img/dev/scene.png"));
		// The index is turned into a string so setText shows the number rather than looking up a
		// resource id.
		holder.tv_device_number.setText(""+scene.index);
		holder.tv_device_name.setText(scene.name);
		// Both branches set visibility because a recycled row may still carry the marker from an
		// earlier row.
		if(position == this.mCurrentSelection)
			holder.imv_choose.setVisibility(View.VISIBLE);
		else
			holder.imv_choose.setVisibility(View.GONE);
		return convertView;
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
}
