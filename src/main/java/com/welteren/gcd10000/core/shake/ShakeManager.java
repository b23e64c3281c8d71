package com.welteren.gcd10000.core.shake;

import android.os.Handler;

/**
 * Runs at most one LAN search (ShakeThread) at a time with the handler, search time and address
 * set here.
 */
public class ShakeManager {
    private static ShakeManager manager;

    private Handler handler;
    private long searchTime;
    private String address;
    private ShakeThread shakeThread;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still get one
     * instance.
     */
    public static synchronized ShakeManager getInstance() {
        if (manager == null) {
            manager = new ShakeManager();
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Starts a search unless one is running.
     */
    public synchronized void shaking() {
        // Settings changed after a search starts do not reach the running thread. They apply to
        // the next search.
        if (shakeThread != null) {
            return;
        }
        shakeThread = new ShakeThread(handler);
        shakeThread.setHandler(handler);
        shakeThread.setSearchTime(searchTime);
        shakeThread.setAddress(address);
        shakeThread.start();
    }

    /**
     * Stops the running search; the search thread also calls this when it ends.
     */
    public synchronized void stopShaking() {
        if (shakeThread != null) {
            shakeThread.killThread();
            // Clearing the reference lets the next shaking() call start a new thread. Calling this
            // when nothing runs does nothing.
            shakeThread = null;
        }
    }
}
