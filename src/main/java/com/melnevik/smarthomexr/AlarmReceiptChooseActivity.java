/*
 * Opens the matching settings activity for each of five rows, while the back image closes the
 * screen. onCreate sets the title and binds every row and the back image to the same onClick. It
 * also hides the save view of the layout, since this screen has nothing to save.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu for choosing which alarm receipt channel to configure
 * (phone/SMS, SIA, CID, mail, custom server).
 */
public class AlarmReceiptChooseActivity extends Activity implements
		View.OnClickListener {

	TextView backtolast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmreceipt_choose);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.alarm_receipt_setting);
		
		LinearLayout ll_alarm_phone_sms_setting = (LinearLayout) findViewById(R.id.ll_alarm_phone_sms_setting);
		ll_alarm_phone_sms_setting.setOnClickListener(this);
		
		LinearLayout ll_sia_center_setting = (LinearLayout) findViewById(R.id.ll_sia_center_setting);
		ll_sia_center_setting.setOnClickListener(this);
		
		LinearLayout ll_cid_center_setting = (LinearLayout) findViewById(R.id.ll_cid_center_setting);
		ll_cid_center_setting.setOnClickListener(this);

		LinearLayout ll_mail_setting = (LinearLayout) findViewById(R.id.ll_mail_setting);
		ll_mail_setting.setOnClickListener(this);
		
		LinearLayout ll_custom_address_setting = (LinearLayout) findViewById(R.id.ll_custom_address_setting);
		ll_custom_address_setting.setOnClickListener(this);
		
		ImageView imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		imv_backtolast.setOnClickListener(this);
		findViewById(R.id.tv_save).setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {

		// Each row maps to exactly one target activity, started without extras. This screen is not
		// finished when a setting opens, so leaving that setting returns here.
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.ll_alarm_phone_sms_setting:
			Intent intent = new Intent(this, SubPhoneSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_sia_center_setting:
			Intent siaIntent = new Intent(this, SIASettingActivity.class);
			startActivity(siaIntent);
			break;
		case R.id.ll_cid_center_setting:
			Intent cidIntent = new Intent(this, CIDSettingActivity.class);
			startActivity(cidIntent);
			break;
		case R.id.ll_mail_setting:
			Intent mailIntent = new Intent(this, MailSettingActivity.class);
			startActivity(mailIntent);
			break;
		case R.id.ll_custom_address_setting:
			Intent customAddrIntent = new Intent(this, CustomeServerActivity.class);
			startActivity(customAddrIntent);
			break;

		default:
			break;
		}
	}
	
	

}
