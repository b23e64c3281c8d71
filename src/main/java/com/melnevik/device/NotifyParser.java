/*
 * Receives device notifications from the native client layer and turns them into app events. Each
 * message is a JSON array whose first element selects the kind: an alarm message is flattened into
 * a key=value string and sent as a package-restricted broadcast, while a device notification
 * carries a command code that routes its argument array to a handler. Each handler reads fields by
 * position and forwards them to a listener. Host status changes fan out to a locked list of
 * listeners; every other event has one replaceable listener slot. Any malformed message is logged
 * and dropped.
 */
package com.melnevik.device;

import android.content.Intent;
import android.util.Log;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import weltaRia.pkg.clientJNI;

public class NotifyParser implements clientJNI.IDeviceNotifyListener
{

    /**
     * Command codes read from the second level of a device notification. The switch in
     * onDeviceNotify maps each one to a handler, and any other code is ignored.
     */
    static final int ARM_DISARM = 1;

    static final int RELAY_STATUS = 2;

    static final int REG_RESULT = 3;

    static final int LEARN_RESULT = 4;

    static final int TEST_ZONE = 5;

    static final int SMARTZONE_ERR = 6;

    static final int LEARN_KEY = 7;

    static final int HOST_UPGRADE = 8;

    /**
     * Upgrade type and status values are public so that IOnDeviceUpgrading callbacks can interpret
     * the raw ints they receive. This class never compares against them.
     */
    public static final int UPGRADE_TYPE_HOST_FW = 0;

    public static final int UPGRADE_TYPE_TTS = 1;

    public static final int UPGRADE_GPRS_DATA = 2;

    public static final int UPGRADE_STS_ONGOING = 0;

    public static final int UPGRADE_STS_FAIL = 1;

    public static final int UPGRADE_STS_DISK_FULL = 2;

    public static final int UPGRADE_STS_FINISH = 3;

    public static final int UPGRADE_STS_ALREADY_NEW = 4;

    /**
     * Created on the first GetInstance call and reused afterwards.
     */
    static NotifyParser m_notify = null;

    /**
     * Guarded by synchronizing on the list object itself, which also serves as the lock.
     */
    List<IOnHostStatusChanged> hostStatusChangeListener = new ArrayList<IOnHostStatusChanged>();

    /**
     * Single-slot listeners: each setter replaces the previous one, and null turns off dispatch
     * for that event.
     */
    private IOnRelayStatusChanged relayChangeLister = null;

    private IOnRegisterResult registerResultListener = null;

    private IOnLearnResult learnResultListener = null;

    private IOnSmartZoneErr smartZonErrListener = null;

    private IOnTestZone testZoneListener = null;

    private IOnDeviceUpgrading deviceUpgradingListener = null;

    private IOnResgiterIrkey registerIrKeyListener = null;

    public static NotifyParser GetInstance()
    {
        if (m_notify == null)
            m_notify = new NotifyParser();

        return m_notify;
    }

    /**
     * Every instance registers itself with clientJNI, including the one GetInstance creates. A
     * second instance built directly would also receive every notification.
     */
    public NotifyParser()
    {
        clientJNI.addDeviceNotifyListener(this);
    }

    /**
     * Expects either [E_SRV_DIRECT_ALM_MSG, [type, resv1, resv2, resv3, zoneName, devId, time,
     * reserve, other]] or [E_tsv_from_dev_notify, [cmd, [args...]]]; other first values are
     * ignored. A missing element or wrong type throws JSONException, which is caught below, so
     * nothing is dispatched for that message.
     */
    public void onDeviceNotify(String peerGuid, String jsonStr)
    {

        JSONArray root = null;
        int notifyType;
        try
        {
            root = new JSONArray(jsonStr);

            notifyType = root.getInt(0);

            if (notifyType == ConstantValue.E_SRV_DIRECT_ALM_MSG)// alarm
            {
                JSONArray lv1 = root.getJSONArray(1);
                int type = lv1.getInt(0);
                int resv1 = lv1.getInt(1);
                int resv2 = lv1.getInt(2);
                int resv3 = lv1.getInt(3);
                String zoneName = lv1.getString(4);
                String devId = lv1.getString(5);
                // Read as an int and then widened to long.
                long timestamp = lv1.getInt(6);
                int reserve = lv1.getInt(7);
                String other = lv1.getString(8);
                // For example:
                // type=1;resv1=0;resv2=0;resv3=0;zoneName=Door;devId=A1;time=1600;resv=0;other=x.
                String content = "type=" + type;
                content += ";resv1=" + resv1;
                content += ";resv2=" + resv2;
                content += ";resv3=" + resv3;
                content += ";zoneName=" + zoneName;
                content += ";devId=" + devId;
                content += ";time=" + timestamp;
                content += ";resv=" + reserve;
                content += ";other=" + other;

                Intent intent = new Intent();
                intent.setAction("com.melnevik.action.TSV_ALARM");
                // Limits delivery to receivers inside this app's own package.
                intent.setPackage(MyAppContext.getInstance().getPackageName());
                // Sends bytes in the platform default charset via String.getBytes(), so receivers
                // must decode them the same way.
                intent.putExtra("payload", content.getBytes());
                Log.i("broadcast", "send broadcast=" + content);
                MyAppContext.getInstance().sendBroadcast(intent);

            }
            else if (notifyType == ConstantValue.E_tsv_from_dev_notify)
            {
                JSONArray lv1 = root.getJSONArray(1);
                int cmd = lv1.getInt(0);
                // lv1[1] must be an array even when cmd is unknown; otherwise the exception drops
                // the message before the switch.
                JSONArray lv2 = lv1.getJSONArray(1);
                switch (cmd)
                {
                    case ARM_DISARM:
                        handle_armdisarm_json(peerGuid, lv2);
                        break;
                    case RELAY_STATUS:
                        handle_relays_tatus_json(peerGuid, lv2);
                        break;
                    case REG_RESULT:
                        handle_register_result_json(peerGuid, lv2);
                        break;
                    case LEARN_RESULT:
                        handle_learn_result_json(peerGuid, lv2);
                        break;
                    case TEST_ZONE:
                        handle_testzon_json(peerGuid, lv2);
                        break;
                    case SMARTZONE_ERR:
                        handle_smartzone_err(peerGuid, lv2);
                        break;
                    case LEARN_KEY:
                        handle_register_irkey_json(peerGuid, lv2);
                        break;
                    case HOST_UPGRADE:
                        handle_host_upgrading(peerGuid, lv2);
                        break;
                    default:
                        break;
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs a JSON string through the same parser as if it came from the current node. It needs
     * getCurrentNode() to be non-null.
     */
    public void setOneMessage(String message)
    {
        onDeviceNotify(MyAppContext.getInstance().getCurrentNode().getGUID(), message);
    }

    private void handle_armdisarm_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int status = lv2.getInt(0);
            // Only statuses 1 to 3 reach the listeners; 0, negative values and anything above 3
            // are dropped silently.
            if ((status > 0) && (status <= 3))
                doHostStatusChange(peerGuid, status);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Argument layout: [deviceType, deviceSubType, index, name, status].
     */
    private void handle_relays_tatus_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int deviceType;
            deviceType = lv2.getInt(0);
            int deviceSubType = lv2.getInt(1);
            int index = lv2.getInt(2);
            String name = lv2.getString(3);
            int status = lv2.getInt(4);
            doRelayStatusChange(peerGuid, deviceType, deviceSubType, index, name, status);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Argument layout: [index, status, name].
     */
    private void handle_register_result_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int index = lv2.getInt(0);
            int status = lv2.getInt(1);
            String name = lv2.getString(2);
            doRegisterResult(peerGuid, index, status, name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void handle_learn_result_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int index = lv2.getInt(0);
            // Here the name comes before the status, unlike in register results. For example, [4,
            // "Door", 1] gives index 4, name "Door", status 1.
            int status = lv2.getInt(2);
            String name = lv2.getString(1);
            doLearnResult(peerGuid, index, status, name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Argument layout: [zoneNo, zoneName]. It is logged before dispatch.
     */
    private void handle_smartzone_err(String peerGuid, JSONArray lv2)
    {
        try
        {
            int zoneNo = lv2.getInt(0);
            String zoneName = lv2.getString(1);
            Log.i("json", "smartzone,No=" + zoneNo + " name=" + zoneName);
            doSmartZoneErr(peerGuid, zoneNo, zoneName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Argument layout: [index, name]. These arrive in onTestZone as zoneNo and zoneName.
     */
    private void handle_testzon_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int index = lv2.getInt(0);
            String name = lv2.getString(1);
            doTestZone(peerGuid, index, name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Argument layout: [type, status, progress]. The type matches the UPGRADE_TYPE_* values and
     * the status matches the UPGRADE_STS_* values.
     */
    private void handle_host_upgrading(String peerGuid, JSONArray lv2)
    {
        try
        {
            int upgradeType = lv2.getInt(0);
            int updradeStatus = lv2.getInt(1);
            int upgradeProgresss = lv2.getInt(2);
            doDeviceUpgradingNotify(peerGuid, upgradeType, updradeStatus, upgradeProgresss);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Argument layout: [index, keyIndex, status].
     */
    private void handle_register_irkey_json(String peerGuid, JSONArray lv2)
    {
        try
        {
            int index = lv2.getInt(0);
            int keyIndex = lv2.getInt(1);
            int status = lv2.getInt(2);
            doRegisterIrResult(peerGuid, index, keyIndex, status);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // interface-listener
    public void addHostStatusChangeListener(IOnHostStatusChanged _listener)
    {
        // Add, remove and dispatch all lock the same list. Dispatch iterates a copy of the list,
        // so a listener may remove itself during its callback.
        synchronized (hostStatusChangeListener)
        {
            hostStatusChangeListener.add(_listener);
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public void removeHostStatusChangeListener(IOnHostStatusChanged _listener)
    {
        synchronized (hostStatusChangeListener)
        {
            hostStatusChangeListener.remove(_listener);
        }
    }

    /**
     * Callbacks run on the thread that called onDeviceNotify while it holds the list lock. A slow
     * callback therefore delays add and remove calls made from other threads.
     */
    private void doHostStatusChange(String peerGuid, int status)
    {
        synchronized (hostStatusChangeListener)
        {
            for (IOnHostStatusChanged item : new ArrayList<IOnHostStatusChanged>(hostStatusChangeListener))
            {
                item.onHostStatusChanged(peerGuid, status);
            }
        }
    }

    public void setOnRelayStatusChangedListener(IOnRelayStatusChanged _listener)
    {
        relayChangeLister = _listener;
    }

    /**
     * Like the other do* methods, this calls the listener on the thread that called onDeviceNotify
     * and does nothing when the slot is empty.
     */
    private void doRelayStatusChange(String peerGuid, int deviceType, int deviceSubType, int index, String name,
        int status)
    {
        if (relayChangeLister != null)
            relayChangeLister.onRelayStatusChanged(peerGuid, deviceType, deviceSubType, index, name, status);
    }

    public void setOnRegisterResultListener(IOnRegisterResult _listener)
    {
        registerResultListener = _listener;
    }

    private void doRegisterResult(String peerGuid, int index, int status, String name)
    {
        if (registerResultListener != null)
            registerResultListener.onRegisterResult(peerGuid, index, status, name);
    }

    public void setOnLearnResultListener(IOnLearnResult _listener)
    {
        learnResultListener = _listener;
    }

    private void doLearnResult(String peerGuid, int index, int status, String name)
    {
        if (learnResultListener != null)
            learnResultListener.onLearnResult(peerGuid, index, status, name);
    }

    public void setSmartZonErrListener(IOnSmartZoneErr listener)
    {
        smartZonErrListener = listener;
    }

    private void doSmartZoneErr(String peerGuid, int zoneNo, String zoneName)
    {
        if (smartZonErrListener != null)
            smartZonErrListener.onSmartZoneError(peerGuid, zoneNo, zoneName);
    }

    public void setOnTestZoneListener(IOnTestZone _listener)
    {
        testZoneListener = _listener;
    }

    private void doTestZone(String peerGuid, int index, String name)
    {
        if (testZoneListener != null)
            testZoneListener.onTestZone(peerGuid, index, name);
    }

    public void setOnDeviceUpgradingListener(IOnDeviceUpgrading _listener)
    {
        deviceUpgradingListener = _listener;
    }

    private void doDeviceUpgradingNotify(String peerGuid, int upgradeType, int updradeStatus, int upgradeProgresss)
    {
        if (deviceUpgradingListener != null)
            deviceUpgradingListener.onDeviceUpgrading(peerGuid, upgradeType, updradeStatus, upgradeProgresss);
    }

    public void setOnRegisterIrkeyListener(IOnResgiterIrkey listener)
    {
        registerIrKeyListener = listener;
    }

    private void doRegisterIrResult(String peerGuid, int index, int keyIndex, int status)
    {
        if (registerIrKeyListener != null)
            registerIrKeyListener.onRegisterIrKey(peerGuid, index, keyIndex, status);
    }

    /**
     * Every callback receives the peerGuid of the sender, which lets one listener tell several
     * devices apart.
     */
    public interface IOnHostStatusChanged
    {
        public void onHostStatusChanged(String peerGuid, int status);
    }

    public interface IOnRelayStatusChanged
    {
        public void onRelayStatusChanged(String peerGuid, int deviceType, int deviceSubType, int index, String name,
            int status);
    }

    public interface IOnRegisterResult
    {
        public void onRegisterResult(String peerGuid, int index, int status, String name);
    }

    public interface IOnLearnResult
    {
        public void onLearnResult(String peerGuid, int index, int status, String name);
    }

    public interface IOnSmartZoneErr
    {
        public void onSmartZoneError(String peerGuid, int zoneNo, String zoneName);
    }

    public interface IOnTestZone
    {
        public void onTestZone(String peerGuid, int zoneNo, String zoneName);
    }

    public interface IOnDeviceUpgrading
    {
        public void onDeviceUpgrading(String peerGuid, int upgradeType, int updradeStatus, int upgradeProgresss);
    }

    public interface IOnResgiterIrkey
    {
        public void onRegisterIrKey(String peerGuid, int index, int keyIndex, int status);
    }
}
