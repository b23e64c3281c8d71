/*
 * Dialog for entering one line of text, prefilled with a given value, that reports the text with a
 * caller-supplied id to a listener on OK. The constructor inflates and wires the layout, so the
 * input type, a length limit and an optional description can be set before it is shown. Cancel
 * closes without calling back.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;

public class MyTextEntryDialog extends Dialog implements View.OnClickListener {

	/**
	 * 文字对话框确定时回调接口
	 */
	public interface IOnTextSetListener {
		void onTextSet(int identify, String text);
	}

	private int identify;
	private TextView tv_cancel;
	private TextView tv_ok;
	private TextView tv_describe;
	private EditText et_content = null;
	private TextView title_prompt_textview = null;
	private IOnTextSetListener _listener = null;

	public MyTextEntryDialog(Context context, int _identify, String title, String content) {
		super(context, R.style.pickerdialog);

		LayoutInflater mInflater = this.getLayoutInflater();

		identify = _identify;

		View text_layout = mInflater.inflate(R.layout.layout_textentry, null);
		et_content = (EditText) text_layout.findViewById(R.id.content_edittext);
		title_prompt_textview = (TextView) text_layout.findViewById(R.id.title_prompt_textview);
		tv_cancel = (TextView) text_layout.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) text_layout.findViewById(R.id.tv_ok);

		tv_describe = (TextView) text_layout.findViewById(R.id.tv_describe);
		// The description stays hidden until setDescription gives it text.
		tv_describe.setVisibility(View.GONE);

		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);

		et_content.setText(content);
		// Puts the cursor after the prefilled text; content must be non-null because its length is
		// read here.
		et_content.setSelection(content.length());
		title_prompt_textview.setText(title);
		this.setContentView(text_layout);
	}

	/**
	 * 设置描述内容
	 * 
	 * @param desc
	 */
	public void setDescription(String desc) {
		tv_describe.setText(desc);
		tv_describe.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置输入类型
	 * 
	 * @param inputType
	 *            EditorInfo.TYPE_CLASS_PHONE 输入类型
	 *            EditorInfo.TYPE_CLASS_NUMBER 输入类型
	 *            EditorInfo.TYPE_CLASS_TEXT 输入类型
	 */
	public void setTextMode(int inputType) {
		et_content.setInputType(inputType);
	}

	/**
	 * 设置最大输入字符长度
	 * 
	 * @param length
	 *            最大输入字符长度
	 */
	public void setTextMaxLength(int length) {
		// Replaces any filters already set with a single length filter, so a length of 8 stops
		// input after 8 characters.
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	/**
	 * 设置文字被设置的监听接口
	 * 
	 * @param listener
	 *            回调接口函数
	 */
	public void setOnTextSetListener(IOnTextSetListener listener) {
		_listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_ok:
			// The text is passed as typed with no trimming or empty check, so an empty field
			// yields an empty string.
			String content = et_content.getText().toString();
			if (_listener != null) {
				_listener.onTextSet(identify, content);
			}
			dismiss();
			break;
		}
	}

}
