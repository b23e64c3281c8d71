/*
 * Lets the user edit two time ranges in one dialog, each with an on/off check box and start and
 * end times. The constructor inflates the layout, wires each row and button to onClick, and fills
 * the labels from the two TimeSegment objects. Tapping a time row opens a DoubleNumberPicker for
 * hours 0–23 and minutes 0–59. Its result arrives in onDoubleNumberSet, which writes the values
 * into the matching segment and redraws every label. OK closes the dialog and hands both segments
 * to the registered IOnGetSegment listener.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.smart.data.TimeSegment;
import com.melnevik.smart.wheel.widgets.DoubleNumberPicker;
import com.melnevik.smarthomexr.R;

public class MyTimeSegmentPicker extends Dialog implements View.OnClickListener,
        DoubleNumberPicker.IDoubleNumberPickerListener {

    /**
     * Tags given to each DoubleNumberPicker. onDoubleNumberSet switches on the same values to pick
     * which segment field pair to overwrite, so the four must stay distinct.
     */
    private static final int IDENTIFY_SEG1_START = 1;
    private static final int IDENTIFY_SEG1_END = 2;
    private static final int IDENTIFY_SEG2_START = 3;
    private static final int IDENTIFY_SEG2_END = 4;

    private Context mContext = null;
    /**
     * A caller-chosen id that is never read here. It is only passed back as the first argument of
     * onGetSegments, so one listener can serve several pickers.
     */
    private int mIndentifyId;

    /**
     * These hold the caller's own objects, not copies. Every edit, including a check box toggle,
     * is written into them at once, so the caller sees the change even if Cancel is pressed.
     */
    TimeSegment mSegment1;
    TimeSegment mSegment2;

    LinearLayout ll_timeseg1_start;
    LinearLayout ll_timeseg1_end;
    LinearLayout ll_timeseg2_start;
    LinearLayout ll_timeseg2_end;
    CheckBox cb_enable_seg1;
    CheckBox cb_enable_seg2;
    TextView tv_seg1_starthour;
    TextView tv_seg1_startMin;
    TextView tv_seg1_endhour;
    TextView tv_seg1_endMin;
    TextView tv_seg2_starthour;
    TextView tv_seg2_startMin;
    TextView tv_seg2_endhour;
    TextView tv_seg2_endMin;
    TextView tv_cancel;
    TextView tv_ok;

    public interface IOnGetSegment{
        void onGetSegments(int identify, TimeSegment segment1, TimeSegment segment2);
    }

    /**
     * Optional and null until setIOnGetSegmentListener is called; without it, OK just closes the
     * dialog.
     */
    IOnGetSegment mListener;

    /**
     * Both segments must be non-null, because initView reads their fields before the constructor
     * returns.
     */
    public MyTimeSegmentPicker(Context context, int identifyId, TimeSegment segment1, TimeSegment segment2) {
        super(context, R.style.pickerdialog);
        mIndentifyId = identifyId;
        mContext = context;
        mSegment1 = segment1;
        mSegment2 = segment2;

        View ly_dialog = getLayoutInflater().inflate(R.layout.dialog_timesegment_picker,
                null);
        ll_timeseg1_start = (LinearLayout) ly_dialog.findViewById(R.id.ll_timeseg1_start);
        ll_timeseg1_end = (LinearLayout) ly_dialog.findViewById(R.id.ll_timeseg1_end);
        ll_timeseg2_start = (LinearLayout) ly_dialog.findViewById(R.id.ll_timeseg2_start);
        ll_timeseg2_end = (LinearLayout) ly_dialog.findViewById(R.id.ll_timeseg2_end);
        cb_enable_seg1 = (CheckBox) ly_dialog.findViewById(R.id.cb_enable_seg1);
        cb_enable_seg2 = (CheckBox) ly_dialog.findViewById(R.id.cb_enable_seg2);
        tv_seg1_starthour = (TextView) ly_dialog.findViewById(R.id.tv_seg1_starthour);
        tv_seg1_startMin = (TextView) ly_dialog.findViewById(R.id.tv_seg1_startmin);
        tv_seg1_endhour= (TextView) ly_dialog.findViewById(R.id.tv_seg1_endhour);
        tv_seg1_endMin = (TextView) ly_dialog.findViewById(R.id.tv_seg1_endmin);
        tv_seg2_starthour = (TextView) ly_dialog.findViewById(R.id.tv_seg2_starthour);
        tv_seg2_startMin = (TextView) ly_dialog.findViewById(R.id.tv_seg2_startmin);
        tv_seg2_endhour= (TextView) ly_dialog.findViewById(R.id.tv_seg2_endhour);
        tv_seg2_endMin = (TextView) ly_dialog.findViewById(R.id.tv_seg2_endmin);
        tv_cancel = (TextView)ly_dialog.findViewById(R.id.tv_cancel);
        tv_ok = (TextView)ly_dialog.findViewById(R.id.tv_ok);

        ll_timeseg1_start.setOnClickListener(this);
        ll_timeseg1_end.setOnClickListener(this);
        ll_timeseg2_start.setOnClickListener(this);
        ll_timeseg2_end.setOnClickListener(this);
        cb_enable_seg1.setOnClickListener(this);
        cb_enable_seg2.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        setContentView(ly_dialog);

        // Runs only after every view is looked up and the content is set, since it writes into
        // those TextViews.
        initView();
    }

    /**
     * Copies both enable flags and all eight time values from the segments into the views. It is
     * called again after each picker result, so the whole dialog stays in step with the segment
     * objects.
     */
    void initView(){
        cb_enable_seg1.setChecked(mSegment1.enable);
        cb_enable_seg2.setChecked(mSegment2.enable);
        tv_seg1_starthour.setText(transTime(mSegment1.startHour));
        tv_seg1_startMin.setText(transTime(mSegment1.startMin));
        tv_seg1_endhour.setText(transTime(mSegment1.endHour));
        tv_seg1_endMin.setText(transTime(mSegment1.endMin));

        tv_seg2_starthour.setText(transTime(mSegment2.startHour));
        tv_seg2_startMin.setText(transTime(mSegment2.startMin));
        tv_seg2_endhour.setText(transTime(mSegment2.endHour));
        tv_seg2_endMin.setText(transTime(mSegment2.endMin));
    }

    /**
     * Pads to at least two digits: 7 gives "07" and 0 gives "00", while 10 and above are left as
     * they are, so 23 gives "23".
     */
    String transTime(int time){
        return time>9 ? ""+time : "0"+time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The check box has already toggled itself by the time the click arrives, so its new
            // state is copied straight into the segment.
            case R.id.cb_enable_seg1:
                mSegment1.enable = cb_enable_seg1.isChecked();
                break;
            case R.id.ll_timeseg1_start: {
                // Opens with the current start hour and minute preselected. The picker reports to
                // onDoubleNumberSet because this dialog registers itself as its listener.
                DoubleNumberPicker picker = new DoubleNumberPicker(mContext, IDENTIFY_SEG1_START,
                        0,23, mSegment1.startHour, 0,59, mSegment1.startMin);
                picker.setNumberPickerListener(this);
                picker.show();
                break;
            }
            case R.id.ll_timeseg1_end:{
                DoubleNumberPicker picker = new DoubleNumberPicker(mContext, IDENTIFY_SEG1_END,
                        0,23, mSegment1.endHour, 0,59, mSegment1.endMin);
                picker.setNumberPickerListener(this);
                picker.show();
                break;
            }
            case R.id.cb_enable_seg2:
                mSegment2.enable = cb_enable_seg2.isChecked();
                break;
            case R.id.ll_timeseg2_start: {
                DoubleNumberPicker picker = new DoubleNumberPicker(mContext, IDENTIFY_SEG2_START,
                        0,23, mSegment2.startHour, 0,59, mSegment2.startMin);
                picker.setNumberPickerListener(this);
                picker.show();
                break;
            }
            case R.id.ll_timeseg2_end:{
                DoubleNumberPicker picker = new DoubleNumberPicker(mContext, IDENTIFY_SEG2_END,
                        0,23, mSegment2.endHour, 0,59, mSegment2.endMin);
                picker.setNumberPickerListener(this);
                picker.show();
                break;
            }
            case R.id.tv_cancel:
                dismiss();
                break;
            // The dialog is dismissed before the listener runs, and the listener gets the same
            // segment objects that were edited in place.
            case R.id.tv_ok:
                dismiss();
                if(mListener!=null){
                    mListener.onGetSegments(mIndentifyId,mSegment1,mSegment2);
                }
                break;
        }
    }

    @Override
    public void onDoubleNumberSet(int identify, int number1, int number2) {
        // number1 is the hour and number2 the minute, in the same order as the ranges given when
        // the picker was built. Identifiers other than the four constants are ignored.
        switch (identify){
            case IDENTIFY_SEG1_START: {
                mSegment1.startHour = number1;
                mSegment1.startMin = number2;
                initView();
                break;
            }
            case IDENTIFY_SEG1_END: {
                mSegment1.endHour = number1;
                mSegment1.endMin = number2;
                initView();
                break;
            }
            case IDENTIFY_SEG2_START: {
                mSegment2.startHour = number1;
                mSegment2.startMin = number2;
                initView();
                break;
            }
            case IDENTIFY_SEG2_END: {
                mSegment2.endHour = number1;
                mSegment2.endMin = number2;
                initView();
                break;
            }
        }
    }

    public void setIOnGetSegmentListener(IOnGetSegment listener){
        mListener = listener;
    }

}
