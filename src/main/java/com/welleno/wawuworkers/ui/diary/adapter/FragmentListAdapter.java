/*
 * Serves a fixed list of fragments to a ViewPager. Position n returns the n-th fragment passed to
 * the constructor, and the page count is whatever UiUtil.sizeOf reports for that list.
 */
package com.welleno.wawuworkers.ui.diary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

	/**
	 * fragment集合
	 */
	private List<BaseFragment> fragments;

	public FragmentListAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return UiUtil.sizeOf(fragments);
	}

}
