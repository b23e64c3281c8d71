/*
 * Fills a dialog list from device ID strings: each row looks up its device node by ID and the
 * currently selected node from the app-wide context, then shows an online or offline icon, the
 * device name and a mark when the row's node has the same GUID as the current one. Views are found
 * anew on every bind, with no holder.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class MyAlertDialogAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	private LayoutInflater inflater;

	public MyAlertDialogAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// The inflater is fetched from the context on each call rather than once in the
		// constructor.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		DeviceNode node = MyAppContext.getInstance().getNodeByDeviceID(items.get(position));
		DeviceNode curnode = MyAppContext.getInstance().getCurrentNode();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_alertdialog_item, null);
		}

		ImageView myad_headicon_imageview = (ImageView) convertView
				.findViewById(R.id.myad_headicon_imageview);
		TextView myad_nickname_textview = (TextView) convertView
				.findViewById(R.id.myad_nickname_textview);
		TextView myad_betrack_imageview = (TextView) convertView
				.findViewById(R.id.myad_betrack_imageview);

		// If either node is missing, the row is returned without updating its icon, name or mark.
		if(node != null && curnode != null){
			
			// 在线或者是离线来设置头像所对应的背景
			Drawable drawable = null;
			// Only the string "0" counts as offline; any other value shows the online icon.
			if (node.getOnline().equals("0")) {	
				drawable = context.getResources().getDrawable(R.drawable.ic_offline);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.ic_online);			
			}
			myad_headicon_imageview.setImageDrawable(drawable);
	
			String deviceName = node.getDeviceName();
			
			myad_nickname_textview.setText(deviceName);
			
			// Mark the currently selected device
			if (curnode.getGUID().equals(node.getGUID())) {
				myad_betrack_imageview.setVisibility(View.VISIBLE);
			} else {
				myad_betrack_imageview.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
