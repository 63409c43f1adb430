/*
 * Builds the daily work card for each project: a progress ring, the stage label, an acceptance
 * button whose text and style follow itemState, optional sections for today's work, concurrent
 * work and material, and a nested grid of up to three standards. Each bind creates a new
 * StandardGridAdapter over that card's standards. Taps route to the detail, question, acceptance
 * and material screens by work id; a grid cell without a picture is reported to
 * OnStandardAddListener with the card and cell positions, while one with a picture opens a
 * checking screen chosen by the user's type.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welleno.view.custom.NoScrollGridView;
import com.welleno.view.custom.RoundProgressBar;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.bean.TodayWorkBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.ui.more.material.MaterialOrderDetailActivity;
import com.welleno.wawuworkers.ui.owner.OwnerQuestionActivity;
import com.welleno.wawuworkers.ui.work.CheckByManagerActivity;
import com.welleno.wawuworkers.ui.work.CheckByWatcherActivity;
import com.welleno.wawuworkers.ui.work.CheckDetailActivity;
import com.welleno.wawuworkers.ui.work.TodayWorkDetailActivity;
import com.welleno.wawuworkers.util.Logger;

import java.util.ArrayList;

public class TodayWorkAdapter extends BaseListAdapter<TodayWorkBean> {
	/**
	 * Read once when the adapter is constructed; its type decides which checking screen a picture
	 * tap opens.
	 */
	private User user = MyApp.getInstance().readUser();
	private OnStandardAddListener listener;

	public TodayWorkAdapter(Activity activity) {
		super(activity);
	}
	
	public void setListener(OnStandardAddListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TodayWorkHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_today_manager_list, parent, false);
			holder = new TodayWorkHolder();
			holder.detailView = convertView.findViewById(R.id.detail);
			holder.progressBar = (RoundProgressBar)convertView.findViewById(R.id.progress);
			holder.stepText = (TextView)convertView.findViewById(R.id.step);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.currentProgressText = (TextView)convertView.findViewById(R.id.current_progress);
			holder.questionView = convertView.findViewById(R.id.question);
			holder.checkText = (TextView)convertView.findViewById(R.id.check);
			holder.imagesGrid = (NoScrollGridView)convertView.findViewById(R.id.imgs);
			holder.todayWorkView = convertView.findViewById(R.id.view_today_work);
			holder.todayWorkText = (TextView)convertView.findViewById(R.id.today_work);
			holder.todayWorkDivider = convertView.findViewById(R.id.divider_today_work);
			holder.sameTimeWorkView = convertView.findViewById(R.id.view_same_time_work);
			holder.sameTimeWorkText = (TextView)convertView.findViewById(R.id.same_time_work);
			holder.sameTimeWorkDivider = convertView.findViewById(R.id.divider_same_time_work);
			holder.materialView = convertView.findViewById(R.id.view_material);
			holder.materialText = (TextView)convertView.findViewById(R.id.material_book);
			holder.bookingView = convertView.findViewById(R.id.booking);
			convertView.setTag(holder);
		} else {
			holder = (TodayWorkHolder)convertView.getTag();
		}
		final TodayWorkBean work = getItem(position);
		Logger.log("data:" + work.toString());
		if (work != null) {
			// Multiplying before dividing keeps an integer percent from truncating to zero: day 3
			// of 12 gives 300 / 12 = 25. A zero sumDayNum skips the division and shows 0.
			if (work.sumDayNum != 0) {
				holder.progressBar.setProgress(work.dayIndex * 100 / work.sumDayNum);
			} else {
				holder.progressBar.setProgress(0);
			}
			// nowType 1, 2 and 3 map to their stage labels; every other value, including 0, shows
			// the completion label.
			if (work.nowType == 2) { //泥水
				holder.stepText.setText("泥水");
			} else if (work.nowType == 1) { //水电
				holder.stepText.setText("水电");
			} else if (work.nowType == 3) {//油漆
				holder.stepText.setText("油漆");
			} else {//竣工
				holder.stepText.setText("竣工");
			}
			
			// -1 shows the overdue badge; 0 and 5 hide the button with INVISIBLE so it keeps its
			// space; 1 shows the go-to-check label; 2 and above, apart from 5, show the view-check
			// label. Values below -1 change nothing here.
			if (work.itemState == -1) {//逾期
				holder.checkText.setVisibility(View.VISIBLE);
				holder.checkText.setText("逾期");
				holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_manager_work_book_over));
			} else if (work.itemState == 0 || work.itemState == 5){
				holder.checkText.setVisibility(View.INVISIBLE);
			} else if (work.itemState == 1){
				holder.checkText.setVisibility(View.VISIBLE);
				holder.checkText.setText("去验收");
				holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_manager_work_book));
			} else if (work.itemState >= 2){
				holder.checkText.setVisibility(View.VISIBLE);
				holder.checkText.setText("查看验收");
				holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_manager_work_book));
			}
			
			holder.nameText.setText(work.projectName);
			holder.currentProgressText.setText("当前进度："+work.nowStep+" 第" + work.dayIndex + "天");
			// Each optional section hides together with its divider when its text is empty, so no
			// separator is left without content.
			if (TextUtils.isEmpty(work.workContent)) {
				holder.todayWorkView.setVisibility(View.GONE);
				holder.todayWorkDivider.setVisibility(View.GONE);
			} else {
				holder.todayWorkView.setVisibility(View.VISIBLE);
				holder.todayWorkDivider.setVisibility(View.VISIBLE);
				holder.todayWorkText.setText(work.workContent);
			}
			if (TextUtils.isEmpty(work.nowContent)) {
				holder.sameTimeWorkView.setVisibility(View.GONE);
				holder.sameTimeWorkDivider.setVisibility(View.GONE);
			} else {
				holder.sameTimeWorkView.setVisibility(View.VISIBLE);
				holder.sameTimeWorkDivider.setVisibility(View.VISIBLE);
				holder.sameTimeWorkText.setText(work.nowContent);
			}
			if (TextUtils.isEmpty(work.materialName)) {
				holder.materialView.setVisibility(View.GONE);
			} else {
				holder.materialView.setVisibility(View.VISIBLE);
				holder.materialText.setText(work.materialName);
			}
			// A fresh grid adapter per bind; keeping it in a final local lets the click listener
			// look up cells in the same list the grid shows.
			final StandardGridAdapter standardAdapter = new StandardGridAdapter(getActivity());
			standardAdapter.setItems(work.standards);
			holder.imagesGrid.setAdapter(standardAdapter);
			holder.imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				                        int standardPosition, long id) {
					if (standardAdapter != null) {
						// standardPosition is the cell inside the grid (0–2 because of the cap).
						// position is the outer card.
						StandarBean item = standardAdapter.getItem(standardPosition);
						if (item != null) {
							if (TextUtils.isEmpty(item.realPic)) {
								if (listener != null) {
									// Passes both the outer card position and the cell index so
									// the host can find the exact standard to add a picture for.
									listener.onStandardAdd(position,standardPosition);
								}
							} else {
								Logger.log("项目监理 点击查看图片11");
								// Type 7 opens the manager check screen with the work id and
								// stage, type 8 the watcher screen; any other type does nothing
								// for a cell that has a picture.
								if(user.getType() == 7) { //项目监理
									// The cast requires work.standards to be an ArrayList at
									// runtime, otherwise it throws ClassCastException.
									CheckByManagerActivity.start(getActivity(), work.id, work.nowType, (ArrayList<StandarBean>)work.standards, standardPosition);
								} else if (user.getType() == 8) { //监理
									CheckByWatcherActivity.start(getActivity(), (ArrayList<StandarBean>)work.standards, standardPosition);
								}
							}
						}
					}
				}
			});

			holder.detailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TodayWorkDetailActivity.start(getActivity(), work.id, (ArrayList<StandarBean>) (work.standards));
				}
			});
			holder.questionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OwnerQuestionActivity.start(getActivity(), work.id);
				}
			});

			holder.checkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the acceptance detail for this work's id and stage whichever label
					// itemState chose.
					CheckDetailActivity.start(getActivity(), work.id, work.nowType);
				}
			});
			holder.bookingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the material order by orderMaterialId, passing the project name along.
					MaterialOrderDetailActivity.start(getActivity(), work.orderMaterialId, work.projectName);
				}
			});
		}
		return convertView;
	}
	
	private class TodayWorkHolder {
		View detailView;
		RoundProgressBar progressBar;
		TextView stepText;
		TextView nameText;
		TextView currentProgressText;
		View questionView;
		TextView checkText;
		NoScrollGridView imagesGrid;
		View todayWorkView;
		View todayWorkDivider;
		TextView todayWorkText;
		View sameTimeWorkView;
		View sameTimeWorkDivider;
		TextView sameTimeWorkText;
		View materialView;
		TextView materialText;
		View bookingView;
	}
	
	/**
	 * Implemented by the host to add a picture for one standard: position is the card in this
	 * list, standardPosition the cell in its grid, 0 to 2 because of the grid's cap.
	 */
	public interface OnStandardAddListener {
		void onStandardAdd(int position, int standardPosition);
	}

}
