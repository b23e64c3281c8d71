/*
 * Lets the user set four volume levels of a host config passed in the "config" extra and sends
 * them to the host. onCreate fills four wheel pickers from that config. Save copies the picker
 * positions back into the same object, serialises it with JsonParserCenterConfig and sends it as a
 * set-host-config command. The answer reaches onHandleMessage through the handler, which on
 * success returns the updated config and closes.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.TextPickerAdapter;
import com.melnevik.smart.wheel.widgets.WheelView;
import com.melnevik.smart.xmlparser.AlarmCenterConfig;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import java.util.ArrayList;
import java.util.List;

public class EditVolumActivity extends BaseActivity implements View.OnClickListener {


	private ImageView tv_backtolast;
	private TextView tv_save;
	private WheelView voicePromptVolumPicker;
	private WheelView voiceMessageVolumPicker;
	private WheelView alarmVolunmPicker;
	private WheelView speechVolunmPicker;
	/**
	 * Config received from the caller; the pickers read from and write into this one object, and
	 * it is also what gets returned.
	 */
	AlarmCenterConfig mconfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_volume);
		
		voicePromptVolumPicker=(WheelView)findViewById(R.id.voicePromptVolumPicker);
		voiceMessageVolumPicker=(WheelView)findViewById(R.id.voiceMessageVolumPicker);
		alarmVolunmPicker=(WheelView)findViewById(R.id.alarmVolunmPicker);
		speechVolunmPicker=(WheelView)findViewById(R.id.speechVolunmPicker);
		
		tv_backtolast=(ImageView) findViewById(R.id.backtolast);
		tv_save=(TextView) findViewById(R.id.save);
		tv_backtolast.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		mconfig=(AlarmCenterConfig) getIntent().getSerializableExtra("config");
		// Without a config there is nothing to show, so the activity closes before any picker is
		// set up.
		if(mconfig==null)
		{
			setResult(RESULT_OK);
			finish();
		}else
		{
			// The three labels double as the value scale: picker position 0, 1 or 2 is the level
			// stored in the config, so a stored alarm volume of 2 selects the loud label. One
			// adapter instance is shared by all four pickers.
			List<String> strlist=new ArrayList<String>();
			strlist.add(getString(R.string.mute));
			strlist.add(getString(R.string.low));
			strlist.add(getString(R.string.loud));
		
			TextPickerAdapter adapter=new TextPickerAdapter(this);
			adapter.setData(strlist);
			voicePromptVolumPicker.setTitle(getString(R.string.promptvol));
			voicePromptVolumPicker.setViewAdapter(adapter);
			voicePromptVolumPicker.setCurrentItem(mconfig.getvolume());
			voicePromptVolumPicker.setVisibleItems(3);
			
			voiceMessageVolumPicker.setTitle(getString(R.string.messagevol));
			voiceMessageVolumPicker.setViewAdapter(adapter);
			voiceMessageVolumPicker.setCurrentItem(mconfig.getMessageVol());
			voiceMessageVolumPicker.setVisibleItems(3);
			
			alarmVolunmPicker.setTitle(getString(R.string.alarmvol));
			alarmVolunmPicker.setViewAdapter(adapter);
			alarmVolunmPicker.setCurrentItem(mconfig.getAlarmVolume());
			alarmVolunmPicker.setVisibleItems(3);
			
			speechVolunmPicker.setTitle(getString(R.string.speechvol));
			speechVolunmPicker.setViewAdapter(adapter);
			speechVolunmPicker.setCurrentItem(mconfig.getGsmVol());
			speechVolunmPicker.setVisibleItems(3);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			this.finish();
			break;
		case R.id.save:
			saveconfig();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies each picker's position into mconfig in place and returns that same object.
	 */
	private AlarmCenterConfig getConfigFromView()
	{
		mconfig.setMessageVolume(voiceMessageVolumPicker.getCurrentItem());
		mconfig.setAlarmVolume(alarmVolunmPicker.getCurrentItem());
		mconfig.setvolume(voicePromptVolumPicker.getCurrentItem());
		mconfig.setGsmVol(speechVolunmPicker.getCurrentItem());
		return mconfig;
	}
	
	private void saveconfig()
	{
		getConfigFromView();
		// The command id serves as the payload's command type and as the send id and index, which
		// onSendCmdAnswer matches on.
		String xmlString = JsonParserCenterConfig.buildConfigXml(ConstantValue.E_tsv_sethostconfig, mconfig);
		sendXmlCmd(ConstantValue.E_tsv_sethostconfig, ConstantValue.E_tsv_sethostconfig, xmlString);
	}

	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx) {
		switch (cmdId) {
		// arg1 carries the error code that onHandleMessage checks, with 0 meaning success.
		case ConstantValue.E_tsv_sethostconfig:{
			Message msg=new Message();
			msg.what=1;
			msg.arg1=errorCode;
			msg.arg2=cmdId;
			handler.sendMessage(msg);
		}break;
		default:
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			progressdialog.dismiss();
			// On success the picker values are read into mconfig again and handed back under the
			// same "config" key the activity was started with.
			if(msg.arg1==0)
			{
				Intent data = new Intent();
				mconfig=getConfigFromView();
				data.putExtra("config", mconfig);
				MyAppContext.makeToast(R.string.ok);
				setResult(RESULT_CANCELED, data);
				finish();
			}
			else
			{
				MyAppContext.makeToast(R.string.fail);
			}
		}break;
		default:
			break;
		}
		
	}

}
