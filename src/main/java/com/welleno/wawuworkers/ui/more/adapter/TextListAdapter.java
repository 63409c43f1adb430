/*
 * Shows a list of plain strings, one per row, using the same inflate-once, tag-cached ViewHolder
 * recycling as the other list adapters in this package.
 */
package com.welleno.wawuworkers.ui.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;

public class TextListAdapter extends BaseListAdapter<String> {

	public TextListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = getInflater().inflate(R.layout.item_list_text, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String bean = getItem(position);
		// A null entry skips setText, so a recycled row keeps its earlier text.
		if(bean != null)
		{
			holder.text.setText(bean);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		public TextView text;
	}
}
