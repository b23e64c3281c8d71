/*
 * Screen for reading and editing a camera's recording settings through TutkSettingClient.
 * onCreateView registers this fragment as the record-info listener, shows a progress dialog and
 * requests the current settings. onRecordInfo stores the returned structure in mRecordParam and
 * posts a result code to MyHandler, which fills the views on the main thread. Edits from the two
 * option groups, the per-day list with its time-segment picker and the pre-record spinner are
 * written straight into mRecordParam. The apply button sends the whole structure back,
 * onSetRecordResult reports the outcome, and the listener is cleared in onDestroyView.
 */
package com.melnevik.smart.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.RecordSegmentAdapter;
import com.melnevik.smart.data.TimeSegment;
import com.melnevik.smart.widgets.CustomerSpinner;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTimeSegmentPicker;
import com.melnevik.smart.widgets.SelectTwoOptionRadioGroup;
import com.melnevik.smarthomexr.R;
import com.tutk.IOTC.TutkSettingClient;
import com.tutk.IOTC.TutkStruct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraRecordSettingFrag extends Fragment implements View.OnClickListener, TutkSettingClient.IOnRecordInfoListener, SelectTwoOptionRadioGroup.IOnButtonClickedListener,
        AdapterView.OnItemClickListener, MyTimeSegmentPicker.IOnGetSegment
{
    CustomerSpinner sp_pre_record_seconds;
    Button bt_apply;
    ListView lv_weekpick;
    SelectTwoOptionRadioGroup select_autorecover;
    SelectTwoOptionRadioGroup select_stream;
    RecordSegmentAdapter adapter;
    /**
     * Result codes posted by the client callbacks and by the dialog timeout; MyHandler maps each
     * code to a toast and a dialog dismissal.
     */
    private static final int GET_RECORD_INFO_OK = 1;
    private static final int GET_RECORD_INFO_NG = 2;
    private static final int SET_RECORD_INFO_OK = 3;
    private static final int SET_RECORD_INFO_NG = 4;
    private static final int OPERATION_TIMEOUT = 5;

    private Activity mContext;
    private MyProgressDialog progressBar;
    /**
     * Settings last received from the device, edited in place; null until onRecordInfo delivers a
     * value, or after it delivers null.
     */
    private TutkStruct.SMsgAVIoctrlResStrc mRecordParam;
    /**
     * Created in onCreate on the main thread, so view updates triggered by client callbacks run
     * there.
     */
    MyHandler handler;

    static class MyHandler extends Handler
    {
        WeakReference<CameraRecordSettingFrag> mFragment;

        MyHandler(CameraRecordSettingFrag fragment)
        {
            mFragment = new WeakReference<CameraRecordSettingFrag>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only GET_RECORD_INFO_OK refreshes the views. Every code dismisses the progress
            // dialog, and every code except the two OK codes shows a failure toast.
            CameraRecordSettingFrag theFragment = mFragment.get();
            switch (msg.what) {
                case GET_RECORD_INFO_OK:
                    theFragment.updateView();
                    MyAppContext.makeToast(R.string.ok);
                    theFragment.dismissProgress();
                    break;
                case SET_RECORD_INFO_OK:
                    MyAppContext.makeToast(R.string.ok);
                    theFragment.dismissProgress();
                    break;
                case GET_RECORD_INFO_NG:
                    MyAppContext.makeToast(R.string.fail);
                    theFragment.dismissProgress();
                    break;
                case SET_RECORD_INFO_NG:
                    MyAppContext.makeToast(R.string.fail);
                    theFragment.dismissProgress();
                    break;
                case OPERATION_TIMEOUT:
                    MyAppContext.makeToast(R.string.fail);
                    theFragment.dismissProgress();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.camera_record_mode, container, false);
        initComponent(view);
        // The listener is registered before the request so that the reply to getRecordInfo reaches
        // onRecordInfo.
        TutkSettingClient.getInstance().setRecordInfoListener(this);
        showProgress();
        TutkSettingClient.getInstance().getRecordInfo();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void initComponent(View view)
    {
        lv_weekpick = (ListView) view.findViewById(R.id.lv_weekpick);
        select_autorecover = (SelectTwoOptionRadioGroup) view.findViewById(R.id.select_autorecover);
        select_stream = (SelectTwoOptionRadioGroup) view.findViewById(R.id.select_stream);
        sp_pre_record_seconds = (CustomerSpinner) view.findViewById(R.id.sp_pre_record_seconds);
        bt_apply = (Button) view.findViewById(R.id.bt_apply);
        select_autorecover.setOnClickedListener(this);
        select_stream.setOnClickedListener(this);
        bt_apply.setOnClickListener(this);

        // Day-list adapter; it is attached to lv_weekpick only in updateView, once settings exist.
        adapter = new RecordSegmentAdapter(mContext);

        lv_weekpick.setOnItemClickListener(this);
        // Pre-record options are the strings "0" to "10", so an option's index equals its seconds.
        // updateView selects by preRecSec, and onClick parses the selected text back; for example,
        // index 5 shows "5" and stores 5.
        ArrayList<String> secondsOptions = new ArrayList<String>();
        for (int i = 0; i < 11; i++)
            secondsOptions.add("" + i);
        // This local ArrayAdapter shadows the adapter field, which keeps the RecordSegmentAdapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, secondsOptions);
        sp_pre_record_seconds.setList(secondsOptions);
        sp_pre_record_seconds.setAdapter(adapter);
    }

    private void updateView()
    {
        // Skipped when the fetch returned null, leaving the views unfilled.
        if (mRecordParam != null) {
            select_autorecover.setText(getString(R.string.close), getString(R.string.open));
            select_autorecover.setCurrentItem(mRecordParam.overWrite);
            select_stream.setText(getString(R.string.mainstream), getString(R.string.substream));
            select_stream.setCurrentItem(mRecordParam.recStream);
            sp_pre_record_seconds.setSelection(mRecordParam.preRecSec);
            adapter.setData(mRecordParam);
            lv_weekpick.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        TutkSettingClient.getInstance().setRecordInfoListener(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onIndexClick(View v, int nIndex)
    {
        if (mRecordParam == null) {
            return;
        }
        // nIndex is stored as the byte that updateView later uses to choose the item, so the
        // selected position maps one-to-one to the device value.
        switch (v.getId()) {
            case R.id.select_autorecover:
                // Clicks are ignored until settings have loaded; mRecordParam is null until
                // onRecordInfo delivers a value.
                mRecordParam.overWrite = (byte) nIndex;
                break;
            case R.id.select_stream:
                mRecordParam.recStream = (byte) nIndex;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId()) {
            case R.id.lv_weekpick: {
                // Each day row has two segments, timeSeg[0] and timeSeg[1] at the row position,
                // stored as seconds from midnight and split here into hours and minutes. For
                // example, beginSec 30600 gives 30600/3600 = 8 hours and (30600 % 3600)/60 =
                // 1800/60 = 30 minutes; any leftover seconds under a minute are dropped.
                final TimeSegment seg1 = new TimeSegment();
                seg1.enable = mRecordParam.timeSeg[0][position].open == 0 ? false : true;
                seg1.startHour = mRecordParam.timeSeg[0][position].beginSec / 3600;
                seg1.startMin = (mRecordParam.timeSeg[0][position].beginSec % 3600) / 60;
                seg1.endHour = mRecordParam.timeSeg[0][position].endSec / 3600;
                seg1.endMin = (mRecordParam.timeSeg[0][position].endSec % 3600) / 60;

                final TimeSegment seg2 = new TimeSegment();
                seg2.enable = (mRecordParam.timeSeg[1][position].open) == 0 ? false : true;
                seg2.startHour = mRecordParam.timeSeg[1][position].beginSec / 3600;
                seg2.startMin = (mRecordParam.timeSeg[1][position].beginSec % 3600) / 60;
                seg2.endHour = mRecordParam.timeSeg[1][position].endSec / 3600;
                seg2.endMin = (mRecordParam.timeSeg[1][position].endSec % 3600) / 60;

                // position is passed as the picker's identifier and comes back as identifyId in
                // onGetSegments, which selects the same day row.
                final MyTimeSegmentPicker picker = new MyTimeSegmentPicker(mContext, position, seg1, seg2);
                picker.setIOnGetSegmentListener(this);
                picker.show();

            }
                break;
        }

    }

    @Override
    public void onGetSegments(int identifyId, TimeSegment seg1, TimeSegment seg2)
    {
        // Converts the picked hours and minutes back to seconds from midnight, so 8:30 gives
        // 8*3600 + 30*60 = 30600, and converts the enable flag to 1 or 0.
        int position = identifyId;
        // seg for morning
        mRecordParam.timeSeg[0][position].open = (byte) (seg1.enable ? 1 : 0);
        mRecordParam.timeSeg[0][position].beginSec = seg1.startHour * 3600 + seg1.startMin * 60;
        mRecordParam.timeSeg[0][position].endSec = seg1.endHour * 3600 + seg1.endMin * 60;

        // seg for afternoon
        mRecordParam.timeSeg[1][position].open = (byte) (seg2.enable ? 1 : 0);
        mRecordParam.timeSeg[1][position].beginSec = seg2.startHour * 3600 + seg2.startMin * 60;
        mRecordParam.timeSeg[1][position].endSec = seg2.endHour * 3600 + seg2.endMin * 60;

        // The adapter renders from the same mRecordParam, so notifying it is enough to show the
        // edited times.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds and shows an 8000 timeout progress dialog only while progressBar is null. On timeout
     * it toasts failure and posts OPERATION_TIMEOUT, so the dismissal happens on the handler
     * thread.
     */
    void showProgress()
    {
        if (progressBar == null) {
            progressBar = MyProgressDialog.createProgressDialog(mContext, false, 8000, new MyProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(MyProgressDialog dialog)
                {
                    if (dialog != null) {
                        MyAppContext.makeToast(R.string.fail);
                        Message msg = new Message();
                        msg.what = OPERATION_TIMEOUT;
                        handler.sendMessage(msg);
                    }
                }
            });
            progressBar.setMessage("");
            progressBar.show();
        }
    }

    void dismissProgress()
    {
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.bt_apply:
                // The listener is registered again before sending, so that onSetRecordResult
                // reaches this fragment.
                TutkSettingClient.getInstance().setRecordInfoListener(this);
                if (mRecordParam != null) {
                    showProgress();
                    // The spinner text is one of "0" to "10", so the byte cast keeps the value
                    // unchanged.
                    mRecordParam.preRecSec = (byte) (Integer.parseInt(sp_pre_record_seconds.getText()));
                    TutkSettingClient.getInstance().setRecordInfo(mRecordParam);
                }
                break;
        }
    }

    /**
     * Stores the result and leaves all view work to MyHandler; a null result is reported as a
     * failed fetch.
     */
    @Override
    public void onRecordInfo(TutkStruct.SMsgAVIoctrlResStrc param)
    {
        mRecordParam = param;
        if (mRecordParam == null) {
            handler.sendEmptyMessage(GET_RECORD_INFO_NG);
        }
        else {
            handler.sendEmptyMessage(GET_RECORD_INFO_OK);
        }
    }

    /**
     * Maps the device's set result to the OK or NG code for MyHandler.
     */
    @Override
    public void onSetRecordResult(boolean result)
    {
        if (result) {
            handler.sendEmptyMessage(SET_RECORD_INFO_OK);
        }
        else {
            handler.sendEmptyMessage(SET_RECORD_INFO_NG);
        }
    }
}
