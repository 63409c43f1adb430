/*
 * Drives a pull-to-refresh list with synthetic touch streams on a laid-out view and counts how
 * often each refresh callback fires. It checks that a refresh in progress swallows new pulls until
 * onRefreshComplete is called.
 */
package com.welleno.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welleno.wawuworkers.AppTestBase;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The pull gesture the list screens rest on: a long pull fires once, completion lets the next pull fire. */
public class PullToRefreshTest extends AppTestBase {

	private int downs;
	private int ups;

	/**
	 * Sends a down event, ten evenly spaced moves and an up event, all at x 10. For example, a
	 * drag from 100 to 700 moves 60 pixels per step and ends at 700.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void aLongPullFiresOnceAndCompletionEndsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_change_list);
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listview);
		// BOTH enables pulling down at the top and pulling up at the bottom, so one listener
		// counts both directions.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downs++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ups++;
			}
		});
		// The list is given an exact 480 by 800 size and laid out before the drags, so the touch
		// events land on a sized view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		drag(list, 100, 110); // within the touch slop: no pull
		assertEquals(0, downs);
		drag(list, 100, 700);
		assertEquals(1, downs);
		drag(list, 100, 700); // still refreshing: ignored
		assertEquals(1, downs);
		list.onRefreshComplete();
		drag(list, 100, 700);
		assertEquals(2, downs);
		// Completion comes first; otherwise the pull-up would be ignored, just like the second
		// pull-down.
		list.onRefreshComplete();
		drag(list, 700, 100); // a short list also stands at its end
		assertEquals(1, ups);
	}
}
