/*
 * Shows DeviceSensor fingerprint entries, each with an editable name, its raw index, and edit and
 * save buttons. Each button's tag carries its row position, and onClick reads it back. Save first
 * copies the row's name text into the DeviceSensor and then calls the optional IOnButtonClick
 * listener.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class FingerPrintLockListAdp extends BaseAdapter implements View.OnClickListener {
	List<DeviceSensor> data = null;
	LayoutInflater mInflater;
	IOnButtonClick listener = null;
	int editIndex = -1;
	boolean m_showSubmenu;

	public FingerPrintLockListAdp(Context context, boolean showSubmenu) {
		mInflater = LayoutInflater.from(context);
		m_showSubmenu = showSubmenu;
	}
	
	public FingerPrintLockListAdp setData(List<DeviceSensor> data) {
		this.data = data;
		return this;
	}
	
	public void setListener(IOnButtonClick _listener) {
		listener = _listener;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return (data == null || data.size() <= position) ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A ViewHolder is built only on a fresh inflate and stores itself as the view's tag;
		// recycled views get it back with getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fingerprint_lock_item, null);
			holder = new ViewHolder(convertView);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// INVISIBLE keeps the space the submenu arrow takes in the layout, unlike GONE.
		if (m_showSubmenu)
			holder.imv_showsubmenu.setVisibility(View.VISIBLE);
		else
			holder.imv_showsubmenu.setVisibility(View.INVISIBLE);
		
		DeviceSensor fingerp = data.get(position);
		holder.ed_fp_name.setText(fingerp.name);
		holder.ed_fp_name.setTag(position);
		// The "" prefix turns the int into text; setText(int) would take the number as a string
		// resource id.
		holder.tv_fp_index.setText("" + fingerp.index);
		// Tags and listeners are set on every bind, so a recycled row reports the position it now
		// shows, not the one it was inflated for.
		holder.bt_edit.setTag(position);
		holder.bt_edit.setOnClickListener(this);
		holder.bt_save.setTag(position);
		holder.bt_save.setOnClickListener(this);
		
		return convertView;
	}

	class ViewHolder {
		ImageView imv_showsubmenu;
		TextView ed_fp_name;
		TextView tv_fp_index;
		Button bt_edit;
		Button bt_save;
		public ViewHolder(View v) {
			imv_showsubmenu = (ImageView)v.findViewById(R.id.imv_showsubmenu);
			ed_fp_name = (TextView)v.findViewById(R.id.ed_fp_name);
			tv_fp_index = (TextView)v.findViewById(R.id.tv_fp_index);
			bt_edit = (Button)v.findViewById(R.id.bt_edit);
			bt_save = (Button)v.findViewById(R.id.bt_save);
			
			v.setTag(this);
		}
	}

	public interface IOnButtonClick {
		void onEditClicked(int position);
		void onSaveClicked(int position, String newName);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_edit:
			int position = (Integer)v.getTag();
			if (listener != null) {
				listener.onEditClicked(position);
			}
			break;
			
		case R.id.bt_save:
			position = (Integer)v.getTag();
			// The name field is found through the save button's parent, so both must sit in the
			// same ViewGroup. The new name is written into data whether or not a listener is set.
			TextView ed = (TextView)(((ViewGroup)(v.getParent())).findViewById(R.id.ed_fp_name));
			data.get(position).name = ed.getText().toString();
			if (listener != null) {
				listener.onSaveClicked(position, data.get(position).name);
			}
			break;
		}
	}

}
