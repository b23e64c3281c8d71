package com.jaldario.ppcs_api;

/**
 * Java binding for the NDT_API_PPCS native library. The error constants are 0 for success and
 * negative otherwise. They are not declared in numeric order, so look values up by name.
 */
public class NDT_API {
  /**
   * Success
   */
  public static final int  NDT_ERROR_NoError            = 0;

  /**
   * Socket create failed
   */
  public static final int  NDT_ERROR_ScketCreateFailed  = -4;

  /**
   * Socket bind failed
   */
  public static final int  NDT_ERROR_ScketBindFailed    = -5;

  /**
   * Host name resolve failed
   */
  public static final int  NDT_ERROR_HostResolveFailed  = -6;

  /**
   * Memory allocate failed
   */
  public static final int  NDT_ERROR_MemoryAllocFailed  = -8;

  /**
   * Thread create failed
   */
  public static final int  NDT_ERROR_ThreadCreateFailed = -7;

  /**
   * Not enough buffer size
   */
  public static final int  NDT_ERROR_NotEnoughBufferSize= -9;
  /**
   * Invalid Init string
   */
  public static final int  NDT_ERROR_InvalidInitString  = -10;
  /**
   * Invalid AES128 key
   */
  public static final int  NDT_ERROR_InvalidAES128Key   = -11;
  /**
   * Invalid data or size
   */
  public static final int  NDT_ERROR_InvalidDataOrSize  = -12;
  /**
   *Invalid DeviceID
   */
  public static final int  NDT_ERROR_InvalidDID         = -13;

  /**
   * Invalid NDT license string
   */
  public static final int  NDT_ERROR_InvalidNDTLicense  = -14;

  /**
   * Invalid handle
   */
  public static final int   NDT_ERROR_InvalidHandle     = -15;

  /**
   * SDK already initialized
   */
  public static final int   NDT_ERROR_AlreadyInitialized= -1;

  /**
   *   NDT API not Initialized
   */
  public static final int   NDT_ERROR_NotInitialized    = -2;
  /**
   *  Exceeded the maximum number of device handles
   */
  public static final int   NDT_ERROR_ExceedMaxDeviceHandle   = -16;

  /**
   * Exceeded the maximum number of client handles
   */
  public static final int   NDT_ERROR_ExceedMaxClientHandle    = -17;
  /**
   * Network detection is running
   */
  public static final int   NDT_ERROR_NetworkDetectRunning     = -18;
  /**
   * NDT SendTo is running
   */
  public static final int   NDT_ERROR_SendToRunning            = -19;
  /**
   *  NDT SendTo  not  running
   */
  public static final int   NDT_ERROR_SendToNotRunning         = -32;
  /**
   * NDT is Sending Back
   */
  public static final int   NDT_ERROR_SendBackRunning          = -22;
  /**
   * NDT is Receiving
   */
  public static final int   NDT_ERROR_RecvRunning              = -20;
  /**
   * NDT  Not Receiving
   */
  public static final int   NDT_ERROR_RecvNotRunning           = -33;

  /**
   * NDT  receiving
   */
  public static final int   NDT_ERROR_RecvFromRunning          = -21;

  /**
   * NDT Send not  running
   */
  public static final int   NDT_ERROR_SendBackNotRunning = -35;
  /**
   * Remote handle has been closed
   */
  public static final int   NDT_ERROR_RemoteHandleClosed = -36;

  /**
   * device not in receipt
   */
  public static final int   NDT_ERROR_DeviceNotOnRecv  = -23;
  public static final int   NDT_ERROR_RecvFromNotRunning  = -34;
  /**
   * No response equipment
   */
  public static final int   NDT_ERROR_NoAckFromDevice   = -27;
  /**
   * NDT User RecoovBreak
   */
  public static final int   NDT_ERROR_UserBreak          = -31;
  public static final int   NDT_ERROR_ClientNotOnRecvFrom  = -24;
  /**
   * No response CS
   */
  public static final int   NDT_ERROR_NoAckFromCS          = -25;
  /**
   * No response to the push server
   */
  public static final int   NDT_ERROR_NoAckFromPushServer  = -26;
  /**
   * No response from the client
   */
  public static final int   NDT_ERROR_NoAckFromClient      = -28;
  /**
   * No equipment known to push server
   */
  public static final int   NDT_ERROR_NoPushServerKnowDevice    = -29;
  /**
   * Push server does not know the client
   */
  public static final int   NDT_ERROR_NoPushServerKnowClient    = -30;
  /**
   * Time Out
   */
  public static final int   NDT_ERROR_TimeOut                   = -3;
  /**
   * Invalid parameters
   */
  public static final int   NDT_ERROR_InvalidParameter          = -100;
  /**
   * FAE has to join in
   */
  public static final int      NDT_ERROR_FAESupportNeeded         = -99;
  
	static{
		// A load failure is only printed, so the class still initializes. Any later call to one of
		// the native methods below then fails with UnsatisfiedLinkError instead of at load time.
		try{
			System.loadLibrary("NDT_API_PPCS");
		}catch(UnsatisfiedLinkError ule){
			System.out.println("!!!!! loadLibrary(NDT_API_PPCS), Error:"+ule.getMessage());
		}
	}
	/**
	 * Declared native, so these bodies come from the loaded library.
	 */
	public static native String NDT_PPCS_GetAPIVersion(int[] pVersion);
	/**
	 * Takes an init string, a UDP port, an AES128 key and a license string; the InvalidInitString,
	 * InvalidAES128Key and InvalidNDTLicense codes name matching failure cases.
	 */
	public static native int NDT_PPCS_Initialize(String initString, int udpPort, 
												 String pAES128Key, 
												 String pNDTLicense);
	public static native int NDT_PPCS_DeInitialize();
	public static native int NDT_PPCS_Recoov_Break();
	public static native int NDT_PPCS_SendTo(String pDeviceID, byte[] pBuf, int size, int timeout);
	public static native int NDT_PPCS_SendToByServer(String pDeviceID, byte[] pBuf, int size, int timeout,String ServerAddr,String ServerActivator);
	public static native int NDT_PPCS_SendTo_Break(String pDeviceID);
	/**
	 * size is passed as an int array, unlike the plain int size taken by the send calls.
	 */
	public static native int NDT_PPCS_Recv(byte[] pBuf, int[] size, int maxSize, int replyDelayTime);
	public static native int NDT_PPCS_CloseHandle(int Handle);
	public static native int NDT_PPCS_NetworkDetect(st_NDT_NetInfo pNetInfo, int timeout);
	/**
	 * Takes a MaxClientHandle count and a timeout, where Recv takes a replyDelayTime instead.
	 */
	public static native int NDT_PPCS_RecvFrom(int MaxClientHandle, byte[] pBuf, int[] size, int timeout);
	public static native int NDT_PPCS_SendBack(int ClientHandle, byte[] pBuf, int size);
	public static native int NDT_PPCS_SendBack_Break(int ClientHandle);
	public static native int NDT_PPCS_RecvFrom_Break(int MaxClientHandle);
}
