/*
 * Shows the current node's if-then rules in a list, lets the user switch a rule on or off, delete
 * one rule or delete all of them, and keeps the local tables in step with the host. On creation
 * the list is filled from the local SQL tables, then the host is asked for data CRCs;
 * onSendCmdAnswer receives the reply and starts a SyncDataFromHost run when syncAll reports a
 * difference. The host-reply and sync callbacks only post Message codes to the inherited handler,
 * and onHandleMessage does the UI and database work for each code. todelete_index links the
 * long-press dialog to the later DELETE_OK message.
 */
package com.melnevik.smarthomexr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.IfthenListAdapter;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.sql.SqlIfthen;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserIfthenList;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.melnevik.tasks.SyncDataFromHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IfthenListActivity extends BaseActivity implements View.OnClickListener,MyListView.OnLoadListener, AdapterView.OnItemClickListener, 
AdapterView.OnItemLongClickListener ,SyncDataFromHost.IOnProcessedListener,IfthenListAdapter.IOnEnableChangedListener
{
	IfthenListAdapter adp;
	MyListView listview = null;
	private final int PAGE_SIZE = 10;
	/**
	 * Message codes posted to handler and dispatched in onHandleMessage; they only need to be
	 * distinct within this class.
	 */
	private final static int START_SYNC_ALL = 0;
	private final static int SYNC_DONE = 1;
	private final static int SYNC_FAILED = 2;
	private final static int STOP_SYNC = 3;
	private final static int NO_NEED_SYNC = 4;
	private final static int OPERATION_FAIL = 5;
	private final static int OPERATION_OK = 6;
	private final static int NEED_REFRESH = 7;
	private final static int IS_SYNC_ITEM = 8;
	private final static int DELETE_OK = 9;
	private final static int START_SYNC_IFTTT = 10;
	private final static int DELETE_FAIL_REASON = 11;
	/**
	 * Request codes for startActivityForResult; onActivityResult has a case only for
	 * ACTIVITY_RESULT_ADD.
	 */
	private final static int ACTIVITY_RESULT_EDIT = 1;
	private final static int ACTIVITY_RESULT_ADD = 2;
	/**
	 * Row chosen by the last long press; read again by the dialog's OK button and by DELETE_OK, so
	 * it must still point at the same rule when the host replies.
	 */
	private int todelete_index;
	List<Ifthen> tmpifthenList;
	private SyncDataFromHost syncHandler;
	/**
	 * Five CRC strings parsed from the host reply, passed to syncAll in order, so the parsed array
	 * needs at least five entries.
	 */
	private String[] newCrcs = null;
	private ImageView tv_backtolast = null;
	private TextView tv_add = null;
	List<Ifthen> ifthenList = new ArrayList<Ifthen>();
	/**
	 * GUID of the node current at creation; every query and the sync in this screen are scoped to
	 * it.
	 */
	private String cur_device_id = null;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifthen_list);
        tv_backtolast = (ImageView) findViewById(R.id.backtolast);
        tv_add = (TextView) findViewById(R.id.addnew);
        tv_backtolast.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        listview = (MyListView) this.findViewById(R.id.lv_ifthenlist);
		listview.setPageSize(PAGE_SIZE);
		listview.setOnLoadListener(this);
		// Pull-to-refresh is off; fresh data comes through the CRC check instead.
		listview.setRefreshEnable(false);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		// Without a current node there is no GUID to query by, so the activity closes at once.
		if( MyAppContext.getInstance().getCurrentNode() != null)
		{
			cur_device_id = MyAppContext.getInstance().getCurrentNode().getGUID();
			// 显示下数据
			initIfthenList();
		}
		else
		{
			finish();
		}
    }
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	private void initIfthenList()
	{
		 // Local rows are shown first so the list is filled while the host round trip runs.
		 reloadDataFromDatabase();
		 askCrc();
	}
	private void reloadDataFromDatabase()
	{
		SqlIfthen sql = new SqlIfthen(this, MyAppContext.getInstance().getUserId_2());
		ifthenList= sql.getIfttts(cur_device_id);
		
		SqlSensor sensorsql = new SqlSensor(this, MyAppContext.getInstance().getUserId_2());
		List<DeviceSensor> sensorlist = sensorsql.getSensors(cur_device_id);
		
		SqlPeripheral devsql = new SqlPeripheral(this, MyAppContext.getInstance().getUserId_2());
		List<DeviceSensor> devlist = devsql.getPeripherals(cur_device_id);
		
		SqlScene scenesql = new SqlScene(this, MyAppContext.getInstance().getUserId_2());
		List<Scene> scenelist = scenesql.getScenes(cur_device_id);
		
		// A new adapter replaces the old one on every reload, so adp always refers to the adapter
		// attached to listview; it gets scenes, peripherals and sensors of the same node along
		// with the rules.
		adp = new IfthenListAdapter(this);
		adp.setDataEx(ifthenList, scenelist, devlist, sensorlist);
		adp.setOnEnableChangedListener(this);
		listview.setAdapter(adp);
		
	}
	private void askCrc()
	{
		// ask the host for the table CRCs
		sendXmlCmd(ConstantValue.E_tsv_getUserDataCrc,ConstantValue.E_tsv_getUserDataCrc,"");
	}
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx)
	{
		switch(cmdId)
		{
			case ConstantValue.E_tsv_getUserDataCrc:
			{
				// Zero means success; any other code is carried as arg1 of OPERATION_FAIL, which
				// shows a generic failure toast.
				if(errorCode == 0)
				{
					JsonParserPeripheralList json = new JsonParserPeripheralList();
					newCrcs = json.parserCrcs(extraData);
					
					syncHandler = new SyncDataFromHost(this,cur_device_id,MyAppContext.getInstance().getUserId_2());
					// True from syncAll means at least one table differs and the run must be
					// started; the listener is attached before start() so the run's callbacks
					// reach this activity.
					if(true == syncHandler.syncAll(newCrcs[0], newCrcs[1], newCrcs[2], newCrcs[3], newCrcs[4]))
					{
						syncHandler.setOnProcessedListener(IfthenListActivity.this);
						syncHandler.start();
					}
					else
					{
						handler.sendEmptyMessage(NO_NEED_SYNC);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = OPERATION_FAIL;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}
			}break;
			case ConstantValue.E_tsv_setSingleIFTTT:
			{
				if(errorCode == 0)
				{
					handler.sendEmptyMessage(OPERATION_OK);
				}
				else
				{
					Message msg = new Message();
					msg.what = OPERATION_FAIL;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}
			}break;
			case ConstantValue.E_tsv_delIFTTT:
			{
				if(errorCode == 0)
				{
					Message msg = new Message();
					msg.what = DELETE_OK;
					// A zero code can still carry a refusal: text such as "error[{...}]" becomes
					// "[{...}]" and is parsed, and the message switches to DELETE_FAIL_REASON with
					// the reason, type, index and text in its bundle. msg.what is set before
					// parsing, so on a JSONException it still goes out as DELETE_FAIL_REASON with
					// an empty bundle.
					if(extraData != null && extraData.startsWith("error["))
					{
						String s = extraData.replace("error[", "[");	
						try
						{
							msg.what = DELETE_FAIL_REASON;
							OperationError error = JsonParserError.getErrMessage(s);
							Bundle data = new Bundle();
							data.putString("message", error.toString());
							data.putInt("reason", error.nReason);
							data.putInt("type", error.nType);
							data.putInt("index", error.nNumber);
							msg.setData(data);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = OPERATION_FAIL;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}
			}break;
			case ConstantValue.E_SRV_DEL_ALL_IFTTT:
			{
				if(errorCode == 0)
				{
					// After a host-side delete-all, NEED_REFRESH reruns the CRC check so the sync
					// pulls the host's rule table instead of local rows being removed here.
					handler.sendEmptyMessage(NEED_REFRESH);
				}
				else
				{
					Message msg = new Message();
					msg.what = OPERATION_FAIL;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}
			}break;
			default:
				break;
		}
	}
	@Override
	public void onHandleMessage(Message msg) 
	{
		switch(msg.what)
		{
			case START_SYNC_ALL :
				Utils.showModalNotice(this, this.getString(R.string.syncingdata));
				break;
			case SYNC_DONE :
				
				// Reload builds a new adapter and re-reads all four tables, then the reloaded rule
				// list is written back through resetIfthenList for this node.
				reloadDataFromDatabase();
				adp.notifyDataSetChanged();
				
				listview.onLoadComplete();
				listview.setResultSize(1);		
				SqlIfthen sql = new SqlIfthen(this, MyAppContext.getInstance().getUserId_2());
				sql.resetIfthenList(ifthenList, cur_device_id);
				
				MyAppContext.makeToast(R.string.done);
				break;
			case SYNC_FAILED  :
				Utils.dimissModalNotice();
				Utils.showMessage(this, this.getString(R.string.syncfailed));
				break;
			case STOP_SYNC :
				// arg1 holds the sync's error code; the modal notice opened by START_SYNC_ALL is
				// dismissed on both outcomes.
				if(msg.arg1 == SyncDataFromHost.ERROR_NOERR)
				{
					Utils.dimissModalNotice();
					Utils.showMessage(this, this.getString(R.string.done));
				}
				else
				{
					Utils.dimissModalNotice();
					Utils.showMessage(this, this.getString(R.string.syncfailed));
				}
				break;
			case NO_NEED_SYNC:
				listview.onLoadComplete();
				listview.setResultSize(1);		
				MyAppContext.makeToast(R.string.done);
				break;
			case OPERATION_FAIL:
			{
				MyAppContext.makeToast(R.string.fail);
			}
			break;
			case OPERATION_OK:
			{
				MyAppContext.makeToast(R.string.ok);
			}break;
			case NEED_REFRESH:
			{
				askCrc();
			}break;
			case IS_SYNC_ITEM:
			{
				int type = msg.arg1;
				// table types 1..5: devices, sensors, rooms, scenes, ifthen
				if(type >= 1 && type <= 5)
				{
					int typeId[] = {
							R.string.device,
							R.string.sensor,
							R.string.room,
							R.string.scene,
							R.string.ifthen
					};
					
					Utils.showModalNotice(this,this.getString(R.string.isupdating) + getString(typeId[type-1]) + "..");
				}
				
				// While the rule table is being replaced, the list is emptied at once so stale
				// rows are not shown or acted on.
				if(type == SyncDataFromHost.TYPE_IFTTT)
				{
					ifthenList.clear();
					adp.notifyDataSetChanged();
				}
				
			}break;
			case DELETE_OK:
			{
				// Only after the host confirms is the rule removed, from the SQL table and from
				// memory, at the index stored by the long press.
				Ifthen ifthen = ifthenList.get(todelete_index);
				SqlIfthen sql1 = new SqlIfthen(this, MyAppContext.getInstance().getUserId_2());
				sql1.deleteIfthen(ifthen, MyAppContext.getInstance().getCurrentNode().getGUID());
				ifthenList.remove(todelete_index);
				adp.notifyDataSetChanged();
			}break;
			case DELETE_FAIL_REASON:
			{
				int reason = msg.getData().getInt("reason");
				showDeleteError(reason,msg.getData().getString("message"));
			}break;
		}
	}
	/**
	 * Shows the host's refusal text with a single OK button; pressing OK reruns the CRC check so
	 * the screen resyncs with the host.
	 */
	private void showDeleteError(int reason,String message)
	{
		MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setTitle(getString(R.string.confirm));
		dialog.setOnlyOkButton();
		dialog.setContent(message);
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() 
		{
			public void onOkClicked() {
				askCrc();
			}
			public void onCancelClicked() {
			}
			@Override
			public void onMiddleClicked() 
			{
			}
		});
		dialog.show();
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		// Positions outside the rule list open no dialog, but the press is still consumed by
		// returning true.
		if(position < ifthenList.size() && position >= 0)
		{
			MyNoticeDialog dialog = new MyNoticeDialog(this);
			dialog.setTitle(this.getString(R.string.title_areyousure));
			dialog.setContent(this.getString(R.string.sure_delete));
			// OK deletes the pressed rule, the middle button opens a second confirmation for
			// deleting all, cancel does nothing.
			dialog.setThreeButtons(getString(R.string.confirm), getString(R.string.deleteall), getString(R.string.cancel));
			todelete_index = position;
			dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() 
			{
				public void onOkClicked() 
				{
					// Checked again because the list can shrink between the long press and OK, for
					// example when a sync clears it.
					if(todelete_index < ifthenList.size())
					{
						Ifthen ifthen = ifthenList.get(todelete_index);
						deleteIfttt(ifthen);
					}
				}
				public void onCancelClicked() {
				}
				@Override
				public void onMiddleClicked() {
					deleteAllIfttt();
				}
			});
			dialog.show();
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
	}
	protected void deleteIfttt(Ifthen ifthen)
	{
		// Only the request is sent here; local removal waits for DELETE_OK from onSendCmdAnswer.
		sendXmlCmd(ConstantValue.E_tsv_delIFTTT,ConstantValue.E_tsv_delIFTTT,JsonParserIfthenList.buildDelIfthen(ConstantValue.E_tsv_delIFTTT, ifthen));
	}
	private void sendDeleteAllIfthen()
	{
		sendXmlCmd(ConstantValue.E_SRV_DEL_ALL_IFTTT,ConstantValue.E_SRV_DEL_ALL_IFTTT,"");
	}
	protected void deleteAllIfttt() 
	{
		// Second confirmation, because deleting all removes every rule of the node on the host.
		MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setTitle(this.getString(R.string.title_areyousure));
		dialog.setContent(this.getString(R.string.content_delete_all));
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){
			public void onOkClicked() 
			{
				sendDeleteAllIfthen();
			}
			public void onCancelClicked() {
			}
			@Override
			public void onMiddleClicked() {
			}
			
		});
		dialog.show();
	}
	@Override
	public void onLoad() 
	{
	}
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.backtolast:
			{
				finish();
				break;
			}
			case R.id.addnew:
			{
				// The current node can be gone by now, and the editor works on that node.
				if(MyAppContext.getInstance().getCurrentNode() == null)
				{
					MyAppContext.makeToast(R.string.no_device);
				}
				else
				{
					Intent intent = new Intent(this,EditIfthenActivity.class);
					intent.putExtra("mode", "ADD_MODE");
					startActivityForResult(intent,ACTIVITY_RESULT_ADD);
				}
				break;
			}
		}
	}
	@Override
	public void onProcess(boolean start, int errorCode)
	{
		if(start)
		{
			// Maps the start and end of a sync run to handler messages; on stop the run's error
			// code rides in arg1.
			handler.sendEmptyMessage(START_SYNC_ALL);
		}
		else
		{
			Message msg = new Message();
			msg.what = STOP_SYNC;
			msg.arg1 = errorCode;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void isUpdatingFor(int type) 
	{
		Message msg = new Message();
		msg.what = IS_SYNC_ITEM;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}
	@Override
	public void onUpdateFinish(int type, String crc,Object data)
	{
		Log.i("ifttt","onUpdateFinish type="+type);
		switch(type)
		{
			// Only completion of the rule table triggers SYNC_DONE; other table types fall through
			// with nothing done.
			case SyncDataFromHost.TYPE_IFTTT:
			{
				tmpifthenList = (List<Ifthen>)data;
				handler.sendEmptyMessage(SYNC_DONE);
				break;
			}
		}
	}
	@Override
	public void onEnableChanged(int index, boolean enable) 
	{
		Ifthen item = ifthenList.get(index);
		if(item != null)
		{
			// The flag is stored as 1 or 0 on the in-memory rule and the whole rule is sent with
			// setSingleIFTTT; the local table is not written here, and the reply only shows a
			// toast.
			item.enable = enable == true ? 1 : 0;
			sendXmlCmd(ConstantValue.E_tsv_setSingleIFTTT,ConstantValue.E_tsv_setSingleIFTTT,JsonParserIfthenList.buildAddOrSetIfthen(ConstantValue.E_tsv_setSingleIFTTT, item));
		}
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode)
		{
			case ACTIVITY_RESULT_ADD:
			{
				// On any result code the rules are re-read from the local table; setData keeps the
				// existing adapter with its scene, device and sensor lists.
				if(MyAppContext.getInstance().getCurrentNode() != null)
				{
					SqlIfthen sql = new SqlIfthen(this, MyAppContext.getInstance().getUserId_2());
					ifthenList = sql.getIfttts(MyAppContext.getInstance().getCurrentNode().getGUID());
					adp.setData(ifthenList);
					adp.notifyDataSetChanged();
				}
				
			}break;
		}
	}
}
