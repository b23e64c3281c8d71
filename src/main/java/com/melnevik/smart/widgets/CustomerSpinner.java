package com.melnevik.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Spinner that also gives the text of its selected item (from the list its adapter shows).
 */
public class CustomerSpinner extends Spinner {
	/**
	 * Indexed by the spinner's selected position, so it must hold the adapter's items in the same
	 * order.
	 */
	private ArrayList<String> list = null;

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/** Text of the selected item, also after setSelection made in code. */
	public String getText() {
		// Needs setList first and a selected item.
		return list.get(getSelectedItemPosition());
	}
}
