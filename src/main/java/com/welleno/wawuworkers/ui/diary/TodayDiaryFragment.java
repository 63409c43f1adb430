/*
 * Shows today's diary page as a ListView built in code and backed by DiaryMixedAdapter. It mirrors
 * AllDiaryFragment except for the adapter, so list setup shared by both pages must be changed in
 * both files.
 */
package com.welleno.wawuworkers.ui.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.ui.diary.adapter.DiaryMixedAdapter;

/**
 * 今日日志: page 0 of DiaryFragment.
 */
public class TodayDiaryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Rows space themselves with their own padding.
		listView.setDivider(null);
		listView.setAdapter(new DiaryMixedAdapter(getActivity()));
		return listView;
	}
}
