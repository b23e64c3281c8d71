/*
 * Mutable holder for a host status, host number, two version strings, a DeviceSensor list and a
 * Timeralm list, with flags recording which loads have finished.
 */
package com.melnevik.smart.data;

import com.melnevik.smart.xmlparser.AlarmCenterConfig;

import java.util.ArrayList;
import java.util.List;

public class AlarmCenterParams {
	int hostStatus = 0;
	boolean bGetHostStatus  = false;
	String hostNumber = "";
	String mcuVersion  = "";
	String wifiVersion = "";
	List<DeviceSensor> areaListData = new ArrayList();
	boolean bGetZoneAttrSuc = false;
	boolean bLoadAll = false;
	List<AlarmCenterConfig.Timeralm> autoarm = new ArrayList<AlarmCenterConfig.Timeralm>();
	
	
	
	/**
	 * Clears the load flags and empties the sensor list in place; host status, number, versions
	 * and timers are kept.
	 */
	public void resetData(){
		
		bGetHostStatus  = false;
		areaListData.clear();
		bGetZoneAttrSuc = false;
		bLoadAll = false;
	}
	
	public void setHostNum(String num){
	
		hostNumber = num;
	}
	
	public String getHostNum(){
		return hostNumber;
	}
	
	public void setMcuVersion(String ver){
		
		mcuVersion = ver;
	}
	
	public String getMcuVersion(){
		return mcuVersion;
	}
	
	public void setWifiVersion(String ver){
		
		wifiVersion = ver;
	}
	public String getWifiVersion(){
		return wifiVersion;
	}
	
	public List<DeviceSensor> getAreaList(){
		
		// Returns the live list, so changes made by callers show here.
		return areaListData;
	}
	
	public void addAreaList(List<DeviceSensor> areaList){
		
		areaListData.addAll(areaList);
	}
	
	public void setAreaList(List<DeviceSensor> areaList){
		
		// Replaces the reference, so later addAreaList and resetData calls modify the caller's
		// list.
		areaListData = areaList;
	}
	
	public boolean isLoadAllAreaList(){
		return bLoadAll;
	}
	
	public void setLoadAllAreaList(boolean loadAll){
		
		bLoadAll = loadAll;
	}
	
	public boolean isGetZoneAttrSuc(){
		return bGetZoneAttrSuc;
	}
	
	public void setGetZoneAttrSuc(boolean suc){
		bGetZoneAttrSuc = suc;
	}
	
	public int getHostStatus(){
		
		return hostStatus;
	}
	
	public void setHostStatus(int status){
		hostStatus = status;
	}
	
	public void setGetHostStatusSuc(boolean b) {
		bGetHostStatus = b;
	}
	
	public boolean isGetHostStatusSuc() {
		// True only when a status was received and it lies in 1 to 3, e.g. status 4 with the flag
		// set still gives false.
		if(bGetHostStatus && hostStatus >0 && hostStatus<4)
		return true;
		else
		return false;	
	}
	
	public void setAutoArmParam(List<AlarmCenterConfig.Timeralm> timeralm){
		autoarm = timeralm;
	}
	public List<AlarmCenterConfig.Timeralm> getAutoArmParam(){
		return autoarm;
	}
}
