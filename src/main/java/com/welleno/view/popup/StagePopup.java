/*
 * Builds a stage filter list from the stage names in AppConfig and forwards the chosen row to a
 * StageSelectListener.
 */
package com.welleno.view.popup;

import android.app.Activity;

import com.welleno.wawuworkers.adapter.StepListAdapter;
import com.welleno.wawuworkers.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage filter: "全部阶段" (index 0), then the stages 1-4.
 */
public class StagePopup extends ListPopup {

	public interface StageSelectListener {
		void onStageSelected(int index, String name);
	}

	private StageSelectListener listener;

	public StagePopup(Activity activity) {
		super(activity, new StepListAdapter(activity), stageNames());
	}

	private static List<String> stageNames() {
		List<String> names = new ArrayList<String>();
		names.add("全部阶段");
		for (int i = 1; i <= 4; i++) {
			// Reads entries 1 to 4 of AppConfig.getStageNames(), so row i (1 to 4) is the entry
			// with key i and row 0 is the all-stages row.
			names.add(AppConfig.getStageNames().get(i));
		}
		return names;
	}

	public void setStageListener(StageSelectListener listener) {
		this.listener = listener;
	}

	@Override
	void onChosen(int index, String name) {
		// With no listener set the choice is ignored, though the popup still closes.
		if (listener != null) {
			listener.onStageSelected(index, name);
		}
	}
}
