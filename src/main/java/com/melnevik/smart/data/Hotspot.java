package com.melnevik.smart.data;

public class Hotspot {
	/*bHotspotOpen  是否开启热点开关
	bWifiSetupOpen Wifi设置是否开启
	bGPRSOpen		GPRS 是否开启*/
	public boolean open,wifion,gprson;
	public String password;
	//Apn dialing name
	public String apnname;
	//Apn login username 
	public String apnuser;
	//Apn login password 
	public String apnpass;
	//Apn authentication mode
	public int apnauth;
	/**
	 * Strings start empty instead of null, so callers can read them without a null check.
	 */
	public Hotspot(){
		password = "";
		open = false;
		wifion = false;
		gprson = false;
		apnname = "";
		apnuser ="";
		apnpass ="";
		apnauth=0;
	}
}
