/*
 * Keeps one shared registry of peer-to-peer device sessions keyed by device ID, and turns app
 * requests into numbered JSON commands sent through each session's sendCommand. initAll starts the
 * P2P library and the video decoder and comes first; connectDevice is the only method that puts a
 * session into the map, and nearly every other method does nothing, or returns -1, for an ID that
 * was never connected. Replies come back through the static receiveCommad, which parses a 16-byte
 * header and routes the UTF-8 JSON payload to the static settings listener by command code.
 * Request and reply codes match, so command 204 sent by getDeviceImageQuality returns through
 * retGetDeviceQuality. checkStatus probes on its own thread and may reconnect a device from a
 * timer.
 */
package com.welteren.gcd10000.core.global;

import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.device.P2PDev;
import com.welteren.gcd10000.core.utils.Utils;
import com.evsatro.common.tools.util.Tools;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesManage_old
{
	/**
	 * Passed as raw bytes to PPCS_Initialize in initAll; the value is opaque here and is handed to
	 * the library unchanged.
	 */
	static final String m_strInitStringApp = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
	static final String m_strInitString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
	/**
	 * Sessions by device ID. Entries are added only by connectDevice and nothing in this class
	 * removes them, so a disconnected device keeps its P2PDev and a later connect reuses it. The
	 * map is also read from the checkStatus worker and timer threads.
	 */
	private Map<String, P2PDev> m_mapP2PDevice = new HashMap<String, P2PDev>(); // 在线设备
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DevicesManage_old manager = null;
	static final String TAG = "SDK";

	private DevicesManage_old()
	{
	}

	/**
	 * The method-level lock makes the null check and the creation one step for all callers, so at
	 * most one instance is ever made.
	 */
	public static synchronized DevicesManage_old getInstance()
	{

		if (manager == null)
		{
			synchronized (DevicesManage_old.class)
			{
				manager = new DevicesManage_old();
			}
		}
		return manager;
	}

	/**
	 * Must run before any device is connected, since the sessions rely on the initialized P2P
	 * library.
	 */
	public int initAll()
	{
		String strPara = m_strInitStringApp;
		// The string goes to the library as bytes in the platform charset; for this ASCII text
		// that is one byte per character.
		int nRet = PPCS_APIs.PPCS_Initialize(strPara.getBytes());

		// 初始化解码器
		ConstantsCore.m_nInitH264Decoder = FfmpegIF.DecodeInit(640, 360, 28);

		// Only the P2P status reaches the caller; the decoder result is stored in
		// ConstantsCore.m_nInitH264Decoder, set up with the fixed arguments 640, 360 and 28.
		return nRet;
	}

	/**
	 * Undoes initAll: shuts the P2P library down, then releases the decoder, and returns only the
	 * library status. Sessions in the map are neither disconnected nor removed here, so call
	 * disconnectDevice first if they must close.
	 */
	public int deinitAll()
	{
		int nRet = PPCS_APIs.PPCS_DeInitialize();

		// 反初始化解码器
		FfmpegIF.DecodeRelease();

		return nRet;
	}

	/**
	 * 断开连接
	 */
	public int breakConnect()
	{
		// Calls the library's connect-break, which takes no device ID, and returns its code
		// unchanged; the session map is left as it is.
		int ppcs_Connect_Break = PPCS_APIs.PPCS_Connect_Break();
		return ppcs_Connect_Break;

	}

	/**
	 * Static so that the static receiveCommad can reach it. It stays null until setCallBack runs,
	 * and until then every reply and every checkStatus result is dropped.
	 */
	static ISettingListener mSettingListener = null;

	// the listener is registered on DevicesManage and on this class
	public void setCallBack(ISettingListener settingListener)
	{
		DevicesManage.mSettingListener = settingListener;
		mSettingListener = settingListener;
	}

	/**
	 * Hands the listener to the session's own registry. A null or empty ID, or one never passed to
	 * connectDevice, is ignored without error, so register only after connecting.
	 */
	public void regAVListener(String in_strDID, IAVListener iAVListener)
	{

		if (in_strDID == null || in_strDID.length() == 0)
			return;

		// Without this check get would return null for an unknown ID and the call below would
		// throw.
		if (m_mapP2PDevice.containsKey(in_strDID) == false)
		{
			return;
		}

		m_mapP2PDevice.get(in_strDID).regAVListener(iAVListener);
	}

	/**
	 * Mirror of regAVListener with the same silent handling of null, empty or unknown IDs.
	 */
	public void unregAVListener(String in_strDID, IAVListener iAVListener)
	{
		if (in_strDID == null || in_strDID.length() == 0)
			return;

		if (m_mapP2PDevice.containsKey(in_strDID) == false)
		{
			return;
		}

		m_mapP2PDevice.get(in_strDID).unregAVListener(iAVListener);
	}

	/**
	 * With no IDs, or a null array, every session in the map is disconnected; otherwise only
	 * sessions whose key equals one of the given IDs. With sessions A and B, disconnectDevice("A",
	 * "X") disconnects A only, since X matches no key. Sessions stay in the map either way.
	 */
	public void disconnectDevice(String... params)
	{

		Set<Map.Entry<String, P2PDev>> tmp_setP2PDevice = m_mapP2PDevice.entrySet();

		for (Map.Entry<String, P2PDev> entry : tmp_setP2PDevice)
		{
			if (params != null && params.length > 0)
			{
				for (String did : params)
				{
					if (entry.getKey().equals(did))
					{
						entry.getValue().disconnDev();
						// Stops scanning the ID list once this entry matched, so an ID given twice
						// does not disconnect the same session twice.
						break;
					}
				}
			}
			else
			{
				entry.getValue().disconnDev();
			}
		}
	}

	/**
	 * Returns -1 for a null or empty ID without touching the map. Otherwise a session is created
	 * the first time an ID is seen, and connectDev's result is returned in both branches, so
	 * calling this again for a known ID reconnects the existing session instead of replacing it.
	 */
	public int connectDevice(String in_strDID)
	{
		int ret = -1;
		if (in_strDID == null || in_strDID.length() == 0)
			return ret;
		// First sight of this ID: the new session must be in the map before connectDev so that
		// replies and other calls can find it.
		if (m_mapP2PDevice.containsKey(in_strDID) == false)
		{
			m_mapP2PDevice.put(in_strDID, new P2PDev(in_strDID));
			ret = m_mapP2PDevice.get(in_strDID).connectDev();

		}
		else
		{
			ret = m_mapP2PDevice.get(in_strDID).connectDev();
		}

		return ret;
	}

	/**
	 * Builds "DID:name:password", hashes it with PwdPolicyUtils.md5 and sends {username, auth} as
	 * command 11; the device answers later through receiveCommad as retAuth. The result only says
	 * a non-empty hash was made: it is true even when the ID is unknown and nothing is sent, and
	 * false only when the hash is empty.
	 */
	public Boolean verification(String in_strDID, String in_strName,
			String in_strPassword)
	{
		Boolean b = false;
		StringBuffer tmp_auth = new StringBuffer();

		// For "DEV1", "admin" and "pw" the hashed text is "DEV1:admin:pw". StringBuffer appends a
		// null argument as the text "null", so nulls still yield a hash.
		tmp_auth.append(in_strDID).append(":");
		tmp_auth.append(in_strName).append(":");
		tmp_auth.append(in_strPassword);
		

		String tmp_strAuth = PwdPolicyUtils.md5(tmp_auth.toString());
		if (!Tools.isEmpty(tmp_strAuth))
		{
			JSONObject json = new JSONObject();
           
			try
			{
				// accumulate on a fresh key acts like put; a repeated key would turn the value
				// into an array, which never happens here because each key is added once.
				json.accumulate("username", in_strName);
				json.accumulate("auth", tmp_strAuth);
			}
			catch (Exception e)
			{              
				// A failure is logged and the object is still sent with whatever keys were added
				// before it; the other senders below follow the same pattern, some without
				// logging.
				Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
			}

			// The length argument is the character count of the JSON text, which equals the byte
			// count from getBytes only while the text is ASCII; the same pattern recurs in every
			// sender below except setOSD.
			if (m_mapP2PDevice.containsKey(in_strDID) == true)
			{
				m_mapP2PDevice.get(in_strDID).sendCommand(11,
						json.toString().getBytes(), json.toString().length());
			}

			// Set after the send whether or not the ID was known or sendCommand succeeded.
			b = true;

		}

		return b;
	}

	/**
	 * Sends command 12 with the old credentials as Base64 of "DID:username:oldPwd" and the new
	 * password Base64-encoded into both new_password and confirm_password; the reply arrives as
	 * retModifyPwd. Nothing is returned, and nothing is sent for an unknown ID.
	 */
	public void modifyPwd(String in_strDID, String username, String oldPwd,
			String newPwd)
	{
		StringBuffer tmp_auth = new StringBuffer();

		tmp_auth.append(in_strDID).append(":");
		tmp_auth.append(username).append(":");
		tmp_auth.append(oldPwd);

		// Base64.DEFAULT ends its output with a line break, so each encoded value carries a
		// trailing newline into its JSON string.
		String tmp_strAuth = Base64.encodeToString(tmp_auth.toString().getBytes(),
				Base64.DEFAULT);
		// A null newPwd throws NullPointerException here, before any packet is built.
		String newPassword = Base64.encodeToString(newPwd.getBytes(),
				Base64.DEFAULT);

		JSONObject json = new JSONObject();

		try
		{
			json.accumulate("username", username);
			json.accumulate("auth", tmp_strAuth);
			// Both fields hold the same encoded value, so the device always sees them match.
			json.accumulate("new_password", newPassword);
			json.accumulate("confirm_password", newPassword);
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			m_mapP2PDevice.get(in_strDID).sendCommand(12,
					json.toString().getBytes(), json.toString().length());
		}

	}

	/**
	 * Sends an empty object, "{}", as command 200; the info comes back through retDeviceInfo.
	 * Always returns true, known ID or not.
	 */
	public Boolean getDeviceInfo(String in_strDID)
	{
		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			JSONObject json = new JSONObject();
			m_mapP2PDevice.get(in_strDID).sendCommand(200,
					json.toString().getBytes(), json.toString().length());
		}

		return true;
	}

	/**
	 * Same shape as getDeviceInfo with command 201; the answer arrives as retDeviceCap and the
	 * result is always true.
	 */
	public Boolean getDeviceCap(String in_strDID)
	{
		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			JSONObject json = new JSONObject();
			m_mapP2PDevice.get(in_strDID).sendCommand(201,
					json.toString().getBytes(), json.toString().length());
		}

		return true;
	}

	/**
	 * Sends command 100 with channel and quality as strings, and also passes the channel and the
	 * quality as an int to the five-argument sendCommand. String.valueOf turns a null argument
	 * into the text "null".
	 */
	public void openVideoStream(String in_strDID, String in_iChannel,
			String in_iQuality)
	{

		JSONObject json = new JSONObject();

		try
		{
			json.accumulate("channel", String.valueOf(in_iChannel));

			json.accumulate("quality", String.valueOf(in_iQuality));

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{

			Utils.showLog(Log.ERROR,DevicesManage_old.TAG,"openVideoStream,in params:" + json.toString());

			// The quality must be decimal digits: for any other text Integer.valueOf throws
			// NumberFormatException, which is not caught here and only happens once the ID is
			// known.
			m_mapP2PDevice.get(in_strDID).sendCommand(100,
					json.toString().getBytes(), json.toString().length(),
					in_iChannel, Integer.valueOf(in_iQuality).intValue());
		}

	}

	/**
	 * Sends command 101 through the five-argument sendCommand with a fixed last argument of 5 in
	 * place of a quality.
	 */
	public void closeVideoStream(String in_strDID, String in_iChannel)
	{
		int ret = 0;
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", in_iChannel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG,"mothed:closeVideoStream,in params:" + json.toString());

			// The method returns nothing, so the log line below is the only record of
			// sendCommand's result.
			ret = m_mapP2PDevice.get(in_strDID).sendCommand(101,
					json.toString().getBytes(), json.toString().length(),
					in_iChannel, 5);

			Utils.showLog(Log.ERROR,DevicesManage_old.TAG,""+ret);
		}
	}

	/**
	 * Sends command 102 for one channel; the device answers through retAudioStart. Nothing happens
	 * for an unknown ID.
	 */
	public void openAudioStream(String in_strDID, String in_iChannel)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", in_iChannel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			m_mapP2PDevice.get(in_strDID).sendCommand(102,
					json.toString().getBytes(), json.toString().length());
		}

	}

	/**
	 * Sends command 103 for one channel, answered through retAudioStop.
	 */
	public void closeAudioStream(String in_strDID, String in_iChannel)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", in_iChannel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			// The session's audio buffer is cleared first and the stop command goes out
			// afterwards.
			clearAudioData(in_strDID);
			m_mapP2PDevice.get(in_strDID).sendCommand(103,
					json.toString().getBytes(), json.toString().length());

		}

	}

	/**
	 * Also callable on its own; ignored for IDs that are not in the map.
	 */
	public void clearAudioData(String in_strDID)
	{
		if (m_mapP2PDevice.containsKey(in_strDID) == true)
		{
			m_mapP2PDevice.get(in_strDID).clearAudioData();
		}

	}

	public void playAudioClose(boolean isPlayControl)
	{
	}

	/**
	 * Parses one reply packet: a 16-byte header followed by a UTF-8 JSON payload. Bytes 0-3 hold
	 * the system code, bytes 4-5 the command code and bytes 12-15 the payload length, each read by
	 * PublicFunction.getLong. The payload reaches the static listener only when the length is
	 * positive and fits, the listener is set and the system code matches; anything else is logged
	 * or dropped. Static, so it works without getInstance.
	 */
	public static void receiveCommad(String in_strDID, byte[] in_pData)
	{
		// Fewer than 16 bytes cannot hold the header, and reading bytes 12-15 would run past the
		// array.
		if (in_pData == null || in_pData.length < 16)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, "receiveCommad: packet too short");
			return ;
		}

		int iSysCode = PublicFunction.getLong(in_pData, 0, 3);

		int iCmdCode = PublicFunction.getLong(in_pData, 4, 5);

		int iCmdLength = PublicFunction.getLong(in_pData, 12, 15);

		String tmp_strResult = "";
		// Rejects a length larger than the bytes after the header: a 40-byte packet allows at most
		// 24 payload bytes, so a declared length of 25 is logged and dropped. A negative length
		// passes this check but fails the next one, so nothing is dispatched.
		if (iCmdLength > in_pData.length - 16)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, "receiveCommad: invalid length " + iCmdLength);
			return ;
		}
		// A zero-length payload passes the checks but is never dispatched, so a reply with no body
		// reaches no listener.
		if (iCmdLength > 0)
		{
			try
			{
				// Only the declared length is decoded; any bytes after 16 plus that length are
				// ignored.
				tmp_strResult = new String(in_pData, 16, iCmdLength, "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString());
				return ;
			}

			// Without a listener the decoded payload is discarded with no log.
			if (mSettingListener != null)
			{
				// only replies carrying the settings system code are dispatched
				if (-16776797 == iSysCode)
				{
					// Each case hands the payload to the listener method paired with the request
					// code its sender used, for example 205 from setDeviceImageQuality to
					// retSetDeviceQuality.
					switch (iCmdCode)
					{
					// Code 0 has no sender in this class; a packet with it is routed to
					// retTooManyClient.
					case 0:

						mSettingListener.retTooManyClient(in_strDID, tmp_strResult);

						break;

					case 11:

						mSettingListener.retAuth(in_strDID, tmp_strResult);

						break;

					case 12:

						mSettingListener.retModifyPwd(in_strDID, tmp_strResult);

						break;

					case 13:

						mSettingListener.retGetFirewareDescList(in_strDID,
								tmp_strResult);

						break;

					case 14:

						mSettingListener.startUpgrade(in_strDID, tmp_strResult);

						break;

					case 15:

						mSettingListener.stopUpgrade(in_strDID, tmp_strResult);

						break;

					case 16:

						mSettingListener.getUpgradeStatus(in_strDID, tmp_strResult);

						break;

					case 17:

						mSettingListener.resumeFactory(in_strDID, tmp_strResult);

						break;

					case 100:

						mSettingListener.retOpenStream(in_strDID, tmp_strResult);

						break;

					case 101:

						mSettingListener.retCloseStream(in_strDID, tmp_strResult);

						break;

					case 102:

						mSettingListener.retAudioStart(in_strDID, tmp_strResult);

						break;

					case 103:

						mSettingListener.retAudioStop(in_strDID, tmp_strResult);

						break;

					case 104:

						mSettingListener.startTalk(in_strDID, tmp_strResult);

						break;

					case 105:

						mSettingListener.speak(in_strDID, tmp_strResult);

						break;

					case 106:

						mSettingListener.stopTalk(in_strDID, tmp_strResult);

						break;

					case 200:

						mSettingListener.retDeviceInfo(in_strDID, tmp_strResult);

						break;

					case 201:

						mSettingListener.retDeviceCap(in_strDID, tmp_strResult);

						break;

					case 202:

						mSettingListener.retGetDeviceTime(in_strDID, tmp_strResult);

						break;

					case 203:

						mSettingListener.retSetDeviceTime(in_strDID, tmp_strResult);

						break;

					case 204:

						mSettingListener.retGetDeviceQuality(in_strDID,
								tmp_strResult);

						break;

					case 205:

						mSettingListener.retSetDeviceQuality(in_strDID,
								tmp_strResult);

						break;

					case 206:

						mSettingListener.retGetRecordSchedule(in_strDID,
								tmp_strResult);

						break;

					case 207:

						mSettingListener.retSetRecordSchedule(in_strDID,
								tmp_strResult);

						break;

					case 208:

						mSettingListener
								.retGetIRcutSetting(in_strDID, tmp_strResult);

						break;

					case 209:

						mSettingListener
								.retSetIRcutSetting(in_strDID, tmp_strResult);

						break;
					case 210:

						mSettingListener.getMirrorMode(in_strDID, tmp_strResult);

						break;

					case 211:

						mSettingListener.setMirrorMode(in_strDID, tmp_strResult);

						break;
					case 212:
						
						mSettingListener.getEmailSetting(in_strDID, tmp_strResult);
						
						break;
						
					case 213:
						
						mSettingListener.setEmailSetting(in_strDID, tmp_strResult);
						
						break;
						
					case 214:
						
						mSettingListener.getMotion(in_strDID, tmp_strResult);
						
						break;
						
					case 215:
						
						mSettingListener.setMotion(in_strDID, tmp_strResult);
						
						break;
						
					case 216:
						
						mSettingListener.getDST(in_strDID, tmp_strResult);
						
						break;
						
					case 217:
						
						mSettingListener.setDST(in_strDID, tmp_strResult);
						
						break;
					case 218:
						
						mSettingListener.getCodecCfg(in_strDID, tmp_strResult);
						
						break;
					case 219:
						
						mSettingListener.setCodecCfg(in_strDID, tmp_strResult);
						
						break;
						
					case 220:

						mSettingListener.getOSD(in_strDID, tmp_strResult);

						break;

					case 221:

						mSettingListener.setOSD(in_strDID, tmp_strResult);

						break;

					case 300:

						mSettingListener.retPTZCap(in_strDID, tmp_strResult);

						break;

					case 301:

						mSettingListener.retPTZNormal(in_strDID, tmp_strResult);

						break;

					case 302:

						mSettingListener.retPTZPreset(in_strDID, tmp_strResult);

						break;

					case 303:

						mSettingListener.retPTZTrack(in_strDID, tmp_strResult);

						break;

					case 304:

						mSettingListener.retPTZCruise(in_strDID, tmp_strResult);

						break;

					case 400:

						mSettingListener.retGetRecordInfoByMonth(in_strDID,
								tmp_strResult);

						break;

					case 401:

						mSettingListener.retGetRecordinfoByDay(in_strDID,
								tmp_strResult);

						break;

					case 402:
						mSettingListener
								.retPlaybackStart(in_strDID, tmp_strResult);

						break;

					case 403:
						mSettingListener
								.retPlaybackSpeed(in_strDID, tmp_strResult);

						break;

					case 404:
						mSettingListener.retPlaybackManageChannel(in_strDID,
								tmp_strResult);

						break;

					case 405:
						mSettingListener.retPlaybackSeek(in_strDID, tmp_strResult);

						break;

					case 406:
						mSettingListener
								.retPlaybackClose(in_strDID, tmp_strResult);

						break;

					case 407:
						mSettingListener
								.retPlaybackPause(in_strDID, tmp_strResult);

						break;

					case 501:

						mSettingListener.remoteReboot(in_strDID, tmp_strResult);

						break;

					case 502:

						mSettingListener.getNetcardInfo(in_strDID, tmp_strResult);

						break;

					case 600:

						mSettingListener.retGetSDcardInfo(in_strDID, tmp_strResult);

						break;

					case 601:

						mSettingListener.retFormatSDcard(in_strDID, tmp_strResult);

						break;

					case 602:

						mSettingListener.retGetSDcardFormattingProcess(in_strDID,
								tmp_strResult);

						break;

					case 700:

						mSettingListener.getWifiInfo(in_strDID, tmp_strResult);

						break;

					case 701:

						mSettingListener.setWifiInfo(in_strDID, tmp_strResult);

						break;

					case 702:

						mSettingListener.enterAPMode(in_strDID, tmp_strResult);

						break;

					case 703:

						mSettingListener.getNetcfg(in_strDID, tmp_strResult);

						break;

					case 704:

						mSettingListener.setNetcfg(in_strDID, tmp_strResult);

						break;
					case 705:

						mSettingListener.getAPList(in_strDID, tmp_strResult);

						break;
					case 800:

						mSettingListener.message(in_strDID, tmp_strResult);

						break;


					// Codes with no case, such as 500 from snapshot, are dropped without logging,
					// so a new reply code needs both a case here and a listener method.
					default:

						break;
					}

				}

			}

		}

	}

	/**
	 * Sends "{}" as command 202; the time comes back through retGetDeviceTime. Returns -1 for an
	 * unknown ID, otherwise sendCommand's result.
	 */
	public int getDeviceSysTime(String did)
	{
		int ret = -1;
		JSONObject json = new JSONObject();

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(202,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Sends the calendar's date and time as string fields with command 203. A null calendar skips
	 * the fields and "{}" is still sent for a known ID.
	 */
	public int setDeviceSysTime(String did, Calendar calendar)
	{

		JSONObject json = new JSONObject();
		if (null != calendar)
		{
			try
			{
				int tmp_iYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so March (2) is sent as "3".
				int tmp_iMonth = calendar.get(Calendar.MONTH) + 1;
				int tmp_iDay = calendar.get(Calendar.DAY_OF_MONTH);

				// HOUR_OF_DAY runs 0-23, so 3 pm is sent as "15", not "3".
				int tmp_iHour = calendar.get(Calendar.HOUR_OF_DAY);
				int tmp_iMinute = calendar.get(Calendar.MINUTE);
				int tmp_iSecond = calendar.get(Calendar.SECOND);

				TimeZone tz = calendar.getTimeZone();

				// Raw offset in seconds, without daylight saving: a zone eight hours east of UTC
				// gives 28800000 ms, sent as "28800"; zones west of UTC give negative values.
				int tmp_iZoneOffset = tz.getRawOffset() / 1000;

				json.accumulate("year", String.valueOf(tmp_iYear));
				json.accumulate("month", String.valueOf(tmp_iMonth));
				json.accumulate("day", String.valueOf(tmp_iDay));
				json.accumulate("hour", String.valueOf(tmp_iHour));
				json.accumulate("minute", String.valueOf(tmp_iMinute));
				json.accumulate("second", String.valueOf(tmp_iSecond));
				json.accumulate("tz_offset", String.valueOf(tmp_iZoneOffset));

			}
			catch (Exception e)
			{
				Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
			}
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(203,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 204 for one channel; the answer arrives as retGetDeviceQuality.
	 */
	public int getDeviceImageQuality(String did, String ichannel)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", ichannel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(204,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Accepts either a full JSON payload or a one-character quality level. A one-character value
	 * is wrapped in an object with audio, video and channel sections; anything longer is sent
	 * exactly as given. A two-character level such as "10" is therefore sent raw, and a null
	 * jsonData throws NullPointerException.
	 */
	public int setDeviceImageQuality(String did, int channel, String jsonData)
	{
		// For channel 1 and "3" the video part becomes {"codec":"h264","quality":"3"} and the
		// audio part carries freq "8000", sample "16" and channel "1".
		if (jsonData.length() == 1)
		{
			JSONObject json = new JSONObject();
			JSONObject aJson = null, vJson = null;

			try
			{
				vJson = new JSONObject();
				vJson.accumulate("codec", "h264");
				vJson.accumulate("quality", jsonData);

				aJson = new JSONObject();
				aJson.accumulate("codec", "h264");
				aJson.accumulate("freq", "8000");
				aJson.accumulate("sample", "16");
				aJson.accumulate("channel", String.valueOf(channel));

				json.accumulate("audio", aJson);
				json.accumulate("video", vJson);
				json.accumulate("channel", String.valueOf(channel));

				// Replaces the caller's text with the wrapped object; if building failed, the
				// original single character is sent instead.
				jsonData = json.toString();
			}
			catch (Exception e)
			{
				Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
			}
		}
		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(205, jsonData.getBytes(),
					jsonData.length());
		}

		return ret;
	}

	/**
	 * Command 300 for one channel; the answer arrives as retPTZCap.
	 */
	public int ptzCap(String did, String channel)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(300,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Sends command 301; channel, cmd, speed and lasttime go out as strings exactly as passed,
	 * with no range check.
	 */
	public int ptzNormal(String did, String channel, String cmd, String speed,
			String lasttime)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

			json.accumulate("cmd", cmd);

			json.accumulate("speed", speed);
			json.accumulate("lasttime", lasttime);
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(301,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 302 with cmd and preset id passed through unchecked; the answer arrives as
	 * retPTZPreset.
	 */
	public int ptzPreset(String did, String channel, String cmd, String id)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", channel);

			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(302,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 303, same fields as ptzPreset; the answer arrives as retPTZTrack.
	 */
	public int ptzTrack(String did, String channel, String cmd, String id)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", channel);

			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(303,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 304. channel, cmd and cruise_id are always present, while preset_id, speed and
	 * lasttime are added only when given.
	 */
	public int ptzCruise(String did, String channel, String cmd,
			String cruiseId, String presetId, String speed, String lasttime)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

			json.accumulate("cmd", cmd);
			json.accumulate("cruise_id", cruiseId);
			// A null or empty optional value leaves the key out entirely rather than sending an
			// empty string.
			if ((presetId != null) && (!"".equals(presetId)))
			{
				json.accumulate("preset_id", presetId);
			}

			if ((speed != null) && (!"".equals(speed)))
			{
				json.accumulate("speed", speed);
			}
			if ((lasttime != null) && (!"".equals(lasttime)))
			{
				json.accumulate("lasttime", lasttime);
			}
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(304,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 400; year and month are sent as given, with no padding or range check.
	 */
	public int getRecordinfoByMonth(String did, String channel,
			String recordType, String year, String month)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

			json.accumulate("record_type", recordType);
			json.accumulate("year", year);
			json.accumulate("month", month);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(400,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 401, the by-month request plus a day field, also sent as given.
	 */
	public int getRecordInfoByDay(String did, String channel,
			String recordType, String year, String month, String day)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

			json.accumulate("record_type", recordType);
			json.accumulate("year", year);
			json.accumulate("month", month);
			json.accumulate("day", day);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(401,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Sends command 402 with record type and time range in the JSON. The string channel goes into
	 * the payload while the int ichannel goes to the five-argument sendCommand with the fixed 5,
	 * so the two channel values travel separately and can differ.
	 */
	public int playbackStart(String did, String channel, String recordType,
			String startTime, String endTime, int ichannel)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", channel);

			json.accumulate("record_type", recordType);
			json.accumulate("start_time", startTime);
			json.accumulate("end_time", endTime);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			// Uses the five-argument form, so playback data can be tied to ichannel by the
			// session.
			ret = m_mapP2PDevice.get(did).sendCommand(402,
					json.toString().getBytes(), json.toString().length(),
					String.valueOf(ichannel), 5);
		}

		return ret;
	}

	/**
	 * Command 403 carries only the speed, with no channel.
	 */
	public int playbackSpeed(String did, String speed)
	{
		JSONObject json = new JSONObject();

		try
		{

			json.accumulate("speed", speed);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(403,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 404 with channel and action as given.
	 */
	public int playbackManageChannel(String did, String channel, String action)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);
			json.accumulate("action", action);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(404,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 407 with the pause value only.
	 */
	public int playbackPause(String did, String pause)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.accumulate("pause", pause);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(407,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 405: the seek time goes in the payload and the channel only through sendCommand's
	 * channel argument, with the fixed 5.
	 */
	public int playbackSeek(String did, String time, int iChannel)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("time", time);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(405,
					json.toString().getBytes(), json.toString().length(),
					String.valueOf(iChannel), 5);
		}

		return ret;
	}

	/**
	 * Command 406 sends "{}"; the channel reaches the session only as sendCommand's argument.
	 */
	public int playbackClose(String did, int iChannel)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(406,
					json.toString().getBytes(), json.toString().length(),
					String.valueOf(iChannel), 5);
		}

		return ret;
	}

	/**
	 * Command 500 with channel and quality; receiveCommad has no case for 500, so a reply with
	 * that code is dropped there.
	 */
	public int snapshot(String did, String channel, String quality)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", channel);

			json.accumulate("quality", quality);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(500,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Probes a device on a new thread and reports the status through vRetGetDeviceStatus.
	 * synchronized covers only starting the thread; the probe itself runs unlocked. Status 0 or -3
	 * is reported directly, -3 after one more probe; any other value drops the connection and a
	 * timer reconnects, probes again and reports that second value.
	 */
	public synchronized void checkStatus(final String deviceDID)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				try
				{

					// connectDevice adds the session; for a null or empty ID it adds nothing, the
					// lookup below returns null and the catch logs the resulting exception.
					if (m_mapP2PDevice.containsKey(deviceDID) == false)
					{
						connectDevice(deviceDID);
					}

					int status = m_mapP2PDevice.get(deviceDID).checkStatus();
					Log.e(TAG, "wifi config status1:" + status + ",deviceDID="
							+ deviceDID);
					// 0 and -3 are reported without reconnecting; every other value, positive or
					// negative, takes the reconnect path.
					if (0 != status && -3 != status)
					{
						m_mapP2PDevice.get(deviceDID).disconnDev();

						// A new timer for each probe that needs a reconnect, named with a random
						// suffix; the task below runs 30 ms later, since Timer.schedule takes
						// milliseconds.
						Timer statusCheckTime = new Timer(
								"status_check_deply_load" + Math.random());

						// reconnect shortly afterwards and report the new status
						statusCheckTime.schedule(new TimerTask()
						{

							@Override
							public void run()
							{
								// Runs on the timer thread; the session is still in the map
								// because nothing in this class removes entries.
								m_mapP2PDevice.get(deviceDID).connectDev();
								final int statusRecheck = m_mapP2PDevice
										.get(deviceDID).checkStatus();
								if (mSettingListener != null)
								{
									mSettingListener.vRetGetDeviceStatus(
											deviceDID, statusRecheck);
								}

							}
						}, 30);

					}
					else
					{
						// Here status is 0 or -3; only -3 gets one more probe, and that second
						// value is reported whatever it is.
						if (status < 0)
						{
							status = m_mapP2PDevice.get(deviceDID)
									.checkStatus();

						}

						Log.e(TAG, "wifi config status2:" + status
								+ ",deviceDID=" + deviceDID);
						if (mSettingListener != null)
						{

							mSettingListener.vRetGetDeviceStatus(deviceDID,
									status);

						}
					}
				}
				catch (Exception e)
				{
					// Logged under the tag "checkStatus" instead of TAG; any exception ends the
					// probe with no listener call.
					Utils.showLog(Log.ERROR,"checkStatus", e.toString(),e);
				}

			}
		}).start();
	}

	/**
	 * Command 206 for one channel; the answer arrives as retGetRecordSchedule.
	 */
	public int getRecordSchedule(String did, String channel)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.accumulate("channel", channel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(206,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 207. schedule must be JSON array text; it is parsed and stored as a real array, so
	 * it goes out nested rather than as a quoted string.
	 */
	public int setRecordSchedule(String did, String channel, String streamtype,
			String schedule)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

			json.accumulate("streamtype", streamtype);

			// Parsing comes after channel and streamtype are added, so malformed schedule text
			// still sends those two fields without a schedule, and the error is logged.
			JSONArray array = new JSONArray(schedule);

			json.put("schedule", array);
		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(207,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 208 for one channel; the answer arrives as retGetIRcutSetting.
	 */
	public int getIRcutSetting(String did, String channel)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(208,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * @param startTime
	 *            hour:min
	 * @param endTime
	 *            hour:min
	 */
	public int setIRcutSetting(String did, String channel, String mode,
			String startTime, String endTime)
	{
		// Sends command 209 with hour and minute split out of each "hour:min" string and both
		// seconds fixed at "0".
		JSONObject json = new JSONObject();
		try
		{
			// Both splits run before any key is added. A null time throws here and "{}" is sent; a
			// value with no colon, such as "7", splits fine but start[1] throws after channel,
			// mode and start_hour were added, so only those three go out. Parts stay text, so "07"
			// is sent as "07".
			String[] start = startTime.split(":");
			String[] stop = endTime.split(":");
			json.accumulate("channel", channel);

			json.accumulate("mode", mode);

			json.accumulate("start_hour", start[0]);

			json.accumulate("start_min", start[1]);

			json.accumulate("start_sec", "0");

			json.accumulate("stop_hour", stop[0]);

			json.accumulate("stop_min", stop[1]);

			json.accumulate("stop_sec", "0");

		}
		catch (Exception e)
		{
			Utils.showLog(Log.ERROR,DevicesManage_old.TAG, e.toString(),e);
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(209,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 600 with "{}"; the answer arrives as retGetSDcardInfo.
	 */
	public int getSDcardInfo(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(600,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 601 with "{}"; the answer arrives as retFormatSDcard. No confirmation is asked here.
	 */
	public int formatSDcard(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(601,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 602 with "{}", answered through retGetSDcardFormattingProcess.
	 */
	public int getSDcardFormattingProcess(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(602,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 13 with "{}", answered through retGetFirewareDescList.
	 */
	public int getFirewareDescList(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(13,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 14 carrying the given package_md5; a failure while building is ignored without
	 * logging.
	 */
	public int startUpgrade(String did, String packageMd5)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("package_md5", packageMd5);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(14,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 15 with "{}"; the answer arrives as stopUpgrade on the listener.
	 */
	public int stopUpgrade(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(15,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 16 with "{}"; the answer arrives as getUpgradeStatus on the listener.
	 */
	public int getUpgradeStatus(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(16,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 17 with "{}"; the answer arrives as resumeFactory on the listener.
	 */
	public int resumeFactory(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(17,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Sends command 104 only; the session's send-talk flag is set by speak, not here.
	 */
	public int startTalk(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(104,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Sets the session's send-talk flag before command 105 goes out: true for "start", false for
	 * "stop", unchanged for any other action, which is still sent.
	 */
	public int speak(String did, String action)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("action", action);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			P2PDev p2pDev = m_mapP2PDevice.get(did);

			// The flag changes even if the send that follows fails.
			if ("start".equals(action))
			{
				p2pDev.setSendTalk(true);

			}
			else if ("stop".equals(action))
			{
				p2pDev.setSendTalk(false);
			}
			ret = p2pDev.sendCommand(105, json.toString().getBytes(),
					json.toString().length());
		}

		return ret;
	}

	/**
	 * Sends command 106 only; the send-talk flag is left as it is, and only speak("stop") clears
	 * it.
	 */
	public int stopTalk(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(106,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;

	}

	/**
	 * Command 210 for one channel; the answer arrives as getMirrorMode on the listener.
	 */
	public int getMirrorMode(String did, String channel)
	{
		JSONObject json = new JSONObject();
		try
		{
           
			json.accumulate("channel", channel);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(210,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 211 with channel and mode as given.
	 */
	public int setMirrorMode(String did, String channel, String mode)
	{
		JSONObject json = new JSONObject();
		try
		{
           
			json.accumulate("channel", channel);

			json.accumulate("mode", mode);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(211,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
	/**
	 * Command 212 with "{}"; no channel is sent.
	 */
	public int getEmailSetting(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(212,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
     /**
      * email and action must each be JSON object text, and both are sent nested under command 213.
      */
     public int setEmailSetting(String did, String email, String action)
     {
		JSONObject json = new JSONObject();
		try
		{

			// Both are parsed before either is added, so if either fails to parse the packet sent
			// is "{}".
			JSONObject emailJson = new JSONObject(email);
			JSONObject actionJson = new JSONObject(action);
			json.accumulate("email", emailJson);
			json.accumulate("action", actionJson);
		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(213,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 702 with "{}"; the answer arrives as enterAPMode on the listener.
	 */
	public int enterAPMode(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(702,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 703 with "{}", answered through getNetcfg.
	 */
	public int getNetcfg(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(703,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 704. jsonData is stored as a plain string under netcard, not parsed, so object text
	 * arrives as a quoted, escaped string, unlike setRecordSchedule, which parses its array.
	 */
	public int setNetcfg(String did, String jsonData)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.put("netcard", jsonData);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(704,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
	
	/**
	 * Command 800 with channel, type, state and time as given; replies with code 800 come back
	 * through message on the listener.
	 */
	public int message(String did, String channel, String type, String state,String time)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("channel", channel);
			json.accumulate("type", type);
			json.accumulate("state", state);
			json.accumulate("time", time);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(800,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 700 carrying the given mac only.
	 */
	public int getWifiInfo(String did, String mac)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("mac", mac);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(700,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 701 with mac, ssid, random and password, all four sent as given.
	 */
	public int setWifiInfo(String did, String mac, String ssid, String random,
			String password)
	{
		JSONObject json = new JSONObject();
		try
		{

			json.accumulate("mac", mac);
			json.accumulate("ssid", ssid);
			json.accumulate("random", random);
			json.accumulate("password", password);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(701,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 705 with "{}", answered through getAPList.
	 */
	public int getAPList(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(705,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 501 with "{}"; the answer arrives as remoteReboot on the listener.
	 */
	public int remoteReboot(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(501,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}

	/**
	 * Command 502 with "{}", answered through getNetcardInfo.
	 */
	public int getNetcardInfo(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(502,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
	/**
	 * Command 214 for one channel; the answer arrives as getMotion.
	 */
	public int getMotion(String did, String channel)
	{
		JSONObject json = new JSONObject();
		try
		{
           
			json.accumulate("channel", channel);

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(214,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
	/**
	 * Command 215 with channel and sensitivity as given.
	 */
	public int setMotion(String did, String channel,String sensitivity)
	{
		JSONObject json = new JSONObject();
		try
		{
           
			json.accumulate("channel", channel);
			json.accumulate("sensitivity", sensitivity);
			

		}
		catch (Exception e)
		{
		}

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(215,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
	
	
	/**
	 * Command 216 with "{}"; no channel is sent.
	 */
	public int getDST(String did)
	{
		JSONObject json = new JSONObject();

		int ret = -1;

		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(216,
					json.toString().getBytes(), json.toString().length());
		}

		return ret;
	}
     
     	/**
     	 * Sends thirteen daylight-saving fields under command 217: month, week, weekday, hour,
     	 * minute and second for both begin and end, plus one adjust_minutes value, all as given.
     	 */
     	public int setDST(String did, String begin_month, String begin_week,String begin_week_day,
     			String begin_hour, String begin_minute, String begin_second,
     			String end_month, String end_week,String end_week_day,
     			String end_hour,String end_minute, String end_second,
     			String adjust_minutes)
     	{
     		JSONObject json = new JSONObject();
     		try
     		{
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
     			
     		}
     		catch (Exception e)
     		{
     		}
     		
     		int ret = -1;
     		
     		if (m_mapP2PDevice.containsKey(did) == true)
     		{
     			ret = m_mapP2PDevice.get(did).sendCommand(217,
     					json.toString().getBytes(), json.toString().length());
     		}
     		
     		return ret;
     	}
     	
     	/**
     	 * Command 220 for one channel; the answer arrives as getOSD.
     	 */
     	public int getOSD(String did, String channel)
     	{
     		JSONObject json = new JSONObject();
     		try
     		{
     			
     			json.accumulate("channel", channel);
     			
     		}
     		catch (Exception e)
     		{
     		}
     		
     		int ret = -1;
     		
     		if (m_mapP2PDevice.containsKey(did) == true)
     		{
     			ret = m_mapP2PDevice.get(did).sendCommand(220,
     					json.toString().getBytes(), json.toString().length());
     		}
     		
     		return ret;
     	}
     	
     	/**
     	 * Command 221 with the channel and seven OSD fields for the name and time overlays, all
     	 * sent as given.
     	 */
     	public int setOSD(String did, String channel, String osd_name_show, String osd_name_text,
     			String osd_name_x, String osd_name_y, String osd_time_show,
     			String osd_time_x, String osd_time_y)
     	{
     		JSONObject json = new JSONObject();
     		try
     		{
     			json.accumulate("channel", channel);
     			json.accumulate("osd_name_show", osd_name_show);
     			json.accumulate("osd_name_text", osd_name_text);
     			json.accumulate("osd_name_x", osd_name_x);
     			json.accumulate("osd_name_y", osd_name_y);
     			json.accumulate("osd_time_show", osd_time_show);
     			json.accumulate("osd_time_x", osd_time_x);
     			json.accumulate("osd_time_y", osd_time_y);
     			
     		}
     		catch (Exception e)
     		{
     		}
     		
     		int ret = -1;
     		
     		if (m_mapP2PDevice.containsKey(did) == true)
     		{
     			// Passes the byte length of the encoded text rather than the character count used
     			// by the other senders; the two differ only when a value such as osd_name_text
     			// holds non-ASCII characters.
     			ret = m_mapP2PDevice.get(did).sendCommand(221,
     					json.toString().getBytes(), json.toString().getBytes().length);
     		}
     		
     		return ret;
     	}
	
	
	
	/**
	 * Command 218 with channel and which_stream, answered through getCodecCfg.
	 */
	public int getCodecCfg(String did, String channel, String which_stream)
	{
		JSONObject json = new JSONObject();
		try
		{
			
			json.accumulate("channel", channel);
			json.accumulate("which_stream",which_stream);
			
		}
		catch (Exception e)
		{
		}
		
		int ret = -1;
		
		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(218,
					json.toString().getBytes(), json.toString().length());
		}
		
		return ret;
	}
	
	/**
	 * Command 219. channel and which_stream sit at the top level and the seven encoder settings
	 * are nested as one object under video; both picture_quality_when_vbr and bitrate_when_cbr are
	 * always sent, whatever bitrate_type says.
	 */
	public int setCodecCfg(String did, String channel,String which_stream,String codec,String only_video,String resolution,String fps,
			String bitrate_type,String picture_quality_when_vbr,String bitrate_when_cbr)
	{
		JSONObject json = new JSONObject();
		
     	try
			{
				json.accumulate("channel", channel);
				json.accumulate("which_stream", which_stream);
				JSONObject params = new JSONObject();
				params.accumulate("codec", codec);
				params.accumulate("only_video", only_video);
				params.accumulate("resolution", resolution);
				params.accumulate("fps", fps);
				params.accumulate("bitrate_type", bitrate_type);
				params.accumulate("picture_quality_when_vbr", picture_quality_when_vbr);
				params.accumulate("bitrate_when_cbr", bitrate_when_cbr);
			
     		    // put stores the nested object itself, so it goes out as a JSON object and not as
     		    // quoted text.
     		    json.put("video", params);
     		    
     			
     		}
     		catch (Exception e)
     		{
     		}
     		
     		int ret = -1;
		
		
		if (m_mapP2PDevice.containsKey(did) == true)
		{
			ret = m_mapP2PDevice.get(did).sendCommand(219,
					json.toString().getBytes(), json.toString().length());
		}
		
		return ret;
	}
	
}
