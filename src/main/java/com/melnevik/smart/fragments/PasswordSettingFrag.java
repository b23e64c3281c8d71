/*
 * Shows two rows; tapping either one opens ModifyCameraPasswordActivity with a "user" extra of
 * "admin" or "guest", so one screen serves both accounts.
 */
package com.melnevik.smart.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnevik.smarthomexr.ModifyCameraPasswordActivity;
import com.melnevik.smarthomexr.R;

public class PasswordSettingFrag extends Fragment implements View.OnClickListener{

	private LinearLayout ll_adminpass,ll_guestpass;
	private Activity mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Captured here and used by onClick to start the activity.
		mContext = this.getActivity();
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container.
		View view = inflater.inflate(R.layout.fragment_camera_password, container, false);
		initComponent(view);
		return view;
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initComponent(View view) 
	{
		// Both ids must exist in fragment_camera_password, or findViewById returns null and
		// setOnClickListener throws.
		ll_adminpass = (LinearLayout)view.findViewById(R.id.ll_adminpass);
		ll_guestpass = (LinearLayout)view.findViewById(R.id.ll_guestpass);
		
		ll_adminpass.setOnClickListener(this);
		ll_guestpass.setOnClickListener(this);
	}

	/**
	 *  事件监听
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{			
		case R.id.ll_adminpass: 
			Intent intent = new Intent(getActivity(),ModifyCameraPasswordActivity.class);
			intent.putExtra("user", "admin");
			mContext.startActivity(intent);
			break;
		case R.id.ll_guestpass:
			Intent intent2 = new Intent(getActivity(),ModifyCameraPasswordActivity.class);
			intent2.putExtra("user", "guest");
			mContext.startActivity(intent2);
			break;
				
		}
	
	}
}
