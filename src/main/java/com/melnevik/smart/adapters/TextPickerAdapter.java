/*
 * Supplies wheel rows from a list of strings. Real and empty rows use the same layout with only
 * the text set. setData notifies every wheel registered through the shared observable.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevik.smart.wheel.widgets.WheelViewAdapter;
import com.melnevik.smarthomexr.R;

import java.util.List;

/**
 * Wheel adapter over a list of strings; one adapter may serve several wheels.
 */
public class TextPickerAdapter implements WheelViewAdapter {
	LayoutInflater mInflater;
	List<String> data = null;
	/**
	 * Holds the registered observers; WheelView registers when given this adapter and unregisters
	 * when it is given another one.
	 */
	private final DataSetObservable observable = new DataSetObservable();

	public TextPickerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<String> data) {
		this.data = data;
		// Observers are notified even when the same list object is passed again, so a list changed
		// in place is redrawn by calling setData with it.
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// index must be below getItemsCount; WheelView asks for getEmptyItem for positions outside
		// that range.
		return bindText(data.get(index), convertView, parent);
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty rows use the same layout with blank text, so they keep the height of real rows
		// past the list's ends.
		return bindText("", convertView, parent);
	}

	private View bindText(String text, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.list_wheel_date_item, parent, false);
		((TextView) view.findViewById(R.id.text)).setText(text);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
