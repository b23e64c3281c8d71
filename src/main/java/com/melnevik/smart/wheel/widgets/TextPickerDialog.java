/*
 * Bottom-anchored dialog that lets the user pick one string from a list on a non-cyclic wheel. It
 * reports the chosen string and its index, with a caller-supplied id, to a listener when OK is
 * pressed. The list and initial index are stored at construction and handed to a TextPickerAdapter
 * in onCreate. It reuses the number picker's layout and its numberPicker wheel id; Cancel closes
 * without calling back.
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

import com.melnevik.smart.adapters.TextPickerAdapter;
import com.melnevik.smarthomexr.R;

import java.util.List;

public class TextPickerDialog extends AlertDialog implements View.OnClickListener {

    /**
     * 设置字符串选中值回调接口
     */
    public interface ITextSetListener {
        void onTextSet(int identifyId, String text, int index);
    }

    private int identifyId;
    private int current;

    ITextSetListener listener = null;

    private TextView tv_ok;
    private TextView tv_cancel;
    private WheelView picker;

    List<String> strlist = null;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    protected TextPickerDialog(Context context) {
        // Leaves strlist null and identifyId 0, while onCreate and the OK handler both read
        // strlist, so a subclass using this constructor must supply a list before the dialog is
        // created.
        super(context, R.style.pickerdialog);
    }
    
    /**
     * 构造函数
     *
     * @param context 上下文
     * @param identify 标识id
     * @param strlist 字符串列表
     * @param current 当前选中
     */
    public TextPickerDialog(Context context, int identify, List<String> strlist, int current) {
        super(context, R.style.pickerdialog);
        identifyId = identify;
        // The list is kept by reference and read again on OK, so it has to still hold the shown
        // entries when the user confirms.
        this.strlist = strlist;
        this.current = current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberpicker_dialog);

        // set layout
        Window win = getWindow();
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

        // set wheel picker
        picker = (WheelView) findViewById(R.id.numberPicker);
        TextPickerAdapter adapter = new TextPickerAdapter(getContext());
        adapter.setData(strlist);
        picker.setViewAdapter(adapter);
        picker.setCurrentItem(current);
        // Not cyclic, unlike the number pickers, so the wheel stops at the first and last strings.
        picker.setCyclic(false);
    }

    /**
     * 设置字符串选择对话框选择完成的监听函数
     *
     * @param _listener 回调函数
     */
    public void setTextSetListener(ITextSetListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:                  // 点击确定
            int index = picker.getCurrentItem();
            if (listener != null) {
                // The wheel index is used to look the text up: with strlist = [Low, Mid, High] and
                // index 2, the listener gets High and 2.
                listener.onTextSet(identifyId, strlist.get(index), index);
            }
            dismiss();
            break;
        case R.id.bt_cancel:
            dismiss();
            break;
        }
    }

}
