/*
 * Binds Java to a native library named client-jni and routes values handed to its static callback
 * methods on to registered listeners. The native methods cover login, user and device requests,
 * text dispatch, data transfer, audio conversion and AVI file writing. Nine of the thirteen JNICB_
 * methods log their arguments, lock one static listener list and call each listener in it.
 * JNICB_AnotherLogin_proc calls a single stored listener, and the other three only log. Every
 * JNICB_ method returns 0, and the add and remove methods lock the same list that the matching
 * callback locks.
 */
package weltaRia.pkg;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class clientJNI
{
	/**
	 * Runs once, when the class is first initialised. If the library cannot be found,
	 * System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialise, and none of
	 * its methods, native or Java, can then be used.
	 */
	static
	{
		System.loadLibrary("client-jni");
	}
	public static final int MODIFY_DEV_NICKNAME = 1;
	public static final int MODIFY_DEV_RELATION = 2;
	public static final int MODIFY_DEV_SIMNO = 3;
	public static final int MODIFY_DEV_SETAREAFLAG = 4;
	public static final int MODIFY_DEV_CLRAREAFLAG = 5;

	public interface IDeviceOnOffLineListener
	{
		/**
		 * JNICB_deviceOnline_proc passes true and JNICB_deviceOffline_proc passes false, and both
		 * go through the same listener list.
		 */
		void onDeviceOnOffLine(String deviceID, boolean online);
	}
	public interface IAnotherLoginListener
	{
		void onAnotherLogin();
	}
	public interface ILoginStateListener
	{
		/**
		 * Only JNICB_LoginDisconnect_proc calls this in this class, and it always passes false for
		 * success.
		 */
		void onLoginSate(int nErrorCode, boolean success);
	}
	public interface IDeviceListListener
	{
		void onDeviceListGeted(String devXMLfilename);
	}
	public interface IUserListListener
	{
		void onUsrListListener(String usrXMLfileName);
	}
	public interface IIMDataReceiveListener
	{
		/**
		 * Every listener gets the same data array reference, so a listener that writes into it
		 * changes what later listeners see.
		 */
		void onIMdataReceived(int nType, int nMode, int nIndex, int totalFileLen, 
				int nCurPosition, int nDataLen, String fileName, String src, String dst, byte[] data);
	}
	public interface IIMDataSendListener
	{
		/**
		 * Called from JNICB_TransData_Exception_proc with that method's six arguments in the same
		 * order.
		 */
		void onExceptionReceived(int nType, int nMode, int nCurPosition, int nErrorCode, String dest, String fileName);
	}
	public interface IDispatchTextAnswerListener
	{
		/**
		 * The argument order differs from JNICB_DispatchText_Answer_proc, which takes (fromID,
		 * dataResult, resultCode, ...) and reorders them to (resultCode, fromID, dataResult, ...)
		 * here.
		 */
		void onDispatchTextAnswer(int errorCode, String deviceID, String answerData, short cmdId, short cmdIdx);
	}
	public interface IDeviceNotifyListener
	{
		void onDeviceNotify(String devID, String notifyData);
	}
/////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置JNI环境
	 */
	public native int JNI_SetEnv();
/////////////////////////////////////////////////////////////////////////////////
//		native 接口
/////////////////////////////////////////////////////////////////////////////////
	public static native int TSV_AVI_Close(long avi_handle);
	/**
	 * Returns a long, the same type that TSV_AVI_SetAudio, TSV_AVI_SetVideo, the two write methods
	 * and TSV_AVI_Close take as avi_handle.
	 */
	public static native long TSV_AVI_Open(String fileOut);

	public static native void TSV_AVI_SetAudio(long avi_handle, 
			int format, long rate, int channels, int bits);
	public static native void TSV_AVI_SetVideo(long avi_handle, 
			int packetSync, int fps, int videoBitRate, String encoding);

	public static native int TSV_AVI_WriteAudio(long avi_handle, byte []data, int len);
	public static native int TSV_AVI_WriteVideo(long avi_handle, byte []data, int len);
/**
 * 通过TTV用户和密码登录服务器
 * @param nServerIP  服务器IP
 * @param nServerPort 服务器端口
 * @param strUserID  用户名
 * @param strUserPwd 密码
 * @param nErrorCode 不同系统登录验证时返回的验证码 
 * @param nUserLevel 用户等级
 */
	public static native int TSV_C_Login(String nServerIP, 
			short nServerPort, String strUserID, String strUserPwd, int[] nErrorCode, int nUserLevel, long []ppHandle);
/**
 * 登出TTV
 * @return 返回真则已经登出，否则未登出
 */
	public static native boolean TSV_C_LogOut(int login_handle);
/**
 * 检查登录句柄是否有效
 * @param login_handle 登录句柄
 * @return 返回登录句柄是否有效
 */
	public static native int TSV_C_LoginIsValid(int login_handle);
	/**
	 * 用于程序初始化类库之用
	 * @param nReserved 预留参数
	 */
	public static native int TSV_C_Initialize(int nReserved);
	/**
	 * 用于程序终了时解除初始化类库使用
	 */
	public static native int TSV_C_Uninitialize();
	/**
	 * 请求设备列表
	 * @param nType 列表类型
	 * @param requestUserName 请求用户名
	 * @return 返回执行结果
	 */
	public static native int TSV_C_Request_DeviceList(int login_handle, int nType, String requestUserName);
	/**
	 * 提交TOKEN请求
	 * @param platformID 平台标识
	 * @param appID 应用标示
	 * @param pTokenData TOKEN数据
	 * @param nTokenLen TOKEN长度
	 * @return 通讯操作是否成功
	 */
	public static native int TSV_C_ReportToken(int login_handle, int platformID, int appID, int app_sign, String pTokenData, int nTokenLen);
	
/**
 * 注册企业或用户服务
 * @param serverAddr 服务器地址
 * @param serverPort 服务器端口
 * @param userName 用户名
 * @param userPwd 用户密码
 * @param cpName 企业名称
 * @param outResult 结果
 * @param nUserType  用户类型
 * @return  网络操作是否成功
 */
	public static native int TSV_C_ApplyNewUser(String serverAddr, short serverPort, 
			String userName, String userPwd, String cpName, int []outResult, int nUserType);
	/**
	 * outCode is an int passed by value, so unlike the int[] outResult of TSV_C_ApplyNewUser it
	 * cannot carry a value back to the caller. Only the return value can.
	 */
	public static native int TSV_C_ResetUserPasswordRequire(String serverAddr, short serverPort, 
			String userEmail, int outCode);
	/**
	 * validCode and outCode are plain ints as well, so any result reaches Java only through the
	 * return value.
	 */
	public static native int TSV_C_ResetUserPassword(String serverAddr, short serverPort, 
			String userEmail, String userNewPwd, int validCode, int outCode);
	public static native int TSV_C_BindDeviceToUser(int login_handle,
			String inDeviceID, String user_name, int bindPassword, int user_level); 
	public static native int TSV_C_UnBindDeviceFromUser(int login_handle,
			String inDeviceID, String user_name, int deviceType, int userType); 

	public static native String TSV_C_GetBindReturnStr();

	/**
	 * The length travels as msgBufLen, separate from dataBuffer, so the caller must keep the two
	 * consistent itself.
	 */
	public static native int TSV_C_DispatchText(int login_handle,
			String dstID, int msgBufLen, int flag, int command_index, String dataBuffer); 

	public static native int TSV_C_ModifyDevItem(int login_handle,
			String user_name, int item_type, String item_param, int device_type); 
	public static native int TSV_C_ModifyUserPassword(int login_handle,
			String user_name, String old_pwd, int usr_type); 
	public static native int TSV_C_GetGroupUserList(int login_handle,
			String inGroupName); 
	/**
	 * Returns a boolean, while most other TSV_C_ calls return an int.
	 */
	public static native boolean TSV_C_SubscribeAFrame(int login_handle, String dstUsr, boolean isSubscribe);
	/**
	 * 向服务器发送数据
	 */
	public static native int TSV_C_SendDataToServer(int login_handle, int api_code, int nType, String from, int nIndex, int totalLen, 
			 int currPosition, String dest, String file, byte [] buffer, int len);
	public static native int TSV_C_PcmToAdpcm(String toFile, String fromFile, int mode);
/////////////////////////////////////////////////////////////////////////////////
//		回调接口 
/////////////////////////////////////////////////////////////////////////////////	
	private static List<IDeviceListListener> devicelistener 	= new ArrayList<IDeviceListListener>(); 
	/**
	 * Each list is also the monitor that its add, remove and callback methods lock. Registration
	 * and dispatch on one list are therefore serialised, while different lists use independent
	 * locks.
	 */
	private static List<ILoginStateListener> loginListener 		= new ArrayList<ILoginStateListener>();
	private static List<IUserListListener> userListListener 	= new ArrayList<IUserListListener>();
	private static List<IDeviceOnOffLineListener> deviceOnOffLineListener 	
		= new ArrayList<IDeviceOnOffLineListener>();
	private static List<IDispatchTextAnswerListener> dispatchTextAnswerListener = new ArrayList<IDispatchTextAnswerListener>();
	
	private static List<IIMDataReceiveListener> imDataListener 	= new ArrayList<IIMDataReceiveListener>();
	private static List<IIMDataSendListener> imDataSendListener 	= new ArrayList<IIMDataSendListener>();
	
	private static List<IDeviceNotifyListener> deviceNotifyListener = new ArrayList<IDeviceNotifyListener>();

	/**
	 * Holds at most one listener. Each set replaces the previous one, and setting null stops the
	 * notification. It is read and written without a lock.
	 */
	private static IAnotherLoginListener anotherLoginListener 	= null;
	public static void setIAnotherLoginListener(IAnotherLoginListener _listener)
	{
		anotherLoginListener = _listener;
	}
	
	/**
	 * Adds without checking for duplicates, so a listener added twice is called twice for each
	 * device list.
	 */
	public static void addDeviceListListener(IDeviceListListener _listener)
	{
		synchronized(devicelistener)
		{
			devicelistener.add(_listener);
		}
	}
	/**
	 * ArrayList.remove(Object) drops only the first element equal to the argument. A listener
	 * added twice therefore needs two removals, and removing an absent listener does nothing.
	 */
	public static void removeDeviceListListener(IDeviceListListener _listener)
	{
		synchronized(devicelistener)
		{
			devicelistener.remove(_listener);
		}
	}
	public static void addLoginListener(ILoginStateListener _listener)
	{
		synchronized(loginListener)
		{
			loginListener.add(_listener);
		}
	}
	public static void removeLoginListener(ILoginStateListener _listener)
	{
		synchronized(loginListener)
		{
			loginListener.remove(_listener);
		}
	}
	public static void addUserListListener(IUserListListener _listener)
	{
		synchronized(userListListener)
		{
			userListListener.add(_listener);
		}
	}
	public static void removeUserListListener(IUserListListener _listener)
	{
		synchronized(userListListener)
		{
			userListListener.remove(_listener);
		}
	}
	public static void addDeviceOnOffLineListener(IDeviceOnOffLineListener _listener)
	{
		synchronized(deviceOnOffLineListener)
		{
			deviceOnOffLineListener.add(_listener);
		}
	}
	public static void removeDeviceOnOffLineListener(IDeviceOnOffLineListener _listener)
	{
		synchronized(deviceOnOffLineListener)
		{
			deviceOnOffLineListener.remove(_listener);
		}
	}
	public static void addDeviceNotifyListener(IDeviceNotifyListener _listener)
	{
		synchronized(deviceNotifyListener)
		{
			deviceNotifyListener.add(_listener);
		}
	}
	public static void removeDeviceNotifyListener(IDeviceNotifyListener _listener)
	{
		synchronized(deviceNotifyListener)
		{
			deviceNotifyListener.remove(_listener);
		}
	}
	public static void addDispatchTextAnswerListener(IDispatchTextAnswerListener listener)
	{
		synchronized(dispatchTextAnswerListener)
		{
			dispatchTextAnswerListener.add(listener);
		}
	}
	public static void removeDispatchTextAnswerListener(IDispatchTextAnswerListener listener)
	{
		synchronized(dispatchTextAnswerListener)
		{
			dispatchTextAnswerListener.remove(listener);
		}
	}
	
	public static void addIIMDataSendListener(IIMDataSendListener listener)
	{
		synchronized(imDataSendListener)
		{
			imDataSendListener.add(listener);
		}
	}
	public static void removeIIMDataSendListener(IIMDataSendListener listener)
	{
		synchronized(imDataSendListener)
		{
			imDataSendListener.remove(listener);
		}
	}
	
	public static void addIMDataListener(IIMDataReceiveListener listener)
	{
		synchronized(imDataListener)
		{
			imDataListener.add(listener);
		}
	}
	public static void removeIMDataListener(IIMDataReceiveListener listener)
	{
		synchronized(imDataListener)
		{
			imDataListener.remove(listener);
		}
	}
	/**
	 * Only writes the device ID, type, value and zone name to the log. No listener is notified,
	 * and 0 is returned.
	 */
	public static int JNICB_Alarm_proc(String devID, int nType, int nValue, String zoneName)
	{
		Log.i("alarm", devID + ":alarm:" + nType + "value:" + nValue + " zoneName:" + zoneName);
		return 0;
	}
	/**
	 * Two-argument overload that logs only the device ID and type.
	 */
	public static int JNICB_Alarm_proc(String devID, int nType)
	{
		Log.i("alarm", devID + ":alarm:" + nType);
		return 0;
	}
	/**
	 * The loop walks the list itself, not a copy, while holding its lock. A listener must not add
	 * or remove a device-list listener from inside onDeviceListGeted, because ArrayList's iterator
	 * normally throws ConcurrentModificationException in that case.
	 */
	public static int JNICB_get_devlist_proc(String devXMLfilename)
	{
		Log.i("JNI_CB", devXMLfilename);
		synchronized(devicelistener)
		{
			if (devicelistener.size() != 0)
			{
				for (IDeviceListListener listener:devicelistener)
				{
					listener.onDeviceListGeted(devXMLfilename);
				}
			}
		}
		return 0;
	}
	/**
	 * Forwards nErrorCode unchanged and always reports success as false. For example, an error
	 * code of 5 reaches each listener as onLoginSate(5, false).
	 */
	public static int JNICB_LoginDisconnect_proc(int nErrorCode)
	{
		Log.i("JNI_CB", "Login disconnected");
		synchronized(loginListener)
		{
			if (loginListener.size() != 0)
			{
				for (ILoginStateListener listener:loginListener)
				{
					listener.onLoginSate(nErrorCode, false);
				}
			}
		}
		return 0;
	}
	/**
	 * The field is copied into a local first, so the null check and the call use the same
	 * reference even if setIAnotherLoginListener runs on another thread in between. nErrorCode is
	 * logged nowhere and not forwarded.
	 */
	public static int JNICB_AnotherLogin_proc(int nErrorCode)
	{
		Log.i("JNI_CB", "Another login,  disconnect with server");
		IAnotherLoginListener listener = anotherLoginListener;
		if (null != listener)
		{
			listener.onAnotherLogin();
		}
		return 0;
	}
	/**
	 * Passes the string unchanged to each user-list listener, holding the list's lock for the
	 * whole loop.
	 */
	public static int JNICB_get_userlist_proc(String userXMLFile)
	{
		Log.i("JNI_CB", "get usrlist:" + userXMLFile);
		synchronized(userListListener)
		{
			if (userListListener.size() != 0)
			{
				for (IUserListListener listener:userListListener)
				{
					listener.onUsrListListener(userXMLFile);
				}
			}
		}
		return 0;
	}	
	
	/**
	 * Shares its list with JNICB_deviceOffline_proc, so one registered listener receives both
	 * events and tells them apart only by the boolean.
	 */
	public static int JNICB_deviceOnline_proc(String devID)
	{
		Log.i("JNI_CB", "online:" + devID );
		synchronized(deviceOnOffLineListener)
		{
			if (deviceOnOffLineListener.size() != 0)
			{
				for (IDeviceOnOffLineListener listener:deviceOnOffLineListener)
				{
					listener.onDeviceOnOffLine(devID, true);
				}
			}
		}
		return 0;
	}
	/**
	 * Passes devID and notifyData through unchanged. As with the other list callbacks, a listener
	 * that registers on another thread waits until this loop ends.
	 */
	public static int JNICB_DeviceNotify_proc(String devID, String notifyData)
	{
		Log.i("JNI_CB", "deviceId:" + devID + " content:" + notifyData);
		synchronized(deviceNotifyListener)
		{
			if (deviceNotifyListener.size() != 0)
			{
				for (IDeviceNotifyListener listener:deviceNotifyListener)
				{
					listener.onDeviceNotify(devID, notifyData);
				}
			}
		}
		return 0;
	}
	/**
	 * Same list and loop as the online callback, with false as the online flag.
	 */
	public static int JNICB_deviceOffline_proc(String devID)
	{
		Log.i("JNI_CB", "offline:" + devID );
		synchronized(deviceOnOffLineListener)
		{
			if (deviceOnOffLineListener.size() != 0)
			{
				for (IDeviceOnOffLineListener listener:deviceOnOffLineListener)
				{
					listener.onDeviceOnOffLine(devID, false);
				}
			}
		}
		return 0;
	}
	/**
	 * cmdIdx is forwarded to listeners but is not part of the log line.
	 */
	public static int JNICB_DispatchText_Answer_proc(String fromID, String dataResult, int resultCode, short cmdId, short cmdIdx)
	{
		Log.i("JNI_CB", "deviceId:" + fromID + "; errorcode:" + resultCode + 
				"; cmdid=" + cmdId + "; extra data:" + dataResult);
		synchronized(dispatchTextAnswerListener)
		{
			if (dispatchTextAnswerListener.size() != 0)
			{
				for (IDispatchTextAnswerListener listener:dispatchTextAnswerListener)
				{
					listener.onDispatchTextAnswer(resultCode, fromID, dataResult, cmdId, cmdIdx);
				}
			}
		}
		return 0;
	}
	
	/**
	 * The second log line is written only when at least one listener is registered, so its absence
	 * in the log shows that nobody was notified.
	 */
	public static int JNICB_TransData_Exception_proc(int nType, int nMode, int nCurPosition, 
			int nErrorCode, String dest, String fileName)
	{
		Log.i("JNI_CB", "JNICB_TransData_Exception_proc");
		synchronized(imDataSendListener)
		{
			if (imDataSendListener.size() != 0)
			{
				Log.i("JNICB", "notify Exception received!");
				for (IIMDataSendListener listener:imDataSendListener)
				{
					listener.onExceptionReceived(nType, nMode, nCurPosition, nErrorCode, dest, fileName);
				}
			}
		}	
		return 0;
	}
	
	/**
	 * data must not be null, because the log line reads data.length before any listener runs and
	 * would otherwise throw NullPointerException.
	 */
	public static int JNICB_TransData_proc(int nType, int nMode, int nIndex, int totalFileLen, 
			int nCurPosition, int nDataLen, 
			String fileName, String src, String dest, byte[] data)
	{
		Log.i("JNI_CB", "TransData proc:file:" + fileName + 
				"nType;" + nType + ";from:" + src + ";" + 
				"arrayLen:" + data.length
				 + ";nCurPosition:" + nCurPosition);
		// The lock stays held while every listener runs. A listener that adds or removes an IM
		// data listener from another thread will block until this loop ends. One that does so on
		// this same thread changes the list, not the copy being iterated, so the loop carries on.
		synchronized(imDataListener)
		{
			if (imDataListener.size() != 0)
			{
				Log.i("JNI_CB", "notify data received!");
				for (IIMDataReceiveListener listener:new ArrayList<IIMDataReceiveListener>(imDataListener))
				{
					listener.onIMdataReceived(nType, nMode, nIndex, totalFileLen, nCurPosition, 
							nDataLen, fileName, src, dest, data);
				}
			}
		}
		// Returns 0 whether or not any listener was registered.
		return 0;
	}
	/**
	 * 消息通知，只记录url
	 * @return 0
	 */
	public static int JNICB_GetMessageNotify_proc(int nType, String fromUsr,
			String toUsr, String url, int fileSize, int errorCode)
	{
		Log.i("JNI_CB","JNICB_GetMessageNotify:url:" + url);
		return 0;
	}
}
