/*
 * Binds a list of ProjectCompleteBean items into rows that show a round image, a name, an address
 * and a work-period line. Row views are reused through a ViewHolder stored as the view's tag, so
 * the four view lookups run only when a row is first inflated.
 */
package com.welleno.wawuworkers.ui.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.ProjectCompleteBean;
import com.welleno.wawuworkers.util.ImageLoader;

public class ProjectCompleteAdapter extends BaseListAdapter<ProjectCompleteBean> {

	public ProjectCompleteAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its holder is cached as the tag; otherwise the cached holder is reused.
		if(convertView == null)
		{
			convertView = getInflater().inflate(R.layout.item_pro_complete_list, parent, false);
			holder = new ViewHolder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProjectCompleteBean bean = getItem(position);
		// A null item skips all binding, so the row keeps whatever it showed before.
		if(bean != null)
		{
			ImageLoader.loadImage(getActivity(), bean.pic, holder.image, R.drawable.header_icon_default, 
					R.drawable.header_icon_default, R.drawable.header_icon_default);
			
			holder.name.setText(bean.projectName);
			holder.address.setText(bean.address);
			// With workTimeStr "A" and endTimeStr "B", the text is the label followed by "A-B".
			holder.time.setText("总工期："+bean.workTimeStr+"-"+bean.endTimeStr);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		public CircleImageView image;
		public TextView name;
		public TextView address;
		public TextView time;
	}

}
