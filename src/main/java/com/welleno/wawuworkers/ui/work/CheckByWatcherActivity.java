/*
 * Lets a reviewer step through photographed process standards one page at a time and pass or fail
 * each one. start packs the list and the tapped index into the intent. onCreate keeps only entries
 * with a photo whose ischeck is not 1 and shows them in a ViewPager. Each page's pass button posts
 * isCheck 1 at once, while its fail button opens a dialog whose confirm posts isCheck 2 with the
 * typed reason. The activity and its inner adapter share the standards list and rejectDialog
 * fields.
 */
package com.welleno.wawuworkers.ui.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.AppConfig.ApiUrls;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

public class CheckByWatcherActivity extends BaseActivity {
	private MultiStateView multiStateView;
	private ViewPager viewPager;
	private ArrayList<StandarBean> standards;
	private WatcherPagerAdapter adapter;
	private CustomAlertDialog rejectDialog;
	/**
	 * Index of the page to open first: it starts as the caller's index into the unfiltered list
	 * and onCreate rewrites it to an index into standards.
	 */
	private int pos;

	public static void start(Context context, ArrayList<StandarBean> standards,
			int pos) {
		Intent intent = new Intent(context, CheckByWatcherActivity.class);
		// The list travels as a Serializable extra, so StandarBean must be serializable; onCreate
		// reads it back under the same "list" key.
		intent.putExtra("list", standards);
		intent.putExtra("pos", pos);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_by_watcher);
		setTitleText("工艺审核");
		initBackButton();
		ArrayList<StandarBean> list = (ArrayList<StandarBean>) getIntent()
				.getSerializableExtra("list");
		pos = getIntent().getIntExtra("pos", 0);
		// A null or empty list leaves standards null. Only entries with a non-empty realPic and
		// ischeck other than 1 are kept, and the caller's pos is mapped onto them.
		if (!UiUtil.isEmpty(list)) {
			standards = new ArrayList<>();
			// tapped keeps the caller's index because pos is overwritten inside the loop.
			int tapped = pos;
			for (int i = 0; i < list.size(); i++) {
				StandarBean bean = list.get(i);
				// pos becomes the count of entries kept before the tapped one. That is the tapped
				// entry's own index if it is kept, or the next kept entry's if it is not. Example:
				// if entries 0 and 2 are kept, tapped 2 gives pos 1, and tapped 1 also gives pos
				// 1. A tapped index outside the list leaves pos as it was passed.
				if (i == tapped) {
					pos = standards.size();
				}
				if (!TextUtils.isEmpty(bean.realPic)
						&& bean.ischeck != 1) {
					standards.add(bean);
				}
			}
		}
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// This covers both a null list and a list with nothing left after filtering. Either way no
		// adapter is set and the empty state is shown with the hint.
		if (UiUtil.isEmpty(standards)) {
			multiStateView.setEmptyHint("现在没有需要审核的数据了~");
			multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
		} else {
			adapter = new WatcherPagerAdapter(this);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(pos);
		}
	}

	/** 返回键拦截，用于处理对话框 */
	@Override
	public void onBackPressed() {
		// Back closes the activity only when no reject dialog is showing; while one is open, the
		// press is swallowed here.
		if (rejectDialog == null || !rejectDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	/** 显示不合格对话框 */
	private void showRejectDialog(final int standardId) {
		// A new dialog is built on every call and replaces the field, so onBackPressed only checks
		// the most recent one.
		rejectDialog = new CustomAlertDialog(self).builder();
		rejectDialog.setTitle("不合格");
		rejectDialog.setHint("请填写不合格理由");
		rejectDialog.setNegativeButton("取消", null);
		rejectDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is read at click time; if it is empty, submitCheck shows a toast and
				// sends nothing.
				submitCheck(standardId, 2,
						rejectDialog.getInput());
			}
		});
		rejectDialog.show();
	}

	/** 提交审核结果 */
	private void submitCheck(int standardId, int isCheck, String reason) {
		String url = ApiUrls.orderPicIsCheck;
		RequestParams params = new RequestParams();
		params.put("standardId", standardId);
		params.put("isCheck", isCheck);
		// Test mode swaps only the URL; the parameters stay the same.
		if (AppConfig.testMode) {
			url = "http://192.168.0.170:8080/api/order/pic-ischeck";
		}
		// Status 2 is the fail path from the dialog and 1 the pass button; a fail needs a
		// non-empty reason, and the reason is sent only with a fail.
		if (isCheck == 2 && TextUtils.isEmpty(reason)) {
			ToastUtil.showToast("请填写不合格理由");
		} else {
			if (isCheck == 2
					&& !TextUtils.isEmpty(reason)) {
				params.put("reason", reason);
			}
			Logger.log("url:" + url + "\nparams:" + params.toString());
			ApiClient.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					logResponse(statusCode, headers, response);
					// The org.json response is re-parsed with fastjson to read success and info;
					// either outcome only shows a toast, and the pages and standards stay as they
					// are.
					com.alibaba.fastjson.JSONObject job = com.alibaba.fastjson.JSONObject
							.parseObject(response.toString());
					if (!job.getBoolean("success")) {
						ToastUtil.showToast(job.getString("info"));
					} else {
						ToastUtil.showToast("审核成功");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					logResponse(statusCode, headers, null);
					ToastUtil.showToast("审核失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					logResponse(statusCode, headers, errorResponse);
					ToastUtil.showToast("审核失败");
				}
			});
		}
	}

	/** 审核图片Adapter */
	private class WatcherPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		/**
		 * Shared by every page's image, so all images get the same size.
		 */
		private LinearLayout.LayoutParams itemParams;

		public WatcherPagerAdapter(Activity context) {
			inflater = LayoutInflater.from(context);
			int min = UiUtil.getScreenMinSide(context);
			// Width is 60% and height 67% of the screen's shorter side, truncated to int; a
			// 1080-pixel side gives 648 by 723.
			itemParams = new LinearLayout.LayoutParams((int) (min * 0.6),
					(int) (min * 0.67));
		}

		@Override
		public int getCount() {
			return UiUtil.sizeOf(standards);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page view is added to container here and returned as the page key, which is why
		 * isViewFromObject compares identity and destroyItem removes that same object. pos is the
		 * page index and shadows the activity's field.
		 */
		public View createPageView(ViewGroup container, final int pos) {
			View view = inflater.inflate(R.layout.item_check_page_watcher,
					container, false);
			TextView tvStander = (TextView) view.findViewById(R.id.tv_stander);
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setLayoutParams(itemParams);
			TextView standerDesc = (TextView) view
					.findViewById(R.id.stander_desc);

			container.addView(view);
			final StandarBean standard = standards.get(pos);
			if (standard != null) {
				view.findViewById(R.id.btn_ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								submitCheck(standard.id,
										1, null);
							}
						});
				view.findViewById(R.id.btn_no).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showRejectDialog(standard.id);
							}
						});
				// pos + 1 is added as integers before the string concatenation, so page index 2
				// shows "3" directly followed by the title.
				tvStander.setText(pos + 1 + standard.title);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> list = new ArrayList<>();
						// The viewer gets a one-element list holding the full image URL and opens
						// at index 0.
						list.add(ApiUrls.imageHost + standard.realPic);
						Intent intent = new Intent(self,
								ImagePagerActivity.class);
						intent.putExtra("image_urls", list);
						intent.putExtra("image_index", 0);
						self.startActivity(intent);
					}
				});
				ImageLoader.loadImage(ApiUrls.imageHost + standard.realPic, image);
				standerDesc.setText("标准说明：" + standard.content);
				if (standard.ischeck == 0) {

				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}
	}
}
