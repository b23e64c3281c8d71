/*
 * Collects a user name, mail address and two password entries, checks them in a fixed order, and
 * on success asks the server to create the account through clientJNI.TSV_C_ApplyNewUser on a
 * background thread. When that call returns 0, the thread saves the name and password in the
 * iwt_login_set preferences. It then posts the return code to MyHandler, which dismisses the
 * progress dialog, shows a toast chosen by the code and, on success, opens SplashActivity and
 * closes this screen. progressDialog is shared between the click path that creates it and the
 * handler that dismisses it.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.Constant;
import com.melnevik.config.FontsManager;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class NewAccountActivity extends Activity implements View.OnClickListener{
	/**
	 * Set in onCreate, before any button can start the request thread that posts to it.
	 */
	MyHandler handler = null; 
	private Context context;
	EditText new_account_tel_num_edittext,new_account_password_edittext,new_account_password_edittext2,register_edit_email;
	TextView new_account_ok_button;
	LinearLayout backtolast;
	public static final String ACCOUNTOK = "ACCOUNTOK";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String DEVICENAME = "DEVICENAME";
	
	public static final String USER_INFOS = "Userinfo";
	
	
	LinearLayout new_account_layout;
	public LayoutInflater mInflater;
	
	void log(String s){
		Log.i("NewAccountActivity", s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(this);
		context=this;
		MyAppContext.getInstance().addActivity(this);
		MyAppContext.getInstance().setCurrentActivity(this);
		new_account_layout = (LinearLayout) mInflater.inflate(R.layout.activity_register, null);
		setContentView(new_account_layout);
		
		new_account_tel_num_edittext = (EditText)findViewById(R.id.register_edit_account);
		register_edit_email = (EditText)findViewById(R.id.register_edit_email);
		new_account_password_edittext = (EditText)findViewById(R.id.register_edit_password);
		new_account_password_edittext2 = (EditText)findViewById(R.id.register_edit_password1);
		backtolast = (LinearLayout)findViewById(R.id.backtolast);
		new_account_tel_num_edittext.setTypeface(FontsManager.getMyriadPro());
		register_edit_email.setTypeface(FontsManager.getMyriadPro());
		new_account_password_edittext.setTypeface(FontsManager.getMyriadPro());
		new_account_password_edittext2.setTypeface(FontsManager.getMyriadPro());
		new_account_ok_button = (TextView)findViewById(R.id.tv_confirm);
		new_account_ok_button.setOnClickListener(this);
		backtolast.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created by requestNewAccountOnServer and dismissed by MyHandler when the result message
	 * arrives, so MyHandler relies on it being set by then.
	 */
	private MyProgressDialog progressDialog = null; 
	
	@Override
	public void onClick(View v) { 
		switch (v.getId())
		{
		// backtolast and tv_cancel both close the screen, but onCreate registers this listener
		// only on tv_confirm and backtolast.
		case R.id.tv_confirm:
			onNewAccountButton();		
			break;
		case R.id.backtolast:
		case R.id.tv_cancel:
			finish();
			break;
		}

	}
	
	
	
	/**
	 * Stops at the first failing check and shows one toast, so each tap reports at most one
	 * problem. For example, a 4-character name fails the first test, while a 5-character
	 * alphanumeric name with matching 8-character passwords and a valid mail with no spaces
	 * reaches requestNewAccountOnServer.
	 */
	private void onNewAccountButton() {

		String userId = new_account_tel_num_edittext.getText().toString();
		String mailaddr = register_edit_email.getText().toString();
		String newpassword = new_account_password_edittext.getText().toString();
		String newpassword2 = new_account_password_edittext2.getText().toString();

		if (userId.length()<5){
			MyAppContext.makeToast(R.string.toast_user_name_6_16);
		} else
		if (TsvUtil.hasNonAlphanumeric(userId)){
			MyAppContext.makeToast(R.string.toast_user_name_invalid);
		} else
		if ((newpassword.length()<6) || (newpassword.length()>16)){
			MyAppContext.makeToast(R.string.toast_input_password_6_16);
		} else
		if (!newpassword2.equals(newpassword)){
			MyAppContext.makeToast(R.string.toast_password_unmatch);
		} else
		if (mailaddr.contains(" ")){
			MyAppContext.makeToast(R.string.toast_mail_no_space);
		} else
		if (!TsvUtil.isValidMailAddr(mailaddr)){
			MyAppContext.makeToast(R.string.toast_wrong_mailaddr);
		}
		else{
			requestNewAccountOnServer();
		}

	}
	
	/**
	 * Shows a progress dialog with an 8000 ms timeout that toasts the timeout text, then runs the
	 * server call on a new thread so the UI thread does not wait on the network.
	 */
	private void requestNewAccountOnServer(){
		
		progressDialog = MyProgressDialog.createProgressDialog(this, false, 8000, new MyProgressDialog.OnTimeOutListener(){
			public void onTimeOut(MyProgressDialog progressDialog){
				if (progressDialog != null){
					Toast.makeText(context, getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Thread timeoutThread = new Thread(new Runnable() {
			public void run() {
				// One-element array that receives a handle from the native call; nothing here
				// reads it afterwards.
				int hLogin[] = new int[1];
				// Passes the typed name, the password and the name again, with a 5000 ms limit;
				// the field text is read on this worker thread.
				int ret = clientJNI.TSV_C_ApplyNewUser(Constant.SERVER_ADDR, Constant.SERVER_PORT, new_account_tel_num_edittext.getText().toString()
						, new_account_password_edittext.getText().toString(), new_account_tel_num_edittext.getText().toString(), hLogin, 5000);
				// Only a return value of 0 writes the name and password to preferences; commit
				// writes synchronously, which happens off the UI thread here.
				if (ret == 0){
					SharedPreferences settings = getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE);
					settings.edit()
					.putString("username", new_account_tel_num_edittext.getText().toString())
					.putString("password", new_account_password_edittext.getText().toString())
					.commit();
				}
				
				// what 0 is the only case MyHandler handles, and arg1 carries the native return
				// code.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = ret;
				handler.sendMessage(msg);
			}
		});
		timeoutThread.start();
	}

	/**
	 * Holds the activity through a WeakReference so a queued message does not keep a finished
	 * activity in memory.
	 */
	private static class MyHandler extends Handler
	{  
	    WeakReference<NewAccountActivity> mActivity;  
	    MyHandler(NewAccountActivity activity)
	    {  
	        mActivity = new WeakReference<NewAccountActivity>(activity);  
	    }  
	   
		@Override
		public void handleMessage(Message msg) {
			NewAccountActivity theActivity = mActivity.get();
			
			switch(msg.what)
			{
			case 0:
				theActivity.progressDialog.dismiss();
				// A code of 0 leads to SplashActivity, 0xE100 shows the toast_apply_id_exist
				// message, and any other code shows the generic failure toast.
				if (msg.arg1 == 0){
					Toast.makeText(theActivity, R.string.toast_apply_ok, Toast.LENGTH_LONG).show();
					theActivity.startMain();
				} else
				if (msg.arg1 == 0xE100){
					Toast.makeText(theActivity, R.string.toast_apply_id_exist, Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(theActivity, R.string.toast_apply_fail, Toast.LENGTH_LONG).show();
				}
				break;
			}
			
			super.handleMessage(msg);
		}  
	}  
	
	/**
	 * Finishes this activity after starting SplashActivity, so Back does not return to the
	 * registration form.
	 */
	private void startMain()
	{
		Intent mainIntent = new Intent(this,SplashActivity.class);
		startActivity(mainIntent);
		finish();
	}
	
}
