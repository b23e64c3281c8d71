/*
 * A plain ViewPager subclass whose two constructors only pass their arguments on, adding no
 * behaviour.
 */
package com.melnevik.smart.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager (MainActivity's R.id.main_content_viewpager).
 */
public class NewViewPager extends ViewPager {

	public NewViewPager(Context context) {
		super(context);
	}

	public NewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
