/*
 * Lists camera accounts as cards with a screenshot sized to the screen width, online status, name,
 * and buttons for modify, settings and playback. getView tags each button and the screenshot with
 * the row position and makes the adapter their listener. onClick and onLongClick read the position
 * back and report it to the IOnButtonClicked listener given to setListener, together with a
 * BT_TYPE constant and the CameraAccount. Without a listener, clicks are ignored. Rows reuse a
 * ViewHolder stored in the view tag.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smarthomexr.R;

import java.io.File;
import java.util.List;

public class CameraListAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Button kinds passed as buttonType to onButtonClicked; a tap on the screenshot reports
	 * BT_TYPE_LIVEVIEW.
	 */
	public static final int BT_TYPE_MODIFY = 1;
	public static final int BT_TYPE_SETTING = 2;
	public static final int BT_TYPE_PLAYBACK = 3;
	public static final int BT_TYPE_LIVEVIEW = 4;
	List<CameraAccount> mdata = null;
	Context mContext = null;
	LayoutInflater mInflater;
	private IOnButtonClicked listener = null;

	public CameraListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<CameraAccount> data) {
		this.mdata = data;
	}

	public List<CameraAccount> getData() {
		return this.mdata;
	}

	public void setListener(IOnButtonClicked listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {

		return (mdata == null) ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return (mdata == null) ? null : mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adp_cameralist, null);
			// The holder attaches itself to the row with setTag, and getTag reads it back below.
			new ViewHolder(convertView);
		}
		CameraAccount camera = mdata.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// A missing screenshot file, or an exception thrown while decoding an existing one, falls
		// back to the defaultcamera drawable.
		File file = new File(camera.screenshoot_fileName);
		Drawable draw;
		if (file.exists()) {

			try {
				Bitmap bm = BitmapFactory
						.decodeFile(camera.screenshoot_fileName);
				draw = new BitmapDrawable(mContext.getResources(), bm);
			} catch (Exception e) {
				draw = (mContext.getResources()
						.getDrawable(R.drawable.defaultcamera));
			}
		} else {
			draw = (mContext.getResources()
					.getDrawable(R.drawable.defaultcamera));
		}
		// screenshot height follows a 16:9 ratio of the screen width
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int imvWidth = dm.widthPixels;
		// Integer division truncates, e.g. a width of 1080 pixels gives 1080 * 9 / 16 = 607 pixels
		// of height.
		int imvHeight = imvWidth * 9 / 16;
		ViewGroup.LayoutParams params = holder.imv_screenshot.getLayoutParams();
		params.height = imvHeight;
		holder.imv_screenshot.setLayoutParams(params);
		holder.imv_screenshot.setBackground(draw);
		// An online value of 0 shows offline, and any other value shows online.
		holder.tv_status
				.setText((camera.online == 0) ? R.string.offline
						: R.string.online);
		holder.tv_cameraname.setText(camera.camera_name);
		// Positions are rewritten on every bind because a recycled row may have shown another
		// camera, and the click handlers rely on these tags.
		holder.tv_modify.setTag(position);
		holder.tv_setting.setTag(position);
		holder.tv_playback.setTag(position);
		holder.imv_screenshot.setTag(position);
		// set listen
		holder.tv_modify.setOnClickListener(this);
		holder.tv_setting.setOnClickListener(this);
		holder.tv_playback.setOnClickListener(this);
		holder.imv_screenshot.setOnClickListener(this);
		holder.imv_screenshot.setOnLongClickListener(this);
		return convertView;

	}

	class ViewHolder {
		ImageView imv_screenshot;
		TextView tv_status;
		TextView tv_modify;
		TextView tv_setting;
		TextView tv_playback;
		TextView tv_cameraname;

		public ViewHolder(View v) {
			imv_screenshot = (ImageView) v.findViewById(R.id.imv_screenshot);
			tv_cameraname = (TextView) v.findViewById(R.id.tv_cameraname);
			tv_status = (TextView) v.findViewById(R.id.tv_status);
			tv_modify = (TextView) v.findViewById(R.id.tv_modify);
			tv_setting = (TextView) v.findViewById(R.id.tv_setting);
			tv_playback = (TextView) v.findViewById(R.id.tv_playback);
			v.setTag(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_screenshot: {
			// Each case reads the position from the tag and looks the camera up in mdata at click
			// time, so the list must still hold that position.
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onButtonClicked(position, BT_TYPE_LIVEVIEW,
						mdata.get(position));
			}
			break;
		}
		case R.id.tv_playback: {
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onButtonClicked(position, BT_TYPE_PLAYBACK,
						mdata.get(position));
			}
			break;
		}
		case R.id.tv_modify: {
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onButtonClicked(position, BT_TYPE_MODIFY,
						mdata.get(position));
			}
			break;
		}
		case R.id.tv_setting: {
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onButtonClicked(position, BT_TYPE_SETTING,
						mdata.get(position));
			}
			break;
		}

		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imv_screenshot: {
			Log.i("camera", "......onLongClick......imv_camera_shoot");
			int position = (Integer) v.getTag();
			if (listener != null)
				listener.onButtonLongClicked(position, mdata.get(position));
			break;
		}
		default:
			break;
		}
		// Returning true consumes the long press, so the screenshot's click listener doesn't also
		// report a live view.
		return true;
	}

	/**
	 * Receives row actions; the camera passed is the list element at the reported position.
	 */
	public interface IOnButtonClicked {
		void onButtonClicked(int position, int buttonType, CameraAccount camera);

		void onButtonLongClicked(int position, CameraAccount camera);
	}
}
