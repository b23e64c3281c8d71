/*
 * Lists Wi-Fi networks in a dialog, each row showing the SSID and a signal icon chosen from its
 * strength. The constructor and setData both turn TsvWifiInfo items into StringImageHolder rows in
 * strImvList, which backs the adapter. Tapping a row reports its SSID and position to the listener
 * and closes the dialog.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnevik.smart.adapters.ListViewStringImageAdapter;
import com.melnevik.smart.data.StringImageHolder;
import com.melnevik.smart.data.TsvWifiInfo;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class WifiPicker extends Dialog implements AdapterView.OnItemClickListener {
    List<StringImageHolder> strImvList = new ArrayList<StringImageHolder>();

    IOnItemChoose listener = null;

    public interface IOnItemChoose {
        /**
         * @param index
         *            start from 0
         */
        void onPickerItemChoose(String text, int index);
    }

    ListViewStringImageAdapter adapters;

    public WifiPicker(Context context, List<TsvWifiInfo> data) {
        super(context, R.style.spinnerdialog);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.formcustomspinner, null);
        ListView listview = (ListView) view
                .findViewById(R.id.formcustomspinner_list);

        for (TsvWifiInfo item : data) {
            StringImageHolder holder = new StringImageHolder();
            holder.name = item.ssid;
            holder.resId = getImvResByStrength(item.strength);
            strImvList.add(holder);
        }
        adapters = new ListViewStringImageAdapter(context,strImvList, true);
        listview.setAdapter(adapters);
        listview.setOnItemClickListener(this);

        // A fixed width of 650 pixels and full height. Tapping outside the dialog cancels it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(650,ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        addContentView(view, params);
    }

    /**
     * Refills the same list object handed to the adapter instead of replacing it, then notifies
     * the adapter so the list redraws.
     */
    public void setData(List<TsvWifiInfo> data){
        strImvList.clear();
        for (TsvWifiInfo item : data) {
            StringImageHolder holder = new StringImageHolder();
            holder.name = item.ssid;
            holder.resId = getImvResByStrength(item.strength);
            strImvList.add(holder);
        }
        adapters.notifyDataSetChanged();
    }

    public void setIOnItemChooseListener(IOnItemChoose _listener) {
        this.listener = _listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes strImvList directly, which holds because the rows are built from that
        // list in order.
        String text = strImvList.get(position).name;
        if (listener != null) {
            listener.onPickerItemChoose(text, position);
        }
        dismiss();
    }

    private int getImvResByStrength(int strength) {
        // Strength is split into bands of 33: 0–32 gives level 1, 33–65 gives level 2, and 66–131
        // gives level 3 or 4. For example, 70 / 33 = 2, so the level is 3 and the signal3 icon is
        // used. Any other level, such as 0 from a strength of -40, keeps signal1.
        int level = (strength / 33) + 1;
        int resId = R.drawable.wifi_signal1;
        switch (level) {
        case 1:
            resId = R.drawable.wifi_signal1;
            break;
        case 2:
            resId = R.drawable.wifi_signal2;
            break;
        case 3:
        case 4:
            resId = R.drawable.wifi_signal3;
            break;
        default:
            break;
        }
        return resId;
    }
}
