/*
 * Feeds a ViewPager from a fixed list of fragments: a page position is used directly as the list
 * index, and the page count is the list size.
 */
package com.ixretec.company.viewtool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BuyViewPageAdapter  extends FragmentPagerAdapter {
	FragmentManager fm;
	ArrayList<Fragment> viewpager_list;
	public BuyViewPageAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fm=fm;
		viewpager_list=fragments;
	}
	@Override
	public Fragment getItem(int position) {
		// A position outside 0..size-1 would throw from ArrayList.get, but the pager only asks for
		// positions below getCount.
		return viewpager_list.get(position);
	}

	@Override
	public int getCount() {
		return viewpager_list.size();
	}

}
