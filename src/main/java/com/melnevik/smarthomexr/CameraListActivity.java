/*
 * Shows the camera accounts stored in the local database, lets the user add, edit, view, configure
 * or delete them, and keeps each camera's online flag current. onCreate resets the stored online
 * flags, loads the list into the adapter, builds a popup menu with three ways to add a camera, and
 * asks DevicesManage to check every camera's status. Status results arrive as a broadcast or
 * through onUidOnlineResult. Both paths update the matching CameraAccount, write it back through
 * SqlCameraAccouts, and refresh the list by posting a message to the inherited handler. Returning
 * from any child activity started for a result reloads the list from the database and checks
 * status again.
 */
package com.melnevik.smarthomexr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.Constants;
import com.welteren.gcd10000.global.FList;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.CameraListAdapter;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.tutk.IOTC.AVClient;
import com.tutk.IOTC.TutkSettingClient;

import java.util.List;

public class CameraListActivity extends BaseActivity
						implements View.OnClickListener, CameraListAdapter.IOnButtonClicked, AVClient.IOnUidOnlineDetectResult
{
	
	TextView tv_back;
	TextView tv_addnew;
	CameraListAdapter adapter = null;
	private PopupWindow mPopupWindow;
	
	/**
	 * Message codes posted to the handler; each one matches a case in onHandleMessage.
	 */
	private final int UPDATE_LISTVIEW = 1;
	private final int SHOW_TOAST = 2;
	private final int UPDATE_ONLINE_STATUS = 3;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.act_camera_list );
		tv_back = (TextView) findViewById( R.id.backtolast );
		tv_addnew = (TextView) findViewById( R.id.addnew );
		MyListView lv_camera = (MyListView) findViewById( R.id.camera_mylistview );
		lv_camera.setRefreshEnable( false );
		lv_camera.setLoadEnable( false );
		adapter = new CameraListAdapter( this );
		SqlCameraAccouts sql = new SqlCameraAccouts( this );
		// The reset runs before getCameras, so the loaded list carries the reset flags until
		// status results arrive.
		sql.resetCameraOnline();
		List<CameraAccount> data = sql.getCameras();
		adapter.setData( data );
		adapter.setListener( this );
		lv_camera.setAdapter( adapter );
		tv_back.setOnClickListener( this );
		tv_addnew.setOnClickListener( this );
		
		View popupView = getLayoutInflater().inflate( R.layout.menu_add_camera, null );
		// The fourth argument makes the popup focusable, so its content view can receive the key
		// events handled by the listener below.
		mPopupWindow = new PopupWindow( popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true );
		mPopupWindow.setTouchable( true );
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable( new ColorDrawable( 0xFFFFFFFF ) );
		mPopupWindow.setOutsideTouchable( true );
		mPopupWindow.getContentView().setFocusableInTouchMode( true );
		mPopupWindow.getContentView().setFocusable( true );
		mPopupWindow.getContentView().setOnKeyListener( new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				boolean processed = false;
				// Only the first ACTION_DOWN of the menu key counts; repeats and ACTION_UP fall
				// through unprocessed. The event is consumed even when the popup is already
				// hidden.
				if ( keyCode == KeyEvent.KEYCODE_MENU
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN )
				{
					if ( mPopupWindow != null && mPopupWindow.isShowing() )
					{
						mPopupWindow.dismiss();
					}
					processed = true;
				}
				return processed;
			}
		} );
		
		TextView tv_addByUID = (TextView) popupView.findViewById( R.id.tv_add_device );
		tv_addByUID.setOnClickListener( this );
		TextView tv_configure_camera = (TextView) popupView.findViewById( R.id.tv_configure_camera );
		tv_configure_camera.setOnClickListener( this );
		TextView tv_searchLan = (TextView) popupView.findViewById( R.id.tv_search_camera );
		tv_searchLan.setOnClickListener( this );
		
		// The receiver passed here handles the GET_DEVICES_STATE broadcasts that carry the status
		// results requested below.
		Monitor monitor = new Monitor( this );
		monitor.setReceiver( receiver );
		// One status check is requested per stored UID. An empty list requests none, and the
		// stored flags stay as reset.
		for ( int i = 0; i < data.size(); i++ )
		{
			DevicesManage.getInstance().checkStatus( data.get( i ).p2p_uid );
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive( Context arg0, Intent intent )
		{
			String action = intent.getAction();
			Log.e( "camera", "BroadcastReceiver action:" + action );
			// Other actions are only logged.
			if ( action.equals( "com.welteren.gcd10000.GET_DEVICES_STATE" ) )
			{
				String did = intent.getStringExtra( "DID" );
				// A broadcast without a "status" extra is treated as status 0.
				int status = intent.getIntExtra( "status", 0 );
				Log.i( "camera", "GET_DEVICES_STATE status=" + status );
				// FList state is updated only for local devices, but the list-update message is
				// sent in every case.
				if ( FList.getInstance().isLocalDevice( did ) )
				{
					FList.getInstance().setState( did, status );
				}
				Message msg = new Message();
				msg.what = UPDATE_ONLINE_STATUS;
				Bundle data = new Bundle();
				data.putString( "DID", did );
				data.putInt( "status", status );
				msg.setData( data );
				CameraListActivity.this.handler.sendMessage( msg );
			}
		}
	};
	
	@Override
	public void onHandleMessage( Message msg )
	{
		switch ( msg.what )
		{
			case UPDATE_LISTVIEW:
				adapter.notifyDataSetChanged();
				break;
			case SHOW_TOAST:
			{
				MyAppContext
						.makeToast( R.string.unauthorizated );
			}
			break;
			case UPDATE_ONLINE_STATUS:
			{
				String DID = msg.getData().getString( "DID" );
				int status = msg.getData().getInt( "status" );
				List<CameraAccount> accounts = adapter.getData();
				// There is no break, so every account with this UID is updated. For example,
				// status == ONLINE stores online = 1, and any other value stores 0.
				for ( CameraAccount acct : accounts )
				{
					if ( acct.p2p_uid.equals( DID ) )
					{
						acct.online = status == Constants.DeviceState.ONLINE ? 1 : 0;
						SqlCameraAccouts sql = new SqlCameraAccouts( this );
						sql.updateCamera( acct );
					}
				}
				// The refresh runs even when no account matched the DID.
				adapter.notifyDataSetChanged();
			}
				break;
		}
		
	}
	
	@Override
	public void onClick( View arg0 )
	{
		switch ( arg0.getId() )
		{
			case R.id.backtolast:
				finish();
				break;
			case R.id.addnew:
			{
				mPopupWindow.showAsDropDown( arg0 );
			}
				break;
			case R.id.tv_add_device:
			{
				mPopupWindow.dismiss();
				addCameraByAccount();
			}
				break;
			case R.id.tv_configure_camera:
			{
				mPopupWindow.dismiss();
				configureCameraWifi();
			}
				break;
			case R.id.tv_search_camera:
			{
				mPopupWindow.dismiss();
				searchCameraInLan();
			}
				break;
				
		}
	}
	
	private void addCameraByAccount()
	{
		Intent intent = new Intent( this, AddCameraActivity.class );
		// The request codes 2, 3 and 1 are not checked: onActivityResult reloads on any return.
		// configureCameraWifi uses startActivity, so returning from it does not reload the list.
		startActivityForResult( intent, 2 );
	}
	
	private void configureCameraWifi()
	{
		Intent intent = new Intent( this, ConfigureCameraByQrcodeActivity.class );
		startActivity( intent );
	}
	
	private void searchCameraInLan()
	{
		Intent intent = new Intent( this, SearchCameraInLanActivity.class );
		startActivityForResult( intent, 3 );
	}
	
	@Override
	public void onButtonClicked( int index, int type, CameraAccount camera )
	{
		switch ( type )
		{
			case CameraListAdapter.BT_TYPE_MODIFY:
			{
				// The account is read from the adapter by position, not taken from the camera
				// argument.
				CameraAccount account = (CameraAccount) adapter.getItem( index );
				Intent intent = new Intent( this, EditCameraInfoActivity.class );
				intent.putExtra( "cameraId", account.p2p_uid );
				startActivityForResult( intent, 1 );
			}
				break;
			case CameraListAdapter.BT_TYPE_SETTING:
			{
				CameraAccount account = (CameraAccount) adapter.getItem( index );
				// The progress indicator stays up until the session listener's onResult calls
				// dismissProcess.
				waitForProcess();
				checkThePermission( account );
			}
				break;
			case CameraListAdapter.BT_TYPE_LIVEVIEW:
			{
				CameraAccount account = (CameraAccount) adapter.getItem( index );
				Intent intent = new Intent( this, CameraViewActivityA.class );
				intent.putExtra( "cameraId", account.p2p_uid );
				startActivityForResult( intent, 1 );
			}
				break;
		}
	}
	
	private void checkThePermission( final CameraAccount account )
	{
		TutkSettingClient client = TutkSettingClient.getInstance();
		// TutkSettingClient is a shared instance, so this listener replaces any earlier one. It
		// must be set before startSession for the result to reach this account.
		client.setListener( new TutkSettingClient.IOnStatusNotifyListener()
		{
			
			@Override
			public void onResult( int errorCode )
			{
				dismissProcess();
				switch ( errorCode )
				{
					case TutkSettingClient.IS_ADMIN:
						enterCameraSetting( account );
						break;
					case TutkSettingClient.IS_GUEST:
					// Guests and wrong passwords both lead to the unauthorized toast, via the
					// SHOW_TOAST case. Any other code only closes the progress indicator.
					case TutkSettingClient.PASS_ERROR:
					{
						handler.sendEmptyMessage( SHOW_TOAST );
					}
						break;
				}
				
			}
		} );
		// The session always logs in as "admin" with the stored password, so only an admin result
		// opens the settings screen.
		client.startSession( account.p2p_uid, "admin", account.password );
	}
	
	private void enterCameraSetting( CameraAccount account )
	{
		Intent intent = new Intent( this, CameraSettingActivity.class );
		intent.putExtra( "cameraId", account.p2p_uid );
		startActivity( intent );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Log.i( "CameraListActivity", "onActivityResult" );
		// The list is reloaded whatever the request or result code, and a status check is then
		// requested for each camera again.
		SqlCameraAccouts sql = new SqlCameraAccouts( this );
		List<CameraAccount> accounts = sql.getCameras();
		adapter.setData( accounts );
		adapter.notifyDataSetChanged();
		for ( int i = 0; i < accounts.size(); i++ )
		{
			DevicesManage.getInstance().checkStatus( accounts.get( i ).p2p_uid );
		}
	}
	
	/**
	 * Remembered so that the confirm callback can check it against the adapter's current size.
	 */
	private int todelete_index;
	
	@Override
	public void onButtonLongClicked( int index, final CameraAccount camera )
	{
		MyNoticeDialog dialog = new MyNoticeDialog( this );
		Log.i( "CameraListActivity", "onButtonLongClicked index=" + index );
		dialog.setTitle( getString( R.string.title_areyousure ) );
		dialog.setContent( getString( R.string.sure_delete ) );
		dialog.setButtonText( getString( R.string.confirm ), getString( R.string.cancel ) );
		todelete_index = index;
		dialog.setOnResultGet( new MyNoticeDialog.IOnResultListener()
		{
			@Override
			public void onOkClicked()
			{
				// If the list has shrunk, for example index 3 with only 3 items, nothing is
				// deleted. Deletion itself goes by the captured camera object, not by the index.
				if ( todelete_index < adapter.getCount() )
				{
					
					SqlCameraAccouts sql = new SqlCameraAccouts( CameraListActivity.this );
					sql.deleteCamera( camera );
					SqlLocalCameraLinkDevice linkDevice = new SqlLocalCameraLinkDevice();
					// The camera's linked-device records are removed with it before the list is
					// reloaded from the database.
					linkDevice.deleteCameraRecords( camera.p2p_uid );
					List<CameraAccount> data = sql.getCameras();
					adapter.setData( data );
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onMiddleClicked()
			{
			}
			
			@Override
			public void onCancelClicked()
			{
				
			}
		} );
		dialog.show();
	}
	
	@Override
	public void onUidOnlineResult( String uid, boolean online )
	{
		List<CameraAccount> data = adapter.getData();
		// Unlike the broadcast path, this stops at the first matching UID. The list refresh is
		// posted even when nothing matched.
		for ( CameraAccount item : data )
		{
			if ( item.p2p_uid.equals( uid ) )
			{
				item.online = online ? 1 : 0;
				SqlCameraAccouts sql = new SqlCameraAccouts( this );
				sql.updateCamera( item );
				break;
			}
		}
		handler.sendEmptyMessage( UPDATE_LISTVIEW );
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}
	
}
