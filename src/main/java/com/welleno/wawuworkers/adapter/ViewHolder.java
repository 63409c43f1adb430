/*
 * A generic row holder for adapters. The constructor inflates the layout and tags its root with
 * the holder, get reuses that holder from a recycled view, and findView caches child lookups by
 * id. An adapter calls get, fills the row through findView, then returns getConvertView.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder的抽取封装ViewHolder
 * 
 */
public class ViewHolder {

	// 存放的View的集合
	private SparseArray<View> views;

	// 一个ViewHolder填的所有的内容都拥有这样一个holder封装的View
	private View root;
	
	private int position;
	
	public ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.position = position;
		//只是获取到root View 还没findviewById
		this.root = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.root.setTag(this);//viewholder啊  保存层级View的引用   用setTag加到view上
		this.views = new SparseArray<View>();
	}

	/**获取或新建viewholder*/
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {

		ViewHolder holder = null;

		// A non-null convertView must carry a ViewHolder tag, as views built here do; any other
		// tag fails the cast.
		if (convertView == null) {
			//创建新的viewholder
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			//复用convertView中保存的ViewHolder
			holder = (ViewHolder) convertView.getTag();
			//更新当前item的位置改变
			holder.position = position;
		}

		return holder;
	}

	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {

		View view = views.get(viewId);
		
		//findViewById  然后存起来
		if (view == null) {
			// An id absent from the layout caches null, so that id is searched again on every
			// call.
			view = root.findViewById(viewId);
			views.put(viewId, view);
		}
		
		return (T) view;
	}

	public View getConvertView() {
		return root;
	}

}
