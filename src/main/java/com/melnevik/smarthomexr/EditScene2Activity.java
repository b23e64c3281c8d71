/*
 * Second step of adding or editing a scene: it shows the device and node pairs chosen in
 * EditSceneActivity with their actions, and on Save sends the scene to the gateway. The command
 * answer passes through the handler to onHandleMessage. On success that method writes the scene to
 * the local database, inserting in add mode and updating in edit mode, then sets result 1 and
 * closes. On failure it only shows a toast, so the user can save again.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.SceneActionAdapter;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.data.SceneAction;
import com.melnevik.smart.data.SceneDevActionItem;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.xmlparser.JsonParserReturnIndex;
import com.melnevik.smart.xmlparser.JsonParserSceneList;

import java.util.List;

public class EditScene2Activity extends BaseActivity implements View.OnClickListener {

	private static final int OPERATION_OK = 0;
	private static final int OPERATION_FAIL = 1;
	
	ImageView backtolast;
	TextView tv_save, tv_title;
	EditText ed_scene_name;
	ListView lv_device_actionlist;
	List<SceneDevActionItem> mDevList = null;
	/**
	 * Replaced in onCreate by the "mode" extra. Only "ADD_MODE" and "EDIT_MODE" lead to a database
	 * write after success, and any other value is saved through editScene.
	 */
	private String mMode = "ADD_MODE";
	SceneActionAdapter adp = null;
	Scene edit_scene = new Scene();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_step2);
		Intent intent = getIntent();
		// "selected" must be present, since its size is logged right away. "index" falls back to 0
		// for a new scene.
		mDevList = intent.getParcelableArrayListExtra("selected");
		mMode = intent.getStringExtra("mode");
		String name = intent.getStringExtra("name");
		edit_scene.index = intent.getIntExtra("index", 0);

		Log.i("EditScene2Activity", "mDevList.size=" + mDevList.size());
		backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_save = (TextView) findViewById(R.id.save);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ed_scene_name = (EditText) findViewById(R.id.ed_scene_name);
		lv_device_actionlist = (ListView) findViewById(R.id.lv_device_actionlist);
		backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		adp = new SceneActionAdapter(this);
		adp.setData(mDevList);
		lv_device_actionlist.setAdapter(adp);

		ed_scene_name.setText(name);
		
		if (mMode.equals("EDIT_MODE")) {
			tv_title.setText(R.string.editscene);
		} else {
			tv_title.setText(R.string.newscene);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void addNewScene() {
		getDataFromUi();
		// A name that StringFilter changes, meaning one containing characters it strips, is
		// refused with a toast, and nothing is sent.
		if (!TsvUtil.StringFilter(edit_scene.name).equals(edit_scene.name)) {
			MyAppContext.makeToast(R.string.string_no_special_char);
		} else {
			// The command constant fills both the command and index arguments, and onSendCmdAnswer
			// switches on the command id.
			sendXmlCmd(ConstantValue.E_tsv_addScene, ConstantValue.E_tsv_addScene, JsonParserSceneList.buildAddScene(
					ConstantValue.E_tsv_addScene, edit_scene.actionNum, edit_scene.name, edit_scene.actions));
		}
	}

	private void editScene() {
		getDataFromUi();
		if (!TsvUtil.StringFilter(edit_scene.name).equals(edit_scene.name)) {
			MyAppContext.makeToast(R.string.string_no_special_char);
		} else {
			sendXmlCmd(ConstantValue.E_tsv_setSingleScene, ConstantValue.E_tsv_setSingleScene, JsonParserSceneList.buildSetSceneXml(ConstantValue.E_tsv_setSingleScene, edit_scene));
		}
	}
	
	/**
	 * Actions are cleared before being refilled from mDevList, so pressing Save again after a
	 * failure does not duplicate them, and actionNum equals the list size.
	 */
	private void getDataFromUi() {
		edit_scene.name = ed_scene_name.getText().toString();
		edit_scene.actionNum = mDevList.size();
		edit_scene.actions.clear();
		for (SceneDevActionItem item : mDevList) {
			SceneAction action = new SceneAction(item.mDev.index, item.nNode, item.action);
			edit_scene.actions.add(action);
		}
	}

	@Override
	public void onSendCmdAnswer(int statuscode, String deviceId, String extraData, short cmdId, short cmdIdx) {
		switch (cmdId) {
			case ConstantValue.E_tsv_addScene:
			{
				if (statuscode == 0) {
					Message msg = new Message();
					msg.what = OPERATION_OK;
					if (extraData != null) {
						// The gateway reply carries the new scene's index. A result of -1 means
						// none was found, and the index from the intent is kept.
						int index = JsonParserReturnIndex.getIndex(extraData);
						if (index != -1) {
							edit_scene.index = index;
						}
					}
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(OPERATION_FAIL);
				}
			}
			break;
			case ConstantValue.E_tsv_setSingleScene:
			{
				if (statuscode == 0) {
					handler.sendEmptyMessage(OPERATION_OK);
				} else {
					handler.sendEmptyMessage(OPERATION_FAIL);
				}
			}
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case OPERATION_OK:
		{
			MyAppContext.makeToast(R.string.ok);
			// The local database changes only after the gateway has confirmed, so a failed save
			// leaves it as it was.
			if (mMode.equals("ADD_MODE")) {
				// add scene to the database
				SqlScene sql = new SqlScene(this, MyAppContext.getInstance().getUserId_2());
				sql.insertScene(edit_scene, MyAppContext.getInstance().getCurrentNode().getGUID());
				setResult(1);
			} else if (mMode.equals("EDIT_MODE")) {
				SqlScene sql = new SqlScene(this, MyAppContext.getInstance().getUserId_2());
				sql.updateScene(edit_scene, MyAppContext.getInstance().getCurrentNode().getGUID());
				setResult(1);
			}
			finish();
		}
		break;
		case OPERATION_FAIL:
		{
			MyAppContext.makeToast(R.string.fail);
		}
		break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
		{
			// Result 0 keeps step one open, unlike the result 1 set after a successful save.
			setResult(0);
			finish();
		}
		break;

		case R.id.save:
		{
			if (mMode.equals("ADD_MODE")) {
				addNewScene();
			} else {
				editScene();
			}
		}
		break;
		}

	}

}
