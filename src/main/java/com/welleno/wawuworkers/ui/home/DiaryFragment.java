/*
 * Shows the construction-diary screen with two tabs, today and all, over a ViewPager holding one
 * fragment for each. Tab clicks and page swipes both go through selectTab. selectTab records the
 * chosen tab's view ID in selectedTabId, restyles both tabs and moves the pager. That ID is
 * written to the saved state and read back when the view is rebuilt.
 */
package com.welleno.wawuworkers.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.ui.diary.AllDiaryFragment;
import com.welleno.wawuworkers.ui.diary.TodayDiaryFragment;
import com.welleno.wawuworkers.ui.diary.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志Fragment
 */
public class DiaryFragment extends BaseFragment implements View.OnClickListener {

	private TextView todayTab;
	private TextView allTab;
	private ViewPager viewPager;
	private FragmentListAdapter adapter;

	/**
	 * Holds a tab's view ID, not a page index; 0 means no tab has been chosen yet.
	 */
	private int selectedTabId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_diary, container, false);

		todayTab = (TextView) rootView.findViewById(R.id.tv_today_diary);
		todayTab.setOnClickListener(this);
		allTab = (TextView) rootView.findViewById(R.id.tv_all_diary);
		allTab.setOnClickListener(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		setTitleText(rootView, "施工日志");

		if (savedInstanceState != null) {
			// Restores the saved view ID; if the key is missing, the today tab's ID is used.
			selectedTabId = savedInstanceState.getInt("current_pos", todayTab.getId());
		}
		// On first creation, or when a 0 was saved, falls back to the today tab.
		if (selectedTabId == 0) {
			selectedTabId = todayTab.getId();
		}

		// 创建fragment集合
		List<BaseFragment> fragments = new ArrayList<>();
		// This order fixes the page indexes: 0 is today and 1 is all, matching the checks in
		// onPageSelected and selectTab.
		fragments.add(new TodayDiaryFragment());
		fragments.add(new AllDiaryFragment());

		adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);

		// Swiping pages keeps the tab highlight and selectedTabId in step with the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					selectTab(R.id.tv_today_diary);
				} else {
					selectTab(R.id.tv_all_diary);
				}
			}
		});
		viewPager.setAdapter(adapter);

		// Called after setAdapter so setCurrentItem has pages to move to.
		selectTab(selectedTabId);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_pos", selectedTabId);
	}

	private void selectTab(int id) {
		selectedTabId = id;
		// Both tabs are reset to unselected with colour #FFB900 before the chosen one is set to
		// #323232.
		todayTab.setSelected(false);
		allTab.setSelected(false);

		todayTab.setTextColor(Color.parseColor("#FFB900"));
		allTab.setTextColor(Color.parseColor("#FFB900"));

		// Any ID other than the today tab's, including an unknown one, selects the all tab and
		// page 1.
		if (id == todayTab.getId()) {
			todayTab.setSelected(true);
			todayTab.setTextColor(Color.parseColor("#323232"));
			viewPager.setCurrentItem(0);
		} else {
			allTab.setSelected(true);
			allTab.setTextColor(Color.parseColor("#323232"));
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}
}
