/*
 * Plain record of an enable flag, an account, two phone numbers and an event flag.
 */
package com.melnevik.smart.data;

public class CidParam {
	public boolean enable;
	public String account;
	public String phone1;
	public String phone2;
	public String eventFlag;
	 
	public CidParam(){
		
	}
	
	
}
