/*
 * Lists sensors and lets the user pick one sensor and one of its actions. Tapping a row is handled
 * outside and arrives through setSelection. That call records the row, clears the chosen action
 * and redraws, and the selected row then shows a radio group of actions built from that sensor
 * type's attributes. A tap on an action button stores the row and command, and
 * getChoosedIdAndAction hands the pair back to the caller.
 */
package com.melnevik.smart.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class TypeChooseAdapter extends BaseAdapter implements View.OnClickListener{
    Context mContext;
    List<DeviceSensor> mData;
    /**
     * -1 means no row is selected, since it matches no position.
     */
    int currentSelection = -1;
    /**
     * setSelection sets this to -1, so after a row change no action button shows as checked unless
     * a command equals -1.
     */
    int selectedAction = 0;
    LayoutInflater mInflater;
    
    public TypeChooseAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    public void setData(List<DeviceSensor> data){
    	mData = data;
    }
    public void setSelection(int index){
    	Log.i("adapter", "setSelection="+index);
    	// Choosing the same row again does nothing, so an action already picked is kept.
    	if (currentSelection != index){
    		currentSelection = index;
    		selectedAction = -1;
    		this.notifyDataSetChanged();
    	}
    }
    /**
     * Returns [row, command], e.g. [2, -1] when row 2 is selected and no action has been picked
     * yet.
     */
    public List<Integer> getChoosedIdAndAction(){
    	List<Integer> result = new ArrayList<Integer>(2);
    	result.add(currentSelection);
    	result.add(selectedAction);
    	return result;
    }
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and convertView is not reused, so the action buttons are
        // rebuilt on each bind.
        View v = mInflater.inflate(R.layout.type_choose_adapter_item, null);
        // The constructor stores the holder as the view's tag, which is read back on the next
        // lines.
        new ViewHolder(v);
        DeviceSensor sensor = (DeviceSensor) getItem(position);
        final ViewHolder vh = (ViewHolder) v.getTag();
        String fileName = "img/dev/" + MyAppContext.device_type_list.getImgName(sensor.type,sensor.subType); 
        if ( fileName!= null ){
            vh.imv_sensor_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
        }
        vh.tv_sensor_number.setText(sensor.index + "");
        vh.tv_sensor_name.setText(sensor.name);
        if( currentSelection == position ){ 
        	if ( vh.rg_actions.getChildCount() > 0 ){
        		vh.rg_actions.setVisibility(View.VISIBLE);
        	}else{
        		// A hidden placeholder button carrying Params(-1,-1) is added first; it gets no
        		// click listener.
        		Params nouse = new Params(-1,-1);
        		RadioButton bt = (RadioButton) mInflater.inflate(R.layout.radio_button, parent, false);
        		bt.setVisibility(View.GONE);
        		bt.setTag(nouse);
        		vh.rg_actions.addView(bt);
        		LinearLayout.LayoutParams rlayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        		rlayout.gravity = Gravity.BOTTOM;
        		// actions and actionCmds are read as parallel arrays: the label at index pairs
        		// with the command at index, so actionCmds needs at least as many entries as
        		// actions.
        		DeviceAttr attr = MyAppContext.device_type_list.getItemByType(sensor.type,sensor.subType);
        		if ( attr != null ){
        			Log.i("adapter","getItem actions="+attr.actions);
        			int index = 0;
        			for ( String actionstr : attr.actions ){
                		RadioGroup.LayoutParams rlayoutp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                		rlayoutp.leftMargin = 16;
                		rlayoutp.rightMargin = 16;
                		rlayoutp.topMargin = 14;
                		rlayoutp.bottomMargin = 14;
                		rlayoutp.gravity = Gravity.CENTER;
                        bt = (RadioButton) mInflater.inflate(R.layout.radio_button, parent, false);
                        bt.setBackgroundResource(R.color.transparent);
                        bt.setText(actionstr);
                        bt.setGravity(Gravity.CENTER);
                        bt.setLayoutParams(rlayoutp);
                        // The top drawable is chosen by matching the label text against localized
                        // strings; see getSensorActionDrawableRes.
                        bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, mContext.getResources().getDrawable(getSensorActionDrawableRes(mContext,actionstr)), null, null) ;
                        Params param = new Params(position,attr.actionCmds[index]);
                        bt.setTag(param);
                        bt.setOnClickListener(this);
                        // The button is checked when its command equals the stored selectedAction,
                        // which keeps the choice visible after a redraw.
                        if( attr.actionCmds[index] == selectedAction)
                        	bt.setChecked(true);
                        else
                        	bt.setChecked(false);
                        vh.rg_actions.addView(bt,rlayoutp);
                        index++;
        			}
        		}		
        	}
        }else{
        	vh.rg_actions.setVisibility(View.GONE);
        }
        return v;
    }
    /**
     * Labels are matched against strings in the current locale, and any label that matches none
     * falls back to act_trigger.
     */
    public static int getSensorActionDrawableRes(Context c, String action){
    	int resId = R.drawable.act_trigger;
    	if  (  action.equals( c.getString(R.string.open) )  ){
    		resId = R.drawable.act_opendoor;
    	}else if  (  action.equals( c.getString(R.string.close) )  ){
    		resId = R.drawable.act_closedoor;
    	}else if  (  action.equals( c.getString(R.string.sos) )  ){
    		resId = R.drawable.act_sos;
    	}else if  (  action.equals( c.getString(R.string.tamper) )  ){
    		resId = R.drawable.act_tamper;
    	}else if  (  action.equals( c.getString(R.string.lowpower) )  ){
    		resId = R.drawable.act_lowpower;
    	}else if  (  action.equals( c.getString(R.string.awayarm) )  ){
    		resId = R.drawable.act_awayarm;
    	}else if  (  action.equals( c.getString(R.string.stayarm) )  ){
    		resId = R.drawable.act_homearm;
    	}else if  (  action.equals( c.getString(R.string.disarm) )  ){
    		resId = R.drawable.act_disarm;
    	}
    	return resId;
    }
    /**
     * Open and any label that matches nothing both map to act_open; close and pause get their own
     * icons.
     */
    public static int getDeviceActionDrawableRes(Context c, String action){
    	int resId = R.drawable.act_open;
    	if  (  action.equals( c.getString(R.string.open) ) ){
    		resId = R.drawable.act_open;
    	}else if  (  action.equals( c.getString(R.string.close) )  ){
    		resId = R.drawable.act_close;
    	}else if  (  action.equals( c.getString(R.string.pause) )  ){
    		resId = R.drawable.act_pause; 
    	}
    	return resId;
    }

    class ViewHolder{
        TextView tv_sensor_name;
        TextView tv_sensor_number;
        ImageView imv_sensor_type;
        RadioGroup rg_actions;
        ViewHolder(View v){
            imv_sensor_type = (ImageView) v.findViewById(R.id.imv_sensor_type);
            tv_sensor_number = (TextView) v.findViewById(R.id.tv_sensor_number);
            tv_sensor_name = (TextView) v.findViewById(R.id.tv_sensor_name);
            rg_actions = (RadioGroup) v.findViewById(R.id.rg_actions);
            v.setTag(this);
        }
    }

	/**
	 * Tag payload of an action button: the row it belongs to and the command it sends.
	 */
	class Params{
		int index;
		int cmd;
		public Params(int index,int cmd){
			this.index = index;
			this.cmd = cmd;
		}
	}
	@Override
	public void onClick(View v) {
        // Only action buttons have this listener, so the tag is always a Params with a real row
        // and command.
        Params param = (Params) v.getTag();
		currentSelection = param.index;
		selectedAction = param.cmd;
		RadioButton rb = (RadioButton) v;
		// The button's parent is the row's radio group, as added in getView.
		RadioGroup rg = (RadioGroup) rb.getParent();
		int count = rg.getChildCount();
		// Unchecks every child of the group, placeholder included, then checks the clicked button,
		// so exactly one button is left checked; no redraw is requested.
		for (int i = 0; i < count; i++) {
			((RadioButton)rg.getChildAt(i)).setChecked(false);
		}
		rb.setChecked(true);
		Log.i("adapter","action:" + selectedAction + " isChecked" + rb.isChecked());
	}

}
