/*
 * Shows a dialog of seven day check boxes plus "work day" and "weekend" shortcut boxes, and turns
 * the chosen days into a seven-bit mask. The incoming flag sets box i from bit i. Clicking a day
 * box or a shortcut box keeps the shortcuts and the day boxes in step through onClick. OK rebuilds
 * the mask from the boxes and passes it, with the caller's identify value, to the
 * OnWeekDaySetListener.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnevik.config.FontsManager;
import com.melnevik.smarthomexr.R;

public class MyWeekPicker extends Dialog implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    public interface OnWeekDaySetListener {
        void onDateSet(int identify, int flag);
    }

    OnWeekDaySetListener _listener = null;
    /**
     * Index i holds the box for bit i of the flag. Index 0 is the week_7 box and indexes 1 to 6
     * are week_1 to week_6, so onClick treats 1–5 as work days and 0 and 6 as the weekend.
     */
    CheckBox[] cb_dateList = new CheckBox[7];
    CheckBox cb_workDay = null;
    CheckBox cb_weekend = null;

    private TextView tv_ok = null;
    private TextView tv_cancel = null;

    private int identify;

    /**
     * Only the low seven bits of flag are read, and higher bits are ignored. For example, 65
     * (binary 1000001) checks boxes 0 and 6 and leaves boxes 1 to 5 clear.
     */
    public MyWeekPicker(Context context, int _identify, int flag) {
        super(context, R.style.pickerdialog);

        identify = _identify;

        View ly_validity = getLayoutInflater().inflate(
                R.layout.layout_validity, null);

        cb_dateList[0] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_7);
        cb_dateList[1] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_1);
        cb_dateList[2] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_2);
        cb_dateList[3] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_3);
        cb_dateList[4] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_4);
        cb_dateList[5] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_5);
        cb_dateList[6] = (CheckBox) ly_validity
                .findViewById(R.id.zone_validity_week_6);
        cb_workDay = (CheckBox) ly_validity.findViewById(R.id.zone_validity_work);
        cb_weekend = (CheckBox) ly_validity.findViewById(R.id.zone_validity_weekend);

        tv_cancel = (TextView) ly_validity.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) ly_validity.findViewById(R.id.tv_ok);

        for (int i = 0; i < 7; i++) {
            cb_dateList[i].setChecked((((flag >> i) & 1) == 1));
            cb_dateList[i].setOnClickListener(this);
            cb_dateList[i].setTypeface(FontsManager.getMyriadPro());
        }

        cb_workDay.setOnClickListener(this);
        cb_weekend.setOnClickListener(this);

        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // Running the click handler for both weekend day boxes sets the weekend shortcut to match
        // the initial flags, so it is checked only when boxes 0 and 6 are both on. The work day
        // shortcut is not synced here.
        this.onClick(cb_dateList[0]);
        this.onClick(cb_dateList[6]);

        setContentView(ly_validity);
    }

    public void setWeekDaySetListener(OnWeekDaySetListener listener) {
        _listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean ischecked) {
        int _workdayNum = 0;
        switch (view.getId()) {
            case R.id.zone_validity_work:
                for (int i = 0; i < 5; i++) {
                    cb_dateList[i].setChecked(ischecked);
                }
                break;
            case R.id.zone_validity_weekend:
                for (int i = 5; i < 7; i++) {
                    cb_dateList[i].setChecked(ischecked);
                }
                break;
            case R.id.zone_validity_week_2:
            case R.id.zone_validity_week_3:
            case R.id.zone_validity_week_4:
            case R.id.zone_validity_week_5:
            case R.id.zone_validity_week_7:
                if (cb_workDay.isChecked()) {
                    if (!ischecked)
                        cb_workDay.setChecked(false);

                } else {
                    _workdayNum = 0;
                    for (int i = 1; i < 6; i++) {
                        _workdayNum += cb_dateList[i].isChecked() ? 1 : 0;
                    }
                    if (_workdayNum == 5)
                        cb_workDay.setChecked(true);
                }
                break;
            case R.id.zone_validity_week_1:
            case R.id.zone_validity_week_6:
                if (cb_dateList[0].isChecked() && cb_dateList[6].isChecked()) {
                    cb_workDay.setChecked(true);
                } else {
                    cb_workDay.setChecked(false);
                }
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok: {
                // Bit i is set when box i is checked, the reverse of the constructor's decoding.
                // So opening with 65 and pressing OK without changes returns 65.
                int flag = 0;
                for (int i = 0; i < 7; i++) {
                    flag |= (cb_dateList[i].isChecked() ? (1 << i) : 0);
                }
                if (_listener != null) {
                    _listener.onDateSet(identify, flag);
                }
                // Dismissed only after the listener call, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
            break;
            case R.id.zone_validity_work:
                // Clicks arrive after the box has toggled, so boxes 1 to 5 copy the work day box's
                // new state.
                for (int i = 1; i < 6; i++) {
                    cb_dateList[i].setChecked(cb_workDay.isChecked());
                }
                break;
            case R.id.zone_validity_weekend:
                cb_dateList[0].setChecked(cb_weekend.isChecked());
                cb_dateList[6].setChecked(cb_weekend.isChecked());
                break;
            case R.id.zone_validity_week_2:
            case R.id.zone_validity_week_3:
            case R.id.zone_validity_week_4:
            case R.id.zone_validity_week_5:
            case R.id.zone_validity_week_1: {
                int index = view.getId() - R.id.zone_validity_week_1 + 1;
                int _workdayNum = 0;
                // If the work day shortcut is on and this day was just unchecked, the shortcut is
                // cleared. Otherwise the shortcut is set once all five of boxes 1 to 5 are
                // checked.
                if (cb_workDay.isChecked()) {
                    if (!cb_dateList[index].isChecked())
                        cb_workDay.setChecked(false);

                } else {
                    _workdayNum = 0;
                    for (int i = 1; i < 6; i++) {
                        _workdayNum += cb_dateList[i].isChecked() ? 1 : 0;
                    }
                    if (_workdayNum == 5)
                        cb_workDay.setChecked(true);
                }
            }
            break;
            case R.id.zone_validity_week_6:
            case R.id.zone_validity_week_7:
                // The weekend shortcut is on only when box 0 and box 6 are both checked.
                if (cb_dateList[0].isChecked() && cb_dateList[6].isChecked()) {
                    cb_weekend.setChecked(true);
                } else {
                    cb_weekend.setChecked(false);
                }
                break;
        }
    }

}
