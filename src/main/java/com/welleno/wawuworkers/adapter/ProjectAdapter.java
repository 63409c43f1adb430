/*
 * Shows Project records as rows of item_my_project, with views cached in a ProjectHolder kept as
 * each row's tag. Each bind loads the project image, sets the name and address, then branches on
 * state. State 2 hides the schedule part of the row and shows the arrow and completion icon. Any
 * other state shows the schedule part and fills the period, current step, day counter, progress
 * bar and progress text.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	private List<Project> projects = new ArrayList<Project>();
	
	public ProjectAdapter(Context context, List<Project> projects) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.projects = projects;
	}
	
	/**
	 * This swaps the list reference only; notifyDataSetChanged must follow.
	 */
	public void setProjects(List<Project> projects) {
		this.projects = projects;
	}


	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_my_project, null);
			holder = new ProjectHolder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.img);
			holder.projectText = (TextView) convertView.findViewById(R.id.ProjectTv);
			holder.dayText = (TextView) convertView.findViewById(R.id.DayTv);
			holder.locationText = (TextView) convertView.findViewById(R.id.LocationTv);
			holder.stepText = (TextView) convertView.findViewById(R.id.StepTv);
			holder.processText = (TextView) convertView.findViewById(R.id.ProcessTv);
			holder.processBar = (ProgressBar) convertView.findViewById(R.id.ProcessPgb);
			holder.periodText = (TextView) convertView.findViewById(R.id.PeriodTv);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.descLayout = convertView.findViewById(R.id.ll_desc);
			holder.arrow = convertView.findViewById(R.id.arrow);
			holder.completeIcon = convertView.findViewById(R.id.complete);
			convertView.setTag(holder);
		}else{
			holder = (ProjectHolder) convertView.getTag();
		}
		
		// The URL joins the image host, the pic value and a fixed suffix. The default header
		// drawable is passed for all three drawable arguments.
		String image_url = AppConfig.ApiUrls.imageHost+projects.get(position).getPic()+"@200w_200h_1e_1c_75Q.jpg";
		ImageLoader.loadImage(context, image_url, holder.image, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
		holder.projectText.setText(projects.get(position).getProjectName());
		holder.locationText.setText(projects.get(position).getAddress());	
	
		// Both branches set the visibility of the same seven views, so a recycled row that
		// switches between finished and unfinished has all of them reset.
		if(projects.get(position).getState() == 2){//已完成
			holder.divider.setVisibility(View.GONE);
			holder.descLayout.setVisibility(View.GONE);
			holder.processBar.setVisibility(View.GONE);
			holder.periodText.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.completeIcon.setVisibility(View.VISIBLE);
			holder.dayText.setVisibility(View.INVISIBLE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
			holder.descLayout.setVisibility(View.VISIBLE);
			holder.processBar.setVisibility(View.VISIBLE);
			holder.periodText.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.completeIcon.setVisibility(View.INVISIBLE);
			holder.dayText.setVisibility(View.VISIBLE);
			holder.periodText.setText("工期:"+projects.get(position).getWorkTimeStr()+"-"+projects.get(position).getEndTimeStr());		
			holder.stepText.setText("【当前-"+projects.get(position).getNowStep()+"】");
			// This tests getDayNum but displays getTotalDayIndex, with only the number coloured by
			// the font tag.
			if(projects.get(position).getDayNum() == 0){//未开工
				holder.dayText.setText("未开工");
			}else{
				holder.dayText.setText(Html.fromHtml("开工第<font color='#F9851E'>"+projects.get(position).getTotalDayIndex()+"</font>天"));
			}
			// Progress is dayIndex over sumDayNum as a percentage, computed in float and truncated
			// by the int cast. For example, dayIndex 3 and sumDayNum 8 give 0.375 * 100 = 37.5,
			// which is set as 37.
			holder.processBar.setProgress((int)(projects.get(position).getDayIndex()*1.0f/projects.get(position).getSumDayNum() *100));
			// Labels the same dayIndex/sumDayNum pair by state 0, 1 or 3; for example, state 1
			// with 3 and 8 gives 进行中(3/8天).
			if(projects.get(position).getState() == 0){//未开工
				holder.processText.setText("未开工("+projects.get(position).getDayIndex()+"/"+projects.get(position).getSumDayNum()+"天)");
			}else if(projects.get(position).getState() == 1){//进行中
				holder.processText.setText("进行中("+projects.get(position).getDayIndex()+"/"+projects.get(position).getSumDayNum()+"天)");
			}else if(projects.get(position).getState() == 3){//逾期
				holder.processText.setText("逾期("+projects.get(position).getDayIndex()+"/"+projects.get(position).getSumDayNum()+"天)");
			}
		}
		
		return convertView;
	}
	
	
	public final  class ProjectHolder{
		CircleImageView image;
		private TextView projectText;
		private TextView dayText;
		private TextView locationText;
		private TextView processText;
		private TextView stepText;
		private TextView periodText;
		private ProgressBar processBar;
		View divider;
		View descLayout;
		View arrow;
		View completeIcon;
	}

}
