/*
 * Base for screens that send text commands to the current device node and react to its answer.
 * sendXmlCmd sends over the LAN IPC on a new thread when a LAN address is known, and otherwise
 * through MyAppContext.DispatchText. An accepted send shows a progress dialog that times out after
 * 8 seconds. Answers reach onSendCmdAnswer either from the IPC thread or through
 * onDispatchTextAnswer, which is registered only between onResume and onPause. Subclasses post
 * messages to handler, which dismisses the dialog and then calls onHandleMessage.
 */
package com.melnevik.smarthomexr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public abstract class BaseActivity extends FragmentActivity implements clientJNI.IDispatchTextAnswerListener{
	MyAppContext appcontext;
	private int mCmd=0;
	protected  MyHandler handler=null;

	/**
	 * The weak reference keeps a queued message from holding a finished activity in memory; if the
	 * activity is gone, the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<BaseActivity> mActivity;

		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// Any message dismisses the wait dialog, including the timeout message with what 255.
			if (theActivity.progressdialog != null) {
				theActivity.progressdialog.dismiss();
			}
			theActivity.onHandleMessage(msg);
		}

	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext = MyAppContext.getInstance();
		handler=new MyHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so answers are delivered through this listener only while the
		// screen is in the foreground.
		clientJNI.removeDispatchTextAnswerListener(this);  
	}

	@Override
	protected void onResume() {
		super.onResume();
		clientJNI.addDispatchTextAnswerListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("tag", "onSaveInstanceState");

		super.onSaveInstanceState(outState);
	}
	MyProgressDialog progressdialog;

	/**
	 * On timeout, the dialog toasts a failure and posts what=255 with arg1 set to the last command
	 * sent.
	 */
	void waitForProcess() {
		progressdialog = MyProgressDialog.createProgressDialog(
				BaseActivity.this, false, 8000L, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null) {
							MyAppContext.makeToast(R.string.fail);
							Message msg=new Message();
							msg.what=255;
							msg.arg1=mCmd;
							handler.sendMessage(msg);
						}
					}
				});
		progressdialog.setMessage("");
		progressdialog.show();
	}

	/**
	 * Assumes waitForProcess has already created progressdialog.
	 */
	void dismissProcess() {
		progressdialog.dismiss();
	}
	/**
	 * Returns -1 without sending when there is no current node or its online value is "0", and
	 * otherwise returns the dispatch result. Any nonzero result toasts a failure, and 0 starts the
	 * wait dialog.
	 */
	protected int sendXmlCmd(final int cmd, final int idx, final String content) {
		int ret=-1;
		if(appcontext.getCurrentNode()==null)
			return ret;
		if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
			MyAppContext.makeToast(R.string.offline);
			return ret;
		}
		
		Log.i("jsoncmd", "sendXmlCmd content=:" + content);
		
		String lanip=null;
		// The LAN address is read under its lock; a non-null value sends the command directly over
		// IPC instead of through the node's GUID.
		synchronized (MyAppContext.lanIpLock) {
			lanip=MyAppContext.lanIpaddr;
		}
		mCmd=cmd;
		if(lanip!=null)
			ret=IPC_DispatchText(lanip,cmd,idx,content);
		else
			ret=MyAppContext.DispatchText(MyAppContext.getInstance()
				.getCurrentNode().getGUID(), cmd,idx,content);
		if (ret!=0) {
			MyAppContext.makeToast(R.string.fail);
		} else {
			waitForProcess();
		}
		return ret;
	}
	
	@Override
	public void onDispatchTextAnswer(int errorCode, String deviceID,String extraData, short cmdID, short cmdIndex) {
		onSendCmdAnswer(errorCode,deviceID,extraData,cmdID,cmdIndex);
		
	}
	
	/**
	 * Always returns 0 at once. The real result reaches onSendCmdAnswer on the worker thread, with
	 * errorCode -1 when the reply is null or "fail".
	 */
	private int IPC_DispatchText(final String ipaddr,final int cmd,final int idx,final String content){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int errorCode=0;
				String ret=WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, cmd, idx,content);
				Log.i("IPC_DispatchText", " answer:"+ret);
				if(ret==null||ret.equals("fail"))
					errorCode=-1;
				onSendCmdAnswer(errorCode,MyAppContext.getInstance().getCurrentNode().getGUID(), ret, (short)cmd, (short)idx);
			}
		}).start();
		return 0;
	}
	
	/**
	 * These defaults do nothing; subclasses override whichever callbacks they need.
	 */
	public void onSendCmdAnswer(int errorCode,String deviceID, String extraData, short cmdID, short cmdIndex){};
	public void onHandleMessage(Message msg){};

}
