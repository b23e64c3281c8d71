/*
 * Manages peer-to-peer device sessions through PPCS_APIs as one shared instance. connectDev opens
 * a session per device id and starts a ThreadReceiveAction, which reads command replies and passes
 * them to DevicesOperate; sendCommand and sendIOCtrl frame and write outgoing packets. Opening a
 * stream puts did_channel keys into the 16-slot m_locationList and queues the id.
 * ThreadReceiveStream then starts a ThreadReadStream that reads media packets, queues audio in
 * m_fifoAudio and decodes video through one FIFODecode per channel; results go to IAVListener
 * objects registered per device and channel. ThreadPlayAudio plays G.711 audio, ThreadSendAudio
 * sends microphone audio, and init must run first because ThreadReceiveStream creates the location
 * slots and read buffers.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 描述：处理p2p相关功能逻辑
 */
public class P2PNewDev {

    private static final String TAG = P2PNewDev.class.getSimpleName();

    /**
     * 最大读流大小
     */
    public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
    /**
     * 最大流数据长度
     */
    public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
    /**
     * ioctrl通道命令
     */
    public static final byte CHANNEL_IOCTRL = 2;
    /**
     * 数据通道
     */
    public static final byte CHANNEL_DATA = 1;

    /**
     * Passed as the channel of connection-state notifications, which belong to no video channel.
     */
    private static final int RESULT_DEFAULT = -1;
    /**
     * Returned for rejected input: an empty or unknown device id, a negative size or code, or a
     * read that would run past MAX_SIZE_BUF.
     */
    private static final int RESULT_5000 = -5000;

    /**
     * Created on demand by getInstance; every worker thread below reaches the shared state through
     * this one object.
     */
    private static P2PNewDev instance = null;
    /**
     * Device id that connectDev works on; setDid must set it before each connect.
     */
    private String m_didConnect;//连接中的did
    /**
     * 缓存并管理P2P可连接设备
     */
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();

    /**
     * 要连接的did队列
     */
    private ArrayBlockingQueue<String> m_didOpenQueue = new ArrayBlockingQueue<String>(16);

    /**
     * 需要关闭的did
     */
    private Set<String> m_didCloseSet = new HashSet<String>();

    /**
     * 预览视频位置及通道
     */
    public ArrayList<String> m_locationList = new ArrayList<String>();

    /**
     * 缓存数据和解码
     */
    public Map<String, FIFODecode> m_fifoMap = new HashMap<String, FIFODecode>();

    /**
     * 最大视频缓存
     */
    public  LinkedList<VideoMemory> m_memoryList = new LinkedList<VideoMemory>();

    /*音频相关*/
    /**
     * 是否播放l音频标志
     */
    private boolean m_playAudio = false;
    /**
     * 播放声音线程
     */
    private ThreadPlayAudio m_threadPlayAudio = null;

    /**
     * 是否为回放播放状态
     */
    private boolean m_isPlayControl = false;

    /**
     * 是否接受数据
     */
    private boolean m_receiveStream = false;

    /**
     * 接收视频数据线程
     */
    private ThreadReceiveStream m_receiveStreamThread = null;

    /**
     * 是否发送音频标志
     */
    private boolean m_sendAudio = false;
    /**
     * 发送声音线程
     */
    private ThreadSendAudio m_threadSendAudio = null;

    /**
     * Gates capture in ThreadSendAudio. While it is false the talk thread stays alive but records
     * and sends nothing; m_sendAudio decides whether that thread runs at all.
     */
    private boolean isSendAudio = false;

    /**
     * Pool of MAX_SIZE_BUF buffers, filled with 16 entries by ThreadReceiveStream. allocateMemory
     * moves one into usedReadBuffList and freeMemory moves it back.
     */
    public List<byte[]> unusedReadBuffList = new ArrayList<byte[]>();

    public List<byte[]> usedReadBuffList = new ArrayList<byte[]>();

    /* start --- 音频播放相关 */
    private boolean m_bInitAudio = false;
    /**
     * Queue of whole audio packets, a 32-byte media header followed by the payload.
     * ThreadReadStream fills it and ThreadPlayAudio drains it.
     */
    private FIFO m_fifoAudio = new FIFO();
    /**
     * Built by initAudioDev and released by deinitAudioDev; ThreadPlayAudio writes decoded PCM
     * into it.
     */
    private AudioTrack m_AudioTrack = null;
    /* end --- 音频播放相关 */

    /**
     * 上一播放视频帧时间
     */
    private long m_lastFrameTime = 0;
    /**
     * 当前刷新时间
     */
    private long m_updateTime = 0;

    /**
     * True from PLAYBACK_START or PLAYBACK_SEEK until PLAYBACK_CLOSE. It switches doVideoData,
     * sleepVideoTime and the audio filter to playback rules, and it lets ThreadReadStream accept
     * packets whose sync code does not match.
     */
    private boolean m_isPlaybackFlag = false;
    /**
     * PLAYBACK_START and PLAYBACK_SEEK set this flag. While it is set, doVideoData drops frames
     * whose position equals the device's backPosition, and the first frame with a different
     * position clears it.
     */
    private boolean m_isPlaybackSeek = false; // 主要是拖动当前的播放时间和本次从服务返回的结束时间一致，进行的一些数据下处理

    /**
     * 暂停播放
     */
    private boolean m_isPlaybackPause = false;

    /*流处理*/
    /**
     * 图片流状态
     */
    private boolean m_isStreamFlag = false;

    // 初始化全局变量(通道)
    private int location = 0;
    // 记录时间
    long[] m_lastTimeMillis = new long[16];
    /**
     * Per-slot byte counters and window start times for the bit rate in doVideoData, indexed like
     * m_locationList (16 slots).
     */
    int[] m_dataSizes = new int[16];

    /**
     * p2p对外提供实例化对象方法
     *
     * @return
     */
    public static P2PNewDev getInstance() {
        // Created without locking: the first caller creates the instance and later calls get the
        // same object.
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }

    public void setDid(String m_did) {
        this.m_didConnect = m_did;
    }

    public void setSendAudio(boolean isSendAudio) {
        this.isSendAudio = isSendAudio;
    }

    public void setPlayControl(boolean isPlayControl) {
        this.m_isPlayControl = isPlayControl;
    }

    /**
     * 初始化操作
     */
    public void init() {
        //接收视频线程启动
        if (m_receiveStreamThread == null) {
            // A thread is started only when none is referenced, so calling init again does not
            // start duplicates. Each run flag is set before start so the loop does not exit at
            // once.
            m_receiveStream = true;
            m_receiveStreamThread = new ThreadReceiveStream();
            m_receiveStreamThread.setName("ThreadReceiveStream");
            m_receiveStreamThread.start();
        }
        //音频播放线程启动
        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            m_threadPlayAudio.setName("ThreadPlayAudio");
            m_threadPlayAudio.start();
        }
    }

    /**
     * P2P反初始化操作
     */
    public void deinit() {
        if (m_receiveStreamThread != null) {
            // Clearing the flag ends the thread's loop on its next pass, and dropping the
            // reference lets a later init start a fresh thread. This method does not wait for the
            // threads to finish.
            m_receiveStream = false;
            m_receiveStreamThread = null;
        }
        if (m_threadPlayAudio != null) {
            m_playAudio = false;
            m_threadPlayAudio = null;
        }
    }

    /**
     * 连接P2P设备
     *
     * @return int
     */
    public int connectDev() {
        // Returns RESULT_5000 for an empty id, the negative library code when the connect fails,
        // and 0 when a session is open now or was already open. The P2PVO is created here on first
        // use, so regAVListener only takes effect after the first connectDev for that id.
        Log.i(TAG, "DID=" + m_didConnect + ",start connect device");
        int handleSession = 0;
        if (Utils.isEmpty(m_didConnect)) {
            handleSession = RESULT_5000;
        } else {
            P2PVO p2pvo = null;
            if (!m_didMap.containsKey(m_didConnect)) {
                p2pvo = new P2PVO();
                p2pvo.did = m_didConnect;
                m_didMap.put(m_didConnect, p2pvo);
            } else {
                p2pvo = m_didMap.get(m_didConnect);
            }
            handleSession = p2pvo.handleSession;
            final st_PPCS_Session ppcsSession = p2pvo.ppcsSession;
            // A negative handle means there is no open session: it starts at -1 and clearData or
            // clear set it back to -1. An existing session skips straight to returning 0.
            if (handleSession < 0) {
                // The channel is RESULT_DEFAULT, so per getListeners only listeners keyed on this
                // id with channel -1, 10000 or 10001 receive it.
                updateAVListenerInfo(p2pvo.did, RESULT_DEFAULT, ConstantsCore.Code_Info.CONNECTING, 0, null);
                // Ids whose characters 1 to 4 match this prefix, ignoring case, connect through
                // PPCS_ConnectByServer with a fixed init string; every other id uses PPCS_Connect.
                if (p2pvo.did != null && p2pvo.did.length() > 5 && "GLSP".equalsIgnoreCase(p2pvo.did.substring(1, 5))) {
                    handleSession = PPCS_APIs.PPCS_ConnectByServer(p2pvo.did, (byte) 1, 0, "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");//根据server 进行连接
                } else {
                    handleSession = PPCS_APIs.PPCS_Connect(p2pvo.did, (byte) 1, 0);//UID 连接p2p
                }
                if (handleSession < 0) {
                    Log.e("DevicesManage", "connectDev: connect failed,m_handleSession=" + handleSession + ",did=" + m_didConnect);
                    updateAVListenerInfo(p2pvo.did, RESULT_DEFAULT, ConstantsCore.Code_Info.CONNECT_FAIL, handleSession, null);
                    return handleSession;
                } else {
                    // checkStatus later passes this fresh session object to PPCS_Check.
                    st_PPCS_Session newPpcsSession = new st_PPCS_Session();
                    p2pvo.handleSession = handleSession;
                    p2pvo.ppcsSession = newPpcsSession;
                    Log.e(TAG, "P2PVO=" + p2pvo.toString());
                    final String didName = p2pvo.did;
                    m_didMap.put(didName, p2pvo);
                    boolean flag = false;
                    // Thread names carry the device id, so a scan of live threads finds a receiver
                    // left from an earlier session. If one is alive, no second receiver starts and
                    // 0 is returned.
                    Set<Thread> keySet = Thread.getAllStackTraces().keySet();
                    for (Thread thread : keySet) {
                        String name = thread.getName();
                        if (name != null && name.equals("ThreadReceiveAction" + didName)) {
                            if (thread.isAlive()) {
                                flag = true;
                            }
                        }
                    }
                    if (flag) {
                        return 0;
                    }
                    ThreadReceiveAction thread = new ThreadReceiveAction(didName);
                    // This name is what the scan above matches on.
                    thread.setName("ThreadReceiveAction" + didName);
                    thread.start(); //开启消息接收线程
                } // p2p success
            }
            // p2p has opened
            handleSession = 0;
        }
        return handleSession;
    }

    /**
     * 重连P2P设备
     *
     * @param params
     */
    public void reconnectDev(String... params) {
        // For each known id with an open session, sends ioctrl types 2 and 4 with no payload,
        // closes the session and sets the handle back to -1. The P2PVO and its listeners stay, so
        // a later connectDev reuses them. Unknown ids and ids without a session are skipped, and
        // the -1 handle makes that id's ThreadReceiveAction leave its loop.
        if (params != null && params.length > 0) {
            Log.i(TAG, "DID=" + m_didConnect + ",Start off connect device");
            for (String did :params) {
                if (m_didMap.containsKey(did)) {
                    P2PVO p2pvo = m_didMap.get(did);
                    int handleSession = p2pvo.handleSession;
                    if (handleSession >= 0) {
                        sendIOCtrl(handleSession, 2, null, 0);
                        sendIOCtrl(handleSession, 4, null, 0);
                        PPCS_APIs.PPCS_Close(handleSession);
                        p2pvo.clearData();
                    }
                }
            }
        }
    }

    /**
     * 关闭连接的P2P设备
     *
     * @param params
     */
    public void disconnectDev(String... params) {
        // Same shutdown as reconnectDev, except that clear also drops every listener and the
        // record leaves m_didMap. The id's ThreadReadStream exits the next time it looks the
        // record up and finds nothing.
        if (params != null && params.length > 0) {
            Log.i(TAG, "DID=" + m_didConnect + ",Start off connect device");
            for (String did :params) {
                if (m_didMap.containsKey(did)) {
                    P2PVO p2pvo = m_didMap.get(did);
                    int handleSession = p2pvo.handleSession;
                    if (handleSession >= 0) {
                        sendIOCtrl(handleSession, 2, null, 0);
                        sendIOCtrl(handleSession, 4, null, 0);
                        PPCS_APIs.PPCS_Close(handleSession);
                        p2pvo.clear();
                        m_didMap.remove(p2pvo.did);
                    }
                }
            }
        }
    }

    /**
     * 发送ioctrl数据
     *
     * @param handleSession
     * @param nIOCtrlType
     * @param pIOData
     * @param nIODataSize
     */
    public int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pIOData, int nIODataSize) {
        // Packet layout: bytes 0-3 hold the length, bytes 4-5 the command type low byte first,
        // bytes 6-7 the payload length, then the payload. For example, type 2 with no payload
        // gives an 8-byte packet with a stored length of 4 and zeros in bytes 6-7. A negative size
        // or type returns RESULT_5000 and writes nothing.
        if (nIODataSize < 0 || nIOCtrlType < 0) {
            return RESULT_5000;
        }
        int nSize = nIODataSize + 8;
        byte bytData[] = new byte[nSize];
        Arrays.fill(bytData, (byte) 0);    //信令通道块大小(int) = 包头IO控制命令(2) + 包头IO控制数据长度(2) + 控制数据大小
        // The stored length leaves out the 4-byte field itself; for example, a 12-byte payload
        // gives nSize 20 and a stored length of 16.
        byte[] s = Utils.intToByteArrayLittle(nSize - 4);
        System.arraycopy(s, 0, bytData, 0, 4);
        // Byte 3 is overwritten after the length is copied, so only the low three bytes carry the
        // length.
        bytData[3] = 0x03;

        bytData[4] = (byte) (nIOCtrlType);
        bytData[5] = (byte) (nIOCtrlType >>> 8);

        // With a null payload the size bytes stay zero even when nIODataSize is positive, and the
        // trailing nIODataSize bytes go out as zeros.
        if (pIOData != null) {
            bytData[6] = (byte) (nIODataSize);
            bytData[7] = (byte) (nIODataSize >>> 8);
            System.arraycopy(pIOData, 0, bytData, 8, nIODataSize);
        }
        // The library's write result is returned unchanged.
        return PPCS_APIs.PPCS_Write(handleSession, CHANNEL_IOCTRL, bytData, nSize);
    }

    /**
     * 发信令命令
     *
     * @param did
     * @param nCommandCode
     * @param pCommandData
     * @param nCommandDataSize
     * @param params
     */
    public int sendCommand(String did, int nCommandCode, byte[] pCommandData, int nCommandDataSize, String... params) {
        // Builds a COMMAND_LENGTH header plus body, writes it on the command channel, then updates
        // the shared stream and playback flags for the command code. The flags change even when
        // the write fails. A failure is only reported to listeners on channel 0, with the command
        // code as codeInfo.
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo == null) {
            return RESULT_5000;
        } else if (nCommandDataSize < 0 || nCommandCode < 0) {
            return RESULT_5000;
        }
        int nSize = ConstantsCore.COMMAND_LENGTH + nCommandDataSize;
        byte bytData[] = new byte[nSize];
        Arrays.fill(bytData, (byte) 0);

        // 信息数据头
        byte bytHead[] = Utils.intToByteArrayLittle(ConstantsCore.COMMAND_SYNC_CODE);
        // ThreadReceiveAction parses the same header layout: sync code in bytes 0-3, command code
        // in bytes 4-5 low byte first, body length in bytes 12-15, and the body from
        // COMMAND_LENGTH on.
        System.arraycopy(bytHead, 0, bytData, 0, 4);
        // 指令命令
        bytData[4] = (byte) (nCommandCode);
        bytData[5] = (byte) (nCommandCode >>> 8);
        // With a null body the length field stays 0, and any nCommandDataSize bytes after the
        // header go out as zeros.
        if (pCommandData != null) {
            // 数据大小
            byte bytBodyLen[] = Utils.intToByteArrayLittle(nCommandDataSize);
            System.arraycopy(bytBodyLen, 0, bytData, 12, 4);
            // 信息数据
            System.arraycopy(pCommandData, 0, bytData, ConstantsCore.COMMAND_LENGTH, nCommandDataSize);
        }

        int result = PPCS_APIs.PPCS_Write(p2pvo.handleSession, ConstantsCore.CHANNEL_COMMAND, bytData, nSize);
        if (result < 0) {
            updateAVListenerInfo(did, 0, nCommandCode, result, "send command failed,did=" + did);
            Log.e(TAG, "send command failed,did=" + did + ",ret=" + result);
        }

        // When present, params[0] names the channel. It may also be a mask string, which
        // addLocation expands into several channels.
        if (ConstantsCore.eZWP2P_CMD.OPENSTREAM == nCommandCode) {//视频流命令
            m_isStreamFlag = true;
            m_isPlaybackPause = false;
            addLocation(did, params);
        } else if (ConstantsCore.eZWP2P_CMD.CLOSESTREAM == nCommandCode) {
            m_isStreamFlag = true;
            m_isPlaybackPause = false;
            deleteLocation(did, params);
        } else if (ConstantsCore.eZWP2P_CMD.PLAYBACK_START == nCommandCode) {//回放开始播放信令
            m_isStreamFlag = false;
            m_isPlaybackFlag = true;
            m_isPlayControl = true;
            m_isPlaybackPause = false;
            m_isPlaybackSeek = true;
            // Lowering backPosition by one makes it differ from the position of the first playback
            // frame, so with seek set doVideoData accepts that frame. For example, backPosition 5
            // becomes 4; a frame at position 5 passes, sets backPosition back to 5 and clears the
            // seek flag.
            p2pvo.backPosition -= 1;
            addLocation(did, params);
        } else if (ConstantsCore.eZWP2P_CMD.PLAYBACK_CLOSE == nCommandCode) {
            m_isStreamFlag = false;
            m_isPlaybackFlag = false;
            m_isPlayControl = true;
            m_isPlaybackPause = false;
            m_isPlaybackSeek = false;
            deleteLocation(did, params);
        } else if (ConstantsCore.eZWP2P_CMD.PLAYBACK_SEEK == nCommandCode) {
            // 回放拖动标志
            m_isPlaybackFlag = true;
            m_isPlaybackSeek = true;
        } else if (ConstantsCore.eZWP2P_CMD.PLAYBACK_PAUSE == nCommandCode) {
            // 设置播放状态
            if (params != null && params.length > 0) {
                // params[0] is parsed as a boolean, so any text other than "true" (ignoring case)
                // counts as false and resumes playback.
                m_isPlaybackPause = Boolean.parseBoolean(params[0]);
            }
        } else if (ConstantsCore.eZWP2P_CMD.SET_QUALITY == nCommandCode) {
            if (params != null && params.length > 0) {
                String key = did + "_" + params[0];
                if (m_fifoMap.containsKey(key)) {
                    FIFODecode fifo = m_fifoMap.get(key);
                    fifo.resetIFrame(true);
                }
            }
        }

        // Each START_TALK starts a new capture thread named after the device, and ThreadSendAudio
        // reads that name to find its session. STOP_TALK only clears m_sendAudio, so the running
        // thread ends and releases the recorder.
        if (ConstantsCore.eZWP2P_CMD.START_TALK == nCommandCode) {
            // 对讲打开
            m_sendAudio = true;
            m_threadSendAudio = new ThreadSendAudio();
            m_threadSendAudio.setName("ThreadSendAudio_" + did);
            m_threadSendAudio.start();
        } else if (ConstantsCore.eZWP2P_CMD.STOP_TALK == nCommandCode) {
            // 对讲关闭
            m_sendAudio = false;
        }

        return result;
    }

    /**
     * Reads exactly io_DataSize[0] bytes from a channel into out_DataBuf at in_iDestStartPos,
     * staging each library read of at most MAX_SIZE_READ bytes in in_ReadBuff. It returns 0 on
     * success; a negative library code on an error or after too many empty timeouts, with
     * io_DataSize[0] holding the partial count; or RESULT_5000 if the data would pass
     * MAX_SIZE_BUF. For example, for 100 bytes a first read of 60 lands at start+0, and the next
     * request is 40 bytes, placed at start+60.
     */
    int readP2PData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos, byte[] in_ReadBuff, int[] io_DataSize, int in_iTimeOut_ms) {
        int nRet = 0;
        int tmp_iTotalLength = io_DataSize[0];
        int[] tmp_iReadLength = new int[1];
        int tmp_iReadSum = 0;

        tmp_iReadLength[0] = io_DataSize[0];
        int tmp_iTimeOutCount = 0;
        while (tmp_iReadSum < tmp_iTotalLength) {
            try {
                // A 1 ms pause between library calls keeps a run of empty reads from spinning.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (tmp_iReadLength[0] > MAX_SIZE_READ) {
                tmp_iReadLength[0] = MAX_SIZE_READ;
            }

            nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, tmp_iReadLength, in_iTimeOut_ms);
            // A -3 result that carries data is handled like a normal read; any other negative code
            // ends the call at once.
            if (nRet < 0 && nRet != -3) {
                io_DataSize[0] = tmp_iReadSum;
                return nRet;
            } else if (tmp_iReadLength[0] == 0 && -3 == nRet) {
                // Empty -3 reads are counted across the whole call, and a successful read does not
                // reset the count. The 1001st ends the call with -3.
                tmp_iTimeOutCount++;
                if (tmp_iTimeOutCount > 1000) {// 超时次数过多，结束读取
                    io_DataSize[0] = tmp_iReadSum;
                    return nRet;
                }
            }
            // The library writes the received count into tmp_iReadLength, so it is set back to the
            // remaining byte count before the next call.
            if (tmp_iReadLength[0] <= 0) {
                tmp_iReadLength[0] = (tmp_iTotalLength - tmp_iReadSum);
                continue;
            }
            // This exit copies nothing and leaves io_DataSize[0] unchanged.
            if ((in_iDestStartPos + tmp_iReadSum + tmp_iReadLength[0]) > MAX_SIZE_BUF) {
                Log.i(TAG, "====nRecvSize>1024000");
                return RESULT_5000;
            }
            System.arraycopy(in_ReadBuff, 0, out_DataBuf, in_iDestStartPos + tmp_iReadSum, tmp_iReadLength[0]);
            tmp_iReadSum += tmp_iReadLength[0];
            tmp_iReadLength[0] = (tmp_iTotalLength - tmp_iReadSum);
        }
        io_DataSize[0] = tmp_iReadSum;
        return 0;
    }

    /**
     * Takes the first free pooled buffer and records it as used. Returns null when the pool is
     * empty, which includes any time before ThreadReceiveStream has filled it.
     */
    public synchronized byte[] allocateMemory() {
        synchronized (unusedReadBuffList) {
            byte[] tmp_byte = null;
            if (!unusedReadBuffList.isEmpty()) {
                usedReadBuffList.add(unusedReadBuffList.get(0));
                tmp_byte = unusedReadBuffList.remove(0);
            }
            return tmp_byte;
        }
    }

    /**
     * A buffer returns to the pool only if it is in the used list. Arrays compare by identity
     * here, so a copy with equal content is ignored, and a second free of the same buffer does
     * nothing.
     */
    public synchronized void freeMemory(byte[] arryReadBuff) {
        if (usedReadBuffList.contains(arryReadBuff)) {
            unusedReadBuffList.add(arryReadBuff);
            usedReadBuffList.remove(arryReadBuff);
        }
    }

    /**
     * 清空音频播放缓存数据
     */
    public void clearAudioData() {
        // Drops queued audio packets that have not been played yet.
        if (m_fifoAudio != null) {
            m_fifoAudio.removeAll();
        }
    }

    /**
     * 添加通道（视频回放请求）
     *
     * @param params
     */
    private void addLocation(String did,String... params) {
        // Maps one channel (default "0"), or a mask of channels, to did_channel keys in the
        // 16-slot m_locationList, then queues the id so ThreadReceiveStream starts a reader for
        // it. Slots are reused in turn: after slot 15 the next key overwrites slot 0. set needs
        // the slots ThreadReceiveStream creates. Before they exist it throws, the catch logs it,
        // and the id is not queued.
        try {
            String channel = "0";
            if (params != null && params.length > 0) {
                channel = params[0];
            }
            String key = did + "_" + channel;
            if (addChannel(did, key)) {
                if (!m_locationList.contains(key)) {
                    if (location == 16) {
                        location = 0;
                    }
                    Log.i(TAG, "addChannel location=" + location + ",key=" + key);
                    // A key already present is not added again, so a repeated OPENSTREAM for the
                    // same channel keeps its slot.
                    m_locationList.set(location++, key);
                }
            }
            // 添加到mapList中
            if (!m_didOpenQueue.contains(did)) {
                // put blocks the caller while the 16-entry queue is full. An id still waiting in
                // the queue is not queued twice.
                m_didOpenQueue.put(did);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 清除通道（停止视频回放）
     *
     * @param params
     */
    private void deleteLocation(String did,String... params) {
        // Blanks the slot of the channel, or of each masked channel. If no slot still contains the
        // id as a substring, it then flags that id's live ThreadReadStream to stop through
        // m_didCloseSet.
        try {
            //删除对应location数
            String channel = "0";
            if (params != null && params.length > 0) {
                channel = params[0];
            }
            String key = did + "_" + channel;
            if (deleteChannel(did, key)) {
                int index = m_locationList.indexOf(key);
                if (index > -1) {
                    // The slot is blanked rather than removed, so the other keys keep their
                    // indexes, which double as decoder and bit-rate slots.
                    m_locationList.set(index, "");
                }
            }
            boolean contains = false;
            for (String s : m_locationList) {
                if (s.contains(did)) {
                    contains = true;
                }
            }
            if (!contains) {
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
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 添加通道
     *
     * @param key
     */
    private boolean addChannel(String did, String key) {
        // Expands keys of the form did_mask followed by digits: each '1' at index i adds did_i.
        // For example, did "A" with "mask0101" adds "A_1" and "A_3". Returns false for mask keys,
        // so the caller does not also store the mask key itself, and true for plain channel keys.
        if (key != null && !"".equals(key) && key.contains("mask")) {
            String val = key.replace(did + "_mask", "");
            for (int i = 0; i < val.length(); i++) {
                String channel = val.substring(i, i + 1);
                if ("1".equals(channel)) {
                    String key_str = did + "_" + i;
                    if (!m_locationList.contains(key_str)) {
                        if (location == 16) {
                            location = 0;
                        }
                        Log.i(TAG, "addChannel location=" + location + ",key=" + key_str);
                        m_locationList.set(location++, key_str);
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 删除通道
     *
     * @param did
     * @param key
     */
    private boolean deleteChannel(String did, String key) {
        // Mirror of addChannel: each '1' in the mask blanks the slot of did_i. Returns false for
        // mask keys and true otherwise, and on true deleteLocation then blanks the plain key.
        if (key != null && !"".equals(key) && key.contains("mask")) {
            String val = key.replace(did + "_mask", "");
            for (int i = 0; i < val.length(); i++) {
                String channel = val.substring(i, i + 1);
                if ("1".equals(channel)) {
                    String key_str = did + "_" + i;
                    int index = m_locationList.indexOf(key_str);
                    if (index > -1) {
                        m_locationList.set(index, "");
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 处理接受到的视频数据
     */
    @SuppressLint("NewApi")
    class FIFODecode {
        RealMediaHeader m_header = new RealMediaHeader();
        private byte[] m_datas = new byte[MAX_SIZE_BUF];
        private int m_dataSize;
        private P2PVO m_p2p;

        boolean isRunning = false;

        private int m_width,m_height;

        int iCurrentFrameno = -1;
        /**
         * 首帧
         */
        boolean m_firstFrame = true;
        private int m_location;
        public FIFODecode(int location) {
            m_firstFrame = true;
            m_location = location;
            open();
        }

        /**
         * 添加视频数据到队列
         */
        public void addData(P2PVO p2pvo, RealMediaHeader header, byte[] datas, int dataSize) {
            // Keeps only the latest frame for run to pick up; a frame added before run has handled
            // the previous one replaces it.
            this.m_p2p = p2pvo;
            this.m_header = header;
            this.m_dataSize = dataSize;
            this.m_datas = datas;
        }

        /**
         * Resets the pending frame. run treats m_datas being null as nothing waiting.
         */
        public void clear(){
            m_header = new RealMediaHeader();
            m_datas = null;
            m_dataSize = 0;
            m_p2p = null;
        }

        /**
         * Polls every millisecond while isRunning and decodes the frame stored by addData, if
         * there is one, then clears it.
         */
        public void run() {
            while (isRunning) {
                try {
                    Utils.sleepThread(1);
                    if (m_datas != null) {
                        doVideoData(m_p2p, m_header, m_datas, m_dataSize);
                        clear();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        public void open() {
            isRunning = true;
        }

        public void resetIFrame(boolean iframe) {
            m_firstFrame = iframe;
        }

        public void close() {
            isRunning = false;
            m_firstFrame = true;
            Log.i(TAG, "FIFO close key=" + m_location);
            clear();
        }

        /**
         * 处理视频数据
         *
         * @param p2p
         * @param m_header
         * @param pAVData
         * @param nAVDataSize
         */
        private synchronized void doVideoData(P2PVO p2p, RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) {

            int[] arrDataSize = new int[4];
            int[] arrDataPara = new int[4];
            String did = p2p.did;

            int channel = m_header.getChannel();// 通道
            int position = m_header.getResevered()[0];// 位置，只有在播放状态时才会出现
            int tv_sec = m_header.getTv_sec();
            int tv_msec = m_header.getTv_msec();
            String key = did + "_" + channel;

            int c_location = m_locationList.indexOf(key);
            if (-1 != c_location) {
                // Live streams never count as paused; in playback, a pause drops every frame.
                if (!m_isPlaybackFlag || !m_isPlaybackPause) {
                    int m_backPosition = p2p.backPosition;
                    if (m_isPlaybackFlag) {
                        if (m_isPlaybackSeek) {
                            if (m_backPosition == position) {
                                //拖动到最后一帧，无需解析直接返回
                                return;
                            }
                        }
                        if (m_backPosition != position) {
                            p2p.backPosition = position;
                            m_isPlaybackSeek = false;
                        }
                    }
                    int iVDec = 0;
                    int codeRate = 0;
                    // Bit rate per slot over windows of at least one second. Bytes are summed
                    // until a frame arrives 1000 ms or more after the window began; then codeRate
                    // = bytes * 1000 / 1024 / ms. For example, 256000 bytes over 1000 ms gives
                    // 250. The frame that closes the window is not counted, and codeRate is 0 on
                    // every other frame.
                    if (m_lastTimeMillis[c_location] > 0) {
                        long time = System.currentTimeMillis() - m_lastTimeMillis[c_location];
                        if (time >= 1000) {
                            codeRate = (int) (m_dataSizes[c_location] * 1000 / 1024 / time);
                            m_lastTimeMillis[c_location] = 0;
                            m_dataSizes[c_location] = 0;
                        } else {
                            m_dataSizes[c_location] += nAVDataSize;
                        }
                    } else {
                        m_lastTimeMillis[c_location] = System.currentTimeMillis();
                        m_dataSizes[c_location] = nAVDataSize;
                    }
                    int frametype = 1;
                    int fps = 0;
                    int codec_id = m_header.getCodec_id();
                    frametype = m_header.getFrametype();
                    switch (codec_id) {
                        case ConstantsCore.ZWP2P_CODECID.UNKNOWN:
                        case ConstantsCore.ZWP2P_CODECID.VIDEO_H264:
                            if (m_firstFrame && frametype != ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I) {//校验首帧是否为I帧
                                Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                                break;
                            }
                            m_firstFrame = false;
                            int nFrameSize = m_header.getMedia_length();
                            // The loop body runs once: every early exit breaks out, and the body
                            // ends by setting nFrameSize to 0.
                            while (nFrameSize > 0) {
                                try {
                                    // The slot index, as a string, names the decoder context; this
                                    // call fills arrDataSize with the width and the height.
                                    FfmpegIF.DecodingSizeWithStringChannel(String.valueOf(c_location), arrDataSize, pAVData, nFrameSize, frametype);
                                    m_width = arrDataSize[0];
                                    m_height = arrDataSize[1];
                                    // The output buffer is width*height*3/2 bytes; for example,
                                    // 640x480 gives 460800.
                                    byte[] out_datas = new byte[m_width * m_height * 3 / 2];
                                    int positionId = p2p.curPosition;
                                    // In live view, a change of position only records the new
                                    // position and drops this frame.
                                    if (position != positionId && !m_isPlaybackFlag) {//校验数据位置
                                        p2p.curPosition = position;
                                        break;
                                    }
                                    iVDec = FfmpegIF.DecodingNewYUVWithStringChannel(String.valueOf(c_location), out_datas, pAVData, nFrameSize, arrDataPara);
                                    if (iVDec <= 0) {
                                        Log.e(TAG, "no decode data");
                                        break;
                                    }
                                    // If the decoder reports a size other than the one the buffer
                                    // was made for, the new size is kept and the frame is dropped;
                                    // the next frame gets a buffer of the new size.
                                    if (arrDataPara[0] > 0) {
                                        if (m_width != arrDataPara[0] || m_height != arrDataPara[1]) {
                                            m_width = arrDataPara[0];
                                            m_height = arrDataPara[1];
                                            int dataSize = m_width * m_height * 3 / 2;
                                            byte[] bs = new byte[dataSize];
                                            break;
                                        }
                                    }
                                    // Frame time in milliseconds, for example tv_sec 10 and
                                    // tv_msec 250 give 10250. sleepVideoTime uses it to pace
                                    // playback before the three listener callbacks.
                                    long timestamp = tv_msec + tv_sec * 1000L;
                                    sleepVideoTime(timestamp);
                                    // 回调视频数据
                                    updateAVListenerMoreVAInfo(did, channel, pAVData, nFrameSize, frametype, m_width, m_height, fps);
                                    // 回调日期帖
                                    updateMoreDataAVInfoDate(did, channel, m_header.getTv_sec(), (byte) position, codeRate);
                                    // 回调帧YUV数据
                                    updateAVListenerMoreYUVFrame(did, channel, out_datas, m_width, m_height);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                                nFrameSize = 0;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * P2P设备VO
     */
    class P2PVO implements Serializable {
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        /**
         * -1 marks that no session is open; ThreadReceiveAction exits when it sees -1.
         */
        public int handleSession = -1;
        public st_PPCS_Session ppcsSession;
        /**
         * Keyed by did_channel. Each register, unregister and notify method locks this map.
         */
        public Map<String, IAVListener> avListeners = new HashMap<String, IAVListener>();
        public boolean isStream = false;
        /**
         * Only live frames update curPosition. backPosition changes only through playback frames
         * and PLAYBACK_START.
         */
        public int curPosition = 0;// 实时播放位置
        public int backPosition = 0;// 回放播放位置
        public int quality = 0;// 图片质量

        public P2PVO() {}

        public P2PVO(String did, int handleSession, st_PPCS_Session ppcsSession) {
            this.did = did;
            this.handleSession = handleSession;
            this.ppcsSession = ppcsSession;
        }

        /**
         * Drops the session but keeps the listeners; reconnectDev uses it.
         */
        public void clearData() {
            this.handleSession = -1;
            this.ppcsSession = null;
        }

        public void clear() {
            this.handleSession = -1;
            this.ppcsSession = null;
            this.avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
        }

        @Override
        public boolean equals(Object o) {
            // Two records are equal when their device ids match; a null id or a null argument is
            // never equal.
            if (did == null || o == null) {
                return false;
            }
            P2PVO p2p = (P2PVO) o;
            if (did.equals(p2p.did)) {
                return true;
            }
            return false;
        }

    }

    /**
     * 描述：p2p指令监听线程
     */
    class ThreadReceiveAction extends Thread {
        /**
         * Each receive buffer holds a whole command, header plus body.
         */
        private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
        private boolean isRun = true;
        private String did;
        int m_body_len, m_head_len;

        int[] nRecvSize = new int[1];
        byte[] mBodyBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
        byte[] mDestBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
        byte[] mReadBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];

        public ThreadReceiveAction(String did) {
            this.did = did;
        }

        /**
         * Zeroes all three buffers before each read, so no bytes of an earlier command remain
         * after a shorter one.
         */
        void clear_recv_data() {
            this.m_head_len = 0;
            this.m_body_len = 0;
            for (int i = 0; i < ZWP2P_MAX_RECV_BUFFER_LENGTH; i++) {
                mBodyBuff[i] = 0;
                mDestBuff[i] = 0;
                mReadBuff[i] = 0;
            }
        }

        /**
         * Looks DevicesOperate.receiveCommand up by reflection for each command and passes it the
         * id and the assembled header-plus-body buffer. If the lookup or the call fails, the error
         * is printed and the command is dropped.
         */
        protected void receiveCommand(String in_strDID, byte[] in_pData) {
            Class<?> clazz;
            try {
                clazz = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
                Method method = clazz.getMethod("receiveCommand", String.class, byte[].class);
                method.invoke(clazz, in_strDID, in_pData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Reads commands until the record's handle becomes -1, which happens after
            // reconnectDev or disconnectDev. The handle is read again on each pass so that change
            // is seen. A header read that returns non-zero, for example on a timeout, just starts
            // the next pass.
            P2PVO p2pvo = m_didMap.get(did);
            if (p2pvo == null) {
                return;
            }
            int[] tmp_iReadLength = new int[1];
            while (isRun) {
                try {
                    Thread.sleep(5);
                    int handleSession = p2pvo.handleSession;
                    if (handleSession == -1) {
                        break;
                    }
                    clear_recv_data();
                    // 接收数据头
                    int m_head_len = ConstantsCore.COMMAND_LENGTH;
                    tmp_iReadLength[0] = m_head_len;

                    int ret = readP2PData(handleSession, ConstantsCore.CHANNEL_COMMAND, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);
                    if (ret == 0) {
                        // 接收数据体
                        int bodyLen = PublicFunction.byteToInt(mDestBuff, 12);
                        // The body must fit behind the header in the 256000-byte buffers. A length
                        // out of range skips this header, and reading goes on.
                        if (bodyLen < 0 || bodyLen > ZWP2P_MAX_RECV_BUFFER_LENGTH - m_head_len) {
                            Log.e(TAG, "ThreadReceiveAction invalid body length=" + bodyLen + ",did=" + did);
                            continue;
                        }
                        tmp_iReadLength[0] = bodyLen;
                        ret = readP2PData(handleSession, ConstantsCore.CHANNEL_COMMAND, mBodyBuff, 0, mReadBuff, tmp_iReadLength, 10);
                        if (ret == 0) {
                            // The body goes directly behind the header, so receiveCommand gets one
                            // continuous command.
                            System.arraycopy(mBodyBuff, 0, mDestBuff, ConstantsCore.COMMAND_LENGTH, tmp_iReadLength[0]);
                            receiveCommand(p2pvo.did, mDestBuff);
                            clear_recv_data();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "---ThreadReceive is exit.");
                }
            }
            Log.e(TAG, "---ThreadReceive is exit.");
        }

    }

    /**
     * 描述：接收流线程
     */
    class ThreadReceiveStream extends Thread {
        /**
         * Creates the 16 location slots, the 16 pooled read buffers and zeroed bit-rate counters
         * before dispatching, so addLocation and allocateMemory only work once this thread has
         * started. It then polls the open queue every 10 ms.
         */
        public void run() {
            int index = 0;
            while (index < 16) {
                unusedReadBuffList.add(new byte[MAX_SIZE_BUF]);
                m_locationList.add("");
                m_lastTimeMillis[index] = 0;
                m_dataSizes[index] = 0;
                index++;
            }
            while (m_receiveStream) {
                try {
                    sleep(10);
                    // 队列中有没有数据
                    String did = m_didOpenQueue.poll();
                    if (did != null) {
                        Log.i(TAG, "ThreadReadStream open device,0004,DID=" + did);
                        // If a reader for this id is already alive, it is flagged through
                        // m_didCloseSet before a new reader starts, so opening a stream again
                        // replaces the reader.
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
                        Log.i(TAG, "ThreadReadStream data decode start,0005,DID=" + did);
                        ThreadReadStream stream = new ThreadReadStream();
                        stream.setName("ThreadReadStream"  + did);
                        stream.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "streamData," + e.toString(), e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 描述：读取流数据
     */
    @SuppressLint("NewApi")
    class ThreadReadStream extends Thread {

        /**
         * run learns its device id only from the thread name, "ThreadReadStream" followed by the
         * id.
         */
        private boolean isReadRun = true;

        /**
         * Staging buffer that readP2PData fills one library read at a time.
         */
        byte[] mReadBuff = new byte[MAX_SIZE_READ];

        /**
         * Reused for every packet; its parsed values are read right after setData.
         */
        RealMediaHeader m_realHeader = new RealMediaHeader();

        @Override
        public void run() {
            String name = Thread.currentThread().getName();
            String did = name.replace("ThreadReadStream", "");
            int[] tmp_iReadLength = new int[1];
            while (isReadRun) {
                try {
                    Utils.sleepThread(1);
                    // The close flag is taken out of the set here. Closing also closes and removes
                    // every decoder whose key contains the id.
                    boolean isClose = m_didCloseSet.remove(did);
                    if (isClose) {
                        isReadRun = false;
                        Log.i(TAG, "ThreadReadStream close stream,DID=" + did);
                        removeAllFIFO(did);
                        break;
                    }
                    // A missing record means disconnectDev removed the device, and that ends this
                    // reader.
                    P2PVO p2pvo = m_didMap.get(did);
                    if (p2pvo == null) {
                        isReadRun = false;
                        Log.i(TAG, "ThreadReadStream P2PVO is null,0006,DID=" + did);
                        break;
                    }
                    int handleSession = p2pvo.handleSession;
                    // Each packet is a 32-byte header read with a 10 ms timeout, then media_length
                    // body bytes read to offset 32 with a 1000 ms timeout.
                    byte[] mDestBuff = new byte[MAX_SIZE_BUF];
                    // 接收数据头
                    tmp_iReadLength[0] = 32;
                    int ret = readP2PData(handleSession, CHANNEL_DATA, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);
                    if (ret == 0) {
                        m_realHeader.setData(mDestBuff);
                        int nCurStreamIOType = m_realHeader.getStreamIOType();
                        // 接收数据体
                        int m_body_len = m_realHeader.getMedia_length();
                        tmp_iReadLength[0] = m_body_len;
                        ret = readP2PData(handleSession, CHANNEL_DATA, mDestBuff, 32, mReadBuff, tmp_iReadLength, 1000);
                        int channel = m_realHeader.getChannel();// 通道
                        String key = p2pvo.did + "_" + channel;
                        int location = m_locationList.indexOf(key);
                        // A packet is used only if its channel has a slot and its body was read in
                        // full, is not empty and is smaller than MAX_SIZE_BUF; otherwise it is
                        // discarded.
                        if (location != -1 && ret == 0 && tmp_iReadLength[0] > 0 && tmp_iReadLength[0] < MAX_SIZE_BUF) {
                            int sync_code = m_realHeader.getSync_code();
                            // Outside playback the header's sync code must equal AV_SYNC_CODE;
                            // during playback any sync code is accepted.
                            if (sync_code == ConstantsCore.AV_SYNC_CODE || m_isPlaybackFlag) {
                                if (nCurStreamIOType == ConstantsCore.SIO_TYPE.AUDIO) {
                                    // 音频数据处理逻辑
                                    m_fifoAudio.addLast(mDestBuff, 32 + tmp_iReadLength[0]);
                                } else if (nCurStreamIOType == ConstantsCore.SIO_TYPE.VIDEO) {
                                    // 视频数据处理逻辑
                                    FIFODecode decode = m_fifoMap.get(key);
                                    if(decode == null){
                                        decode = new FIFODecode(location);
                                        m_fifoMap.put(key, decode);
                                    }
                                    // The body is moved to offset 0 because doVideoData expects it
                                    // there; decoding then runs on this reader thread.
                                    System.arraycopy(mDestBuff, 32, mDestBuff, 0, tmp_iReadLength[0]);
                                    decode.doVideoData(p2pvo, m_realHeader, mDestBuff, tmp_iReadLength[0]);
                                }
                                // Accepted packets skip the log below, which reports only a sync
                                // code that was rejected.
                                continue;
                            }
                            Log.i(TAG, "ThreadReadStream,no play back data,sync_code=" + sync_code);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Returns RESULT_5000 for an unknown id; otherwise the PPCS_Check result for the stored handle
     * and session object.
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

    /**
     * AVListener 注册
     *
     * @param m_did
     * @param channel
     * @param listener
     */
    public void regAVListener(String m_did, int channel, IAVListener listener) {
        // Does nothing when the id has no record yet, so register after connectDev. Each id and
        // channel holds one listener, and a second registration replaces the first.
        P2PVO p2pvo = m_didMap.get(m_did);
        if (p2pvo != null) {
            String key = m_did + "_" + channel;
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                avListeners.put(key, listener);
            }
        }
    }

    /**
     * AVListener反注册
     *
     * @param m_did
     * @param channel
     * @param listener
     */
    public void unregAVListener(String m_did, int channel, IAVListener listener) {
        // Removes whatever listener holds the key; the listener argument is not compared.
        P2PVO p2pvo = m_didMap.get(m_did);
        if (p2pvo != null) {
            String key = m_did + "_" + channel;
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                if (avListeners.containsKey(key)) {
                    avListeners.remove(key);
                }
            }
        }
    }

    /**
     * 通过did 找到满足条件的监听器
     *
     * @param did
     * @param channel
     * @return
     */
    private List<IAVListener> getListeners(String did, int channel, Map<String, IAVListener> avListeners) {
        // Collects, in this order, the listener for the exact channel and those under channels
        // 10000 and 10001. Those two therefore receive callbacks for every channel of the device.
        List<IAVListener> listeners = new ArrayList<IAVListener>();
        String key = did + "_" + channel;
        if (avListeners.containsKey(key)) {
            listeners.add(avListeners.get(key));
        }
        String key_one = did + "_" + 10000;
        String key_two = did + "_" + 10001;
        if (avListeners.containsKey(key_one)) {
            listeners.add(avListeners.get(key_one));
        }
        if (avListeners.containsKey(key_two)) {
            listeners.add(avListeners.get(key_two));
        }
        return listeners;
    }

    /**
     * 回调did信息
     *
     * @param strDID
     * @param channel
     * @param codeInfo
     * @param errCode
     * @param strInfo
     */
    public void updateAVListenerInfo(String strDID, int channel, int codeInfo, int errCode, String strInfo) {
        // Callbacks run while the record's listener map is locked, so a register or unregister
        // call from another thread waits for them. An exception from one listener is logged, and
        // the listeners after it are skipped in this round.
        P2PVO p2pvo = m_didMap.get(strDID);
        if (p2pvo != null) {
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                try {
                    List<IAVListener> listeners = getListeners(strDID, channel, avListeners);
                    for (IAVListener listener : listeners) {
                        listener.updateAVInfo(strDID, channel, codeInfo, errCode, strInfo);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 更新帧图片
     *
     * @param did
     * @param channel
     * @param bmp
     */
    public void updateAVListenerMoreVFrame(String did, int channel, Bitmap bmp) {
        // Same dispatch and locking as updateAVListenerInfo, delivering a decoded bitmap.
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                try {
                    List<IAVListener> listeners = getListeners(did, channel, avListeners);
                    for (IAVListener listener : listeners) {
                        listener.updateMoreVFrame(did, channel, bmp);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 更新帧YUV数据
     *
     * @param did
     * @param channel
     * @param yuvDatas
     * @param width
     * @param height
     */
    public void updateAVListenerMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height) {
        // doVideoData calls this with the decoded buffer of width*height*3/2 bytes.
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                try {
                    List<IAVListener> listeners = getListeners(did, channel, avListeners);
                    for (IAVListener listener : listeners) {
                        listener.updateMoreYUVFrame(did, channel, yuvDatas, width, height);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 更新帧信息
     *
     * @param did
     * @param channel
     * @param datas
     * @param nAVDataSize
     * @param iAVFlag
     * @param bmpWidth
     * @param bmpHeight
     * @param fps
     */
    public void updateAVListenerMoreVAInfo(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth, int bmpHeight, int fps) {
        // doVideoData calls this with the undecoded frame bytes and their frame type, passing fps
        // as 0.
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                try {
                    List<IAVListener> listeners = getListeners(did, channel, avListeners);
                    for (IAVListener listener : listeners) {
                        listener.updateMoreDataAVInfo(did, channel, datas, nAVDataSize, iAVFlag, bmpWidth, bmpHeight, fps);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 更新日期帖
     *
     * @param did
     * @param channel
     * @param in_iMsec
     * @param cPositionId
     * @param codeRate
     */
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId, int codeRate) {
        // doVideoData passes tv_sec as in_iMsec, the playback position cut to one byte, and the
        // bit rate in KB per second, which is 0 except when a window closes.
        P2PVO p2pvo = m_didMap.get(did);
        if (p2pvo != null) {
            Map<String, IAVListener> avListeners = p2pvo.avListeners;
            synchronized (avListeners) {
                try {
                    List<IAVListener> listeners = getListeners(did, channel, avListeners);
                    for (IAVListener listener : listeners) {
                        listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId, codeRate);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 描述：播放音频线程
     */
    class ThreadPlayAudio extends Thread {
        /**
         * Plays packets from m_fifoAudio until deinit clears m_playAudio or stopPlay clears
         * bPlaying, then releases the AudioTrack. Packets are taken off the queue even when they
         * are not played, so audio that arrives in a muted state is thrown away rather than held
         * back.
         */
        public void run() {
            boolean bFirst = true;// 第一次

            bPlaying = true;

            byte[] outs_datas = new byte[1];

            // Audio queued before this thread started is dropped.
            m_fifoAudio.removeAll();

            outs_datas[0] = 0;

            while (m_playAudio && bPlaying) {
                try {
                    Utils.sleepThread(1);
                    if (m_fifoAudio.isEmpty()) {
                        continue;
                    }
                    byte[] audioData = m_fifoAudio.removeHead();
                    if (audioData == null) {
                        continue;
                    } else if (m_isPlaybackFlag && m_isPlayControl || !m_isPlaybackFlag && !m_isStreamFlag) {
                        continue;
                    }

                    // The device opens on the first packet that will play, at 8000 Hz, mono
                    // (channel 0) and 16-bit (dataBit 1). initAudioDev returns false both on
                    // failure and when the track is already open; in either case the next packet
                    // tries again.
                    if (bFirst) {
                        boolean bRet = initAudioDev(8000, 0, 1);
                        if (bRet) {
                            bFirst = false;
                            m_AudioTrack.play();
                        }
                        Log.e(TAG, "--initAudioDev(.)=" + bRet);
                    }

                    stFrameHead.setData(audioData);
                    // The 32-byte media header is stripped and the rest is the codec payload.
                    int nAudioDataSize = audioData.length - 32;
                    byte[] reAudioData = new byte[nAudioDataSize];
                    System.arraycopy(audioData, 32, reAudioData, 0, nAudioDataSize);
                    doAudioPlayer(stFrameHead.getCodec_id(), reAudioData, nAudioDataSize);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            deinitAudioDev();

            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        // 读包变量
        byte[] pRaw = new byte[MAX_AUDIOBUF];

        /**
         * Decoder output for one 320-byte input block.
         */
        byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];

        RealMediaHeader stFrameHead = new RealMediaHeader();

        boolean bPlaying = false;

        /**
         * pRaw holds 5120 / 640 = 8 decoded blocks, so one packet can supply at most 8 × 320 =
         * 2560 input bytes.
         */
        public static final int MAX_AUDIOBUF = 5 * 1024;

        public static final int ADPCM_DECODE_BYTE_SIZE = 640;

        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;

        /**
         * 停止音频播放线程
         */
        public void stopPlay() {
            // Clears bPlaying and waits for run to finish, which includes releasing the audio
            // device.
            bPlaying = false;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        //历史数据处理
        List<byte[]> outList = new ArrayList<byte[]>();

        /**
         * Applies only to playback packets longer than 320 bytes, which are cut into 320-byte
         * slices starting every 348 bytes; the 28 bytes between slices are left out and the slices
         * are joined. For example, 696 bytes give slices at 0 and 348, 640 bytes in all. Each
         * slice needs 320 bytes from its start; otherwise the copy throws, and run logs it and
         * drops the packet. Live packets pass through unchanged.
         */
        private byte[] handlerAudioData(byte[] in_datas,int nAudioDataSize){
            byte[] outs_datas = in_datas;
            if (m_isPlaybackFlag && nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {//历史回放数据
                int send_length = 348;
                int rlength = 0;
                outList.clear();
                while (rlength < nAudioDataSize) {
                    outs_datas = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(in_datas, rlength, outs_datas, 0, ADPCM_ENCODE_BYTE_SIZE);
                    rlength += send_length;
                    outList.add(outs_datas);
                }
                outs_datas = new byte[outList.size()*ADPCM_ENCODE_BYTE_SIZE];
                for(int i = 0, l = outList.size();i < l;i++){
                    byte[] bytes = outList.get(i);
                    System.arraycopy(bytes, 0, outs_datas, i*ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                }
            }
            return outs_datas;
        }

        /**
         * 处理音频数据
         *
         * @param bytAudioData
         * @param nAudioDataSize
         */
        private void doAudioPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {
            // Only G.711 A-law and µ-law are played; other codec ids are ignored. Input is decoded
            // in 320-byte blocks, each adding 640 bytes to pRaw, and the whole result is written
            // to the track at once. For example, 700 bytes give two blocks and 1280 bytes of
            // output; the last 60 bytes are not played.
            switch (nCodecID) {
                case ConstantsCore.ZWP2P_CODECID.AUDIO_G711U:
                case ConstantsCore.ZWP2P_CODECID.AUDIO_G711A:
                    int length;
                    int[] pOutLen = new int[1];
                    int pPos, pDec;
                    // 处理历史回放音频数据处理
                    byte[] outs_datas = handlerAudioData(bytAudioData, nAudioDataSize);

                    length = outs_datas.length;

                    pPos = 0;

                    for (int i = 0; i < (length / ADPCM_ENCODE_BYTE_SIZE); i++) {
                        // Each block is moved to the start of the array, where the decoder takes
                        // its input. The block decoded there before is no longer needed.
                        System.arraycopy(outs_datas, i * ADPCM_ENCODE_BYTE_SIZE, outs_datas, 0, ADPCM_ENCODE_BYTE_SIZE);

                        pDec = pPos;
                        if (nCodecID == ConstantsCore.ZWP2P_CODECID.AUDIO_G711A) {
                            // alaw
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, outs_datas, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (nCodecID == ConstantsCore.ZWP2P_CODECID.AUDIO_G711U) {
                            // ulaw
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, outs_datas, ADPCM_ENCODE_BYTE_SIZE);
                        }
                        System.arraycopy(bufTmp, 0, pRaw, pDec, ADPCM_DECODE_BYTE_SIZE);

                        pPos += ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_AudioTrack.write(pRaw, 0, pPos);
                    break;
            }
        }
    }

    /* start --- 音频播放相关 */
    /**
     * @param sampleRateInHz 采样率
     * @param channel 声道
     * @param dataBit 采样精度
     * @return boolean
     */
    public synchronized boolean initAudioDev(int sampleRateInHz, int channel, int dataBit) {
        // channel 1 selects stereo, anything else mono; dataBit 1 selects 16-bit, anything else
        // 8-bit. Returns false when the track is already open, when the minimum buffer size cannot
        // be computed, or when the track cannot be built. The track uses exactly the minimum
        // buffer size and is already playing on return.
        if (m_bInitAudio) {
            return false;
        }

        int mMinBufSize;

        int channelConfig;

        int audioFormat;

        channelConfig = (channel == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;

        audioFormat = (dataBit == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;

        mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        Log.e(TAG, "--audio, mMinBufSize=" + mMinBufSize);

        if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
            return false;
        }

        try {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }

        m_AudioTrack.play();

        m_bInitAudio = true;

        return true;
    }

    /**
     * 释放音频资源
     */
    public synchronized void deinitAudioDev() {
        // Does nothing unless initAudioDev succeeded. It stops and releases the track so that a
        // later initAudioDev can build a new one.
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
     * 更新画面时间
     *
     * @param lFrameTime
     */
    private void sleepVideoTime(long lFrameTime) {
        // Paces playback so frames are not shown faster than their timestamps. If less wall time
        // has passed since the previous call than the gap between timestamps, it sleeps for the
        // difference, at most 1000 ms. For example, frames 40 ms apart with 10 ms elapsed sleep 30
        // ms. Live frames never sleep, nor does any frame while m_lastFrameTime is still 0, and
        // this timing state is shared by all channels.
        long lTick = System.currentTimeMillis();
        long lTimespan = lTick - m_updateTime;
        long lShowFramespan = lFrameTime - m_lastFrameTime;
        if (m_isPlaybackFlag && 0 != m_lastFrameTime) {
            if (lTimespan < lShowFramespan) {
                lShowFramespan = lShowFramespan - lTimespan;
                long sleepTime = lShowFramespan > 1000 ? 1000 : lShowFramespan;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both marks are updated on every call, live frames included, so the next frame is
        // measured against this one.
        m_updateTime = lTick;
        m_lastFrameTime = lFrameTime;
    }

    /**
     * 清除设备缓存资源
     */
    private void removeAllFIFO(String did){
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its key set would throw ConcurrentModificationException. A key matches when it
        // contains the id as a substring.
        List<String> keyList = new ArrayList<String>();
        for(String key:m_fifoMap.keySet()){
            if(key.contains(did)){
                keyList.add(key);
                FIFODecode decode = m_fifoMap.get(key);
                decode.close();
            }
        }
        for(String key:keyList){
            m_fifoMap.remove(key);
        }
    }


    /**
     * 描述：发送语音数据线程
     */
    class ThreadSendAudio extends Thread {
        /**
         * Created on the first loop pass: 8000 Hz mono 16-bit capture from the microphone with the
         * minimum buffer size.
         */
        private AudioRecord mAudioRecord;
        private byte[] buffer;

        /**
         * Sends talk-back audio until STOP_TALK clears m_sendAudio. The device id comes from the
         * name of the thread held in m_threadSendAudio, the one started last. While isSendAudio is
         * true, each 10 ms pass records one buffer, encodes it as G.711 µ-law, wraps it with
         * TalkHeader and writes it on the audio channel; while it is false the thread idles.
         */
        public void run() {
            int[] out_pOutLen = new int[1];
            boolean first =true;
            String name = m_threadSendAudio.getName();
            String did = name.replace("ThreadSendAudio_", "");
            P2PVO p2pvo = m_didMap.get(did);
            while(m_sendAudio){
                try {
                    Thread.sleep(10);
                    if(first){
                        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        buffer = new byte[bufferSize];
                        first =false;
                    }
                    if (isSendAudio) {
                        mAudioRecord.startRecording();
                        int readSize = mAudioRecord.read(buffer, 0, buffer.length);
                        int v=0;
                        for (int i = 0; i < buffer.length; i++) {
                            // Sum of squared sample bytes; it is divided by readSize only for the
                            // log line below.
                            v += buffer[i] * buffer[i];
                        }
                        Log.e("TAG", "音量现在大小---->>>"+String.valueOf((float)v/readSize));
                        byte[] out_pOutput = new byte[buffer.length];
                        AdpcmCodec.G711U_AudioEncode(out_pOutput, out_pOutLen, buffer, buffer.length);

                        TalkHeader talkHeader = new TalkHeader();
                        byte[] data = talkHeader.getData(out_pOutput, out_pOutLen[0]);
                        PPCS_APIs.PPCS_Write(p2pvo.handleSession, ConstantsCore.CHANNEL_AUDIO, data, data.length);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ThreadSendAudio," + e.toString());
                }
            }
            releaseAudio();
        }

        /**
         * stop throws IllegalStateException if recording never started. That exception is ignored
         * so release still runs.
         */
        private void releaseAudio(){
            if(mAudioRecord != null){
                try {
                    mAudioRecord.stop();
                } catch (IllegalStateException e) {
                }
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

}
