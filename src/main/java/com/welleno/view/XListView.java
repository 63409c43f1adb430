/*
 * Adds pull gestures to a ListView by tracking raw touch movement itself and driving two
 * LoadingLayout indicators, which are added as non-selectable header and footer rows. onTouchEvent
 * adds half the finger movement to headerPull or footerPull. On lift, release decides whether the
 * pull reached the indicator's content size, then sets refreshing or loading and calls the
 * listener. While either flag is set no new pull starts, until stopRefresh or stopLoadMore resets
 * the indicator. Every touch is still passed to ListView, so normal scrolling goes on.
 */
package com.welleno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.internal.LoadingLayout;
import com.welleno.view.pulltorefresh.internal.RotateLoadingLayout;
import com.welleno.wawuworkers.R;

/**
 * ListView with a pull-down refresh header and a pull-up load-more footer. A pull past the
 * indicator's height calls onRefresh / onLoadMore once; stopRefresh / stopLoadMore end it.
 */
public class XListView extends ListView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Also told onXScrolling while the header or footer is being pulled. */
	public interface XListViewScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private final LoadingLayout header;
	private final LoadingLayout footer;
	private XListViewListener listener;
	private OnScrollListener scrollListener;
	/**
	 * Both pulls start enabled; setPullRefreshEnable and setPullLoadEnable switch them.
	 */
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous event, used to get the delta of each move.
	 */
	private float lastY;
	/**
	 * Pull distances in px, each half the finger travel. Both are zeroed on every lift or cancel.
	 */
	private float headerPull;
	private float footerPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		header = new RotateLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_START,
				PullToRefreshBase.Orientation.VERTICAL, a);
		footer = new RotateLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_END,
				PullToRefreshBase.Orientation.VERTICAL, a);
		a.recycle();
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.reset();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.reset();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is kept so onXScrolling can reach it, and it is also passed on so ordinary
		// scroll callbacks still fire.
		scrollListener = l;
		super.setOnScrollListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta since the previous event in raw screen coordinates; a positive value means the
			// finger moved down.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the pull only when the list shows its first row and nothing is in
			// progress. Once the pull has started it keeps tracking the finger as it moves back
			// up, until headerPull returns to 0.
			if (refreshEnable && !refreshing && !loading && getFirstVisiblePosition() == 0 && (headerPull > 0 || dy > 0)) {
				// Halving damps the pull: a 120 px drag adds 60 px. The max keeps the value from
				// going negative when the finger reverses.
				headerPull = Math.max(0, headerPull + dy / 2);
				header.pull((int) headerPull);
				onXScrolling();
			} else if (loadEnable && !loading && !refreshing && atBottom() && (footerPull > 0 || dy < 0)) {
				// dy is negative for an upward drag, so subtracting it grows footerPull: an upward
				// 80 px move adds 40 px.
				footerPull = Math.max(0, footerPull - dy / 2);
				footer.pull((int) footerPull);
				onXScrolling();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// If the header was pulled it is released and the footer is not checked.
			if (headerPull > 0) {
				release(header, headerPull, true);
			} else if (footerPull > 0) {
				release(footer, footerPull, false);
			}
			headerPull = footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** The zero-height footer is laid out only when it is above the bottom edge, so it may not count as visible. */
	private boolean atBottom() {
		// getCount includes the header and footer rows, so count - 2 is the last data row. The
		// last laid-out child's bottom must also lie within the view.
		return getLastVisiblePosition() >= getCount() - 2 && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}

	private void release(LoadingLayout layout, float pulled, boolean top) {
		// A pull shorter than the content size just collapses the indicator. With a 60 dp content
		// at density 2 (120 px), a 100 px pull resets and a 130 px pull starts a refresh.
		if (pulled < layout.getContentSize()) {
			layout.reset();
			return;
		}
		// The flag is set before the listener runs, so a listener that calls stopRefresh or
		// stopLoadMore at once finds it set and ends it.
		layout.refreshing();
		if (top) {
			refreshing = true;
		} else {
			loading = true;
		}
		if (listener != null) {
			if (top) {
				listener.onRefresh();
			} else {
				listener.onLoadMore();
			}
		}
	}

	private void onXScrolling() {
		// Only a listener that implements XListViewScrollListener gets pull progress; a plain
		// scroll listener is skipped here.
		if (scrollListener instanceof XListViewScrollListener) {
			((XListViewScrollListener) scrollListener).onXScrolling(this);
		}
	}
}
