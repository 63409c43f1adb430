package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Subclasses choose the row layout via getInflater() and fill rows in bindView. The field named
 * layoutId holds the Context.
 */
public abstract class BaseHolderAdapter<T> extends BaseAdapter{
	protected Context layoutId;
	protected LayoutInflater inflater2;
	protected  List<T> items2 ;
	
	public BaseHolderAdapter(Context context,List<T> list) {
		this.layoutId = context;
		this.inflater2 = LayoutInflater.from(context);
		this.items2 = list;
	}
	
	/**
	 * Called for every row. The returned int is passed to ViewHolder.get.
	 */
	public abstract int getInflater();
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items2 == null ? 0 : items2.size();
	}

	@Override
	public T getItem(int position) {
		return items2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // The position and this adapter's Context also go to ViewHolder.get. bindView receives
		 // the view it returns.
		 ViewHolder holder=ViewHolder.get(layoutId, convertView, parent,getInflater(),position); 
		this.bindView(holder.getConvertView(), holder, getItem(position),
				position);
		return holder.getConvertView();
	}
	
	
	public abstract void bindView(View convertView, ViewHolder holder2,T t, int position) ;
}
