/*
 * Shows HotQuestion records as rows of the item_detail layout, each with a title and a content
 * text. getView inflates a row once, keeps its two TextViews in a HotQuestionHolder set as the
 * row's tag and reuses that holder when the row is recycled. It then writes the title and content
 * for the current position.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.HotQuestion;

import java.util.ArrayList;
import java.util.List;

public class HotQuestionAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<HotQuestion> questions = new ArrayList<HotQuestion>();
	
	public HotQuestionAdapter(Context context, List<HotQuestion> questions) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questions = questions;
	}
	

	/**
	 * This swaps the list reference only; call notifyDataSetChanged afterwards so getCount and
	 * getView read the new list.
	 */
	public void setQuestions(List<HotQuestion> questions) {
		this.questions = questions;
	}


	@Override
	public int getCount() {
		return questions.size();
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
		HotQuestionHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_detail, null);
			holder = new HotQuestionHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.TitleTv);
			holder.contentText = (TextView) convertView.findViewById(R.id.ContentTv);
			convertView.setTag(holder);
		}else{
			holder = (HotQuestionHolder) convertView.getTag();
		}
		
		// Both texts are set on every bind, which overwrites whatever a recycled row showed
		// before.
		holder.titleText.setText(questions.get(position).getTitle());
		holder.contentText.setText(questions.get(position).getContent());	
		return convertView;
	}
	
	
	public final  class HotQuestionHolder{
		private TextView titleText;
		private TextView contentText;
	}

}
