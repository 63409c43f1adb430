/*
 * Fixed six-row star filter that forwards the chosen row to a StarLevelSelectListener.
 */
package com.welleno.view.popup;

import android.app.Activity;

import com.welleno.wawuworkers.adapter.StartListAdapter;

import java.util.Arrays;

/**
 * Star filter: "全部星级" (index 0), then rows of 1 to 5 stars.
 */
public class StarLevelPopup extends ListPopup {

	public interface StarLevelSelectListener {
		void onStarSelected(int index, String name);
	}

	private StarLevelSelectListener listener;

	public StarLevelPopup(Activity activity) {
		// The row index equals the star count, and 0 is the all-levels row.
		super(activity, new StartListAdapter(activity), Arrays.asList("全部星级", "一星", "二星", "三星", "四星", "五星"));
	}

	public void setStarListener(StarLevelSelectListener listener) {
		this.listener = listener;
	}

	@Override
	void onChosen(int index, String name) {
		if (listener != null) {
			listener.onStarSelected(index, name);
		}
	}
}
