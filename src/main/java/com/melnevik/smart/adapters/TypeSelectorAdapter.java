/*
 * Binds a list of DeviceAttr entries to rows inflated from R.layout.areaitem, each row showing an
 * image and the entry's subname. setData must be called before the list is shown, because getView
 * reads the list directly while getCount reports zero for a null list. Rows are recycled through a
 * ViewHolder that stores itself as the row's tag.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.FontsManager;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class TypeSelectorAdapter extends BaseAdapter {	
	LayoutInflater mInflater;	
	List<DeviceAttr> data = null;
	int index = 0;
	
	public TypeSelectorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list by reference and returns this, so the call can be chained after the
	 * constructor.
	 */
	public TypeSelectorAdapter setData( List<DeviceAttr> data ){
		this.data = data;
		return this;
	}
	
	@Override
	public int getCount() {
		return ( data == null ) ? 0:data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return ( data != null && data.size() > position ) ? data.get( position ) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.areaitem, null);
			// The holder registers itself as the view's tag in its own constructor, so the
			// reference need not be kept here.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		DeviceAttr areadata = data.get(position);	
		// The path is img/dev/ plus picname, e.g. picname "x.png" loads "img/dev/x.png".
		String fileName = "img/dev/" + areadata.picname;
		
		if (fileName != null) {
			holder.imv_sensor_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		
		holder.tv_sensor_number.setTypeface(FontsManager.getSegoeWp());
		holder.tv_sensor_name.setTypeface(FontsManager.getSegoeWp());
		
		// Cleared on every bind so a recycled row never keeps text from an earlier item.
		holder.tv_sensor_number.setText("" );
		
		holder.tv_sensor_name.setText(areadata.subname);				
		return convertView;
	}	
	
	class ViewHolder {
		ImageView imv_sensor_type;
		TextView tv_sensor_name;
		TextView tv_sensor_number;
		public ViewHolder(View v) {
			imv_sensor_type=(ImageView)v.findViewById(R.id.imv_sensor_type);
			tv_sensor_name = (TextView)v.findViewById(R.id.tv_sensor_name);			
			tv_sensor_number = (TextView)v.findViewById(R.id.tv_sensor_number);
			v.setTag(this);
		}
	}
}
