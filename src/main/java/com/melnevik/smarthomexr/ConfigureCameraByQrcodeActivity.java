/*
 * Builds a QR code holding Wi-Fi credentials, using two pages in one layout. The first page shows
 * the SSID and password form, with the SSID prefilled from the current network. Next encodes both
 * fields into the QR image and shows the second page. Back returns from the QR page to the form,
 * or finishes when the form is already showing. mCurPage records which page is visible.
 */
package com.melnevik.smarthomexr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.melnevik.smart.utils.WifiAdmin;
import com.zxing.encoding.EncodingHandler;

import org.apache.commons.codec.binary.Base64;

/**
 * 用二维码配网的界面
 */
public class ConfigureCameraByQrcodeActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backtolast = null;
	EditText ed_ssid = null;
	EditText ed_password = null;
	Button bt_next = null;
	ImageView imv_qrcode=null;
	LinearLayout ll_wifi_info=null;
	LinearLayout ll_qrcode_info=null;

	/**
	 * 1 means the Wi-Fi form is shown and 2 means the QR page is shown.
	 */
	int mCurPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_wifi_qrcode1);

		backtolast = (ImageView) this.findViewById(R.id.backtolast);
		ed_ssid = (EditText) this.findViewById(R.id.ed_ssid);
		ed_password = (EditText) this.findViewById(R.id.ed_password);
		bt_next=(Button) this.findViewById(R.id.bt_next);
		imv_qrcode=(ImageView) this.findViewById(R.id.imv_qrcode);
		ll_wifi_info=(LinearLayout) this.findViewById(R.id.ll_wifi_info);
		ll_qrcode_info=(LinearLayout) this.findViewById(R.id.ll_qrcode_info);

		backtolast.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
		initWifiSsid();
	}

	private void switchPage() {
		if(mCurPage==1){
			ll_wifi_info.setVisibility(View.GONE);
			ll_qrcode_info.setVisibility(View.VISIBLE);
			
			mCurPage=2;
		}else{
			ll_wifi_info.setVisibility(View.VISIBLE);
			ll_qrcode_info.setVisibility(View.GONE);
			
			mCurPage=1;
		}
	}
	
	private void initWifiSsid(){
		WifiAdmin wifi=new WifiAdmin(this);
		// Every double quote is removed, so a quoted SSID becomes the bare name.
		ed_ssid.setText(wifi.getSSID().replaceAll("\"", ""));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			if(mCurPage==1){
				finish();
			}else{
				switchPage();
			}
			
			break;
		case R.id.bt_next:
			makeQrCode();
			// The page switches even when QR creation fails.
			switchPage();
			break;
		default:
			break;
		}
	}

	private void makeQrCode() {
		String ssid=ed_ssid.getText().toString();
		String password=ed_password.getText().toString();
		
		// Each field is Base64-encoded and the two are joined with ';', a character Base64 output
		// never contains. SSID "ab" with password "cd" gives "YWI=;Y2Q=".
		String qrText=new String(Base64.encodeBase64(ssid.getBytes()));
		String passwordB64=new String(Base64.encodeBase64(password.getBytes()));
		
		qrText=qrText+";"+passwordB64;
		try {
			// On a WriterException the image view keeps its previous bitmap.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(qrText, 700);
			
			imv_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
