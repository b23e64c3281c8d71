/*
 * Non-cancelable notice dialog with a title, a message and up to three buttons, reporting which
 * button was pressed through IOnResultListener. The layout is inflated and wired in the
 * constructor, so the setters can be called before show(). setOnlyOkButton, setThreeButtons and
 * setNoButton adjust which buttons show. Each button dismisses the dialog first and then calls its
 * listener method if a listener is set.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;

public class MyNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * dialog操作结果监听接口
     */
    public interface IOnResultListener {
        void onOkClicked();
        void onMiddleClicked();
        void onCancelClicked();
    }

    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView tv_middle;
    private IOnResultListener _Listener;
    private TextView tv_title;
    private TextView tv_content;
    private LinearLayout ll_buttons;

    public MyNoticeDialog(Context context) {
        super(context, R.style.pickerdialog);

        LayoutInflater inflater = this.getLayoutInflater();
        View view_dialog = inflater.inflate(R.layout.notice_dialog, null);
        tv_cancel = (TextView) view_dialog.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view_dialog.findViewById(R.id.tv_ok);
        tv_middle = (TextView) view_dialog.findViewById(R.id.tv_middle);

        tv_title = (TextView) view_dialog.findViewById(R.id.noticedlg_title);
        tv_content = (TextView) view_dialog.findViewById(R.id.noticedlg_content);

        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_middle.setOnClickListener(this);

        ll_buttons = (LinearLayout) view_dialog.findViewById(R.id.ll_buttons);

        this.setContentView(view_dialog);
        // Back and outside touches won't close the dialog, so it ends through a button or a
        // dismiss from code.
        this.setCancelable(false);
    }

    /**
     * 设置标题文字
     *
     * @param title 标题字符串
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置内容文字
     *
     * @param content 显示内容
     */
    public void setContent(String content) {
        tv_content.setText(content);
    }

    /**
     * 设置确定和取消按钮文字
     *
     * @param okBtn 确定按钮
     * @param cancelBtn 取消按钮
     */
    public void setButtonText(String okBtn, String cancelBtn) {
        tv_ok.setText(okBtn);
        tv_cancel.setText(cancelBtn);
    }

    /**
     * 设置回调函数
     *
     * @param _listener 回调函数
     */
    public void setOnResultGet(IOnResultListener _listener) {
        _Listener = _listener;
    }

    /**
     * Hides only cancel; a middle button made visible by setThreeButtons stays shown.
     */
    public void setOnlyOkButton() {
        tv_cancel.setVisibility(View.GONE);
    }

    public void setThreeButtons(String bt_ok, String bt_middle, String bt_cancel) {
        tv_ok.setText(bt_ok);
        tv_cancel.setText(bt_cancel);

        tv_middle.setVisibility(View.VISIBLE);
        tv_middle.setText(bt_middle);
    }

    /**
     * Hides the whole button row; together with setCancelable(false) the dialog then closes only
     * when dismissed from code.
     */
    public void setNoButton() {
        ll_buttons.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            // In all three cases the dialog is dismissed before the callback, so the listener runs
            // with this dialog already closing.
            this.dismiss();
            if (_Listener != null) {
                _Listener.onCancelClicked();
            }
            break;
        case R.id.tv_ok:
            this.dismiss();
            if (_Listener != null) {
                _Listener.onOkClicked();
            }
            break;
        case R.id.tv_middle:
            this.dismiss();
            if (_Listener != null) {
                _Listener.onMiddleClicked();
            }
            break;
        }
    }
}
