/*
 * Keeps a fixed pool of nine DecodeVideoThread workers and binds one to each open stream.
 * openStream binds a thread to the key made by joining the device id and channel, addVideoData
 * appends frames to that thread's FIFO, and closeStream returns the thread to the free list. All
 * pool threads are created once in the private constructor reached through getInstance, and the
 * bulk reset methods touch every thread, bound or free.
 */
package com.welteren.gcd10000.core.global;

import android.util.Log;

import com.welteren.gcd10000.core.device.P2PDev;
import com.welteren.gcd10000.core.thread.DecodeVideoThread;
import com.welteren.gcd10000.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名 DecodeVideoManage
 * 描述 视频硬解线程管理器
 */
public class DecodeVideoManage {
    /**
     * volatile so that the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile DecodeVideoManage    manager               = null;
    /**
     * Holds all nine threads; the free list and the used map split them between them, moved by
     * openStream and closeStream.
     */
    private        List<DecodeVideoThread>       listDecodeVideoThread = null;
    private        List<DecodeVideoThread>       listUnusedDecodeVideoThread = null;
    private        Map<String, DecodeVideoThread> mapUsedDecodeVideoThread      = null;
    /**
     * Pool size; once every thread is bound, openStream for a new key binds nothing.
     */
    public static final int DECODE_MAX = 9;
    
    /**
     * 获取管理器
     * 
     * @return 管理器
     */
    public static DecodeVideoManage getInstance() {
        if (null == manager) {
            synchronized (DecodeVideoManage.class) {
                // The second check inside the lock stops two callers that both passed the first
                // check from building two pools.
                if (null == manager) {
                    manager = new DecodeVideoManage();
                }
            }
        }
        return manager;
    }
    
    /**
     * 私有构造函数，此处初始化变量，创建线程并启动
     */
    private DecodeVideoManage() {
        this.listDecodeVideoThread = new ArrayList<DecodeVideoThread>();
        this.listUnusedDecodeVideoThread = new ArrayList<DecodeVideoThread>();
        this.mapUsedDecodeVideoThread = new HashMap<String, DecodeVideoThread>();
        if (this.listDecodeVideoThread.isEmpty()) {
            for (int i = 0; i < DECODE_MAX; i++ ) {
                DecodeVideoThread tmp_decodeVideoThread = new DecodeVideoThread();
                tmp_decodeVideoThread.iIndex = i;
                try {
                    // Waits 10 ms before each go() call, so building the pool takes at least about
                    // 90 ms; an interrupt only prints the trace and the loop goes on.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tmp_decodeVideoThread.go();
                this.listDecodeVideoThread.add(tmp_decodeVideoThread);
                this.listUnusedDecodeVideoThread.add(tmp_decodeVideoThread);
            }
        }
    }
    /**
     * Clears every thread's FIFO and marks it to wait for a first frame again, whether the thread
     * is bound or free.
     */
    public void stopDecode(Boolean bIsStop){
        for(int i =0;i<listDecodeVideoThread.size();i++){
            listDecodeVideoThread.get(i).videoFifo.removeAll();
            listDecodeVideoThread.get(i).bIsFirstFrame = true;
        }
    }
    public synchronized void resetPositionId(){
    	for(int i =0;i<listDecodeVideoThread.size();i++){
    		listDecodeVideoThread.get(i).cPositionId = -1;
        }
    }
    /**
     * Both branches reset cPositionId to -1; true sets the playback lost flag and false the live
     * lost flag, and neither clears the other flag. A null argument throws NullPointerException
     * when it is unboxed.
     */
    public synchronized void setPlaybackFlag(Boolean bPlaybacklag){
        for(int i =0;i<listDecodeVideoThread.size();i++){
        	if(bPlaybacklag){
        		listDecodeVideoThread.get(i).cPositionId = -1;
        		listDecodeVideoThread.get(i).bIsPlaybackLostFlag = true;
        	}else{
        		listDecodeVideoThread.get(i).cPositionId = -1;
        		listDecodeVideoThread.get(i).bIsOnLiveLostFlag = true;
        	}
        	listDecodeVideoThread.get(i).bIsPlaybackFlag = bPlaybacklag;
        }
    }
    /**
     * 打开通道,会根据可用的线程按照顺序打开
     * 
     * @param strDID 设备DID
     * @param iChannel 通道
     * @param in_P2pDev 设备
     */
    public synchronized void openStream(String strDID, String iChannel, P2PDev in_P2pDev) {
        // The key is plain concatenation, e.g. DID "ABC" and channel "1" give "ABC1".
        String tmp_strKey = strDID + iChannel;
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream1 tmp_strKey="+tmp_strKey);
        DecodeVideoThread tmp_DecodeVideoThread = this.mapUsedDecodeVideoThread.get(tmp_strKey);
        // A key already bound keeps its thread and is only reset; otherwise the first free thread
        // is taken, which is the oldest one returned, since closeStream appends to the end.
        if (null == tmp_DecodeVideoThread) {
            Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream2 tmp_strKey="+tmp_strKey);
            // With all nine threads bound, nothing is assigned and later addVideoData calls for
            // this key are dropped.
            if (!this.listUnusedDecodeVideoThread.isEmpty()) {
            	Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream3 tmp_strKey="+tmp_strKey);
                tmp_DecodeVideoThread = listUnusedDecodeVideoThread.remove(0);
                tmp_DecodeVideoThread.iNoIFrame = 0;
                tmp_DecodeVideoThread.strDID = strDID;
                tmp_DecodeVideoThread.p2pDev = in_P2pDev;
                // Emptying the FIFO and setting bIsFirstFrame drops frames left over from the
                // thread's previous stream.
                tmp_DecodeVideoThread.videoFifo.removeAll();
                tmp_DecodeVideoThread.bIsFirstFrame = true;
                this.mapUsedDecodeVideoThread.put(tmp_strKey, tmp_DecodeVideoThread);
                Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream6 tmp_strKey="+tmp_strKey+",mapUsedDecodeVideoThread="+mapUsedDecodeVideoThread);
            }
        } else {
        	Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream4 tmp_strKey="+tmp_strKey+",mapUsedDecodeVideoThread="+mapUsedDecodeVideoThread);
            tmp_DecodeVideoThread.iNoIFrame = 0;
            tmp_DecodeVideoThread.strDID = strDID;
            tmp_DecodeVideoThread.p2pDev = in_P2pDev;
            tmp_DecodeVideoThread.videoFifo.removeAll();
            tmp_DecodeVideoThread.bIsFirstFrame = true;
        }
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "openStream5 tmp_strKey="+tmp_strKey);
    }
    
    /**
     * 关闭通道
     * 
     * @param strDID 设备DID
     * @param iChannel 通道
     */
    public synchronized void closeStream(String strDID, String iChannel) {
        String tmp_strKey = strDID + iChannel;
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "closeStream1 tmp_strKey="+tmp_strKey);
        DecodeVideoThread tmp_DecodeVideoThread = this.mapUsedDecodeVideoThread.get(tmp_strKey);
        if (tmp_DecodeVideoThread != null) {
        	Utils.showLog(Log.ERROR, "DecodeVideoManage", "closeStream2 tmp_strKey="+tmp_strKey);
            // The thread goes back to the end of the free list with its FIFO untouched; openStream
            // clears it on reuse. An unknown key does nothing.
            tmp_DecodeVideoThread.strDID = strDID;
            this.listUnusedDecodeVideoThread.add(tmp_DecodeVideoThread);
            this.mapUsedDecodeVideoThread.remove(tmp_strKey);
        }
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "closeStream3 tmp_strKey="+tmp_strKey);
    }
    
    /**
     * 接收视频数据
     * 
     * @param strDID 设备DID
     * @param iChannel 通道
     * @param pData byte数组
     * @param iDataLength 数组长度
     */
    public synchronized void addVideoData(String strDID, int iChannel, byte pData[], int iDataLength) {
        // An int channel 0 gives the same key as openStream's "0", so the two methods meet only
        // when the string channel is in plain decimal form.
        String tmp_strKey = strDID + iChannel;
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "addVideoData1 tmp_strKey="+tmp_strKey);
        DecodeVideoThread tmp_DecodeVideoThread = this.mapUsedDecodeVideoThread.get(tmp_strKey);
        // Frames for a key with no bound thread are discarded.
        if (tmp_DecodeVideoThread != null) {
        	Utils.showLog(Log.ERROR, "DecodeVideoManage", "addVideoData2 tmp_strKey="+tmp_strKey);
            tmp_DecodeVideoThread.videoFifo.addLast(pData, iDataLength, iChannel);
        }
        Utils.showLog(Log.ERROR, "DecodeVideoManage", "addVideoData3 tmp_strKey="+tmp_strKey);
    }
}
