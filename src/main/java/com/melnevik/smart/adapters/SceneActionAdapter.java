/*
 * Shows the actions a scene will apply to each device and lets the user change them in place. Each
 * row's layout is picked by device type: curtains and sliding windows get close/open/pause radio
 * buttons, and every other type gets an on/off checkbox. getView stores the row position in the
 * tag of each control. onClick reads that position back and writes the new value into that item's
 * action field. The caller's list is therefore updated directly, and the caller reads the chosen
 * actions from its own list.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.SceneDevActionItem;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class SceneActionAdapter extends BaseAdapter implements View.OnClickListener{
    Context mContext;
    /**
     * Held by reference from setData, so the action changes made in onClick are visible to whoever
     * owns the list.
     */
    List<SceneDevActionItem> mdata = null;
    
    /**
     * Type ids returned by getItemViewType; ListView requires each to be below getViewTypeCount
     * (5), and the largest id here is 4.
     */
    final int TYPE_NORMAL = 1;
    final int TYPE_WINDOW = 2;
    final int TYPE_TV  = 3;
    final int TYPE_AIRC = 4;
    LayoutInflater inflater;
    public SceneActionAdapter(Context context){
	mContext = context;
    }
    public void setData(List<SceneDevActionItem> data){
	mdata = data;
    }
    
    @Override
    public int getItemViewType(int position){
	SceneDevActionItem item = mdata.get(position);
	// Any device type not matched below falls back to the on/off row.
	int type = TYPE_NORMAL;
	switch(item.mDev.type){
	case ConstantValue.SensorType.TYPE_CURTAIN:
	case ConstantValue.SensorType.TYPE_SLIDINGWIN:
	    type = TYPE_WINDOW;
	    break;
	case ConstantValue.SensorType.TYPE_AIRCON:
	    type = TYPE_AIRC;
	    break;
	case ConstantValue.SensorType.TYPE_TV:
	    type = TYPE_TV;
	    break;
	}
	return type;
    }
    @Override
    public int getViewTypeCount(){
	return 5;
    }
    @Override
    public int getCount() {
	return mdata==null ? 0 : mdata.size();
    }
    @Override
    public Object getItem(int position) {
	return mdata==null || position>=mdata.size() ? null : mdata.get(position);
    }
    @Override
    public long getItemId(int position) {
	return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolderNormal vh = null;
	ViewHolderWindow vhw = null;
	int type = getItemViewType(position);

	// ListView only hands back a convertView of the same view type, so the holder cast in the else
	// branch matches the layout inflated here; TV, air-conditioner and normal rows share one
	// layout and holder.
	if (convertView == null){
	    inflater = LayoutInflater.from(mContext);
	    switch(type){
	    case TYPE_AIRC:
	    case TYPE_TV:
	    case TYPE_NORMAL:
		convertView = inflater.inflate(R.layout.normal_onoff_item, null);
		vh = new ViewHolderNormal();
		vh.imv_type = (ImageView)convertView.findViewById(R.id.imv_type);
		vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		vh.cb_onoff = (CheckBox)convertView.findViewById(R.id.cb_onoff);
		convertView.setTag(vh);
		break;
	    case TYPE_WINDOW:
		convertView = inflater.inflate(R.layout.sliding_window_item, null);
		vhw = new ViewHolderWindow();
		vhw.imv_type = (ImageView)convertView.findViewById(R.id.imv_type);
		vhw.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		vhw.rg_action = (RadioGroup)convertView.findViewById(R.id.rg_slidingwin_action);
		vhw.rb_close = (RadioButton)convertView.findViewById(R.id.rb_close);
		vhw.rb_open = (RadioButton)convertView.findViewById(R.id.rb_open);
		vhw.rb_pause = (RadioButton)convertView.findViewById(R.id.rb_pause);
		convertView.setTag(vhw);
		break;
	    }
	}else{
	    switch(type){
	    case TYPE_AIRC:
	    case TYPE_NORMAL:
	    case TYPE_TV:
		vh = (ViewHolderNormal) convertView.getTag();
		break;
	    case TYPE_WINDOW:	
		vhw = (ViewHolderWindow) convertView.getTag();
		break;
	    default:
		break;
	    }
	}
	// Fetched through getItem, which returns null past the end of the list; position comes from
	// ListView so it is within getCount.
	SceneDevActionItem item = (SceneDevActionItem) getItem(position);
	switch(type){
	case TYPE_TV:
	case TYPE_AIRC:
	case TYPE_NORMAL:
	    // The position tag lets onClick find the item, and it is reset on every bind because a
	    // recycled row may have shown another position.
	    vh.cb_onoff.setTag(position);
	    vh.cb_onoff.setOnClickListener(this);	    	
	    String fileName = "img/dev/" + MyAppContext.device_type_list.getImgName(item.mDev.type, item.mDev.subType);
	    if ( fileName !=null ){
		vh.imv_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
	    }
	    // Multi-node devices get a 1-based node label, e.g. nNode 0 on a 3-node device is shown as
	    // name, the subnode string, then 1.
	    if ( item.mDev.node > 1){
		vh.tv_name.setText(item.mDev.name + " " + mContext.getString(R.string.subnode) + (item.nNode+1));
	    }else{
		vh.tv_name.setText(item.mDev.name);
	    }
	    // Only action 1 shows as on; 0 or any other value shows off.
	    vh.cb_onoff.setChecked( item.action == 1 ? true : false );
	    break;
	case TYPE_WINDOW:
	    vhw.rb_close.setTag(position);
	    vhw.rb_open.setTag(position);
	    vhw.rb_pause.setTag(position);
	    vhw.rb_close.setOnClickListener(this);
	    vhw.rb_open.setOnClickListener(this);
	    vhw.rb_pause.setOnClickListener(this);
	    fileName = "img/dev/" + MyAppContext.device_type_list.getImgName(item.mDev.type, item.mDev.subType);
	    if ( fileName != null ){
		vhw.imv_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
	    }
	    vhw.tv_name.setText(item.mDev.name);
	    // 0 checks close, 1 checks open, 2 checks pause; any other value changes no button.
	    switch(item.action){
	    case 0:
		vhw.rb_close.setChecked(true);
		break;
	    case 1:
		vhw.rb_open.setChecked(true);
		break;
	    case 2:
		vhw.rb_pause.setChecked(true);
		break;
	    }
	    break;
	}

	return convertView;
    }
	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, used as an index into mdata, so the list must
		// not be reordered or shrunk between binding and the click.
		int index = (Integer) v.getTag();
		SceneDevActionItem item = mdata.get(index);
		CheckBox cb_onoff;
		switch(v.getId()){
        case R.id.cb_onoff:
	    	cb_onoff = (CheckBox)v;
        	// CheckBox has already toggled itself when the click listener runs, so isChecked gives
        	// the new state: 1 for on, 0 for off.
        	item.action = cb_onoff.isChecked() ? 1 : 0;
        	break;
	    case R.id.rb_close:
		Log.i("onCheckedChanged", "window close index=" + index);
		item.action = 0;/*close*/
		break;
	    case R.id.rb_open:
		Log.i("onCheckedChanged", "window open index=" + index);
		item.action = 1;/*open*/
		break;
	    case R.id.rb_pause:
		Log.i("onCheckedChanged", "window pause index=" + index);
		item.action = 2;/*stop*/
		break;
        
		}
	
	}

	/**
	 * Cached child views of the on/off row, stored as the row's tag.
	 */
	class ViewHolderNormal{
	TextView tv_name;
	CheckBox cb_onoff;
	ImageView imv_type;
    }
    /**
     * Cached child views of the window row; rg_action is looked up but the buttons are checked
     * individually.
     */
    class ViewHolderWindow{
    	TextView tv_name;
    	ImageView imv_type;
    	RadioGroup rg_action;
    	RadioButton rb_close;
    	RadioButton rb_open;
    	RadioButton rb_pause;
    }
}
