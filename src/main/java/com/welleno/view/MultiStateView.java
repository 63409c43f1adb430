/*
 * Switches a FrameLayout between a content child taken from the layout and three state panels
 * built in code, and shows exactly one of them at a time. The constructor builds the error, empty
 * and loading panels in that order and stores each one in views at its state index.
 * onFinishInflate then stores the inflated child as the content entry. setViewState walks views,
 * makes the matching entry VISIBLE and every other one GONE.
 */
package com.welleno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welleno.wawuworkers.R;

/**
 * Shows one of four views: the layout's child (content), or the error (with the R.id.retry
 * button), empty and loading views built here.
 */
public class MultiStateView extends FrameLayout {

	/**
	 * The state constants are also indexes into views, so they must stay within 0 to 3.
	 */
	public static final int VIEW_STATE_CONTENT = 0;
	public static final int VIEW_STATE_ERROR = 1;
	public static final int VIEW_STATE_EMPTY = 2;
	public static final int VIEW_STATE_LOADING = 3;

	private final View[] views = new View[4];
	private final TextView errorText;
	private final TextView emptyText;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout error = addStateView(VIEW_STATE_ERROR);
		errorText = addText(error);
		// Passing null takes the default-text branch of setErrorHint.
		setErrorHint(null);
		Button retry = new Button(context);
		retry.setId(R.id.retry);
		retry.setText("重新加载");
		error.addView(retry);
		emptyText = addText(addStateView(VIEW_STATE_EMPTY));
		emptyText.setText("暂无数据");
		addStateView(VIEW_STATE_LOADING).addView(new ProgressBar(context));
	}

	private LinearLayout addStateView(int state) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		// New panels start hidden, and nothing is shown until setViewState is called.
		view.setVisibility(GONE);
		views[state] = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private TextView addText(LinearLayout parent) {
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, 20);
		parent.addView(text);
		return text;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three state views were added first; the layout's child follows them.
		views[VIEW_STATE_CONTENT] = getChildAt(3);
	}

	public View getView(int state) {
		return views[state];
	}

	public void setViewState(int state) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				// A null slot, such as content before inflation finishes, is skipped. A state
				// outside 0 to 3 matches no slot and so hides every panel.
				views[i].setVisibility(i == state ? VISIBLE : GONE);
			}
		}
	}

	/** Null shows the default text. */
	public void setErrorHint(String hint) {
		errorText.setText(hint == null ? "加载失败，请检查网络后重试" : hint);
	}

	public void setEmptyHint(String hint) {
		emptyText.setText(hint);
	}
}
