/*
 * Lets a user reset a forgotten password in two steps: first asking the server to send a
 * verification code for an account, then submitting that code with a new password. Each server
 * call runs through the native client on its own background thread and posts its return code to
 * MyHandler, which closes any progress dialog and shows a toast on the UI thread. A Timer that
 * ticks once a second drives a 120-step countdown on the send button through the same handler, and
 * while the countdown runs a second code request is refused. The handler holds the activity only
 * weakly, so replies that arrive after the activity is gone are ignored.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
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
import com.melnevik.smart.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import weltaRia.pkg.clientJNI;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
	MyHandler handler = null;
	private static final int MSG_ONE_SECOND_PASS = 2;
	private LinearLayout ll_backtolast = null;
	public final static String USER_INFOS = "Userinfo";
	public final static String NAME = "NAME";
	public final static String PASSWORD = "PASSWORD";
	public final static String ACCOUNTOK = "ACCOUNTOK";
	public final static String DEVICENAME = "DEVICENAME";
	public LayoutInflater mInflater;
	private Timer m_timerRequestEmail = null;
	private int m_sendEmailDelay = 0;


	LinearLayout forgot_password_layout;
	EditText edit_account,edit_verifycode,edit_find_password1;
	TextView tv_send_email,tv_confirm;
	/**
	 * Created in onCreate, so it handles messages on the UI thread; that is what lets the worker
	 * threads and the Timer touch views only through it.
	 */
	private static class MyHandler extends Handler {	
		WeakReference<ForgotPasswordActivity> mActivity;

		MyHandler(ForgotPasswordActivity activity) {		
			mActivity = new WeakReference<ForgotPasswordActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ForgotPasswordActivity theActivity = mActivity.get();
			// the activity may already be gone when a late reply arrives
			if (theActivity == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			// Result of the reset from changePasswordOnServer: 0 shows success, 57621 gets its own
			// message, and any other value, including the -1 from a non-numeric code, shows a
			// failure.
			case 0:	{
				int state = msg.arg1;
				if(theActivity.progressDialog != null)
					theActivity.progressDialog.dismiss();
				if (state == 0 ) {
					Toast.makeText(theActivity, theActivity.getString(R.string.ok),
							Toast.LENGTH_SHORT).show();
				} else if(57621 == msg.arg1) { 
					String str = theActivity.getResources().getString(R.string.toast_no_usrid);
					Toast.makeText(theActivity, str,
							Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(theActivity, theActivity.getString(R.string.fail),
						Toast.LENGTH_LONG).show();
				}
			}
			break;
			// Result of the code request from requestResetPasswordByMail; that call opens no
			// dialog, so the dismiss only affects one left over from an earlier reset.
			case 1: {
				int state = msg.arg1;
				if(theActivity.progressDialog != null)
					theActivity.progressDialog.dismiss();
				if (state == 0 ) {
					Toast.makeText(theActivity, theActivity.getString(R.string.ok),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(theActivity, theActivity.getString(R.string.fail),
						Toast.LENGTH_SHORT).show();
				}
			}
			break;
			// One countdown tick: starting from 120, the first tick shows 119, and the 120th tick
			// cancels the timer and restores the R.string.get label, which also lets
			// doSendMailVerifyCode send again.
			case MSG_ONE_SECOND_PASS: {
				if(theActivity.m_sendEmailDelay>0) {
					theActivity.m_sendEmailDelay--;
					if(theActivity.m_sendEmailDelay==0) {
						theActivity.m_timerRequestEmail.cancel();
						theActivity.tv_send_email.setText(R.string.get);
					}else {
						theActivity.tv_send_email.setText(""+theActivity.m_sendEmailDelay);
						theActivity.tv_send_email.invalidate();
					}
				}
			}
			break;

			default:
				break;
			}
			super.handleMessage(msg);
		} 	
	}	

	void log(String str){
		Log.i("LoginActivity",str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(this);
		MyAppContext myappcontext = (MyAppContext)getApplication();
		myappcontext.setCurrentActivity(this);
		MyAppContext.getInstance().addActivity(this); 
		forgot_password_layout = (LinearLayout) mInflater.inflate(R.layout.forgot_password_layout, null);
		setContentView(forgot_password_layout);
		edit_account = (EditText)findViewById(R.id.edit_account);
		edit_verifycode = (EditText)findViewById(R.id.edit_verifycode);
		tv_send_email = (TextView)findViewById(R.id.tv_send_email);
		edit_find_password1 = (EditText)findViewById(R.id.edit_find_password1);
		tv_confirm = (TextView)findViewById(R.id.tv_confirm);
		ll_backtolast = (LinearLayout)findViewById(R.id.backtolast);
		tv_send_email.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		ll_backtolast.setOnClickListener(this);
		edit_account.setTypeface(FontsManager.getMyriadPro());
		edit_verifycode.setTypeface(FontsManager.getMyriadPro());
		edit_find_password1.setTypeface(FontsManager.getMyriadPro());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the Timer no longer posts ticks once the activity is destroyed.
		if(m_timerRequestEmail !=null)
			m_timerRequestEmail.cancel();
	}

	/**
	 * Opens the login screen and finishes this one, replacing it.
	 */
	public void startLoginAgain() {
		Intent mainIntent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
		ForgotPasswordActivity.this.startActivity(mainIntent); 
		ForgotPasswordActivity.this.finish();
	}

	@Override
	public void onHandleMessage(Message msg) {
	}


	@Override
	public void onSendCmdAnswer(int errorCode, String devName, String str,
			short cmdCode, short cmdIndex) {
	
	}
	
	@Override
	public void onClick(View arg) {
		switch(arg.getId()){
			case R.id.tv_send_email:
				doSendMailVerifyCode();
				break;
			case R.id.tv_confirm:
				onResetPwButton();
				break;
			case R.id.backtolast:
				finish();
			break;
		}
	}
	
	/**
	 * An empty account shows a prompt, and a running countdown refuses a repeat request; otherwise
	 * the countdown is set before the request starts, so a second tap is blocked at once.
	 */
	private void doSendMailVerifyCode(){
		if(edit_account.getText().toString().equals(""))
			MyAppContext.makeToast(getString(R.string.toast_input_phone_number));
		else if(m_sendEmailDelay>0){
			MyAppContext.makeToast(R.string.toast_please_wait);
		}else{
			m_sendEmailDelay = 120;
			m_timerRequestEmail = new Timer();
			m_timerRequestEmail.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_ONE_SECOND_PASS);
				}
			}, 10, 1000);
			requestResetPasswordByMail(edit_account.getText().toString());
		}
	}
	/**
	 * Only a code of exactly 6 characters and a password of at least 6 reach the server; a
	 * 6-character code that is not all digits passes here and fails later at parseInt.
	 */
	private void onResetPwButton() {
		String verifyCode = edit_verifycode.getText().toString();
		String newpassword = edit_find_password1.getText().toString();
		if(verifyCode.length()!=6){
			MyAppContext.makeToast(getString(R.string.toast_verification_code_6));
		}else if(newpassword.length()<6){
			MyAppContext.makeToast(getString(R.string.toast_input_password_6_16));
		}else{
			changePasswordOnServer();
		}
	}

	private MyProgressDialog progressDialog = null;
	/**
	 * Fills progressDialog, which MyHandler dismisses on a reply; if none comes within timeout ms,
	 * the listener shows a failure toast and closes the dialog itself.
	 */
	private void waitForProcess(int timeout) {
		progressDialog = MyProgressDialog.createProgressDialog(ForgotPasswordActivity.this, false, timeout, new MyProgressDialog.OnTimeOutListener() {				
			@Override
			public void onTimeOut(MyProgressDialog dialog) {
				if(dialog != null ){
					Toast.makeText(MyAppContext.getInstance(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		progressDialog.setMessage("");
		progressDialog.show();	
	}

	/**
	 * Asks the server, with an 8000 ms timeout, to send a code for id; the native call blocks, so
	 * it runs off the UI thread and reports its result as message 1.
	 */
	private void requestResetPasswordByMail( final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				 int ret=clientJNI.TSV_C_ResetUserPasswordRequire(
							Constant.SERVER_ADDR, Constant.SERVER_PORT,
							id,
							8000);
				 Message msg=new Message();
				 msg.what=1;
				 msg.arg1=ret;
				 handler.sendMessage(msg);
			}
			}).start();
	}
	/**
	 * The dialog's 5000 ms timeout equals the native call's timeout; account, new password and
	 * numeric code are then sent from a background thread, and the result is reported as message
	 * 0.
	 */
	private void changePasswordOnServer() {
		waitForProcess(5000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int ret;
				try {
					ret=clientJNI.TSV_C_ResetUserPassword(
						Constant.SERVER_ADDR, Constant.SERVER_PORT,
						edit_account.getText().toString(),//id
						edit_find_password1.getText().toString(),
						Integer.parseInt(edit_verifycode.getText().toString()),
						5000);
				} catch (NumberFormatException e) {
					// A code that does not parse as an integer becomes -1, so MyHandler shows the
					// generic failure.
					ret = -1;
				}
				Message msg=new Message();
				msg.what=0;
				msg.arg1=ret;
				handler.sendMessage(msg);
			}
			}).start();
	}




}
