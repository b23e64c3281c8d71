/*
 * Shared base for fragments that send XML commands to the current device and wait for the reply.
 * sendXmlCmd routes a command straight to the camera when a LAN address is known, or through
 * MyAppContext.DispatchText otherwise, and then shows a wait dialog. The reply reaches
 * onSendCmdAnswer, which subclasses override. It arrives either from the native answer listener,
 * registered only while the fragment is resumed, or from the LAN worker thread. A dialog timeout
 * sends message 255 through MyHandler to onHandleMessage.
 */
package com.melnevik.smart.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smarthomexr.R;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public abstract class BaseFragment extends Fragment implements clientJNI.IDispatchTextAnswerListener
{
    /**
     * Wait dialog from the latest waitForProcess call; it is closed by dismissProcess or by
     * MyHandler on any message.
     */
    MyProgressDialog progressdialog;
    boolean isPaused = false;
    /**
     * Created in onCreate on the main thread, so timeout messages are handled there; it holds the
     * fragment only weakly.
     */
    MyHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        // The answer listener is registered only between onResume and onPause, so native answers
        // are routed here only while resumed.
        isPaused = true;
        clientJNI.removeDispatchTextAnswerListener(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        isPaused = false;
        clientJNI.addDispatchTextAnswerListener(this);
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Shows a wait dialog with an 8000 timeout; on timeout it toasts the failure text and sends
     * message 255, which MyHandler turns into a dismissal plus a call to onHandleMessage.
     */
    void waitForProcess()
    {
        if (getContext() != null) {
            progressdialog = MyProgressDialog.createProgressDialog(getContext(), false, 8000, new MyProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(MyProgressDialog dialog)
                {
                    if (dialog != null) {
                        MyAppContext.makeToast(R.string.fail);
                        handler.sendEmptyMessage(255);
                    }
                }
            });
            progressdialog.setMessage("");
            progressdialog.show();
        }
    }

    /**
     * Same as waitForProcess() except that the timeout toast puts type before the failure text;
     * with the empty type passed by the three-argument sendXmlCmd, the toast is the fail text
     * alone.
     */
    void waitForProcess(final String type)
    {
        if (getContext() != null) {
            progressdialog = MyProgressDialog.createProgressDialog(getContext(), false, 8000, new MyProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(MyProgressDialog dialog)
                {
                    if (dialog != null) {
                        MyAppContext.makeToast(type + MyAppContext.getInstance().getString(R.string.fail));
                        handler.sendEmptyMessage(255);
                    }
                }
            });
            progressdialog.setMessage("");
            progressdialog.show();
        }
    }

    void dismissProcess()
    {
        if (progressdialog != null)
            progressdialog.dismiss();
    } //dismiss wait dialog

    int sendXmlCmd(int cmdId, int cmdIndex, String xmlData)
    {
        return sendXmlCmd(cmdId, cmdIndex, xmlData, "");
    }

    /**
     * Returns -1 without sending when there is no current node or its online flag is "0"; the
     * offline case also shows a toast. Otherwise it returns the chosen transport's result, and
     * only a 0 result opens the wait dialog.
     */
    int sendXmlCmd(int cmdId, int cmdIndex, String xmlData, String message_type)
    {
        int ret = -1;
        if (MyAppContext.getInstance().getCurrentNode() != null) {
            if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
                MyAppContext.makeToast(R.string.offline);
            }
            else {
                String lanip;
                // lanIpaddr is read once under lanIpLock, so the transport choice and the address
                // actually used come from the same read.
                synchronized (MyAppContext.lanIpLock) {
                    lanip = MyAppContext.lanIpaddr;
                }
                // A known LAN address takes the direct IPC path, which returns 0 at once because
                // the send itself runs on a worker thread.
                if (lanip != null) {
                    ret = IPC_DispatchText(lanip, cmdId, cmdIndex, xmlData);
                }
                else {
                    ret = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(), cmdId, cmdIndex, xmlData);
                }
                if (ret == 0) {
                    waitForProcess(message_type);
                }
            }
        }
        return ret;
    }

    @Override
    public void onDispatchTextAnswer(int errorCode, String deviceId, final String extraData, final short cmdId, final short cmdIdx)
    {
        // A reply body of exactly "fail" is treated as an error even when the native layer
        // reported success.
        if (extraData != null && extraData.equals("fail"))
            errorCode = -1;
        if (extraData != null)
            Log.i("control_ret", extraData);
        onSendCmdAnswer(errorCode, deviceId, extraData, cmdId, cmdIdx);
        // errorCode 值为0代表成功，非0代表失败
    }

    /**
     * Sends the command to ipaddr on ConstantValue.IPC_PORT from a new thread and returns 0 at
     * once. The outcome comes later through onSendCmdAnswer, called on that worker thread.
     * errorCode is -1 for a null or "fail" reply, and deviceId is the current node's GUID, or ""
     * if there is none.
     */
    private int IPC_DispatchText(final String ipaddr, final int cmdId, final int cmdIndex, final String xmlData)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                String ret = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, cmdId, cmdIndex, xmlData);
                int errorCode = 0;
                if (ret == null || ret.equals("fail"))
                    errorCode = -1;
                if (ret != null)
                    Log.i("ipc", ret);
                if (MyAppContext.getInstance().getCurrentNode() != null)
                    onSendCmdAnswer(errorCode, MyAppContext.getInstance().getCurrentNode().getGUID(), ret, (short) cmdId, (short) cmdIndex);
                else
                    onSendCmdAnswer(errorCode, "", ret, (short) cmdId, (short) cmdIndex);
            }
        }).start();
        return 0;
    }

    /**
     * Default reply hook that only logs; overrides must expect calls from a background thread on
     * the LAN path.
     */
    public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx)
    {
        Log.i("BaseFragment", "BaseFragment.onSendCmdAnswer：" + extraData);
    }

    /**
     * Default hook for messages reaching MyHandler, including the 255 sent when a wait times out.
     */
    public void onHandleMessage(Message msg)
    {
        Log.i("BaseFragment", "BaseFragment.onHandleMessage");
    }

    static class MyHandler extends Handler
    {
        WeakReference<BaseFragment> mFragment;

        MyHandler(BaseFragment fragment)
        {
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BaseFragment theFragment = mFragment.get();
            // Any message closes the wait dialog before the subclass hook runs.
            if (theFragment.progressdialog != null) {
                theFragment.progressdialog.dismiss();
            }
            theFragment.onHandleMessage(msg);
        }
    }
}
