/*
 * Shows devices as an expandable list so the user can pick which devices, or which nodes of a
 * device, belong to a scene. Each group is one device. A device with more than one node has one
 * child row per node, while a single-node device shows its checkbox on the group row itself.
 * Selections are kept as a bitmask in each item's nSelectedFlag, where bit n stands for node n.
 * Each checkbox tag packs the group and child positions together, and onCheckedChanged unpacks
 * them, sets or clears the bit, then notifies the optional listener.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.SceneDevAdapterItem;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class SceneDevListExpandableAdapter 
	extends BaseExpandableListAdapter 
	implements CompoundButton.OnCheckedChangeListener{
    List<SceneDevAdapterItem> deviceList= new ArrayList<SceneDevAdapterItem>();
    Context mcontext;
    
    
    /**
     * Receives group position, node position and new state after the bitmask has already been
     * updated.
     */
    public interface IOnCheckedChangedListener{
    	void onCheckedChanged(int groupPos, int nodePos, boolean bChecked);
    }
    IOnCheckedChangedListener listener;
    public SceneDevListExpandableAdapter(Context context){
	mcontext = context;
    }
    public void setData( List<SceneDevAdapterItem> _DevList ){
	deviceList =  _DevList;
    }
    public void setOnCheckChangeListener(IOnCheckedChangedListener _listener ){
	listener = _listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
	// Returns the whole device item for the group, not a per-node object.
	return deviceList == null ? null : deviceList.get(groupPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
	    boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused.
        View view = View.inflate(mcontext, R.layout.relay_subview_item, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_relayname);
        CheckBox cb_on = (CheckBox) view.findViewById(R.id.cb_relay);
        SceneDevAdapterItem item = deviceList.get(groupPosition);
        // multi-control devices have fixed names for their nodes
        if ( item.mDev.type == ConstantValue.SensorType.TYPE_MULTIFUN){
            String[] nodeName = {mcontext.getString(R.string.light),
        	    mcontext.getString(R.string.SIREN),
        	    mcontext.getString(R.string.airconditioner)};
            // Nodes past the three fixed names keep the layout's default text.
            if ( childPosition < nodeName.length )
            	tv_name.setText(nodeName[childPosition]);
        }else{
        	tv_name.setText(mcontext.getString(R.string.subnode)+ (childPosition+1));
        }
        // Bit childPosition decides the state, e.g. nSelectedFlag 5 (binary 101) checks nodes 0
        // and 2.
        cb_on.setChecked(  (deviceList.get(groupPosition).nSelectedFlag & (1<<childPosition)) != 0  );
        // Packs positions as group*256+child, e.g. group 3 child 2 gives 770; the child must stay
        // below 256 to survive the &0xFF decode.
        cb_on.setTag( (groupPosition<<8) | childPosition );
        // The listener is attached after setChecked, so setting the initial state on this new view
        // fires no callback.
        cb_on.setOnCheckedChangeListener(this);
        return view;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
	// Devices with 0 or 1 node have no children; a 1-node device is selected from the group row.
	return deviceList.get(groupPosition).mDev.node > 1 ? deviceList.get(groupPosition).mDev.node : 0;
    }
    @Override
    public Object getGroup(int groupPosition) {
	return deviceList.get(groupPosition);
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
        View view = View.inflate(mcontext, R.layout.relay_listview_item, null);
        TextView tv_no = (TextView)view.findViewById(R.id.tv_relay_number);
        TextView tv_name = (TextView)view.findViewById(R.id.tv_relay_name);
        ImageView imv_type = (ImageView)view.findViewById(R.id.imv_relay_type);
        ImageView imv_relaysub = (ImageView)view.findViewById(R.id.imv_relaysub);
        CheckBox cb_relay = (CheckBox)view.findViewById(R.id.cb_relay);
        SceneDevAdapterItem devitem = (SceneDevAdapterItem) getGroup(groupPosition);
        String fileName = "img/dev/" + MyAppContext.device_type_list.getImgName(devitem.mDev.type, devitem.mDev.subType);
        if ( fileName!=null ){
        	imv_type.setImageBitmap(Utils.getImageFromAssetsFile(fileName));
        }
        tv_name.setText(devitem.mDev.name);
        tv_no.setText("" + devitem.mDev.index);

        // Three cases: an expanded multi-node device hides the checkbox, a 0- or 1-node device
        // hides the sub-node icon, and a collapsed multi-node device shows the collapsed icon.
        if ( isExpanded && devitem.mDev.node > 1 ){
        	imv_relaysub.setImageResource(R.drawable.relay_has_sub1);
        	cb_relay.setVisibility(View.GONE);
        }
        else if ( devitem.mDev.node <= 1 ){
        	imv_relaysub.setVisibility(View.GONE);
        	if ( devitem.mDev.node == 1 ){
        		// A single-node device uses child slot 0, so it maps to bit 0 of the same mask.
        		cb_relay.setTag(groupPosition << 8 | 0);
        		cb_relay.setChecked( (devitem.nSelectedFlag & 1 ) == 1  );
        		cb_relay.setOnCheckedChangeListener(this);
        		cb_relay.setVisibility(View.VISIBLE);
        	}else{
        		cb_relay.setVisibility(View.GONE);
        	}
        }
        else{
        	cb_relay.setVisibility(View.GONE);
        	imv_relaysub.setImageResource(R.drawable.relay_has_sub);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
	// Ids are plain positions, so they only stay stable while the list is not reordered.
	return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return false;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	int indexinfo = (Integer) buttonView.getTag();
	// Reverses the packing from getChildView and getGroupView, e.g. 770 gives group 3 and child 2.
	int groupPos = indexinfo>>8;
	int childPos = indexinfo&0xFF;
	SceneDevAdapterItem item = (SceneDevAdapterItem) getGroup(groupPos);
	if ( isChecked ){
		item.nSelectedFlag |= (1 << childPos);
	}else{
		item.nSelectedFlag &= ~(1 << childPos);
	}
	// The listener is optional and is only called after the bit has been changed.
	if ( listener != null ){
    	listener.onCheckedChanged(groupPos, childPos, isChecked);
    }
    }

}
