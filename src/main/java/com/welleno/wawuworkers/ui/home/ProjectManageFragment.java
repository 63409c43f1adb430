/*
 * Shows the project-management screen with three entries: my projects, schedule change and site
 * penalties. Tapping an entry opens its own activity. onCreateView inflates the layout and sets
 * the title, then looks up the entries and attaches this fragment as their click listener, so
 * those two steps must run in that order.
 */
package com.welleno.wawuworkers.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.ui.project.change.ProjectListActivity;
import com.welleno.wawuworkers.ui.project.my_pro.MyProjectActivity;
import com.welleno.wawuworkers.ui.project.punish.SiteListActivity;

public class ProjectManageFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	// 我的项目
	private LinearLayout myProjectLayout;
	// 变更工期
	private LinearLayout changeDayLayout;
	// 工地处罚
	private LinearLayout sitePunishLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_project_manager, null);
		setTitleText(rootView, "项目管理");
		findViews();
		setListeners();
		return rootView;
	}

	/**
	 * Must run before setListeners, which calls setOnClickListener on these fields.
	 */
	private void findViews() {
		myProjectLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_project);
		changeDayLayout = (LinearLayout) rootView.findViewById(R.id.ll_change_day);
		sitePunishLayout = (LinearLayout) rootView.findViewById(R.id.ll_site_punishment);
	}

	private void setListeners() {
		myProjectLayout.setOnClickListener(this);
		changeDayLayout.setOnClickListener(this);
		sitePunishLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each entry ID maps to one activity; a click from any other view matches no case and does
		// nothing.
		switch (view.getId()) {
		case R.id.ll_my_project:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyProjectActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_change_day:
			intent = new Intent();
			intent.setClass(getActivity(), ProjectListActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_site_punishment:
			// Passes the target class to the Intent constructor, which gives the same result as
			// setClass on an empty intent.
			intent = new Intent(getActivity(), SiteListActivity.class);
			startActivity(intent);
			break;
		}
	}
}
