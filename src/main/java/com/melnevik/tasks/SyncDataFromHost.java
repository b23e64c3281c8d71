/*
 * Runs as a background thread that pulls sensor, device, scene and if-then lists from the current
 * host in pages. When the host's crc for a list differs from the stored one, it writes that list
 * to the local database. The constructor loads the stored crcs, syncAll or syncOneItem compares
 * new crcs and sets bits in needupdateFlag, and start() runs the loop. The loop sends one page
 * request at a time, guarded by a one-permit semaphore that the answer path releases: the JNI
 * dispatch listener, or a worker thread for LAN requests. Each answer merges its page into an
 * accumulated list, and the last page clears the bit, rewrites the table, saves the crc and
 * notifies the listener.
 */
package com.melnevik.tasks;

import android.content.Context;
import android.util.Log;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlIfthen;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.xmlparser.JsonParserAreaList;
import com.melnevik.smart.xmlparser.JsonParserIfthenList;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.melnevik.smart.xmlparser.JsonParserSceneList;
import com.melnevik.smarthomexr.R;
import com.weltaria.ipc.WifiIpc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import weltaRia.pkg.clientJNI;

public class SyncDataFromHost extends Thread implements
        clientJNI.IDispatchTextAnswerListener {
    /**
     * These identify the list in listener callbacks and in syncOneItem; TYPE_ROOM has no branch in
     * syncOneItem, so it sets no bit.
     */
    public final static int TYPE_SENSOR = 1;
    public final static int TYPE_DEVICE = 2;
    public final static int TYPE_ROOM = 3;
    public final static int TYPE_SCENE = 4;
    public final static int TYPE_IFTTT = 5;

    public final static int ERROR_NOERR = 0;
    public final static int ERROR_FAIL = 1;
    /**
     * Added to a start index to form the end index of each page request; a list already holding 10
     * items asks for start 11, end 21.
     */
    private final int PAGE_SIZE = 10;

    /**
     * Counts timeouts, error answers and parse failures across the whole run and is never reset,
     * so four failures in total end the loop, not four in a row.
     */
    private int failCount = 0;

    /**
     * Stays ERROR_NOERR unless the loop stops on failures; it is reported through onProcess when
     * run finishes.
     */
    private int errorCode = 0;

    /**
     * onProcess gets true when run starts, and false plus the error code when it ends.
     * isUpdatingFor comes before each page request. onUpdateFinish comes once per list, after its
     * last page is stored, with the new crc and the full list.
     */
    public interface IOnProcessedListener {
        public void onProcess(boolean inProgress, int error);

        public void isUpdatingFor(int type);

        public void onUpdateFinish(int type, String crc, Object data);
    }

    private IOnProcessedListener listener = null;

    /** old and new crc values **/
    String[] mOldCrcs = new String[5];
    /**
     * Slots line up with mOldCrcs: 0 sensor, 1 device, 2 room, 3 scene, 4 if-then. They are filled
     * by syncAll and saved to the database as each list completes.
     */
    String[] mNewCrcs = new String[5];

    Context mcontext;
    /**
     * Bit mask of lists still to fetch: 1 sensor, 2 device, 8 scene, 16 if-then. syncAll and
     * syncOneItem set the bits, onSendCmdAnswer clears them, and run loops while any remain.
     */
    int needupdateFlag = 0;
    String muserId;
    String mdeviceSn;

    int sumCount = 0;
    int curIndex = 0;
    int curCount = 0;

    int taskType = 0;

    /**
     * Accumulated pages per list; each list's size decides the next start index, and the complete
     * list is what gets written to the database. The tmp lists hold only the last parsed page.
     */
    List<DeviceSensor> devList = new ArrayList<DeviceSensor>();
    List<DeviceSensor> tmpdevlist = null;

    List<DeviceSensor> sensorList = new ArrayList<DeviceSensor>();
    List<DeviceSensor> tmpsensorlist = null;

    List<Ifthen> ifthenList = new ArrayList<Ifthen>();
    List<Ifthen> tmpifthenList = new ArrayList<Ifthen>();

    List<Scene> sceneList = new ArrayList<Scene>();
    List<Scene> tmpsceneList = new ArrayList<Scene>();

    /**
     * One permit, so the first tryAcquire in run succeeds at once and each later one waits for the
     * previous request's answer to release it.
     */
    Semaphore semp = new Semaphore(1);

    public SyncDataFromHost(Context _context, String deviceSn, String userId) {
        super();
        mcontext = _context;
        muserId = userId;
        mdeviceSn = deviceSn;

        // Reads the stored crc of each list for this device so syncAll can tell which lists
        // changed; every index used below follows this slot order.
        SqlFeatureValue sql = new SqlFeatureValue(_context, userId);
        mOldCrcs[0] = sql.getValue(deviceSn, SqlFeatureValue.SENSOR_VALUE);// sensor's
                                                                           // crc
        mOldCrcs[1] = sql.getValue(deviceSn, SqlFeatureValue.DEVICE_VALUE);// device's
                                                                           // crc
        mOldCrcs[2] = sql.getValue(deviceSn, SqlFeatureValue.FINP_VALUE);// room's
                                                                         // crc
        mOldCrcs[3] = sql.getValue(deviceSn, SqlFeatureValue.SCENE_VALUE);// scene's
                                                                          // crc
        mOldCrcs[4] = sql.getValue(deviceSn, SqlFeatureValue.IFTTT_VALUE);// ifttt's
                                                                          // crc
    }

    /**
     * Rereads the stored crcs into mOldCrcs, in the constructor's slot order, so later comparisons
     * use what the database now holds.
     */
    public void refreshCrc() {
        SqlFeatureValue sql = new SqlFeatureValue(mcontext, muserId);
        mOldCrcs[0] = sql.getValue(mdeviceSn, SqlFeatureValue.SENSOR_VALUE);// sensor's
                                                                            // crc
        mOldCrcs[1] = sql.getValue(mdeviceSn, SqlFeatureValue.DEVICE_VALUE);// device's
                                                                            // crc
        mOldCrcs[2] = sql.getValue(mdeviceSn, SqlFeatureValue.FINP_VALUE);// room's
                                                                          // crc
        mOldCrcs[3] = sql.getValue(mdeviceSn, SqlFeatureValue.SCENE_VALUE);// scene's
                                                                           // crc
        mOldCrcs[4] = sql.getValue(mdeviceSn, SqlFeatureValue.IFTTT_VALUE);// ifttt's
                                                                           // crc
    }

    /**
     * Records the five crcs reported by the host. It sets a bit for sensor, device, scene or
     * if-then when the new crc is non-null and differs from the stored one; a null crc leaves that
     * list alone. The result is true if any bit is set, including bits left by earlier calls,
     * since the mask is only ORed here. Example: stored scene crc "a" and new "b" give
     * needupdateFlag |= 8 and true.
     */
    public boolean syncAll(String sensorCrc, String deviceCrc, String roomCrc,
            String sceneCrc, String iftttCrc) {
        mNewCrcs[0] = sensorCrc;
        mNewCrcs[1] = deviceCrc;
        mNewCrcs[2] = roomCrc;
        mNewCrcs[3] = sceneCrc;
        mNewCrcs[4] = iftttCrc;

        Log.i("ifttt", "syncall new crcs=" + sensorCrc + " " + deviceCrc + " "
                + sceneCrc + " " + iftttCrc);
        Log.i("ifttt", "syncall old crcs=" + mOldCrcs[0] + " " + mOldCrcs[1]
                + " " + mOldCrcs[3] + " " + mOldCrcs[4]);

        if (mNewCrcs[0] != null) {
            if (mNewCrcs[0].equals(mOldCrcs[0]) == false)
                needupdateFlag |= 1;
        }

        if (mNewCrcs[1] != null) {
            if (mNewCrcs[1].equals(mOldCrcs[1]) == false)
                needupdateFlag |= 2;
        }

        if (mNewCrcs[3] != null) {
            if (mNewCrcs[3].equals(mOldCrcs[3]) == false)
                needupdateFlag |= 8;
        }

        if (mNewCrcs[4] != null) {
            if (mNewCrcs[4].equals(mOldCrcs[4]) == false)
                needupdateFlag |= 16;
        }

        return needupdateFlag != 0;
    }

    /**
     * Marks one list for update when crc differs from its stored value. crc must not be null, or
     * crc.equals throws. TYPE_ROOM and unknown types change nothing, and the result is always
     * true.
     */
    public boolean syncOneItem(int type, String crc) {
        switch (type) {
            case TYPE_SENSOR:
                if (crc.equals(mOldCrcs[0]) == false)
                    needupdateFlag |= 1;
                break;
            case TYPE_DEVICE:
                if (crc.equals(mOldCrcs[1]) == false)
                    needupdateFlag |= 2;
                break;
            case TYPE_SCENE:
                if (crc.equals(mOldCrcs[3]) == false)
                    needupdateFlag |= 8;
                break;
            case TYPE_IFTTT:
                if (crc.equals(mOldCrcs[4]) == false)
                    needupdateFlag |= 16;
                break;

        }

        return true;
    }

    public void setOnProcessedListener(IOnProcessedListener _listener) {
        listener = _listener;
    }

    /**
     * Announces the start and registers for JNI answers before the first request, so the first
     * reply can reach this object. Device pages are requested first, then sensor, scene and
     * if-then. Each list is fetched to its end before the next, because its bit is cleared only on
     * its last page.
     */
    @Override
    public void run() {
        if (listener != null)
            listener.onProcess(true, ERROR_NOERR);
        clientJNI.addDispatchTextAnswerListener(this);
        int start = 0;
        int end = 0;
        while (needupdateFlag != 0) {
            try {
                // An 8-second timeout adds a failure and waits again for the same answer, so only
                // one request is ever in flight.
                boolean tryrt = semp.tryAcquire(1, 8, TimeUnit.SECONDS);
                // Timeouts one to three retry the acquire; the fourth falls through to the check
                // below.
                if (!tryrt) {
                    failCount++;
                    if (failCount <= 3)
                        continue;
                }

                // Also catches failures counted by onSendCmdAnswer: once an answer releases the
                // permit, a failCount already above 3 stops the loop before another request is
                // sent.
                if (failCount > 3) {
                    errorCode = ERROR_FAIL;
                    break;
                }

                Log.i("ifttt", "needupdateFlag=" + needupdateFlag);
                if ((needupdateFlag & 2) != 0) {
                    // The start index is one past the items already held, so pages are 1-based: an
                    // empty list asks for 1 to 11, and after ten items the request is 11 to 21.
                    start = devList.size() + 1;
                    end = start + PAGE_SIZE;
                    if (listener != null)
                        listener.isUpdatingFor(TYPE_DEVICE);
                    askDeviceList(start, end);
                } else if ((needupdateFlag & 1) != 0) {
                    start = sensorList.size() + 1;
                    end = start + PAGE_SIZE;
                    if (listener != null)
                        listener.isUpdatingFor(TYPE_SENSOR);
                    askSensorList(start, end);
                } else if ((needupdateFlag & 8) != 0) {
                    start = sceneList.size() + 1;
                    end = start + PAGE_SIZE;
                    if (listener != null)
                        listener.isUpdatingFor(TYPE_SCENE);
                    askSceneList(start, end);
                } else if ((needupdateFlag & 16) != 0) {
                    start = ifthenList.size() + 1;
                    end = start + PAGE_SIZE;
                    if (listener != null)
                        listener.isUpdatingFor(TYPE_IFTTT);
                    askIfthenList(start, end);
                }
            } catch (Exception ex) {
                // keep polling until the flags are cleared or too many failures
            }
        }

        // Paired with the registration at the top of run, and reached both when all bits clear and
        // on the failure break.
        clientJNI.removeDispatchTextAnswerListener(this);

        if (listener != null) {
            listener.onProcess(false, errorCode);
        }
    }

    /**
     * Builds and sends an if-then page request with command 152, whose answer is handled by case
     * 152 of onSendCmdAnswer.
     */
    private void askIfthenList(int start, int end) {
        String xml = JsonParserIfthenList.buildGetifthenListJson(
                152, start, end);

        Log.i("ifttt", "askIfthenList " + xml);

        sendXmlCmd(152, 152, xml);
    }

    /**
     * Builds and sends a scene page request with command 146, whose answer is handled by case 146
     * of onSendCmdAnswer.
     */
    private void askSceneList(int start, int end) {
        String mDataXmlStr = JsonParserSceneList.buildGetSceneListJson(
                146, start, end);

        Log.i("ifttt", "askSceneList " + mDataXmlStr);

        sendXmlCmd(146, 146, mDataXmlStr);
    }

    /**
     * Sensor pages are requested with E_tsv_getarealist, and onSendCmdAnswer parses them with the
     * peripheral-list parser.
     */
    private void askSensorList(int start, int end) {
        Log.i("ifttt", "askSensorList start=" + start + " end=" + end);
        sendXmlCmd(ConstantValue.E_tsv_getarealist, ConstantValue.E_tsv_getarealist,
                JsonParserAreaList.buildAskArea(ConstantValue.E_tsv_getarealist, start, end));
    }

    private void askDeviceList(int start, int end) {
        String mDataXmlStr = JsonParserPeripheralList.buildAskPeripheralList(
                ConstantValue.E_tsv_getDeviceList, start, end);

        Log.i("ifttt", "askDeviceList " + mDataXmlStr);
        sendXmlCmd(ConstantValue.E_tsv_getDeviceList, ConstantValue.E_tsv_getDeviceList, mDataXmlStr);
    }

    /**
     * Returns -1 without sending when there is no current node, or when the node reports online as
     * "0"; no answer then releases the semaphore, and run's next acquire times out. With a LAN
     * address it sends over IPC, which returns 0, and otherwise it calls MyAppContext.DispatchText
     * with the node's GUID. Any nonzero result shows the failure toast.
     */
    int sendXmlCmd(int cmdID, int cmdIdx, String data) {
        int rt = -1;
        if (MyAppContext.getInstance().getCurrentNode() != null) {
            if (MyAppContext.getInstance().getCurrentNode().getOnline()
                    .equals("0")) {
                // 设备不在线
                MyAppContext.makeToast(R.string.offline);

            } else {
                String tmpipaddr = null;
                // Reads the shared LAN address once under its lock, so the choice of transport and
                // the call both use the same value.
                synchronized (MyAppContext.lanIpLock) {
                    tmpipaddr = MyAppContext.lanIpaddr;

                }
                if (tmpipaddr != null) {
                    rt = IPC_DispatchText(tmpipaddr, cmdID, cmdIdx, data);
                } else {
                    rt = MyAppContext.DispatchText(MyAppContext.getInstance()
                            .getCurrentNode().getGUID(), cmdID, cmdIdx, data);
                }
                if (rt != 0) {
                    MyAppContext.makeToast(R.string.fail);
                }
            }
        }
        return rt;
    }

    /**
     * The answer is processed before the permit is released, so run cannot send the next page
     * until the list and the flags reflect this one.
     */
    @Override
    public void onDispatchTextAnswer(int errorCode, String deviceGuid,
            String data, short cmdId, short cmdIdx) {
        Log.i("ifttt", "onDispatchTextAnswer content=" + data);
        onSendCmdAnswer(errorCode, deviceGuid, data, cmdId, cmdIdx);

        semp.release();
    }

    /**
     * Sends on a new thread and returns 0 at once. That thread reports the reply through
     * onSendCmdAnswer and releases the permit itself.
     */
    private int IPC_DispatchText(final String ipaddr, final int cmdID,
            final int cmdIdx, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = WifiIpc.TSV_C_SendXmlCommand(
                        ipaddr, ConstantValue.IPC_PORT, cmdID, cmdIdx, data);

                Log.i("ifttt", "IPC_DispatchText content=" + content);
                int errorCode = 0;
                // A null reply or the literal "fail" becomes error -1, which onSendCmdAnswer
                // counts as a failure without parsing.
                if (content == null || content.equals("fail"))
                    errorCode = -1;
                onSendCmdAnswer(errorCode, MyAppContext.getInstance()
                        .getCurrentNode().getGUID(), content, (short) cmdID,
                        (short) cmdIdx);
                semp.release();
            }
        }).start();
        return 0;
    }

    /**
     * Handles answers from both transports, chosen by cmdId. On success it parses a page and
     * merges it into the accumulated list; on the last page it clears the list's bit, rewrites its
     * table, saves the new crc and notifies the listener. On an error code or a parse exception it
     * only increments failCount, leaving the bit set, so run asks for the same start index again.
     */
    public void onSendCmdAnswer(int errorCode, String deviceGuid, String data,
            short cmdId, short cmdIdx) {

        switch (cmdId) {
        /********************* 获取传感器列表回调 ********************/
        case ConstantValue.E_tsv_getarealist:
            if (errorCode == 0) {
                JsonParserPeripheralList json = new JsonParserPeripheralList();
                try {
                    tmpsensorlist = json.parserPeripheralList(data);
                    int sum = json.getSumCount();
                    int index = json.getStartIndex();
                    int count = json.getCount();
                    Log.i("json", "E_tsv_getarealist size="
                            + tmpsensorlist.size());
                    addDeviceListToAdapterList(sensorList, tmpsensorlist);
                    // Last-page test with 1-based indices: sum 15, index 11, count 5 gives 16 >=
                    // 16, so the list is done; index 1, count 10 gives 11, so it is not. A sum of
                    // 0 means an empty list and also finishes.
                    if (index + count >= sum + 1 || sum == 0) {
                        needupdateFlag &= ~1;
                        // Stored rows are replaced only after the final page, so a run that stops
                        // early keeps the old table and the old crc.
                        updateDatabaseSensorList(sensorList);
                        updateDatabaseCrc(SqlFeatureValue.SENSOR_VALUE, mNewCrcs[0]);
                        if (listener != null)
                            listener.onUpdateFinish(TYPE_SENSOR, mNewCrcs[0], sensorList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    failCount++;
                    break;
                }

            } else {
                failCount++;
                break;
            }
            break;
        case ConstantValue.E_tsv_getDeviceList:
            if (errorCode == 0) {
                JsonParserPeripheralList json = new JsonParserPeripheralList();
                try {
                    tmpdevlist = json.parserPeripheralList(data);

                    int sum = json.getSumCount();
                    int index = json.getStartIndex();
                    int count = json.getCount();
                    Log.i("json",
                            "E_tsv_getDeviceList size=" + tmpdevlist.size());
                    addDeviceListToAdapterList(devList, tmpdevlist);
                    if (index + count >= sum + 1 || sum == 0) {
                        needupdateFlag &= ~2;
                        updateDatabaseDeviceList(devList);
                        updateDatabaseCrc(SqlFeatureValue.DEVICE_VALUE, mNewCrcs[1]);
                        if (listener != null)
                            listener.onUpdateFinish(TYPE_DEVICE, mNewCrcs[1], devList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failCount++;
                    break;
                }

            } else {
                failCount++;
                break;
            }
            break;
        // Scene answers use bit 8 and crc slot 3.
        case 146:
            if (errorCode == 0) {
                JsonParserSceneList json = new JsonParserSceneList();
                try {
                    tmpsceneList = json.parserXml(data);
                    int sum = json.getSumCount();
                    int index = json.getStartIndex();
                    int count = json.getCount();
                    Log.i("json", "E_tsv_getarealist size="
                            + tmpsceneList.size());
                    addSceneListToAdapterList(sceneList, tmpsceneList);
                    if (index + count >= sum + 1 || sum == 0) {
                        needupdateFlag &= ~8;
                        updateDatabaseSceneList(sceneList);
                        updateDatabaseCrc(SqlFeatureValue.SCENE_VALUE, mNewCrcs[3]);
                        if (listener != null)
                            listener.onUpdateFinish(TYPE_SCENE, mNewCrcs[3], sceneList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failCount++;
                    break;
                }
            } else {
                failCount++;
                break;
            }
            break;
        // If-then answers use bit 16 and crc slot 4.
        case 152:
            if (errorCode == 0) {
                JsonParserIfthenList json = new JsonParserIfthenList();
                try {

                    tmpifthenList = json.parserJson(data);
                    int sum = json.getSumCount();
                    int index = json.getStartIndex();
                    int count = json.getCount();
                    Log.i("json", "E_tsv_getarealist size="
                            + tmpifthenList.size());
                    addIfthenListToAdapterList(ifthenList, tmpifthenList);
                    if (index + count >= sum + 1 || sum == 0) {
                        needupdateFlag &= ~16;
                        updateDatabaseIfthenList(ifthenList);
                        updateDatabaseCrc(SqlFeatureValue.IFTTT_VALUE, mNewCrcs[4]);
                        if (listener != null)
                            listener.onUpdateFinish(TYPE_IFTTT, mNewCrcs[4], ifthenList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failCount++;
                    break;
                }
            } else {
                failCount++;
                break;
            }
            break;
        }
    }

    /**
     * Each updateDatabase method passes the full list and the device serial to the matching Sql
     * class. It uses MyAppContext's user id, while only the crc table uses muserId.
     */
    private void updateDatabaseSensorList(List<DeviceSensor> sensorList2) {
        SqlSensor sql = new SqlSensor(mcontext, MyAppContext.getInstance()
                .getUserId_2());
        sql.resetSensors(sensorList2, mdeviceSn);
    }

    private void updateDatabaseIfthenList(List<Ifthen> ifthenList2) {
        SqlIfthen sql = new SqlIfthen(mcontext, MyAppContext.getInstance()
                .getUserId_2());
        sql.resetIfthenList(ifthenList2, mdeviceSn);
    }

    private void updateDatabaseSceneList(List<Scene> sceneList2) {
        SqlScene sql = new SqlScene(mcontext, MyAppContext.getInstance()
                .getUserId_2());
        sql.resetSceneList(sceneList2, mdeviceSn);
    }

    private void updateDatabaseDeviceList(List<DeviceSensor> devList2) {
        SqlPeripheral sql = new SqlPeripheral(mcontext, MyAppContext
                .getInstance().getUserId_2());
        sql.resetPeripherals(devList2, mdeviceSn);
    }

    /**
     * Saves crc for the given feature type, so the next constructor or refreshCrc treats the list
     * as current.
     */
    private void updateDatabaseCrc(int type, String crc) {
        SqlFeatureValue sql = new SqlFeatureValue(mcontext, muserId);
        sql.updateValue(mdeviceSn, type, crc);
    }

    /**
     * Adds data unless an item with the same index is already present, which drops items repeated
     * across pages or within one page.
     */
    void addIfthenToAdapterList(List<Ifthen> target, Ifthen data) {
        if (target == null) {
            target = new ArrayList<Ifthen>(PAGE_SIZE);
        }

        for (Ifthen item : target) {
            if (data.index == item.index)
                return;
        }

        target.add(data);
    }

    void addIfthenListToAdapterList(List<Ifthen> target, List<Ifthen> datas) {
        for (Ifthen data : datas)
            addIfthenToAdapterList(target, data);
    }

    /**
     * Device counterpart of addIfthenToAdapterList: an item whose index is already in target is
     * skipped.
     */
    void addDeviceToAdapterList(List<DeviceSensor> target, DeviceSensor data) {
        if (target == null) {
            target = new ArrayList<DeviceSensor>(PAGE_SIZE);
        }

        for (DeviceSensor dev : target) {
            if (data.index == dev.index)
                return;
        }

        target.add(data);
    }

    /**
     * Merges a parsed page one item at a time and keeps the order in which items first appear.
     */
    void addDeviceListToAdapterList(List<DeviceSensor> target,
            List<DeviceSensor> datas) {
        for (DeviceSensor data : datas)
            addDeviceToAdapterList(target, data);
    }

    void addSceneToAdapterList(List<Scene> target, Scene data) {
        if (target == null) {
            target = new ArrayList<Scene>(PAGE_SIZE);
        }

        for (Scene dev : sceneList) {
            if (data.index == dev.index)
                return;
        }

        target.add(data);
    }

    /**
     * Merges a parsed scene page one item at a time through addSceneToAdapterList.
     */
    void addSceneListToAdapterList(List<Scene> target, List<Scene> datas) {
        for (Scene data : datas)
            addSceneToAdapterList(target, data);
    }
}
