/*
 * Shows PersonalProject records as rows of item_personal_project with the project name and a state
 * tag. getView reuses the PersonalProjectHolder kept in the row's tag, or builds one for a new
 * row. It then maps the project's state code to a tag label and a background drawable.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.PersonalProject;

import java.util.List;

public class PersonalProjectAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<PersonalProject> projects;
	
	public PersonalProjectAdapter(Context context,List<PersonalProject> projects) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.projects = projects;
	}
	

	/**
	 * This swaps the list reference only; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setProjects(List<PersonalProject> projects) {
		this.projects = projects;
	}
	

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalProjectHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_personal_project, null);
			holder = new PersonalProjectHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.ProjectNameTv);
			holder.tagText = (TextView) convertView.findViewById(R.id.TagTv);
			convertView.setTag(holder);
		}else{
			holder = (PersonalProjectHolder) convertView.getTag();
		}
		
		holder.nameText.setText(projects.get(position).getProjectName());
		
		// Four separate ifs test state 0, 2, 1 and 3, so any state matches at most one of them.
		// States 0 and 2 use the blue background, while 1 and 3 use the red one; for example,
		// state 3 sets the 逾期 label on bg_circle_red.
		if(projects.get(position).getState()==0){//未开工
			holder.tagText.setText("未开工");
			holder.tagText.setBackgroundResource(R.drawable.bg_circle_blue);
		}
		if(projects.get(position).getState()==2){//已完成
			holder.tagText.setText("已完成");
			holder.tagText.setBackgroundResource(R.drawable.bg_circle_blue);
		}
		if(projects.get(position).getState()==1){//施工中
			holder.tagText.setText("施工中");
			holder.tagText.setBackgroundResource(R.drawable.bg_circle_red);
		}
		if(projects.get(position).getState()==3){//逾期
			holder.tagText.setText("逾期");
			holder.tagText.setBackgroundResource(R.drawable.bg_circle_red);
		}
		
		return convertView;
	}
	
	
	public final  class PersonalProjectHolder{
		public TextView nameText;
		public TextView tagText;
	}

}
