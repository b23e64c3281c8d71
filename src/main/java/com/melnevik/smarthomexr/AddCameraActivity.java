/*
 * Form screen that collects a camera's ID, name and password and stores them as a camera account
 * in the local database. onCreate fills in the ID from a DID extra when one is given. Tapping save
 * checks the fields through updateParam and, if they pass, inserts a new record and closes the
 * screen. onHandleMessage handles a response message: it parses a camera account from JSON and
 * stores it when its camera_id matches the form's account.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.xmlparser.JsonParserHttpData;

public class AddCameraActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes that onHandleMessage dispatches on, one for a successful response and one for
	 * a failed one.
	 */
	private final static int HTTP_OK = 1;
	private final static int HTTP_FAIL = 2;
	CameraAccount mCameraAccount;
	ImageView backtolast = null;
	ImageView imv_save = null;
	EditText ed_camera_id = null;
	EditText ed_camera_name = null;
	EditText ed_camera_password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_camera);
		ed_camera_id = (EditText) findViewById(R.id.ed_camera_id);
		ed_camera_name = (EditText) findViewById(R.id.ed_camera_name);
		ed_camera_password = (EditText) findViewById(R.id.ed_camera_password);
		imv_save = (ImageView) findViewById(R.id.imv_save);
		backtolast = (ImageView) findViewById(R.id.backtolast);

		String DID = getIntent().getStringExtra("DID");
		if (DID != null)
			ed_camera_id.setText(DID);

		imv_save.setOnClickListener(this);
		backtolast.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.imv_save:
			saveCamera();
			break;
		}
	}

	/**
	 * Builds a fresh mCameraAccount on every call. An empty ID or name shows invalidinput;
	 * otherwise an empty password shows pleaseenterpassword. Only when all three fields are filled
	 * are they copied in and true returned.
	 */
	private boolean updateParam() {
		boolean ret = false;
		mCameraAccount = new CameraAccount();
		if (ed_camera_id.getText().length() == 0 || ed_camera_name.getText().length() == 0) {
			MyAppContext.makeToast(R.string.invalidinput);
		} else {
			if (ed_camera_password.getText().length() == 0) {
				MyAppContext.makeToast(R.string.pleaseenterpassword);
			} else {
				mCameraAccount.password = ed_camera_password.getText().toString();
				mCameraAccount.p2p_uid = ed_camera_id.getText().toString();
				mCameraAccount.camera_name = ed_camera_name.getText().toString();
				mCameraAccount.screenshoot_fileName = "default_camera";
				ret = true;
			}
		}
		return ret;
	}

	private void saveCamera() {
		if (updateParam()) {
			SqlCameraAccouts sql = new SqlCameraAccouts(this);
			// The stored record is rebuilt with P2P_TYPE_ZVIEW and the default_camera image name.
			// The activity closes after insertCamera whatever that call returns.
			CameraAccount dev = new CameraAccount(CameraAccount.P2P_TYPE_ZVIEW, mCameraAccount.camera_name, mCameraAccount.p2p_uid, mCameraAccount.password, "default_camera", 2);
			sql.insertCamera(dev);
			finish();
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case HTTP_OK:
			try {
				// Rebuilds mCameraAccount from the current fields; if they fail the check, its
				// fields stay at the values the constructor gives them.
				updateParam();
				com.melnevik.smart.data.CameraAccount account = JsonParserHttpData
						.getCameraAccount(msg.getData().getString("response"));
				// Nothing is stored or shown unless the parsed account exists, has a nonzero
				// camera_id, and that ID equals the one in mCameraAccount.
				if (account != null && account.camera_id != 0) {
					if (mCameraAccount.camera_id == account.camera_id) {
						mCameraAccount.p2p_type = account.p2p_type;
						mCameraAccount.p2p_uid = account.p2p_uid;
						mCameraAccount.lastStreamTyp = 1;
						SqlCameraAccouts sql = new SqlCameraAccouts(this);
						boolean ret = sql.insertCamera(mCameraAccount);
						if (ret) {
							MyAppContext.makeToast(R.string.ok);
							setResult(0);
							finish();
						} else {
							// A failed insert is reported as already_exist when a camera with the
							// same p2p_uid is found, and as fail otherwise.
							if (sql.getCamera(mCameraAccount.p2p_uid) != null) {
								MyAppContext.makeToast(R.string.already_exist);
							} else
								MyAppContext.makeToast(R.string.fail);
						}
					}
				}
			} catch (Exception e) {
				// Any exception raised while parsing or storing ends here with the fail toast.
				MyAppContext.makeToast(R.string.fail);
				e.printStackTrace();
			}
			break;
		case HTTP_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		}
	}
}
