/*
 * Shows Notice records as rows of item_notice with a title, content, time and an unread dot. The
 * dot is first set from the notice's haveRead flag. When a MessageReadBean has been supplied
 * through setReadRecord, its answer for the notice id decides the dot instead, and binding an
 * unread notice also calls setRead on that record.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.MessageReadBean;
import com.welleno.wawuworkers.bean.Notice;

import java.util.List;

public class NoticeAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<Notice> notices;
	/**
	 * Stays null until setReadRecord is called; while it is null, only haveRead drives the dot.
	 */
	private MessageReadBean readRecord;
	
	public NoticeAdapter(Context context, List<Notice> notices) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.notices = notices;
	}
	public void setReadRecord(MessageReadBean readRecord) {
		this.readRecord = readRecord;
	}
	
	public void setNotices(List<Notice> notices) {
		this.notices = notices;
	}
	
	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder = new NoticeHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.dot = convertView.findViewById(R.id.dot);
			convertView.setTag(holder);
		}else{
			holder = (NoticeHolder) convertView.getTag();
		}
		
		// A haveRead of 0 shows the dot; any other value hides it.
		if(notices.get(position).getHaveRead() == 0){
			holder.dot.setVisibility(View.VISIBLE);
		}else{
			holder.dot.setVisibility(View.INVISIBLE);
		}
		holder.titleText.setText(notices.get(position).getTitle());
		holder.contentText.setText(notices.get(position).getContent());	
		holder.timeText.setText(notices.get(position).getCreatetime());
		
		// This check runs after the haveRead check, so it overrides it. With a record, a notice
		// whose id isRead reports true has its dot hidden. Otherwise the dot is shown and
		// setRead(id) is called during this same bind.
		if(readRecord!=null){
			int id = notices.get(position).getId();
			if(readRecord.isRead(id)){
				holder.dot.setVisibility(View.INVISIBLE);
			}else{
				holder.dot.setVisibility(View.VISIBLE);
				readRecord.setRead(id);
			}
		}
		
		return convertView;
	}
	
	
	public final  class NoticeHolder{
		public TextView titleText;
		public TextView contentText;
		public TextView timeText;
		View dot;
	}

}
