/*
 * Lets the user change a camera's admin or guest password, with the form mode set by the "user"
 * intent extra. Save shows a progress display, checks the admin input, and sends the request
 * through TutkSettingClient with this activity as its listener. The result callback shows a toast
 * and posts MISSION_OK or MISSION_FAIL to the inherited handler. onHandleMessage then dismisses
 * the progress display and, on success, closes the screen.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.tutk.IOTC.TutkSettingClient;

public class ModifyCameraPasswordActivity extends BaseActivity implements
		View.OnClickListener, TutkSettingClient.IOnStatusNotifyListener
{
	LinearLayout ll_guestpass;
	LinearLayout ll_adminpass;
	EditText ed_guestpass;
	EditText ed_adminoldpass, ed_adminnewpass1, ed_adminnewpass2;
	TextView bt_save;
	/**
	 * "admin" shows the old, new and confirm fields; any other value shows only the guest field.
	 */
	String mmode;
	ImageView backtolast;

	/**
	 * Codes posted to the inherited handler; onHandleMessage acts on MISSION_OK and MISSION_FAIL.
	 */
	static final int MISSION_RETURN = 1;
	static final int MISSION_FAIL = 2;
	static final int MISSION_OK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_camera_password);
		Intent intent = getIntent();
		mmode = intent.getStringExtra("user");
		ll_guestpass = (LinearLayout) findViewById(R.id.ll_guestpass);
		ll_adminpass = (LinearLayout) findViewById(R.id.ll_adminpass);
		backtolast = (ImageView) findViewById(R.id.backtolast);
		bt_save = (TextView) findViewById(R.id.save);

		ed_adminoldpass = (EditText) findViewById(R.id.ed_adminoldpass);
		ed_adminnewpass1 = (EditText) findViewById(R.id.ed_adminnewpass1);
		ed_adminnewpass2 = (EditText) findViewById(R.id.ed_adminnewpass2);
		ed_guestpass = (EditText) findViewById(R.id.ed_guestpass);

		if (mmode.equals("admin"))
		{
			ll_guestpass.setVisibility(View.GONE);
		}
		else
		{
			ll_adminpass.setVisibility(View.GONE);
		}
		backtolast.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backtolast:
			finish();
			break;

		case R.id.save:
			// The progress display goes up first; every path through requestSave and onResult then
			// dismisses it, either directly or through a MISSION message.
			waitForProcess();
			requestSave();
			break;
		}
	}

	/**
	 * Admin example: "abcd123" (7 characters) is rejected; "abcd1234" with a matching confirm is
	 * sent along with the old password. Guest mode skips both checks and sends an empty old
	 * password.
	 */
	private void requestSave()
	{
		if (mmode.equals("admin"))
		{
			String oldpass = ed_adminoldpass.getText().toString();

			String newpass1 = ed_adminnewpass1.getText().toString();
			String newpass2 = ed_adminnewpass2.getText().toString();

			if (newpass1.length() < 8)
			{
				MyAppContext.makeToast(R.string.camera_password_require);
				dismissProcess();
				return;
			}
			if (!newpass1.equals(newpass2))
			{
				MyAppContext.makeToast(R.string.toast_password_unmatch);
				dismissProcess();
				return;
			}
			else
			{
				// The listener is set before the request so that its result reaches this activity.
				TutkSettingClient.getInstance().setListener(this);
				TutkSettingClient.getInstance().setPassword(oldpass, newpass1);
			}
		}
		else
		{
			String newpass = ed_guestpass.getText().toString();
			TutkSettingClient.getInstance().setListener(this);
			TutkSettingClient.getInstance().setPassword("", newpass);
		}
	}

	@Override
	public void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);

		switch (msg.what)
		{
		case MISSION_OK:
			dismissProcess();
			MyAppContext.makeToast(R.string.done);
			finish();
			break;
		case MISSION_FAIL:
			dismissProcess();
			break;
		}
	}

	/**
	 * Each handled code shows a toast and posts MISSION_OK or MISSION_FAIL; codes not listed are
	 * ignored.
	 */
	@Override
	public void onResult(int notify)
	{
		// notify codes reported by TutkSettingClient for the set-password request
		switch (notify)
		{
		case TutkSettingClient.SET_PASSWORD_OK:
		{
			showToast(R.string.set_password_ok);
			handler.sendEmptyMessage(MISSION_OK);
		}
			break;
		case TutkSettingClient.SET_PASSWORD_NG:
		{
			showToast(R.string.fail);
			handler.sendEmptyMessage(MISSION_FAIL);
		}
			break;
		case TutkSettingClient.SET_PASSWORD_NO_PERMISSION:
		{
			showToast(R.string.unauthorizated);
			handler.sendEmptyMessage(MISSION_FAIL);
		}
			break;
		case TutkSettingClient.SET_PASSWORD_PASS_ERR:
		{
			showToast(R.string.passworderr);
			handler.sendEmptyMessage(MISSION_FAIL);
		}
			break;
		case TutkSettingClient.SET_PASSWORD_PASS_TOO_SIMPLE:
		{
			showToast(R.string.toast_input_password_6_16);
			handler.sendEmptyMessage(MISSION_FAIL);
		}
		}
	}

	/**
	 * Posts the toast through the handler, so it runs on the handler's thread whichever thread
	 * delivers onResult.
	 */
	void showToast(final int resId)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				MyAppContext.makeToast(resId);
			}
		});
	}
}
