/*
 * Shows a pushed notification passed in by the launching Intent and offers four actions on it:
 * close, open an installed external camera app, compose an SMS quoting the end of the message, or
 * go to the home screen. onCreate reads the "specialtype" and "message" extras, hides the SMS
 * button for the default push type, and breaks the message after its last colon before showing it.
 * onClick sends each button to a helper. The camera helper checks which of two camera packages is
 * installed, then launches the only one present or lets the user pick in a dialog.
 */
package com.melnevik.smarthomexr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;

public class ShowNotificationActivity extends Activity implements View.OnClickListener {
	
	ImageView backtolast=null;
	TextView tv_pushcontent=null;
	Button bt_entercamera=null;
	/**
	 * Push category from the "specialtype" extra; Bundle.getInt gives 0 when the key is absent.
	 */
	int specialType=0;
	/**
	 * Holds the reformatted text, with a newline after the last colon, and is reused later to
	 * build the SMS body.
	 */
	String message=null;
	Button bt_sendmessage=null;
	
	Button bt_entermain=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_notification);
		backtolast=(ImageView)findViewById(R.id.backtolast);
		tv_pushcontent=(TextView)findViewById(R.id.tv_pushcontent);
		bt_entercamera=(Button)findViewById(R.id.bt_entercamera);
		bt_entermain=(Button)findViewById(R.id.bt_entermain);
		bt_sendmessage=(Button)findViewById(R.id.bt_sendmessage);
		backtolast.setOnClickListener(this);
		bt_entercamera.setOnClickListener(this);
		bt_sendmessage.setOnClickListener(this);
		bt_entermain.setOnClickListener(this);
		Intent intent = this.getIntent();  
        Bundle data = intent.getExtras();
        
        specialType=data.getInt("specialtype");
        
        // Only the default push type hides the SMS button; INVISIBLE keeps its space in the
        // layout.
        if(specialType==ConstantValue.SpecialPush.e_specialpush_default){
        	bt_sendmessage.setVisibility(View.INVISIBLE);
        }
        message = data.getString("message");
        Log.i("ShowNotificationActivity","message=" + message);
        
        if(message!=null)
        {
            // lastIndexOf gives -1 when there is no colon, so the insert at pos + 1 puts the
            // newline at index 0, before the text.
            int pos = message.lastIndexOf(":");
            StringBuffer stringBuffer=new StringBuffer(message);//将源字符串存储到StringBuffer中
            // Example: "Alarm:1234567" has its last colon at 5, so '\n' goes in at 6, giving
            // "Alarm:\n1234567".
            stringBuffer.insert(pos + 1, '\n');
            message = stringBuffer.toString();
        	tv_pushcontent.setText(message);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			this.finish();
			break;
		case R.id.bt_entercamera:
			enterCamera();
			break;
		case R.id.bt_sendmessage:
			// An "smsto:" URI with no number opens the SMS composer with an empty recipient, and
			// the "sms_body" extra pre-fills the text.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			// The body is the string resource, a colon, then the last seven characters of the
			// reformatted message; for "Alarm:\n1234567" that tail is "1234567".
			mIntent.putExtra("sms_body", getString(R.string.requirepasss)+":"+message.substring(message.length()-7, message.length()));
			startActivity(mIntent);

			break;
		case R.id.bt_entermain:
			enterHomePage();
			break;
		default:
			break;
		}
	}
	
	private void enterCameraWithId(int cameraType){
	}
	
	private void enterCamera(){
		boolean yooseeInstalled = isAppInstalled(this, "com.yoosee");
		boolean ismseeInstalled = isAppInstalled(this, "ismsee.ipcam");
		// If both packages are installed, the user chooses; dialog index 0 and 1 follow the order
		// of authorizeOption.
		if(yooseeInstalled&&ismseeInstalled){
			String[] authorizeOption = { "yoosee", "ismsee"};
			new AlertDialog.Builder(new ContextThemeWrapper(this,
	                R.style.AlertDialogCustom))
	                .setItems(authorizeOption, new
	        				DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) {
		            	switch(which){
			            	case 0:
			            		startYoosee();
			            		break;
			            	case 1:
			            		startIsmsee();
			            		break;
		            	}
		            }
	            }).create().show();
		}else{
			// With one package installed it is launched directly; with none, a toast asks the user
			// to install one.
			if(yooseeInstalled){
				startYoosee();
			}else if(ismseeInstalled){
				startIsmsee();
			}else{
				Toast.makeText(this,"Please install camera component first",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void startYoosee(){
		try {  
        		Intent intent = new Intent();  
        		   
        		// An explicit component targets a named activity inside the other package, and
        		// startActivity throws when it cannot be found, which the catch turns into a
        		// toast.
        		ComponentName componentName = new ComponentName("com.yoosee",  
        		        "com.jwkj.activity.LogoActivity");  
        		intent.setComponent(componentName);  
        		startActivity(intent); 
        } catch (Exception e) {  
        	Toast.makeText(this, getString(R.string.toast_install_camera), Toast.LENGTH_SHORT).show();
        }
	}
	private void startIsmsee(){
		try {  
        		Intent intent = new Intent();  
        		   
        		ComponentName componentName = new ComponentName("ismsee.ipcam",  
        		        "hsl.p2pipcam.activity.WelcomeActivity");  
        		intent.setComponent(componentName);  
        		startActivity(intent);
        } catch (Exception e) {  
        	Toast.makeText(this, getString(R.string.toast_install_camera), Toast.LENGTH_SHORT).show();
        }
	}
	
	private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flag 0 asks for no extra details.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
	
	private void enterHomePage(){

		// A logged-in user goes straight to MainActivity. Otherwise SplashActivity starts with
		// CLEAR_TOP and runs the login flow again. Both branches finish this screen so it leaves
		// the back stack.
		if(MyAppContext.getInstance().isLogin()){
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent=new Intent(this,SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	
	}
	
}
