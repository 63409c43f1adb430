/*
 * Stacks a header indicator, a scrolling view and a footer indicator vertically, and turns a
 * vertical drag at either end into a pull. checkPull, used by both onInterceptTouchEvent and
 * onTouchEvent, decides from the distance since ACTION_DOWN whether the gesture becomes a pull of
 * the header or the footer. Once it does, this layout intercepts the rest of the gesture and
 * onTouchEvent sizes the chosen indicator. The field refreshing holds the indicator now refreshing
 * and blocks new pulls until onRefreshComplete clears it. Subclasses supply the view and say when
 * it is scrolled to either end.
 */
package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welleno.view.pulltorefresh.internal.LoadingLayout;
import com.welleno.view.pulltorefresh.internal.RotateLoadingLayout;
import com.welleno.wawuworkers.R;

/**
 * Wraps a scrolling view T. A pull past the indicator's height at the top (bottom) starts a
 * refresh and calls onPullDownToRefresh (onPullUpToRefresh) once; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum Orientation {
		VERTICAL
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	/**
	 * Minimum finger travel before a drag counts as a pull.
	 */
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	/**
	 * Indicator pulled in the current gesture, or null.
	 */
	private LoadingLayout pulling;
	/**
	 * Indicator in the refreshing state, or null when idle.
	 */
	private LoadingLayout refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		header = new RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		footer = new RotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
		a.recycle();
		// Assigned before it is added, because the addView override recognises it by reference.
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the scrolling view fill the space the indicators leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// The default puts the header at index 0, above the view; subclasses may place it
		// elsewhere.
		addHeader(header);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected void addHeader(LoadingLayout header) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Children from the layout file go into the refreshable view (a ScrollView's content). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Indicators and the wrapped view go into this layout. Anything else, such as children
		// from XML, goes into the wrapped view, which must then be a ViewGroup.
		if (child == refreshableView || child instanceof LoadingLayout) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) refreshableView).addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Shows the top indicator as refreshing without calling the listener; no-op while refreshing. */
	public void setRefreshing(boolean doScroll) {
		if (refreshing == null) {
			refreshing = header;
			header.refreshing();
		}
	}

	public void onRefreshComplete() {
		// When idle this does nothing.
		if (refreshing != null) {
			refreshing.reset();
			refreshing = null;
		}
	}

	/** Tracks the gesture; true once it has become a pull of the header or footer. */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null && refreshing == null) {
			float dy = ev.getY() - downY;
			// Downward travel beyond the slop picks the header if the mode allows the start and
			// the view is at its top. With a 16 px slop, a 20 px drag down qualifies.
			if (dy > touchSlop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
				pulling = header;
			} else if (-dy > touchSlop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
				pulling = footer;
			}
		}
		return pulling != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!checkPull(ev)) {
			// Returning true for ACTION_DOWN in an enabled mode keeps the rest of the gesture
			// coming here, so a pull can still begin from a touch that no child took.
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED;
		}
		float dy = ev.getY() - downY;
		// The distance is half the travel since ACTION_DOWN, with the sign flipped for the footer
		// and negatives clamped to 0. A 200 px upward drag on the footer gives 100.
		int distance = (int) Math.max(0, (pulling == header ? dy : -dy) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			pulling.pull(distance);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout released = pulling;
			// Cleared first so the next gesture starts with no pull chosen.
			pulling = null;
			// A cancelled gesture always resets, whatever the distance.
			if (distance < released.getContentSize() || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				released.reset();
			} else {
				// Recorded before the listener runs, so an onRefreshComplete call from the
				// listener resets the right indicator.
				refreshing = released;
				released.refreshing();
				if (listener != null) {
					if (released == header) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			}
			break;
		}
		// Every event of a pull gesture is consumed.
		return true;
	}
}
