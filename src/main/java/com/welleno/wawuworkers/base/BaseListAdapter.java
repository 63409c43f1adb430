/*
 * Generic list adapter that keeps item storage and change notification in one place. Subclasses
 * supply getView and use the inflater and activity captured at construction. Every mutator calls
 * notifyDataSetChanged, so the attached list view redraws after each change.
 */
package com.welleno.wawuworkers.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list held by reference: setItems keeps the caller's list, and the add/remove
 * helpers change that same list and refresh the view.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final LayoutInflater inflater;
	private List<T> items;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setItems is called.
		return items == null ? 0 : items.size();
	}

	/** Null past the end of the list. */
	@Override
	public T getItem(int position) {
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		if (items == null)
			items = new ArrayList<T>();
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Unlike addItem, this needs a list to be set already; a null list throws NullPointerException
	 * and an out-of-range position throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public Activity getActivity() {
		return activity;
	}
}
