/*
 * Holds a host's name, SIM number and password, which are fixed at construction, plus a relay
 * status that setRelayStatus can change afterwards.
 */
package com.melnevik.smart.data;

public class HostInfo {
	
	private String devName;
	private String simNumber;
	private String password;
	/**
	 * This is the only field with a setter.
	 */
	private int relay_status;
	
	public HostInfo(String name,String number,String pw,int relayStat){
		this.devName = name;
		this.simNumber = number;
		this.password = pw;
		this.relay_status = relayStat;
	}
	
	public String getName(){
		return devName;
	}
	
	public String getNumber(){
		return simNumber;
	}
	
	public String getPassword(){
		return password;
	}
	
	public void setRelayStatus(int nRelayStat){
		this.relay_status = nRelayStat;
	}
	
	public int getRelayStatus(){
		return relay_status;
	}

}
