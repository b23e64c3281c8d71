/*
 * Connects to one device by UID and sends device settings over that connection: password, date and
 * time zone, time zone alone, and record schedule. A single shared instance holds the session id
 * and AV channel index that startSession sets, and every later request sends on that channel
 * without checking it, so startSession must connect first and endSession closes both. Each request
 * runs on its own new thread, sends one command, waits up to 5000 for a reply, and reports the
 * result only through the status or record listener, on that thread.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.melnevik.smart.utils.FormatTransfer;
import com.tutk.IOTC.TutkStruct.SMsgAVIoctrlPermission;
import com.tutk.IOTC.TutkStruct.SMsgAVIoctrlResStrc;
import com.tutk.IOTC.TutkStruct.SMsgAVIoctrlSetPasswdReq;
import com.tutk.IOTC.TutkStruct.SMsgAVIoctrlSetPasswdResp;
import com.tutk.IOTC.TutkStruct.SMsgAVIoctrlTimeZone;
import com.tutk.IOTC.TutkStruct.STimeSegment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.util.Calendar;

import struct.JavaStruct;
import struct.StructException;
import struct.StructPacker;
import struct.StructUnpacker;

/**
 * Lazily created singleton; callers reach it through getInstance and talk to the device through
 * whichever listeners are set when each background thread reports.
 */
public class TutkSettingClient {
	/**
	 * Result codes passed to IOnStatusNotifyListener.onResult by setPassword (21 to 25) and by
	 * setTimeZone and setZone (31 and 32).
	 */
	public static final int SET_PASSWORD_OK = 21;
	public static final int SET_PASSWORD_NG = 22;
	public static final int SET_PASSWORD_NO_PERMISSION = 23;
	public static final int SET_PASSWORD_PASS_ERR = 24;
	public static final int SET_PASSWORD_PASS_TOO_SIMPLE = 25;
	public static final int SET_TIME_ZONE_OK = 31;
	public static final int SET_TIME_ZONE_NG = 32;
	
	/**
	 * Role results from startSession's final reply: 1 maps to IS_ADMIN, 2 to IS_GUEST, anything
	 * else to PASS_ERROR.
	 */
	public static final int IS_ADMIN = 11;
	public static final int IS_GUEST = 12;
	public static final int PASS_ERROR = 13;

	/**
	 * NETWORK_ERR and OTHER_ERR come from startSession's connect and permission steps, while a
	 * failed avClientStart reports ERR_PASS_ERR or ERR_OTHER_ERR from the ERR_ group instead.
	 */
	public static final int NETWORK_ERR = 14;
	public static final int OTHER_ERR =15;
	public static final int ERR_NO_ERR = 0;
	public static final int ERR_PASS_ERR = 1;
	public static final int ERR_TIMEOUT = 2;
	public static final int ERR_NO_PERMISSION = 3;
	public static final int ERR_OTHER_ERR = 4;
	/**
	 * Created once under lock by getInstance and reused.
	 */
	public static TutkSettingClient mClient = null;	
	private static Object lock = new Object();  
	/**
	 * Written by startSession's thread and read by every later request thread and by endSession.
	 */
	int mSid;
	int mAvIndex;
	String mUid ;
	/**
	 * Credentials given to avClientStart; startSession replaces these defaults with its arguments.
	 */
	private String mUserName = "admin";
	private String mUserPass = "888888";
	IOnStatusNotifyListener mlistener;
    IOnRecordInfoListener mRecordInfoListener;
	/**
	 * Receives every result code of startSession, setPassword, setTimeZone and setZone.
	 */
	public interface IOnStatusNotifyListener{
		void onResult(int code);
	}
	
	/**
	 * onRecordInfo gets a parsed schedule or null on any failure of getRecordInfo;
	 * onSetRecordResult gets the outcome of setRecordInfo.
	 */
	public interface IOnRecordInfoListener{
		void onRecordInfo(SMsgAVIoctrlResStrc info);
		void onSetRecordResult(boolean result);
	}
	
	private TutkSettingClient(){
		
	}
	
	/**
	 * The null check runs inside the lock, so two threads calling at once still get the same
	 * instance.
	 */
	public static TutkSettingClient getInstance(){
		synchronized (lock) {	      
			if(mClient == null){
				mClient = new TutkSettingClient();
			}
        }
		return mClient;
	}
	
	public void setListener(IOnStatusNotifyListener _listener){
		mlistener = _listener;
	}
	
	public void setRecordInfoListener(IOnRecordInfoListener _listener){
		mRecordInfoListener = _listener;
	}
	
	/**
	 * Returns at once; the connect, login and permission query run on a new thread and end in
	 * exactly one listener call per path, unless no listener is set.
	 */
	public void startSession(String uid , String userName , String userPass){
		    mUid = uid;
		    mUserName = userName;
		    mUserPass = userPass;
			new Thread(new Runnable() {			
				@Override
				public void run() {
					System.out.printf("IOTC_Get_SessionID\n");
					// A negative id means no session could be obtained, so nothing else is tried.
					mSid = IOTCAPIs.IOTC_Get_SessionID();
					if (mSid < 0) {
						System.out.printf("IOTC_Get_SessionID error code [%d]\n",
								mSid);
						if(mlistener != null) mlistener.onResult(NETWORK_ERR);
						return;
					}
					System.out.printf("IOTC_Connect_ByUID_Parallel\n");
					// Connects the obtained session to the device with the stored UID; a negative
					// value ends the thread with NETWORK_ERR.
					int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mUid, mSid);

					System.out.printf(
							"Step 2: call IOTC_Connect_ByUID_Parallel(%s).......\n",
							mUid);

					if (ret < 0) {
						if(mlistener != null) mlistener.onResult(NETWORK_ERR);
						System.out.printf("IOTC_Connect_ByUID_Parallel fail, exit...ret="
								+ ret + "\n");
						return;
					}
					int[] srvType = new int[1];
					// Logs in on the session with the stored user name and password; the resulting
					// channel index is what every other request sends on.
					mAvIndex = AVAPIs.avClientStart(mSid, mUserName, mUserPass,
							20000, srvType, 0);

					if (mAvIndex < 0) {
						System.out.printf("avClientStart failed[%d]\n", mAvIndex);
						if(mlistener != null) {
						    // -20009: wrong account or password
						    if(mAvIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD)
						    	mlistener.onResult(ERR_PASS_ERR);
						    else
						    	mlistener.onResult(ERR_OTHER_ERR);
						}
						System.out.printf("avClientStart fail exit...\n");
						return;
					}

					System.out
							.printf("Step 3: call avSendIOCtrl(IOTYPE_USER_TSV_GET_PERMISION_REQ).......\n");
					int[] pioType = new int[1];					
					// The reply buffer is exactly one permission struct long, so avRecvIOCtrl can
					// fill at most that many bytes.
					byte[] ioCtrlBuf = new byte[TutkStruct.SMsgAVIoctrlPermission.getSize()];
					SMsgAVIoctrlPermission permission = new SMsgAVIoctrlPermission();
					// A send or receive failure here is reported as NETWORK_ERR, and a
					// StructException as OTHER_ERR.
					if (AVAPIs.avSendIOCtrl(
							mAvIndex,
							1536,
							new byte[2], 2) >= 0){
						 if(AVAPIs.avRecvIOCtrl(mAvIndex,
								pioType, ioCtrlBuf, ioCtrlBuf.length, 5000) >=0){
							 StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(ioCtrlBuf),ByteOrder.BIG_ENDIAN);
							 try {
								up.readObject(permission);
								// Fields are unpacked big-endian and then passed through
								// reverseEndian before permission is compared.
								permission.reverseEndian();
								if(permission.permission == 1){
									if(mlistener != null) mlistener.onResult(IS_ADMIN);
								}else if(permission.permission == 2){
									if(mlistener != null) mlistener.onResult(IS_GUEST);
								}else{
									if(mlistener != null) mlistener.onResult(PASS_ERROR);
								}
							} catch (StructException e) {
								e.printStackTrace();
								if(mlistener != null) mlistener.onResult(OTHER_ERR);
							}
						 } else if(mlistener != null) mlistener.onResult(NETWORK_ERR);
					} else if(mlistener != null) mlistener.onResult(NETWORK_ERR);
					System.out.printf("startSession exit......\n");
				}
			}).start();
	}
	
	/**
	 * Always returns true at once; the real outcome arrives later through onResult on the worker
	 * thread.
	 */
	public boolean setPassword(String oldPass , String newPass){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SMsgAVIoctrlSetPasswdReq modify = new SMsgAVIoctrlSetPasswdReq();
				StructPacker packer = JavaStruct.getPacker(new ByteArrayOutputStream(SMsgAVIoctrlSetPasswdReq.getSize()),ByteOrder.BIG_ENDIAN);  
				// A password whose byte length exceeds the fixed oldPass or newPass array is
				// reported as SET_PASSWORD_NG.
				if(oldPass.getBytes().length > modify.oldPass.length
						|| newPass.getBytes().length > modify.newPass.length){
					if(mlistener != null) mlistener.onResult(SET_PASSWORD_NG);
					return;
				}
				// Copies only the password bytes into the fixed arrays; bytes past them are left
				// as the new struct holds them.
				System.arraycopy(oldPass.getBytes(), 0, modify.oldPass, 0, oldPass.getBytes().length);
				System.arraycopy(newPass.getBytes(), 0, modify.newPass, 0, newPass.getBytes().length);
				byte[] buff = null;
	    	    try {
					buff = packer.pack(modify);
				} catch (StructException e) {
					e.printStackTrace();
				}  
	    	    // A packing failure leaves buff null and is reported as SET_PASSWORD_NG rather
	    	    // than sending anything.
	    	    if(buff == null){
	    	    	if(mlistener != null) mlistener.onResult(SET_PASSWORD_NG);
	    	    	return;
	    	    }
	    	    System.out.printf("start set password.....\n");
				int ret = AVAPIs.avSendIOCtrl(mAvIndex,818 , buff, SMsgAVIoctrlSetPasswdReq.getSize());
				if(ret < 0){
					System.out.printf("modify password failed[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_PASSWORD_NG);
					return;
				}

				int[] pioType = new int[1];					
				byte[] ioCtrlBuf = new byte[SMsgAVIoctrlSetPasswdResp.getSize()];
				ret = AVAPIs.avRecvIOCtrl(mAvIndex,pioType, ioCtrlBuf, ioCtrlBuf.length, 5000);
				if(ret < 0){
					System.out.printf("can not recv modify password resp[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_PASSWORD_NG);
					return;
				}	
				SMsgAVIoctrlSetPasswdResp passwordResp = new SMsgAVIoctrlSetPasswdResp();
				StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(ioCtrlBuf),ByteOrder.BIG_ENDIAN);
					try {
						up.readObject(passwordResp);	
						passwordResp.reverseEndian();
						Log.i("setting", "set password return result="+passwordResp.result);
						// Maps the device result: 0 OK, 1 PASS_ERR, 3 PASS_TOO_SIMPLE, 4
						// NO_PERMISSION, and 2 or any other value NG.
						int errorCode = SET_PASSWORD_NG;
						switch(passwordResp.result){
						case 0:
							errorCode = SET_PASSWORD_OK;
							break;
						case 1:
							errorCode = SET_PASSWORD_PASS_ERR;
							break;
						case 2:
							errorCode = SET_PASSWORD_NG;
							break;
						case 3:
							errorCode = SET_PASSWORD_PASS_TOO_SIMPLE;
							break;
						case 4:
							errorCode = SET_PASSWORD_NO_PERMISSION;
							break;
						default:
							errorCode = SET_PASSWORD_NG;
							break;
					}		
						if(mlistener != null) {
							Log.i("setting", "onResult code="+errorCode);
							 mlistener.onResult(errorCode);
						}
					}catch (Exception e) {		
						if(mlistener != null) mlistener.onResult(SET_PASSWORD_NG);	
						e.printStackTrace();
					}							
			}
		}).start();
		
		return true;
	}
	
	
	/**
	 * Sends the Calendar's fields plus the given offset as one time zone struct, then reads a
	 * single status byte.
	 */
	public void setTimeZone(final Calendar cal , final float timeZone){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				SMsgAVIoctrlTimeZone timeday = new SMsgAVIoctrlTimeZone();
				StructPacker packer = JavaStruct.getPacker(new ByteArrayOutputStream(SMsgAVIoctrlTimeZone.getSize()),ByteOrder.BIG_ENDIAN); 
				// Year is stored as years since 1900, and MONTH, which Calendar counts from 0, is
				// shifted so January (0) becomes 1.
				timeday.year = (short) (cal.get(Calendar.YEAR) - 1900);
				timeday.month = (byte) (cal.get(Calendar.MONTH) + 1);
				timeday.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
				timeday.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
				timeday.minute = (byte) cal.get(Calendar.MINUTE);
				timeday.second = (byte) cal.get(Calendar.SECOND);
				timeday.timezone = timeZone;
        	    byte[] buff = null;
        	    Log.i("setting", timeday.toString());
        	    // Fields go through reverseEndian before packing, and the log line above shows
        	    // them before that conversion.
        	    timeday.reverseEndian();
        	    try {
					buff = packer.pack(timeday);
				} catch (StructException e) {
					e.printStackTrace();
				}  
        	    int ret = AVAPIs.avSendIOCtrl(mAvIndex,944 , buff, SMsgAVIoctrlTimeZone.getSize());
				if(ret < 0){
					System.out.printf("modify timezone failed[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
					return;
				}

				int[] pioType = new int[1];					
				// The reply is read into a one-byte buffer; byte 0 equal to 0 means success, any
				// other value or a receive error means SET_TIME_ZONE_NG.
				byte[] ioCtrlBuf = new byte[1];
				ret = AVAPIs.avRecvIOCtrl(mAvIndex,pioType, ioCtrlBuf, ioCtrlBuf.length, 5000);
				if(ret < 0){
					System.out.printf("can not recv modify timezone resp[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
					return;
				}
				if(ioCtrlBuf[0] == 0){
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_OK);
				}else{
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
				}

			}
		}).start();
	}
	
	/**
	 * Like setTimeZone but sends only the offset, as the bytes FormatTransfer.toLH returns for the
	 * float, and reads the same one-byte status.
	 */
	public void setZone(final float timeZone){
		new Thread(new Runnable() {			
			@Override
			public void run() {

        	    byte[] buff = FormatTransfer.toLH(timeZone);
        	    int ret = AVAPIs.avSendIOCtrl(mAvIndex,960, buff, buff.length);
				if(ret < 0){
					System.out.printf("modify timezone failed[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
					return;
				}

				int[] pioType = new int[1];					
				byte[] ioCtrlBuf = new byte[1];
				ret = AVAPIs.avRecvIOCtrl(mAvIndex,pioType, ioCtrlBuf, ioCtrlBuf.length, 5000);
				if(ret < 0){
					System.out.printf("can not recv modify timezone resp[%d]\n",ret);
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
					return;
				}
				if(ioCtrlBuf[0] == 0){
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_OK);
				}else{
					if(mlistener != null) mlistener.onResult(SET_TIME_ZONE_NG);
				}

			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread; it stops the AV channel before closing the session it was opened
	 * on.
	 */
	public void endSession(){
		AVAPIs.avClientStop(mAvIndex);
		IOTCAPIs.IOTC_Session_Close(mSid);
	}
	
	/**
	 * Requests the record schedule and reports it, or null on a send, receive or parse failure,
	 * through onRecordInfo.
	 */
	public void getRecordInfo(){
		new Thread(new Runnable() {			
			@Override
			public void run() {

        	    int ret = AVAPIs.avSendIOCtrl(mAvIndex,1538, new byte[2], 2);
				if(ret < 0){
					System.out.printf("get record setting failed[%d]\n",ret);
					if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(null);
					return;
				}

				int[] pioType = new int[1];					
				byte[] ioCtrlBuf = new byte[SMsgAVIoctrlResStrc.getSize()];
				ret = AVAPIs.avRecvIOCtrl(mAvIndex,pioType, ioCtrlBuf, ioCtrlBuf.length, 5000);
				if(ret < 0){
					System.out.printf("can not recv modify timezone resp[%d]\n",ret);
					if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(null);
					return;
				}
				SMsgAVIoctrlResStrc recordResp = new SMsgAVIoctrlResStrc();
				StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(ioCtrlBuf),ByteOrder.BIG_ENDIAN);
				try {
					// readObject fills the fixed fields; the 4 by 8 time segment grid is then
					// rebuilt by hand from the same buffer.
					up.readObject(recordResp);
				}catch (Exception e) {
					if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(null);
					e.printStackTrace();
					return;
				}			
				
				// time segments start 8 bytes into the response
				for(int i = 0 ;i < 4 ; i++){
					for(int j = 0; j < 8 ; j++){
						byte[] timebytes = new byte[STimeSegment.getSize()];
						STimeSegment timeseg = new STimeSegment();
						// Segment (i, j) starts at 8 + size * (i*8 + j); for i = 1, j = 2 that is
						// 8 + 10 * size, and the last of the 32 segments starts at 8 + 31 * size.
						System.arraycopy(ioCtrlBuf, STimeSegment.getSize() * ((i*8 + j)) + 8, timebytes, 0, timebytes.length);
						StructUnpacker unpacker = JavaStruct.getUnpacker(new ByteArrayInputStream(timebytes),ByteOrder.BIG_ENDIAN);
						try {
							Log.i("camera", "upacker i="+i+" j="+j);
							unpacker.readObject(timeseg);
							recordResp.timeSeg[i][j] = timeseg;
						} catch (Exception e) {
							e.printStackTrace();
							if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(null);
							return;
						}
					}
				}
				// reverseEndian runs only after every segment is placed, so the listener gets the
				// converted values.
				recordResp.reverseEndian();
				if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(recordResp);
			}
		}).start();
	}
	
	/**
	 * Packs the caller's schedule and sends it; the outcome goes to onSetRecordResult, except a
	 * segment packing failure, which calls onRecordInfo(null).
	 */
	public void setRecordInfo(final SMsgAVIoctrlResStrc recordInfo){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Work is done on the result of clone, and recordInfo itself is only read here.
				SMsgAVIoctrlResStrc saveparam = recordInfo.clone();
				Log.i("camera", "set record param "+saveparam.toString());
        	    // Conversion happens before the segments are packed, so the bytes written into
        	    // timeSegment carry converted values.
        	    saveparam.reverseEndian();
				for(int i = 0 ;i < 4 ; i++){
					for(int j = 0; j < 8 ; j++){	
						StructPacker packer = JavaStruct.getPacker(new ByteArrayOutputStream(STimeSegment.getSize()),ByteOrder.BIG_ENDIAN); 
						try {
							byte[] buff = packer.pack(saveparam.timeSeg[i][j]);
							// Offsets here index timeSegment itself and start at 0: segment (i, j)
							// goes to size * (i*8 + j).
							System.arraycopy(buff, 0, saveparam.timeSegment, STimeSegment.getSize() * ((i*8 + j)), buff.length);
						} catch (Exception e) {							
							e.printStackTrace();
							if(mRecordInfoListener != null) mRecordInfoListener.onRecordInfo(null);
							return;
						}
				}					
			}
				StructPacker packer = JavaStruct.getPacker(new ByteArrayOutputStream(SMsgAVIoctrlResStrc.getSize()),ByteOrder.BIG_ENDIAN); 
				byte[] buff = null;
			    try {
					buff = packer.pack(saveparam);
				} catch (StructException e) {
					e.printStackTrace();
					if(mRecordInfoListener != null) mRecordInfoListener.onSetRecordResult(false);
					return;
				}	
			// buff holds the whole packed struct, including the timeSegment bytes filled by the
			// loop above.
			int ret = AVAPIs.avSendIOCtrl(mAvIndex,1540,buff, buff.length);
			if(ret < 0){
				System.out.printf("set record setting failed[%d]\n",ret);
				if(mRecordInfoListener != null) mRecordInfoListener.onSetRecordResult(false);
				return;
			}
			int[] pioType = new int[1];					
			byte[] ioCtrlBuf = new byte[1];
			ret = AVAPIs.avRecvIOCtrl(mAvIndex,pioType, ioCtrlBuf, ioCtrlBuf.length, 5000);
			if(ret < 0){
				System.out.printf("can not recv modify record setting resp[%d]\n",ret);
				if(mRecordInfoListener != null) mRecordInfoListener.onSetRecordResult(false);
				return;
			}			
			// Only a reply byte of 0 counts as success; any other value reports false.
			if(ioCtrlBuf[0] == 0){
				if(mRecordInfoListener != null) mRecordInfoListener.onSetRecordResult(true);
			}else{
				if(mRecordInfoListener != null) mRecordInfoListener.onSetRecordResult(false);
			}
		}
		}).start();
	}
	
}
