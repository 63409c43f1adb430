/*
 * Shows two pages in a ViewPager under two header tabs: the first page is MyNoticeFragment and the
 * second is MyMessageFragment. Tabs are numbered 1 and 2 while pages are 0 and 1. selectTab styles
 * both tabs and moves the pager, and the page listener calls it back with position + 1, so tab
 * clicks and swipes end with the same tab highlighted. Fragments call setNotifyCount and
 * setMsgCount to show or hide the count badges.
 */
package com.welleno.wawuworkers.ui.more.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;

import java.util.HashMap;

public class SysNoticeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Page fragments keyed by pager position, created on first request and reused afterwards.
	 */
	private HashMap<Integer, Fragment> fragments;
	private TextView notifyTab;
	private TextView msgTab;
	private TextView notifyNumView;
	private TextView msgNumView;
	private ViewPager viewPager;
	private NoticePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_msg_notice);
		initViews();
		this.setListeners();
		this.selectDefaultTab();
	}

	private void selectDefaultTab() {
		// Tab 1 is the notice page at position 0.
		this.selectTab(1);
	}

	private void initViews() {
		notifyTab = (TextView) this.findViewById(R.id.tv_notify);
		msgTab = (TextView) this.findViewById(R.id.tv_msg);
		notifyNumView = (TextView) this.findViewById(R.id.tv_notify_num);
		msgNumView = (TextView) this.findViewById(R.id.tv_msg_num);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		pagerAdapter = new NoticePagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}

	private void setListeners() {
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		notifyTab.setOnClickListener(this);
		msgTab.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {
				// Converts the 0-based page position to the 1-based tab number that selectTab
				// expects.
				selectTab(position + 1);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_notify:
				selectTab(1);
				break;
			case R.id.tv_msg:
				selectTab(2);
				break;
		}
	}

	public void setNotifyCount(int count) {
		// Zero or negative counts hide the badge rather than showing a number.
		if (count > 0) {
			notifyNumView.setText(String.valueOf(count));
			notifyNumView.setVisibility(View.VISIBLE);
		} else {
			notifyNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as setNotifyCount, applied to the second tab's badge.
	 */
	public void setMsgCount(int count) {
		if (count > 0) {
			msgNumView.setText(String.valueOf(count));
			msgNumView.setVisibility(View.VISIBLE);
		} else {
			msgNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * Any index other than 1 or 2 changes neither the tabs nor the page.
	 */
	private void selectTab(int index) {
		if (index == 1) {
			notifyTab.setTextColor(getResources().getColor(R.color.color_F7CD45));
			notifyTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_msg_head_sel));
			msgTab.setTextColor(getResources().getColor(R.color.color_735809));
			msgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_msg_head_unsel));
			// The chosen tab gets the selected colour and background, and the other tab gets the
			// unselected pair.
			viewPager.setCurrentItem(0);
		} else if (index == 2) {
			msgTab.setTextColor(getResources().getColor(R.color.color_F7CD45));
			msgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_msg_head_sel));
			notifyTab.setTextColor(getResources().getColor(R.color.color_735809));
			notifyTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_msg_head_unsel));
			viewPager.setCurrentItem(1);
		}
	}

	class NoticePagerAdapter extends FragmentStatePagerAdapter {

		NoticePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public Fragment getItem(int position) {
			// The map is created here on first use.
			if (fragments == null) {
				fragments = new HashMap<Integer, Fragment>();
			}
			// A page rebuilt by the state adapter gets the cached fragment object back rather than
			// a new one; only positions 0 and 1 are ever filled.
			if (fragments.get(position) == null) {
				switch (position) {
					case 0:
						fragments.put(position, new MyNoticeFragment());
						break;
					case 1:
						fragments.put(position, new MyMessageFragment());
						break;
				}
			}
			return fragments.get(position);
		}

		public int getCount() {
			// Must match the cases in getItem; a larger count would make getItem return null.
			return 2;
		}
	}
}
