/*
 * Wraps a ListView built from the same attributes. The top indicator goes inside it as a header
 * row, so it scrolls with the items. The footer is a LoadingLayout, so the base addView keeps it
 * below the list in the outer layout.
 */
package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welleno.view.pulltorefresh.internal.LoadingLayout;

/**
 * The top indicator is the list's first header view, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeader(LoadingLayout header) {
		// Runs from the base constructor after createRefreshableView has assigned refreshableView.
		refreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready when the list is empty, or when position 0 (the header row) is first visible and
		// its top is not above the top padding.
		return refreshableView.getChildCount() == 0 || refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = refreshableView.getChildCount();
		// Ready when the list is empty, or when the last position is visible and its bottom lies
		// within the bottom padding.
		return count == 0 || refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& refreshableView.getChildAt(count - 1).getBottom() <= refreshableView.getHeight()
						- refreshableView.getPaddingBottom();
	}

	public ListView getListView() {
		return refreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
