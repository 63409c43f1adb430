/*
 * Supplies a list of diary rows in two shapes. The first row uses the item_upload_diary_no_list
 * layout with only time, project and stage. Every other row uses the full item_upload_diary_list
 * layout with read state, author, problem, remark and a three-image strip. getItemViewType picks
 * the shape, getView inflates or recycles a row of that shape, and each holder binds itself; the
 * holders are inner classes, so they read the adapter's padding, strip layout params and getCount
 * directly.
 */
package com.welleno.wawuworkers.ui.diary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.util.UiUtil;

public class DiaryMixedAdapter extends BaseListAdapter<String> {

	private LinearLayout.LayoutParams imageLayoutParams;
	private int padding;
	private String remark;

	public DiaryMixedAdapter(Activity activity) {
		super(activity);
		remark = activity.getResources().getString(R.string.remark);

		// Uses the same strip-height rule: the shorter screen side minus 32dp, divided by 3. For
		// example, 720px at density 2 gives (720 - 64) / 3 = 218.67, which is truncated to 218px.
		int stripHeight = (int) ((UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity, 32.0F)) / 3.0F);
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stripHeight);

		padding = (int) UiUtil.dpToPx(activity, 10);
	}

	@Override
	public int getCount() {
		// Fixed at five rows: one summary row at position 0 and four full rows.
		return 5;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), so the list
		// keeps a separate recycling pool for each layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0, the no_list layout; positions 1 to 4 give type 1.
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Only the holder that matches type gets set; the other stays null and is not touched
		// below.
		NoListViewHolder noListHolder = null;
		ListViewHolder listHolder = null;

		if (convertView == null) {
			// 新建
			if (type == 0) {
				convertView = getInflater().inflate(R.layout.item_upload_diary_no_list, parent, false);
				noListHolder = new NoListViewHolder(convertView);
				convertView.setTag(noListHolder);
			} else {
				convertView = getInflater().inflate(R.layout.item_upload_diary_list, parent, false);
				listHolder = new ListViewHolder(convertView);
				convertView.setTag(listHolder);
			}
		} else {
			// The list returns a view recycled from the same type's pool, so the tag is cast to
			// that type's holder. A view with no holder is replaced by a fresh inflation.
			if (type == 0) {
				noListHolder = (NoListViewHolder) convertView.getTag();
				if (noListHolder == null) {
					convertView = getInflater().inflate(R.layout.item_upload_diary_no_list, parent, false);
					noListHolder = new NoListViewHolder(convertView);
					convertView.setTag(noListHolder);
				}
			} else {
				listHolder = (ListViewHolder) convertView.getTag();
				if (listHolder == null) {
					convertView = getInflater().inflate(R.layout.item_upload_diary_list, parent, false);
					listHolder = new ListViewHolder(convertView);
					convertView.setTag(listHolder);
				}
			}
		}

		// Binding runs on every call, new or recycled, so content left from an earlier position is
		// overwritten.
		if (type == 0) {
			noListHolder.bindData(position);
		} else {
			listHolder.bindData(position);
		}

		return convertView;
	}

	private class ListViewHolder {
		// 总布局
		View layout;
		// 标记是否已读
		TextView read;
		// 日志时间
		TextView time;
		// 用户头像
		CircleImageView avatar;
		// 用户名称
		TextView name;
		// 修改按钮
		TextView edit;
		// 项目名称
		TextView project;
		// 当前阶段
		TextView step;
		// 现场问题
		TextView problem;
		// 备注内容
		TextView remarkText;
		// 图片容器
		View imgs;
		// 图片1
		ImageView img1;
		// 图片2
		ImageView img2;
		// 图片3
		ImageView img3;

		/**
		 * Looks up every child once per inflated row, so later binds skip findViewById.
		 */
		public ListViewHolder(View convertView) {
			layout = convertView.findViewById(R.id.layout);
			read = (TextView) convertView.findViewById(R.id.read);
			time = (TextView) convertView.findViewById(R.id.time);
			avatar = (CircleImageView) convertView.findViewById(R.id.avater);
			name = (TextView) convertView.findViewById(R.id.name);
			edit = (TextView) convertView.findViewById(R.id.edit);
			project = (TextView) convertView.findViewById(R.id.project);
			step = (TextView) convertView.findViewById(R.id.step);
			problem = (TextView) convertView.findViewById(R.id.problem);
			remarkText = (TextView) convertView.findViewById(R.id.remark);
			imgs = convertView.findViewById(R.id.imgs);
			img1 = (ImageView) convertView.findViewById(R.id.img1);
			img2 = (ImageView) convertView.findViewById(R.id.img2);
			img3 = (ImageView) convertView.findViewById(R.id.img3);
		}

		public void bindData(int position) {
			// Bottom padding goes only on the last position, 4, which gives the list a closing
			// margin. Other rows rely on the next row's top padding.
			if (position == getCount() - 1) {
				layout.setPadding(padding, padding, padding, padding);
			} else {
				layout.setPadding(padding, padding, padding, 0);
			}

			imgs.setLayoutParams(imageLayoutParams);

			read.setText(Html.fromHtml("<font color=\"#F55355\">未读</font>"));
			time.setText("2016-09-22");
			avatar.setImageResource(R.drawable.ic_launcher);
			name.setText("电视");
			project.setText(Html.fromHtml("汇报项目：<font color=\"#a3a3a3\">厦门海沧</font>"));
			step.setText(Html.fromHtml("当前阶段：<font color=\"#a3a3a3\">水电阶段 第4天</font>"));
			problem.setText(Html.fromHtml("现场问题：<font color=\"#a3a3a3\">挡水板送货不及时，导致项目推迟</font>"));
			remarkText.setText(Html.fromHtml(remark + "<font color=\"#a3a3a3\">无</font>"));

			img1.setBackgroundColor(Color.BLUE);
			img2.setBackgroundColor(Color.GREEN);
			img3.setBackgroundColor(Color.GRAY);
		}
	}

	private class NoListViewHolder {

		// 总布局
		View layout;
		// 日志时间
		TextView time;
		// 项目名称
		TextView project;
		// 当前阶段
		TextView step;

		public NoListViewHolder(View convertView) {
			layout = convertView.findViewById(R.id.layout);
			time = (TextView) convertView.findViewById(R.id.time);
			project = (TextView) convertView.findViewById(R.id.project);
			step = (TextView) convertView.findViewById(R.id.step);
		}

		public void bindData(int position) {
			// Same last-row padding rule; since this holder only serves position 0 and there are
			// five rows, it always takes the top-only padding.
			if (position == getCount() - 1) {
				layout.setPadding(padding, padding, padding, padding);
			} else {
				layout.setPadding(padding, padding, padding, 0);
			}
			time.setText("2016-09-22");
			project.setText(Html.fromHtml("汇报项目：<font color=\"#a3a3a3\">厦门海沧</font>"));
			step.setText(Html.fromHtml("当前阶段：<font color=\"#a3a3a3\">水电阶段 第4天</font>"));
		}
	}
}
