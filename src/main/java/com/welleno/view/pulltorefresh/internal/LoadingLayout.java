/*
 * Base indicator that holds an icon and a label in a fixed-height row, shown through a window
 * whose height the owner sets. pull, refreshing and reset change shownHeight and the label, and
 * call the matching abstract hook so subclasses can animate the icon. onMeasure measures the
 * content at full size but reports only shownHeight. released records whether the current pull has
 * passed the threshold, so the label and hooks change only when the pull crosses it.
 */
package com.welleno.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.view.pulltorefresh.PullToRefreshBase;

/**
 * Pull indicator whose shown height is set by its owner: 0 when idle, the pull distance while
 * pulling, the content height while refreshing.
 */
public abstract class LoadingLayout extends FrameLayout {

	protected static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected ImageView imageView;
	private final TextView textView;
	private final String pullLabel;
	private final int contentSize;
	private int shownHeight;
	private boolean released;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
			TypedArray attrs) {
		super(context);
		// 60 dp in px, which is also the pull distance that arms a refresh.
		contentSize = (int) (60 * getResources().getDisplayMetrics().density);
		boolean start = mode == PullToRefreshBase.Mode.PULL_FROM_START;
		pullLabel = start ? "下拉刷新" : "上拉加载更多";
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		textView = new TextView(context);
		// Left padding of one sixth of the content height spaces the label from the icon.
		textView.setPadding(contentSize / 6, 0, 0, 0);
		textView.setText(pullLabel);
		content.addView(imageView);
		content.addView(textView);
		// The content sticks to the edge next to the list, so a short pull shows its near part.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize, start ? Gravity.BOTTOM : Gravity.TOP));
		// The subclass chooses the drawable, and onLoadingDrawableSet lets it prepare the icon.
		Drawable drawable = getResources().getDrawable(getDefaultDrawableResId());
		imageView.setImageDrawable(drawable);
		onLoadingDrawableSet(drawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured at the full content height, then the reported height is cut to
		// shownHeight, so a partial pull shows only part of the content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), shownHeight);
	}

	public int getContentSize() {
		return contentSize;
	}

	/** Shows height px of the indicator; from getContentSize() on, letting go refreshes. */
	public void pull(int height) {
		setShownHeight(height);
		// Pull fraction: 90 px of a 120 px content size gives 0.75, and it goes above 1 past the
		// threshold.
		onPullImpl(height / (float) contentSize);
		boolean release = height >= contentSize;
		// Acts only when the pull crosses the threshold: crossing up calls releaseToRefreshImpl,
		// and crossing back down calls pullToRefreshImpl.
		if (release != released) {
			released = release;
			textView.setText(release ? "松开刷新" : pullLabel);
			if (release) {
				releaseToRefreshImpl();
			} else {
				pullToRefreshImpl();
			}
		}
	}

	public void refreshing() {
		setShownHeight(contentSize);
		textView.setText("正在加载...");
		refreshingImpl();
	}

	public void reset() {
		setShownHeight(0);
		// Clearing released makes the next pull start below the threshold.
		released = false;
		textView.setText(pullLabel);
		resetImpl();
	}

	private void setShownHeight(int height) {
		shownHeight = height;
		// requestLayout makes the parent measure again, and onMeasure then reports the new height.
		requestLayout();
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable drawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
