/*
 * Lists String items through BaseListAdapter as single TextView rows of item_step_list. Each row
 * reuses a StepListHolder stored in its tag.
 */
package com.welleno.wawuworkers.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;

public class StepListAdapter extends BaseListAdapter<String> {
	public StepListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StepListHolder holder;
		if (convertView == null) {
			// Passing parent with false gives the row layout params from the parent, while the
			// list view itself does the attaching.
			convertView = getInflater().inflate(R.layout.item_step_list, parent, false);
			holder = new StepListHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}else{
			holder = (StepListHolder) convertView.getTag();
		}
		
		// A null item shows an empty row, not the text its recycled view held before.
		if(getItem(position)!=null){
			holder.textView.setText(getItem(position));
		}else{
			holder.textView.setText("");
		}
		
		return convertView;
	}
	
	private  class StepListHolder{
		public TextView textView;
	}

}
