/*
 * Wraps a framework AlertDialog whose content is a custom list layout, and forwards list taps to
 * the shared CallbackUtil rather than to a listener of its own. The constructor builds and shows
 * the dialog at once, then installs the view. setAdapter then stretches the layout to fill the
 * window and wires the list. A tap calls invokeMethod and a long press calls
 * invokeLongPressMethod, each with the row id, so the OnMethodCallback registered last receives
 * them; the back text view closes the dialog.
 */
package com.melnevik.smart.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.smart.utils.CallbackUtil;
import com.melnevik.smarthomexr.R;

public class MyAlertDialog implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private CallbackUtil mBridge;

    private AlertDialog dialog;
    private ListView listView;
    private LinearLayout mainDlgLinearLayout;
    private LinearLayout listLinearLayout;
    private TextView backtolast;

    void log(String str) {
        Log.i("MyAlertDialog", str);
    }

    public MyAlertDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        // The window content is set after show(), so the inflated layout replaces whatever the
        // builder-created dialog displayed when it was shown.
        dialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.my_alertdialog_layout, null);
        dialog.getWindow().setContentView(view);
        listView = (ListView) view.findViewById(R.id.mylist);
        mainDlgLinearLayout = (LinearLayout) view.findViewById(R.id.mainDlgLinearLayout);
        listLinearLayout = (LinearLayout) view.findViewById(R.id.listLinearLayout);

        backtolast = (TextView) view.findViewById(R.id.backtolast);
        backtolast.setOnClickListener(this);
    }

    /**
     * Both the outer container and the list container are switched to MATCH_PARENT before the
     * adapter is attached; returning this lets calls be chained.
     */
    public MyAlertDialog setAdapter(ListAdapter adapter) {
        final ViewGroup.LayoutParams params = mainDlgLinearLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mainDlgLinearLayout.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = listLinearLayout.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listLinearLayout.setLayoutParams(params2);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mBridge = CallbackUtil.getInstance();
        // The row id from the adapter, not the position, is passed on, cast to int.
        mBridge.invokeMethod((int) id);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mBridge = CallbackUtil.getInstance();
        mBridge.invokeLongPressMethod((int) id);

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                dismiss();
                break;
            default:
                break;
        }
    }
}
