/*
 * Screen that edits the name and password of one stored camera account. onCreate uses the cameraId
 * extra to load the account from SqlCameraAccouts, shows its id and screenshot, and fills the
 * fields. Save validates the fields, writes them into the account and updates the database, then
 * finishes with result 1. Back finishes with result 0.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;

import java.io.File;

public class EditCameraInfoActivity extends BaseActivity implements View.OnClickListener{

	private EditText ed_camera_name;
	private EditText ed_camera_password;
	private ImageView backtolast;
	private TextView tv_save;
	private ImageView imv_camera_draft;
	private TextView tv_camera_id;
	
	private CameraAccount mCameraAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_camera_info);
		
		backtolast = (ImageView)findViewById(R.id.backtolast);
		tv_save = (TextView)findViewById(R.id.tv_save);
		imv_camera_draft = (ImageView)findViewById(R.id.imv_camera_draft);
		tv_camera_id = (TextView)findViewById(R.id.tv_camera_id);
		ed_camera_name = (EditText)findViewById(R.id.ed_camera_name);
		ed_camera_password = (EditText)findViewById(R.id.ed_camera_password);
		
		backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		Intent intent = getIntent();
		String cameraId = intent.getStringExtra("cameraId");
		// A missing or empty id closes the screen at once, before any database lookup.
		if(cameraId == null || cameraId.equals("")) {
			MyAppContext.makeToast(R.string.invalidnumber);
			finish();
			return;
		}
		
		SqlCameraAccouts sql = new SqlCameraAccouts(this);
		mCameraAccount = sql.getCamera(cameraId);
		
		tv_camera_id.setText(mCameraAccount.p2p_uid);
		
		Drawable draw;
		
		// Falls back to the default camera image when the screenshot file is absent or when
		// decoding throws.
		File file = new File(mCameraAccount.screenshoot_fileName);
		if(file.exists()) {
			try{
				Bitmap bm = BitmapFactory.decodeFile(mCameraAccount.screenshoot_fileName);
				draw = new BitmapDrawable(this.getResources(), bm);
			}catch (Exception e) {
				draw = this.getResources().getDrawable(R.drawable.defaultcamera);
			}
		}
		else {
			draw = this.getResources().getDrawable(R.drawable.defaultcamera);
		}
		imv_camera_draft.setImageDrawable(draw);
		ed_camera_name.setText(mCameraAccount.camera_name);
		ed_camera_password.setText(mCameraAccount.password);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		int what = msg.what;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.backtolast: {
	        	
	        	// Result 0 tells the caller nothing changed; 1 is set only after a successful
	        	// save.
	        	setResult(0);
	        	finish();
	        	break;
	        }
	        case R.id.tv_save: {
	        	// A failed check keeps the screen open so the user can correct the field named in
	        	// the toast.
	        	if( saveParam() ) {
	        		setResult(1);
	        		finish();
	        	}
	        	break;
	        }
        }
	}

	private boolean saveParam() {
		boolean ret = updateParam();
		// The database is written only when both fields passed; otherwise the stored row is left
		// as it was.
		if( ret ) {
			SqlCameraAccouts sql = new SqlCameraAccouts(this);
			sql.updateCamera(mCameraAccount);
		}
		return ret;
	}
	
	private boolean updateParam() {
		boolean valid = false;
		
		// Name is checked first, so with both fields empty only the name toast shows. The account
		// object changes only when both fields are non-empty.
		if(ed_camera_name.getText().length() == 0) {
			MyAppContext.makeToast(R.string.invalidinput);
		}
		else {
			if(ed_camera_password.getText().length() == 0) {
				MyAppContext.makeToast(R.string.pleaseenterpassword);
			}
			else {
				mCameraAccount.camera_name = ed_camera_name.getText().toString();
				mCameraAccount.password = ed_camera_password.getText().toString();
				valid = true;
			}
		}
		
		return valid;
	}
}
