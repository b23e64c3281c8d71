/*
 * First step of adding or editing a scene: it loads the current node's peripherals from the local
 * database and lets the user mark which nodes of each device take part. Each device's choice is a
 * 64-bit mask in its adapter item, prefilled from the scene's actions in edit mode. Save turns the
 * masks into device and node pairs and merges them with the scene's existing actions. It then
 * hands the list, with name, index and mode, to EditScene2Activity, and a result of 1 from there
 * closes this screen too.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.SceneDevListExpandableAdapter;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.data.SceneAction;
import com.melnevik.smart.data.SceneDevActionItem;
import com.melnevik.smart.data.SceneDevAdapterItem;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.widgets.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends BaseActivity implements View.OnClickListener {

	MyExpandableListView lv_devicelist = null;
	private TextView tv_save = null;
	private TextView tv_title = null;
	private ImageView imv_back = null;
	private EditText ed_scene_name = null;
	private String mMode = "ADD_MODE";
	private SceneDevListExpandableAdapter adp = null;
	private ArrayList<SceneDevAdapterItem> mDevItemList = null;
	private ArrayList<SceneDevActionItem> mDevActionList = null;
	Scene edit_scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_step1);
		Intent intent = getIntent();
		// "mode" must be set, since equals is called on it below. Any value other than "ADD_MODE"
		// is treated as editing and needs a Serializable "scene" extra.
		mMode = intent.getStringExtra("mode");

		lv_devicelist = (MyExpandableListView) findViewById(R.id.lv_devicelist);
		imv_back = (ImageView) findViewById(R.id.backtolast);
		tv_save = (TextView) findViewById(R.id.save);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ed_scene_name = (EditText) findViewById(R.id.ed_scene_name);
		adp = new SceneDevListExpandableAdapter(this);
		SqlPeripheral sql = new SqlPeripheral(this, MyAppContext.getInstance().getUserId_2());
		List<DeviceSensor> devs = sql.getPeripherals(MyAppContext.getInstance().getCurrentNode().getGUID());

		if (mMode.equals("ADD_MODE")) {
			initDeviceItemList(devs);
			edit_scene = new Scene();

			tv_title.setText(R.string.newscene);
		} else {
			edit_scene = (Scene) intent.getSerializableExtra("scene");
			initDeviceitemWithScene(devs, edit_scene);
			tv_title.setText(R.string.editscene);
		}

		adp.setData(mDevItemList);
		imv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		ed_scene_name.setText(edit_scene.name);
		lv_devicelist.setRefreshEnable(false);
		lv_devicelist.setLoadEnable(false);
		lv_devicelist.setAdapter(adp);
		lv_devicelist.setGroupIndicator(null);
	}

	private void initDeviceItemList(List<DeviceSensor> devices) {
		mDevItemList = new ArrayList<SceneDevAdapterItem>(devices.size());
		for (DeviceSensor dev : devices) {
			SceneDevAdapterItem item = new SceneDevAdapterItem();
			item.mDev = dev;
			// An empty mask means no node of this device is selected.
			item.nSelectedFlag = 0;
			mDevItemList.add(item);
		}
	}
	
	private void initDeviceitemWithScene(List<DeviceSensor> devices, Scene scene) {
		mDevItemList = new ArrayList<SceneDevAdapterItem>(devices.size());
		for (DeviceSensor dev : devices) {
			SceneDevAdapterItem item = new SceneDevAdapterItem();
			item.mDev = dev;
			for (SceneAction act : scene.actions) {
				if (act.deviceId == item.mDev.index) {
					// Sets bit nodeId of the mask, so nodeId 3 adds 8. Node ids are expected to be
					// 0 to 63 so they fit the long.
					item.nSelectedFlag |= (1L << act.nodeId);
				}
			}
			mDevItemList.add(item);
		}
	}
	
	/**
	 * Builds a fresh Scene, so deselected pairs simply disappear. A pair that already had an
	 * action keeps it with its stored value, and a new pair gets action value 0. Actions follow
	 * the device list order, then ascending node number.
	 */
	private Scene updateSceneFromList(List<SceneDevAdapterItem> devlist, Scene scene) {
		Scene newscene = new Scene();
		newscene.index = scene.index;
		newscene.name = ed_scene_name.getText().toString();
		ArrayList<SceneDevActionItem> devactlist = new ArrayList<SceneDevActionItem>();
		transToActionList(devlist, devactlist);
		Log.i("device", "devactlist.size="+devactlist.size());
		for (SceneDevActionItem item : devactlist) {
			boolean find = false;
			for (SceneAction act : scene.actions) {
				if (act.deviceId == item.mDev.index 
						&& item.nNode == act.nodeId) {
					find = true;
					newscene.actions.add(act);
					break;
				}
			}
			if (!find) {
				SceneAction act = new SceneAction(item.mDev.index, item.nNode, 0);
				Log.i("device", "newscene.actions.add(act)");
				newscene.actions.add(act);
			}
		}
		
		newscene.actionNum = newscene.actions.size();
		return newscene;
	}

	private void updateActionFromScene(ArrayList<SceneDevActionItem> devactlist, Scene scene) {
		for (SceneAction act : scene.actions) {
			SceneDevActionItem item = new SceneDevActionItem();
			// Every action here came from an item of mDevItemList through updateSceneFromList, so
			// the lookup finds its device.
			item.mDev = findDeviceByIndex(act.deviceId);
			item.nNode = act.nodeId;
			// The value stored in timeoutCmdId becomes the item's action, which step two shows and
			// edits.
			item.action = act.timeoutCmdId;
			devactlist.add(item);
		}
	}

	/**
	 * Linear search that returns the first device with that index, or null.
	 */
	private DeviceSensor findDeviceByIndex(int deviceId) {
		for (SceneDevAdapterItem item : mDevItemList) {
			if (item.mDev.index == deviceId) {
				return item.mDev;
			}
		}
		return null;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast: // 返回上层
		{
			finish();
		}
		break;

		case R.id.save:
		{
			ArrayList<SceneDevActionItem> devlist = new ArrayList<SceneDevActionItem>();
			edit_scene = updateSceneFromList(mDevItemList, edit_scene);
			// The action list for step two is derived from the merged scene, so existing action
			// values carry over.
			updateActionFromScene(devlist, edit_scene);
			// If no node is selected on any device, there is nothing to save, so the user is told
			// and stays here.
			if (devlist.size() == 0) {
				MyAppContext.makeToast(R.string.no_device);
			} else {
				Intent intent = new Intent(this, EditScene2Activity.class);
				Log.i("EditSceneActivity", "devlist.size=" + devlist.size());
				intent.putParcelableArrayListExtra("selected", devlist);
				intent.putExtra("mode", mMode);
				intent.putExtra("name", edit_scene.name);
				intent.putExtra("index", edit_scene.index);

				startActivityForResult(intent, 1);
			}
		}
		break;

		}

	}

	private void transToActionList(List<SceneDevAdapterItem> sceneDevItemlist, ArrayList<SceneDevActionItem> devlist) {
		for (SceneDevAdapterItem item : sceneDevItemlist) {
			Log.i("EditSceneActivity", "item.nSelectedFlag=" + item.nSelectedFlag);
			if (item.nSelectedFlag != 0) {
				// Tests each bit of the 64-bit mask in ascending order. A mask of 5 (bits 0 and 2)
				// yields pairs for nodes 0 and 2, each with action 0.
				for (int node = 0; node < 64; node++) {
					if ((item.nSelectedFlag & (1l << node)) != 0) {
						SceneDevActionItem newItem = new SceneDevActionItem();
						newItem.mDev = item.mDev;
						newItem.nNode = node;
						newItem.action = 0;
						devlist.add(newItem);
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result of 1 from step two means the scene was saved. It is passed up, and this step
		// closes as well.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}

}
