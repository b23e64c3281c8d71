/*
 * Queues byte buffers for a worker loop and manages a native decoder channel named by the key.
 * addData appends under a lock on the list. run removes from the head under the same lock,
 * sleeping 1 ms between passes, for as long as isRun is true. open sets the flag and must
 * therefore be called before the thread starts. stop clears the flag and releases the decoder.
 * addTimer is independent of the queue and only logs the key.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.core.FfmpegIF;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class P2PFIFO implements Runnable {
    private static final String               TAG       = P2PFIFO.class.getSimpleName();
    private              Timer                m_timer   = null;
    private              String               m_key;
    private              boolean              isRun     = false;
    /**
     * LinkedList is not synchronized, so addData and run on different threads lock on it while
     * sharing it.
     */
    private              LinkedList<FifoVO> fifoList = new LinkedList<FifoVO>();


    public P2PFIFO(String key) {
        m_key = key;
    }

    public void addData(byte[] data, int datasize) {
        synchronized (fifoList) {
            fifoList.addLast(new FifoVO(data, datasize));
        }
    }

    public void open() {
        // Initialises the decoder for this key before the loop is allowed to run. Without this
        // call, run sees isRun false and returns immediately.
        FfmpegIF.DecodeInitWithStringChannel(m_key, 640, 360, 28);
        isRun = true;
    }

    public void decoding() {

    }

    public void stop() {
        isRun = false;
        FfmpegIF.DecodeReleaseWithStringChannel(m_key);
    }

    public void addTimer() {
        m_timer = new Timer("timer_" + m_key);
        // The first log runs after 2000 ms, then once every 1000 ms.
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "FIFO m_key=" + m_key);
            }
        }, 2000L, 1000);
    }

    @Override
    public void run() {

        while (isRun) {
            try {
                Thread.sleep(1);
                FifoVO f;
                synchronized (fifoList) {
                    // On an empty list, remove() throws NoSuchElementException. The catch below
                    // logs it and the loop carries on.
                    f = fifoList.remove();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Wraps one buffer and its size. The constructor sets only datas and datasize, so the other
     * fields keep their defaults (0 or null).
     */
    class FifoVO implements Serializable {
        private static final long serialVersionUID = 5118950951213333320L;

        public FifoVO(byte[] datas, int datasize) {
            this.datas = datas;
            this.datasize = datasize;
        }

        public byte[]           datas;
        public int              channel;
        public int              frame;
        public int              tv_msec;
        public int              tv_sec;
        public int              datasize;
        public P2PNewDev.P2PVO p2pVO;
    }
}
