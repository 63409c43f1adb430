/*
 * Base for single-choice filter popups. The constructor fills the given adapter with names, puts
 * it in a ListView and reports taps through onChosen, which subclasses implement. The popup is
 * focusable and is set to be touchable outside.
 */
package com.welleno.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welleno.wawuworkers.base.BaseListAdapter;

import java.util.List;

/**
 * Half-screen-wide drop-down list of names; a tap reports the row's index and name and closes it.
 */
abstract class ListPopup extends PopupWindow {

	ListPopup(Activity activity, BaseListAdapter<String> adapter, final List<String> names) {
		// The width is half the screen width in px, and the height wraps the list.
		super(activity.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		adapter.setItems(names);
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position is also the index into names.
				onChosen(position, names.get(position));
				dismiss();
			}
		});
		setContentView(listView);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	abstract void onChosen(int index, String name);
}
