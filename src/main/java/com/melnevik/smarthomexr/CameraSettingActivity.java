/*
 * Shows the settings of one camera, named by the "cameraId" intent extra, with its name and last
 * screenshot above a fragment container. The container starts on the settings menu fragment, and
 * clicking a menu item swaps in the time, record or password fragment. The in-app back button
 * returns from a sub-fragment to the menu and closes the activity only from the menu.
 * Password-change result codes from TutkSettingClient are turned into toasts.
 */
package com.melnevik.smarthomexr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.fragments.CameraRecordSettingFrag;
import com.melnevik.smart.fragments.CameraSettingsFragment;
import com.melnevik.smart.fragments.PasswordSettingFrag;
import com.melnevik.smart.fragments.TimeControlFrag;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.tutk.IOTC.TutkSettingClient;

import java.io.File;

public class CameraSettingActivity extends BaseActivity
					implements CameraSettingsFragment.IOnItemClicked, View.OnClickListener,TutkSettingClient.IOnStatusNotifyListener
{
	
	TextView backtolast;
	RelativeLayout fragContainer;
	FragmentManager manager;
	ImageView imv_camera_draft;
	TextView tv_camera_name;
	Fragment currentFrag = null;
	
	/**
	 * The fragments are created once per activity and the same instances are reused on every
	 * switch.
	 */
	TimeControlFrag timeFrag = new TimeControlFrag();
	PasswordSettingFrag passFrag = new PasswordSettingFrag();
	CameraRecordSettingFrag recordFrag = new CameraRecordSettingFrag();
	CameraSettingsFragment settingsFrag = new CameraSettingsFragment();

	private CameraAccount mCameraAccount;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_camera_setting );
		backtolast = (TextView) findViewById( R.id.backtolast );
		imv_camera_draft = (ImageView) findViewById( R.id.imv_camera_draft );
		tv_camera_name = (TextView) findViewById( R.id.tv_camera_name );
		fragContainer = (RelativeLayout) findViewById( R.id.fragContainer );
		
		backtolast.setOnClickListener( this );
		
		settingsFrag.setOnItemClickLisenter( this );
		manager = getFragmentManager();
		// Any fragment already in the container, such as one restored after recreation, is picked
		// up so the first switch removes it instead of stacking a second one.
		currentFrag = manager.findFragmentById( R.id.fragContainer );
		// The menu fragment is added before the extra is checked, so it is committed even when the
		// activity then finishes for a missing id.
		changeToFragment( settingsFrag );
	
		
		String cameraDid = getIntent().getStringExtra( "cameraId" );
		// A null or empty id shows a toast and finishes; the return skips the database lookup.
		if ( cameraDid == null || cameraDid.equals( "" ) )
		{
			MyAppContext.makeToast( R.string.invalidnumber );
			finish();
			return;
		}
		SqlCameraAccouts sql = new SqlCameraAccouts( this );
		mCameraAccount = sql.getCamera( cameraDid );
		tv_camera_name.setText( mCameraAccount.camera_name );
		
		Drawable draw;
		File file = new File( mCameraAccount.screenshoot_fileName );
		// A missing screenshot file or a decoding exception falls back to the default camera
		// drawable.
		if ( file.exists() )
		{
			Bitmap bm;
			try
			{
				bm = BitmapFactory.decodeFile( mCameraAccount.screenshoot_fileName );
				draw = new BitmapDrawable( getResources(), bm );
			}
			catch ( Exception e )
			{
				draw = getResources().getDrawable( R.drawable.defaultcamera );
			}
		}
		else
		{
			draw = getResources().getDrawable( R.drawable.defaultcamera );
		}
		imv_camera_draft.setImageDrawable( draw );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	/**
	 * The old fragment is removed and the new one added in one transaction with no back stack
	 * entry. Stepping back between fragments is therefore handled only by onClick.
	 */
	private void changeToFragment( Fragment frag )
	{
		FragmentTransaction transaction = manager.beginTransaction();
		if ( currentFrag != null )
		{
			transaction.remove( currentFrag );
		}
		transaction.add( R.id.fragContainer, frag );
		// currentFrag is set before the commit, which runs asynchronously, so later checks see the
		// requested fragment straight away.
		currentFrag = frag;
		transaction.commit();
	}
	
	@Override
	public void onItemClicked( int type )
	{
		// Item types not listed here leave the current fragment in place.
		switch ( type )
		{
			case CameraSettingsFragment.e_item_timesetting:
			{
				changeToFragment( timeFrag );
			}
				break;
			case CameraSettingsFragment.e_item_recordsetting:
			{
				changeToFragment( recordFrag );
			}
				break;
			case CameraSettingsFragment.e_item_securitysetting:
			{
				changeToFragment( passFrag );
			}
				break;
		}
	}

	@Override
	public void onClick( View v )
	{
		switch(v.getId())
		{
			case R.id.backtolast:
			{
				// This is a reference comparison against the single settings fragment instance.
				if(currentFrag==settingsFrag )
					finish();
				else
					changeToFragment(settingsFrag);
			}
			break;
		
		}
	}
	
	@Override
	public void onResult( int notify )
	{
		// Codes not listed here are ignored without a toast.
		switch(notify)
		{
			case TutkSettingClient.SET_PASSWORD_OK:
			{
				MyAppContext.makeToast( R.string.set_password_ok );
			}
			break;
			case TutkSettingClient.SET_PASSWORD_NG:
			{
				MyAppContext.makeToast( R.string.fail );
			}
			break;
			case TutkSettingClient.SET_PASSWORD_NO_PERMISSION:
			{
				MyAppContext.makeToast( R.string.unauthorizated );
			}
			break;
			case TutkSettingClient.SET_PASSWORD_PASS_ERR:
			{
				MyAppContext.makeToast( R.string.passworderr );
			}
			break;
			case TutkSettingClient.SET_PASSWORD_PASS_TOO_SIMPLE:
			{
				MyAppContext.makeToast( R.string.toast_input_password_6_16 );
			}
			break;
		}
		
	}
}
