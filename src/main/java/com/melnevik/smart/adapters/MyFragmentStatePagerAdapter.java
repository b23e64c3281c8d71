/*
 * Serves a fixed list of fragments to a ViewPager, with page position mapping straight to list
 * index; the framework calls getItem only when it needs to create a page's fragment, and
 * getItemPosition keeps the base class answer.
 */
package com.melnevik.smart.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter{

	ArrayList<Fragment> FList=new ArrayList<Fragment>();
	public MyFragmentStatePagerAdapter(FragmentManager fm,
			ArrayList<Fragment> frglist) {
		super(fm);
		FList=frglist;
	}

	@Override
	public int getCount() {
		return FList.size();
	}

	@Override
	public Fragment getItem(int pos) {
		Log.i("trace","==============================="+pos);
		return FList.get(pos);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
