/*
 * Menu screen of five camera-setting rows that only reports which row was tapped. Each row's click
 * becomes one of the e_item constants, which is passed to the IOnItemClicked listener set through
 * setOnItemClickLisenter. The host decides what to open for each row, and without a listener, taps
 * do nothing.
 */
package com.melnevik.smart.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnevik.smarthomexr.R;

public class CameraSettingsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Item codes 1 to 5 passed to onItemClicked, one code per row in the layout.
     */
    public final static int e_item_timesetting = 1;
    public final static int e_item_networksetting = 2;
    public final static int e_item_recordsetting = 3;
    public final static int e_item_securitysetting = 4;
    public final static int e_item_mediasetting = 5;

    ListView lv_camera_settings;
    LinearLayout ll_timesetting, ll_networksetting, ll_recordsetting, ll_securitysetting, ll_mediasetting;
    Context mContext;
    private IOnItemClicked listener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_camera_settings, container, false);
        initComponent(view);
        return view;
    }

    /**
     * Binds the five row layouts and makes this fragment their click handler; the inflated layout
     * must contain all five ids, or the casts yield null and setting the listener fails.
     */
    private void initComponent(View view)
    {
        ll_timesetting = (LinearLayout) view.findViewById(R.id.ll_timesetting);
        ll_networksetting = (LinearLayout) view.findViewById(R.id.ll_networksetting);
        ll_recordsetting = (LinearLayout) view.findViewById(R.id.ll_recordsetting);
        ll_securitysetting = (LinearLayout) view.findViewById(R.id.ll_securitysetting);
        ll_mediasetting = (LinearLayout) view.findViewById(R.id.ll_mediasetting);

        ll_timesetting.setOnClickListener(this);
        ll_networksetting.setOnClickListener(this);
        ll_recordsetting.setOnClickListener(this);
        ll_securitysetting.setOnClickListener(this);
        ll_mediasetting.setOnClickListener(this);
    }

    /**
     * The listener is read only at click time, so it may be set before or after the view exists;
     * passing null turns taps off.
     */
    public void setOnItemClickLisenter(IOnItemClicked _listener)
    {
        listener = _listener;
    }

    @Override
    public void onClick(View v)
    {
        // Maps the tapped row's id to its code; for example, a tap on ll_recordsetting sends
        // e_item_recordsetting, which is 3.
        switch (v.getId()) {
            case R.id.ll_timesetting:
                if (listener != null) {
                    listener.onItemClicked(CameraSettingsFragment.e_item_timesetting);
                }
                break;
            case R.id.ll_networksetting:
                if (listener != null) {
                    listener.onItemClicked(CameraSettingsFragment.e_item_networksetting);
                }
                break;
            case R.id.ll_recordsetting:
                if (listener != null) {
                    listener.onItemClicked(CameraSettingsFragment.e_item_recordsetting);
                }
                break;
            case R.id.ll_securitysetting:
                if (listener != null) {
                    listener.onItemClicked(CameraSettingsFragment.e_item_securitysetting);
                }
                break;
            case R.id.ll_mediasetting:
                if (listener != null) {
                    listener.onItemClicked(CameraSettingsFragment.e_item_mediasetting);
                }
                break;

        }
    }

    /**
     * Callback for the host; item is always one of the e_item constants.
     */
    public interface IOnItemClicked
    {
        void onItemClicked(int item);
    }
}
