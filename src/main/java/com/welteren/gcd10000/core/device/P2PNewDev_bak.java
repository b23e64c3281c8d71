/*
 * Opens peer-to-peer sessions to devices keyed by DID strings through PPCS_APIs and carries their
 * commands, video and two-way audio. A lazily created singleton keeps one record per DID holding
 * the session handle, registered listeners and stream position state. connectDev opens a session
 * and starts a per-DID thread that reads 16-byte-headed command packets on channel 0 and passes
 * them by reflection to a static receiveCommand. sendCommand writes commands and, depending on the
 * code, updates shared playback flags, claims or frees one of 16 display slots, and queues the DID
 * for streaming. A dispatcher thread started by init spawns one reader per queued DID; the reader
 * decodes video through FfmpegIF for listeners and pushes audio frames into a FIFO that
 * ThreadPlayAudio decodes from G.711 into an AudioTrack. init must run before any stream opens,
 * because the dispatcher fills the slot list with 16 empty entries that addLocation overwrites by
 * index.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

public class P2PNewDev_bak {
    private static final String TAG = P2PNewDev_bak.class.getSimpleName();
    /**
     * Channel numbers passed to PPCS_Read and PPCS_Write: data carries media, IOCTRL carries
     * control frames; commands use channel 0 and talk audio channel 3.
     */
    public static final byte CHANNEL_DATA = 1;
    public static final byte CHANNEL_IOCTRL = 2;
    /**
     * Upper bound for a single PPCS_Read request, while MAX_SIZE_BUF bounds the whole destination
     * buffer that readP2PData assembles.
     */
    public final static int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
    public final static int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
    /**
     * Returned for invalid arguments, unknown DIDs, and a packet that would overflow the
     * destination buffer.
     */
    private final static int RESULT_5000 = -5000;
    private final static int RESULT_DEFAULT = -1;
    /**
     * Size used for every VideoMemory created while decoding a frame.
     */
    private static final int iMaxMainWidth = 1920;
    private static final int iMaxMainHeight = 1080;
    /**
     * 子码流宽度
     */
    private static final int iMaxSubWidth = 1080;
    /**
     * Sub-stream size used for the 16 VideoMemory objects the dispatcher pre-allocates.
     */
    private static final int iMaxSubHeight = 720;

    /**
     * Created on the first call to getInstance and shared by every thread in this class.
     */
    private static P2PNewDev_bak P2PNewDev = null;
    /**
     * One record per DID; connectDev adds entries and reuses them, and disconnectDev removes them
     * after closing the session.
     */
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();
    /**
     * DIDs waiting for a stream reader; addLocation puts at most one copy of a DID, and put blocks
     * while 16 are pending.
     */
    private ArrayBlockingQueue<String> m_didOpenQueue = new ArrayBlockingQueue<String>(16);
    /**
     * Close requests for stream readers; a reader removes its DID from here and stops, so each
     * request ends one reader.
     */
    private Set<String> m_didCloseSet = new LinkedHashSet<String>();
    //View显示顺序,views显示位置编号，分别为0-15位置
    public ArrayList<String> m_locationList = new ArrayList<String>();
    /**
     * Key "DID_channel" recorded when command 205 is sent with mode "6"; cleared when another mode
     * is sent for the same key or when that DID's reader stops.
     */
    public String m_qualityOperate = null;
    /**
     * The null check is not synchronized, so the first call should happen on one thread before
     * others use the instance.
     */
    public static P2PNewDev_bak getInstance() {
        if (P2PNewDev == null) {
            P2PNewDev = new P2PNewDev_bak();
        }
        return P2PNewDev;
    }
    /**
     * Filled by the dispatcher with 16 sub-stream buffers, one per display slot.
     */
    public LinkedList<VideoMemory> m_memoryList = new LinkedList<VideoMemory>();
    //语音播放
    private boolean m_playAudio = false;
    private ThreadPlayAudio m_threadPlayAudio = null;
    // 回放时是否停止播放音频
    private boolean isPlayControl = false;
    // 接受码流
    private boolean m_receiveStream = false;
    private ThreadReceiveStream m_receiveStreamThread = null;
    //发送语音
    private boolean m_sendAudio = false;
    private ThreadSendAudio m_threadSendAudio = null;
    // 发送语音开关
    private boolean isSendAudio = false;
    /**
     * DID used by the next connectDev call; setDid must be called first or connectDev returns
     * -5000.
     */
    private String m_didConnect;

    public void setDid(String m_did) {
        this.m_didConnect = m_did;
    }

    public void setSendAudio(boolean isSendAudio) {
        this.isSendAudio = isSendAudio;
    }

    public void setPlayControl(boolean isPlayControl) {
        this.isPlayControl = isPlayControl;
    }

    /**
     * Each thread is started at most once while its field is non-null, so repeated calls are
     * harmless; deinit nulls the fields so a later init starts fresh threads.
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
     * Only clears the loop flags; the threads are not joined and finish their current sleep before
     * exiting.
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
     * Returns 0 if a session already exists or was just opened, a negative PPCS code on connect
     * failure, and -5000 when no DID is set.
     */
    public int connectDev() {
        int nResult = RESULT_5000;
        Log.i(TAG, "DID=" + m_didConnect + ",start connect device");
        if (Utils.isEmpty(m_didConnect)) {
            return nResult;
        }
        P2PVO p2p = null;
        // Reusing an existing record keeps listeners registered earlier, so a reconnect after
        // reconnectDev notifies the same views.
        if (!m_didMap.containsKey(m_didConnect)) {
            p2p = new P2PVO();
            p2p.did = m_didConnect;
            m_didMap.put(m_didConnect, p2p);
        } else {
            p2p = m_didMap.get(m_didConnect);
        }

        int handle = p2p.handleSession;
        st_PPCS_Session ppcs = p2p.ppcsSession;
        int nResultTest = 1;
        // handleSession below zero means no open session; both reconnectDev and disconnectDev
        // reset it to -1.
        if (handle < 0) {
            // Listener code 1 reports that a connection attempt has started; code 2 with the PPCS
            // error follows on failure.
            updateAVListenerInfo(p2p.did, RESULT_DEFAULT, nResultTest, 0, null);
            int nMax = 0;
            // DIDs whose characters at indexes 1 to 4 read "GLSP" in any case, such as
            // "XGLSP1234", connect through PPCS_ConnectByServer with the fixed server string; all
            // others use PPCS_Connect.
            if (p2p != null && p2p.did != null && p2p.did.length() > 5 && "GLSP".equalsIgnoreCase(p2p.did.substring(1, 5))) {
                nResult = PPCS_APIs.PPCS_ConnectByServer(p2p.did, (byte) 1, nMax, "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
            } else {
                nResult = PPCS_APIs.PPCS_Connect(p2p.did, (byte) 1, nMax);
            }
            if (nResult < 0) {
                Log.e("DevicesManage", "connectDev: connect failed,m_handleSession=" + nResult + ",did=" + m_didConnect);
                updateAVListenerInfo(p2p.did, RESULT_DEFAULT, 2, nResult, null);
                return nResult;
            }

            // An empty session structure; checkStatus later passes it to PPCS_Check to be filled.
            st_PPCS_Session ppcs_sess = new st_PPCS_Session();
            p2p.handleSession = nResult;
            p2p.ppcsSession = ppcs_sess;
            Log.e(TAG, "P2PVO=" + p2p.toString());
            String did = p2p.did;
            m_didMap.put(did, p2p);
            // The receive thread is found by its name "ThreadReceiveAction"+DID, so a thread still
            // alive from an earlier session is reused instead of starting a second reader on the
            // same DID.
            boolean bThreadIsAlive = false;
            Set<Thread> setThreads = Thread.getAllStackTraces().keySet();
            for (Thread thread : setThreads) {
                String name = thread.getName();
                if (name != null && name.equals("ThreadReceiveAction" + did) && thread.isAlive()) {
                    bThreadIsAlive = true;
                }
            }
            if (bThreadIsAlive) {
                return 0;
            }
            ThreadReceiveAction m_pThreadReceive = new ThreadReceiveAction(did);
            m_pThreadReceive.setName("ThreadReceiveAction" + did);
            m_pThreadReceive.start();
        }
        nResult = 0;

        return nResult;
    }

    /**
     * Closes the session but keeps the record and its listeners (clearData), so a later connectDev
     * for the same DID notifies the same listeners; setting the handle to -1 also makes the DID's
     * receive thread leave its loop.
     */
    public void reconnectDev(String... DIDs) {
        if (DIDs == null || DIDs.length <= 0) {
            return;
        }
        Log.i(TAG, "DID=" + m_didConnect + ",Start off connect device");
        for (String did : DIDs) {
            if (m_didMap.containsKey(did)) {
                P2PVO p2p = m_didMap.get(did);
                int handle = p2p.handleSession;
                // Unknown DIDs and records without an open session are skipped silently.
                if (handle >= 0) {
                    //终止所有tunnel的监听状态
                    sendIOCtrl(handle, 2, null, 0);
                    //终止所有tunnel的语音状态
                    sendIOCtrl(handle, 4, null, 0);
                    PPCS_APIs.PPCS_Close(handle);
                    p2p.clearData();
                }
            }
        }
    }

    /**
     * Same shutdown as reconnectDev, but the record and its listeners are discarded, so listeners
     * must register again after the next connectDev.
     */
    public void disconnectDev(String... DIDs) {
        if (DIDs == null || DIDs.length <= 0) {
            return;
        }
        Log.i(TAG, "DID=" + m_didConnect + ",Start off connect device");
        for (String did : DIDs) {
            if (m_didMap.containsKey(did)) {
                P2PVO p2p = m_didMap.get(did);
                int handle = p2p.handleSession;
                if (handle >= 0) {
                    //终止所有tunnel的监听状态
                    sendIOCtrl(handle, 2, null, 0);
                    //终止所有tunnel的语音状态
                    sendIOCtrl(handle, 4, null, 0);
                    PPCS_APIs.PPCS_Close(handle);
                    p2p.clear();
                    m_didMap.remove(p2p.did);
                }
            }
        }
    }

    /**
     * 发送IOControll
     *
     * @param nIOCtrlType 操作命令
     * @param pIOData     信息
     * @param nIODataSize 长度
     * @return 写入结果，参数错误时返回-5000
     */
    public int sendIOCtrl(int handle, int nIOCtrlType, byte pIOData[], int nIODataSize) {
        int nResult;

        if (nIODataSize < 0 || nIOCtrlType < 0) {
            nResult = -5000;
        } else {
            int nIOCtrlDataLength = 8 + nIODataSize;
            byte[] pIOCtrlData = new byte[nIOCtrlDataLength];
            Arrays.fill(pIOCtrlData, (byte) 0);
            byte[] tmp_byteArray = Utils.intToByteArrayLittle(nIODataSize + 4);
            System.arraycopy(tmp_byteArray, 0, pIOCtrlData, 0, 4);
            pIOCtrlData[3] = 3;
            pIOCtrlData[4] = (byte) nIOCtrlType;
            pIOCtrlData[5] = (byte) (nIOCtrlType >>> 8);

            // With null data the size bytes stay zero, but the frame is still 8+nIODataSize bytes
            // long, so callers pass 0 in that case.
            if (pIOData != null) {
                pIOCtrlData[6] = (byte) nIODataSize;
                pIOCtrlData[7] = (byte) (nIODataSize >>> 8);
                System.arraycopy(pIOData, 0, pIOCtrlData, 8, nIODataSize);
            }
            nResult = PPCS_APIs.PPCS_Write(handle, CHANNEL_IOCTRL, pIOCtrlData, pIOCtrlData.length);
        }

        return nResult;
    }

    /**
     * 发送命令字符
     *
     * @param did              did
     * @param nCommandCode     操作命令
     * @param pCommandData     数据
     * @param nCommandDataSize 长度
     * @param params           通道等附加参数
     * @return 写入结果，参数错误时返回-5000
     */
    public int sendCommand(String did, int nCommandCode, byte[] pCommandData, int nCommandDataSize, String... params) {
        int nResult;
        P2PVO p2p = m_didMap.get(did);
        // A DID without a record has no session handle, so nothing is sent and listeners are not
        // told.
        if (p2p == null) {
            nResult = -5000;
        } else if (nCommandDataSize < 0 || nCommandCode < 0) {
            nResult = -5000;
        } else {
            int nCommandHeadDataSize = 16;
            int nCommandDataLength = nCommandHeadDataSize + nCommandDataSize;
            byte[] pCommandHeadData = new byte[nCommandDataLength];
            Arrays.fill(pCommandHeadData, (byte) 0);
            System.arraycopy(Utils.intToByteArrayLittle(0xFF0001A3), 0, pCommandHeadData, 0, 4);
            pCommandHeadData[4] = (byte) nCommandCode;
            pCommandHeadData[5] = (byte) (nCommandCode >>> 8);
            if (pCommandData != null) {
                System.arraycopy(Utils.intToByteArrayLittle(nCommandDataSize), 0, pCommandHeadData, 12, 4);
                System.arraycopy(pCommandData, 0, pCommandHeadData, nCommandHeadDataSize, nCommandDataSize);
            }
            nResult = PPCS_APIs.PPCS_Write(p2p.handleSession, (byte) 0, pCommandHeadData, pCommandHeadData.length);
            if (nResult < 0) {
                updateAVListenerInfo(did, 0, nCommandCode, nResult, "send command failed,did=" + did);
                Log.e(TAG, "send command failed,did=" + did + ",ret=" + nResult);
            }

            // 100/101 open or close a live channel; 402 enters playback with seeking and audio
            // muted; 406 leaves playback; 405 restarts seeking; 407 sets pause from params[0]; 205
            // tracks a quality switch. params[0] is the channel or mask string used for the slot
            // key.
            if (100 == nCommandCode) {
                this.m_isPlaybackPause = false;
                addLocation(did, params);
            } else if (101 == nCommandCode) {
                this.m_isPlaybackPause = false;
                deleteLocation(did, params);
            } else if (402 == nCommandCode) {
                this.m_isPlaybackPause = false;
                this.m_isPlaybackSeek = true;
                this.m_isPlaybackFlag = true;
                this.isPlayControl = true; // 监听线程不播放数据
                addLocation(did, params);
            } else if (406 == nCommandCode) {
                this.m_isPlaybackPause = false;
                this.m_isPlaybackSeek = false;
                this.m_isPlaybackFlag = false;
                this.isPlayControl = true;
                deleteLocation(did, params);
            } else if (405 == nCommandCode) {
                this.m_isPlaybackFlag = true;
                this.m_isPlaybackSeek = true;
            } else if (407 == nCommandCode) {
                if (params != null && params.length > 0) {
                    this.m_isPlaybackPause = Boolean.parseBoolean(params[0]);
                }
            } else if (205 == nCommandCode) {
                // params[0] is the channel and params[1] the quality mode; mode "6" records
                // "DID_channel" as the active switch, and any other mode clears it only if it was
                // recorded for the same key.
                if (params != null && params.length > 1) {
                    String qualityDid = did + "_" + params[0];
                    if (String.valueOf(6).equals(params[1])) {
                        m_qualityOperate = qualityDid;
                    } else if (m_qualityOperate != null && m_qualityOperate.equals(qualityDid)) {
                        m_qualityOperate = null;
                    }
                }
            }

            // Each 104 creates a new sender thread and replaces the field; 106 only clears the
            // flag, which ends every sender that checks it.
            if (104 == nCommandCode) {
                m_sendAudio = true;
                m_threadSendAudio = new ThreadSendAudio();
                m_threadSendAudio.setName("ThreadSendAudio_" + did);
                m_threadSendAudio.start();
            } else if (106 == nCommandCode) {
                m_sendAudio = false;
            }
        }
        return nResult;
    }

    /**
     * 数据读取：命令、码流、语音
     *
     * @param in_iSessionHandle SessionID
     * @param in_bChannel       通道ID
     * @param out_DataBuf       读取的数据 -- 机器码
     * @param in_iDestStartPos  读取buf的开始位置,返回byteArray的的下标
     * @param in_ReadBuff       码流缓冲byte[]，ReadBuff[] 接受时存放
     * @param io_DataSize       需要读取的长度-->出参，真实读取的长度
     * @param in_iTimeOut_ms    读取超时(毫秒)
     * @return 成功返回0，否则返回错误码
     */
    int readP2PData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos, byte[] in_ReadBuff, int[] io_DataSize, int in_iTimeOut_ms) {
        int nRet = 0;             //获取结果
        int tmp_iTotalLength = io_DataSize[0]; // 总长度
        int tmp_iReadLength[] = new int[1];  // 数据长度
        tmp_iReadLength[0] = io_DataSize[0];
        int tmp_iReadSum = 0;   // 读取的总长度
        int tmp_iTimeOutCount = 0; // 超时计数
        // A zero-length request skips the loop and returns 0 with a size of 0.
        while (tmp_iReadSum < tmp_iTotalLength) {
            try {
                //每次读取前休眠1毫秒
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //超过容器容量时，取容器容量值
            if (tmp_iReadLength[0] > MAX_SIZE_READ) {
                tmp_iReadLength[0] = MAX_SIZE_READ;
            }
            //读码流数据
            nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, tmp_iReadLength, in_iTimeOut_ms);
            // -3 is treated as a read timeout and retried; any other negative code stops the read
            // and reports the bytes gathered so far.
            if (nRet < 0 && nRet != -3) {
                io_DataSize[0] = tmp_iReadSum;
                return nRet;
            }
            if (tmp_iReadLength[0] == 0 && -3 == nRet) {
                // The timeout counter is not reset after a successful read, so 1001 empty timeouts
                // in one call, about 10 seconds at a 10 ms read timeout, abort it.
                tmp_iTimeOutCount++;
                if (tmp_iTimeOutCount > 1000) {
                    io_DataSize[0] = tmp_iReadSum;
                    return nRet;
                }
            }
            //未读到数据，重新计算下次读取长度
            if (tmp_iReadLength[0] <= 0) {
                tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                continue;
            }
            // Each read lands at the start of in_ReadBuff and is then appended to the destination,
            // so in_ReadBuff must hold at least MAX_SIZE_READ bytes.
            if (in_iDestStartPos + tmp_iReadSum + tmp_iReadLength[0] <= MAX_SIZE_BUF) {
                // 将读取的数据存到容器中
                System.arraycopy(in_ReadBuff, 0, out_DataBuf, in_iDestStartPos + tmp_iReadSum, tmp_iReadLength[0]);
            } else {
                Log.i(TAG, "====nRecvSize>1024000");
                nRet = -5000;
                return nRet;
            }
            tmp_iReadSum += tmp_iReadLength[0];
            //下一次的读取的长度
            tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
        }
        io_DataSize[0] = tmp_iReadSum;
        nRet = 0;
        return nRet;
    }

    /**
     * 接收命令数据
     */
    class ThreadReceiveAction extends Thread {
        /**
         * Limits header plus body of a single command packet, so bodies above 255984 bytes are
         * rejected.
         */
        private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
        private String did;

        public ThreadReceiveAction(String did) {
            this.did = did;
        }

        // 接受缓存
        int m_head_len;                // 头长度
        int m_body_len;                // 身体长度
        int tmp_iReadLength[] = new int[1]; // 读取到的数据长度
        byte mBodyBuff[] = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];    //存放数据的byteArray。
        byte mDestBuff[] = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];    //数据容器   --  机器码
        byte mReadBuff[] = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];    //码流缓冲byte[]，ReadBuff[] 接受时存放

        /**
         * Zeroes all three buffers before and after each packet, so bytes from a longer earlier
         * packet never show up in a shorter one.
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
         * 通过反射调用 DevicesOperate.receiveCommand
         */
        protected void receiveCommand(String in_strDID, byte in_pData[]) {
            try {
                Class clz = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
                Method method = clz.getMethod("receiveCommand", String.class, byte[].class);
                method.invoke(clz, in_strDID, in_pData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // The record object is captured once; reconnectDev and disconnectDev reach this thread
            // by setting that object's handle to -1.
            P2PVO p2p = m_didMap.get(did);
            if (p2p == null) {
                return;
            }
            while (true) {
                try {
                    sleep(5L);
                    int handle = p2p.handleSession;
                    if (handle == -1) {
                        break;
                    }
                    clear_recv_data();
                    // 读取16字节的头部
                    int tmp_HeadDataLen = 16;
                    tmp_iReadLength[0] = tmp_HeadDataLen;
                    // The 10 ms timeout together with readP2PData's 1000-timeout limit lets the
                    // loop re-check the handle roughly every ten seconds while the line is idle.
                    int nRet = readP2PData(handle, (byte) 0, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);
                    if (nRet == 0) {
                        // 读结果的包体长度
                        int tmp_BodyDataLen = PublicFunction.byteToInt(mDestBuff, 12);
                        // A negative or oversized length means the stream is out of step; the
                        // header is discarded and reading restarts at the next 16 bytes.
                        if (tmp_BodyDataLen < 0 || tmp_BodyDataLen > ZWP2P_MAX_RECV_BUFFER_LENGTH - tmp_HeadDataLen) {
                            Log.e(TAG, "ThreadReceiveAction invalid body length=" + tmp_BodyDataLen + ",did=" + did);
                            clear_recv_data();
                            sleep(1L);
                            continue;
                        }
                        tmp_iReadLength[0] = tmp_BodyDataLen;
                        nRet = readP2PData(handle, (byte) 0, mBodyBuff, 0, mReadBuff, tmp_iReadLength, 10);
                        if (nRet == 0) {
                            // Header and body are joined in mDestBuff so the handler receives one
                            // contiguous packet starting with the header.
                            System.arraycopy(mBodyBuff, 0, mDestBuff, tmp_HeadDataLen, tmp_iReadLength[0]);
                            //解析处理收到的命令
                            receiveCommand(p2p.did, mDestBuff);
                            // 清除数据
                            clear_recv_data();
                        }
                    }
                    sleep(1L);
                } catch (Exception e) {
                    Log.e(TAG, "---ThreadReceive is exit.");
                    continue;
                }
            }
            Log.e(TAG, "---ThreadReceive is exit.");
        }
    }

    /**
     * 读取码流，开启视频
     */
    @SuppressLint("NewApi")
    class ThreadReadStream extends Thread {
        byte[] mReadBuff = new byte[MAX_SIZE_READ]; //码流缓冲byte[]，ReadBuff[] 接受时存放
        /**
         * Frame number of the last accepted frame; set one below the current frame while waiting
         * for the first key frame.
         */
        int iCurrentFrameno = -1; // 当前帧号
        int nCurStreamIOType = 0; // 当前帧的类型（视频、音频）
        int nRet = 0; //call返回值
        RealMediaHeader stRealMediaHeader = new RealMediaHeader(); //码流头部
        /**
         * Both flags stay true until a key frame arrives, so decoding never starts on a P frame.
         */
        boolean bFirstFrame_video = true; //是否首帧
        boolean bFirstSingleFrame_video = true; // 是否首帧,只显示关键帧
        private boolean isReadRun = true;

        @Override
        public void run() {
            String did = Thread.currentThread().getName().replace("ThreadReadStream", "");
            int[] tmp_iReadLength = new int[1];
            while (isReadRun) {
                try {
                    sleep(1L);
                    // Removing the DID consumes the close request, so one request stops exactly
                    // one reader.
                    boolean bClose = m_didCloseSet.remove(did); // 收到关闭请求则退出
                    if (bClose) {
                        isReadRun = false;
                        Log.i(TAG, "ThreadReadStream close stream,DID=" + did);
                        // contains matches the DID anywhere in the "DID_channel" key, so a pending
                        // quality switch for this DID is dropped when its reader stops.
                        if (m_qualityOperate != null && m_qualityOperate.contains(did)) { // 码流量切换
                            m_qualityOperate = null;
                        }
                    } else {
                        P2PVO p2p = m_didMap.get(did);
                        if (p2p != null) {
                            int handle = p2p.handleSession; //获取sessionID
                            // A new buffer is allocated for every packet before the header is read
                            // into it.
                            byte[] mDestBuff = new byte[MAX_SIZE_BUF];
                            // The 32-byte media header is read with a 10 ms timeout and the body
                            // is then appended at offset 32 with a 2000 ms timeout, using the
                            // length the header reports.
                            tmp_iReadLength[0] = 32;
                            nRet = readP2PData(handle, CHANNEL_DATA, mDestBuff, 0, mReadBuff, tmp_iReadLength, 10);
                            if (nRet == 0) {
                                stRealMediaHeader.setData(mDestBuff);
                                nCurStreamIOType = stRealMediaHeader.getStreamIOType();
                                // 读取数据
                                tmp_iReadLength[0] = stRealMediaHeader.getMedia_length();
                                nRet = readP2PData(handle, CHANNEL_DATA, mDestBuff, 32, mReadBuff, tmp_iReadLength, 2000);
                                if (nRet == 0 && tmp_iReadLength[0] > 0 && tmp_iReadLength[0] < MAX_SIZE_BUF) {
                                    final int sync_code = stRealMediaHeader.getSync_code();
                                    // Outside playback, packets without sync code 0xFF0001A5 are
                                    // skipped; in playback mode every packet passes.
                                    if (sync_code != 0xFF0001A5 && !m_isPlaybackFlag) { //是否接收到正确的码流头和是否在回放模式里面
                                        Log.i(TAG, "ThreadReadStream,no play back data,sync_code=" + sync_code);
                                        continue;
                                    }
                                    // IO type 2 is audio and goes to the FIFO with its 32-byte
                                    // header still in front; type 1 is video, moved to offset 0
                                    // before decoding; other types are ignored.
                                    if (nCurStreamIOType == 2) {
                                        m_fifoAudio.addLast(mDestBuff, tmp_iReadLength[0] + 32);
                                    } else if (nCurStreamIOType == 1) {
                                        System.arraycopy(mDestBuff, 32, mDestBuff, 0, tmp_iReadLength[0]);
                                        doVideoData(p2p, mDestBuff, tmp_iReadLength[0]);// 视频数据解码
                                    }
                                }
                            }
                            sleep(1L);
                        } else {
                            // A record removed by disconnectDev ends this reader.
                            isReadRun = false;
                            Log.i(TAG, "ThreadReadStream P2PVO is null,0006,DID=" + did);
                            if (m_qualityOperate != null && m_qualityOperate.contains(did)) { // 码流量切换
                                m_qualityOperate = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }

        /**
         * 解码到内存
         *
         * @param p2p
         * @param pAVData
         * @param nAVDataSize
         */
        @SuppressLint("SimpleDateFormat")
        private void doVideoData(P2PVO p2p, byte[] pAVData, int nAVDataSize) {
            int[] arrayBmapSize = new int[4];
            String DID = p2p.did;
            int channel = stRealMediaHeader.getChannel();

            // The first reserved header byte is the stream position; a change marks frames from a
            // new position after a seek or switch.
            int position = stRealMediaHeader.getResevered()[0];

            String channels = DID + "_" + channel;

            int location = m_locationList.indexOf(channels);
            int m_backPosition = p2p.backPosition;
            // While seeking, frames from the position already seen (above 0) are dropped; the
            // first frame from a new position is stored in backPosition and ends the seek.
            if (m_isPlaybackFlag) {
                if (m_isPlaybackSeek && m_backPosition > 0 && m_backPosition == position) {
                    return;
                }
                if (m_backPosition != position) {
                    p2p.backPosition = position;
                    m_isPlaybackSeek = false;
                }
            }
            if (-1 != location && !(m_isPlaybackFlag && m_isPlaybackPause)) {
                // Bytes are summed while under 1000 ms have passed; the next frame reports KB/s
                // and restarts the window. Example: 256000 bytes in a 1000 ms window gives
                // 256000*1000/1024/1000 = 250. Every other frame reports 0.
                int codeRate = 0;
                if (0 != m_lastTimeMillis[location]) {
                    long lTimeDiff = System.currentTimeMillis() - m_lastTimeMillis[location];
                    if (lTimeDiff < 1000) {
                        m_dataSizes[location] += nAVDataSize;
                    } else {
                        codeRate = (int) (m_dataSizes[location] * 1000 / 1024 / lTimeDiff);
                        m_lastTimeMillis[location] = 0;
                        m_dataSizes[location] = 0;
                    }
                } else {
                    m_lastTimeMillis[location] = System.currentTimeMillis();
                    m_dataSizes[location] = nAVDataSize;
                }
                int frametype = stRealMediaHeader.getFrametype(); // 获取帧类型
                // Only codec ids 0 and 78 are decoded; other codecs are dropped.
                switch (stRealMediaHeader.getCodec_id()) {
                    // 根据CODEC_ID,取到des里面的ByteArray，根据ByteArray去解码
                    case 0:
                    case 78:
                        // Frame type 1 is a key frame; until the first one arrives, every other
                        // frame is dropped.
                        if (bFirstFrame_video && frametype != 1) {// FrameType 0 P帧,1关键帧,2语音
                            iCurrentFrameno = stRealMediaHeader.getFrameno() - 1;
                            break;
                        } else {
                            iCurrentFrameno = stRealMediaHeader.getFrameno();
                            bFirstFrame_video = false;
                            int nFrameSize = stRealMediaHeader.getMedia_length();
                            // The loop body runs once per frame, because nFrameSize is set to 0 at
                            // its end.
                            while (nFrameSize > 0) {
                                //解码数据
                                int len = -1;
                                try {
                                    // 获取分辨率大小，存在srcWidth及srcHeight中
                                    FfmpegIF.DecodingSizeWithStringChannel(String.valueOf(location), arrayBmapSize, pAVData, nFrameSize, frametype);
                                    int decodedWidth = arrayBmapSize[0];
                                    int decodedHeight = arrayBmapSize[1];
                                    VideoMemory memory = new VideoMemory(iMaxMainWidth, iMaxMainHeight);
                                    int positionId = p2p.curPosition;
                                    // Outside playback a new position drops this frame and records
                                    // the position, so decoding resumes with the next frame from
                                    // that position.
                                    if (position != positionId && !m_isPlaybackFlag) {
                                        p2p.curPosition = position;
                                        break;
                                    }
                                    //正式解码
                                    len = FfmpegIF.DecodingNewWithStringChannel(String.valueOf(location), memory.out_datas, pAVData, nFrameSize, memory.out_4para);
                                    if (memory.out_datas.length > memory.bmpSizeInBytes) {
                                        continue;
                                    }
                                    if (len <= 0) {
                                        Log.e(TAG, "no activityData");
                                        break;
                                    }

                                    //判断收到的码流分辨率与已存在分辨率是否一致，如果不一致，则把当前码流的分辨率设置为现有分辨率
                                    if (memory.out_4para[0] > 0) {
                                        if (memory.out_4para[0] != memory.m_width) {
                                            int width = memory.out_4para[0];
                                            int height = memory.out_4para[1];
                                            memory.m_width = width;
                                            memory.m_height = height;
                                            memory.bmpSizeInBytes = memory.m_width * memory.m_height * 2;
                                            memory.bmpLast = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                        }
                                    }

                                    //控制当前帧的显示时间
                                    long nTimestamp = stRealMediaHeader.getTv_msec() + stRealMediaHeader.getTv_sec() * 1000L;
                                    sleepVideoTime(nTimestamp);

                                    //将解码后的数据通知界面
                                    updateAVListenerMoreVAInfo(DID, channel, pAVData, nFrameSize, frametype, memory.m_width, memory.m_height);
                                    memory.bmp565Buffer.rewind(); // 每次新用时必须重置指针
                                    memory.bmpLast.copyPixelsFromBuffer(memory.bmp565Buffer);
                                    updateAVListenerMoreVFrame(DID, channel, memory.bmpLast);
                                    updateMoreDataAVInfoDate(DID, channel, stRealMediaHeader.getTv_sec(), (byte) position, codeRate);

                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                                nFrameSize = 0;
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 解码到内存
         *
         * @param p2p
         * @param pAVData
         * @param nAVDataSize
         */
        private void doSingleVideoData(P2PVO p2p, byte[] pAVData, int nAVDataSize) {
            String DID = p2p.did;
            int channel = stRealMediaHeader.getChannel();

            int position = stRealMediaHeader.getResevered()[0];

            String channels = DID + "_" + channel;
            int location = m_locationList.indexOf(channels);
            if (-1 != location) {
                int codeRate = 0;
                if (0 != m_lastTimeMillis[location]) {
                    long lTimeDiff = System.currentTimeMillis() - m_lastTimeMillis[location];
                    if (lTimeDiff < 1000) {
                        m_dataSizes[location] += nAVDataSize;
                    } else {
                        codeRate = (int) (m_dataSizes[location] * 1000 / 1024 / lTimeDiff);
                        m_lastTimeMillis[location] = 0;
                        m_dataSizes[location] = 0;
                    }
                } else {
                    m_lastTimeMillis[location] = System.currentTimeMillis();
                    m_dataSizes[location] = nAVDataSize;
                }
                int frametype = stRealMediaHeader.getFrametype(); // 获取帧类型
                switch (stRealMediaHeader.getCodec_id()) {
                    // 根据CODEC_ID,取到des里面的ByteArray，根据ByteArray去解码
                    case 0:
                    case 78:
                        // Drops frames until the first key frame, using its own first-frame flag
                        // separate from doVideoData.
                        if (bFirstSingleFrame_video && frametype != 1) {// FrameType 0 P帧,1关键帧,2语音
                            iCurrentFrameno = stRealMediaHeader.getFrameno() - 1;
                            break;
                        } else {
                            iCurrentFrameno = stRealMediaHeader.getFrameno();
                            bFirstSingleFrame_video = false;
                            int nFrameSize = stRealMediaHeader.getMedia_length();
                            while (nFrameSize > 0) {
                                //解码数据
                                int len = -1;
                                try {
                                    //正式解码
                                    VideoMemory memory = new VideoMemory(iMaxMainWidth, iMaxMainHeight);
                                    int positionId = p2p.curPosition;
                                    // Outside playback a new position drops this frame and records
                                    // the position for the next one.
                                    if (position != positionId && !m_isPlaybackFlag) {
                                        p2p.curPosition = position;
                                        break;
                                    }
                                    len = FfmpegIF.DecodingNew(memory.out_datas, pAVData, nFrameSize, memory.out_4para);
                                    if (memory.out_datas.length > memory.bmpSizeInBytes) {
                                        continue;
                                    }
                                    if (len <= 0) {
                                        Log.e(TAG, "no activityData");
                                        break;
                                    } else {
                                        //判断收到的码流分辨率与已存在分辨率是否一致，如果不一致，则把当前码流的分辨率设置为现有分辨率
                                        if (memory.out_4para[0] > 0) {
                                            if (memory.out_4para[0] != memory.m_width) {
                                                int width = memory.out_4para[0];
                                                int height = memory.out_4para[1];
                                                memory.m_width = width;
                                                memory.m_height = height;
                                                memory.bmpSizeInBytes = memory.m_width * memory.m_height * 2;
                                                memory.bmpLast = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                            }
                                        }
                                        //控制当前帧的显示时间
                                        long nTimestamp = stRealMediaHeader.getTv_msec() + stRealMediaHeader.getTv_sec() * 1000L;
                                        sleepVideoTime(nTimestamp);

                                        //将解码后的数据通知界面
                                        updateAVListenerMoreVAInfo(DID, channel, pAVData, nFrameSize, frametype, memory.m_width, memory.m_height);
                                        memory.bmp565Buffer.rewind(); // 每次新用时必须重置指针
                                        memory.bmpLast.copyPixelsFromBuffer(memory.bmp565Buffer);

                                        updateAVListenerMoreVFrame(DID, channel, memory.bmpLast);
                                        updateMoreDataAVInfoDate(DID, channel, stRealMediaHeader.getTv_sec(), (byte) position, codeRate);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString(), e);
                                }
                                nFrameSize = 0;
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 发送音频
     */
    class ThreadSendAudio extends Thread {
        private AudioRecord mAudioRecord;
        private byte[] buffer;

        @Override
        public void run() {
            byte out_pOutput[];         //输出参数
            int out_pOutLen[] = new int[1];        //输出参数长度
            boolean first = true;
            // The DID comes from the name of the sender most recently stored in m_threadSendAudio,
            // set to "ThreadSendAudio_"+DID by sendCommand.
            String did = m_threadSendAudio.getName().replace("ThreadSendAudio_", "");
            P2PVO p2p = m_didMap.get(did);
            while (m_sendAudio) {
                try {
                    sleep(20L);
                    TalkHeader talkHeader;
                    int bufferSize;
                    byte[] data;
                    // The recorder is created on the first pass, after the DID lookup, with the
                    // minimum buffer size the platform reports.
                    if (first) {
                        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        buffer = new byte[bufferSize];
                        first = false;
                    }
                    if (isSendAudio) {    //判断可以发送语音
                        mAudioRecord.startRecording();
                        int readSize = mAudioRecord.read(buffer, 0, buffer.length);
                        // Sum of squared samples over the read size, logged as a loudness figure.
                        int v = 0;
                        for (int i = 0; i < buffer.length; i++) {
                            v += (buffer[i] * buffer[i]);
                        }
                        Log.e("TAG","音量现在大小---->>>" +  String.valueOf(v / (float) readSize));
                        out_pOutput = new byte[buffer.length];
                        // The output buffer matches the input size; the encoder's real output
                        // length comes back in out_pOutLen[0].
                        AdpcmCodec.G711U_AudioEncode(out_pOutput, out_pOutLen, buffer, buffer.length);
                        talkHeader = new TalkHeader();
                        data = talkHeader.getData(out_pOutput, out_pOutLen[0]);
                        PPCS_APIs.PPCS_Write(p2p.handleSession, (byte) 3, data, data.length);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ThreadSendAudio," + e.toString());
                }
            }
            // The recorder is stopped and released only after m_sendAudio goes false.
            releaseAudio();
        }

        private void releaseAudio() {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    /**
     * Dispatcher: first sizes the shared 16-slot structures, then every 5 ms takes one queued DID
     * and starts its stream reader.
     */
    class ThreadReceiveStream extends Thread {

        @Override
        public void run() {
            // Adds 16 empty keys, buffers and counters; addLocation and the rate code index these
            // slots, so they must exist before any stream command is sent.
            for (int i = 0; i < 16; ++i) {
                unusedReadBuffList.add(new byte[MAX_SIZE_BUF]);
                m_locationList.add("");
                m_memoryList.add(new VideoMemory(iMaxSubWidth, iMaxSubHeight));
                m_lastTimeMillis[i] = 0;
                m_dataSizes[i] = 0;
            }
            while (m_receiveStream) {
                try {
                    sleep(5L);
                    String did = m_didOpenQueue.poll();
                    if (did != null) {
                        Log.i(TAG, "ThreadReadStream open device,0004,DID=" + did);
                        Set<Thread> setThreads = Thread.getAllStackTraces().keySet();
                        String tname = "ThreadReadStream" + did;
                        // If a reader for the DID is still alive, a close request is queued for it
                        // before the new reader starts.
                        for (Thread thread : setThreads) {
                            String name = thread.getName();
                            if (name.equals(tname) && thread.isAlive()) {
                                m_didCloseSet.add(did);
                            }
                        }
                        Log.i(TAG, "ThreadReadStream data decode start,0005,DID=" + did);
                        ThreadReadStream m_pThreadReadStream = new ThreadReadStream();
                        m_pThreadReadStream.setName("ThreadReadStream" + did);
                        m_pThreadReadStream.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "streamData," + e.toString(), e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-device record: DID, PPCS session handle (-1 when closed), session structure, listeners,
     * and live and playback stream positions.
     */
    class P2PVO implements Serializable {

        private static final long serialVersionUID = -4742548729710406686L;

        public P2PVO() {
            super();
        }

        public P2PVO(String did, int handleSession, st_PPCS_Session ppcsSession) {
            super();
            this.did = did;
            this.handleSession = handleSession;
            this.ppcsSession = ppcsSession;
        }

        public String did;
        /**
         * -1 means no session; connectDev opens one only while this is negative, and the receive
         * thread stops when it returns to -1.
         */
        public int handleSession = -1;
        public st_PPCS_Session ppcsSession;
        public LinkedList<IAVListener> avListeners = new LinkedList<IAVListener>();
        public boolean isStream = false;
        /**
         * Last live stream position seen; a change causes one frame to be dropped.
         */
        public int curPosition = 0;
        /**
         * Position stored during playback seek; frames matching it are dropped until a new one
         * arrives.
         */
        public int backPosition = 0;
        public int quality = 0;

        /**
         * 只是清除session，不清除其他
         */
        public void clearData() {
            this.handleSession = -1;
            this.ppcsSession = null;
        }

        /**
         * Also clears listeners, used when the record is discarded.
         */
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
        public boolean equals(Object obj) {
            if (did == null || obj == null) {
                return false;
            }
            P2PVO p2p = (P2PVO) obj;
            if (did.equals(p2p.did)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 音频解码、播放
     *
     */
    class ThreadPlayAudio extends Thread {
        /**
         * Decoded output buffer of 102400 bytes, room for 160 decoded blocks of 640 bytes.
         */
        public static final int MAX_AUDIOBUF = 1024 * 100;
        byte[] pRaw = new byte[MAX_AUDIOBUF]; // byte[] pRaw 输出 解码后的数据
        /**
         * G.711 turns each input byte into one 16-bit sample, so 320 encoded bytes become 640 PCM
         * bytes.
         */
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public static final int ADPCM_DECODE_BYTE_SIZE = ADPCM_ENCODE_BYTE_SIZE * 2;
        byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];//每次存放解码后的数据，存入pRaw中进行播放
        RealMediaHeader stFrameHead = new RealMediaHeader();
        boolean bPlaying = false;

        @Override
        public void run() {
            byte[] bytAudioData = new byte[1];
            boolean bFirst = true;                                      //是否在首次
            int nAudioDataSize;
            bPlaying = true;
            // Frames queued before the player started are discarded.
            m_fifoAudio.removeAll();

            //判断是否播放，且是否播放音频
            while (m_playAudio && bPlaying) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (m_fifoAudio.isEmpty()) {
                    continue;
                }
                byte[] bytData = (byte[]) m_fifoAudio.removeHead(); //取出数据
                // In playback mode with isPlayControl set, frames are taken off the queue and
                // dropped, so the queue does not grow while muted.
                if (m_isPlaybackFlag && isPlayControl || bytData == null) {
                    continue;
                }

                //是否需要初始化音频配置
                if (bFirst) {
                    //初始化音频
                    boolean bRet = initAudioDev(8000, 0, 1);
                    if (bRet) {
                        bFirst = false;
                        m_AudioTrack.play();
                    }
                    Log.e(TAG, "--initAudioDev(.)=" + bRet);
                }
                stFrameHead.setData(bytData);

                // Everything after the 32-byte header is treated as encoded audio.
                nAudioDataSize = bytData.length - 32;
                System.arraycopy(bytData, 32, bytData, 0, nAudioDataSize);

                doAudioThreadPlayer(stFrameHead.getCodec_id(), bytData, nAudioDataSize);
            }
            // 关闭自己的AudioDec
            deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Clears the loop flag and waits for the thread to close its AudioTrack and exit.
         */
        public void stopPlay() {
            bPlaying = false;
            if (this.isAlive()) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 这里是播放声音的操作
         *
         * @param nCodecID
         * @param bytAudioData
         * @param nAudioDataSize
         */
        private void doAudioThreadPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {
            switch (nCodecID) {
                case 137: // G711U
                case 138: // G711A
                    int[] pOutLen = new int[1];
                    int nSize = 0;
                    int nLeft;
                    for (int i = 0; i < nAudioDataSize / ADPCM_ENCODE_BYTE_SIZE; i++) {
                        nLeft = nAudioDataSize - (i * ADPCM_ENCODE_BYTE_SIZE);
                        // The first block is already at offset 0; each later pass shifts the rest
                        // down by 320 so the next block starts at offset 0.
                        System.arraycopy(bytAudioData, (i == 0 ? 0 : ADPCM_ENCODE_BYTE_SIZE), bytAudioData, 0, nLeft);
                        if (nCodecID == 138) { //解码
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (nCodecID == 137) {
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
                        }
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

    /**
     * 管理音频
     */
    private boolean m_bInitAudio = false;
    /**
     * Filled by stream readers and drained by ThreadPlayAudio; each entry still starts with its
     * 32-byte media header.
     */
    private FIFO m_fifoAudio = new FIFO(); // 存放通过readP2P读取的数据，存储的包含32字节的数据头
    private AudioTrack m_AudioTrack = null;

    public void clearAudioData() {
        if (m_fifoAudio != null)
            m_fifoAudio.removeAll();
    }

    /**
     * 初始化音频，开启音频
     *
     * @param sampleRateInHz 采样率
     * @param channel        音轨 单声道(0)、立体声(1)
     * @param dataBit        采样大小 8bit(0)、16bit(1)
     * @return 是否初始化成功
     */
    public synchronized boolean initAudioDev(int sampleRateInHz, int channel, int dataBit) {
        if (m_bInitAudio) {
            return false;
        }

        //初始化AudioTrack所需要的参数
        //通道配置
        int channelConfig;
        if (channel == 1)
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        else
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

        //采样精度：计算采样大小
        int sampleSize;
        if (dataBit == 1)
            sampleSize = AudioFormat.ENCODING_PCM_16BIT;
        else
            sampleSize = AudioFormat.ENCODING_PCM_8BIT;

        // 计算最小缓冲区
        int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, sampleSize);

        Log.e(TAG, "--audio, mMinBufSize=" + mMinBufSize);
        // getMinBufferSize reports an unsupported rate, channel or encoding through these error
        // values instead of throwing.
        if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
            return false;
        }

        //创建AudioTrack
        try {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, sampleSize, mMinBufSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        m_AudioTrack.play();

        m_bInitAudio = true;
        return true;
    }

    /**
     * 释放管理音频对象
     */
    public synchronized void deinitAudioDev() {
        if (m_bInitAudio) {
            if (m_AudioTrack != null) {
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
            }
            m_bInitAudio = false;
        }
    }

    /**
     * Pool of MAX_SIZE_BUF buffers, 16 of them added by the dispatcher; allocateMemory moves the
     * head buffer to the used list and returns null when none is left.
     */
    public List<byte[]> unusedReadBuffList = new ArrayList<byte[]>(); // 存放可以使用的byte[]
    public List<byte[]> usedReadBuffList = new ArrayList<byte[]>(); // 存放已经使用的byte[]

    /**
     * 分配块
     *
     * @return 可用的块，没有时返回null
     */
    public synchronized byte[] allocateMemory() {
        synchronized (unusedReadBuffList) {
            byte[] tmp = null;
            if (!unusedReadBuffList.isEmpty()) {
                usedReadBuffList.add(unusedReadBuffList.get(0));
                tmp = unusedReadBuffList.remove(0);
            }
            return tmp;
        }
    }

    /**
     * 释放使用的块(回收)
     *
     * @param arryReadBuff
     */
    public synchronized void freeMemory(byte[] arryReadBuff) {
        // Only buffers handed out by allocateMemory are taken back; the list check uses equals,
        // which is identity for arrays.
        if (usedReadBuffList.contains(arryReadBuff)) {
            unusedReadBuffList.add(arryReadBuff);
            usedReadBuffList.remove(arryReadBuff);
        }
    }

    /**
     * Returns -5000 for an unknown DID, otherwise the PPCS_Check result, which also fills the
     * record's session structure.
     */
    public synchronized int checkStatus(String m_did) {
        int checkData = 0; //返回值
        if (!m_didMap.containsKey(m_did)) {
            checkData = -5000;
        } else {

            P2PVO p2p = m_didMap.get(m_did);
            int handleSession = p2p.handleSession;
            st_PPCS_Session st_PPCS_Session = p2p.ppcsSession;
            checkData = PPCS_APIs.PPCS_Check(handleSession, st_PPCS_Session);
            Log.e(TAG, "check status m_did= " + m_did + ",result=" + checkData);
        }
        return checkData;
    }

    /**
     * Registering has no effect until connectDev has created the DID's record; a listener already
     * present is not added twice.
     */
    public void regAVListener(String m_did, IAVListener listener) {
        P2PVO p2p = m_didMap.get(m_did);
        if (p2p != null) {
            synchronized (p2p.avListeners) {
                if (!p2p.avListeners.contains(listener)) {
                    p2p.avListeners.addLast(listener);
                }
            }
        }
    }

    public void unregAVListener(String m_did, IAVListener listener) {
        P2PVO p2p = m_didMap.get(m_did);
        if (p2p != null) {
            synchronized (p2p.avListeners) {
                p2p.avListeners.remove(listener);
            }
        }
    }

    /**
     * Listeners are called in registration order while the list is locked, so registering or
     * unregistering from another thread waits until they all return.
     */
    public void updateAVListenerInfo(String strDID, int channel, int codeInfo, int errCode, String strInfo) {
        P2PVO p2p = m_didMap.get(strDID);
        if (p2p != null) {
            synchronized (p2p.avListeners) {
                for (IAVListener listener : p2p.avListeners) {
                    listener.updateAVInfo(strDID, channel, codeInfo, errCode, strInfo);
                }
            }
        }
    }

    public void updateAVListenerMoreVFrame(String did, int channel, Bitmap bmp) {
        P2PVO p2p = m_didMap.get(did);
        if (p2p != null) {
            synchronized (p2p) {
                synchronized (p2p.avListeners) {
                    for (IAVListener listener : p2p.avListeners) {
                    }
                }
            }
        }
    }

    /**
     * Passes the encoded frame with its decoded width and height; the last argument is always 0.
     */
    public void updateAVListenerMoreVAInfo(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth, int bmpHeight) {
        P2PVO p2p = m_didMap.get(did);
        if (p2p != null) {
            synchronized (p2p.avListeners) {
                for (IAVListener listener : p2p.avListeners) {
                    listener.updateMoreDataAVInfo(did, channel, datas, nAVDataSize, iAVFlag, bmpWidth, bmpHeight, 0);
                }
            }
        }
    }

    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId, int codeRate) {
        P2PVO p2p = m_didMap.get(did);
        if (p2p != null) {
            synchronized (p2p.avListeners) {
                for (IAVListener listener : p2p.avListeners) {
                    listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId, codeRate);
                }
            }
        }
    }

    /**
     * Device timestamp and wall-clock time of the previously shown frame, used to pace playback.
     */
    private long m_lastFrameTime = 0;
    private long m_updateTime = 0;
    /**
     * Shared by the command caller and every reader: playback mode, seeking to a new position, and
     * paused.
     */
    private boolean m_isPlaybackFlag = false;
    private boolean m_isPlaybackSeek = false;
    private boolean m_isPlaybackPause = false;

    // 每个显示位置的码率统计
    long[] m_lastTimeMillis = new long[16];
    int[] m_dataSizes = new int[16];

    /**
     * Only in playback, sleeps so the wall-clock gap between frames matches their timestamp gap,
     * at most 1000 ms. Example: last frame ts 10000, this one 10040, called 15 ms later, so it
     * sleeps 25 ms. The first frame does not sleep.
     */
    private void sleepVideoTime(long lFrameTime) {
        long lTick = System.currentTimeMillis();
        long lTimespan = lTick - m_updateTime; // 上一帧和当前帧的时间差
        long lShowFramespan = lFrameTime - m_lastFrameTime; // 在回放状态下当前的帧的差值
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
        this.m_updateTime = lTick;
        this.m_lastFrameTime = lFrameTime;
    }

    // 添加View显示顺序和View显示位置，位置为0-15
    private int location = 0;

    /**
     * View显示顺序和位置
     *
     * @param did
     * @param params 通道
     */
    private void addLocation(String did, String... params) {
        try {
            String channels = "0";
            if (params != null && params.length > 0) {
                channels = params[0];
            }
            String key = did + "_" + channels;
            if (addChannel(did, key) && !m_locationList.contains(key)) {
                if (location == 16) { // 循环添加顺序0-15范围
                    location = 0;
                }
                Log.i(TAG, "addChannel location=" + location + ",key=" + key);
                m_locationList.set(location++, key);//添加顺序
            }
            if (!m_didOpenQueue.contains(did)) { //加入待打开的did队列
                m_didOpenQueue.put(did);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Frees the key's slot, or each masked channel's slot, then queues a close for the DID's
     * reader only if no remaining slot key contains the DID.
     */
    private void deleteLocation(String did, String... params) {
        try {
            String channels = "0";
            if (params != null && params.length > 0) {
                channels = params[0];
            }
            String key = did + "_" + channels;
            if (deleteChannel(did, key)) {
                int index = m_locationList.indexOf(key);
                if (index > -1) {
                    m_locationList.set(index, "");
                }
            }
            // 判断设备是否还有显示中的通道
            boolean isDeleteDid = false;
            for (String temp : m_locationList) {
                if (temp.contains(did)) {
                    isDeleteDid = true;
                }
            }
            if (isDeleteDid) {
                return;
            } else {
                Set<Thread> setThreads = Thread.getAllStackTraces().keySet();
                String tname = "ThreadReadStream" + did;
                for (Thread thread : setThreads) {
                    String name = thread.getName();
                    if (name.equals(tname) && thread.isAlive()) {
                        m_didCloseSet.add(did);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Plain keys return true so the caller stores the key itself. For "DID_mask0101" the rest
     * after "DID_mask" is "0101"; each '1' at index j stores "DID_j", here DID_1 and DID_3, and
     * false stops the mask key itself from being stored.
     */
    private boolean addChannel(String did, String key) {
        boolean res = false;
        if (key == null || "".equals(key) || !key.contains("mask")) {
            res = true;
        } else {
            String val = key.replace(did + "_mask", "");
            String channel = null;
            for (int j = 0; j < val.length(); j++) {
                channel = val.substring(j, j + 1);
                if ("1".equals(channel)
                        && !m_locationList.contains(did + "_" + j)) {
                    if (location == 16) { // 循环添加顺序0-15范围
                        location = 0;
                    }
                    Log.i(TAG, "addChannel location=" + location + ",key="
                            + did + "_" + j);
                    m_locationList.set(location++, did + "_" + j);
                }
            }
        }
        return res;
    }

    /**
     * Mirrors addChannel: a mask key clears the slot of each channel whose digit is '1' and
     * returns false so the caller does not look for the mask key; plain keys return true.
     */
    private boolean deleteChannel(String did, String key) {
        boolean res = true;
        if (key == null || "".equals(key) || !key.contains("mask")) {
            res = true;
        } else {
            String val = key.replace(did + "_mask", "");
            int index = 0;
            String channel = null;
            for (int j = 0; j < val.length(); j++) {
                channel = val.substring(j, j + 1);
                if ("1".equals(channel)) {
                    index = m_locationList.indexOf(did + "_" + j);
                    if (index > -1) {
                        m_locationList.set(index, "");
                    }
                }
            }
            res = false;
        }
        return res;
    }
}
