/*
 * Lists scenes by name, each row with a trigger control. A click on the trigger control passes the
 * row position to the listener set through setOnTriggerListener. The listener decides what
 * triggering does.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.smart.data.Scene;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class SceneListAdapter extends BaseAdapter implements View.OnClickListener{
    List<Scene> mdata = null;
    LayoutInflater mInflater;
    /**
     * Stays null until setOnTriggerListener is called, and clicks are ignored until then.
     */
    IOnTriggerClickedListener listener = null;

    public interface IOnTriggerClickedListener{
	void onTriggered(int position);
    }

    public SceneListAdapter(Context context){
    	mInflater = LayoutInflater.from(context);
    }
    public void setData(List<Scene> data){
    	mdata = data;
    }
    public void setOnTriggerListener(IOnTriggerClickedListener _listener){
    	listener = _listener;
    }
    @Override
    public int getCount() {
    	return mdata == null ? 0 : mdata.size();
    }

    @Override
    public Object getItem(int position) {
    	// Returns null for positions past the end instead of throwing.
    	return mdata != null && mdata.size() > position ? mdata.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row is reused as is, so the layout root must be a LinearLayout for both
    	// casts.
    	LinearLayout item = (LinearLayout)convertView;
    	if ( convertView == null ){
    		item = (LinearLayout) mInflater.inflate(R.layout.scene_item_a,null);
    	}
    	Scene scene =  (Scene) getItem(position);
    	TextView tv_name = (TextView) item.findViewById(R.id.tv_scene_name);
    	ImageView imv_name = (ImageView)item.findViewById(R.id.imv_sceneimg);
    	TextView tv_trigger = (TextView) item.findViewById(R.id.tv_trigger);
    	// The scene image is hidden on every row regardless of the scene.
    	imv_name.setVisibility(View.GONE);
    	tv_name.setText(scene.name);
    	// Reset on each bind because a recycled row may have belonged to another position.
    	tv_trigger.setTag(position);
    	tv_trigger.setOnClickListener(this);
    	return item;
    }
	@Override
	public void onClick(View view) {
	    switch(view.getId()){
	    // The position tag set in getView is what the listener receives.
	    case R.id.tv_trigger:
	    	if ( listener != null )
	    		listener.onTriggered((Integer)view.getTag());
	    	break;
	    }
	}
}
