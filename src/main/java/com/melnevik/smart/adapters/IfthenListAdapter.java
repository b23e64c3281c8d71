/*
 * Lists if-then rules as rows, each showing a trigger icon (a timer or a sensor), an action icon
 * (a scene or a device), a combined text and an enable checkbox. setDataEx supplies the rules
 * together with the scene, device and sensor lists that getView searches to turn rule ids into
 * names, images and action names; setData replaces only the rules. Rows are recycled through a
 * ViewHolder kept as the view's tag. Checkbox clicks come back through onClick, which reports the
 * row position and new checked state to the registered IOnEnableChangedListener.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class IfthenListAdapter extends BaseAdapter implements View.OnClickListener{
	List<Ifthen> mdata = null;
	LayoutInflater mInflater = null ;
	List<Scene> msceneList;
	List<DeviceSensor> mdevList;
	List<DeviceSensor> msensorList;
	Context mcontext;
	/**
	 * Receives checkbox toggles; until setOnEnableChangedListener is called it stays null and
	 * clicks are not reported.
	 */
	IOnEnableChangedListener listenr = null;
	
	public IfthenListAdapter(Context ctx){
		this.mcontext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	/**
	 * Must be called before any row whose rule refers to a sensor, scene or device is drawn,
	 * because the lookup helpers iterate these lists directly.
	 */
	public void setDataEx(List<Ifthen> data, List<Scene> slist, List<DeviceSensor> devlist, List<DeviceSensor> sensorList){
		this.mdata = data;
		this.msceneList = slist;
		this.mdevList = devlist;
		this.msensorList = sensorList;
	}
	public void setData(List<Ifthen> data){
		this.mdata = data;
	}
	public void setOnEnableChangedListener(IOnEnableChangedListener _listener){
		listenr = _listener;
	}
	class ViewHolder {
        TextView tv_content;
        CheckBox cb_ifthenenable;
        ImageView imv_iftype;
        ImageView imv_thentype;
        LinearLayout ll_ifthen_time;
        LinearLayout ll_ifthen_date;
        TextView tv_timer;
        TextView tv_date;
        /**
         * Looks up every child once and stores itself as the view's tag, so getView can fetch the
         * same holder when the view is recycled.
         */
        public ViewHolder(View v) {
            tv_content = (TextView)v.findViewById(R.id.tv_content);
            cb_ifthenenable = (CheckBox)v.findViewById(R.id.cb_ifthenenable);
            imv_iftype = (ImageView)v.findViewById(R.id.imv_iftype);
            imv_thentype = (ImageView)v.findViewById(R.id.imv_thentype);
            ll_ifthen_time = (LinearLayout)v.findViewById(R.id.ll_ifthen_time);
            ll_ifthen_date = (LinearLayout)v.findViewById(R.id.ll_ifthen_date);
            tv_timer = (TextView)v.findViewById(R.id.tv_timer);
            tv_date = (TextView)v.findViewById(R.id.tv_date);
            v.setTag(this);
        }
    }
	@Override
	public int getCount() {
		return mdata == null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return (mdata!=null && mdata.size() > position)? mdata.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh view is inflated; the holder attaches itself through setTag, so the result
		// of new is not kept.
		if(convertView == null){
			convertView = (LinearLayout)mInflater.inflate(R.layout.adapter_ifthen_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Ifthen data = (Ifthen) getItem(position);
		// Text is built in two halves, the trigger part first and the action part appended; e.g. a
		// timer rule running a scene gives the formatted hour and minute, two spaces, the scene
		// name, a space and the excute string.
		String content = "";
		//根据ifType的不同 获取不同的content 值
		if(data.ifType == ConstantValue.IFType.TYPE_TIMER){
			//定时器
			content = TsvUtil.formatHourMinute(data.timerHour, data.timerMinute);
			Bitmap ifImage = Utils.getImageFromAssetsFile("img/dev/timer.png");
			// Timer rows show both the time and the date rows, while sensor rows hide them, so
			// each branch sets visibility for the recycled view.
			holder.ll_ifthen_date.setVisibility(View.VISIBLE);
			holder.ll_ifthen_time.setVisibility(View.VISIBLE);
			holder.tv_timer.setText(content);
			holder.tv_date.setText(TsvUtil.getStringFromDateFlag(data.timerFlag));
			holder.imv_iftype.setImageBitmap(ifImage);
		}else if(data.ifType == ConstantValue.IFType.TYPE_SENSOR){
			//传感器
			DeviceSensor sensor = getSensor(data.ifSensorId);
			if(sensor!=null){
				content = sensor.name;
				// Sensor text is its name followed by the action name in parentheses, looked up
				// from the sensor's type and subtype and the rule's ifData.
				content = content+" ("+ getSensorActionName(sensor.type, sensor.subType, data.ifData)+")";
				Bitmap ifImage = Utils.getImageFromAssetsFile("img/dev/"+ 
						MyAppContext.device_type_list.getImgName(sensor.type, sensor.subType));
				holder.ll_ifthen_date.setVisibility(View.GONE);
				holder.ll_ifthen_time.setVisibility(View.GONE);
				holder.imv_iftype.setImageBitmap(ifImage);
			}
		}
		//根据thenType的不同 获取不同的content值
		if(data.thenType == ConstantValue.ThenType.TYPE_SCENE){
			//场景
			Scene scene = getScene(data.thenDevId);
			// When the scene is not found its name is left out, but the scene image below is still
			// set.
			if(scene!=null){
				content = content +"  "+scene.name;
				content=content+" "+this.mcontext.getString(R.string.excute);
			}
			Bitmap thenImage = Utils.getImageFromAssetsFile("img/dev/scene.png");
			holder.imv_thentype.setImageBitmap(thenImage);
		}else if(data.thenType == ConstantValue.ThenType.TYPE_DEVICE){
			//设备
			DeviceSensor dev = getDevice(data.thenDevId);
			if(dev!=null){
				content = content +"  "+dev.name;
				// The device's action name comes from the rule's thenCmdId, resolved through the
				// device's type and subtype.
				content = content + " ("+ getDeviceActionName(dev.type, dev.subType, data.thenCmdId)+") ";
				Bitmap thenImage = Utils.getImageFromAssetsFile("img/dev/"+ 
						MyAppContext.device_type_list.getImgName(dev.type, dev.subType));
				holder.imv_thentype.setImageBitmap(thenImage);
			}
		}
		holder.tv_content.setText(content);
		// enable is stored as an int; only 1 shows as checked.
		holder.cb_ifthenenable.setChecked(data.enable==1);
		// The position is stored on the checkbox so onClick can tell which row was toggled; it is
		// reset on every bind because checkboxes are recycled with their rows.
		holder.cb_ifthenenable.setTag(position);
		holder.cb_ifthenenable.setOnClickListener(this);
		return convertView;
	}
	/**
	 * Linear search on the index field, not the list position; returns the first match or null.
	 */
	private DeviceSensor getSensor(int ifSensorId)
	{
		for(DeviceSensor sensor:msensorList){
			if(ifSensorId == sensor.index)
				return sensor;
		}
		return null;
	}
	private DeviceSensor getDevice(int devId)
	{
		for(DeviceSensor sensor:mdevList){
			if(devId == sensor.index)
				return sensor;
		}
		return null;
	}
	private Scene getScene(int thenDevId) {
		for(Scene s:msceneList){
			if(thenDevId==s.index)
				return s;
		}
		return null;
	}
	/**
	 * Both action-name helpers delegate to the same device type table; they differ only in
	 * parameter names.
	 */
	private String getDeviceActionName(int devtype, int subtype, int actionId){
		return MyAppContext.device_type_list.getActionName(devtype, subtype, actionId);
	}
	private String getSensorActionName(int sensorType, int subtype, int actionId){
		return MyAppContext.device_type_list.getActionName(sensorType, subtype, actionId);
	}
	//接口
	public interface IOnEnableChangedListener{
		void onEnableChanged(int position, boolean isChecked);
	}
	@Override
	public void onClick(View v) {
		// A CheckBox toggles before its click listener runs, so isChecked already gives the new
		// state passed on.
		int position = (Integer) v.getTag();
		CheckBox cb = (CheckBox) v;
		if(listenr != null)
			this.listenr.onEnableChanged(position, cb.isChecked());
	}
}
