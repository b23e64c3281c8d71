package com.melnevik.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Expandable list counterpart of MyListView. Its screens turn refresh and load off, so it keeps
 * the switches and no header or footer row.
 */
public class MyExpandableListView extends ExpandableListView {
	private boolean refreshEnable = true;
	private boolean loadEnable = true;

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike MyListView, this only records the switch. There is no header or footer row here to
	 * add or remove.
	 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	/**
	 * Only stores the flag; the list's rows are left as they are.
	 */
	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
	}
}
