// Stands in for android-wheel's WheelView: a single-choice list showing its adapter's items, a given number of rows high.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class WheelView extends ListView {

	private int visibleItems;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	public void setViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
		// A null adapter throws here, unlike android-wheel, which accepts null.
		if (adapter.getCount() > 0)
			setCurrentItem(0);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCurrentItem(int index) {
		setItemChecked(index, true);
		setSelection(index);
	}

	public int getCurrentItem() {
		// May give -1 here; android-wheel's current item starts at 0.
		return getCheckedItemPosition();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ListAdapter adapter = getAdapter();
		if (visibleItems > 0 && adapter != null && adapter.getCount() > 0) {
			View row = adapter.getView(0, null, this);
			row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(row.getMeasuredHeight() * visibleItems, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
