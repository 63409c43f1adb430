/*
 * Shows the full diary list. The page's whole view is a plain ListView built in code and filled by
 * DiaryListAdapter, with no layout file and no loading of its own in this class.
 */
package com.welleno.wawuworkers.ui.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.ui.diary.adapter.DiaryListAdapter;

/**
 * 全部日志: page 1 of DiaryFragment.
 */
public class AllDiaryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Rows space themselves with their own padding.
		listView.setDivider(null);
		listView.setAdapter(new DiaryListAdapter(getActivity()));
		return listView;
	}
}
