/*
 * Lazily creates one shared ReceiveSettingListener and stores the Context from the first
 * getInstance call in mcontext. Later calls return the same instance and ignore their context.
 */
package com.welteren.gcd10000.core;

import android.content.Context;

import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;

public class ReceiveSettingListener extends SettingListener implements IReceiveSettingListener {

    /**
     * Private, so instances come only from getInstance.
     */
    private ReceiveSettingListener() {
    }

    private static ReceiveSettingListener receiveManager = null;

    public static synchronized ReceiveSettingListener getInstance(Context context) {
        if (receiveManager == null) {
            synchronized (ReceiveSettingListener.class) {
                mcontext = context;
                receiveManager = new ReceiveSettingListener();
            }
        }
        return receiveManager;
    }

}
