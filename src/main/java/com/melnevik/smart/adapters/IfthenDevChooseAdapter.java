/*
 * Backs an expandable list for picking one device, or one sub-node of a multi-node device. Devices
 * with a node count above one are groups with that many children; devices with one node have no
 * children and are picked at group level. setSelection stores the chosen group and child, the
 * views mark them with a check image, and getSelection and getNodeIndex read them back. Rows are
 * inflated fresh on every call, with no view reuse.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class IfthenDevChooseAdapter extends BaseExpandableListAdapter {

	List<DeviceSensor> deviceList = new ArrayList<DeviceSensor>();
	/**
	 * Both default to 0, so until setSelection is called, group 0 and child 0 count as selected.
	 */
	int curGroup;
	int curChild;
	Context mcontext;
	
	public IfthenDevChooseAdapter(Context context) {
		mcontext = context;
	}
	
	public void setData(List<DeviceSensor> _DevList)
	{
		deviceList = _DevList;
	}
	
	/**
	 * Every child maps to its group's DeviceSensor; childPosition is not used.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return deviceList == null ? null : deviceList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(mcontext, R.layout.device_subnode_chooseitem, null);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_relayname);
		ImageView imv_choose = (ImageView)view.findViewById(R.id.imv_choose);
		DeviceSensor item = deviceList.get(groupPosition);
		//类型为141时，子节点1、2、3显示为：灯、警号、空调
		if (item.type == ConstantValue.SensorType.TYPE_MULTIFUN){
			String[] nodeName = {
					mcontext.getString(R.string.light), 
					mcontext.getString(R.string.SIREN),
					mcontext.getString(R.string.airconditioner)};
			// Children past the third get no label set here.
			if(childPosition < nodeName.length) tv_name.setText(nodeName[childPosition]);
		} else {
			// Other devices number their children from one: child 0 shows the subnode label
			// followed by 1.
			tv_name.setText(mcontext.getString(R.string.subnode)+(childPosition+1));
		}
		if( groupPosition==curGroup && childPosition ==curChild ) imv_choose.setVisibility(View.VISIBLE);
		else imv_choose.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For example, node 3 gives three children, and node 1 or 0 gives none.
		return deviceList.get(groupPosition).node > 1 ? deviceList.get(groupPosition).node : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  deviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(mcontext, R.layout.device_node_choose, null);
		
		TextView tv_no = (TextView)view.findViewById(R.id.tv_relay_number);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_relay_name);
		ImageView imv_type = (ImageView)view.findViewById(R.id.imv_relay_type);
		ImageView imv_relaysub = (ImageView)view.findViewById(R.id.imv_relaysub);
		ImageView imv_choose = (ImageView)view.findViewById(R.id.imv_choose);
		
		DeviceSensor devitem = (DeviceSensor) this.getGroup(groupPosition);
		
		// The icon file name comes from the device type list, chosen by type and subType, and is
		// loaded from the app assets under img/dev/.
		String  fileName = "img/dev/"+MyAppContext.device_type_list.getImgName(devitem.type,devitem.subType);
		if(fileName!=null) {
			imv_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
		}
		
		tv_name.setText(devitem.name);
		tv_no.setText(devitem.index+"");
		
		// Multi-node groups never show the check, only the expanded or collapsed sub icon. A
		// single-node group shows the check when it is the selected group, whatever curChild is.
		if (isExpanded && devitem.node > 1) {
			imv_relaysub.setImageResource(R.drawable.relay_has_sub1);
			imv_choose.setVisibility(View.GONE);
		} else if ( devitem.node > 1  ){
			imv_choose.setVisibility(View.GONE);
			imv_relaysub.setImageResource(R.drawable.relay_has_sub);
		} else if (devitem.node <= 1) {
			imv_relaysub.setVisibility(View.GONE);
			if(devitem.node == 1 && curGroup == groupPosition)
				imv_choose.setVisibility(View.VISIBLE);
			else imv_choose.setVisibility(View.GONE);

		}
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setSelection(int groupIndex, int childIndex) {
		curGroup = groupIndex;
		curChild = childIndex;
	}
	
	/**
	 * Returns null when curGroup is outside the list; for multi-node devices getNodeIndex gives
	 * the chosen child.
	 */
	public DeviceSensor getSelection() {
		return  (curGroup >= 0  && curGroup<deviceList.size() )?deviceList.get(curGroup):null;
	}
	
	public int getNodeIndex() {
		return curChild;
	}
}
