/*
 * Record of one camera's name, P2P type and uid, password, screenshot file name, online flag and
 * last stream type.
 */
package com.melnevik.smart.data;

public class CameraAccount {
	public static final int P2P_TYPE_TUTK=1;
	public static final int P2P_TYPE_ZVIEW=2;
	public int camera_id;
	public int p2p_type;
	public String camera_name ;
	public String p2p_uid ;
	public String password;
	public String screenshoot_fileName;
	public int online;
	public int lastStreamTyp;

	
		
	
	public CameraAccount(){
		
	}
	
	/**
	 * Sets online to 0 and leaves camera_id at its default 0.
	 */
	public CameraAccount(int type,String name,String uid,String pass,String shotscreen,int streamType){
		p2p_type = type;
		camera_name = name;
		p2p_uid = uid;
		password = pass;
		screenshoot_fileName =  shotscreen;
		online = 0;
		lastStreamTyp = streamType;
	}
}
