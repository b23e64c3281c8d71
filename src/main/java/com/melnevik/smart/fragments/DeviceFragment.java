/*
 * Shows the current node's device list from a local SQL cache and keeps it in step with the
 * gateway by comparing a stored CRC with the gateway's. initDeviceList fills the adapter from the
 * cache and asks for the CRC. onSendCmdAnswer turns each command reply into a message code posted
 * to the inherited handler, and onHandleMessage acts on those codes: it pages the list in, deletes
 * rows, saves the CRC and shows toasts. The fields devList, tmpdevlist, newCrc and todelete_index
 * carry data from the reply callback, or from a long-press, to the later message handling. The add
 * button starts sensor learning, and its result comes back through TsvBroadcastReceiver.
 */
package com.melnevik.smart.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.DeviceListAdapterA;
import com.melnevik.smart.broadcast.TsvBroadcastReceiver;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.data.OperationError;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.JsonParserError;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.melnevik.smarthomexr.EditDeviceActivity;
import com.melnevik.smarthomexr.FitDeviceTypeActivity;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeviceFragment extends BaseFragment implements View.OnClickListener,
        MyListView.OnLoadListener, MyListView.OnRefreshListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DeviceListAdapterA.IOnOffClickedListener,
        TsvBroadcastReceiver.IonNewSensorDeviceListener {
    View contentview = null;
    MyListView listview = null;
    /**
     * Rows the adapter shows. Reads from SQL replace the whole list, and a sync appends pages to
     * it, skipping any entry whose index is already present.
     */
    List<DeviceSensor> devList = new ArrayList<DeviceSensor>();

    private DeviceListAdapterA adp;
    /**
     * The last page parsed in onSendCmdAnswer. It is appended to devList when SYNC_DEVLIST_ING or
     * SYNC_DEVLIST_DONE is handled, so each page must be consumed before the next reply overwrites
     * it.
     */
    List<DeviceSensor> tmpdevlist = null;

    /**
     * Number of devices asked for per request. It is also given to the list view as its page size.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Stored CRC for this node, read from SqlFeatureValue under DEVICE_VALUE when the gateway's
     * CRC arrives.
     */
    private String lastCrc = null;
    /**
     * Gateway CRC from the latest reply. It is written to SQL only once a full sync finishes, so
     * an interrupted sync leaves the old value in place and the next check still sees a mismatch.
     */
    private String newCrc = null;
    /**
     * Local message codes for the handler, shared by onSendCmdAnswer and onHandleMessage. They are
     * separate from the activity request codes below.
     */
    private final static int START_SYNC_DEVLIST = 0;
    private final static int SYNC_DEVLIST_DONE = 1;
    private final static int SYNC_DEVLIST_ING = 2;
    private final static int NO_NEED_SYNC = 3;
    private final static int OPERATION_FAIL = 4;
    private final static int OPERATION_OK = 5;
    private final static int OPERATION_FAIL_FORMAT_ERR = 6;
    private final static int NEED_REFRESH = 7;

    private final static int DELETE_OK = 8;
    private final static int DELETE_FAIL_REASON = 9;

    /**
     * Request codes matched in onActivityResult.
     */
    private final static int ACTIVITY_CODE_EDIT_DEV = 1;
    private final static int ACTIVITY_CODE_ADD_DEV = 2;
    private final static int ACTIVITY_CODE_IRDEV = 3;
    boolean isRefreshing = false;
    private TextView tv_add = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentview = inflater.inflate(R.layout.fragment_devlist, null);
        tv_add = (TextView) contentview.findViewById(R.id.addnew);
        tv_add.setOnClickListener(this);

        listview = (MyListView) contentview.findViewById(R.id.lv_devicelist);
        // The list gets the page size and a load listener, but pull-to-refresh is off, and onLoad
        // and onRefresh do nothing.
        listview.setPageSize(PAGE_SIZE);
        listview.setOnLoadListener(this);
        listview.setRefreshEnable(false);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        // The receiver's static setter registers this fragment for new-sensor results. It is set
        // again in onResume and before learning starts, and cleared with null in onDestroyView.
        TsvBroadcastReceiver.setNewSensorDeivceListener(this);
        return contentview;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        TsvBroadcastReceiver.setNewSensorDeivceListener(this);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TsvBroadcastReceiver.setNewSensorDeivceListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when there is no current node. Otherwise it loads the cached peripherals for
     * the node's GUID, installs a new adapter and then asks for the gateway CRC to see whether the
     * cache is stale. It uses listview, so it must run after onCreateView.
     */
    public void initDeviceList() {
        if (MyAppContext.getInstance().getCurrentNode() != null) {
            SqlPeripheral sql = new SqlPeripheral(MyAppContext.getInstance(),
                    MyAppContext.getInstance().getUserId_2());
            devList = sql.getPeripherals(MyAppContext.getInstance()
                    .getCurrentNode().getGUID());
            adp = new DeviceListAdapterA(MyAppContext.getInstance());
            adp.setData(devList);
            adp.setOnOffClickedListener(this);
            listview.setAdapter(adp);
            askDeviceListCrc();
        }
    }

    /**
     * The request has an empty payload. Its reply is handled by the E_tsv_getUserDataCrc case,
     * which decides between START_SYNC_DEVLIST and NO_NEED_SYNC.
     */
    void askDeviceListCrc() {
        sendXmlCmd(ConstantValue.E_tsv_getUserDataCrc, ConstantValue.E_tsv_getUserDataCrc,
                "", "Crc ");
    }

    /**
     * Asks for devices from start to end. The sync starts at 1 and asks for PAGE_SIZE entries each
     * time, for example 1..10, then 11..20.
     */
    private void askDeviceList(int start, int end) {
        String json = JsonParserPeripheralList.buildAskPeripheralList(
                ConstantValue.E_tsv_getDeviceList, start, end);
        sendXmlCmd(ConstantValue.E_tsv_getDeviceList,
                ConstantValue.E_tsv_getDeviceList, json, "Get Device List ");
    }

    /**
     * An errorCode of 0 means the command succeeded. Every nonzero code for delete, delete-all,
     * list, CRC and control becomes OPERATION_FAIL, with the code in arg1 and a short text in the
     * bundle.
     */
    @Override
    public void onSendCmdAnswer(int errorCode, String deviceId,
                                String extraData, short cmdId, short cmdIdx) {
        switch (cmdId) {
            case ConstantValue.E_tsv_delDevice: {
                if (errorCode == 0) {
                    // Even with errorCode 0, a delete reply whose extraData starts with "error["
                    // means the gateway refused. The prefix is rewritten to "[" so the rest parses
                    // as a JSON array for JsonParserError.
                    Message msg = new Message();
                    msg.what = DELETE_OK;
                    if (extraData != null) {
                        if (extraData.startsWith("error[")) {
                            String s = extraData.replace("error[", "[");
                            try {
                                // The code changes to DELETE_FAIL_REASON before parsing. If
                                // parsing throws, the message is still sent without data, and the
                                // handler then reads reason 0 and a null message from the empty
                                // bundle.
                                msg.what = DELETE_FAIL_REASON;
                                OperationError error = JsonParserError.getErrMessage(s);
                                Bundle data = new Bundle();
                                data.putString("message", error.toString());
                                data.putInt("reason", error.nReason);
                                data.putInt("type", error.nType);
                                data.putInt("index", error.nNumber);
                                msg.setData(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = OPERATION_FAIL;
                    msg.arg1 = errorCode;
                    Bundle data = new Bundle();
                    data.putString("error_str", "del Device FAIL");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            break;
            // A successful delete-all does not clear rows here. NEED_REFRESH asks for the CRC
            // again, and the CRC check then decides whether to resync.
            case ConstantValue.E_SRV_DEL_ALL_DEVICE: {
                if (errorCode == 0) {
                    handler.sendEmptyMessage(NEED_REFRESH);
                } else {
                    Message msg = new Message();
                    msg.what = OPERATION_FAIL;
                    msg.arg1 = errorCode;
                    Bundle data = new Bundle();
                    data.putString("error_str", "del all Device FAIL");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            break;

            // Parses one page and reads the total (sum), the first index of the page and its
            // count. For example, with sum 25: index 1 and count 10 gives 11 < 26, so the next
            // page starts at 11; index 21 and count 5 gives 26 < 26, which is false, so the sync
            // is done.
            case ConstantValue.E_tsv_getDeviceList: {
                if (errorCode == 0) {
                    JsonParserPeripheralList json = new JsonParserPeripheralList();
                    try {
                        tmpdevlist = json.parserPeripheralList(extraData);
                        int sum = json.getSumCount();
                        int index = json.getStartIndex();
                        int count = json.getCount();
                        Log.i("json", "size=" + tmpdevlist.size());
                        if ((index + count) < (sum + 1)) {
                            Message msg = new Message();
                            msg.what = SYNC_DEVLIST_ING;
                            msg.arg1 = sum;
                            msg.arg2 = index + count;
                            handler.sendMessage(msg);
                        } else
                            handler.sendEmptyMessage(SYNC_DEVLIST_DONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(OPERATION_FAIL_FORMAT_ERR);
                    }

                } else {
                    Bundle data = new Bundle();
                    data.putString("error_str", "Get Device LIST FAIL");

                    Message msg = new Message();
                    msg.what = OPERATION_FAIL;
                    msg.arg1 = errorCode;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            break;
            case ConstantValue.E_tsv_getUserDataCrc: {
                if (errorCode == 0) {
                    JsonParserPeripheralList jsonlist = new JsonParserPeripheralList();
                    newCrc = jsonlist.parserCrc(extraData, 1);
                    SqlFeatureValue sqlnumber = new SqlFeatureValue(
                            MyAppContext.getInstance(), MyAppContext
                            .getInstance().getUserId_2());

                    // The stored CRC is kept per node GUID under the DEVICE_VALUE key.
                    lastCrc = sqlnumber
                            .getValue(MyAppContext.getInstance()
                                    .getCurrentNode().getGUID(),
                                    SqlFeatureValue.DEVICE_VALUE);
                    Log.i("json", "lastcrc=" + lastCrc + " newCrc=" + newCrc);
                    if (newCrc == null) {
                        Message msg = new Message();
                        msg.what = OPERATION_FAIL;
                        msg.arg1 = errorCode;
                        Bundle data = new Bundle();
                        data.putString("error_str", "get new crc = null");
                        msg.setData(data);
                        handler.sendMessage(msg);
                        // Leaves the switch at once, so a missing gateway CRC never reaches the
                        // comparison.
                        break;
                    }
                    // Resync unless the stored CRC is non-empty and matches the gateway's
                    if ((lastCrc.equalsIgnoreCase(newCrc) == false)
                            || lastCrc.equals(""))
                        handler.sendEmptyMessage(START_SYNC_DEVLIST);
                    else {
                        handler.sendEmptyMessage(NO_NEED_SYNC);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = OPERATION_FAIL;
                    msg.arg1 = errorCode;
                    Bundle data = new Bundle();
                    data.putString("error_str", "get crc FAIL");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            break;
            case ConstantValue.E_tsv_controlDev: {
                if (errorCode == 0) {
                    handler.sendEmptyMessage(OPERATION_OK);
                } else {
                    Message msg = new Message();
                    msg.what = OPERATION_FAIL;
                    msg.arg1 = errorCode;
                    Bundle data = new Bundle();
                    data.putString("error_str", "control device FAIL");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            break;

            // A failed learn sends a bare OPERATION_FAIL with no code or text, and the handler
            // only shows a toast.
            case ConstantValue.E_tsv_learn:
                if (errorCode == 0) {
                    handler.sendEmptyMessage(OPERATION_OK);
                } else {
                    handler.sendEmptyMessage(OPERATION_FAIL);
                }
                break;
            case ConstantValue.E_tsv_cancel_learn_sensor:
                // Reports OK whatever errorCode the cancel reply carries.
                handler.sendEmptyMessage(OPERATION_OK);
                break;
        }
    }

    /**
     * Recreates the list if it is null. The linear scan makes index the identity of a device, so a
     * page that repeats an index does not add a duplicate row.
     */
    void addDeviceToAdapterList(DeviceSensor data) {
        if (devList == null) {
            devList = new ArrayList<DeviceSensor>(PAGE_SIZE);
        }
        for (DeviceSensor dev : devList) {
            if (data.index == dev.index)
                return;
        }
        devList.add(data);
    }

    /**
     * Iterates datas directly, so the list passed in must not be null.
     */
    void addDeviceListToAdapterList(List<DeviceSensor> datas) {
        for (DeviceSensor item : datas)
            addDeviceToAdapterList(item);
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case NEED_REFRESH: {
                // Goes back through the CRC check instead of reloading straight away.
                askDeviceListCrc();
            }
            break;
            case DELETE_OK: {
                // The row comes from todelete_index, which was set at long-press time, not from
                // the message. The row is removed from the SQL cache first, then from devList,
                // then the view is refreshed.
                DeviceSensor dev = devList.get(todelete_index);
                SqlPeripheral sql = new SqlPeripheral(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                sql.deletePeripheral(dev, MyAppContext.getInstance()
                        .getCurrentNode().getGUID());
                devList.remove(todelete_index);
                adp.notifyDataSetChanged();
            }
            break;
            case DELETE_FAIL_REASON: {
                int reason = msg.getData().getInt("reason");
                // Stores "INVALID" as the node's CRC, so the next comparison with the gateway's
                // CRC forces a full resync.
                SqlFeatureValue sql = new SqlFeatureValue(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                sql.updateValue(MyAppContext.getInstance().getCurrentNode()
                        .getGUID(), SqlFeatureValue.DEVICE_VALUE, "INVALID");
                showDeleteError(reason, msg.getData().getString("message"));
            }
            break;

            case START_SYNC_DEVLIST:
                // Empties the list before paging starts, so the rows are rebuilt only from gateway
                // pages. The first request covers 1..PAGE_SIZE.
                devList.clear();
                if (adp != null)
                    adp.notifyDataSetChanged();
                MyAppContext.makeToast(R.string.needsyncdevicelist);
                askDeviceList(1, PAGE_SIZE);
                break;
            case SYNC_DEVLIST_ING:
                addDeviceListToAdapterList(tmpdevlist);
                adp.notifyDataSetChanged();
                // arg2 is the next start index computed from the reply. For example, arg2 11 asks
                // for 11..20.
                askDeviceList(msg.arg2, msg.arg2 + PAGE_SIZE - 1);
                break;
            case SYNC_DEVLIST_DONE: {
                // Ends the list's loading state and adds the final page. It then saves the new CRC
                // and replaces the node's cached peripherals with the merged devList.
                listview.onLoadComplete();
                listview.setResultSize(1);

                addDeviceListToAdapterList(tmpdevlist);
                adp.setData(devList);
                adp.notifyDataSetChanged();
                SqlFeatureValue sqlnumber = new SqlFeatureValue(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                sqlnumber
                        .updateValue(MyAppContext.getInstance()
                                        .getCurrentNode().getGUID(),
                                SqlFeatureValue.DEVICE_VALUE, newCrc);

                SqlPeripheral sql = new SqlPeripheral(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                sql.resetPeripherals(devList, MyAppContext.getInstance()
                        .getCurrentNode().getGUID());
                MyAppContext.makeToast(R.string.done);

            }
            break;
            case OPERATION_FAIL:
                MyAppContext.makeToast(R.string.fail);
                break;

            case NO_NEED_SYNC: {
                // The CRCs match, so the cached rows already shown are kept as they are.
                listview.onLoadComplete();
                listview.setResultSize(1);
                MyAppContext.makeToast(R.string.done);
            }
            break;
            case OPERATION_OK:
                MyAppContext.makeToast(R.string.ok);
                break;
            case OPERATION_FAIL_FORMAT_ERR:
                MyAppContext.makeToast(R.string.formaterror);
                break;
        }
    }

    private MyNoticeDialog dialog_notice;

    /**
     * Shows the gateway's delete error in a dialog with one button. type is a final copy of reason
     * so the anonymous listener can read it.
     */
    private void showDeleteError(int reason, String message) {
        final int type = reason;
        MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
        dialog.setTitle(getString(R.string.confirm));
        dialog.setOnlyOkButton();
        dialog.setContent(message);
        dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

            @Override
            public void onOkClicked() {
                // When the device is reported as not existing, the stored CRC is set to "", which
                // the CRC check always treats as needing a sync. The CRC is then asked for again,
                // so the list gets rebuilt from the gateway.
                if (type == OperationError.ERR_NOT_EXIST) {
                    SqlFeatureValue sqlnumber = new SqlFeatureValue(
                            MyAppContext.getInstance(), MyAppContext
                            .getInstance().getUserId_2());
                    sqlnumber
                            .updateValue(MyAppContext.getInstance()
                                            .getCurrentNode().getGUID(),
                                    SqlFeatureValue.DEVICE_VALUE, "");
                    askDeviceListCrc();
                }
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onMiddleClicked() {

            }

        });
        dialog.show();
    }

    private int todelete_index;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Ignores positions outside devList. This covers rows the list view may add that have no
        // device behind them.
        if (position < devList.size() && position >= 0) {

            MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
            dialog.setTitle(getString(R.string.title_areyousure));
            dialog.setContent(getString(R.string.content_delete_sensor));
            dialog.setThreeButtons(getString(R.string.confirm),
                    getString(R.string.deleteall), getString(R.string.cancel));
            // Kept in a field because the dialog callbacks run later, and DELETE_OK reads the same
            // field when the reply arrives.
            todelete_index = position;

            dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

                @Override
                public void onOkClicked() {
                    deleteDevice(todelete_index);
                }

                @Override
                public void onCancelClicked() {
                }

                @Override
                public void onMiddleClicked() {
                    // The middle button opens a second confirmation before delete-all is sent.
                    deleteAllDevice();
                }
            });
            dialog.show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter supplies the row. A null item starts nothing. Otherwise the device type, the
        // layout looked up from type and subType, the index and the name are passed to
        // FitDeviceTypeActivity.
        DeviceSensor dev = (DeviceSensor) adp.getItem(position);

        Log.i("devicelist", "onItemClick pos=" + position + " dev=" + dev);
        if (dev != null) {
            Intent intent = new Intent(getActivity(),
                    FitDeviceTypeActivity.class);
            intent.putExtra("devicetype", dev.type);
            intent.putExtra("devicelayout", MyAppContext.device_type_list
                    .getLayoutType(dev.type, dev.subType));
            intent.putExtra("deviceid", dev.index);
            intent.putExtra("devicename", dev.name);
            startActivity(intent);
        }
    }

    private void deleteDevice(int index) {
        // Only sends the delete request. The SQL and list removal wait until DELETE_OK is handled.
        if (index < devList.size()) {
            DeviceSensor dev = devList.get(index);
            sendXmlCmd(ConstantValue.E_tsv_delDevice,
                    ConstantValue.E_tsv_delDevice,
                    JsonParserPeripheralList.buildDelSingleDeviceJson(
                            ConstantValue.E_tsv_delDevice, dev),
                    "delete device");
        }
    }

    private void sendDeleteAllDevice() {
        // Empty payload. The reply is handled in the E_SRV_DEL_ALL_DEVICE case.
        sendXmlCmd(ConstantValue.E_SRV_DEL_ALL_DEVICE, ConstantValue.E_SRV_DEL_ALL_DEVICE, "", "del all device");
    }

    /**
     * Second confirmation for delete-all. Only OK sends the command.
     */
    private void deleteAllDevice() {
        MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
        dialog.setTitle(getString(R.string.title_areyousure));
        dialog.setContent(getString(R.string.content_delete_all));

        dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

            @Override
            public void onOkClicked() {
                sendDeleteAllDevice();
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onMiddleClicked() {

            }

        });
        dialog.show();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoad() {

    }

    MyNoticeDialog canceldialog;

    /**
     * The reply is always treated as success in onSendCmdAnswer.
     */
    private void cancelLearning() {
        sendXmlCmd(ConstantValue.E_tsv_cancel_learn_sensor, ConstantValue.E_tsv_cancel_learn_sensor, "", " cancel learn");
    }

    /**
     * A dialog with one button relabelled as cancel, shown while the gateway learns a sensor.
     * Pressing it sends cancel-learn. It is stored in canceldialog so onNewSensorDevice can close
     * it.
     */
    private void showWaitDialog() {
        canceldialog = new MyNoticeDialog(getContext());
        canceldialog.setTitle(getString(R.string.confirm));
        canceldialog.setContent(getString(R.string.islearningsensor));
        canceldialog.setOnlyOkButton();
        canceldialog.setButtonText(getString(R.string.cancel), "");

        canceldialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

            @Override
            public void onOkClicked() {
                cancelLearning();
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onMiddleClicked() {

            }

        });
        canceldialog.show();
    }

    /**
     * Tells the user a new zone was added. OK asks for the CRC again, so the new sensor arrives
     * through the normal resync.
     */
    private void showNoticeDialog() {
        dialog_notice = new MyNoticeDialog(getContext());
        dialog_notice.setTitle(getString(R.string.notice));
        dialog_notice.setContent(getString(R.string.notice_new_zone));

        dialog_notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            @Override
            public void onOkClicked() {
                askDeviceListCrc();
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onMiddleClicked() {

            }

        });
        dialog_notice.show();
    }

    // called with the result of learning a new sensor
    @Override
    public void onNewSensorDevice(int cmd, int index, String devname,
                                  String zonename, boolean suc) {
        Log.i("broadcast", "onNewSensorDevice dismiss dialog");
        if (canceldialog != null && suc) {
            canceldialog.dismiss();
            canceldialog = null;
            showNoticeDialog();
        } else if (suc == false) {
            MyAppContext.makeToast(R.string.fail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addnew: {
                // Learning needs a current node that is not marked offline, where an online value
                // of "0" means offline.
                if (MyAppContext.getInstance().getCurrentNode() == null) {
                    MyAppContext.makeToast(R.string.no_device);
                    break;
                }
                if (MyAppContext.getInstance().getCurrentNode().getOnline()
                        .equals("0"))
                {
                    MyAppContext.makeToast(R.string.offline);
                    break;
                }
                // Registers the listener again before learning starts, so the learn result reaches
                // this fragment.
                TsvBroadcastReceiver.setNewSensorDeivceListener(this);
                sendXmlCmd(ConstantValue.E_tsv_learn,
                        ConstantValue.E_tsv_learn, "",
                        getString(R.string.learn));
                showWaitDialog();

            }

        }
    }

    @Override
    public void onEditClicked(int index, View view) {
        Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
        intent.putExtra("mode", "EDIT_MODE");
        // devList.get(index) throws if index is outside devList. The chosen device is passed whole
        // as an extra in edit mode.
        intent.putExtra("device", devList.get(index));
        startActivityForResult(intent, ACTIVITY_CODE_EDIT_DEV);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each case reloads the node's peripherals from SQL into the adapter. Edit and add do this
        // whatever the resultCode, the IR case only when resultCode is 1, and none of them asks
        // the gateway for its CRC.
        switch (requestCode) {
            case ACTIVITY_CODE_EDIT_DEV:
                SqlPeripheral sql = new SqlPeripheral(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                if (MyAppContext.getInstance().getCurrentNode() != null) {
                    devList = sql
                            .getPeripherals(MyAppContext.getInstance()
                                    .getCurrentNode().getGUID());
                    adp.setData(devList);
                    adp.notifyDataSetChanged();
                }
                break;
            case ACTIVITY_CODE_ADD_DEV:
                SqlPeripheral sql2 = new SqlPeripheral(
                        MyAppContext.getInstance(), MyAppContext.getInstance()
                        .getUserId_2());
                if (MyAppContext.getInstance().getCurrentNode() != null) {
                    devList = sql2
                            .getPeripherals(MyAppContext.getInstance()
                                    .getCurrentNode().getGUID());
                    adp.setData(devList);
                    adp.notifyDataSetChanged();
                }
                break;
            case ACTIVITY_CODE_IRDEV: {
                if (resultCode == 1) {
                    SqlPeripheral sql3 = new SqlPeripheral(
                            MyAppContext.getInstance(), MyAppContext
                            .getInstance().getUserId_2());
                    if (MyAppContext.getInstance().getCurrentNode() != null) {
                        devList = sql3.getPeripherals(MyAppContext
                                .getInstance().getCurrentNode().getGUID());
                        adp.setData(devList);
                        adp.notifyDataSetChanged();
                    }
                }
                break;
            }
        }

    }

}
