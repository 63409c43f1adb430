/*
 * Places every adapter row in one horizontal line, with no scrolling or view recycling. A
 * DataSetObserver rebuilds all children through fillViews whenever the adapter reports a change.
 * onMeasure sums the children's natural widths and takes the tallest height. onLayout then places
 * the children left to right, starting at the left padding. Selection is not supported.
 */
package com.welleno.view.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all adapter rows out side by side, rebuilt on every data change; a long press on a row
 * goes to the OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers rebuilds.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// Every child is created again with a null convertView, so no old row is reused.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each long-click handler reports its own row.
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OnItemLongClickListener listener = getOnItemLongClickListener();
					// Returns false when no item long-click listener is set, so the long press is
					// not consumed.
					return listener != null
							&& listener.onItemLongClick(HorizontalListView.this, v, position, adapter.getItemId(position));
				}
			});
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Adding children in layout avoids a layout request for each child; a single
			// requestLayout follows the loop.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED width lets each child take its natural width, while the height
			// follows the parent's spec.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize clips the summed width to the parent's limit. Three 100 px rows with 10 px
		// padding on each side want 320 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
