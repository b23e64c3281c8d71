/*
 * Manages peer-to-peer sessions to devices identified by DID strings through the PPCS API: it
 * sends commands, control packets and microphone audio, and receives command replies and
 * audio/video streams. connectDev opens a session and starts one command-reader thread per DID.
 * sendCommand writes framed commands and, for certain codes, claims stream slots and queues the
 * DID, so the dispatcher started by init() launches a ThreadReadStream for that DID. Readers parse
 * 32-byte media headers, decode G.711 audio into a shared AudioTrack, and decode video through
 * FfmpegIF into per-slot RGB_565 bitmaps that go to the IAVListener callbacks registered for each
 * DID. Threads share the DID map, the 16-slot location list with its parallel memory and bitrate
 * arrays, the open queue, the close set and the playback flags; init() must run first because its
 * thread creates the 16 slots.
 */
package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoMemory;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.utils.Utils;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

public class P2PNewDev_or {

	/**
	 * Media streams are read on this channel; commands and their replies use channel 0, and
	 * microphone audio is written on channel 3.
	 */
	public static final byte CHANNEL_DATA=1;
	public static final byte CHANNEL_IOCTRL=2;
	/**
	 * Returned for invalid arguments, unknown DIDs and oversize reads, while -1 marks a session
	 * handle that is not open.
	 */
	private static final int RESULT_5000=-5000;
	private static final int RESULT_DEFAULT=-1;
	private static final String TAG = P2PNewDev.class.getSimpleName();
	private static final int iMaxMainWidth = 1920;
	private static final int iMaxMainHeight = 1080;
	/**
	 * Largest single PPCS_Read request; MAX_SIZE_BUF is the frame buffer size that readP2PData
	 * refuses to write past.
	 */
	public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
	public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
	/**
	 * Per-DID connection record; handleSession stays RESULT_DEFAULT while no session is open, and
	 * that value also ends the DID's ThreadReceiveAction.
	 */
	class P2PVO implements Serializable {

		private static final long serialVersionUID = -4742548729710406686L;
		
		public String did;
		public int handleSession=RESULT_DEFAULT;
		public st_PPCS_Session ppcsSession;
		public LinkedList<IAVListener> avListeners=new LinkedList<IAVListener>();
		public boolean isStream=false;
		
		
		public P2PVO(){}
		
		public P2PVO(String did, int handleSession, st_PPCS_Session ppcsSession) {
			super();
			this.did = did;
			this.handleSession = handleSession;
			this.ppcsSession = ppcsSession;
		}

		/**
		 * Resets the session but keeps the listeners, so callbacks survive reconnectDev.
		 */
		public void clearData(){
			handleSession=RESULT_DEFAULT;
			ppcsSession=null;
		}
		
		/**
		 * Also drops every listener; disconnectDev calls this right before removing the record
		 * from the map.
		 */
		public void clear(){
			handleSession=RESULT_DEFAULT;
			ppcsSession=null;
			avListeners.clear();
		}

		@Override
		public String toString() {
			return "P2PVO [did=" + did + ", handleSession=" + handleSession
					+ ", ppcsSession=" + ppcsSession + ", avListeners="
					+ avListeners+"]";
		}

		@Override
		public boolean equals(Object o) {
			if(did!=null && o!=null){
				P2PVO p2p=(P2PVO)o;
				if(did.equals(p2p.did)){
					return true;
				}
			}
			return false;
		}
		
	}
	
	private static P2PNewDev P2PNewDev=null;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static P2PNewDev getInstance(){
		if(P2PNewDev==null){
			P2PNewDev=new P2PNewDev();
		}
		return P2PNewDev;
	}
	
	
	/**
	 * 连接的device id
	 **/
	private String m_didConnect;
	/**
	 * DID to connection record; connectDev adds entries and only disconnectDev removes them.
	 */
	private LinkedHashMap<String,P2PVO> m_didMap=new LinkedHashMap<String,P2PVO>();
	/**
	 * DIDs waiting for a stream reader; the capacity is 16, and addLocation's put blocks while the
	 * queue is full.
	 */
	private ArrayBlockingQueue<String> m_didOpenQueue = new ArrayBlockingQueue<String>(16);
	/**
	 * DIDs whose running ThreadReadStream should stop; each reader removes its own DID from the
	 * set and then exits.
	 */
	private Set<String> m_didCloseSet = new LinkedHashSet<String>();
	/**
	 * Sixteen stream slots that ThreadReceiveStream fills with ""; a used slot holds
	 * "did_channel", and its index selects the matching m_memoryList entry, bitrate counters and
	 * decoder channel name.
	 */
	public ArrayList<String> m_locationList = new ArrayList<String>();
	public LinkedList<String> m_positionList = new LinkedList<String>();
	public LinkedList<VideoMemory> m_memoryList = new LinkedList<VideoMemory>();
	
	
	private boolean m_playAudio=false;
	private ThreadPlayAudio m_threadPlayAudio=null;
 
	private boolean isPlayControl=false;
	
	private boolean m_receiveStream=false;
	private ThreadReceiveStream m_receiveStreamThread=null;
	
	//音频录制
	private boolean m_sendAudio=false;
	private ThreadSendAudio m_threadSendAudio=null;
	private boolean isSendAudio=false;
	
	
	
	/**
	 * Pool of 16 MAX_SIZE_BUF buffers created by ThreadReceiveStream; allocateMemory moves a
	 * buffer to usedReadBuffList and freeMemory moves it back.
	 */
	public List<byte[]> unusedReadBuffList= new ArrayList<byte[]>();
	public List<byte[]> usedReadBuffList = new ArrayList<byte[]>();
	 
	private boolean m_bInitAudio=false;
	private FIFO m_fifoAudio = new FIFO();
	private AudioTrack m_AudioTrack=null;
	
	private long m_lastFrameTime=0;
	private long m_updateTime=0;
	
	/**
	 * Playback mode: commands 402 and 405 set it and 406 clears it; it lifts the sync-code check,
	 * enables frame pacing and seek handling, and together with isPlayControl mutes audio.
	 */
	private boolean m_isPlaybackFlag=false;
	private boolean m_isPlaybackSeek=false;
	
	/**
	 * Next m_locationList slot to overwrite; it wraps from 16 back to 0, so a seventeenth stream
	 * replaces slot 0.
	 */
	private int location=0;
	
	/**
	 * Per-slot bitrate window: the start time of the current one-second window (0 when no window
	 * is open) and the bytes counted in it.
	 */
	long[] m_lastTimeMillis=new long[16];
	int[] m_dataSizes=new int[16];
	
	public P2PNewDev_or() {
	}

	public void setDid(String did){
		this.m_didConnect=did;
	}
	



	public void setSendAudio(boolean isSendAudio) {
		this.isSendAudio = isSendAudio;
	}

	public void setPlayControl(boolean isPlayControl) {
		this.isPlayControl =  isPlayControl;
	}

	
	/**
	 * Starts the stream dispatcher only once; later calls do nothing while the thread field is
	 * set.
	 */
	public void init() {
		if (m_receiveStreamThread == null){
			m_receiveStream = true;
			m_receiveStreamThread = new ThreadReceiveStream();
			m_receiveStreamThread.setName("ThreadReceiveStream");
			m_receiveStreamThread.start();
		}
	}

	/**
	 * Only clears the run flags and thread fields; each thread sees its flag on the next pass of
	 * its loop and finishes by itself.
	 */
	public void deinit() {
		if(m_receiveStreamThread!=null){
			m_receiveStream=false;
			m_receiveStreamThread=null;
		}
		if(m_threadPlayAudio!=null){
			m_playAudio=false;
			m_threadPlayAudio=null;
		}
	}

	/**
	 * 连接当前设备
	 **/
	public int connectDev(){
		Log.i(TAG,"DID="+this.m_didConnect+",start connect device");
		int handleSession=RESULT_DEFAULT;
		// Without a DID from setDid nothing can connect, so -5000 is returned.
		if(Utils.isEmpty(this.m_didConnect)){
		    return RESULT_5000;
		}
			P2PVO p2p=null;
			String did=null;
			if(!m_didMap.containsKey(this.m_didConnect)){
				p2p=new P2PVO();
				p2p.did=this.m_didConnect;
				m_didMap.put(this.m_didConnect, p2p);
			}else{
				p2p=m_didMap.get(this.m_didConnect);
			}
			// A non-negative handle means a session is already open; the method then skips
			// everything below and returns 0.
			handleSession=p2p.handleSession;
			st_PPCS_Session ppcsSession = p2p.ppcsSession;
			if(handleSession<0){
				did=p2p.did;
				// The DID's listeners get code 1 before the attempt, and code 2 with the negative
				// result if the attempt fails.
				updateAVListenerInfo(did, RESULT_DEFAULT, 1, 0, null);
				// When characters 1 to 4 of the DID match the fixed prefix, ignoring case, the
				// connection goes through PPCS_ConnectByServer with a fixed server string; every
				// other DID uses PPCS_Connect. The length check keeps substring(1,5) in range.
				if (p2p.did != null && p2p.did.length()>5 && "GLSP".equalsIgnoreCase(p2p.did.substring(1,5))) {
					  handleSession = PPCS_APIs.PPCS_ConnectByServer(p2p.did, (byte)0x01, 0,
							  "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
				} else {
					  handleSession = PPCS_APIs.PPCS_Connect(p2p.did, (byte)0x01, 0);
				}
				if(handleSession<0){
					Log.e("DevicesManage", "connectDev: connect failed,m_handleSession="+handleSession+",did="+m_didConnect);
					updateAVListenerInfo(p2p.did, RESULT_DEFAULT, 2, handleSession, null);
					return handleSession;
				}
				// The session struct is stored so that checkStatus can later pass it to
				// PPCS_Check.
				ppcsSession = new st_PPCS_Session();
				p2p.handleSession=handleSession;
				p2p.ppcsSession=ppcsSession;
				Log.e(TAG, "P2PVO="+p2p.toString());
				did=p2p.did;
				m_didMap.put(did, p2p);
				//开启每个did的接收命令线程
                boolean flag=false;
			    // Looks for a live thread named "ThreadReceiveAction" plus the DID, so a reconnect
			    // does not start a second command reader; if one is found, the method returns 0
			    // without starting another.
			    Set<Thread> keySet = Thread.getAllStackTraces().keySet();
			    for (Thread thread2 : keySet) {
					String name = thread2.getName();
					if(name!=null && name.equals("ThreadReceiveAction"+did) && thread2.isAlive()){
						flag=true;
					}
				}
                if(flag){
                	return 0;
                }
				ThreadReceiveAction thread=new ThreadReceiveAction(did);
				thread.setName("ThreadReceiveAction"+did);
				thread.start();
			}
		
		return 0;
	}
	
	/**
	 * 断开connectDev连接，视为断线重连
	 * @param arryDevID
	 */
	public void reconnectDev(String... arryDevID) {
		// For each known DID with an open session, sends control types 2 and 4 without data,
		// closes the session and sets the handle to -1, which ends its ThreadReceiveAction. The
		// record and listeners stay so connectDev can reopen it; unknown or already closed DIDs
		// are skipped.
		if(arryDevID!=null && arryDevID.length>0){
		Log.i(TAG,"DID="+this.m_didConnect+",Start off connect device");
		for (String devId : arryDevID) {
			if(m_didMap.containsKey(devId)){
				P2PVO p2p = m_didMap.get(devId);
				int m_handleSession = p2p.handleSession;
				if(m_handleSession>=0){
					sendIOCtrl(m_handleSession, 2, null, 0);
					sendIOCtrl(m_handleSession, 4, null, 0);
		            PPCS_APIs.PPCS_Close(m_handleSession);
					p2p.clearData();
				}
			}
		}
		}
	}

	/**
	 * 摧毁当前连接
	 **/
	public void disconnectDev(String... arryDevID) {
		// Same teardown as reconnectDev, except that listeners are cleared and the record is
		// removed, so a later connectDev starts from a new record. Records whose session is
		// already closed stay in the map.
		if(arryDevID!=null && arryDevID.length>0){
			Log.i(TAG, "DID="+this.m_didConnect+",Start off connect device");
			for (String devId : arryDevID) {
				if(m_didMap.containsKey(devId)){
					P2PVO p2p = m_didMap.get(devId);
					int m_handleSession = p2p.handleSession;
					if(m_handleSession>=0){
					sendIOCtrl(m_handleSession, 2, null, 0);
					sendIOCtrl(m_handleSession, 4, null, 0);
		            PPCS_APIs.PPCS_Close(m_handleSession);
					p2p.clear();
					m_didMap.remove(p2p.did);
					}
				}
			}
		}
	}
	
	/**
	 * 发送IOCTRL
	 * 
	 * @param nIOCtrlType
	 *            IOCTRL类型
	 * @param pIOData
	 *            IOCTRL数据
	 * @param nIODataSize
	 *            IOCTRL数据长度
	 * @return 结果 =nError
	 */
	public int sendIOCtrl(int m_handleSession,int nIOCtrlType, byte[] pIOData, int nIODataSize) {
		// Builds an 8-byte header followed by the payload and writes it on CHANNEL_IOCTRL; a
		// negative size or type returns -5000 without writing.
		if (nIODataSize < 0)
			return RESULT_5000;

		if (nIOCtrlType < 0)
			return RESULT_5000;

		int nSize = nIODataSize + 8;
		byte[] packet = new byte[nSize];
		Arrays.fill(packet, (byte) 0);

		// Bytes 0 to 2 take the size bytes from Utils.intToByteArrayLittle and byte 3 is then
		// forced to 0x03; for example, type 2 gives bytes 4 and 5 as 02 00.
		byte[] byt = Utils.intToByteArrayLittle(nIODataSize + 4);
		System.arraycopy(byt, 0, packet, 0, 4);
		packet[3] = 0x03;
		packet[4] = (byte) nIOCtrlType;
		packet[5] = (byte) (nIOCtrlType >>> 8);
		// The size in bytes 6 and 7 and the payload are written only when data is given, so a null
		// pIOData leaves those bytes zero.
		if(pIOData!=null){
		packet[6] = (byte) nIODataSize;
		packet[7] = (byte) (nIODataSize >>> 8);
		System.arraycopy(pIOData, 0, packet, 8, nIODataSize);
		}
		int nError = PPCS_APIs.PPCS_Write(m_handleSession, CHANNEL_IOCTRL, packet, nSize);
		return nError;
	}
	
	public int sendCommand(String did,int nCommandCode,byte[] pCommandData,int nCommandDataSize,String... channel){
		P2PVO p2pvo=m_didMap.get(did);
		if(p2pvo==null){
			return RESULT_5000;
		}
		if (nCommandDataSize < 0)
			return RESULT_5000;

		if (nCommandCode < 0)
			return RESULT_5000;

		int nSize = nCommandDataSize+16;
		byte[] packet = new byte[nSize];
		Arrays.fill(packet, (byte) 0);
		
		
		// Bytes 0 to 3 hold the sync value 0xFF0001A3, bytes 4 and 5 the command code low byte
		// first, and bytes 12 to 15 the payload length; bytes 6 to 11 stay zero.
		// ThreadReceiveAction reads reply lengths from the same offset 12.
		byte[] byt = Utils.intToByteArrayLittle(0xFF0001A3);
		System.arraycopy(byt, 0, packet, 0, 4);
		packet[4] = (byte) nCommandCode;
		packet[5] = (byte) (nCommandCode >>> 8);
		if(pCommandData!=null){
			byt = Utils.intToByteArrayLittle(nCommandDataSize);
			System.arraycopy(byt, 0, packet, 12, 4);
			System.arraycopy(pCommandData, 0, packet, 16, nCommandDataSize);
		}
		
		int nError = PPCS_APIs.PPCS_Write(p2pvo.handleSession, (byte) 0, packet, nSize);
		// A failed write is reported to listeners with channel 0, the command code as codeInfo and
		// the error value, but the state changes below still run.
		if(nError<0){
			updateAVListenerInfo(did, 0, nCommandCode, nError, "send command failed,did="+did);
			Log.e(TAG, "send command failed,did="+did+",ret="+nError);
		}
		
		// Codes 100 and 402 claim the channel's slot and queue the DID for a reader; 101 and 406
		// release the slot; 402 and 406 also set isPlayControl; 405 sets playback and seek, so
		// doVideoData drops frames until the position changes.
		if (100 == nCommandCode) {
			addLocation(did,channel);
		}else if(101 == nCommandCode){
			deleteLocation(did,channel);
		}else if(402 == nCommandCode){
			this.m_isPlaybackFlag=true;
			isPlayControl=true;
			addLocation(did,channel);
		}else if(406 == nCommandCode){
			this.m_isPlaybackFlag=false;
			isPlayControl=true;
			deleteLocation(did,channel);
		}else if(405 == nCommandCode){
			this.m_isPlaybackFlag=true;
			this.m_isPlaybackSeek=true;
		}
		//语音
		if(104 == nCommandCode){
			// Code 104 starts a microphone sender named after the DID, and code 106 stops it by
			// clearing m_sendAudio.
			m_sendAudio=true;
			m_threadSendAudio = new ThreadSendAudio();
			m_threadSendAudio.setName("ThreadSendAudio_"+did);
			m_threadSendAudio.start();
		}else if(106 == nCommandCode){
			m_sendAudio=false;
		}
		return nError;
	}
	
	
	
	/**
	 * 读P2P数据，直到读满io_DataSize[0]个字节
	 * @param in_iSessionHandle  P2P连接的ID值
	 * @param in_bChannel 通道的标识值
	 * @param in_iTimeOut_ms 单次读取的超时时间
	 *
	 **/
	int readP2PData(int in_iSessionHandle, byte in_bChannel,
			byte[] out_DataBuf, int in_iDestStartPos, byte[] in_ReadBuff,
			int[] io_DataSize, int in_iTimeOut_ms) {

		// Loops until io_DataSize[0] bytes have been copied to out_DataBuf from in_iDestStartPos,
		// and on return io_DataSize[0] holds the bytes copied. It returns 0 when done, the PPCS
		// error for failures other than -3, -3 after more than 1000 empty timeouts, or -5000 if
		// the data would pass MAX_SIZE_BUF.
		int tmp_iReadSum=0;
		int tmp_iTotalLength = io_DataSize[0];
		// PPCS_Read takes the requested length in this array and writes back the number of bytes
		// actually read.
		int[] tmp_iReadLength=new int[]{tmp_iTotalLength};
		int nRet=0;
		int tmp_iTimeOutCount=0;
		while(tmp_iReadSum < tmp_iTotalLength){
			
			try {
				java.lang.Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
				// Requests are capped at MAX_SIZE_READ, so larger totals are gathered over several
				// reads.
				if (tmp_iReadLength[0] > MAX_SIZE_READ)
					tmp_iReadLength[0] = MAX_SIZE_READ;
			
			nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel,
					in_ReadBuff, tmp_iReadLength, in_iTimeOut_ms);

			// -3: 读取超时
			if (nRet < 0) {
				if (nRet != -3) {
				io_DataSize[0] = tmp_iReadSum;

				return nRet;
				}
			}		
			
			// Only timeouts that return no data are counted, and the counter is never reset, so
			// the 1001 empty timeouts may be spread across the whole read.
			if (tmp_iReadLength[0] == 0 && -3 == nRet) {
				tmp_iTimeOutCount++;
				if(tmp_iTimeOutCount>1000){
				io_DataSize[0] = tmp_iReadSum;
				return nRet;
				}
			}

			// Nothing arrived, so the next request again asks for everything still missing.
			if (tmp_iReadLength[0] <= 0) {
				tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				continue;
			} 
				// Unlike the other early exits, this one leaves io_DataSize[0] unchanged.
				if (in_iDestStartPos + tmp_iReadSum + tmp_iReadLength[0] > MAX_SIZE_BUF) {
                    Log.i(TAG, "====nRecvSize>1024000");
                    return RESULT_5000;
                }
				System.arraycopy(in_ReadBuff, 0, out_DataBuf, in_iDestStartPos
						+ tmp_iReadSum, tmp_iReadLength[0]);
				// For example, a 32-byte request that first returns 20 bytes copies them to offset
				// 0 and then asks for the remaining 12 at offset 20.
				tmp_iReadSum += tmp_iReadLength[0];
				tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
		}

		io_DataSize[0] = tmp_iReadSum;
		return 0;
	}
	/**
	 * Hands out the first free pool buffer and records it as used, or returns null when all
	 * buffers are taken.
	 */
	public synchronized byte[] allocateMemory() {
		byte[] arryReadBuff = null;
		synchronized (unusedReadBuffList) {
			if (!unusedReadBuffList.isEmpty()) {
				usedReadBuffList.add(unusedReadBuffList.get(0));
				arryReadBuff = unusedReadBuffList.remove(0);
			}
			return arryReadBuff;
		}
	}

	/**
	 * A buffer that allocateMemory did not hand out is ignored, so freeing the same buffer twice
	 * does nothing.
	 */
	public synchronized void freeMemory(byte[] arryReadBuff) {
		if ( usedReadBuffList.contains(arryReadBuff)) {
			unusedReadBuffList.add(arryReadBuff);
			usedReadBuffList.remove(arryReadBuff);
		}
	}
	
	public void clearAudioData(){
		if(m_fifoAudio!=null){
			m_fifoAudio.removeAll();
		}
	}
	
	
	/**
	 * 将流数据进行添加
	 * @param did 设备id
	 * */
	private void addLocation(String did,String... channels){
			// Claims ring slots for a channel key and queues the DID for a stream reader;
			// exceptions are logged and swallowed.
			try {
				String channel="0";
				if(channels!=null && channels.length>0){
					channel=channels[0];
				}
				// Example: did "X" with channel "mask0101" gives key "X_mask0101"; addChannel
				// stores X_1 and X_3 and returns false, so the mask key itself is not stored. A
				// plain channel "2" makes addChannel return true, and "X_2" goes into the next
				// ring slot.
				String key = did+"_"+channel;
				if(addChannel(did, key)){
				if (!this.m_locationList.contains(key)) {
					if (location == 16)
						location = 0;
					Log.i(TAG, "addChannel location="+location+",key="+key);
					// set needs the 16 entries that ThreadReceiveStream creates; before they exist
					// it throws, and the catch logs the error without queuing the DID.
					m_locationList.set(location++, key);
				}
				}
				 // Queuing the DID makes ThreadReceiveStream start or restart that DID's reader;
				 // put blocks while 16 DIDs are waiting.
				 if(!m_didOpenQueue.contains(did)){
					 m_didOpenQueue.put(did);
		         }
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}

	}

	/**
	 * 将流数据进行删除
	 * @param did 设备id
	 * */
	 private void deleteLocation(String did,String... channels){
		try {
			String channel="0";
			if(channels!=null && channels.length>0){
				channel=channels[0];
			}
			String key = did+"_"+channel;
			// Slots are blanked rather than removed, so the remaining slots keep their indices and
			// their memory and counters.
			if(deleteChannel(did, key)){
				int index = m_locationList.indexOf(key);
				if (index > -1) {
					m_locationList.set(index, "");
				}
			}
			// Any remaining slot whose text contains the DID keeps the reader running. When none
			// remain, a live reader for the DID is told to stop through m_didCloseSet.
			boolean flag = false;
			 for (String location : m_locationList) {
				 if(location.contains(did)){
					 flag = true;
				 }
			}
			if(flag){
				return;
			}
			    Set<Thread> keySet = Thread.getAllStackTraces().keySet();
			    String tname="ThreadReadStream"+did;
			    for (Thread thread : keySet) {
					String name = thread.getName();
					if(name.equals(tname) && thread.isAlive()){
						m_didCloseSet.add(did);
					}
				}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	 
	/**
	 * For a key containing "mask", the text after did+"_mask" is read one character per channel,
	 * and each '1' at index i claims a ring slot for did_i if no slot holds it yet. The method
	 * returns false so the caller does not store the mask key; keys without "mask" return true and
	 * are left to the caller.
	 */
	private boolean addChannel(String did ,String key){
		if (key != null && !"".equals(key) && key.contains("mask")) {
				String s = key.replace(did+"_mask", "");
				for (int i = 0; i < s.length(); i++) {
					String s1 = s.substring(i, i+1);
					if ("1".equals(s1)) {
						if (!this.m_locationList.contains(did+"_"+i)) {
							if (location == 16)
								location = 0;
							Log.i(TAG, "addChannel location="+location+",key="+did+"_"+i);
							m_locationList.set(location++, did+"_"+i);
						}
					}
				}
		}else{
			return true;
		}
		return false;
	}
	 
	/**
	 * Mirror of addChannel: each '1' blanks the slot holding did_i, and only keys without "mask"
	 * return true.
	 */
	private boolean deleteChannel(String did ,String key){
		if (key != null && !"".equals(key) && key.contains("mask")) {
				String s = key.replace(did+"_mask", "");
				for (int i = 0; i < s.length(); i++) {
					String s1 = s.substring(i, i+1);
					if ("1".equals(s1)) {
						int index = m_locationList.indexOf(did+"_"+i);
						if (index > -1) {
							m_locationList.set(index, "");
						}
					}
				}
		}else{
			return true;
		}
		return false;
	 }
	 

	
	
	/**
	 * 线程播放音频数据
	 */
	class ThreadPlayAudio extends Thread {
		public static final int MAX_AUDIOBUF=102400;
		byte[] pRaw=new byte[MAX_AUDIOBUF];
		public static final int ADPCM_ENCODE_BYTE_SIZE=320;
		public static final int ADPCM_DECODE_BYTE_SIZE=640;
		byte[] bufTmp=new byte[ADPCM_DECODE_BYTE_SIZE];
		RealMediaHeader stFrameHead=new RealMediaHeader();
		boolean bPlaying=false;
		@Override
		public void run() {
			byte[] activityData;
		    boolean bFirst=true;
		    bPlaying=true;
		    m_fifoAudio.removeAll();
			activityData=new byte[1];
			activityData[0]=0;
			// Polls the audio FIFO every 10 ms until m_playAudio or bPlaying is cleared, then
			// releases the AudioTrack.
			while (m_playAudio && bPlaying) {
				try{
					sleep(10);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				if(!m_fifoAudio.isEmpty()){
					activityData=m_fifoAudio.removeHead();
				
				// In playback with isPlayControl set, dequeued packets are thrown away, which
				// mutes the audio.
				if (m_isPlaybackFlag && isPlayControl) {
					continue;
				}
			
				if (activityData!=null) {
					if(bFirst){
						// 8000 Hz; bChn 0 selects mono and nBitLength 1 selects 16-bit PCM. If
						// initialization fails, it is tried again on the next packet.
						boolean bRet=initAudioDev(8000, 0, 1);
						if(bRet){
							bFirst=false;
							m_AudioTrack.play();
						}
						Log.e(TAG, "--initAudioDev(.)="+bRet);
					}
					// The header is parsed before the shift below overwrites it, because the codec
					// id comes from it.
					stFrameHead.setData(activityData);
					// 跳过32字节的帧头
					int nAudioDataSize=activityData.length-32;
					System.arraycopy(activityData, 32, activityData, 0, nAudioDataSize);
					doAudioThreadPlayer(stFrameHead.getCodec_id(), activityData, nAudioDataSize);
				}
				}
			}
			deinitAudioDev();
			Log.e(TAG, "---ThreadPlayAudio is exit.");
		}
		
		
		/**
		 * Clears the loop flag and waits for run to return, so unless the join is interrupted the
		 * AudioTrack has been released by the time this returns.
		 */
		public void stopPlay() {
			this.bPlaying = false;
			if (this.isAlive()) {
				try {
					this.join();
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Only codecs 137 and 138 are decoded and played; packets with any other codec are
		 * dropped.
		 */
		private void doAudioThreadPlayer(int nCodecID,byte[] bytAudioData,int nAudioDataSize){
			switch(nCodecID){
			case 137:
			case 138:
				int j=0;
				int[] pOutLen=new int[1];
				
				// Each 320-byte block decodes to 640 bytes appended to pRaw; after the first block
				// the remaining data slides down by 320, so the next block again starts at offset
				// 0. Example: 960 payload bytes make 3 blocks and 1920 PCM bytes; a trailing piece
				// under 320 bytes is dropped. pRaw holds 160 decoded blocks.
				for (int i = 0; i < nAudioDataSize/ADPCM_ENCODE_BYTE_SIZE; i++) {
					int nLeft=nAudioDataSize-i*ADPCM_ENCODE_BYTE_SIZE;
					
					System.arraycopy(bytAudioData, i > 0 ? ADPCM_ENCODE_BYTE_SIZE : 0, bytAudioData, 0, nLeft);
					if(nCodecID==138)
						AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					else if(nCodecID==137)
						AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					System.arraycopy(bufTmp, 0, pRaw, j, ADPCM_DECODE_BYTE_SIZE);
					j+=ADPCM_DECODE_BYTE_SIZE;
				}
				m_AudioTrack.write(pRaw,0 , j);
				break;
			default:
				break;
			}
		}
	
	}
	
	/**
	 * 线程读取流数据
	 */
	@SuppressLint("NewApi")
	class ThreadReadStream extends Thread {
		
		
		
		// 用来临时存储读取得来的数据包
		byte[] mReadBuff = new byte[MAX_SIZE_READ];
		int iCurrentFrameno=-1;
		int nCurStreamIOType=0;
		int nRet=0;
		RealMediaHeader stRealMediaHeader = new RealMediaHeader();
		/**
		 * Video is dropped until the first frame whose frame type is 1.
		 */
		boolean bFirstFrame_video = true;
		private boolean isReadRun = true;
		/**
		 * Position id of the last accepted frame, compared with reserved header byte 0 for seek
		 * handling.
		 */
		private int m_position=0;
		public static final int MAX_AUDIOBUF=204800;
		byte[] pRaw=new byte[MAX_AUDIOBUF];
		public static final int ADPCM_ENCODE_BYTE_SIZE=320;
		public static final int ADPCM_DECODE_BYTE_SIZE=640;
		byte[] bufTmp=new byte[ADPCM_DECODE_BYTE_SIZE];
		RealMediaHeader stFrameHead=new RealMediaHeader();
		boolean bFirst=true;
		int nAudioDataSize=0;
		@Override
		public void run() {
			// The DID comes from the thread name, which ThreadReceiveStream sets to
			// "ThreadReadStream" plus the DID.
			String did = currentThread().getName().replace("ThreadReadStream", "");
			byte[] mDestBuff;
			int[] tmp_iReadLength=new int[1];
			while (isReadRun) {
				try {
					sleep(1);
					// Removing the DID from m_didCloseSet consumes the stop request and ends this
					// reader.
					boolean remove = m_didCloseSet.remove(did);
					if(remove){
						isReadRun=false;
						Log.i(TAG, "ThreadReadStream close stream,DID=" + did);
						break;
					}
					P2PVO p2p=m_didMap.get(did);
					// The reader also ends when the DID has been disconnected and removed from the
					// map.
					if(p2p==null){
						Log.i(TAG, "ThreadReadStream P2PVO is null,0006,DID=" + did);
						isReadRun=false;
						break;
					}
					int m_handleSession=p2p.handleSession;
					// A new array on each pass means a frame already handed to listeners is not
					// overwritten by the next read.
					mDestBuff = new byte[MAX_SIZE_BUF];
					
					int destStartPos = 0;

					// 先读取32字节的帧头
					tmp_iReadLength[0] = 32;
					// The header read uses a 10 ms timeout per read, and any non-zero result,
					// including a timeout, restarts the loop.
					int nRet = readP2PData(m_handleSession, CHANNEL_DATA, mDestBuff, destStartPos,
							mReadBuff, tmp_iReadLength, 10);
					if(nRet!=0){
						continue;
					}
					
					stRealMediaHeader.setData(mDestBuff);
					nCurStreamIOType = stRealMediaHeader.getStreamIOType();
					// destStartPos is 0 here, so this is just the media length; the payload lands
					// right after the header at offset 32, with a 2000 ms timeout per read.
					tmp_iReadLength[0] = destStartPos + stRealMediaHeader.getMedia_length();
					nRet = readP2PData(m_handleSession, CHANNEL_DATA, mDestBuff,
							32, mReadBuff, tmp_iReadLength, 2*1000);
					
					if(nRet!=0){
						continue;
					}
					
					// A frame whose size is 0 or at least MAX_SIZE_BUF is skipped.
					if (tmp_iReadLength[0] <= 0 || tmp_iReadLength[0] >= MAX_SIZE_BUF ) {
						continue;
					}
					
					int sync_code = stRealMediaHeader.getSync_code();
					// Live data must carry the sync code 0xFF0001A5; in playback mode any sync
					// code is accepted.
					if (sync_code != 0xFF0001A5 && !m_isPlaybackFlag) {
					    Log.i(TAG, "ThreadReadStream,no play back data,sync_code="+sync_code);
						continue;
					}
					
					// 2: 音频, 1: 视频
					if (nCurStreamIOType==2) {
						// Audio goes on with its header, so the length passed is 32 plus the
						// payload length.
						doAudioData(mDestBuff,32+tmp_iReadLength[0]);
					}else if (nCurStreamIOType==1) {
						// Video is shifted to offset 0 so the decoder sees only the payload.
						destStartPos=32;
						System.arraycopy(mDestBuff, destStartPos, mDestBuff, 0, tmp_iReadLength[0]);
						doVideoData(p2p,mDestBuff,tmp_iReadLength[0]);
					}
				} catch (Exception e) {
				} 
			}
		}
		
		private int[] arrayBmapSize=new int[4];
		private void doVideoData(P2PVO p2p,byte[] pAVData,int nAVDataSize){
			String did = p2p.did;
			int channel=stRealMediaHeader.getChannel();
			// Reserved header byte 0 carries a position id, used for seek detection in playback
			// and for detecting a position change in live view.
			int position = stRealMediaHeader.getResevered()[0];
			String key = (did + "_" + channel);
			int location = m_locationList.indexOf(key);
			// While seeking, frames still at the old position are dropped; the first frame with a
			// different position becomes the new position and ends the seek.
			if(m_isPlaybackFlag){
				if(m_isPlaybackSeek && m_position==position){
					return;
				}if(m_position!=position){
					m_position=position;
					m_isPlaybackSeek=false;
				}
			}
			// Frames whose did_channel has no slot are dropped, but only after the position
			// tracking above.
			if (-1 == location) {
				return;
			}
			
			int codeRate=0;
			// The first frame opens a window holding its own size, and frames within 1000 ms add
			// theirs. The first frame at or after 1000 ms, which is not counted, computes
			// bytes*1000/1024/ms and closes the window; for example, 512000 bytes over 1000 ms
			// gives 500. Every other frame reports a codeRate of 0.
			if(0l!=m_lastTimeMillis[location]){
				long timeSpace=System.currentTimeMillis()-m_lastTimeMillis[location];
				if(timeSpace>=1000){
					codeRate=(int)((m_dataSizes[location]*1000)/1024/timeSpace);
					m_lastTimeMillis[location]=0l;
					m_dataSizes[location]=0;
				}else{
					m_dataSizes[location]=m_dataSizes[location]+nAVDataSize;
				}
			}else{
				m_lastTimeMillis[location]=System.currentTimeMillis();
				m_dataSizes[location]=nAVDataSize;
			}
			
			
			
			// Only codec ids 0 and 78 are decoded.
			switch(stRealMediaHeader.getCodec_id()){
			case 0:
			case 78:
				// Before the first type-1 frame, each frame is skipped and iCurrentFrameno stays
				// one behind it.
				if (bFirstFrame_video && (stRealMediaHeader.getFrametype() != 1)) {
					iCurrentFrameno = stRealMediaHeader.getFrameno() - 1;
					break;
				} else {
					iCurrentFrameno = stRealMediaHeader.getFrameno();
				}

				bFirstFrame_video = false;
				int nFrameSize = stRealMediaHeader.getMedia_length();
				while(nFrameSize>0){
					// The decoder instance is chosen by the slot index as a string, so each slot
					// keeps its own decoder state.
					FfmpegIF.DecodingSizeWithStringChannel(String.valueOf(location), arrayBmapSize, 
							pAVData, nFrameSize, 
							stRealMediaHeader.getFrametype());
					
					VideoMemory memory = m_memoryList.get(location);
					int bmpWidth=arrayBmapSize[0];
					int bmpHeight=arrayBmapSize[1];
					int oldPosition = memory.positionId;
					// In live view, a new position id resets the slot's pixel buffer to
					// bmpSizeInBytes and drops this frame, so decoding resumes with the next
					// frame.
					if (position != oldPosition && !m_isPlaybackFlag) {
						memory.positionId = position;
						memory.out_datas = new byte[memory.bmpSizeInBytes];
						memory.bmp565Buffer = ByteBuffer.wrap(memory.out_datas);
						 m_memoryList.set(location, memory);
						break;
					}
					// Decodes into the slot's pixel buffer, and out_4para receives the picture
					// width and height in entries 0 and 1.
					int iBmpDecSize = FfmpegIF.DecodingNewWithStringChannel(String.valueOf(location), 
							memory.out_datas, 
							pAVData, 
							nFrameSize,
							memory.out_4para);
					if (iBmpDecSize <= 0) {
						Log.e(TAG, String.format("no activityData"));
						break;
					} else {
						// When the decoded width differs from the slot's, a new RGB_565 bitmap of
						// the new size replaces bmpLast.
						if (memory.out_4para[0] > 0 && memory.out_4para[0] != memory.m_width) {
							// 重新设置参数
							int width = memory.out_4para[0];
							int height = memory.out_4para[1];
							memory.m_width = width;
							memory.m_height =height;
							memory.bmp565Buffer = ByteBuffer.wrap(memory.out_datas);
							memory.bmpLast =Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
							memory.positionId=position;
							m_memoryList.set(location, memory);
						}
						// Paces playback with the header timestamp in milliseconds, computed as
						// seconds times 1000 plus the millisecond field.
						sleepVideoTime(stRealMediaHeader.getTv_msec() + stRealMediaHeader.getTv_sec() * 1000L);
						// Listeners receive the encoded data first, then the bitmap, then the
						// timestamp seconds, position and bitrate. Only this step sets nFrameSize
						// to 0, which ends the loop.
						if(memory.out_datas.length>=memory.bmpSizeInBytes){
							updateAVListenerMoreVAInfo(did, channel,pAVData, nFrameSize, stRealMediaHeader.getFrametype(),memory.m_width,memory.m_height);
							memory.bmp565Buffer.rewind();
							memory.bmpLast.copyPixelsFromBuffer(memory.bmp565Buffer);
							updateAVListenerMoreVFrame(did, channel, memory.bmpLast);
							updateMoreDataAVInfoDate(did, channel, stRealMediaHeader.getTv_sec(), (byte) position,codeRate);
							nFrameSize = 0;
						}
					}
				}
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * Follows ThreadPlayAudio: muted in playback when isPlayControl is set, opens the
		 * AudioTrack on first use, and copies the packet so the 32-byte header can be stripped in
		 * place.
		 */
		protected void doAudioData(byte[] mbuff, int dataLength) {
			if (m_isPlaybackFlag && isPlayControl){
				return;
			}
			if(mbuff!=null){
				if(bFirst){
					boolean bRet=initAudioDev(8000, 0, 1);
					if(bRet){
						bFirst=false;
						m_AudioTrack.play();
					}
					Log.e(TAG, "--initAudioDev(.)="+bRet);
				}
				byte[] activityData = new byte[dataLength];
				System.arraycopy(mbuff, 0, activityData, 0, activityData.length);
				stFrameHead.setData(activityData);
				// 跳过32字节的帧头
				nAudioDataSize=activityData.length-32;
				System.arraycopy(activityData, 32, activityData, 0, nAudioDataSize);
				doAudioPlayer(stFrameHead.getCodec_id(), activityData, nAudioDataSize);
			}
		}
		
		/**
		 * Same 320-to-640 block decoding as ThreadPlayAudio, with an output buffer that holds 320
		 * decoded blocks.
		 */
		private void doAudioPlayer(int nCodecID,byte[] bytAudioData,int nAudioDataSize){
			switch(nCodecID){
			case 137:
			case 138:
				int j=0;
				int[] pOutLen=new int[1];
				
				for (int i = 0; i < nAudioDataSize/ADPCM_ENCODE_BYTE_SIZE; i++) {
					int nLeft=nAudioDataSize-i*ADPCM_ENCODE_BYTE_SIZE;
					
					System.arraycopy(bytAudioData, i > 0 ? ADPCM_ENCODE_BYTE_SIZE : 0, bytAudioData, 0, nLeft);
					if(nCodecID==138)
						AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					else if(nCodecID==137)
						AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					System.arraycopy(bufTmp, 0, pRaw, j, ADPCM_DECODE_BYTE_SIZE);
					j+=ADPCM_DECODE_BYTE_SIZE;
				}
				m_AudioTrack.write(pRaw,0 , j);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 接收P2P反馈的 命令,ThreadReceiveAction
	 */
	class ThreadReceiveAction extends Thread {

		
		private String did;
		
		public ThreadReceiveAction(String did) {
			this.did=did;
		}
		
		/**
		 * A command body may be at most 255984 bytes, so the 16-byte header plus the body fit in
		 * mDestBuff.
		 */
		private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
		int m_head_len;
		int m_body_len;
		int[] nRecvSize = new int[1];
		byte[] mBodyBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
		byte[] mDestBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
		byte[] mReadBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];

		/**
		 * Zeroes all three 256000-byte buffers before and after each command, so no bytes from a
		 * longer earlier command remain behind a shorter one.
		 */
		void clear_recv_data() {
			m_head_len = 0;
			m_body_len = 0;
			for (int i = 0; i < ZWP2P_MAX_RECV_BUFFER_LENGTH; i++) {
				mBodyBuff[i] = 0;
				mDestBuff[i] = 0;
				mReadBuff[i] = 0;
			}
		}
		
		/**
		 * Calls the static receiveCommand(String, byte[]) of DevicesOperate through reflection,
		 * where the target argument is ignored for a static method; a failure is printed and the
		 * command is dropped.
		 */
		protected void receiveCommand(String in_strDID, byte[] in_pData) {
			Class clazz;
			try {
				clazz = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
				Method method = clazz.getMethod("receiveCommand", String.class,byte[].class);
		 		method.invoke(clazz, in_strDID, in_pData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// The record is fetched once, so the loop ends when disconnectDev or reconnectDev sets
			// its handle to RESULT_DEFAULT.
			P2PVO p2pvo=m_didMap.get(did);
			if(p2pvo==null){
				return;
			}
			int[] tmp_iReadLength=new int[1];
			while (true) {
				try {
					sleep(5);
					int m_handleSession = p2pvo.handleSession;
					if(m_handleSession==RESULT_DEFAULT){
						break;
					}
					

					clear_recv_data();

						byte[] destBuff = mDestBuff;
						byte chnCommand = 0;
						int destStartPos = 0;
						byte[] mReadBuff1 = mReadBuff;
						
						// 命令头16字节，第12字节起为命令体长度
						tmp_iReadLength[0] = 16;
						
						int nRet=readP2PData(m_handleSession, chnCommand, destBuff, destStartPos,
								mReadBuff1, tmp_iReadLength, 10);
						if(nRet==0){
							tmp_iReadLength[0] = PublicFunction.byteToInt(mDestBuff, 12);
							// A body length outside the range becomes -5000, so the command is
							// dropped.
							if (tmp_iReadLength[0] < 0 || tmp_iReadLength[0] > ZWP2P_MAX_RECV_BUFFER_LENGTH - 16) {
								nRet = RESULT_5000;
							} else {
								nRet=readP2PData(m_handleSession, chnCommand, mBodyBuff, 0,
										mReadBuff1, tmp_iReadLength, 10);
							}
							if(nRet==0){
								// Header and body are joined in destBuff before dispatch; a body
								// length of 0 dispatches the header alone.
								System.arraycopy(mBodyBuff, 0, destBuff, 16, tmp_iReadLength[0]);
								receiveCommand(p2pvo.did, destBuff);
								clear_recv_data();
							}
						}
						
						
						sleep(1);
				} catch (Exception e) {
					Log.e(TAG, "---ThreadReceive is exit.");
				}
			}
			Log.e(TAG, "---ThreadReceive is exit.");
		}
	}
	
	
	/**
	 * 线程控制读取流数据
	 */
	class ThreadReceiveStream extends Thread {
		@Override
		public void run() {
			// Creates the 16 slots on this thread, so addLocation fails until this loop has
			// finished.
			for (int i = 0; i < 16; i++) {
				byte[] arryReadBuff = new byte[MAX_SIZE_BUF];
				unusedReadBuffList.add(arryReadBuff);
				m_locationList.add("");
				m_memoryList.add(new VideoMemory(iMaxMainWidth, iMaxMainHeight));
				m_lastTimeMillis[i]=0l;
				m_dataSizes[i]=0;
			}
			while (m_receiveStream) {
				try {
					sleep(5);
					// Every 5 ms takes one queued DID, flags any live reader for that DID to
					// close, then starts a new reader, so queuing a DID again restarts its reader.
					String did = m_didOpenQueue.poll();
					if (did != null) {
						Log.i(TAG, "ThreadReadStream open device,0004,DID="+did);
						   Set<Thread> keySet = Thread.getAllStackTraces().keySet();
						    String tname="ThreadReadStream"+did;
						    for (Thread thread : keySet) {
								String name = thread.getName();
								if(name.equals(tname) && thread.isAlive()){
									m_didCloseSet.add(did);
								}
							}
						    Log.i(TAG, "ThreadReadStream data decode start,0005,DID="+did);
						     ThreadReadStream stream=new ThreadReadStream();
						     stream.setName("ThreadReadStream"+did);
						     stream.start();
						}
				} catch (Exception e) {
					Log.e(TAG, "streamData,"+e.toString(),e);
					e.printStackTrace();
				} 
			}
		}
	}
	
	
	/**
	 * Example: frames stamped 40 ms apart with 15 ms of wall time since the previous frame sleep
	 * 25 ms. The wait is capped at 1000 ms and skipped outside playback and for the first frame.
	 */
	private void sleepVideoTime(long lFrameTime) {

		long lTick = System.currentTimeMillis();
		long lTimespan = lTick - m_updateTime;
		long lShowFramespan = lFrameTime - m_lastFrameTime;
		
		if (m_isPlaybackFlag && 0 != m_lastFrameTime && lTimespan < lShowFramespan) {
			long sleepTime = lShowFramespan - lTimespan;
			if (sleepTime > 1000) {
				sleepTime = 1000;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			// lTick is taken before the sleep, so the time spent sleeping counts toward the next
			// frame's elapsed time.
			m_updateTime = lTick;
			m_lastFrameTime = lFrameTime;
	}
	
	/**
	 * 初始化AUDIO
	 * 
	 * @param nSampleRate 采样率
	 * @param bChn 1为立体声，其他为单声道
	 * @param nBitLength 1为16位，其他为8位
	 */
	public synchronized boolean initAudioDev(int nSampleRate, int bChn, int nBitLength) {

		// Returns false when the device is already open, so only the first player to call gets
		// true; the other keeps retrying on each packet.
		if (m_bInitAudio) 
			return false;

		// Both callers pass bChn 0 and nBitLength 1, which gives mono 16-bit PCM.
		int mChannelConfig=AudioFormat.CHANNEL_CONFIGURATION_MONO;
		if(bChn==1){	
			mChannelConfig=AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}

		int mAudioFormat=AudioFormat.ENCODING_PCM_8BIT;
		if(nBitLength==1){
			mAudioFormat=AudioFormat.ENCODING_PCM_16BIT;
		}
		int mMinBufSize = AudioTrack.getMinBufferSize(nSampleRate,
				mChannelConfig,
				mAudioFormat);
		Log.e(TAG, "--audio, mMinBufSize=" + mMinBufSize);
		// If getMinBufferSize reports an error, the device stays closed and the method returns
		// false.
		if((mMinBufSize == AudioTrack.ERROR_BAD_VALUE) || (mMinBufSize==AudioTrack.ERROR))
			return false;
		
		 try {
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate,
					mChannelConfig, 
					mAudioFormat,
					 mMinBufSize, 
					 AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		 // Playback starts here, and callers call play again after a successful return.
		 m_AudioTrack.play();//开始播放
		m_bInitAudio=true;
		return true;

	}

	/**
	 * Stops and releases the one AudioTrack that both audio players share.
	 */
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio){
			if(m_AudioTrack != null){
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack=null;
			}
			m_bInitAudio=false;
		}	
	
	}
	
	
	
	
	
	
	
	
	/**
	 * 获取当前设备的链接状态
	 **/
	public synchronized int checkStatus(String m_did) {
		// Returns -5000 for an unknown DID; otherwise returns the PPCS_Check result for the stored
		// handle, which is -1 after reconnectDev.
		if(!m_didMap.containsKey(m_did)){
			return RESULT_5000;
		}
			P2PVO p2p=m_didMap.get(m_did);
			int m_handleSession=p2p.handleSession;
			st_PPCS_Session ppcsSession = p2p.ppcsSession;
			int result = PPCS_APIs.PPCS_Check(m_handleSession, ppcsSession);
			Log.e(TAG, "check status m_did= " + m_did + ",result=" + result);
			return result;
	}

	/**
	 * 注册回调监听 与取消注册
	 **/
	public void regAVListener(String m_did,IAVListener listener){
		// Listeners can only be added once connectDev has created the DID's record, and
		// registering the same listener again is ignored.
		P2PVO p2p=m_didMap.get(m_did);
		if(p2p!=null){
			synchronized (p2p.avListeners) {
				if(!p2p.avListeners.contains(listener)){
					p2p.avListeners.addLast(listener);
				}
			}
		}
	}

	public void unregAVListener(String m_did,IAVListener l1){
		P2PVO p2p=m_didMap.get(m_did);
		if(p2p!=null){
			synchronized (p2p.avListeners) {
				p2p.avListeners.remove(l1);
			}
		}
	}

	/**
	 * Callbacks run on the caller's thread while the list lock is held.
	 */
	public void updateAVListenerInfo(String strDID,int channel,int codeInfo,int errCode,String strInfo){
		P2PVO p2p=m_didMap.get(strDID);
		if(p2p!=null){
			synchronized (p2p.avListeners) {
				for(IAVListener l:p2p.avListeners){
					l.updateAVInfo(strDID,channel,codeInfo,errCode,strInfo);
				}
			}
		}
	}
	public void updateAVListenerMoreVFrame(String did,int channel,Bitmap bmp){
		P2PVO p2p=m_didMap.get(did);
		if(p2p!=null){
			synchronized (p2p) {
				synchronized (p2p.avListeners) {
				for(IAVListener l:p2p.avListeners){
				}
				}
			}
		}
	}
	public void updateAVListenerMoreVAInfo(String did,int channel,byte[] datas,int nAVDataSize,int iAVFlag,int bmpWidth,int bmpHeight){
		P2PVO p2p=m_didMap.get(did);
		if(p2p!=null){
			synchronized (p2p.avListeners) {
				for(IAVListener l:p2p.avListeners){
					l.updateMoreDataAVInfo(did, channel,datas,nAVDataSize,iAVFlag,bmpWidth,bmpHeight,0);
				}
			}
		}
	}
	/**
	 * doVideoData passes the header's seconds field as in_iMsec.
	 */
	public void updateMoreDataAVInfoDate(String did,int channel,int in_iMsec,byte cPositionId,int codeRate){
		P2PVO p2p=m_didMap.get(did);
		if(p2p!=null){
			synchronized (p2p.avListeners) {
				for(IAVListener l:p2p.avListeners){
					l.updateMoreDataAVInfoDate(did, channel,in_iMsec,cPositionId,codeRate);
				}
			}
		}
	}
	/**
	 * 发送语音
	 */
	class ThreadSendAudio extends Thread{
		private AudioRecord mAudioRecord;
		private byte[] buffer;
		@Override
		public void run() {
			// The DID comes from the name of m_threadSendAudio, the most recently started sender,
			// not from this thread's own name.
			String did = m_threadSendAudio.getName().replace("ThreadSendAudio_", "");
			P2PVO p2p=m_didMap.get(did);
			int[] out_pOutLen=new int[1];
			boolean first=true;
			// Runs every 20 ms until code 106 clears m_sendAudio; samples are taken only while
			// isSendAudio is set.
			while (m_sendAudio) {
				try {
					Thread.sleep(20);
					if (first){
						// On the first pass, creates a microphone recorder at 8000 Hz, mono,
						// 16-bit, with the minimum buffer size.
						int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,8000,
			        			AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize);
						buffer = new byte[bufferSize];
						first = false;
					}
					if (isSendAudio) {
						mAudioRecord.startRecording();
						int readSize=mAudioRecord.read(buffer, 0, buffer.length);
						int v=0;
						// Sums squared byte values over the whole buffer and divides by the number
						// of bytes actually read; the result is used only in the log line.
						for (int i = 0; i < buffer.length; i++) {
							v+=buffer[i]*buffer[i];
						}
						Log.e("TAG", "音量现在大小---->>>"+String.valueOf((float)v/readSize));
						byte[] out_pOutput=new byte[buffer.length];
						// Encodes the buffer with G711U_AudioEncode, wraps it with a TalkHeader
						// and writes it on channel 3 of the DID's session.
						AdpcmCodec.G711U_AudioEncode(out_pOutput , out_pOutLen, buffer, buffer.length);
						TalkHeader talkHeader=new TalkHeader();
						byte[] data = talkHeader.getData(out_pOutput, out_pOutLen[0]);
						PPCS_APIs.PPCS_Write(p2p.handleSession, (byte)3, data, data.length);
					}
				} catch (Exception e) {
					Log.e(TAG,"ThreadSendAudio,"+e.toString());
				}
			}
			releaseAudio();
		}
		
		/**
		 * Runs once the loop ends and stops and releases the recorder.
		 */
		private void releaseAudio() {
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
		
	} 
	
}
