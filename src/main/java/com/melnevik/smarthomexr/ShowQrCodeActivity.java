/*
 * Shows the current device's GUID as a QR code, with the device name beneath it, and lets the user
 * unbind that device. onCreate reads the current node from the application context. If there is no
 * node, or its GUID is null or empty, it shows a toast and closes the screen; otherwise it builds
 * the QR bitmap and wires the back and unbind buttons. Unbinding opens a progress dialog with a
 * 5000 ms timeout and runs the native unbind call on a worker thread. The result returns as a
 * what-0 message to MyHandler on the main thread, which dismisses the dialog, shows a toast and
 * closes the screen.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.zxing.encoding.EncodingHandler;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class ShowQrCodeActivity extends Activity implements
		View.OnClickListener {

	LayoutInflater mInflater;
	//定义上下文变量
	Context context=null;



	//声明Handler对象
	MyHandler handler=null;

	ImageView qrcode_show_imageview=null;
	TextView qrcode_show_contents_textview=null;
	Button release_binding_button=null;
	ImageView qrcode_show_back_imageview=null;
	/**
	 * Created anew on each unbind click and dismissed either by its own timeout listener or by
	 * MyHandler when the result arrives.
	 */
	MyProgressDialog progressDialog;

	/**
	 * The Application cast to MyAppContext; it supplies the current node, login handle, user id
	 * and device list.
	 */
	MyAppContext appcontext;

	// 打印日志
	private void log(String logMsg) {
		Log.i("ShowQrCodeFragment", logMsg);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appcontext = (MyAppContext)getApplication();
		// Created on the main thread so that messages posted from the unbind thread are handled
		// there.
		handler = new MyHandler(ShowQrCodeActivity.this);

		DeviceNode curNode = appcontext.getCurrentNode();
		if( curNode == null)
		{
			Toast.makeText(this, getString(R.string.no_device),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		else
		{
			// 获取信息显示在二维码中
			String contentString = curNode.getGUID();
			// Without a GUID there is nothing to encode, so the screen is closed.
			if (null == contentString ||  contentString.equals("")) {
				log("null == contentString ||  contentString.equals ");
				Toast.makeText(this, getString(R.string.toast_device_id_empty),
						Toast.LENGTH_SHORT).show();
				// 退出该界面
				this.finish();
			}
			else
			{
				// Only set on this path; the toasts posted from the worker thread and from
				// MyHandler use it.
				context=this;
				setContentView(R.layout.qrcode_show_layout);

				qrcode_show_imageview = (ImageView)findViewById(R.id.qrcode_show_imageview);
				qrcode_show_contents_textview = (TextView)findViewById(R.id.qrcode_show_contents_textview);

				qrcode_show_back_imageview=(ImageView)this.findViewById(R.id.backtolast);
				qrcode_show_back_imageview.setOnClickListener(this);
				release_binding_button=(Button)this.findViewById(R.id.release_binding_button);
				release_binding_button.setOnClickListener(this);
				try {
					Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
					qrcode_show_imageview.setImageBitmap(qrCodeBitmap);
					qrcode_show_contents_textview.setText(MyAppContext.getInstance().getCurrentNode().getDeviceName());
				} catch (WriterException e) {
					e.printStackTrace();
				}

				log("onCreate");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backtolast:
				finish();
				break;
			case R.id.release_binding_button:
				progressDialog = MyProgressDialog.createProgressDialog(ShowQrCodeActivity.this,
						false, 5000, new MyProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(MyProgressDialog dialog) {
								if(dialog != null) {
									Toast.makeText(MyAppContext.getInstance(), ShowQrCodeActivity.this.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
						});
				// The current node is read again on this thread before the native call, and a
				// toast is posted back to the UI thread if it is gone.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(appcontext.getCurrentNode() == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, getString(R.string.no_device),Toast.LENGTH_SHORT).show();
								}
							});
						}else {
							// The fourth argument is 1 when the user is admin of the current
							// device, else 0. The returned code is carried to the handler in arg1.
							int ret  = clientJNI.TSV_C_UnBindDeviceFromUser(appcontext.hLoginId,
									appcontext.getCurrentNode().getGUID(), appcontext.getUserId_2(),
									appcontext.isAdminOfCurrentDev() ? 1 : 0, 5000);
							Message msg=new Message();
							msg.what=0;
							msg.arg1=ret;
							Bundle data=new Bundle();
							data.putString("deviceId", appcontext.getCurrentNode().getGUID());
							msg.setData(data);
							handler.sendMessage(msg);
						}

					}
				}).start();
				break;

		}

	}

	/**
	 * Static with a weak reference, so that queued messages do not hold the activity itself.
	 */
	private static class MyHandler  extends Handler {
		WeakReference<ShowQrCodeActivity> mActivity;

		MyHandler(ShowQrCodeActivity activity) {
			mActivity = new WeakReference<ShowQrCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShowQrCodeActivity theActivity = mActivity.get();
			switch (msg.what) {
				case 0:
					theActivity.progressDialog.dismiss();
					// Codes 57618 and 0 both remove the current node from the app's device list
					// and differ only in the toast; any other code leaves the list unchanged.
					if(msg.arg1 == 57618) {
						Toast.makeText(theActivity.context, theActivity.getString(R.string.toast_device_not_bind),
								Toast.LENGTH_SHORT).show();

						theActivity.appcontext.removeDevNodeFromList(theActivity.appcontext.getCurrentNode().getGUID());
					}else if(msg.arg1 == 0) {
						Toast.makeText(theActivity.context, theActivity.getString(R.string.ok),
								Toast.LENGTH_SHORT).show();

						theActivity.appcontext.removeDevNodeFromList(theActivity.appcontext.getCurrentNode().getGUID());
					}else {
						Toast.makeText(theActivity.context, theActivity.getString(R.string.fail),
								Toast.LENGTH_SHORT).show();
					}
					// The screen closes whatever the result code.
					theActivity.finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

}
