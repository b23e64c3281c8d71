/*
 * Lists camera accounts as rows with a screenshot, a name and a marker for the current camera.
 * setData supplies the list and setCurCameraId the id of the current camera. getView compares that
 * id with each camera's p2p_uid to pick the picker or unpicker image. Row views are cached through
 * a ViewHolder kept in the row's tag.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class CameraInfoItemAdapter extends BaseAdapter {

	public CameraInfoItemAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	LayoutInflater mInflater;
	Context mContext = null;
	List<CameraAccount> mdata;
	/**
	 * Must stay non-null, because getView calls equals on it for every row.
	 */
	String cur_cameraDid = "";

	public void setData(List<CameraAccount> data) {
		this.mdata = data;
	}

	public void setCurCameraId(String cameraDId) {
		cur_cameraDid = cameraDId;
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
			convertView = mInflater.inflate(R.layout.adapter_camera_item, null);
			// The holder's constructor stores itself in the row tag, so the new object isn't kept
			// here and is read back with getTag below.
			new ViewHolder(convertView);
		}
		CameraAccount camera = mdata.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The screenshot is decoded only when its file exists; a missing file, or an exception
		// while decoding, falls back to the defaultcamera drawable.
		File file = new File(camera.screenshoot_fileName);
		Drawable draw;
		if (file.exists()) {
			try {
				Bitmap bm = BitmapFactory
						.decodeFile(camera.screenshoot_fileName);
				draw = new BitmapDrawable(mContext.getResources(), bm);
			} catch (Exception e) {
				draw = mContext.getResources().getDrawable(
						R.drawable.defaultcamera);
			}

		} else {
			draw = (mContext.getResources()
					.getDrawable(R.drawable.defaultcamera));
		}
		holder.imv_camera_shoot.setImageDrawable(draw);
		holder.tv_cameraname.setText(camera.camera_name);
		// set cur image;
		if (cur_cameraDid.equals(camera.p2p_uid)) {
			holder.imv_cur.setImageResource(R.drawable.picker);
		} else {
			holder.imv_cur.setImageResource(R.drawable.unpicker);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imv_camera_shoot;
		TextView tv_cameraname;
		TextView tv_camera_id;
		ImageView imv_cur;

		public ViewHolder(View v) {
			imv_camera_shoot = (ImageView) v
					.findViewById(R.id.imv_camera_shoot);
			tv_cameraname = (TextView) v.findViewById(R.id.tv_cameraname);
			tv_camera_id = (TextView) v.findViewById(R.id.tv_camera_id);
			imv_cur = (ImageView) v.findViewById(R.id.imv_cur);
			v.setTag(this);
		}
	}

}
