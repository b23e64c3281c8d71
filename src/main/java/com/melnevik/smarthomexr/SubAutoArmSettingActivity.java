/*
 * Screen for viewing and editing the scheduled arm and disarm timers of the current alarm center.
 * onCreate sets up the list with refresh and load disabled, then sends a get request through
 * sendXmlCmd. onSendCmdAnswer parses the JSON reply into timers, stores them on the current node
 * and posts a message to handler. onHandleMessage then shows a result toast and refreshes the
 * list. Saving, from the save button or from any toggle in the adapter, builds JSON from the
 * adapter's current list and sends it as a set request.
 */
package com.melnevik.smarthomexr;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.AutoArmDisarmListViewAdapter;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.xmlparser.AlarmCenterConfig;
import com.melnevik.smart.xmlparser.JsonParserCenterConfig;

import java.util.List;

import weltaRia.pkg.clientJNI;

/**
 * 设备定时布撤防设置
 *
 */

public class SubAutoArmSettingActivity extends BaseActivity implements View.OnClickListener, clientJNI.IDispatchTextAnswerListener,
AutoArmDisarmListViewAdapter.IOnCheckedChanged {
	MyAppContext appcontext=null;
	Context context=null;
	private ImageView imv_backtolast = null;
	private TextView imv_save = null;
	private MyListView lv_timers=null;

	private AutoArmDisarmListViewAdapter adapter=null;
	/**
	 * Stays null until a get reply parses, so updateView does nothing before that.
	 */
	private List<AlarmCenterConfig.Timeralm> timer=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext=MyAppContext.getInstance();
		context=this;
		setContentView(R.layout.auto_arm_disarm_layout);
		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		imv_save=(TextView)findViewById(R.id.save);
		lv_timers=(MyListView)findViewById(R.id.lv_autoarm);
		lv_timers.setRefreshEnable(false);
		lv_timers.setLoadEnable(false);
		imv_backtolast.setOnClickListener(this);
		imv_save.setOnClickListener(this);
		handler=new MyHandler(SubAutoArmSettingActivity.this);
		
		adapter=new AutoArmDisarmListViewAdapter(this);
		lv_timers.setAdapter(adapter);
		adapter.setOnCheckedListener(this);
		
		getAutoArm();
	}

	private void updateView()
	{
		if(timer!=null)
		{
			adapter.setData(timer);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Until the get reply has been parsed, timer is null and this refresh has no effect.
	 */
	protected void onResume() {
		super.onResume();
		updateView();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//获取定时布撤防信息
	private void getAutoArm()
	{
		// The request carries an empty payload; its reply comes back to onSendCmdAnswer with cmdId
		// E_tsv_getautoarm.
		super.sendXmlCmd(ConstantValue.E_tsv_getautoarm, ConstantValue.E_tsv_getautoarm,"");
	}
	private void saveParams()
	{
		List<AlarmCenterConfig.Timeralm> timers=adapter.getData();
		// Sends the whole list the adapter currently holds, not just the row that changed.
		String json = JsonParserCenterConfig.buildAutoArm(ConstantValue.E_tsv_setautoarm, timers);
		super.sendXmlCmd(ConstantValue.E_tsv_setautoarm, ConstantValue.E_tsv_setautoarm, json);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			this.finish();
			break;
		case R.id.save:
		{
			saveParams();
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(int position, boolean isChecked) {
		saveParams();
	}

	@Override
	public void onSendCmdAnswer(int ret, String devID, String data, short cmdId, short cmdIdx) {
		switch (cmdId)
		{
			case ConstantValue.E_tsv_setautoarm:
			{
				Message msg = new Message();
				msg.what = 0;
				// For a set reply, arg1 carries the device's ret, and any nonzero value shows the
				// failure toast.
				msg.arg1 = ret;
				msg.arg2 = cmdId;
				handler.sendMessage(msg);
				break;
			}

			case ConstantValue.E_tsv_getautoarm:
			{
				Message msg = new Message();
				msg.what = 0;
				msg.arg2 = cmdId;
				JsonParserCenterConfig parser = new JsonParserCenterConfig();
				try {

					timer = parser.getAutoArm(data);
					// The parsed timers are also stored on the current node's alarm center
					// parameters, outside this screen.
					MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setAutoArmParam(timer);
					// For a get reply, ret is not read; arg1 is 0 when parsing succeeds and 1 when
					// it throws.
					msg.arg1 = 0;
					Log.i("xml", "config:"+timer.toString());
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 1;
				}
				// 处理结果
				handler.sendMessage(msg);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what)
		{
			case 0:
			{
				switch (msg.arg2)
				{
					case ConstantValue.E_tsv_setautoarm:
					{
						if(msg.arg1==0){
							Toast.makeText(this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
						}
						// The list is refreshed from timer, the last value fetched by a get
						// request.
						updateView();
						break;
					}

					case ConstantValue.E_tsv_getautoarm:
					{
						if(msg.arg1 == 0)
						{
							updateView();
							Toast.makeText(this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
						}else
						{
							Toast.makeText(this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
						}
						break;
					}
					default:
						break;
				}
				break;
			}

			default:
				break;
		}
	}
}
