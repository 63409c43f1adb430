/*
 * A generic list adapter that hands row creation and reuse to ViewHolder.get, using the subclass's
 * layout id. It then passes the holder's root view, the holder, the item and the position to the
 * subclass's bindView. getCount treats a null list as empty.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Subclasses choose the row layout via getLayoutId() and fill rows in bindView.
 */
public abstract class BaseHolderAdapter<T> extends BaseAdapter{
	protected Context context;
	protected LayoutInflater inflater;
	protected  List<T> items ;
	
	public BaseHolderAdapter(Context context,List<T> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = list;
	}
	
	public abstract int getLayoutId();
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder=ViewHolder.get(context, convertView, parent,getLayoutId(),position); 
		// bindView runs on every call, for new and recycled rows alike, so it must set every view
		// it touches or a row will show content from an earlier item.
		this.bindView(holder.getConvertView(), holder, getItem(position),
				position);
		return holder.getConvertView();
	}
	
	
	public abstract void bindView(View convertView, ViewHolder holder,T t, int position) ;
}
