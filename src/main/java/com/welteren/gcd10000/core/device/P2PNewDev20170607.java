/*
 * Keeps peer-to-peer sessions to devices, each identified by a DID string, through PPCS_APIs. It
 * sends framed commands and receives command replies, audio and video. connectDev opens a session
 * and starts a ThreadReceiveAction for that DID. That thread reads replies made of a 16-byte
 * header and a body, then hands them on by reflection. sendCommand writes commands on channel 0,
 * and certain command codes register FIFODecode decoders under "did_channel" keys and queue the
 * DID. ThreadReceiveStream (started by init) turns each queued DID into a ThreadReadStream, which
 * routes audio frames to m_fifoAudio for ThreadPlayAudio and video frames to the matching decoder.
 * Playback flags set by sendCommand steer how frames are dropped and paced, and worker threads are
 * found again by name through Thread.getAllStackTraces.
 */
package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioFormat;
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
import com.evsatro.common.tools.util.Tools;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields below are read and written from the caller's thread and from several worker threads;
 * per-device state lives in P2PVO entries keyed by DID.
 */
public class P2PNewDev20170607 {
    /**
     * PPCS channel numbers: media frames are read on channel 1. sendIOCtrl writes on channel 2,
     * commands travel on channel 0 and talk audio on channel 3.
     */
    public static final byte CHANNEL_DATA = 1;
    public static final byte CHANNEL_IOCTRL = 2;
    /**
     * -5000 is returned for rejected input or an unknown DID; -1 marks a P2PVO with no open
     * session.
     */
    private static final int RESULT_5000 = -5000;
    private static final int RESULT_DEFAULT = -1;
    /**
     * Dimensions given to every VideoMemory created for a decoded frame.
     */
    private static final int iMaxMainHeight = 1080;
    private static final int iMaxMainWidth = 1920;
    private static final String TAG = P2PNewDev.class.getSimpleName();
    /**
     * MAX_SIZE_READ bounds each single PPCS_Read chunk, while MAX_SIZE_BUF bounds the whole frame
     * assembled in a destination buffer; both are narrowed from long by the cast.
     */
    public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
    public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
    private static P2PNewDev20170607 P2PNewDev = null;

    /**
     * DID used by connectDev, so setDid must be called before each connect.
     */
    private String m_didConnect;// 连接的设备did
    /**
     * Entries survive reconnectDev (only the session is cleared) but are removed by disconnectDev,
     * which also ends that DID's read thread on its next pass.
     */
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PNewDev20170607.P2PVO>();// 所有已连接的设备
    /**
     * Capacity 16: addLocation blocks in put once 16 DIDs are waiting, until ThreadReceiveStream
     * polls one out.
     */
    private ArrayBlockingQueue<String> m_didOpenQueue = new ArrayBlockingQueue<>(16);// 正在打开播放视频的的设备
    /**
     * DIDs whose running ThreadReadStream should stop; the reader removes its own DID from here
     * when it sees it.
     */
    private Set<String> m_didCloseSet = new LinkedHashSet<>();// 需要关闭播放的设备

    /**
     * Decoders keyed "did_channel"; read threads look up keys while command callers add and remove
     * them.
     */
    public Map<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>();
    public LinkedList<VideoMemory> m_memoryList = new LinkedList<>();

    /**
     * m_playAudio keeps ThreadPlayAudio looping; isPlayControl together with m_isPlaybackFlag
     * makes that thread discard audio frames.
     */
    private boolean m_playAudio = false;
    private ThreadPlayAudio m_threadPlayAudio = null;
    private boolean isPlayControl = false;

    /**
     * Loop condition of ThreadReceiveStream; cleared by deinit.
     */
    private boolean m_receiveStream = false;
    private ThreadReceiveStream m_receiveStreamThread = null;
    
    /**
     * m_sendAudio keeps the talk thread alive, while isSendAudio decides on each pass whether
     * microphone data is captured and sent.
     */
    private boolean m_sendAudio = false;
    private ThreadSendAudio m_threadSendAudio = null;
    private boolean isSendAudio=false;
    

    /**
     * Pool of read buffers: ThreadReceiveStream adds 16 buffers of MAX_SIZE_BUF, and
     * allocateMemory/freeMemory move buffers between the two lists.
     */
    public List<byte[]> unusedReadBuffList = new ArrayList<>();
    public List<byte[]> usedReadBuffList = new ArrayList<>();

    private boolean m_bInitAudio = false;
    private FIFO m_fifoAudio = new FIFO();
    private AudioTrack m_AudioTrack = null;

    /**
     * Stream timestamp and wall-clock time of the last shown frame, used by sleepVideoTime; shared
     * by all decoders.
     */
    private long m_lastFrameTime = 0; // for playback control
    private long m_updateTime = 0;
    /**
     * Playback state set in sendCommand: the flag marks playback mode, seek drops frames of the
     * old position, and pause drops every playback frame.
     */
    private boolean m_isPlaybackFlag = false;
    private boolean m_isPlaybackSeek = false;
    private boolean m_isPlaybackPause = false;
    /**
     * Only logged in addChannel.
     */
    private int location = 0;
    /**
     * Per-key bitrate window: start time and bytes counted since then, used in doVideoData.
     */
    Map<String, Long> m_lastTimeMillis = new HashMap<>();
    Map<String, Integer> m_dataSizes = new HashMap<>();

    /**
     * Creates the single instance on first use and returns it afterwards.
     */
    public static P2PNewDev20170607 getInstance() {
        if (P2PNewDev == null) {
            P2PNewDev = new P2PNewDev20170607();
        }
        return P2PNewDev;
    }

   

    public void setDid(String m_did) {
        this.m_didConnect = m_did;
    }
    
    /**
     * Read on every pass of ThreadSendAudio; false keeps the talk thread idle without stopping it.
     */
    public void setSendAudio(boolean isSendAudio){
    	this.isSendAudio=isSendAudio;
    }

    public void setPlayControl(boolean isPlayControl) {
        this.isPlayControl = isPlayControl;
    }

    /**
     * Starts each background thread only when its field is null, so repeated calls leave running
     * threads alone.
     */
    public void init() {
        if (m_receiveStreamThread == null) {
            m_receiveStream = true;
            m_receiveStreamThread = new ThreadReceiveStream();
            m_receiveStreamThread.setName("ThreadReceiveStream");
            m_receiveStreamThread.start();
        }
        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            m_threadPlayAudio.setName("ThreadPlayAudio");
            m_threadPlayAudio.start();
        }
    }

    /**
     * Clearing the flags lets the threads leave their loops after the current pass; nulling the
     * fields lets a later init start new ones. ThreadPlayAudio releases the audio device as it
     * exits.
     */
    public void deinit() {
        if (m_receiveStreamThread != null) {
            m_receiveStream = false;
            m_receiveStreamThread = null;
        }
        if (m_threadPlayAudio != null) {
            m_playAudio = false;
            m_threadPlayAudio = null;
        }
    }

    /**
     * Returns -5000 when no DID is set, the negative PPCS result when connecting fails, and 0
     * otherwise, including when a session is already open.
     */
    public int connectDev() {
    	
    	Log.i(TAG, "DID="+m_didConnect+",start connect device");
    	int handleSession = 0;
		if (Utils.isEmpty(m_didConnect)) {
			return RESULT_5000;
		}
		P2PVO p2pvo = null;
		// A new entry starts with handleSession -1, which makes the connect branch below run.
		if (!m_didMap.containsKey(m_didConnect)) {
			p2pvo = new P2PVO();
			p2pvo.did = m_didConnect;
			m_didMap.put(m_didConnect, p2pvo);
		} else {
			p2pvo = m_didMap.get(m_didConnect);
		}
		handleSession = p2pvo.handleSession;
		st_PPCS_Session ppcsSession = p2pvo.ppcsSession;
		// An existing non-negative handle skips connecting and returns 0 at once.
		if (handleSession < 0) {
			// Listeners hear nCmd 1 before the attempt and nCmd 2 with the error code on failure;
			// a brand-new entry has none yet, because regAVListener only adds to existing entries.
			updateAVListenerInfo(p2pvo.did, RESULT_DEFAULT, 1, 0, null);

			// DIDs whose characters 1 to 4 equal "GLSP", ignoring case, connect through
			// PPCS_ConnectByServer with a fixed server string; for example "XGLSP0001" takes that
			// path, "XABCD0001" uses plain PPCS_Connect.
			if (p2pvo.did != null && p2pvo.did.length() > 5 && "GLSP".equalsIgnoreCase(p2pvo.did.substring(1, 5))) {
				handleSession = PPCS_APIs.PPCS_ConnectByServer(p2pvo.did, (byte) 1, 0, "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
			} else {
				handleSession = PPCS_APIs.PPCS_Connect(p2pvo.did, (byte) 1, 0);
			}
			if (handleSession < 0) {
				Log.e("DevicesManage", "connectDev: connect failed,m_handleSession=" + handleSession + ",did=" + m_didConnect);
				updateAVListenerInfo(p2pvo.did, RESULT_DEFAULT, 2, handleSession, null);
				return handleSession;
			}
			ppcsSession = new st_PPCS_Session();
			p2pvo.handleSession = handleSession;
			p2pvo.ppcsSession = ppcsSession;
			Log.e(TAG, "P2PVO=" + p2pvo.toString());

			String did = p2pvo.did;
			m_didMap.put(did, p2pvo);
			
			// A reconnect reuses the DID's command reader: if a live thread named
			// "ThreadReceiveAction"+did exists, no second reader is started.
			boolean bFlag = false;
			Set<Thread> keySet = Thread.getAllStackTraces().keySet();
			for (Thread thread : keySet) {
				String name = thread.getName();
				if (name != null && name.equals("ThreadReceiveAction" + did)) {
					if (thread.isAlive()) {
						bFlag = true;
					}
				}
			}
			if (bFlag) {
				return 0;
			}else{
				ThreadReceiveAction thread = new ThreadReceiveAction(did);
				thread.setName("ThreadReceiveAction" + did);
				thread.start();
			}
		}
    	return 0;
    }

    /**
     * 关闭已使用的视频流跟数据流、停止P2P连接服务
     * 
     * @param now_did
     */
    public void reconnectDev(String... now_did) {
        // Sends IO control types 0x02 and 0x04 before closing. clearData keeps the map entry and
        // its listeners, so a later connectDev for the same DID reuses them, while the DID's
        // ThreadReceiveAction sees handle -1 and returns.
        if (now_did != null && now_did.length > 0) {
        	Log.i(TAG, "DID="+m_didConnect+",Start off connect device");
            for (String did : now_did) {
                if (m_didMap.containsKey(did)) {
                    P2PVO p2pvo = m_didMap.get(did);
                    int handleSession = p2pvo.handleSession;
					if (handleSession >= 0) {
						sendIOCtrl(handleSession, 0x02, null, 0);
						sendIOCtrl(handleSession, 0x04, null, 0);
						PPCS_APIs.PPCS_Close(handleSession);
						p2pvo.clearData();
					}
                }
            }
        }
    }

    /**
     * 关闭已使用的视频流跟数据流、停止P2P连接服务
     * 
     * @param now_did
     */
    public void disconnectDev(String... now_did) {
        // Same close sequence as reconnectDev, but clear drops the listeners and the entry is
        // removed, so lookups for this DID fail until connectDev creates a new one.
        if (now_did != null && now_did.length > 0) {
        	Log.i(TAG, "DID="+m_didConnect+",Start off connect device");
            for (String did : now_did) {
                if (m_didMap.containsKey(did)) {
                    P2PVO p2pvo = m_didMap.get(did);
                    int handleSession = p2pvo.handleSession;
					if (handleSession >= 0) {
						sendIOCtrl(handleSession, 0x02, null, 0);
						sendIOCtrl(handleSession, 0x04, null, 0);
						PPCS_APIs.PPCS_Close(handleSession);
						p2pvo.clear();
						m_didMap.remove(p2pvo.did);
					}
                }
            }
        }
    }

    /**
     * Builds an 8-byte header plus payload: bytes 0 to 2 come from Utils.intToByteArrayLittle(size
     * + 4), byte 3 is overwritten with 3, bytes 4 and 5 hold the type low byte first, bytes 6 and
     * 7 the payload size. Example: type 0x02 and 10 data bytes give an 18-byte buffer with the
     * value 14 in the length field.
     */
    public int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pIOData, int nIODataSize) {
        int nRet = -5000;
        // Negative size or type returns -5000 without writing; a zero size sends the header alone.
        if ((nIODataSize < 0) || (nIOCtrlType < 0)) {
            return nRet;
        }

        int nSize = 8 + nIODataSize;
        byte[] pCmdBuf = new byte[nSize];
        Arrays.fill(pCmdBuf, (byte) 0);
        byte bb[] = null;
        bb = Utils.intToByteArrayLittle(nIODataSize + 4);
        System.arraycopy(bb, 0, pCmdBuf, 0, 4);
        pCmdBuf[3] = 0x03;// channel no
        pCmdBuf[4] = (byte) nIOCtrlType;
        pCmdBuf[5] = (byte) (nIOCtrlType >>> 8);

        // Payload size bytes are written only with a payload; a null pIOData leaves bytes 6 and
        // beyond zero.
        if (null != pIOData) {
            pCmdBuf[6] = (byte) nIODataSize;
            pCmdBuf[7] = (byte) (nIODataSize >>> 8);

            System.arraycopy(pIOData, 0, pCmdBuf, 8, nIODataSize);
        }
        nRet = PPCS_APIs.PPCS_Write(handleSession, (byte) 2, pCmdBuf, nSize);
        return nRet;
    }

    /**
     * Frames a 16-byte header plus body: bytes 0 to 3 from Utils.intToByteArrayLittle(0xff0001a3),
     * command low byte first in bytes 4 and 5, zeros in 6 to 11, and body length at 12 to 15.
     * Example: command 402 (0x192) with an 8-byte body gives 24 bytes, with 0x92 and 0x01 in bytes
     * 4 and 5.
     */
    public int sendCommand(String m_did, int sendCMD, byte[] now_sendData, int now_sendDataSize, String... channel) {
        int m_result = RESULT_DEFAULT;
        int m_headLen = 4 * 4;
        P2PVO p2pvo = m_didMap.get(m_did);
        if (p2pvo == null) {
            // An unknown DID returns -5000 before anything is written, and none of the state
            // changes below happen.
            return RESULT_5000;
        }
        if (now_sendDataSize < 0 || sendCMD < 0) {
            return RESULT_5000;
        }
        int nSize = m_headLen + now_sendDataSize;// 4*4+body
        byte[] sendData = new byte[nSize];
        Arrays.fill(sendData, (byte) 0);

        byte bb[] = null;
        bb = Utils.intToByteArrayLittle(0xff0001a3);
        System.arraycopy(bb, 0, sendData, 0, 4);

        sendData[4] = (byte) sendCMD;
        sendData[5] = (byte) (sendCMD >>> 8);

        if (now_sendData != null) {
            bb = Utils.intToByteArrayLittle(now_sendDataSize);
            System.arraycopy(bb, 0, sendData, 12, 4);
            System.arraycopy(now_sendData, 0, sendData, m_headLen, now_sendDataSize);
        }

        // The state changes below run even when this write fails; a failure is also reported to
        // listeners with the command code.
        m_result = PPCS_APIs.PPCS_Write(p2pvo.handleSession, (byte) 0, sendData, nSize);

        if (m_result < 0) {
            updateAVListenerInfo(m_did, 0, sendCMD, m_result, "send command failed,did=" + m_did);
            Log.e(TAG, "send command failed,did=" + m_did + ",ret=" + m_result);
        }

        // Command codes drive stream state: 100 opens a live stream key, 101 closes it. 402 enters
        // playback with seek pending, 406 leaves playback and closes the key, and 405 marks a
        // seek. For 407, channel[0] is a boolean string rather than a channel: "true" in any case
        // pauses, anything else resumes.
        if (100 == sendCMD) {
            m_isPlaybackPause = false;
            addLocation(m_did, channel);
        } else if (101 == sendCMD) {
            m_isPlaybackPause = false;
            deleteLocation(m_did, channel);
        } else if (402 == sendCMD) {
            m_isPlaybackPause = false;
            m_isPlaybackSeek = true;
            m_isPlaybackFlag = true;
            isPlayControl = true;
            addLocation(m_did, channel);
        } else if (406 == sendCMD) {
            m_isPlaybackPause = false;
            m_isPlaybackSeek = false;
            m_isPlaybackFlag = false;
            isPlayControl = true;
            deleteLocation(m_did, channel);
        } else if (405 == sendCMD) {
            m_isPlaybackFlag = true;
            m_isPlaybackSeek = true;
        } else if (407 == sendCMD) {
            if (channel != null && channel.length > 0) {
                m_isPlaybackPause = Boolean.parseBoolean(channel[0]);
            }
        }
        
        // 104 starts a new talk thread named after the DID and makes it the current
        // m_threadSendAudio; 106 clears the flag so the running talk thread finishes its pass and
        // releases the recorder.
        if (104==sendCMD) {
        	m_sendAudio =true;
        	m_threadSendAudio = new ThreadSendAudio();
        	m_threadSendAudio.setName("ThreadSendAudio_"+m_did);
        	m_threadSendAudio.start();
		}else if (106==sendCMD) {
			m_sendAudio=false;
		}

        return m_result;
    }

    /**
     * Reads exactly io_DataSize[0] bytes into out_DataBuf from in_iDestStartPos, in chunks no
     * larger than MAX_SIZE_READ or in_ReadBuff. Returns 0 when done, a non -3 error at once with
     * io_DataSize[0] set to bytes so far, -3 after more than 1000 empty -3 reads, or -5000 on
     * overflow. Example: asking 32 bytes, a chunk of 20 leaves 12 to request next.
     */
    int readP2PData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos, byte[] in_ReadBuff, int[] io_DataSize, int in_iTimeOut_ms) {
        int tmp_iTotalLength = io_DataSize[0];
        int nRet = 0;
        int[] tmp_iReadLength = { io_DataSize[0] };
        int tmp_iReadSum = 0;
        int tmp_iTimeOutCount = 0;
        // A request of zero bytes skips the loop and returns 0 with nothing read.
        while (tmp_iReadSum < tmp_iTotalLength) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each pass sleeps 1 ms, so the 1000-retry limit takes at least a second plus the read
            // timeouts.
            if (tmp_iReadLength[0] > MAX_SIZE_READ) {
                tmp_iReadLength[0] = MAX_SIZE_READ;
            }
            if (tmp_iReadLength[0] > in_ReadBuff.length) {
                tmp_iReadLength[0] = in_ReadBuff.length;
            }
            nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, tmp_iReadLength, in_iTimeOut_ms);
            // -3 is treated as retryable; any other negative result ends the read.
            if ((nRet < 0) && (nRet != -3)) {
                io_DataSize[0] = tmp_iReadSum;
                return nRet;
            }
            if ((tmp_iReadLength[0] == 0) && (-3 == nRet)) {
                tmp_iTimeOutCount++;
                if (tmp_iTimeOutCount > 1000) {
                    io_DataSize[0] = tmp_iReadSum;
                    return nRet;
                }
            }
            // An empty chunk resets the request to the remaining count and tries again; only empty
            // chunks that came with -3 count toward the retry limit.
            if (tmp_iReadLength[0] <= 0) {
                tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                continue;
            } else if (in_iDestStartPos + tmp_iReadSum + tmp_iReadLength[0] > MAX_SIZE_BUF
                    || in_iDestStartPos + tmp_iReadSum + tmp_iReadLength[0] > out_DataBuf.length) {
                Log.i(TAG, "====nRecvSize>1024000");
                nRet = RESULT_5000;
                return nRet;
            }
            System.arraycopy(in_ReadBuff, 0, out_DataBuf, in_iDestStartPos + tmp_iReadSum, tmp_iReadLength[0]);
            tmp_iReadSum += tmp_iReadLength[0];
            tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
        }
        io_DataSize[0] = tmp_iReadSum;
        nRet = 0;
        return nRet;
    }

    /**
     * 申请内存
     */
    public synchronized byte[] allocateMemory() {
        synchronized (unusedReadBuffList) {
            byte[] readBuff = null;
            if (!unusedReadBuffList.isEmpty()) {
                usedReadBuffList.add(unusedReadBuffList.get(0));
                readBuff = unusedReadBuffList.remove(0);
            }
            return readBuff;
        }
    }

    /**
     * 释放内存
     */
    public synchronized void freeMemory(byte[] arryReadBuff) {
        if (usedReadBuffList.contains(arryReadBuff)) {
            unusedReadBuffList.add(arryReadBuff);
            usedReadBuffList.remove(arryReadBuff);
        }
    }

    public void clearAudioData() {
        if (m_fifoAudio != null) {
            m_fifoAudio.removeAll();
        }
    }

    /**
     * Channel defaults to "0", giving key "did_0". A plain channel makes addChannel return true
     * and a decoder is created if absent; a "mask" channel makes addChannel create one decoder per
     * set bit instead. The DID is queued once so a read thread gets started.
     */
    private void addLocation(String did, String... channel) {
        try {
            String channel_str = "0";
            if (channel != null && channel.length > 0) {
                channel_str = channel[0];
            }
            String key = did + "_" + channel_str;
            boolean bFirstObj = addChannel(did, key);
            if (bFirstObj && !m_fifoMap.keySet().contains(key)) {
                FIFODecode fifoDecode = new FIFODecode(key);
                m_fifoMap.put(key, fifoDecode);
            }
            if (!m_didOpenQueue.contains(did)) {
                m_didOpenQueue.put(did);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Removes the decoder or decoders for this channel. Only when no remaining key contains the
     * DID as a substring is a live read thread for that DID flagged to stop.
     */
    private void deleteLocation(String did, String... channel) {
        try {
            String channel_str = "0";
            if (channel != null && channel.length > 0) {
                channel_str = channel[0];
            }
            String key = did + "_" + channel_str;
            boolean bLastObj = deleteChannel(did, key);
            if (bLastObj) {
                FIFODecode go = m_fifoMap.remove(key);
                if (go != null) {
                    go.close();
                }
            }
            boolean _flag = false;
            for (String str : m_fifoMap.keySet()) {
                if (str.contains(did)) {
                    _flag = true;
                }
            }
            if (_flag) {
                return;
            }
            Set<Thread> keySet = Thread.getAllStackTraces().keySet();
            String tname = "ThreadReadStream" + did;
            for (Thread thread : keySet) {
                String name = thread.getName();
                if (name.equals(tname)) {
                    if (thread.isAlive()) {
                        m_didCloseSet.add(did);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 判断多解码方式
     */
    private boolean addChannel(String did, String location) {
        if (location != null && !"".equals(location) && location.contains("mask")) {
            String locs = location.replace(did + "_mask", "");
            for (int i = 0; i < locs.length(); i++) {
                String substring = locs.substring(i, i + 1);
                if ("1".equals(substring)) {
                    String key_str = did + "_" + i;
                    if (!m_fifoMap.keySet().contains(key_str)) { // 如果队列中不存在多线程队列
                        Log.i(TAG, "addChannel location=" + this.location + ",key=" + did + "_" + i);
                        FIFODecode f1 = new FIFODecode(key_str);
                        m_fifoMap.put(key_str, f1);
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断多解码方式
     */
    private boolean deleteChannel(String did, String location) {
        if (location != null && !"".equals(location) && location.contains("mask")) {
            String locs = location.replace(did + "_mask", "");
            for (int i = 0; i < locs.length(); i++) {
                String substring = locs.substring(i, i + 1);
                if ("1".equals(substring)) {
                    String key_str = did + "_" + i;
                    FIFODecode go = m_fifoMap.remove(key_str);
                    if (go != null) {
                        go.close();
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Paces frames only in playback: if less wall time has passed than the gap between frame
     * timestamps, it sleeps the difference, capped at 1000 ms. Example: timestamps 40 ms apart
     * with 15 ms elapsed sleep 25 ms. The first frame, or a timestamp going backwards, does not
     * sleep, and both references are always updated.
     */
    private void sleepVideoTime(long lFrameTime) {
        long lShowFramespan = 0;
        long sleepTime = 0;
        long lTick = System.currentTimeMillis();
        long lTimespan = 0;
        lTimespan = lTick - m_updateTime;
        lShowFramespan = lFrameTime - m_lastFrameTime;
        if (m_isPlaybackFlag && 0 != m_lastFrameTime && lTimespan < lShowFramespan) {
            sleepTime = lShowFramespan - lTimespan;
            if (sleepTime > 1000) {
                sleepTime = 1000;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        m_updateTime = lTick;
        m_lastFrameTime = lFrameTime;
    }

    /**
     * 
     * @param sampleRateInHz
     *            :8000
     * @param channel
     *            :0表示单声道。 1表示双声道
     * @param dataBit
     *            :位数。 0表示8位 1表示16位
     */
    public synchronized boolean initAudioDev(int sampleRateInHz, int channel, int dataBit) {
        if (m_bInitAudio) {
            return false;
        }
        int channelConfig = 0;
        int audioFormat = 0;

        if (channel == 1) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO; // 双声道
        } else {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 单声道
        }

        if (dataBit == 1) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT; // pcm 16位
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT; // pcm 8位
        }
        int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        Log.e(TAG, "--audio, mMinBufSize=" + mMinBufSize);
        if (mMinBufSize == android.media.AudioTrack.ERROR_BAD_VALUE) {
            return false;
        } else if (mMinBufSize == android.media.AudioTrack.ERROR) {
            return false;
        }

        try {
            // 获取音频对象
            m_AudioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }
        m_AudioTrack.play();
        m_bInitAudio = true;
        return true;
    }

    /**
     * Does nothing when no track was set up; otherwise stops and releases the track so
     * initAudioDev can build a new one.
     */
    public synchronized void deinitAudioDev() {
        if (!m_bInitAudio) {
            return;
        }
        if (m_AudioTrack != null) {
            m_AudioTrack.stop();
            m_AudioTrack.release();
            m_AudioTrack = null;
        }
        m_bInitAudio = false;
    }

    /**
     * Returns -5000 for an unknown DID, else the PPCS_Check result for the stored handle and
     * session object.
     */
    public synchronized int checkStatus(String m_did) {
        if (!m_didMap.containsKey(m_did)) {
            return RESULT_5000;
        }
        P2PVO p2pvo = m_didMap.get(m_did);
        int handleSession = p2pvo.handleSession;
        st_PPCS_Session ppcsSession = p2pvo.ppcsSession;

        int status = PPCS_APIs.PPCS_Check(handleSession, ppcsSession);
        Log.i(TAG, "check status m_did= " + m_did + ",result=" + status);
        return status;
    }

    /********************************************* 接口 ******************************************************************************/
    public void regAVListener(String m_did, IAVListener avListener) {
        P2PVO p2pvo = m_didMap.get(m_did);
        if (p2pvo != null) {
            synchronized (p2pvo.avListeners) {
                if (!p2pvo.avListeners.contains(avListener)) {
                    p2pvo.avListeners.addLast(avListener);
                }
            }
        }
    }

    public void unregAVListener(String m_did, IAVListener avListener) {
        P2PVO p2pvo = m_didMap.get(m_did);
        if (p2pvo != null) {
            synchronized (p2pvo.avListeners) {
                p2pvo.avListeners.remove(avListener);
            }
        }
    }

    /**
     * Callbacks run on the calling thread while holding the listener list lock; a DID without an
     * entry is ignored.
     */
    public void updateAVListenerInfo(String strDID, int channel, int nCmd, int nArg1, String strInfo) {
        P2PVO p2pvo = m_didMap.get(strDID);
        if (p2pvo != null) {
            synchronized (p2pvo.avListeners) {
                for (IAVListener avListener : p2pvo.avListeners) {
                    avListener.updateAVInfo(strDID, channel, nCmd, nArg1, strInfo);
                }
            }
        }
    }

    public void updateAVListenerMoreVFrame(String did, int channel, Bitmap bmp) {
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            synchronized (p2pvo) {
                synchronized (p2pvo.avListeners) {
                    for (IAVListener avListener : p2pvo.avListeners) {
                    }
                }
            }
        }
    }

    /**
     * Listeners receive the still-encoded frame with the size reported by the decoder; the last
     * argument is always 0.
     */
    public void updateAVListenerMoreVAInfo(String did, int channel, byte[] datas, int length, int datatype, int width, int height) {
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            synchronized (p2pvo.avListeners) {
                for (IAVListener avListener : p2pvo.avListeners) {
                    avListener.updateMoreDataAVInfo(did, channel, datas, length, datatype, width, height, 0);
                }
            }
        }
    }

    /**
     * Forwards the frame's timestamp seconds, position id and the KB/s rate computed in
     * doVideoData (0 outside a rate update).
     */
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId, int codeRate) {
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            synchronized (p2pvo.avListeners) {
                for (IAVListener avListener : p2pvo.avListeners) {
                    avListener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId, codeRate);
                }
            }
        }
    }

    /********************************************* 价值对象 ******************************************************************************/
    class P2PVO implements Serializable {
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        public int handleSession = RESULT_DEFAULT;
        public st_PPCS_Session ppcsSession;
        public LinkedList<IAVListener> avListeners = new LinkedList<IAVListener>();
        public boolean isStream = false;
        public int curPosition = 0;
        public int backPosition = 0;
        public int quality = 0;

        public P2PVO() {
        }

        public P2PVO(String did, int handleSession, st_PPCS_Session ppcsSession) {
            this.did = did;
            this.handleSession = handleSession;
            this.ppcsSession = ppcsSession;
        }

        /**
         * Drops the session but keeps listeners, for reconnecting; clear below also empties the
         * listener list.
         */
        public void clearData() {

            handleSession = RESULT_DEFAULT;
            ppcsSession = null;
        }

        public void clear() {
            handleSession = RESULT_DEFAULT;
            ppcsSession = null;
            avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
        }

        /**
         * Two entries are equal when their DIDs match.
         */
        public boolean equals(Object o) {
            if (did != null && o != null) {
                P2PVO p2pvo = (P2PVO) o;
                if (did.equals(p2pvo.did)) {
                    return true;
                }
            }
            return false;
        }
    }

    /********************************************* 多媒体解码 ******************************************************************************/
    @SuppressLint("NewApi")
    class FIFODecode extends Thread {
        RealMediaHeader m_header = new RealMediaHeader();
        private String m_key;
        private FifoVO fifoVO = null;
        boolean isRun = false;
        /**
         * Decoding starts only at the first frame of type 1; until then iCurrentFrameno tracks the
         * frame number minus one.
         */
        int iCurrentFrameno = -1;
        boolean bFirstFrame_video = true;

        public FIFODecode(String key) {
            m_key = key;
            open();
        }

        /**
         * Replaces any frame still waiting, so only the newest pending frame is ever decoded.
         */
        public synchronized void addData(P2PVO p2pvo, byte[] datas, int dataSize) {
            fifoVO = new FifoVO(p2pvo, datas, dataSize);
        }

        public synchronized void clear() {
            if (fifoVO != null) {
                fifoVO.datas = null;
            }
            fifoVO = null;
        }

        @Override
        public void run() {
            // Polls every 1 ms until close clears isRun.
            while (isRun) {
                try {
                    if (fifoVO != null) {
                        doVideoData(fifoVO.p2pvo, fifoVO.datas, fifoVO.dataSize);
                        clear();
                    } else {
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        public void open() {
            // The native decoder is keyed by m_key, and close releases the same key.
            FfmpegIF.DecodeInitWithStringChannel(m_key, 640, 360, 28);
            isRun = true;
            setName(m_key);
            start();
        }

        /**
         * Synchronized with doVideoData, so the native decoder is not released while a frame on
         * this object is being decoded.
         */
        public synchronized void close() {
            isRun = false;
            Log.e(TAG, "FIFO close key=" + m_key);
            FfmpegIF.DecodeReleaseWithStringChannel(m_key);
            fifoVO = null;
        }

        /**
         * Parses the 32-byte header, then shifts the payload to the front of pAVData, overwriting
         * the header; the array must hold 32 + nAVDataSize bytes. Frames are dropped while paused,
         * during a seek, or before the first type-1 frame.
         */
        private synchronized void doVideoData(P2PVO p2p, byte[] pAVData, int nAVDataSize) {
            if (!isRun) {
                return;
            }
            m_header.setData(pAVData);
            System.arraycopy(pAVData, 32, pAVData, 0, nAVDataSize);

            int arrayBmapSize[] = new int[4];
            String did = p2p.did;
            int channel = m_header.getChannel();
            int position = m_header.getResevered()[0];
            String key = did + "_" + channel;
            int tv_msec = m_header.getTv_msec();
            int tv_sec = m_header.getTv_sec();

            if (m_isPlaybackFlag) {
                if (m_isPlaybackPause) {
                    return;
                }
            }
            // While a seek is pending, frames still carrying the old position id are dropped. The
            // first frame with a different id becomes backPosition and clears the seek. Example:
            // backPosition 3, frames with 3 dropped, a frame with 4 sets backPosition to 4 and is
            // decoded.
            int m_backPosition = p2p.backPosition;
            if (m_isPlaybackFlag) {
                if (m_isPlaybackSeek) {
                    if (m_backPosition == position) {
                        return;
                    }
                }
                if (m_backPosition != position) {
                    p2p.backPosition = position;
                    m_isPlaybackSeek = false;
                }
            }

            // 码率统计: 每秒计算一次 KB/s
            int codeRate = 0;
            // First frame for a key starts a window with its size. Later frames within 1 s add
            // their size, and the first frame 1 s or more later computes KB/s and resets the
            // window. Example: 512000 bytes over 1000 ms give 512000*1000/1024/1000 = 500.
            Long lastTime = m_lastTimeMillis.get(key);
            if (!Tools.isEmpty(lastTime) && lastTime > 0) {
                long currTime = System.currentTimeMillis();
                long timelong = currTime - m_lastTimeMillis.get(key);
                if (timelong >= 1000) {
                    Integer sizes = m_dataSizes.get(key);
                    sizes = Tools.isEmpty(sizes) ? 0 : sizes;
                    codeRate = (int) (sizes * 1000 / 1024 / timelong);
                    m_lastTimeMillis.put(key, 0l);
                    m_dataSizes.put(key, 0);
                } else {
                    Integer sizes = m_dataSizes.get(key);
                    sizes = Tools.isEmpty(sizes) ? 0 : sizes;
                    m_dataSizes.put(key, sizes + nAVDataSize);
                }

            } else {
                m_lastTimeMillis.put(key, System.currentTimeMillis());
                m_dataSizes.put(key, nAVDataSize);
            }

            int frametype = m_header.getFrametype();
            int codecId = m_header.getCodec_id();
            // Only codec ids 0 and 78 are decoded; frames with any other codec id are ignored.
            switch (codecId) {
                case 0:
                case 78:
                    if (bFirstFrame_video && frametype != 1) {
                        iCurrentFrameno = m_header.getFrameno() - 1;
                        break;
                    }
                    iCurrentFrameno = m_header.getFrameno();
                    bFirstFrame_video = false;
                    int nFrameSize = m_header.getMedia_length();
                    while (nFrameSize > 0) {
                        try {
                            // 视频
                            FfmpegIF.DecodingSizeWithStringChannel(key, arrayBmapSize, pAVData, nFrameSize, frametype);
                            updateAVListenerMoreVAInfo(did, channel, pAVData, nFrameSize, frametype, arrayBmapSize[0], arrayBmapSize[1]);
                            VideoMemory memory = new VideoMemory(iMaxMainWidth, iMaxMainHeight);
                            // In live mode a change of position id updates curPosition and drops
                            // this frame.
                            int positionId = p2p.curPosition;
                            if (position != positionId && !m_isPlaybackFlag) {
                                p2p.curPosition = position;
                                break;
                            }

                            long timeMillis = System.currentTimeMillis();
                            // Decodes into the frame's VideoMemory; out_4para[0] and [1] are read
                            // back as the decoded width and height.
                            int iVideoRet = FfmpegIF.DecodingNewWithStringChannel(key, memory.out_datas, pAVData, nFrameSize, memory.out_4para);
                            Log.i(TAG, "decode m_key=" + key + ",timelong=" + (System.currentTimeMillis() - timeMillis));
                            if ((iVideoRet <= 0) || (memory.out_datas == null)) {
                                Log.e(TAG, "no activityData");
                                break;
                            } else {
                                if (memory.out_datas.length > memory.bmpSizeInBytes) {
                                    continue;
                                }
                                // When the decoded width differs, a new RGB_565 bitmap is made at
                                // 2 bytes per pixel; for 1280x720 bmpSizeInBytes becomes 1843200.
                                if (memory.out_4para[0] > 0 && memory.out_4para[0] != memory.m_width) {
                                    int width = memory.out_4para[0];
                                    int height = memory.out_4para[1];
                                    memory.m_width = width;
                                    memory.m_height = height;
                                    memory.bmpSizeInBytes = (memory.m_width * memory.m_height * 2);
                                    memory.bmpLast = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                }
                                sleepVideoTime(tv_msec + tv_sec * 1000l);
                                ((Buffer) memory.bmp565Buffer).rewind();
                                // The buffer is rewound first so copyPixelsFromBuffer reads from
                                // its start; pacing happens before the frame is published.
                                memory.bmpLast.copyPixelsFromBuffer(memory.bmp565Buffer);
                                updateAVListenerMoreVFrame(did, channel, memory.bmpLast);
                                updateMoreDataAVInfoDate(did, channel, tv_sec, (byte) position, codeRate);
                            }
                            // Requests garbage collection after each frame, since every frame
                            // allocates a new VideoMemory.
                            System.gc();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        break;
                    }
                    break;
            }
        }

        /**
         * 解码用的类
         */
        class FifoVO implements Serializable {
            private static final long serialVersionUID = 5118950951213333320L;
            public P2PVO p2pvo;
            public byte[] datas;
            public int dataSize;

            public FifoVO(P2PVO p2pvo, byte[] datas, int dataSize) {
                this.p2pvo = p2pvo;
                this.datas = datas;
                this.dataSize = dataSize;
            }
        }
    }

    /********************************************* 音频播放 ******************************************************************************/
    class ThreadPlayAudio extends Thread {
        public static final int ADPCM_ENCODE_BYTE_SIZE = 160 * 2;
        public static final int ADPCM_DECODE_BYTE_SIZE = 320 * 2;
        /**
         * pRaw holds 102400 bytes, room for 160 decoded blocks per frame.
         */
        public static final int MAX_AUDIOBUF = 1024 * 100;

        byte[] pRaw = new byte[MAX_AUDIOBUF];
        byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        RealMediaHeader stFrameHead = new RealMediaHeader();
        boolean bPlaying = false;

        public void run() {

            int iDataLen = 0;
            int nAudioDataSize = 0;
            byte[] pPCMBuf = null;

            boolean bFirst = true;
            bPlaying = true;
            // Frames queued before playback starts are discarded.
            m_fifoAudio.removeAll();
            while (m_playAudio && bPlaying) {
                try {
                    if (m_fifoAudio.isEmpty()) {
                        continue;
                    }
                    pPCMBuf = m_fifoAudio.removeHead();
                    // In playback with play control, each frame is removed and discarded so the
                    // queue does not grow.
                    if (m_isPlaybackFlag && isPlayControl) {
                        continue;
                    }
                    if (pPCMBuf == null) {
                        Utils.sleepThread(10);
                        continue;
                    }
                    // The audio device is opened on the first real frame; if that fails, it is
                    // tried again with the next frame.
                    if (bFirst) {
                        boolean bRet = initAudioDev(8000, 0, 1);
                        if (bRet) {
                            bFirst = false;
                            m_AudioTrack.play();
                        }
                        Log.e(TAG, "--initAudioDev(.)=" + bRet);
                    }
                    stFrameHead.setData(pPCMBuf);
                    // Strips the 32-byte header after parsing it, leaving the codec payload at
                    // index 0.
                    nAudioDataSize = pPCMBuf.length - 32;
                    System.arraycopy(pPCMBuf, 32, pPCMBuf, 0, nAudioDataSize);
                    iDataLen = nAudioDataSize;

                    doAudioThreadPlayer(stFrameHead.getCodec_id(), pPCMBuf, iDataLen);
                    Utils.sleepThread(10);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Leaving the loop, by m_playAudio or stopPlay, releases the audio device.
            deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Clears the loop flag and waits for run to end; called from this thread itself, join
         * would never return.
         */
        public void stopPlay() {
            bPlaying = false;
            if (isAlive()) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 
         * 
         * @param nCodecID
         *            要播放的格式: 137(G711U), 138(G711A)
         * @param bytAudioData
         * @param iDataLen
         *            送入数据的大小
         */
        private void doAudioThreadPlayer(int nCodecID, byte[] bytAudioData, int iDataLen) {

            int nSize = 0;
            int i = 0, left = 0;
            byte[] bufADPCM = null;
            int[] pOutLen = new int[1];
            int nDataLen = 0;
            nSize = 0;
            nDataLen = iDataLen;
            switch (nCodecID) {
                case 138:// G711A
                case 137:// G711U
                    bufADPCM = bytAudioData;
                    int nCnt = nDataLen / ADPCM_ENCODE_BYTE_SIZE;
                    for (i = 0; i < nCnt; i++) {
                        left = nDataLen - i * ADPCM_ENCODE_BYTE_SIZE;
                        // After the first block each pass slides the rest down by one block, so
                        // the block to decode always starts at 0; for 960 bytes, pass 1 moves
                        // bytes 320..959 to 0..639.
                        System.arraycopy(bufADPCM, i == 0 ? 0 : ADPCM_ENCODE_BYTE_SIZE, bufADPCM, 0, left);
                        if (nCodecID == 138) {
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bufADPCM, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (nCodecID == 137) {
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bufADPCM, ADPCM_ENCODE_BYTE_SIZE);
                        }
                        // A fixed 640 bytes is appended per block, regardless of the length the
                        // decoder reports in pOutLen.
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_AudioTrack.write(pRaw, 0, nSize);
                    break;
                default:
                    break;
            }
        }
    }

    /********************************************* 数据流读取 ******************************************************************************/
    class ThreadReceiveStream extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < 16; i++) {
                unusedReadBuffList.add(new byte[MAX_SIZE_BUF]);
            }
            while (m_receiveStream) {
                try {
                    sleep(5);
                    String poll = m_didOpenQueue.poll();
                    if (poll != null) {
                        Log.i(TAG, "ThreadReadStream open device,0004,DID=" + poll);
                        Set<Thread> keySet = Thread.getAllStackTraces().keySet();
                        String tname = "ThreadReadStream" + poll;
                        for (Thread thread : keySet) {
                            String name = thread.getName();
                            if (name.equals(tname)) {
                                if (thread.isAlive()) {
                                    m_didCloseSet.add(poll);
                                }
                            }
                        }
                        Log.i(TAG, "ThreadReadStream data decode start,0005,DID=" + poll);
                        ThreadReadStream thread = new ThreadReadStream();
                        thread.setName("ThreadReadStream" + poll);
                        thread.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "streamData," + e.toString(), e);
                    e.printStackTrace();
                }
            }
        }
    }

    /********************************************* 语音对讲 ******************************************************************************/
    class ThreadSendAudio extends Thread{
    	private AudioRecord mAudioRecord;
		private byte[] buffer;
    	@Override
    	public void run() {
			int[] out_pOutLen = new int[1];
			boolean isInit=true;
			String did = m_threadSendAudio.getName().replace("ThreadSendAudio_", "");
			// The entry is looked up once, so its handleSession is read fresh on every write.
			P2PVO p2pvo = m_didMap.get(did);
			while (m_sendAudio) {
				try {
					Thread.sleep(10);
					if (isInit) {
						int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
						buffer = new byte[bufferSize];
						isInit=false;
					}
					if (isSendAudio) {
						mAudioRecord.startRecording();
						int readSize = mAudioRecord.read(buffer, 0, buffer.length); 
						// Sum of squares of the signed sample bytes, divided by the read size,
						// only for the volume log line.
						int v = 0;  
						for (int i = 0; i < buffer.length; i++) {  
						    v += buffer[i] * buffer[i];  
						}
						Log.e("TAG", "音量现在大小---->>>"+String.valueOf(v / (float) readSize));
						byte[] out_pOutput = new byte[buffer.length];
						// The output buffer matches the input length; the encoder reports the
						// bytes actually produced in out_pOutLen[0], which is what gets framed.
						AdpcmCodec.G711U_AudioEncode(out_pOutput, out_pOutLen, buffer, buffer.length);
			            TalkHeader talkHeader = new TalkHeader();
			            byte[] data = talkHeader.getData(out_pOutput, out_pOutLen[0]);
			            PPCS_APIs.PPCS_Write(p2pvo.handleSession, (byte) 3, data, data.length);
					}
				} catch (Exception e) {
					Log.e(TAG, "ThreadSendAudio," +e.toString());
				}
			}
			releaseAudio();
    	}
    	
    	private void releaseAudio(){
    		if (mAudioRecord!=null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord=null;
			}
    	}
    }
    /********************************************* 接收命令 ******************************************************************************/
    class ThreadReceiveAction extends Thread {
        /**
         * 256000-byte buffers; bodies are limited to 256000 - 16 = 255984 bytes so header and body
         * fit in mDestBuff.
         */
        private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256 * 1000;
        private String did;
        int[] nRecvSize = new int[1];
        byte[] mBodyBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];// 接收命令
        byte[] mDestBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
        byte[] mReadBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
        int m_head_len;
        int m_body_len;

        public ThreadReceiveAction(String did) {
            super();
            this.did = did;
        }

        /**
         * Zeroes all three buffers so bytes from a longer earlier message never trail a shorter
         * one.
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

        /**************************************************************************
         * 接收命令
         命令数据包括 数据头(16个字节）+  数据体（变长）
         **************************************************************************/
        protected void receiveCommand(String in_strDID, byte[] receiveData) {
            // Calls DevicesOperate.receiveCommand by reflection with the Class object as receiver,
            // which only works for a static method; any failure is printed and the message is
            // dropped.
            try {
                Class<?> clazz = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
                Method method = clazz.getMethod("receiveCommand", new Class<?>[] { String.class, byte[].class });
                method.invoke(clazz, new Object[] { in_strDID, receiveData });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void run() {
            int result = 0;
            int[] tmp_iReadLength = new int[1];
            P2PVO p2pvo = m_didMap.get(did);
            if (p2pvo == null) {// 没有AV对象
                return;
            }
            // Exceptions are logged and the loop continues; only a handle of -1 ends the thread.
            while (true) {
                try {
                    sleep(5);
                    int handleSession = p2pvo.handleSession;
					if (handleSession != -1) {
						clear_recv_data();
						tmp_iReadLength[0] = 16;
						result = readP2PData(handleSession, (byte) 0, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);

						if (result == 0) {
							int messageLength = 0;
							messageLength = (int) PublicFunction.byteToInt(mDestBuff, 12);
							// A bad length drops this header, and the next pass reads the
							// following 16 bytes as a new header.
							if (messageLength < 0 || messageLength > ZWP2P_MAX_RECV_BUFFER_LENGTH - 16) {
								Log.e(TAG, "receive command length invalid,did=" + did + ",len=" + messageLength);
								continue;
							}
							tmp_iReadLength[0] = messageLength;
							result = readP2PData(handleSession, (byte) 0, mBodyBuff, 0, mReadBuff, tmp_iReadLength, 10);
							if (result == 0) {
								System.arraycopy(mBodyBuff, 0, mDestBuff, 16, tmp_iReadLength[0]);
								// The full 256000-byte array is passed and zeroed right after, so
								// a receiver must use the length field and copy anything it keeps.
								receiveCommand(p2pvo.did, mDestBuff);
								clear_recv_data();
							}
						}
						sleep(1);
					} else {
						Log.e(TAG, "---ThreadReceive is exit.");
						return;
					}
                } catch (Exception e) {
                	Log.e(TAG, "---ThreadReceive is exit.");
                }
            }
        }
    }
    
    /**
     * Reads media frames for the DID taken from its thread name. Each pass reads a 32-byte header,
     * then media_length bytes at offset 32. Frames pass with sync code 0xff0001a5, or with any
     * sync code in playback. Stream type 2 goes to the audio FIFO with its header, type 1 to the
     * decoder for "did_channel".
     */
    @SuppressLint("NewApi")
	class ThreadReadStream extends Thread {
        byte[] mReadBuff = new byte[MAX_SIZE_READ];
        int nCurStreamIOType = 0;
        int nRet = 0;
        RealMediaHeader stRealMediaHeader = new RealMediaHeader();
        private boolean isReadRun = true;

        @Override
        public void run() {
            String did = Thread.currentThread().getName().replace("ThreadReadStream", "");
            int[] tmp_iReadLength = new int[1];
            while (isReadRun) {
                try {
                    Utils.sleepThread(1);
                    // A close flag for this DID ends the reader, and so does a missing map entry
                    // after disconnectDev.
                    boolean remove = m_didCloseSet.remove(did);
                    if (remove) {
                        isReadRun = false;
                        Log.i(TAG, "ThreadReadStream close stream,DID=" + did);
                        continue;
                    }
                    P2PVO p2pvo = m_didMap.get(did);
                    if (p2pvo == null) {
                        isReadRun = false;
                        Log.i(TAG, "ThreadReadStream P2PVO is null,0006,DID=" + did);
                        break;
                    }
					int handleSession = p2pvo.handleSession;
					// A fresh buffer per frame; for audio this array goes to m_fifoAudio.
					byte[] mDestBuff = new byte[MAX_SIZE_BUF];// 存放读取的数据
					tmp_iReadLength[0] = 32;
					int nRet = readP2PData(handleSession, CHANNEL_DATA, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);// 读取32字节帧头
					if (nRet == 0) {
						stRealMediaHeader.setData(mDestBuff);
						nCurStreamIOType = stRealMediaHeader.getStreamIOType();

						tmp_iReadLength[0] = stRealMediaHeader.getMedia_length();
						long timeMillis = System.currentTimeMillis();
						// The body read allows 2000 ms per chunk, against 10 ms for the header.
						nRet = readP2PData(handleSession, CHANNEL_DATA, mDestBuff, 32, mReadBuff, tmp_iReadLength, 2000);
						int channel = stRealMediaHeader.getChannel();
						Log.i(TAG, "decode readBodyBuff,key=" + p2pvo.did + "_" + channel + ",timelong=" + (System.currentTimeMillis() - timeMillis));
						// A body that failed to read or is empty or too large is dropped, and the
						// next pass reads a new header.
						if(nRet ==0 && tmp_iReadLength[0]>0 &&tmp_iReadLength[0] < MAX_SIZE_BUF){
							int sync_code = stRealMediaHeader.getSync_code();
							if(sync_code == 0xff0001a5  ||  m_isPlaybackFlag){ //查询录像才看
								if (nCurStreamIOType == 2) {// 音频
									m_fifoAudio.addLast(mDestBuff, tmp_iReadLength[0] + 32);
								} else if (nCurStreamIOType == 1) {// 视频
									String key = p2pvo.did + "_" + channel;
									FIFODecode fifoDecode = m_fifoMap.get(key);
									if (fifoDecode != null) {
										// Decoding and playback pacing run on this reader thread,
										// so a sleep in sleepVideoTime delays the next read for
										// this DID.
										fifoDecode.doVideoData(p2pvo,mDestBuff, tmp_iReadLength[0]);
									}
								}
							}else{
								 Log.i(TAG, "ThreadReadStream,no play back data,sync_code="+sync_code);
							}
						}
						}
                } catch (Exception e) {
                	// Any exception is swallowed after a 1 ms pause, and reading resumes with the
                	// next header.
                	Utils.sleepThread(1);
                }
            }
        }
    }
}
