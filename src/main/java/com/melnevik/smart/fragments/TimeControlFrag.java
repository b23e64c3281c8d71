/*
 * Builds the zone list as text, preselects the phone's own UTC offset and shows the phone's
 * current time. A click reads the wheel item back as fractional hours and sends it through the
 * TutkSettingClient singleton. This page is registered as the listener before each request, so the
 * result comes back here on another thread and is posted to the main thread as a toast.
 */
package com.melnevik.smart.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.TextPickerAdapter;
import com.melnevik.smart.wheel.widgets.WheelView;
import com.melnevik.smarthomexr.R;
import com.tutk.IOTC.TutkSettingClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Camera time page: the wheel picks the UTC offset in 15-minute steps; one button sends only the
 * zone, the other sends the phone's current time with the zone.
 */
public class TimeControlFrag extends Fragment implements View.OnClickListener, TutkSettingClient.IOnStatusNotifyListener {

	private static final int ZONE_FIRST = -12 * 60; // minutes, wheel item 0
	private static final int ZONE_STEP = 15;
	/**
	 * 26 hours at 4 steps per hour, plus one so that both ends are items: 105 items.
	 */
	private static final int ZONE_COUNT = 26 * 4 + 1; // -12:00 .. +14:00

	private WheelView w_urban;
	private TextView time_text;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_time_control, container, false);
		time_text = (TextView) view.findViewById(R.id.time_text);
		w_urban = (WheelView) view.findViewById(R.id.w_urban);
		List<String> zones = new ArrayList<String>();
		for (int i = 0; i < ZONE_COUNT; i++) {
			int minutes = ZONE_FIRST + i * ZONE_STEP;
			// -330 minutes becomes "-05:30" and 0 becomes "+00:00"; the sign is taken separately
			// so hours and minutes are formatted from the absolute value.
			zones.add(String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
		}
		TextPickerAdapter adapter = new TextPickerAdapter(getActivity());
		adapter.setData(zones);
		w_urban.setViewAdapter(adapter);
		w_urban.setCyclic(false);
		// the phone's own offset is preselected
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		// An offset of +480 minutes gives (480 + 720) / 15 = 80. An offset that is not a multiple
		// of 15 rounds down to the step below it. An index outside 0..104 is ignored because the
		// wheel is not cyclic.
		w_urban.setCurrentItem((offset - ZONE_FIRST) / ZONE_STEP);
		time_text.setText(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
		view.findViewById(R.id.setting_time).setOnClickListener(this);
		view.findViewById(R.id.bt_set_timezone).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Item 80 gives (-720 + 1200) / 60 = 8.0 hours and item 26 gives -330 / 60 = -5.5; the
		// float keeps the half and quarter hours.
		float zone = (ZONE_FIRST + w_urban.getCurrentItem() * ZONE_STEP) / 60f;
		TutkSettingClient.getInstance().setListener(this);
		switch (v.getId()) {
		case R.id.setting_time:
			Calendar cal = Calendar.getInstance();
			// The time shown is taken from the same Calendar that is sent, so the text matches
			// what the camera receives.
			time_text.setText(DateFormat.getDateTimeInstance().format(cal.getTime()));
			TutkSettingClient.getInstance().setTimeZone(cal, zone);
			break;
		case R.id.bt_set_timezone:
			TutkSettingClient.getInstance().setZone(zone);
			break;
		}
	}

	/**
	 * Called on the client's worker thread.
	 */
	@Override
	public void onResult(final int code) {
		// onResult arrives off the main thread, and toasts need the main looper, so the result is
		// posted over.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any code other than SET_TIME_ZONE_OK counts as failure, whichever button sent
				// the request.
				MyAppContext.makeToast(code == TutkSettingClient.SET_TIME_ZONE_OK ? R.string.ok : R.string.fail);
			}
		});
	}
}
