/*
 * Keeps fixed pools of frame and read buffers that are handed out to callers by string key. One
 * large 1920x1080 main buffer is shared by at most one key, and nine 640x640 sub buffers are each
 * bound to one key. Nine read buffers of 1,024,000 bytes move between an unused list and a used
 * list. allocateVideoMemory binds a key, getVideoMemory looks it up with a width check, and
 * freeVideoMemory unbinds it. The public methods lock the singleton, but the lists and the map are
 * public fields that other code can change without that lock.
 */
package com.welteren.gcd10000.core.global;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoMemory;
import com.welteren.gcd10000.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VideoMemory管理类.
 *
 */
public class VideoMemoryManage {
    /**
     * Free sub buffers. A buffer is removed from here when a key is bound to it and added back
     * when the key is freed, so the buffers in this list and the sub buffers in the map always
     * total nine.
     */
    public List<VideoMemory> listSubVideoMemory = new ArrayList<VideoMemory>();
    public Map<String, VideoMemory> mapSubVideoMemory = new HashMap<String, VideoMemory>();
    /**
     * The unused and used read-buffer lists together always hold the same nine arrays. Allocating
     * moves an array from the unused list to the used list, and freeing moves it back.
     */
    public List<byte[]> listUnusedReadBuff = new ArrayList<byte[]>();
    public List<byte[]> listUsedReadBuff = new ArrayList<byte[]>();
    private static VideoMemoryManage manager = null;
    private static final int iMaxMainWidth = 1920;
    private static final int iMaxMainHeight = 1080;
    public static final int iMaxSubWidth = 640;
    private static final int iMaxSubHeight = 640;
    /**
     * Nine buffers of this size are allocated up front, which comes to 9,216,000 bytes.
     */
    public static final int MAX_SIZE_BUF = 1024000;

    public boolean bIsHasMainVideoMemory = true;
    /**
     * Shared by whichever key last asked for quality 6. Map entries are compared to it with equals
     * to tell whether a key holds it.
     */
    public VideoMemory mainVideoMemory = new VideoMemory(iMaxMainWidth,
            iMaxMainHeight);

    /**
     * Both pools are filled at construction, so no buffer is allocated later.
     */
    private VideoMemoryManage() {
        for (int i = 0; i < 9; i++) {
            listSubVideoMemory.add(new VideoMemory(iMaxSubWidth, iMaxSubHeight));
        }
        for (int i = 0; i < 9; i++) {
            listUnusedReadBuff.add(new byte[MAX_SIZE_BUF]);
        }
    }

    public synchronized static VideoMemoryManage getInstance() {
        if (null == manager) {
            synchronized (VideoMemoryManage.class) {
                manager = new VideoMemoryManage();
            }
        }
        return manager;
    }

    /**
     * Returns null for an unknown key. For a width above 640, a buffer is returned only if the key
     * holds the main buffer. For example, width 1280 with a key bound to a sub buffer gives null,
     * while width 640 returns whatever is bound. Height is not checked.
     */
    public synchronized VideoMemory getVideoMemory(String strKey, int iWidth,
                                                   int iHeight) {
        VideoMemory tmpVideoMemory = null;
        if (mapSubVideoMemory.containsKey(strKey)) {
            if (iWidth > iMaxSubWidth) {
                if (mainVideoMemory.equals(mapSubVideoMemory.get(strKey))) {
                    tmpVideoMemory = mapSubVideoMemory.get(strKey);
                }
            } else {
                tmpVideoMemory = mapSubVideoMemory.get(strKey);
            }
        }

        return tmpVideoMemory;
    }

    public synchronized void allocateVideoMemory(String strKey, int iQuality) {
        Utils.showLog(Log.ERROR, "VideoMemoryManage", "allocateVideoMemory0 strKey="
                + strKey);
        // Quality 6 selects the main buffer. Any other value selects a sub buffer.
        if (6 == iQuality) {
            Utils.showLog(Log.ERROR, "VideoMemoryManage",
                    "allocateVideoMemory1 strKey=" + strKey);
            // Returns any sub buffer this key holds to the pool before the key takes the main
            // buffer.
            freeVideoMemory(strKey);
            // Unbinds the key that held the main buffer, so that only one key maps to it. The
            // break right after the removal stops iteration, since continuing over keySet after a
            // remove would throw ConcurrentModificationException.
            for (String tmp_strKey : mapSubVideoMemory.keySet()) {
                if (mainVideoMemory.equals(mapSubVideoMemory.get(tmp_strKey))) {
                    Utils.showLog(Log.ERROR, "VideoMemoryManage",
                            "allocateVideoMemory2 strKey=" + strKey);
                    mapSubVideoMemory.remove(tmp_strKey);
                    break;
                }
            }
            Utils.showLog(Log.ERROR, "VideoMemoryManage",
                    "allocateVideoMemory3 strKey=" + strKey);
            mapSubVideoMemory.put(strKey, mainVideoMemory);
        } else {
            Utils.showLog(Log.ERROR, "VideoMemoryManage",
                    "allocateVideoMemory4 strKey=" + strKey);
            // If the pool is empty, nothing changes, and the key keeps its old binding or stays
            // unbound.
            if (!listSubVideoMemory.isEmpty()) {
                Utils.showLog(Log.ERROR, "VideoMemoryManage",
                        "allocateVideoMemory5 strKey=" + strKey);
                if (!mapSubVideoMemory.containsKey(strKey)) {
                    Utils.showLog(Log.ERROR, "VideoMemoryManage",
                            "allocateVideoMemory6 strKey=" + strKey);
                    try {
                        // Pauses 100 ms while holding the lock before binding. An interruption is
                        // ignored.
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    // Each new binding marks the buffer as awaiting its first frame.
                    listSubVideoMemory.get(0).bIsFirstFrame = true;
                    mapSubVideoMemory.put(strKey, listSubVideoMemory.remove(0));
                } else {
                    Utils.showLog(Log.ERROR, "VideoMemoryManage",
                            "allocateVideoMemory7 strKey=" + strKey);
                    // The key is moving off the main buffer, so it takes a sub buffer from the
                    // pool instead.
                    if (mainVideoMemory
                            .equals(mapSubVideoMemory.get(strKey))) {
                        Utils.showLog(Log.ERROR, "VideoMemoryManage",
                                "allocateVideoMemory8 strKey=" + strKey);
                        mapSubVideoMemory.remove(strKey);
                        listSubVideoMemory.get(0).bIsFirstFrame = true;
                        mapSubVideoMemory.put(strKey, listSubVideoMemory.remove(0));
                    } else {
                        Utils.showLog(Log.ERROR, "VideoMemoryManage",
                                "allocateVideoMemory9 strKey=" + strKey);
                        // The key already holds a sub buffer, so it keeps it and only resets the
                        // first-frame flag.
                        mapSubVideoMemory.get(strKey).bIsFirstFrame = true;
                    }
                }
            }
        }
    }

    /**
     * An unknown key does nothing. A key on the main buffer is only unbound, because the main
     * buffer never enters the sub pool. A key on a sub buffer gives that buffer back to the pool.
     */
    public synchronized void freeVideoMemory(String strKey) {
        Utils.showLog(Log.ERROR, "VideoMemoryManage",
                "freeVideoMemory0 strKey=" + strKey);
        if (mapSubVideoMemory.containsKey(strKey)) {
            Utils.showLog(Log.ERROR, "VideoMemoryManage",
                    "freeVideoMemory1 strKey=" + strKey);
            if (mainVideoMemory.equals(mapSubVideoMemory.get(strKey))) {
                Utils.showLog(Log.ERROR, "VideoMemoryManage",
                        "freeVideoMemory3 strKey=" + strKey);
                mapSubVideoMemory.remove(strKey);
            } else {
                Utils.showLog(Log.ERROR, "VideoMemoryManage",
                        "freeVideoMemory4 strKey4=" + strKey);
                listSubVideoMemory.add(mapSubVideoMemory.remove(strKey));
            }
            Utils.showLog(Log.ERROR, "VideoMemoryManage",
                    "freeVideoMemory5 strKey=" + strKey);
        }
        Utils.showLog(Log.ERROR, "VideoMemoryManage",
                "freeVideoMemory6 strKey=" + strKey);
    }

    /**
     * Returns null once all nine read buffers are in use. Otherwise it hands out the first unused
     * buffer and records it as used.
     */
    public synchronized byte[] allocateReadBuffMemory() {
        synchronized (listUnusedReadBuff) {
            byte[] arryReadBuff = null;
            if (!listUnusedReadBuff.isEmpty()) {
                listUsedReadBuff.add(listUnusedReadBuff.get(0));
                arryReadBuff = listUnusedReadBuff.remove(0);
            }
            return arryReadBuff;
        }
    }

    /**
     * List.contains compares arrays by identity. Arrays that were never handed out, and a second
     * free of the same array, are therefore ignored.
     */
    public synchronized void freeReadBuffMemory(byte[] arryReadBuff) {
        if (listUsedReadBuff.contains(arryReadBuff)) {
            listUnusedReadBuff.add(arryReadBuff);
            listUsedReadBuff.remove(arryReadBuff);
        }
    }
}
