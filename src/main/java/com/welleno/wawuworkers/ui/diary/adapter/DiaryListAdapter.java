/*
 * Supplies a list of diary-report rows built from the item_upload_diary_list layout. The
 * constructor works out the image-strip height and the row padding once. getView reuses each
 * inflated row through a ViewHolder kept in the view's tag, then fills the same fixed text, avatar
 * and image colours into every row. The row count is fixed and does not depend on any items held
 * by the base adapter.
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

public class DiaryListAdapter extends BaseListAdapter<String> {

	private LinearLayout.LayoutParams itemLayoutParams;
	private int padding;
	private String remark;

	public DiaryListAdapter(Activity activity) {
		super(activity);
		remark = activity.getResources().getString(R.string.remark);

		// Strip height is the screen's shorter side minus 32dp, divided by three. For example, a
		// 1080px short side at density 3 gives (1080 - 96) / 3 = 328px.
		int stripHeight = (int) ((UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity, 32.0F)) / 3.0F);
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stripHeight);

		// 10dp in pixels, for example 30px at density 3, used as the row's inner padding.
		padding = (int) UiUtil.dpToPx(activity, 10);
	}

	@Override
	public int getCount() {
		// Always five rows, whatever items the base adapter holds.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row takes the holder
		// stored in its tag by setTag below.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_upload_diary_list, parent, false);
			holder = new ViewHolder();

			holder.layout = convertView.findViewById(R.id.layout);
			holder.read = (TextView) convertView.findViewById(R.id.read);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avater);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			holder.project = (TextView) convertView.findViewById(R.id.project);
			holder.step = (TextView) convertView.findViewById(R.id.step);
			holder.problem = (TextView) convertView.findViewById(R.id.problem);
			holder.remarkText = (TextView) convertView.findViewById(R.id.remark);
			holder.imgs = convertView.findViewById(R.id.imgs);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row gets bottom padding, so stacked rows are spaced by their top padding
		// alone and the list ends with a margin. With five rows, position 4 is padded on all four
		// sides and positions 0 to 3 on three.
		if (position == getCount() - 1) {
			holder.layout.setPadding(padding, padding, padding, padding);
		} else {
			holder.layout.setPadding(padding, padding, padding, 0);
		}

		// Set on every bind, so the constructor's strip height also holds on recycled rows.
		holder.imgs.setLayoutParams(itemLayoutParams);

		holder.read.setText(Html.fromHtml("<font color=\"#F55355\">未读</font>"));
		holder.time.setText("2016-09-22");
		holder.avatar.setImageResource(R.drawable.ic_launcher);
		holder.name.setText("电视");
		holder.project.setText(Html.fromHtml("汇报项目：<font color=\"#a3a3a3\">厦门海沧</font>"));
		holder.step.setText(Html.fromHtml("当前阶段：<font color=\"#a3a3a3\">水电阶段 第4天</font>"));
		holder.problem.setText(Html.fromHtml("现场问题：<font color=\"#a3a3a3\">挡水板送货不及时，导致项目推迟</font>"));
		// remark is the label read from resources in the constructor; the value after it is shown
		// in grey.
		holder.remarkText.setText(Html.fromHtml(remark + "<font color=\"#a3a3a3\">无</font>"));
		holder.img1.setBackgroundColor(Color.BLUE);
		holder.img2.setBackgroundColor(Color.GREEN);
		holder.img3.setBackgroundColor(Color.GRAY);

		return convertView;
	}

	private class ViewHolder {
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
	}
}
