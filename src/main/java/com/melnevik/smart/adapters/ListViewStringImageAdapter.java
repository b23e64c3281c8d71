/*
 * Binds StringImageHolder entries to rows of the item layout. The name goes into the text view,
 * and resId goes into the image view only when showImage was set at construction.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.smart.data.StringImageHolder;
import com.melnevik.smarthomexr.R;

import java.util.List;

/**
 * Rows of a text with an icon beside it. The list is kept by reference: change it in place and
 * call notifyDataSetChanged.
 */
public class ListViewStringImageAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<StringImageHolder> data;
	boolean showImage;

	public ListViewStringImageAdapter(Context context, List<StringImageHolder> data, boolean showImage) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.showImage = showImage;
	}

	@Override
	public int getCount() {
		// A null list gives no rows, so the list view never calls getItem or getView.
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item, parent, false);
		}
		StringImageHolder holder = data.get(position);
		((TextView) convertView.findViewById(R.id.itemText)).setText(holder.name);
		ImageView imv = (ImageView) convertView.findViewById(R.id.itemImv);
		// showImage is fixed for the adapter, so every row either shows its icon or collapses the
		// image view with GONE, which leaves no blank space beside the text.
		imv.setVisibility(showImage ? View.VISIBLE : View.GONE);
		if (showImage) {
			// With the image hidden resId is never read, so entries may carry any value there.
			imv.setImageResource(holder.resId);
		}
		return convertView;
	}
}
