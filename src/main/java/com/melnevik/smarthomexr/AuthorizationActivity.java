/*
 * Shows the family members of the current device and lets the user switch the current device,
 * rename a device, or authorize a user for it. Authorization takes a user ID typed into a text
 * dialog or a phone number picked from contacts. The bind runs on a background thread through
 * clientJNI, and its result is posted to MyHandler, which updates the views on the UI thread. The
 * activity registers as a user-list listener in onCreate and removes itself in onDestroy; list
 * changes, rename replies and bind results all arrive as handler messages.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.FamilyMemberAdapter;
import com.melnevik.smart.adapters.MyAlertDialogAdapter;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.utils.CallbackUtil;
import com.melnevik.smart.widgets.MyAlertDialog;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class AuthorizationActivity extends Activity implements View.OnClickListener, CallbackUtil.OnMethodCallback,
		MyAppContext.IAPPUserListChangedListener, MyListView.OnRefreshListener, MyTextEntryDialog.IOnTextSetListener {
	private MyProgressDialog progressDialog;
	Context context;
	/**
	 * What codes for MyHandler: rename result, bind result and family list change.
	 */
	static final int ON_MODIFY_DEVNAME = 7;
	static final int ON_AUTHORIZE_DEV_TO_USER = 8;
	static final int ON_USER_FAMILY_CHANGED = 9;
	/**
	 * Request code for the contacts picker, checked in onActivityResult.
	 */
	static final int AUTHORIZE_DEV_TO_USER = 105;
	/**
	 * Identifiers given to MyTextEntryDialog and returned in onTextSet, so the rename entry can be
	 * told apart from the user ID entry.
	 */
	static final int TXP_CHANGE_DEV_NAME = 1;
	static final int TXP_AUTHORIZETION_ID = 2;
	private MyAlertDialog switchDeviceDialog;
	private CallbackUtil mBridge;
	Button family_member_authorize_button;
	FamilyMemberAdapter adapter;
	MyHandler handler;
	MyListView family_menber_mylistview;
	LinearLayout family_member_switch_llayout;
	TextView family_member_nickname_textview;

	void log(String msg) {
		Log.i("Authorization", msg);
	}

	/**
	 * GUID of the device being renamed. It is set on long press and read when the new name arrives
	 * in onTextSet.
	 */
	private String toChangeDeviceId = null;
	private ImageView imv_backtolast = null;
	/**
	 * Phone numbers of the picked contact, and the ID or number to bind. curNumber is written on
	 * the UI thread and read by the bind thread.
	 */
	String[] numberList = null;
	String curNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member_layout);
		context = this;
		handler = new MyHandler(this);
		family_menber_mylistview = (MyListView) findViewById(R.id.family_menber_mylistview);
		adapter = new FamilyMemberAdapter(this);
		family_menber_mylistview.setAdapter(adapter);
		family_menber_mylistview.setLoadEnable(false);
		family_menber_mylistview.setOnRefreshListener(this);

		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		family_member_switch_llayout = (LinearLayout) findViewById(R.id.family_member_switch_llayout);
		family_member_nickname_textview = (TextView) findViewById(R.id.family_member_nickname_textview);
		family_member_authorize_button = (Button) findViewById(R.id.family_member_authorize_button);

		family_member_switch_llayout.setOnClickListener(this);
		family_member_authorize_button.setOnClickListener(this);
		imv_backtolast.setOnClickListener(this);
		updateView();
		MyAppContext.getInstance().addUserListChangedListener(this);
	}

	/**
	 * Does nothing when there is no current node. Otherwise it reloads the member list and device
	 * name. The authorize button shows only when the user is admin of the current device;
	 * INVISIBLE keeps its space in the layout.
	 */
	private void updateView() {
		DeviceNode node = MyAppContext.getInstance().getCurrentNode();
		if (node != null) {
			adapter.setData(MyAppContext.getInstance().getCurFamilyMemberList());
			adapter.notifyDataSetChanged();
			family_member_nickname_textview.setText(node.getDeviceName());
			family_member_authorize_button.setVisibility(MyAppContext.getInstance().isAdminOfCurrentDev() ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		MyAppContext.getInstance().removeUserListChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.family_member_switch_llayout:
			doSwitchDevice();
			break;
		case R.id.family_member_authorize_button:
			doAuthorize();
			break;
		}
	}

	/**
	 * Creates the device chooser over the device list and routes its press and long-press
	 * callbacks here through the shared CallbackUtil. The dialog is assigned before the callbacks
	 * are registered, so doPressMethod and the ON_MODIFY_DEVNAME case can use it.
	 */
	protected void doSwitchDevice() {
		List<String> mylist = MyAppContext.getInstance().getDeviceList();
		MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(this, mylist);
		switchDeviceDialog = new MyAlertDialog(this);
		switchDeviceDialog.setAdapter(adapter);
		mBridge = CallbackUtil.getInstance();
		mBridge.setOnMethodCallback(this);
	}

	@Override
	public void doPressMethod(int which) {
		DeviceNode currentNode = MyAppContext.getInstance().getNodeByIndex(which);
		if (currentNode != null) {
			if (MyAppContext.getInstance().setCurrentNode(currentNode.getGUID()))
				;
		}
		// Runs whether or not setCurrentNode succeeded, so the screen shows whichever node is now
		// current.
		updateView();

		switchDeviceDialog.dismiss();
	}

	@Override
	public void doLongPressMethod(int which) {
		DeviceNode node = MyAppContext.getInstance().getNodeByIndex(which);
		// Remembers the GUID so onTextSet can rename the right device after the dialog returns.
		toChangeDeviceId = node.getGUID();

		MyTextEntryDialog pick = new MyTextEntryDialog(this, TXP_CHANGE_DEV_NAME, getString(R.string.title_changedevname),
				node.getDeviceName());
		pick.setOnTextSetListener(this);
		pick.show();
	}

	private void doAuthorize() {
		MyTextEntryDialog pick = new MyTextEntryDialog(context, TXP_AUTHORIZETION_ID, getString(R.string.title_enter_userid), "");
		pick.setOnTextSetListener(this);
		pick.show();
	}

	protected void doAuthorizeDevFromContacts() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, AUTHORIZE_DEV_TO_USER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AUTHORIZE_DEV_TO_USER && resultCode == Activity.RESULT_OK) {
			if (data == null)
				return;
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// Reads the picked contact's _id, then queries every phone number stored for that
			// contact ID.
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));

			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			// With no numbers, nothing happens. With one number, it is bound straight away. With
			// several, for example two, a chooser lists both and the chosen one is bound.
			if (phone.getCount() > 0) {
				numberList = new String[phone.getCount()];
				int i = 0;
				while (phone.moveToNext()) {
					numberList[i] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					log(numberList[i]);
					i++;
				}
				if (i > 1) {
					new AlertDialog.Builder(AuthorizationActivity.this).setItems(numberList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							curNumber = numberList[which];
							log(curNumber);
							doAuthorizeDevFromUserID();
						}

					}).create().show();
				} else {
					curNumber = numberList[0];
					doAuthorizeDevFromUserID();
				}
			}
		}
	}

	protected void doAuthorizeDevFromUserID() {
		// The progress dialog times out after 8000 with a toast. The thread below returns without
		// posting when the server is unreachable or no device is current, so in those cases only
		// the timeout closes the dialog.
		progressDialog = MyProgressDialog.createProgressDialog(AuthorizationActivity.this, false, 8000,
				new MyProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null) {
							Toast.makeText(context, getString(R.string.toast_operation_timeout), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});

		progressDialog.show();

		// bind the current device to the entered user in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!MyAppContext.isConnectedToServer(true))
					return;

				DeviceNode curDev = MyAppContext.getInstance().getCurrentNode();
				if (null == curDev) {
					return;
				}

				// Blocking native call made off the UI thread. The result code and return string
				// are passed to MyHandler rather than touching views here.
				int ret = clientJNI.TSV_C_BindDeviceToUser(MyAppContext.getInstance().hLoginId,
						MyAppContext.getInstance().getCurrentNode().getGUID(), curNumber, 0, 5000);

				String returnStr = clientJNI.TSV_C_GetBindReturnStr();

				Message msg = new Message();
				msg.what = ON_AUTHORIZE_DEV_TO_USER;
				msg.arg1 = ret;
				Bundle data = new Bundle();
				data.putString("returnstr", returnStr);
				data.putString("curNumber", curNumber);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onUserListChanged(String groupName) {
		Message msg = new Message();
		msg.what = ON_USER_FAMILY_CHANGED;
		Bundle data = new Bundle();
		data.putString("groupname", groupName);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks again for the current device's group. The refresh indicator is
		// completed in the ON_USER_FAMILY_CHANGED case.
		DeviceNode node = MyAppContext.getInstance().getCurrentNode();
		if (node != null) {
			MyAppContext.getInstance().refreshGroup(node.getGUID());
		}
	}

	@Override
	public void onTextSet(int identify, String content) {
		switch (identify) {
		case TXP_CHANGE_DEV_NAME:
			MyAppContext.getInstance().ModifyDeviceName(toChangeDeviceId, content, handler, ON_MODIFY_DEVNAME);
			break;
		case TXP_AUTHORIZETION_ID:
			curNumber = content;
			doAuthorizeDevFromUserID();
			break;
		}
	}
	
	/**
	 * Static, and holds the activity only weakly, so pending messages do not keep a finished
	 * activity alive; messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<AuthorizationActivity> mActivity;

		MyHandler(AuthorizationActivity activity) {
			mActivity = new WeakReference<AuthorizationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AuthorizationActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			String authPromptStr;
			switch (msg.what) {
			// Rebuilds the chooser's adapter from the device list so that a renamed device shows
			// its new name.
			case ON_MODIFY_DEVNAME: {
				List<String> mylist = MyAppContext.getInstance().getDeviceList();
				MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(theActivity, mylist);
				theActivity.switchDeviceDialog.setAdapter(adapter);
			}
				break;
			case ON_AUTHORIZE_DEV_TO_USER:
				if (null != theActivity.progressDialog) {
					theActivity.progressDialog.dismiss();
				}
				// A result of 57619 or 0 counts as a successful bind and reloads the current
				// device's group; any other code shows toast_bind_ng.
				if (57619 == msg.arg1) {
					authPromptStr = "Bind success";
					MyAppContext.getInstance().refreshGroup(MyAppContext.getInstance().getCurrentNode().getGUID());
				} else if (msg.arg1 == 0) {
					authPromptStr = theActivity.getString(R.string.toast_bind_ok);
					MyAppContext.getInstance().refreshGroup(MyAppContext.getInstance().getCurrentNode().getGUID());
				} else {
					authPromptStr = theActivity.getString(R.string.toast_bind_ng);
				}

				Toast.makeText(theActivity.context, authPromptStr, Toast.LENGTH_SHORT).show();
				break;
			// Reloads the members and ends the pull-to-refresh started in onRefresh.
			case ON_USER_FAMILY_CHANGED: {
				theActivity.adapter.setData(MyAppContext.getInstance().getCurFamilyMemberList());
				theActivity.adapter.notifyDataSetChanged();
				theActivity.family_menber_mylistview.onRefreshComplete();
			}
				break;
			}
		}
	}
}
