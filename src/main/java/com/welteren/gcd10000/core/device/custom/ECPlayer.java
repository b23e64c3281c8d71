/*
 * Abstract monitor view that turns caller requests for live video, audio, image quality, PTZ
 * control, playback and two-way talk into calls on the DevicesManage singleton, always passing the
 * inherited DID value. Replies come back as broadcasts to a receiver the caller supplies, which is
 * registered for a fixed list of reply actions. The same class writes incoming video frames to an
 * MP4 file through native AppCameraShooting calls. The isStartRecord flag keeps one file open
 * across many recordStart calls until recordStop. The isModeFirst flag makes sure one startTalk
 * and one stopTalk surround any number of speak requests.
 */
package com.welteren.gcd10000.core.device.custom;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.Utils;
import com.seuic.jni.AppCameraShooting;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 云监控播放器
 */
public abstract class ECPlayer extends BaseMonitor {
	
	/**
	 * Used to register and unregister the receiver and to build the video file path, so both calls
	 * go through the same context.
	 */
	private Context context;
	/**
	 * Set by regFilter and cleared by unregister, so a registered receiver is unregistered at most
	 * once.
	 */
	private boolean isRegFilter = false;
	private BroadcastReceiver receiver;
	
	/**
	 * True while a native MP4 file is open: recordStart opens a file only when this is false, and
	 * recordStop closes it only when this is true.
	 */
	private boolean isStartRecord = false;
	
	/**
	 * True from the first talk-on request until the next talk-off request, so the talk session is
	 * opened and closed once rather than on every mode change.
	 */
	boolean isModeFirst = false;

	
	public ECPlayer(Context context) {
		super(context);
		this.context = context;
	}
	
	public ECPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * 设置观察者模式广播接收器
	 * @param receiver
	 */
	public void setReceiver(BroadcastReceiver receiver) {
		// The receiver is registered as soon as it is set, so a non-null receiver must be passed
		// here.
		this.receiver =receiver;
		regFilter();
	}
	
	/**
	 * 广播注册
	 */
	protected void regFilter(){
		// The flag is set before registering, which lets unregister undo this registration later.
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
		filter.addAction("com.welteren.gcd10000.RET_AUTH");
		filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
		filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
		filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
		filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
		filter.addAction("com.welteren.gcd10000.RET_CLOSESTREAM");
		filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
		filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
		filter.addAction("com.welteren.gcd10000.RET_AUDIOSTART");
		filter.addAction("com.welteren.gcd10000.RET_AUDIOSTOP");
		filter.addAction("com.welteren.gcd10000.RET_PTZ_CAP");
		filter.addAction("com.welteren.gcd10000.RET_PTZ_CRUISE");
		filter.addAction("com.welteren.gcd10000.RET_PTZ_NORMAL");
		filter.addAction("com.welteren.gcd10000.RET_PTZ_PRESET");
		filter.addAction("com.welteren.gcd10000.RET_PTZ_TRACK");
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_MANAGE_CHANNEL");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
		// The broadcast actions are matched exactly as strings, so a reply whose action is not
		// listed above never reaches the receiver.
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 广播取消注册
	 */
	public void unregister(){
		// Android throws if a receiver that is not registered is unregistered, so this runs only
		// after a registration and clears the flag first.
		if(context!=null&&receiver!=null&&isRegFilter){
			isRegFilter = false;
			context.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 按指令类型发送视频、音频、画质及云台请求
	 * @param type
	 * @param entity
	 */
	public void player(int type,ECEntity.Player entity){
		// A type with no matching case is ignored, and each case reads only the entity fields that
		// its request uses.
		switch (type) {
			case ConstantsCore.eZWP2P_CMD.OPENSTREAM:
				DevicesManage.getInstance().openVideoStream(DID, entity.getChannel(), entity.getQuality());
				break;
			case ConstantsCore.eZWP2P_CMD.CLOSESTREAM:
				DevicesManage.getInstance().closeVideoStream(DID, entity.getChannel());
				break;
			case ConstantsCore.eZWP2P_CMD.AUDIOSTART:
				DevicesManage.getInstance().openAudioStream(DID, entity.getChannel());
				break;
			case ConstantsCore.eZWP2P_CMD.AUDIOSTOP:
				DevicesManage.getInstance().closeAudioStream(DID, entity.getChannel());
				break;
			case ConstantsCore.eZWP2P_CMD.GET_QUALITY:
				DevicesManage.getInstance().getDeviceImageQuality(DID, entity.getChannel());
				break;
			case ConstantsCore.eZWP2P_CMD.SET_QUALITY:
				// Only this case turns the channel into an int, so a channel that is not a number
				// throws NumberFormatException here.
				DevicesManage.getInstance().setDeviceImageQuality(DID, Integer.parseInt(entity.getChannel()), entity.getQuality());
				break;
			case ConstantsCore.eZWP2P_CMD.PTZ_CAP:
				DevicesManage.getInstance().ptzCap(DID, entity.getChannel());
				break;
			case ConstantsCore.eZWP2P_CMD.PTZ_NORMAL:
				DevicesManage.getInstance().ptzNormal(DID, entity.getChannel(), entity.getCmd(), entity.getSpeed(), entity.getLasttime());
				break;
			case ConstantsCore.eZWP2P_CMD.PTZ_PRESET:
				DevicesManage.getInstance().ptzPreset(DID, entity.getChannel(), entity.getCmd(), entity.getId());
				break;
			case ConstantsCore.eZWP2P_CMD.PTZ_TRACK:
				DevicesManage.getInstance().ptzTrack(DID, entity.getChannel(), entity.getCmd(), entity.getId());
				break;
			case ConstantsCore.eZWP2P_CMD.PTZ_CRUISE:
				DevicesManage.getInstance().ptzCruise(DID, entity.getChannel(), entity.getCmd(), entity.getCruiseId(), entity.getPresetId(), entity.getSpeed(), entity.getLasttime());
				break;
			default:
				break;
		}
	}
	
	
	public void playback(int type,ECEntity.Playback entity){
		switch (type) {
			case ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_MONTH:
				DevicesManage.getInstance().getRecordinfoByMonth(DID, entity.getChannel(), entity.getRecordType(), entity.getYear(), entity.getMonth());;
				break;
			case ConstantsCore.eZWP2P_CMD.GET_RECORDINFO_BY_DAY:
				DevicesManage.getInstance().getRecordInfoByDay(DID, entity.getChannel(), entity.getRecordType(),entity.getYear(), entity.getMonth(), entity.getDay());
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_START:
				DevicesManage.getInstance().playbackStart(DID, entity.getChannel(), entity.getRecordType(), entity.getStartTime(), entity.getEndTime(),entity.getIchannel());
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_SEEK:
				// The seek time and the pause value are sent as strings.
				DevicesManage.getInstance().playbackSeek(DID, String.valueOf(entity.getTime()));
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_PAUSE:
				DevicesManage.getInstance().playbackPause(DID, String.valueOf(entity.getPause()));
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_CLOSE:
				DevicesManage.getInstance().playbackClose(DID, entity.getIchannel());
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_SPEED:
				DevicesManage.getInstance().playbackSpeed(DID, entity.getSpeed());
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_AUDIO_OPEN:
				// The argument is a close flag, so opening playback audio passes false and closing
				// it passes true.
				DevicesManage.getInstance().playAudioClose(false);
				break;
			case ConstantsCore.eZWP2P_CMD.PLAYBACK_AUDIO_CLOSE:
				DevicesManage.getInstance().playAudioClose(true);
				break;
			default:
				break;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void recordStart(ECEntity.Record entity){
		int keyFrame = 0;
		if(entity.getiAVflag() == ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I)
			keyFrame = 1;
		if(isStartRecord||entity.getiAVflag() == ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I){
			if(!isStartRecord){
				// Gives file names such as mov_ followed by
				// year_month_day_hour_minute_second_millis, so files from separate recordings do
				// not collide.
				SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
				String datestr =simpleDataFormat.format(new Date());
				//视频文件路径
				String videoFilePath = Utils.getImageOrVideoPath(context, "Video", DID);
				// The folder is created before the file name is added to the path.
				PublicFunction.createPath(videoFilePath);
				videoFilePath+="mov_"+datestr+".mp4";
				AppCameraShooting.mp4init(videoFilePath,1,entity.getWidth(), entity.getHeight(),90000,10);
				// The file path is written back into the entity so the caller knows where the
				// recording is.
				entity.setPath(videoFilePath);
			}
			isStartRecord = true;
			AppCameraShooting.mp4packVideo(entity.getData(), entity.getDataSize(),keyFrame);	
		}
	}
	
	public void recordStop(){
		if(isStartRecord){
			// Calling this twice is harmless, because the flag makes the second call do nothing.
			AppCameraShooting.mp4close();
			isStartRecord = false;
		}
	}
	
	/**
	 * true sends startTalk on the first call only and then sends speak start on every call. false
	 * sends speak stop and then stopTalk, but only if a talk session was started.
	 */
	public void setMode(boolean mode){
		if(mode){
			if(!isModeFirst){
				isModeFirst = true;
				DevicesManage.getInstance().startTalk(DID);
			}
			DevicesManage.getInstance().speak(DID, "start");
		}else{
			DevicesManage.getInstance().speak(DID, "stop");
			if(isModeFirst){
				isModeFirst = false;
				DevicesManage.getInstance().stopTalk(DID);
			}
		}
	}

}
