/*
 * Bottom-anchored single-wheel dialog for choosing an integer between a start and an end value,
 * with a unit suffix and a title shown on the wheel. The constructor only stores the settings,
 * which are applied to the wheel in onCreate. On OK the selected index becomes start + index and
 * is passed with the caller's id to the listener, if one is set, before the dialog closes; Cancel
 * only closes it.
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

public class NumberPickerDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * 设置数字选中值回调接口
	 */
	public interface INumberPickerListener {
		void onNumberSet(int identifyId, int number);
	}

	private int start;
	private int end;
	private int current;
	private int identifyId;

	private String unitText;
	private String title;

	INumberPickerListener listener = null;

	private TextView tv_ok;
	private TextView tv_cancel;
	private WheelView picker;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param unit
	 *            后缀
	 * @param s
	 *            起始数值
	 * @param e
	 *            结束数值
	 * @param c
	 *            当前值
	 * @param _identifyId
	 *            标识id
	 */
	public NumberPickerDialog(Context context, String unit, String title, int _identifyId, int s, int e, int c) {
		// Uses the pickerdialog style, whereas DoubleNumberPicker keeps the default dialog theme.
		super(context, R.style.pickerdialog);
		start = s;
		end = e;
		current = c;
		identifyId = _identifyId;

		unitText = unit;
		this.title = title;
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

		// set number picker
		picker = (WheelView) findViewById(R.id.numberPicker);
		// The adapter receives start and end directly, and onClick reads each wheel position as
		// one step of 1 above start.
		picker.setViewAdapter(new DateNumericAdapter(getContext(), start, end));
		picker.setCurrentItem(current);
		picker.setUnit(unitText);
		picker.setTitle(title);
		picker.setCyclic(true);
	}

	public void setNumberPickerListener(INumberPickerListener _listener) {
		listener = _listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			int index = picker.getCurrentItem();
			if (listener != null) {
				// With start = 16 and the wheel at index 4, the listener receives 20.
				listener.onNumberSet(identifyId, start + index);
			}
			dismiss();
			break;
		case R.id.bt_cancel:
			dismiss();
			break;
		}
	}

}
