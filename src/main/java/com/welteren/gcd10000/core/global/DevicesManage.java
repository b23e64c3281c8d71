/*
 * Turns app requests into JSON commands for remote devices and routes device replies back to one
 * listener. initAll starts the PPCS library, a default FfmpegIF decoder, one decoder per stream
 * channel and P2PNewDev. After that, each request method builds a small JSON body and passes it
 * with a command code, and sometimes extra arguments, to P2PNewDev.getInstance().sendCommand.
 * Incoming packets enter through static receiveCommand, which checks the header and decodes the
 * UTF-8 body, then receiveCmd dispatches on the command code to the shared static
 * mSettingListener. Set the callback before replies arrive, or they are dropped, and pair initAll
 * with deinitAll.
 */
package com.welteren.gcd10000.core.global;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.utils.Utils;
import com.evsatro.common.tools.util.Tools;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesManage {
	/**
	 * Log tag for most error logs here; checkStatus logs failures under its own tag.
	 */
	static final String TAG = "SDK";
	/**
	 * Static, so it is shared by every caller and read by the static receiveCmd and the
	 * checkStatus thread; while it is null, every reply is dropped.
	 */
	public static ISettingListener mSettingListener = null;
	static final String m_strInitString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
	/**
	 * Passed as bytes to PPCS_Initialize in initAll.
	 */
	static final String m_strInitStringApp = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
	public static final String m_strInitStringServerApp = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static DevicesManage manager = null;
	private DevicesManage(){
	}
    /**
     * The method is static synchronized, so it already holds the DevicesManage.class monitor. The
     * inner block takes that same monitor again without blocking, so the null check and the
     * creation both run under one lock.
     */
    public static synchronized DevicesManage getInstance(){
    	if (null == manager) {  
			synchronized (DevicesManage.class) {  
				manager = new DevicesManage();  
			}  
		}  
        return manager;  
    }	
	/**
	 * 功能： 所有API初始化 
	 * @return 错误代码
	 */
	public int initAll(){	
		// Only this PPCS result is returned to the caller; the decoder and P2PNewDev setup below
		// run whether or not it succeeded.
		int nRet = PPCS_APIs.PPCS_Initialize(m_strInitStringApp.getBytes());	
		// The default decoder handle is stored in ConstantsCore, where other code can read it. The
		// arguments 640 and 360 and the value 28 are passed as written.
		ConstantsCore.m_nInitH264Decoder =FfmpegIF.DecodeInit(640, 360,28);
		// Sets up one decoder per channel index, keyed by the index as text. With
		// STREAM_CHANNEL_MAX of 3, the keys are "0", "1" and "2", each with the same 640x360
		// setting.
		for (int i=0;i<ConstantsCore.STREAM_CHANNEL_MAX;i++) {
			ConstantsCore.m_nInitH264DecoderMore[i]=FfmpegIF.DecodeInitWithStringChannel(String.valueOf(i), 640, 360,28);
		}
		// P2PNewDev is started last, after the library and decoders it sends and decodes through.
		P2PNewDev.getInstance().init();
		return nRet;
	}
	/**
	 * 功能：释放资源
	 * @return 错误代码
	 */
	public int deinitAll()
	{
		// Undoes initAll: the library first, then the default and per-channel decoders, then
		// P2PNewDev. Only the PPCS result is returned.
		int nRet = PPCS_APIs.PPCS_DeInitialize();		

		FfmpegIF.DecodeRelease();
			// Uses the same "0".."STREAM_CHANNEL_MAX-1" string keys that initAll created, so every
			// per-channel decoder is released.
			for (int i=0;i<ConstantsCore.STREAM_CHANNEL_MAX;i++) {
					FfmpegIF.DecodeReleaseWithStringChannel(String.valueOf(i));
			}
		P2PNewDev.getInstance().deinit();
		return nRet;
	}
	/**
	 * 功能：断开集团所有连接
	 * @return 错误代码
	 */
	public int breakConnect(){
		// Goes straight to the PPCS library and bypasses P2PNewDev, so it acts on the library's
		// connections as a whole.
		return PPCS_APIs.PPCS_Connect_Break();	
	}
	/**
	 * 功能：产生数据的地方设置collback，用于处理数据
	 * @param settingListener
	 */
	public void setCallBack(ISettingListener settingListener) {
		// Replaces any earlier listener. Passing null turns off all reply dispatch and checkStatus
		// status reports.
		mSettingListener = settingListener;
	}
	/**
	 * 功能：注册当前界面监听处理器
	 * @param in_strDID
	 * @param nChannel
	 * @param iAVListener
	 */
	public void regAVListener(String in_strDID, int nChannel,IAVListener iAVListener) {
		// A null or empty DID is ignored without any error, so a listener given with it is never
		// registered.
		if(in_strDID == null || in_strDID.length() == 0 ){
			return;
		}
		P2PNewDev.getInstance().regAVListener(in_strDID, nChannel, iAVListener);
	}
	/**
	 * 功能：注销当前界面监听处理器
	 * @param in_strDID
	 * @param nChannel
	 * @param iAVListener
	 */
	public void unregAVListener(String in_strDID, int nChannel,IAVListener iAVListener) {
		// The same DID guard as registration, so an empty DID never reaches P2PNewDev.
		if(in_strDID == null || in_strDID.length() == 0 ){
			return;
		}
		P2PNewDev.getInstance().unregAVListener(in_strDID, nChannel, iAVListener);
	}
	/**
	 * 功能：断开集团连接
	 * @param DIDList
	 */
	public void disconnectDevice(String...DIDList) {
		// Null or zero-length varargs do nothing; otherwise every DID given is passed in one call.
		if(DIDList!=null && DIDList.length > 0)
			P2PNewDev.getInstance().disconnectDev(DIDList);
	}
	/**
	 * 功能：连接集团程序
	 * @return
	 */
	public int connectDevice(String in_strDID) {
		// -1 is the result for a null or empty DID, and P2PNewDev is not touched in that case.
		int nRet = -1;
		if(in_strDID == null || in_strDID.length() == 0 ){
			return nRet;
		}
		// connectDev takes no DID, so the target must be stored on the shared P2PNewDev first. The
		// order of these two calls matters.
		P2PNewDev.getInstance().setDid(in_strDID);
		nRet = P2PNewDev.getInstance().connectDev();
		return nRet;
	} 
	/**
	 * 功能：重连集团
	 * @return
	 */
	public int reconnectDev(String did){
		int nRet = -1;
		if(did == null || did.length() == 0 ){
			return nRet;
		}
		// Once the DID is non-empty the result is always 0; the outcome of reconnectDev is not
		// reported back.
		nRet = 0;
		P2PNewDev.getInstance().reconnectDev(did);
		return nRet;
	}
	
	/**
	 * 功能：发送命令
	 */
	public void sendCommand(String DID,int command,String jsonData){
		try {
			// The length passed is jsonData's character count. Any exception, such as the one a
			// null jsonData causes, is logged and not rethrown, so the caller gets no failure
			// signal.
			P2PNewDev.getInstance().sendCommand(DID,command, jsonData.getBytes(), jsonData.length());
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
	}
	
	/**
	 * 功能：发送认证信息
	 * @param in_strDID 发送命令集团id
	 * @param in_strName 用户名
	 * @param in_strPassword 密码
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public Boolean verification(String in_strDID, String in_strName, String in_strPassword ){
		//1.密码摘要
		StringBuffer tmp_auth = new StringBuffer();
		// Builds the digest input as "DID in upper case:name:password". For example, DID "abc123",
		// name "admin" and password "pw" give "ABC123:admin:pw", which is then hashed with
		// PwdPolicyUtils.md5.
		tmp_auth.append(in_strDID.toUpperCase()).append(":").append(in_strName).append(":").append(in_strPassword);
		String tmp_strAuth = PwdPolicyUtils.md5(tmp_auth.toString()) ; 
		
		// An empty digest means nothing is sent and false is returned.
		if(!Tools.isEmpty(tmp_strAuth)){
			JSONObject json = new JSONObject();
			try {
				json.accumulate("username", in_strName);
				json.accumulate("auth", tmp_strAuth);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR,TAG, e.toString(),e);
			}
		// Returns true as soon as the command is handed on; the device's answer arrives later
		// through receiveCmd as retAuth.
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.AUTH, json.toString().getBytes(), json.toString().length());
		}else{
			return false;
		}
		return true;
	}

	/**
	 * 功能：修改密码
	 * @param in_strDID 发送命令集团id
	 * @param username 用户名
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 */
	public void modifyPwd(String in_strDID, String username,final String oldPwd, final String newPwd){
        //旧密码编码
       StringBuffer tmp_auth = new StringBuffer();
       // Unlike verification, the DID keeps its case here, and the triple is Base64-encoded
       // instead of hashed.
       tmp_auth.append(in_strDID).append(":").append(username).append(":").append(oldPwd);
       // Base64.DEFAULT ends its output with a line break, so the "auth" value carries a trailing
       // "\n" into the JSON.
       String tmp_strAuth = Base64.encodeToString(tmp_auth.toString().getBytes(), Base64.DEFAULT);

       //新密码编码
       String newPassword = Base64.encodeToString(newPwd.getBytes(), Base64.DEFAULT);

       JSONObject json = new JSONObject();
       try {
           json.accumulate("username", username);
           json.accumulate("auth", tmp_strAuth);
           // Both new_password and confirm_password get the same encoded value, so the device
           // always sees them match.
           json.accumulate("new_password", newPassword);
           json.accumulate("confirm_password", newPassword);
       } catch (Exception e) {
           Utils.showLog(Log.ERROR,TAG, e.toString(),e);
       }
       P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.MODIFY_PASSWORD, json.toString().getBytes(), json.toString().length());
   }
	
	/**
	 * 功能：获取设备信息
	 * @param in_strDID 集团id
	 * @return
	 */
	public Boolean getDeviceInfo( String in_strDID ){
		
		// The body is always the empty object "{}". Like other query methods, the answer comes
		// back by command code through receiveCmd.
		JSONObject json = new JSONObject();		
		
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.DEVICEINFO, json.toString().getBytes(), json.toString().length());
		
		return true;
	}
	
	/**
	 * 功能：获取设备能力集
	 * @param in_strDID 集团id
	 * @return
	 */
	public Boolean getDeviceCap( String in_strDID ){
		JSONObject json = new JSONObject();
		
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.DEVICECAP, json.toString().getBytes(), json.toString().length());
		
		return true;
	}
	
	/**
	 * 功能：开启视频流 0x64
	 * @param in_strDID
	 * @param in_iChannel
	 * @param in_iQuality
	 */
	public void openVideoStream( String in_strDID, String in_iChannel, String in_iQuality ){
		JSONObject json = new JSONObject();
		try {
			// String.valueOf on a null String argument resolves to the Object overload and yields
			// the text "null", so a null channel is sent as "null" and not left out.
			json.accumulate("channel", String.valueOf(in_iChannel));
			json.accumulate("quality", String.valueOf(in_iQuality));
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		// Logged at error level on every call, even on the normal path.
		Utils.showLog(Log.ERROR,TAG, "openVideoStream,in params:"+json.toString());
		
		// The channel and quality also go as extra arguments, beside the JSON, to this sendCommand
		// overload.
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.OPENSTREAM, json.toString().getBytes(), json.toString().length(),in_iChannel,in_iQuality);
			
	}
	
	/**
	 * 功能：关闭视频流 0x65
	 * @param in_strDID
	 * @param in_iChannel
	 */
	public void closeVideoStream( String in_strDID, String in_iChannel ){
		JSONObject json = new JSONObject();
		
		try {
			// If in_iChannel is null, Android's JSONObject leaves the key out, so the body is
			// "{}".
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.CLOSESTREAM, json.toString().getBytes(), json.toString().length(),in_iChannel);
	}
	
	/**
	 * 功能：开启音频流 0x66
	 * @param in_strDID
	 * @param in_iChannel
	 */
	public void openAudioStream( String in_strDID, String in_iChannel ){
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		// Unlike openVideoStream, no channel is passed as an extra argument here; only the JSON
		// carries it.
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.AUDIOSTART, json.toString().getBytes(), json.toString().length());
	}
	
	/**
	 * 功能：关闭音频流 0x67
	 * @param in_strDID
	 * @param in_iChannel
	 */
	public void closeAudioStream( String in_strDID, String in_iChannel ){
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		//清空音频buffer
		clearAudioData(in_strDID);
		// The local audio buffer is cleared before the stop command is sent, so data already
		// queued is not played after the stop.
		P2PNewDev.getInstance().sendCommand(in_strDID,ConstantsCore.eZWP2P_CMD.AUDIOSTOP, json.toString().getBytes(), json.toString().length());
	}
	
	/**清除音频
	 * @param DID
	 * 
	 */
	public void clearAudioData(String DID){
			// The DID argument is not used; the clear acts on the shared P2PNewDev instance.
			P2PNewDev.getInstance().clearAudioData();
	}

	/**
	 * 功能：解析设备响应数据包并分发
	 * @param in_strDID 集团id
	 * @param in_pData 原始数据包
	 */
	public static void receiveCommand( String in_strDID, byte[] in_pData){

		// Packets shorter than the fixed header, or null, are logged and dropped before any field
		// is read.
		if (in_pData == null || in_pData.length < ConstantsCore.COMMAND_LENGTH) {
			Utils.showLog(Log.ERROR,TAG, "receiveCommand: packet too short");
			return;
		}
		// Header fields are read with PublicFunction.getLong over the index pairs 0–3 (system
		// code), 4–5 (command) and 12–15 (body length); the bytes between are not read here.
		int in_chType = PublicFunction.getLong(in_pData, 0,3);//系统码
		int cmd = PublicFunction.getLong(in_pData, 4,5);//命令
        int bySize = PublicFunction.getLong(in_pData, 12,15);//数据长度
        // The body must fit after the header. With a packet of COMMAND_LENGTH+10 bytes, a bySize
        // of 10 passes and 11 is rejected. A negative size passes this check and is stopped by the
        // next one.
        if (bySize > in_pData.length - ConstantsCore.COMMAND_LENGTH) {
        	Utils.showLog(Log.ERROR,TAG, "receiveCommand: data length exceeds packet length");
        	return;
        }
        // A body length of zero or less dispatches nothing, so replies with an empty body never
        // reach the listener.
        if(bySize>0){
        	String readString ;
        	try {
        		// The body is decoded as UTF-8 starting right after the header. A decoding failure
        		// is logged and the packet dropped.
        		readString = new String(in_pData, ConstantsCore.COMMAND_LENGTH, bySize, "UTF-8") ;
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showLog(Log.ERROR,TAG, e.toString());
				return;
			}
        	// The raw packet goes along too, so binary replies such as snapshots can be copied
        	// without the string decoding.
        	receiveCmd(in_strDID, in_chType, cmd,bySize,readString, in_pData);
        }
    }
	/**
	 * 功能：接口在，当收到设备的消息的时候，会调用此方法
	 * @param in_strDID 集团id
	 * @param in_chType 系统码
	 * @param cmd 命令
	 * @param bySize 数据长度
	 * @param intputstring 返回json string数据串
	 * @param byteData 原始数据包
	 */

	public static void receiveCmd(String in_strDID,  int in_chType, int cmd, int bySize,String intputstring, byte[]... byteData) {
	
		// Dispatches only when a listener is set and the system code equals COMMAND_SYNC_CODE; any
		// other packet is dropped without a log.
		if (null != mSettingListener&&ConstantsCore.COMMAND_SYNC_CODE==in_chType) {
            // Each case hands the DID and the JSON string to the listener method for that command
            // code. Codes with no case fall to default and are ignored.
            switch (cmd) {
            //集团管理
                case ConstantsCore.eZWP2P_CMD.CLIENT_NUMBER: //上传集团太多用户返回码
                	mSettingListener.retTooManyClient(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.AUTH: //认证
                	mSettingListener.retAuth(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.MODIFY_PASSWORD: //修改密码返回码
                	mSettingListener.retModifyPwd(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_FIREWARE_DESC_LIST: //查询升级信息
                	mSettingListener.retGetFirewareDescList(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.START_UPGRADE: //开始升级
                	mSettingListener.startUpgrade(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.STOP_UPGRADE: //停止升级
                	mSettingListener.stopUpgrade(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_UPGRADE_STATUS: //查询升级状态
                	mSettingListener.getUpgradeStatus(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.RESUME_FACTORY:	//恢复设置
                	mSettingListener.resumeFactory(in_strDID, intputstring);
                    break;
            //视频管理
                case ConstantsCore.eZWP2P_CMD.OPENSTREAM: //打开视频流返回码
                	mSettingListener.retOpenStream(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.CLOSESTREAM: //关闭视频流返回码
                	mSettingListener.retCloseStream(in_strDID, intputstring);
                    break;
            //音频管理
                case ConstantsCore.eZWP2P_CMD.AUDIOSTART: //打开音频返回码
                	mSettingListener.retAudioStart(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.AUDIOSTOP: //关闭音频返回码
                	mSettingListener.retAudioStop(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.START_TALK: //打开对讲
                	mSettingListener.startTalk(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SPEAK:
                	mSettingListener.speak(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.STOP_TALK: //关闭对讲返回码
                	mSettingListener.stopTalk(in_strDID, intputstring);
                    break;

                //device info
                case ConstantsCore.eZWP2P_CMD.DEVICEINFO: //设备信息返回码
                	mSettingListener.retDeviceInfo(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.DEVICECAP: //能力集返回码
                	mSettingListener.retDeviceCap(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_DEVICETIME: //获取时间返回码
                	mSettingListener.retGetDeviceTime(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_DEVICETIME:
                	mSettingListener.retSetDeviceTime(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_QUALITY: //获取画质
                	mSettingListener.retGetDeviceQuality(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_QUALITY: //设置画质
                	mSettingListener.retSetDeviceQuality(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_RECORD_SCHEDULE: //录像计划获取
                	mSettingListener.retGetRecordSchedule(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_RECORD_SCHEDULE: //录像计划获设置
                	mSettingListener.retSetRecordSchedule(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_IRCUT_SETTING:
                	mSettingListener.retGetIRcutSetting(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_IRCUT_SETTING:
                	mSettingListener.retSetIRcutSetting(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_MIRROR_MODE:
                	mSettingListener.getMirrorMode(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_MIRROR_MODE:
                	mSettingListener.setMirrorMode(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_EMAIL_SETTING:
                	mSettingListener.getEmailSetting(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_EMAIL_SETTING:
                	mSettingListener.setEmailSetting(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_MOTION:
                	mSettingListener.getMotion(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_MOTION:
                	mSettingListener.setMotion(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_DST:
                	mSettingListener.getDST(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_DST:
                	mSettingListener.setDST(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_CODEC_CFG:
                	mSettingListener.getCodecCfg(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_CODEC_CFG:
                	mSettingListener.setCodecCfg(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_OSD:
                	mSettingListener.getOSD(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_OSD:
                	mSettingListener.setOSD(in_strDID, intputstring);
                    break;
            //PTZ
                case ConstantsCore.eZWP2P_CMD.PTZ_CAP: //云台能力集返回码
                	mSettingListener.retPTZCap(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PTZ_NORMAL: //云台基本操作返回码
                	mSettingListener.retPTZNormal(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PTZ_PRESET: //云台预置点
                	mSettingListener.retPTZPreset(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PTZ_TRACK: //云台轨迹
                	mSettingListener.retPTZTrack(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PTZ_CRUISE: //云台巡航
                	mSettingListener.retPTZCruise(in_strDID, intputstring);
                    break;
            //device replay
                case ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_MONTH: //按月获取录像
                	mSettingListener.retGetRecordInfoByMonth(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_DAY:
                	mSettingListener.retGetRecordinfoByDay(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_START:
                	mSettingListener.retPlaybackStart(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_SPEED:
                	mSettingListener.retPlaybackSpeed(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_MANAGE_CHANNEL:
                	mSettingListener.retPlaybackManageChannel(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_SEEK:
               	 mSettingListener.retPlaybackSeek(in_strDID, intputstring);
                   break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_CLOSE:
                	mSettingListener.retPlaybackClose(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.PLAYBACK_PAUSE:
                	mSettingListener.retPlaybackPause(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SNAPSHOT:
                	// Snapshot data is binary, so it is taken from the raw packet and not from the
                	// decoded string. The bounds are checked again here because receiveCmd is
                	// public and can be called without receiveCommand's checks.
                	if (byteData == null || byteData.length == 0 || byteData[0] == null
                			|| bySize < 0 || bySize > byteData[0].length - ConstantsCore.COMMAND_LENGTH) {
                		break;
                	}
                	// The body is copied into its own array, so the listener gets only the image
                	// bytes and no header.
                	byte[] dst = new byte[bySize];
                	System.arraycopy(byteData[0], ConstantsCore.COMMAND_LENGTH, dst, 0, bySize);
                	mSettingListener.retSnapshot(in_strDID, dst);
                	break;
                case ConstantsCore.eZWP2P_CMD.REMOTE_REBOOT:
            		mSettingListener.remoteReboot(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_NETCARD_INFO:
            		mSettingListener.getNetcardInfo(in_strDID, intputstring);
                    break;
             //sdcard
                case ConstantsCore.eZWP2P_CMD.GET_SDCARD_INFO:
                	mSettingListener.retGetSDcardInfo(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.FORMAT_SDCARD:
                	mSettingListener.retFormatSDcard(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_SDCARD_FORMATTING_PROCESS:
                	mSettingListener.retGetSDcardFormattingProcess(in_strDID, intputstring);
                    break;  
              //wifi
                case ConstantsCore.eBroadcastCMD.GET_WIFI_INFO:
                	mSettingListener.getWifiInfo(in_strDID, intputstring);
                    break;
                case ConstantsCore.eBroadcastCMD.SET_WIFI_INFO:
                	mSettingListener.setWifiInfo(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.ENTER_AP_MODE:
                	mSettingListener.enterAPMode(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_NETCFG:
                	mSettingListener.getNetcfg(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_NETCFG:
                	mSettingListener.setNetcfg(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_AP_LIST:
                	mSettingListener.getAPList(in_strDID, intputstring);
                    break;
              //alarm
                case ConstantsCore.eZWP2P_CMD.MESSAGE:
                	mSettingListener.message(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.GET_VENC_PROMPT:
                	mSettingListener.getVencPrompt(in_strDID, intputstring);
                    break;
                case ConstantsCore.eZWP2P_CMD.SET_VENC_PROMPT:
                	mSettingListener.setVencPrompt(in_strDID, intputstring);
                    break;			
                default:
                    break;
            }
        }

    }
	/**
	 * 功能：获取设备时间
	 * @param did
	 * @return
	 */
	public int getDeviceSysTime(String did) {
		JSONObject json = new JSONObject();	
		
		// Unlike the Boolean query methods above, this returns sendCommand's own result.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_DEVICETIME, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：设置设备时间
	 * @param did
	 * @param calendar
	 * @return
	 */
	public int setDeviceSysTime(String did, Calendar calendar) {
		JSONObject json = new JSONObject();	
        // A null calendar still sends the command, with the empty body "{}".
        if (null != calendar){
			try {
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, so March reads as 2 and is sent as 3.
				int month = calendar.get(Calendar.MONTH)+1;
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				int sec = calendar.get(Calendar.SECOND);
				TimeZone zone = calendar.getTimeZone();
				// getRawOffset is in milliseconds and leaves out daylight saving. For a UTC+8
				// zone, 28800000 ms becomes 28800 seconds, whatever the date.
				int offset = zone.getRawOffset()/1000;
				json.accumulate("year",String.valueOf(year));
				json.accumulate("month", String.valueOf(month));
				json.accumulate("day", String.valueOf(day));
				json.accumulate("hour", String.valueOf(hour));
				json.accumulate("minute", String.valueOf(min));
				json.accumulate("second", String.valueOf(sec));
				json.accumulate("tz_offset", String.valueOf(offset));
			} catch (Exception e) {
				Utils.showLog(Log.ERROR,TAG, e.toString(),e);
			}
        }	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.SET_DEVICETIME, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：获取画质
	 * @param did
	 * @param ichannel
	 * @return
	 */
	public int getDeviceImageQuality(String did,String ichannel) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", ichannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_QUALITY, json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 功能：设置画质
	 * @param did
	 * @param channel
	 * @param jsonData
	 * @return
	 */
	public int setDeviceImageQuality(String did,int channel,String jsonData) {
		// Keeps the caller's original string for the extra quality argument, even after jsonData
		// is replaced below. If full JSON was passed in, that whole text is the extra argument.
		String quality = jsonData;
			// A one-character input such as "2" is taken as a bare quality value and wrapped into
			// full audio/video/channel JSON; any longer input is sent as given.
			if(jsonData.length() == 1){//只传入画质值时，组装完整参数
				JSONObject json = new JSONObject();
				try {
					JSONObject video = new JSONObject();
					video.accumulate("codec", "h264");
					video.accumulate("quality", jsonData);
					
					JSONObject audio = new JSONObject();
					audio.accumulate("codec", "h264");
					audio.accumulate("freq", "8000");
					audio.accumulate("sample", "16");
					audio.accumulate("channel", String.valueOf(channel));
					
					json.accumulate("audio", audio);
					json.accumulate("video", video);
					json.accumulate("channel", String.valueOf(channel));
					
					// If building the object fails, jsonData keeps the one-character value, and
					// that is what gets sent.
					jsonData = json.toString(); 
				} catch (Exception e) {
					Utils.showLog(Log.ERROR,TAG, e.toString(),e);
				}
			}
			// The channel is turned into text for the extra argument, so 0 becomes "0".
			return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.SET_QUALITY, jsonData.getBytes(), jsonData.length(),String.valueOf(channel),quality);
	}
	/**
	 * 功能：设备获取云台能力集
	 * @param did
	 * @param channel
	 * @return
	 */
	public int ptzCap(String did, String channel) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PTZ_CAP, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：基本云台操作
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param speed
	 * @param lasttime
	 * @return
	 */
	public int ptzNormal(String did, String channel,String cmd,String speed,String lasttime) {
		JSONObject json = new JSONObject();
		
		try {
			// Android's JSONObject leaves out any key whose value is null, so a null speed or
			// lasttime drops that field from the body.
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("speed", speed);
			json.accumulate("lasttime", lasttime);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PTZ_NORMAL, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：云台预置点操作
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param id
	 * @return
	 */
	public int ptzPreset(String did, String channel,String cmd,String id) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PTZ_PRESET, json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 功能：云台轨迹操作
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param id
	 * @return
	 */
	public int ptzTrack(String did, String channel,String cmd,String id) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PTZ_TRACK, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：云台巡航操作
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param cruise_id
	 * @param preset_id
	 * @param speed
	 * @param lasttime
	 * @return
	 */
	public int ptzCruise(String did, String channel,String cmd,String cruise_id,String preset_id,String speed,String lasttime) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("cruise_id", cruise_id);
			
			// The three optional fields are added only when non-null and non-empty, while
			// cruise_id is always tried.
			if(preset_id!=null && !"".equals(preset_id))
				json.accumulate("preset_id", preset_id);
			if(speed!=null && !"".equals(speed))
			json.accumulate("speed", speed);
			if(lasttime!=null && !"".equals(lasttime))
			json.accumulate("lasttime", lasttime);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PTZ_CRUISE, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：获取录像列表
	 * @param did
	 * @param channel
	 * @param record_type
	 * @param year
	 * @param month
	 * @return
	 */
	public int getRecordinfoByMonth(String did, String channel,String record_type,String year,String month) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("record_type", record_type);
			json.accumulate("year", year);
			json.accumulate("month", month);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}	
		// Year and month go as text exactly as given; no range or format check is done here.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_MONTH, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：按天获取录像详细信息
	 * @param did
	 * @param channel
	 * @param record_type
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public int getRecordInfoByDay(String did, String channel, String record_type, String year, String month, String day) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("record_type", record_type);
			json.accumulate("year", year);
			json.accumulate("month", month);
			json.accumulate("day", day);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_DAY, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：开始录像回放
	 * @param did
	 * @param channel
	 * @param mode
	 * @param starttime
	 * @param endtime
	 * @param ichannel
	 * @return
	 */
	public int playbackStart(String did, String channel, String mode, String starttime, String endtime,int ichannel) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			// The mode parameter is sent under the key "record_type", not "mode".
			json.accumulate("record_type", mode);
			json.accumulate("start_time", starttime);
			json.accumulate("end_time", endtime);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		// The channel index as text and the fixed "5" are passed as the extra sendCommand
		// arguments, along with the JSON.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_START, json.toString().getBytes(), json.toString().length(),String.valueOf(ichannel),String.valueOf(5));
	}
	/**
	 * 功能：控制回放速率
	 * @param did
	 * @param speed
	 * @return
	 */
	public int playbackSpeed(String did, String speed) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("speed", speed);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_SPEED, json.toString().getBytes(), json.toString().length());
	}
	
	/**
	 * 功能：管理回放通道
	 * @param did
	 * @param channel
	 * @param action
	 * @return
	 */
	public int playbackManageChannel(String did, String channel, String action) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("channel", channel);
			json.accumulate("action", action);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_MANAGE_CHANNEL, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：回放暂停和开始
	 * @param did
	 * @param pause
	 * @return
	 */
	public int playbackPause(String did, String pause) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("pause", pause);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		// The pause value goes both in the JSON and as an extra argument, so P2PNewDev also gets
		// it.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_PAUSE, json.toString().getBytes(), json.toString().length(),pause);
	}
	/**
	 * Seeks the running playback to the given time text, which is sent under "time" exactly as
	 * passed.
	 */
	public int playbackSeek(String did, String time) {
		JSONObject json = new JSONObject();
		
		try {
			json.accumulate("time", time); 
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_SEEK, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：关闭回放模式
	 * @param did
	 * @param iChannel
	 * @return
	 */
	public int playbackClose(String did, int iChannel){
		JSONObject json = new JSONObject();
		// The body is empty; the channel index goes only as the extra argument.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.PLAYBACK_CLOSE, json.toString().getBytes(), json.toString().length(),String.valueOf(iChannel));
	}
	/**
	 * 功能：停止播放AUDIO
	 */
	public void playAudioClose(boolean isPlayControl) {
		// Only forwards the flag to P2PNewDev; whether playing stops or resumes depends on the
		// value passed.
		P2PNewDev.getInstance().setPlayControl(isPlayControl);
	}
	/**
	 * 功能：抓拍
	 * @param did
	 * @param channel
	 * @param quality
	 * @return
	 */
	public int snapshot(String did, String channel,String quality) {
		
		JSONObject json = new JSONObject();			
		try {
			json.accumulate("channel", channel);
			json.accumulate("quality", quality);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.SNAPSHOT, json.toString().getBytes(), json.toString().length());
	}
	
	/**
	 * synchronized :注意，同步同方法需加锁
	 * @param deviceDID
	 */
	public synchronized void checkStatus(final String deviceDID){
		// The lock covers only starting the thread. The checks below run on the new thread after
		// this method returns, so checks for different DIDs can overlap.
		new Thread(new Runnable() {
			public void run() {
				try { 
					// Connects first so that checkStatus has a session to query.
					DevicesManage.this.connectDevice(deviceDID);
					int nRet = P2PNewDev.getInstance().checkStatus(deviceDID);//网络找设备
					// Any result other than 0 and -3 leads to a reconnect and a new connect; 0 and
					// -3 skip this step.
					if (0 != nRet && -3 != nRet) {
						DevicesManage.this.reconnectDev(deviceDID);
						DevicesManage.this.connectDevice(deviceDID);
						Log.e(TAG, "re check out DID="+deviceDID);
					}
					// Any negative result, including -3, is checked again. A positive non-zero
					// result goes through the reconnect but is reported without a new check.
					if(nRet<0){
						 nRet = P2PNewDev.getInstance().checkStatus(deviceDID);
					}
					if (null != mSettingListener) {
						// The listener is called on this background thread and not on the caller's
						// thread.
						mSettingListener.vRetGetDeviceStatus(deviceDID, nRet);
					}
				} catch (Exception e) {
					// Errors are only logged, and the listener gets no status report in that case.
					Utils.showLog(Log.ERROR,"checkStatus", e.toString(),e);
				}	
			}
		}).start();
	}

	/**
	 * 功能：录像计划获取
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getRecordSchedule(String did, String channel) {
		JSONObject json = new JSONObject();	
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_RECORD_SCHEDULE,
				json.toString().getBytes(), json.toString().length());		
	}
	/**
	 * 功能：录像计划设置
	 * @param did
	 * @param channel
	 * @return
	 */
	public int setRecordSchedule(String did, String channel,String strstream,String infoString,String... otherInfoString) {
		JSONObject json = new JSONObject();
	
		try {
			json.accumulate("channel", channel);
			json.accumulate("streamtype", strstream);

			// When extra info is given it must hold at least two entries. With just one, reading
			// index 1 throws, the catch skips the schedule, and the command goes without
			// "schedule".
			if(otherInfoString!=null && otherInfoString.length>0){
				json.accumulate("switch", otherInfoString[0]);
				json.accumulate("streamformat",otherInfoString[1]);
			}

			JSONArray jsonarray = new JSONArray();	
			// A null or empty infoString sends an empty schedule array. Any other text must parse
			// as a JSON array, or the exception skips the "schedule" key.
			if(infoString!=null && !"".equals(infoString)){
				jsonarray = new JSONArray(infoString);
			}
			json.put("schedule", jsonarray) ;
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.SET_RECORD_SCHEDULE,  json.toString().getBytes(), json.toString().length());
	}
	
	/**
	 * 功能：获得人工(自动)模式获取
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getIRcutSetting(String did, String channel) {
		JSONObject json = new JSONObject();	
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_IRCUT_SETTING, json.toString().getBytes(), json.toString().length());		
	}
	/**
	 * 功能：IRCUT模式设置
	 * @param did
	 * @param channel
	 * @return
	 */
	public int setIRcutSetting(String did, String channel,String mode,String strat_hour_min,String end_hour_min) {
		JSONObject json = new JSONObject();
	
		try {
			// Times are expected as "hour:minute", so "07:30" gives start_hour "07" and start_min
			// "30", with seconds fixed at "0". A value with no colon fails at split[1], after
			// channel, mode and start_hour are already set.
			String[] split = strat_hour_min.split(":");
			String[] splitStop = end_hour_min.split(":");
			json.accumulate("channel", channel);
			json.accumulate("mode", mode);
			json.accumulate("start_hour",split[0]);
			json.accumulate("start_min",split[1]);
			json.accumulate("start_sec","0");
			json.accumulate("stop_hour", splitStop[0]);
			json.accumulate("stop_min",splitStop[1]);
			json.accumulate("stop_sec","0");
		} catch (Exception e) {
			Utils.showLog(Log.ERROR,TAG, e.toString(),e);
		}
		
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.SET_IRCUT_SETTING,  json.toString().getBytes(), json.toString().length());
	}
	
	/**
	 * 功能：获取SD卡信息
	 * @param did
	 * @return
	 */
public int getSDcardInfo(String did){
	JSONObject json = new JSONObject();
	// Empty body; the answer arrives through receiveCmd as retGetSDcardInfo.
	return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_SDCARD_INFO, json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 功能：格式化SD卡
	 * @param did
	 * @return
	 */
	public int formatSDcard(String did){
		JSONObject json = new JSONObject();
		// Sent with no confirmation step; progress can then be polled with
		// getSDcardFormattingProcess.
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.FORMAT_SDCARD, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：获取SD卡格式化进度
	 * @param did
	 * @return
	 */
	public int getSDcardFormattingProcess(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,ConstantsCore.eZWP2P_CMD.GET_SDCARD_FORMATTING_PROCESS, json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 功能：获取升级情况
	 * @param did
	 * @return
	 */
	public int getFirewareDescList(String did){
		JSONObject json = new JSONObject();
		// Empty body; the answer reaches the listener as retGetFirewareDescList.
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_FIREWARE_DESC_LIST, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：开始升级
	 * @param did
	 * @param packageMd5
	 * @return
	 */
	public int startUpgrade(String did,String packageMd5){
		JSONObject json = new JSONObject();
		// From here on, JSON errors are caught without any log, and the command is still sent with
		// whatever keys were added.
		try{
			json.accumulate("package_md5", packageMd5);
		}catch(Exception e){
		}
		// The package checksum string is sent as given; nothing here checks its format.
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.START_UPGRADE, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：停止升级
	 * @param did
	 * @return
	 */
	public int stopUpgrade(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.STOP_UPGRADE, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 功能：获取升级状态
	 * @param did
	 * @return
	 */
	public int getUpgradeStatus(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_UPGRADE_STATUS, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * Asks the device to return to its factory settings; the empty body carries no options.
	 */
	public int resumeFactory(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.RESUME_FACTORY, json.toString().getBytes(), json.toString().length());
	}
	public int startTalk(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.START_TALK, json.toString().getBytes(), json.toString().length());
	}
	public int speak(String did, String action){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("action", action);
		}catch(Exception e){
		}
		// Only "start" and "stop" change local audio sending. Any other action, or null, leaves
		// the flag as it is but still sends the command.
		if ("start".equals(action)) {
			P2PNewDev.getInstance().setSendAudio(true);
		} else if ("stop".equals(action))  {
			P2PNewDev.getInstance().setSendAudio(false);
		} 
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SPEAK, json.toString().getBytes(), json.toString().length());
	}
	public int stopTalk(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.STOP_TALK, json.toString().getBytes(), json.toString().length());
	}
	public int getMirrorMode(String did,String channel){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
		}catch(Exception e){
		}
		// A null channel leaves the key out, which makes the body "{}".
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_MIRROR_MODE, json.toString().getBytes(), json.toString().length());
	}
	public int setMirrorMode(String did,String channel,String mode){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
			json.accumulate("mode", mode);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_MIRROR_MODE, json.toString().getBytes(), json.toString().length());
	}
	public int getEmailSetting(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_EMAIL_SETTING, json.toString().getBytes(), json.toString().length());
	}
	public int setEmailSetting(String did,String email,String action){
		JSONObject json = new JSONObject();
		try{
			// Both arguments must be JSON object text. If either fails to parse, neither key is
			// added, because both are parsed before the first accumulate.
			JSONObject email_json = new JSONObject(email);
			JSONObject action_json = new JSONObject(action);
			json.accumulate("email", email_json);
			json.accumulate("action", action_json);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_EMAIL_SETTING, json.toString().getBytes(), json.toString().length());
	}
	public int enterAPMode(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.ENTER_AP_MODE, json.toString().getBytes(), json.toString().length());
	}
	public int getNetcfg(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_NETCFG, json.toString().getBytes(), json.toString().length());
	}
	public int setNetcfg(String did,String jsonData){
		JSONObject json = new JSONObject();
		try{
			// put stores jsonData as a string value, not as a nested object, so {"a":1} is sent as
			// {"netcard":"{\"a\":1}"}.
			json.put("netcard", jsonData);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_NETCFG, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * Sends a message record built from the four fields; the device's answer dispatches to the
	 * listener's message method.
	 */
	public int message(String did,String channel,String type,String state,String time){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
			json.accumulate("type", type);
			json.accumulate("state", state);
			json.accumulate("time", time);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.MESSAGE, json.toString().getBytes(), json.toString().length());
	}
	public int getWifiInfo(String did,String mac){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("mac", mac);
		}catch(Exception e){
		}
		// The Wi-Fi commands take their codes from the eBroadcastCMD table, not eZWP2P_CMD.
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eBroadcastCMD.GET_WIFI_INFO, json.toString().getBytes(), json.toString().length());
	}
	public int setWifiInfo(String did,String mac,String ssid,String random,String password){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("mac", mac);
			// All four values are sent as given; null ones drop out of the JSON.
			json.accumulate("ssid", ssid);
			json.accumulate("random", random);
			json.accumulate("password", password);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eBroadcastCMD.SET_WIFI_INFO, json.toString().getBytes(), json.toString().length());
	}
	public int getAPList(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_AP_LIST, json.toString().getBytes(), json.toString().length());
	}
	/**
	 * Empty body; the reply is dispatched to the listener's remoteReboot method.
	 */
	public int remoteReboot(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.REMOTE_REBOOT, json.toString().getBytes(), json.toString().length());
	}
	public int getNetcardInfo(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_NETCARD_INFO, json.toString().getBytes(), json.toString().length());
	}
	public int getMotion(String did,String channel){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_MOTION, json.toString().getBytes(), json.toString().length());
	}
	public int setMotion(String did,String channel,String sensitivity){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
			// Sensitivity is sent as text; this method checks no range.
			json.accumulate("sensitivity", sensitivity);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_MOTION, json.toString().getBytes(), json.toString().length());
	}
	public int getDST(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_DST, json.toString().getBytes(), json.toString().length());
	}
	public int setDST(String did,String begin_month,String begin_week,String begin_week_day,
			String begin_hour,String begin_minute,String begin_second,String end_month,String end_week,
			String end_week_day,String end_hour,String end_minute,String end_second,String adjust_minutes){
		JSONObject json = new JSONObject();
		try{
			// The thirteen rule fields are copied one to one into a flat JSON object, and null
			// arguments drop their keys.
			json.accumulate("begin_month", begin_month);
			json.accumulate("begin_week", begin_week);
			json.accumulate("begin_week_day", begin_week_day);
			json.accumulate("begin_hour", begin_hour);
			json.accumulate("begin_minute", begin_minute);
			json.accumulate("begin_second", begin_second);
			
			json.accumulate("end_month", end_month);
			json.accumulate("end_week", end_week);
			json.accumulate("end_week_day", end_week_day);
			json.accumulate("end_hour", end_hour);
			json.accumulate("end_minute", end_minute);
			json.accumulate("end_second", end_second);
			json.accumulate("adjust_minutes", adjust_minutes);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_DST, json.toString().getBytes(), json.toString().length());
	}
	public int getOSD(String did,String channel){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_OSD, json.toString().getBytes(), json.toString().length());
	}
	public int setOSD(String did,String channel,String osd_name_show,String osd_name_text,String osd_name_x,
			String osd_name_y,String osd_time_show,String osd_time_x,String osd_time_y){
		JSONObject json = new JSONObject();
		try{
			// All eight OSD fields go as flat keys beside the channel, each as text.
			json.accumulate("channel", channel);
			json.accumulate("osd_name_show", osd_name_show);
			json.accumulate("osd_name_text", osd_name_text);
			json.accumulate("osd_name_x", osd_name_x);
			json.accumulate("osd_name_y", osd_name_y);
			json.accumulate("osd_time_show", osd_time_show);
			json.accumulate("osd_time_x", osd_time_x);
			json.accumulate("osd_time_y", osd_time_y);
		}catch(Exception e){
		}
		// The length here comes from the encoded byte array, while the other methods pass
		// json.toString().length(); the two differ only for non-ASCII text.
		byte[] data = json.toString().getBytes();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_OSD, data, data.length);
	}
	public int getCodecCfg(String did,String channel,String which_stream){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
			json.accumulate("which_stream", which_stream);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_CODEC_CFG, json.toString().getBytes(), json.toString().length());
	}
	public int setCodecCfg(String did,String channel,String which_stream,String codec,String only_video,
			String resolution,String fps,String bitrate_type,String picture_quality_when_vbr,String bitrate_when_cbr){
		JSONObject json = new JSONObject();
		try{
			json.accumulate("channel", channel);
			json.accumulate("which_stream", which_stream);
			// Video settings go in a nested "video" object, while channel and which_stream stay at
			// the top level.
			JSONObject obj = new JSONObject();
			obj.accumulate("codec", codec);
			obj.accumulate("only_video", only_video);
			obj.accumulate("resolution", resolution);
			obj.accumulate("fps", fps);
			obj.accumulate("bitrate_type", bitrate_type);
			obj.accumulate("picture_quality_when_vbr", picture_quality_when_vbr);
			obj.accumulate("bitrate_when_cbr", bitrate_when_cbr);
			// put places the nested object in as JSON, not as its string form.
			json.put("video", obj);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_CODEC_CFG, json.toString().getBytes(), json.toString().length());
	}
	public int getVencPrompt(String did){
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.GET_VENC_PROMPT, json.toString().getBytes(), json.toString().length());
	}
	public int setVencPrompt(String did,String prompt){
		JSONObject json = new JSONObject();
		try{
			// The prompt value is sent under the key "switch".
			json.accumulate("switch", prompt);
		}catch(Exception e){
		}
		return P2PNewDev.getInstance().sendCommand(did, ConstantsCore.eZWP2P_CMD.SET_VENC_PROMPT, json.toString().getBytes(), json.toString().length());
	}
}
