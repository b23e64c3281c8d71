/*
 * Runs the control screen for one IR-learned air conditioner and keeps two pieces of shared device
 * state in sync: mDev.mask, with one bit per key in the order of the CMD_ constants, and
 * mDev.priv, with one two-character hex pair per set bit in bit order. Clicking a learned key
 * sends a control request. Clicking an unlearned key offers to learn it, and a long press offers
 * study or clear. Server answers reach onSendCmdAnswer and learning results reach onRegisterIrKey;
 * both post codes through handler to onHandleMessage, which updates the mask, priv and labels,
 * persists the device through SqlPeripheral and calls setResult(1).
 */
package com.melnevik.smarthomexr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.TempRoundProgressBar;
import com.melnevik.smart.xmlparser.JsonParserIrKey;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

public class ControllerAirconditionActivity extends BaseActivity implements View.OnClickListener , View.OnLongClickListener , NotifyParser.IOnResgiterIrkey
{
	/**
	 * Wait dialog built by showWaitDialog once registration is acknowledged, and dismissed when
	 * the learning result arrives.
	 */
	MyNoticeDialog	canceldialog; 
	
	TempRoundProgressBar temp_bar = null;
	ImageButton bt_dec_temp = null;
	ImageButton bt_inc_temp = null;
	Button	bt_temp1 = null;	
	Button	bt_temp2 = null;	
	Button	bt_temp3 = null;	
	Button	bt_temp4 = null;	
	RadioButton	rb_poweron = null;
	RadioButton	rb_poweroff = null;
	RadioButton	rb_auto = null;
	RadioButton	rb_heating = null;
	RadioButton	rb_refrigeration = null;
	RadioButton	rb_dehumidify = null;
	
	TextView tv_title = null;
	ImageView imv_backtolast = null;
	
	/**
	 * Codes that onSendCmdAnswer and onRegisterIrKey post through handler and that onHandleMessage
	 * switches on.
	 */
	final int CONTROL_DEV_OK = 1;
	final int CONTROL_DEV_NG = 2;
	final int REGISTER_OK = 3;
    final int REGISTER_NG = 4;
    final int CLEAR_KEY_OK = 5;
    final int CLEAR_KEY_NG = 6;
    final int REGISTER_ACK_OK = 7;
    final int REGISTER_ACK_NG = 8;
    final int ON_REG_IRKEY_RESULT = 9;
    
	DeviceSensor mDev = null;
	/**
	 * View id of the last long-pressed key, read by the clear result and by the study menu option.
	 */
	int mCurLongPressKeyResId = 0;
	/**
	 * Key index (0-9, same as the CMD_ values) of the key being learned; onRegisterIrKey ignores
	 * results for any other index.
	 */
	int mCurLearnKeyId = 0;
	/**
	 * View id whose mask bit, priv pair and label are updated when learning succeeds. Clicking an
	 * unlearned view or choosing study sets it.
	 */
	int mCurLearnKeyResId =0;
	/**
	 * Temperature shown on temp_bar; mLastDisplayTemp is the value last confirmed by a successful
	 * control command, restored on failure.
	 */
	int mCurDisplayTemp = 26;
	int mLastDisplayTemp = mCurDisplayTemp;
	final int TEMP_MIN = 16;
	final int TEMP_MAX = 30; 
	
	/**
	 * Key indices: each is a bit position in mDev.mask, a position in the resource-id arrays
	 * below, and the keyId sent in control, learn and clear requests.
	 */
	final int CMD_POWEROFF = 0;
	final int CMD_POWERON = 1;
	final int CMD_AUTO = 2;
	final int CMD_HEATING = 3;
	final int CMD_REFRIGERATION = 4;
	final int CMD_DEHUMIDIFY = 5;
	final int CMD_TEMP1 = 6;
	final int CMD_TEMP2 = 7;
	final int CMD_TEMP3 = 8;
	final int CMD_TEMP4 = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.control_aircondition);
		
		temp_bar = (TempRoundProgressBar) findViewById(R.id.temp_bar);		
		// The bar covers TEMP_MIN..TEMP_MAX, i.e. 16 to 30, the same bounds the inc/dec buttons
		// enforce.
		temp_bar.setMax(TEMP_MAX);
		temp_bar.setMin(TEMP_MIN);
		temp_bar.setProgress(mCurDisplayTemp);

		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		bt_dec_temp = (ImageButton) findViewById(R.id.bt_dec_temp);
		bt_inc_temp = (ImageButton) findViewById(R.id.bt_inc_temp);
		
		bt_temp1 = (Button) findViewById(R.id.bt_temp1);	
		bt_temp2 = (Button) findViewById(R.id.bt_temp2);	
		bt_temp3 = (Button) findViewById(R.id.bt_temp3);	
		bt_temp4 = (Button) findViewById(R.id.bt_temp4);
		
		rb_poweron = (RadioButton) findViewById(R.id.rb_poweron);
		rb_poweroff = (RadioButton) findViewById(R.id.rb_poweroff);
		rb_auto = (RadioButton) findViewById(R.id.rb_auto);
		rb_heating = (RadioButton) findViewById(R.id.rb_heating);
		rb_refrigeration = (RadioButton) findViewById(R.id.rb_refrigeration);
		rb_dehumidify = (RadioButton) findViewById(R.id.rb_dehumidify);
		
		imv_backtolast.setOnClickListener(this);
		bt_dec_temp.setOnClickListener(this);
		bt_inc_temp.setOnClickListener(this);
		
		bt_temp1.setOnClickListener(this);	
		bt_temp2.setOnClickListener(this);	
		bt_temp3.setOnClickListener(this);	
		bt_temp4.setOnClickListener(this);	
		rb_poweron.setOnClickListener(this);
		rb_poweroff.setOnClickListener(this);
		rb_auto.setOnClickListener(this);
		rb_heating.setOnClickListener(this);
		rb_refrigeration.setOnClickListener(this);
		rb_dehumidify.setOnClickListener(this);
		
		// register long press event
		bt_temp1.setOnLongClickListener(this);	
		bt_temp2.setOnLongClickListener(this);	
		bt_temp3.setOnLongClickListener(this);	
		bt_temp4.setOnLongClickListener(this);	
		rb_poweron.setOnLongClickListener(this);
		rb_poweroff.setOnLongClickListener(this);
		rb_auto.setOnLongClickListener(this);
		rb_heating.setOnLongClickListener(this);
		rb_refrigeration.setOnLongClickListener(this);
		rb_dehumidify.setOnLongClickListener(this);
		
		// finish() does not return from onCreate, so the listener registration below still runs
		// when no device was passed.
		mDev = getIntent().getParcelableExtra("device");
		if(mDev == null)
		{
			finish();
		}
		else
		{
			tv_title.setText(mDev.name);
			initTempTag();
		}
		// Receives IR key registration results; onDestroy clears it so the notifier stops calling
		// into this activity.
		NotifyParser.GetInstance().setOnRegisterIrkeyListener(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NotifyParser.GetInstance().setOnRegisterIrkeyListener(null);
	}
	/**
	 * Fills the four temperature buttons from priv. priv holds one pair of hex characters per
	 * learned key in bit order, so the temperature pairs follow those of the learned mode keys
	 * (bits below CMD_TEMP1). A pair is converted with value - 0x25 + 14. For example, "31" = 0x31 =
	 * 49 becomes 49 - 37 + 14 = 26℃.
	 */
	private void initTempTag()
	{
		String priv = mDev.priv;
		Button[] temps = {bt_temp1,bt_temp2,bt_temp3,bt_temp4};
		// j starts at the number of learned mode keys (bits 0-5). Example: mask 0x45 has bits 0, 2
		// and 6; 0x45 & 0x3F = 0x05 gives j = 2, so temp1's pair is read from chars 4-5.
		int j=Integer.bitCount(mDev.mask&((0x01<<CMD_TEMP1)-1));
		for(int i=CMD_TEMP1;i<CMD_TEMP4+1;i++)
		{
			// j starts after the learned mode keys' pairs and advances for each learned
			// temperature key, so each priv pair belongs to its set bit.
			if((mDev.mask&(0x01<<i)) != 0)
			{
				try
				{
				     Log.i("aircondition", "temper cmd="+priv.substring(j*2,j*2+2)+" ; j="+j);
					 int tempCmd = Integer.parseInt(priv.substring(j*2,j*2+2),16);
					 int tempValue = (tempCmd - ConstantValue.E_IR_KEY.IR_AIRCONDITION_14C+14);
				  	 temps[i-CMD_TEMP1].setTag(tempValue);
			         temps[i-CMD_TEMP1].setText(tempValue+ "℃");
			         j++;
				}
				catch (Exception e)
				{
				}
			
			}
			else
			{
			     // Tag 0 marks an unset temperature; onClick decides learned or not from the mask,
			     // not from this tag.
			     temps[i-CMD_TEMP1].setTag(0);
			}
		}
	}
	@Override
	public void onSendCmdAnswer( int errorCode,String deviceId, String extraData, short cmdId, short cmdIdx) 
	{
		// Maps each server answer to a handler message, with errorCode 0 counting as success, so
		// UI work happens in onHandleMessage.
		switch(cmdId)
		{
		case ConstantValue.E_tsv_controlDev:
			{
				Message msg = new Message();
				if(errorCode == 0)
					msg.what = CONTROL_DEV_OK;
				else
					msg.what = CONTROL_DEV_NG;
				handler.sendMessage(msg);
			}
			break;
		case ConstantValue.E_SRV_REGISTER_IR_KEY:
			{
				Message msg = new Message();
				if(errorCode == 0)
					msg.what = REGISTER_ACK_OK;
				else
					msg.what = REGISTER_ACK_NG;
				handler.sendMessage(msg);
			}
			break;
		case ConstantValue.E_SRV_CLEAR_IR_KEY:
			{
				Message msg = new Message();
				if(errorCode == 0)
					msg.what = CLEAR_KEY_OK;
				else
					msg.what = CLEAR_KEY_NG;
				handler.sendMessage(msg);
			}
			break;
		// An answer to a cancel request always ends as the failure toast, whatever its errorCode.
		case ConstantValue.E_SRV_CANCEL_REGISTER:
			handler.sendEmptyMessage(REGISTER_ACK_NG);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case CONTROL_DEV_OK:
			MyAppContext.makeToast(R.string.ok);
			// The displayed temperature becomes the confirmed one, so a later failure rolls back
			// only to here.
			mLastDisplayTemp = mCurDisplayTemp;
			break;
		case  CONTROL_DEV_NG:
			MyAppContext.makeToast(R.string.fail);
			// Failure puts the bar and mCurDisplayTemp back to the last confirmed temperature.
			temp_bar.setProgress(mLastDisplayTemp);
			mCurDisplayTemp = mLastDisplayTemp;
			break;
		case CLEAR_KEY_OK:
			{
				MyAppContext.makeToast(R.string.ok);
				// Removes the long-pressed key's bit and pair, resets its label to notset, then
				// persists the changed device and signals the caller through setResult(1).
				setButtonMaskAndPriv(mCurLongPressKeyResId,false,0);
				setTempButton(mCurLongPressKeyResId, 0);//Release the saved value
				setResult(1);
				SqlPeripheral sql = new SqlPeripheral(this ,MyAppContext.getInstance().getUserId_2());
				sql.updatePeripheral(mDev, MyAppContext.getInstance().getCurrentNode().getGUID());
				
				
			}
			break;
		case CLEAR_KEY_NG:
			MyAppContext.makeToast(R.string.fail);
			break;
		case REGISTER_ACK_OK:
			// The acknowledgment means the server is waiting for the user to press the real remote
			// key; the dialog's button sends a cancel.
			showWaitDialog();
			break;
		case REGISTER_ACK_NG:
			MyAppContext.makeToast(R.string.fail);
			break;
		case ON_REG_IRKEY_RESULT:
			{
				Log.i("condition", "ON_REG_IRKEY_RESULT msg.arg1="+msg.arg1);
				String message = "";
				// Relies on REGISTER_ACK_OK having arrived first, since that is what creates
				// canceldialog.
				canceldialog.dismiss();
				// arg1 carries the status from onRegisterIrKey; 1 means the key was learned.
				if(msg.arg1 == 1)
				{
					message += getString(R.string.ok);
				
					// Temperature keys store mCurDisplayTemp as their pair; mode keys ignore the
					// value and store their fixed code.
					setButtonMaskAndPriv(mCurLearnKeyResId,true,mCurDisplayTemp);
					setTempButton(mCurLearnKeyResId, mCurDisplayTemp);
					setResult(1);
					SqlPeripheral sql = new SqlPeripheral(this ,MyAppContext.getInstance().getUserId_2());
					sql.updatePeripheral(mDev, MyAppContext.getInstance().getCurrentNode().getGUID());
					
				}
				else
				{
					message += getString(R.string.fail);
				}
				Utils.showMessage(this, message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Checked before the switch so that clicking any unlearned view records it as the view
		// that a later learning result will update.
		boolean isLearned = buttonIsLearned(v.getId());
		if(isLearned == false)
		{
			mCurLearnKeyResId = v.getId();
		}
		switch(v.getId())
		{
		case R.id.backtolast:
			finish();
			break;
		case R.id.bt_dec_temp:
            // The inc/dec buttons only move the bar and send nothing; the value is used by the
            // next temperature-key learning.
            if(mCurDisplayTemp > TEMP_MIN)
            {
            	 temp_bar.setProgress(--mCurDisplayTemp);
            }
            else
            {
            	MyAppContext.makeToast(R.string.outofrange);
            }
			break;
		case R.id.bt_inc_temp:
			if(mCurDisplayTemp < TEMP_MAX)
            {
            	temp_bar.setProgress(++mCurDisplayTemp);
            }
			else
            {
            	MyAppContext.makeToast(R.string.outofrange);
            }
			break;
		case R.id.bt_temp1:
			{
				// An unlearned temperature button offers to learn it with the current display
				// temperature, which the dialog shows.
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_TEMP1,mCurDisplayTemp);
					break;
				}
				
				try
				{
					// The tag holds the learned temperature; if it is not an Integer, the cast
					// throws and the display falls back to 26.
					mCurDisplayTemp = (Integer)bt_temp1.getTag();
					temp_bar.setProgress(mCurDisplayTemp);
				}
				catch(Exception e)
				{
					mCurDisplayTemp = 26;
				}
				// Sends the key index, not the temperature.
				sendControlDevCmd(CMD_TEMP1);
				
			}
			break;
		case R.id.bt_temp2:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_TEMP2,mCurDisplayTemp);
					break;
				}
				try
				{
					mCurDisplayTemp = (Integer)bt_temp2.getTag();
					temp_bar.setProgress(mCurDisplayTemp);
				}
				catch(Exception e)
				{
					mCurDisplayTemp = 26;
				}
				sendControlDevCmd(CMD_TEMP2);
			}
			break;
		case R.id.bt_temp3:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_TEMP3,mCurDisplayTemp);
					break;
				}
				try
				{
					mCurDisplayTemp = (Integer)bt_temp3.getTag();
					temp_bar.setProgress(mCurDisplayTemp);
				}
				catch(Exception e)
				{
					mCurDisplayTemp = 26;
				}
				sendControlDevCmd(CMD_TEMP3);
			}
			break;
		case R.id.bt_temp4:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_TEMP4,mCurDisplayTemp);
					break;
				}
				try
				{
					mCurDisplayTemp = (Integer)bt_temp4.getTag();
					
				}
				catch(Exception e)
				{
					mCurDisplayTemp = 26;
				}
				temp_bar.setProgress(mCurDisplayTemp);
				sendControlDevCmd(CMD_TEMP4);
			}
			break;
		case R.id.rb_poweron:
			{
				if(isLearned == false)
				{
					// Mode keys pass 0, so the dialog shows no temperature line.
					toastShouldLearnTemp(CMD_POWERON,0);
					break;
				}
				sendControlDevCmd(CMD_POWERON);
			}
			break;
		case R.id.rb_poweroff:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_POWEROFF,0);
					break;
				}
				sendControlDevCmd(CMD_POWEROFF);
			}
			break;
		case R.id.rb_auto:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_AUTO,0);
					break;
				}
				sendControlDevCmd(CMD_AUTO);
			}
			break;
		case R.id.rb_heating:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_HEATING,0);
					break;
				}
				sendControlDevCmd(CMD_HEATING);
			}
			break;
		case R.id.rb_refrigeration:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_REFRIGERATION,0);
					break;
				}
				sendControlDevCmd(CMD_REFRIGERATION);
			}
			break;
		case R.id.rb_dehumidify:
			{
				if(isLearned == false)
				{
					toastShouldLearnTemp(CMD_DEHUMIDIFY,0);
					break;
				}
				sendControlDevCmd(CMD_DEHUMIDIFY);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a control request carrying the device index and key index; its answer returns through
	 * onSendCmdAnswer as E_tsv_controlDev.
	 */
	private void sendControlDevCmd(int keyId)
	{
		String xml;

		xml = JsonParserPeripheralList.buildControlDevice(ConstantValue.E_tsv_controlDev, mDev.index,0, keyId);
		sendXmlCmd(ConstantValue.E_tsv_controlDev, ConstantValue.E_tsv_controlDev, xml);	
	}
	private void sendLearnKeyCmd(int devId,int keyIndex,int temp)
	{
		String xml;
		int tempcmd;
		// Temperature keys send an offset from IR_AIRCONDITION_14C, the inverse of initTempTag's
		// conversion; for example, 26 becomes IR_AIRCONDITION_14C + 12. Mode keys use
		// getLearnKeyCmd.
		if(keyIndex>=CMD_TEMP1)
		{
			tempcmd = temp+ConstantValue.E_IR_KEY.IR_AIRCONDITION_14C-14;
		}
		else
			tempcmd = getLearnKeyCmd(keyIndex);
		xml = JsonParserIrKey.buildLearnIrKey(ConstantValue.E_SRV_REGISTER_IR_KEY,devId,keyIndex,tempcmd);
		sendXmlCmd(ConstantValue.E_SRV_REGISTER_IR_KEY, ConstantValue.E_SRV_REGISTER_IR_KEY, xml);
	}
	private void sendClearKeyCmd(int devId,int keyIndex)
	{
		String xml;
		xml = JsonParserIrKey.buildClearIrKey(ConstantValue.E_SRV_CLEAR_IR_KEY,devId,keyIndex);
		sendXmlCmd(ConstantValue.E_SRV_CLEAR_IR_KEY, ConstantValue.E_SRV_CLEAR_IR_KEY, xml);
	}
	private void cancelLearning()
	{
		// The request has an empty payload; its answer is shown as a failure toast.
		sendXmlCmd(ConstantValue.E_SRV_CANCEL_REGISTER, ConstantValue.E_SRV_CANCEL_REGISTER,"");
	}
    private void showWaitDialog()
    {
		canceldialog = new MyNoticeDialog(ControllerAirconditionActivity.this);
		canceldialog.setTitle(getString(R.string.confirm));
		canceldialog.setContent(getString(R.string.pleasetriggerirkey));
		// The single button is labelled cancel, and its OK callback sends the cancel-learning
		// request.
		canceldialog.setOnlyOkButton();
		canceldialog.setButtonText(getString(R.string.cancel),"");
		canceldialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){

			@Override
			public void onOkClicked() {
				
				//send cancel learning cmd
				cancelLearning();
			}

			@Override
			public void onCancelClicked() {
				
			}

			@Override
			public void onMiddleClicked() 
			{
				
			}});
		canceldialog.show();
    }
    private void toastShouldLearnTemp(int index,int nTemp)
    {
    	// Shows a confirmation dialog, not a toast. The key index is stored first because the
    	// Learn callback, and later onRegisterIrKey, read mCurLearnKeyId.
    	String content = getString(R.string.keyneedtolearn);
    	if(nTemp>0)
    	{
    		content += "\r\n" + nTemp +"℃";
    	}
		
		mCurLearnKeyId = index;
		MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setButtonText(getString(R.string.learn), getString(R.string.cancel));
		dialog.setTitle(getString(R.string.notice));
		dialog.setContent(content);
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener(){
			@Override
			public void onOkClicked() 
			{
				// mCurDisplayTemp is read when Learn is pressed, not when the dialog opened.
				sendLearnKeyCmd(mDev.index,mCurLearnKeyId,mCurDisplayTemp );
			}

			@Override
			public void onCancelClicked() {	}

			@Override
			public void onMiddleClicked() {}});
		dialog.show(); 
    }
    private void showKeyMenu(final int keyId)
    {
    	String[] menuOption = {
    			getString(R.string.study),
    			getString(R.string.clear),
    			};
    	new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setItems(menuOption,new DialogInterface.OnClickListener(){
	     @Override
	     public void onClick(DialogInterface dialog,int which) 
	     {
	    	 switch(which)
	    	 {
	    	 case 0://study
	    		 // Study sets both the key index and the view id, so the learning result updates
	    		 // the long-pressed button. Clear relies only on mCurLongPressKeyResId, set in
	    		 // onLongClick.
	    		 mCurLearnKeyId = keyId;
	    		 mCurLearnKeyResId = mCurLongPressKeyResId;
	    		 sendLearnKeyCmd(mDev.index,keyId,mCurDisplayTemp);
	    		 break;
	    	 case 1://clear
	    		 sendClearKeyCmd(mDev.index,keyId);
	    		 break;
	    	 }
	     }}).create().show();
    }
    boolean buttonIsLearned(int resId)
	{
		boolean ret = false;
		// A view's position in this array is its mask bit. Views not in it, such as back and
		// inc/dec, are reported as unlearned.
		int[] buttonResId={R.id.rb_poweroff,R.id.rb_poweron,R.id.rb_auto,R.id.rb_heating,R.id.rb_refrigeration,R.id.rb_dehumidify,R.id.bt_temp1,R.id.bt_temp2,R.id.bt_temp3,R.id.bt_temp4};
		int i=0;
		for(int id:buttonResId)
		{
			if(id == resId)
			{
				int res = (mDev.mask&(0x01<<i));
				if(res == 0)
					ret = false;
				else
					ret = true;
				break;
			}
			i++;
		}
		return ret;
	}
	private int getLearnKeyCmd(int keyIndex)
	{
		int cmd = 0;
		// Codes for the six mode keys, indexed by key index; any other index yields 0.
		int[] cmds={0x0c,0x0b,0x12,0x13,0x14,0x15};
		if(keyIndex>=0 && keyIndex < cmds.length)
			cmd = cmds[keyIndex];
		return cmd;
	}
	
	/**
	 * Updates mask and priv for one key. i is the key's bit position, and j is the index of its
	 * two-character pair in priv (the number of learned keys before it).
	 */
	void setButtonMaskAndPriv(int resId,boolean learned,int temp)
	{
		// Keys before the target each add one to j if learned, so j*2 is the target's offset in
		// priv. Example: with bits 0, 1 and 6 set, updating bt_temp1 (i = 6) gives j = 2 and chars
		// 4-5.
		int[] buttonResId={R.id.rb_poweroff,R.id.rb_poweron,R.id.rb_auto,R.id.rb_heating,R.id.rb_refrigeration,R.id.rb_dehumidify,R.id.bt_temp1,R.id.bt_temp2,R.id.bt_temp3,R.id.bt_temp4};
		
		int i=0,j=0;
		Log.i("aircondition", "setButtonMaskAndPriv, resId="+resId);
		for(int id:buttonResId)
		{
			if(id == resId)
			{
				if(learned)
				{
					//In order to prevent the loss of key value, 
					//the learning key need to be judged.it can't set learned bit repeatedly
					if((mDev.mask&(0x01<<i)) != 0)
					{
						StringBuffer buffer = new StringBuffer(mDev.priv);
					    buffer.replace(j*2, j*2+2, "");//Delete the original value first
					    String cmd;
						// The mode or temperature format is chosen from mCurLearnKeyId rather than
						// resId; callers set both together.
						if(mCurLearnKeyId<CMD_TEMP1)
						{
							cmd = getKeyCmdFromKeyId(mCurLearnKeyId);
						}
						else
						{
							cmd = getKeyCmdFromTemp(temp);
						}
				    
						buffer.insert(j*2, cmd);
					
					    Log.i("aircondition", "key cmd="+cmd+";ADD: before priv="+mDev.priv);
						mDev.priv = buffer.toString();
						Log.i("aircondition", "key cmd="+cmd+";ADD: after priv="+mDev.priv);
					}
					else
					{
						// A new bit gets its pair inserted at j*2, which shifts later pairs right
						// and keeps priv in bit order.
						mDev.mask |= (0x01<<i);
						//add priv
						StringBuffer buffer = new StringBuffer(mDev.priv);
					    String cmd;
						if(mCurLearnKeyId<CMD_TEMP1)
						{
							cmd = getKeyCmdFromKeyId(mCurLearnKeyId);
						}
						else
						{
							cmd = getKeyCmdFromTemp(temp);
						}
						buffer.insert(j*2, cmd);
					
					    Log.i("aircondition", "key cmd="+cmd+";ADD: before priv="+mDev.priv);
						mDev.priv = buffer.toString();
						Log.i("aircondition", "key cmd="+cmd+";ADD: after priv="+mDev.priv);
					
					}
				}
				else if((mDev.mask&(0x01<<i)) != 0)
				{
					//delete mask
					mDev.mask &= ~(0x01<<i);
					//delete priv
					StringBuffer buffer = new StringBuffer(mDev.priv);
				    buffer.replace(j*2, j*2+2, "");
				
				    Log.i("aircondition", "DELETE: before priv="+mDev.priv);
					mDev.priv = buffer.toString();
					Log.i("aircondition", "DELETE: after priv="+mDev.priv);
				}
				break;
			}
			else
			{
				// An id not in the array leaves mask and priv unchanged.
				if((mDev.mask&(0x01<<i)) != 0)
					j++;
				i++;
			}
		}
	}
	private void setTempButton(int resId,int temp)
	{
		// Only the four temperature buttons are touched; any other id is ignored. A temp of 0
		// shows notset.
		int[] resIds = {R.id.bt_temp1,R.id.bt_temp2,R.id.bt_temp3,R.id.bt_temp4};
		for(int id:resIds)
		{
			if(resId==id)
			{
				Button bt = (Button)findViewById(resId);
				if(temp == 0)
				{
					bt.setTag(0);
				    bt.setText(R.string.notset);
				}
				else
				{
					bt.setTag(temp);
		            bt.setText(temp+ "℃");
				}
				break;
			}
		}
	}
	@Override
	public boolean onLongClick(View v) 
	{
		mCurLongPressKeyResId = v.getId();
		// The view id is stored first because the menu's clear result and study option read it
		// later.
		showKeyMenu(getKeyIdFromResId(v.getId()));
		// Returning true consumes the long click.
		return true;
	}
	private int getKeyIdFromResId(int resId)
	{
		int ret = 0;
		// The key index is the position in this array; an unknown id falls back to 0, the
		// power-off key.
		int[] resIds = {R.id.rb_poweroff,R.id.rb_poweron,R.id.rb_auto,R.id.rb_heating,R.id.rb_refrigeration,
				R.id.rb_dehumidify,R.id.bt_temp1,R.id.bt_temp2,R.id.bt_temp3,R.id.bt_temp4};
		for(int res:resIds)
		{
			if(resId==res)
			{
				return ret;
			}
			ret++;
		}
		ret = 0;
		return ret;
	}
	@Override
	public void onRegisterIrKey(String deviceId, int index,int keyIndex, int status) 
	{
		// Only results for this device and for the key being learned are forwarded.
		if((index == mDev.index)&&(mCurLearnKeyId == keyIndex))
		{
			Message msg = new Message();
			msg.what = ON_REG_IRKEY_RESULT;
			msg.arg1 = status;
	    	handler.sendMessage(msg);
		}
	}
	String getKeyCmdFromKeyId(int keyid)
	{
		String ret;
		// Two-character hex strings equal to getLearnKeyCmd's codes, e.g. 0x12 becomes "12"; they
		// are stored as priv pairs. Indices past the table give "".
		String[] Cmds = {"0c","0b",Integer.toString(0x12,16),Integer.toString(0x13,16),Integer.toString(0x14,16),Integer.toString(0x15,16)};
		if(keyid<Cmds.length)
		{
			ret = Cmds[keyid];
		}
		else
		{
			ret = "";
		}
		return ret;
	}
	String getKeyCmdFromTemp(int temp)
	{
		String ret;
		
		// Returns the hex text of the per-temperature constant for 16-30; any other temperature
		// gives "".
		switch(temp)
		{
		case 16:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_16C,16);
			break;
		case 17:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_17C,16);
			break;
		case 18:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_18C,16);
			break;
		case 19:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_19C,16);
			break;
		case 20:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_20C,16);
			break;
		case 21:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_21C,16);
			break;
		case 22:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_22C,16);
			break;
		case 23:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_23C,16);
			break;
		case 24:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_24C,16);
			break;
		case 25:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_25C,16);
			break;
		case 26:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_26C,16);
			break;
		case 27:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_27C,16);
			break;
		case 28:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_28C,16);
			break;
		case 29:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_29C,16);
			break;
		case 30:
			ret = Integer.toString(ConstantValue.E_IR_KEY.IR_AIRCONDITION_30C,16);
			break;
		default ://Other temperatures are not supported
			ret = "";
			break;
		}
		return ret;
	}
}
