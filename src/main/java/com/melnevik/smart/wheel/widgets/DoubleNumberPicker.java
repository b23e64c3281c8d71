/*
 * Bottom-anchored dialog with two cyclic wheels, each choosing from an arithmetic range of
 * integers, that reports both values with a caller-supplied id to a listener when OK is pressed.
 * The constructors only store the range settings and the wheels are built from them in onCreate.
 * On OK each wheel's selected index is turned back into a value as start + index * interval, and
 * Cancel closes without calling back.
 */
package com.melnevik.smart.wheel.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnevik.smart.adapters.DateNumericAdapter;
import com.melnevik.smarthomexr.R;

public class DoubleNumberPicker extends AlertDialog implements View.OnClickListener {

    /**
     * 设置数字选中值回调接口
     */
    public interface IDoubleNumberPickerListener {
        void onDoubleNumberSet(int identifyId, int number1, int number2);
    }

    /**
     * Step between neighbouring wheel entries; it stays 1 unless the step-taking constructor is
     * used.
     */
    private int interval1 = 1;
    private int interval2 = 1;
    private int start1;
    private int count1;
    private int current1;
    private int start2;
    private int count2;
    private int current2;
    private int identifyId;

    IDoubleNumberPickerListener listener;

    private TextView tv_ok;
    private TextView tv_cancel;

    private WheelView picker1;
    private WheelView picker2;

    /**
     * 构造函数
     *
     * @param s1      起始数值
     * @param e1      结束数值
     * @param c1      当前值
     * @param _identifyId 标识id
     */
    public DoubleNumberPicker(Context context, int _identifyId, int s1, int e1, int c1, int s2, int e2, int c2) {
        super(context);
        start1 = s1;
        // The end value is inclusive, so s1 = 5 and e1 = 10 give 6 entries, 5 through 10.
        count1 = e1 - s1 + 1;
        current1 = c1;
        start2 = s2;
        count2 = e2 - s2 + 1;
        current2 = c2;
        identifyId = _identifyId;
    }

    /**
     * 构造函数
     *
     * @param count1      数值数量
     * @param interval1      间隔数值
     * @param c1      当前值
     * @param _identifyId 标识id
     */
    public DoubleNumberPicker(Context context, int _identifyId, int s1, int count1, int interval1, int c1, int s2, int count2, int interval2, int c2) {
        // Here a range is given as start, entry count and step, so s1 = 0, count1 = 12 and
        // interval1 = 5 cover 0, 5, … 55.
        super(context);
        start1 = s1;
        this.count1 = count1;
        this.interval1 = interval1;
        current1 = c1;

        start2 = s2;
        this.count2 = count2;
        this.interval2 = interval2;
        current2 = c2;
        identifyId = _identifyId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_picker_layout);

        // set layout
        Window win = getWindow();
        // Full width, wrapped height and bottom gravity make the dialog sit along the bottom edge
        // of the screen.
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);

        // set button
        tv_ok = (TextView) findViewById(R.id.bt_ok);
        tv_cancel = (TextView) findViewById(R.id.bt_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        // set number picker
        picker1 = (WheelView) findViewById(R.id.numberPicker1);
        // Each wheel gets its own adapter built from the stored start, count and step, which the
        // constructors set before onCreate can run.
        picker1.setViewAdapter(new DateNumericAdapter(getContext(), start1, count1, interval1));
        picker1.setCurrentItem(current1);
        picker1.setCyclic(true);

        picker2 = (WheelView) findViewById(R.id.numberPicker2);
        picker2.setViewAdapter(new DateNumericAdapter(getContext(), start2, count2, interval2));
        picker2.setCurrentItem(current2);
        picker2.setCyclic(true);
    }

    public void setNumberPickerListener(IDoubleNumberPickerListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:
            int index1 = picker1.getCurrentItem();
            int index2 = picker2.getCurrentItem();
            if (listener != null) {
                // Indices are mapped back to values: with start1 = 0, interval1 = 5 and index1 =
                // 3, number1 is 15.
                listener.onDoubleNumberSet(identifyId, start1 + index1 * interval1, start2 + index2 * interval2);
            }
            // The dialog closes after OK whether or not a listener was set.
            dismiss();
            break;
        case R.id.bt_cancel:
            dismiss();
            break;
        }
    }

}
