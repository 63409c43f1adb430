/*
 * Shows the system-notice list for the foreman read from the app, paged through a pull-to-refresh
 * list inside SysNoticeActivity. Every load goes through loadNotices, whether it is the first
 * load, a retry, a pull-down or a pull-up. loadNotices posts startIndex and pageSize and merges
 * the reply into the shared notices list that the adapter shows. updateView then picks the empty,
 * error or content state and ends the refresh indicator. On the first reply carrying an unread
 * count, that count goes to the hosting activity's notify badge.
 */
package com.welleno.wawuworkers.ui.more.msg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.NoticeAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.Notice;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNoticeFragment extends Fragment {

	/**
	 * Backing list shared with the adapter. Each page appends to it, and a pull-down or a
	 * first-page reply clears it.
	 */
	List<Notice> notices = new ArrayList<Notice>();

	PullToRefreshListView listView;
	NoticeAdapter adapter;

	/**
	 * Offset sent as startIndex: the count of rows already shown when paging, or firstIndex on
	 * pull-down.
	 */
	private int startIndex = 0;
	/**
	 * Never changed in this class, so pull-down always restarts at offset 0.
	 */
	private int firstIndex = 0;
	private int pageSize = 10;
	/**
	 * Set false when a reply has fewer than pageSize rows or none; pull-up then makes no request
	 * and only ends the indicator.
	 */
	private boolean hasMore = true;
	private MultiStateView stateView;
	private User user;

	/**
	 * Stays true until a successful reply carries noReadCount, so only that reply sets the badge
	 * from the server count.
	 */
	private boolean firstLoad = true;
	private int unreadCount;
	private SysNoticeActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws ClassCastException under any other host activity; loadNotices needs this
		// reference to update the badge.
		this.activity = (SysNoticeActivity) this.getActivity();
		// loadNotices reads user.getId() for every request, so this must be set before the first
		// load.
		user = MyApp.getInstance().readUser();
		View view = inflater.inflate(R.layout.fragment_notice, null);
		initViews(view);
		setupRefresh();
		// The loading state stays up until the delayed first request answers.
		stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		loadDelayed();
		return view;
	}

	private void initViews(View view) {
		stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
		// The error state is the failure view. Its retry button repeats the delayed load from the
		// current startIndex.
		stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDelayed();
				}
			});
		listView = (PullToRefreshListView) view.findViewById(R.id.PRL);
		// BOTH turns on pull-down to reload from the start and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticeAdapter(getActivity(), notices);
		listView.setAdapter(adapter);
	}

	private void setupRefresh() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				startIndex = firstIndex;
				// Clearing before the request empties the screen at once; the reply then refills
				// it from offset 0.
				notices.clear();
				adapter.notifyDataSetChanged();
				listView.setRefreshing(true);
				loadNotices();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				if (hasMore) {
					// Each request asks for pageSize rows but keeps only pageSize - 1, so the
					// offset, the number of rows shown, goes 0, 9, 18; a failed load is asked for
					// again.
					startIndex = notices.size();
					listView.setRefreshing(true);
					loadNotices();
				} else {
					// No request runs on this path, so nothing else would end the indicator; it is
					// ended after one second instead.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Runs loadNotices one second later on a new Handler; used for the first load and for retry.
	 */
	private void loadDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNotices();
			}
		}, 1000);
	}

	/**
	 * 加载消息
	 */
	public void loadNotices() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		params.put("foremanId", user.getId());

		String realUrl = AppConfig.ApiUrls.noticesSystemInform;
		// In test mode a fixed test-server URL replaces the configured one.
		if (AppConfig.testMode) {
			realUrl = "http://203.0.113.171:8080/api/notices/getSystemInform";
		}
		ApiClient.post(realUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log("response:" + response.toString());
				com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());

				if (result.getBoolean("success")) {

					// A successful reply without noReadCount, or any reply after the first one
					// that had it, sets the badge to 0, which hides it.
					if (firstLoad && result.containsKey("noReadCount")) {
						firstLoad = false;
						unreadCount = result.getIntValue("noReadCount");
						activity.setNotifyCount(unreadCount);
					} else {
						activity.setNotifyCount(0);
					}

					List<Notice> list = com.alibaba.fastjson.JSONObject.parseArray(
							result.getString("list"), Notice.class);
					// A first-page reply replaces whatever rows remain, for example rows kept when
					// a retry follows a failed load.
					if (startIndex == 0) {
						notices.removeAll(notices);
					}
					if (list == null || list.size() == 0) {
						hasMore = false;
						updateView(false);
					} else {
						// 多返回的一条只用于判断是否还有下一页，不显示
						if (list.size() > pageSize - 1) {
							notices.addAll(list);
							notices.remove(notices.size() - 1);
							hasMore = true;
							updateView(false);
						} else {
							notices.addAll(list);
							updateView(false);
							hasMore = false;
						}
					}
				} else {
					// A reply with success false puts the server's info text on the error view;
					// updateView still keeps rows already listed.
					stateView.setErrorHint(result.getString("info"));
					updateView(true);
				}
			}

			@Override
			@SuppressLint("ShowToast")
			public void onFailure(int statusCode, Header[] headers, String string,
					Throwable throwable) {
				// Network or parse failures clear any earlier server hint before the error state
				// is chosen.
				stateView.setErrorHint(null);
				updateView(true);
				super.onFailure(statusCode, headers, string, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				stateView.setErrorHint(null);
				updateView(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * The failure view appears only when the list is empty, so a failed page load leaves rows
	 * already shown. An empty success gives the empty state and any rows give the content. The
	 * refresh indicator always ends here.
	 */
	private void updateView(boolean failed) {
		if (notices.size() == 0) {
			if (failed) {
				stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
			} else {
				stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
			}
		} else {
			stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		}
		adapter.setNotices(notices);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
}
