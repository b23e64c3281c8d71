/*
 * Presents a login form, checks the entered credentials against a server through native client
 * calls, and opens the main screen on success. A click on the login button is posted to MyHandler,
 * which calls onLogonButton from handleMessage. onLogonButton swaps in the splash layout, shows a
 * progress dialog and starts a worker thread that logs out the previous handle, runs doLogin and
 * reports back. The worker posts HIDE_PROCESS_DIALOG, then either starts MainActivity or posts
 * ON_LOGIN_FAIL with the result code, which restores the login layout and shows a message.
 * Credentials are kept in the "iwt_login_set" preferences and prefilled on the next start.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnevik.config.Constant;
import com.melnevik.config.FontsManager;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

/**
 * ç™»é?¥ç•Œé?¢Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener{
    private LayoutInflater mInflater;
    Activity fContext;
    MyAppContext appContext = null;
    /**
     * Created in onCreate on the main thread, so messages posted to it, including those from the
     * login worker thread, are handled on that thread.
     */
    MyHandler handler = null;
    MyProgressDialog progressDialog = null;
    private LinearLayout login_layout = null;
    /**
     * Both layouts are inflated once in onCreate and swapped with setContentView: the splash while
     * a login runs, and login_layout again on empty input or failure.
     */
    private RelativeLayout splash_layout = null;

	private EditText userId;
	private EditText passwd;
	private Button register_new_button;
	private Button login_bt;
    private Button setup_wifi_button;
	private Button forget_passwd_button;

    /**
     * Set by doLogin from its arguments and written to the preferences from there.
     */
    private String userName;
    private String password;

    /**
     * Message codes for MyHandler; they must stay distinct from MyHandler.ON_LOGIN_FAIL (0), since
     * all three are matched in one switch.
     */
    static final int ON_CLICK_LOGIN_BUTTON = 1;
    static final int HIDE_PROCESS_DIALOG = 2;

    /**
     * Seconds; onCreate multiplies by 1000, so the progress dialog gets 10 * 1000 = 10000 ms.
     */
    int LOGIN_TIMEOUT = 10;

    private long mExitTime;  //è®°å½•ç¬¬ä¸€æ¬¡æŒ‰ä¸‹è¿”å›žé”®çš„æ—¶é—´æˆ³

	private void log(String msg){
		Log.i("LoginActivity", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(this);
        fContext = this;
        appContext = MyAppContext.getInstance();
		handler = new MyHandler(this);
		appContext.addActivity(this);// æ”¾å…¥AppFrameç®?ç†

        ((MyAppContext) getApplication()).setCurrentActivity(this);

        login_layout = (LinearLayout) mInflater.inflate(R.layout.login_layout, null);
        splash_layout = (RelativeLayout) mInflater.inflate(R.layout.splash_layout, null);

        setContentView(login_layout);

        Typeface segoewp = FontsManager.getSegoeWp();
		Typeface myriadPro = FontsManager.getMyriadPro();

        /* èŽ·å–ç”¨æˆ·ï¼Œå¯†ç?ç”¨æˆ·ç™»å½• */
        userId = (EditText) login_layout.findViewById(R.id.login_edit_account);//ç”¨æˆ·å?
        passwd = (EditText) login_layout.findViewById(R.id.login_edit_password);//å¯†ç?
        login_bt = (Button)login_layout.findViewById(R.id.bt_login);//ç™»å½•æŒ‰é’®
        register_new_button = (Button)login_layout.findViewById(R.id.register_new_button);

        forget_passwd_button = (Button)login_layout.findViewById(R.id.forget_passwd_button);

        setup_wifi_button = (Button)login_layout.findViewById(R.id.setup_wifi_button);
        forget_passwd_button.setOnClickListener(this);
        setup_wifi_button.setOnClickListener(this);

        register_new_button = (Button)login_layout.findViewById(R.id.register_new_button);
        register_new_button.setOnClickListener(this);
		login_bt.setOnClickListener(this);

        // The timeout listener only shows a connection-timeout toast; switching back to
        // login_layout happens through ON_LOGIN_FAIL.
        progressDialog = MyProgressDialog.createProgressDialog(fContext, false, LOGIN_TIMEOUT * 1000, new MyProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(MyProgressDialog dialog) {
                if (dialog != null) {
                    Toast.makeText(fContext, getString(R.string.toast_connect_timeout), Toast.LENGTH_SHORT).show();
                }
            }
        });
        progressDialog.setMessage("");

		userId.setTypeface(myriadPro);
		passwd.setTypeface(myriadPro);
		forget_passwd_button.setTypeface(segoewp);
		register_new_button.setTypeface(segoewp);
		login_bt.setTypeface(segoewp);
        initLoginData();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Prefills the form from "iwt_login_set" in mode 0 (private). The password field is filled
     * only when a non-empty user name is stored; with no saved user, both fields keep their layout
     * defaults.
     */
    void initLoginData(){
        String login_user;
        String login_pwd;
        SharedPreferences t_settings = getSharedPreferences("iwt_login_set", 0);
        login_user = t_settings.getString("username","");
        login_pwd = t_settings.getString("password","");
        if (!login_user.equals("")) {
            userId.setText(login_user);
            passwd.setText(login_pwd);
        }
    }

    public void startMain() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    public void startForgotPw() {
        Intent forgotPwIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivityForResult(forgotPwIntent, 100);

    }

    public void startNewAccount() {
        Intent newAccountIntent = new Intent(LoginActivity.this, NewAccountActivity.class);
        startActivityForResult(newAccountIntent, 101);
    }

    public void setupWifi(){
        Intent newAccountIntent = new Intent(LoginActivity.this, SetUpWifiActivity.class);
        startActivityForResult(newAccountIntent, 102);
    }

    /**
     * Request codes 100, 101 and 102 from startForgotPw, startNewAccount and setupWifi arrive
     * here; the body takes no action on them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts to the handler so that the dialog is dismissed on the handler's thread rather than on
     * the worker thread that calls this.
     */
    private void sendHideProcessMsg () {
        Message msg = new Message();
        msg.what = HIDE_PROCESS_DIALOG;
        handler.sendMessage(msg);
    }

    // ç‚¹å‡»ç™»å½•æ—¶ï¼Œæ‰§è¡Œæ­¤å‡½æ•°
    private boolean onLogonButton() {
        String usernameStr = userId.getText().toString();
        String passwordStr = passwd.getText().toString();

        // If either field is empty, a prompt is shown and the login form stays; no thread is
        // started.
        if (usernameStr.equals("") || passwordStr.equals("")){
            MyAppContext.makeToast("Please enter id and password");
            setContentView(login_layout);

        }else {
            setContentView(splash_layout);
            progressDialog.show();

            // The native login and device-list calls run on this thread, away from the handler's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyAppContext myapp = (MyAppContext) getApplication();

                    String usernameStr = userId.getText().toString();
                    String passwordStr = passwd.getText().toString();

                    log("login out");
                    // Ends any session held under the stored login handle before a new login
                    // replaces it.
                    clientJNI.TSV_C_LogOut(myapp.hLoginId);

                    int ret = doLogin(usernameStr, passwordStr);
                    // Sent before the result is checked, so the dialog is dismissed on both
                    // success and failure.
                    sendHideProcessMsg();

                    if (ret == 0) {
                        MyAppContext.getInstance().setLogin(true);

                        // Requests the device list into devicelist.xml under
                        // Constant.DEVICELIST_FILEPATH, using the handle that doLogin just stored
                        // in the application object.
                        clientJNI.TSV_C_Request_DeviceList(myapp.hLoginId, 0, Constant.DEVICELIST_FILEPATH + "devicelist.xml");

                        startMain();

                    } else {
                        MyAppContext.getInstance().setLogin(false);

                        Message msg = new Message();
                        msg.what = MyHandler.ON_LOGIN_FAIL;
                        // The raw native result code; MyHandler maps it to a message text.
                        msg.arg1 = ret;
                        handler.sendMessage(msg);

                        log("login failed");
                    }
                }
            }).start();

        }
        // The caller in MyHandler ignores this return value.
        return false;
    }

    // ç™»å½•è¿‡ç¨‹æ“?ä½œå‡½æ•°
    public int doLogin(String _userID, String _password) {
        // Single-element arrays act as out-parameters that TSV_C_Login fills with the login handle
        // and type. The native code is returned unchanged. On 0, the handle, the type and the user
        // id go into the application object and the credentials go into the preferences.
        int[] logid = new int[1];
        long[] logtype = new long[1];
        userName = _userID;
        password = _password;

        MyAppContext myapp = (MyAppContext) getApplication();

        int suc = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT, userName, password, logid, 5000, logtype);
        if (suc != 0) {
            if (suc == 61958) { // network unreachable
                log("login fail, network unreachable:" + Constant.SERVER_ADDR);
            } else if (suc == 57352){ // wrong login info
                SharedPreferences settings = getSharedPreferences("iwt_login_set", 0);
                settings.edit().putString("username", userName)
                        .putString("password", password).commit();
                settings.edit().putBoolean("autologin", true);
            }
        } else {
            myapp.hLoginId = logid[0];
            myapp.hLogType = (int)logtype[0];
            myapp.setUserId(userName);

            SharedPreferences settings = getSharedPreferences("iwt_login_set", 0);
            settings.edit().putString("username", userName)
                    .putString("password", password).commit();
            settings.edit().putBoolean("autologin",true);
        }
        return suc;
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press to exit. A press more than 2000 ms after the last recorded one only shows a
        // toast and stores its time. For example, presses at 10000 and 11500 ms differ by 1500, so
        // the second one calls exit(). Because mExitTime starts at 0, the first press takes the
        // toast branch. Returning true consumes the key so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {          
    		if((System.currentTimeMillis()-mExitTime) > 2000){  //åˆ¤æ–­æ˜¯å?¦è¶…è¿‡ä¸¤ç§’   
	            MyAppContext.makeToast("Press again to exit");     
	            mExitTime = System.currentTimeMillis();     
	        } else {     
	            MyAppContext.getInstance().exit();//é€€å‡?ç¨‹åº?      
	        } 
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_login:
				// The login is started through the handler rather than directly, so onLogonButton
				// runs from handleMessage.
				Message msg = new Message();
				msg.what = ON_CLICK_LOGIN_BUTTON;
				handler.sendMessage(msg);
				break;

            case R.id.register_new_button:
                startNewAccount();
                break;

			case R.id.forget_passwd_button:
				startForgotPw();
				break;

            case R.id.setup_wifi_button:
                // Opens the Wi-Fi setup screen with startActivity, so no request code comes back,
                // unlike setupWifi's 102.
                Intent intent = new Intent(LoginActivity.this, SetUpWifiActivity.class);
                startActivity(intent);
                break;

			default:
				break;
		}
	}

	/**
	 * Static nested class that holds the activity through a WeakReference, so queued messages do
	 * not keep a finished activity strongly reachable.
	 */
	private static class MyHandler extends Handler {
		static final int ON_LOGIN_FAIL = 0;

		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity theActivity = mActivity.get();
			switch (msg.what) {
				case HIDE_PROCESS_DIALOG: {
					if (theActivity.progressDialog != null) {
						theActivity.progressDialog.dismiss();
					}
					break;
				}
				// Picks the text from the result code; any code other than the three listed gets
				// the generic failure text. It then makes the login button clickable and returns
				// to the login form.
				case ON_LOGIN_FAIL: {
					String login_prompt = "";
					if (57351 == msg.arg1) { // already logged in
						login_prompt = theActivity.getString(R.string.toast_login_already);
					} else if (61958 == msg.arg1) { // network unreachable
						login_prompt = theActivity.getString(R.string.toast_network_unreachable);
					} else if (57352 == msg.arg1) { // wrong login info
						login_prompt = theActivity.getString(R.string.toast_login_wrong_info);
					} else {
						login_prompt = theActivity.getString(R.string.toast_login_fail);
					}

					theActivity.login_bt.setClickable(true);
					theActivity.setContentView(theActivity.login_layout);
					MyAppContext.makeToast(login_prompt);
					break;
				}
				case ON_CLICK_LOGIN_BUTTON:
					theActivity.onLogonButton();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
