/*
 * Shows the signed-in user's projects as a paged pull-to-refresh list. Each load posts startIndex
 * and pageSize to the project-list endpoint and appends the rows to the shared projects list that
 * the adapter draws. onCreate wires the views, shows the loading state and fetches the first page.
 * Pull-down resets startIndex and clears the list, pull-up advances startIndex while hasMore is
 * set, and the error view's retry button refetches at the current startIndex. Every response path
 * ends in updateViews, which picks the content, empty or error state from the list size and closes
 * the refresh indicator.
 */
package com.welleno.wawuworkers.ui.project.my_pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.ProjectAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyProjectActivity extends BaseActivity {

	/** 工地列表 **/
	private List<Project> projects = new ArrayList<Project>();
	/** 这些变量用于控制分页显示 **/
	private int pageSize = 10;
	/**
	 * Set from the last successful response: true only when it returned more than pageSize - 1
	 * rows.
	 */
	private boolean hasMore = true;
	/**
	 * startIndex is the offset sent with the next request; firstStartIndex is the value pull-down
	 * resets it to and the floor that failure rollback stops at.
	 */
	private int startIndex = 0, firstStartIndex = 0;

	private PullToRefreshListView listView;
	private ProjectAdapter projectAdapter;
	private TextView projectCountText;	// 工地数量
	private MultiStateView multiStateView;		// 多状态视图
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_project);
		setTitleText("我的项目");
		initBackButton();

		// Read once here; loadProjects sends its id and token unless test mode is on.
		currentUser = MyApp.getInstance().readUser();

		initViews();
		initListeners();

		// 3：加载中
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		loadProjects();
	}

	private void initViews() {
		projectCountText = (TextView)findViewById(R.id.ProjectCountTv);
		listView = (PullToRefreshListView)findViewById(R.id.PTR);
		multiStateView = (MultiStateView)findViewById(R.id.multiStateView);
		// 1：错误状态视图
		View retryView = multiStateView.getView(MultiStateView.VIEW_STATE_ERROR);
		retryView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadProjects();
			}
		});

		projectAdapter = new ProjectAdapter(this, projects);
		listView.setAdapter(projectAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions reported here run one ahead of indexes into projects, so the first
				// project arrives as position 1.
				intent.putExtra("projectId",projects.get(position-1).getId());
				intent.setClass(MyProjectActivity.this, ProjectDetailActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startIndex = firstStartIndex;
				// The list shows empty until the first page arrives; notifying keeps the adapter
				// in step with the cleared list.
				projects.clear();
				projectAdapter.notifyDataSetChanged();

				listView.setRefreshing(true);
				loadProjects();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断是否有下一页
				if (hasMore) {
					// Advances by pageSize - 1, the number of rows kept per page: from 0 the next
					// request starts at 9, then at 18.
					startIndex = startIndex + (pageSize - 1);

					listView.setRefreshing(true);
					loadProjects();
				} else {
					// With no further page nothing is requested; the indicator stays open for 2000
					// ms and is then closed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 2000);
				}
			}
		});
	}

	/**
	 * 加载工地列表
	 */
	public void loadProjects() {
		String url = AppConfig.ApiUrls.orderMy;
		RequestParams params = new RequestParams();
		// In test mode fixed ids and a fixed token are sent instead of the stored user's.
		if (AppConfig.testMode) {
			params.put("foremanId", "11");
			params.put("tokenId", "18");
			params.put("token", "TEST_TOKEN_PLACEHOLDER");
		} else {
			params.put("foremanId", currentUser.getId());
			params.put("tokenId", currentUser.getTokenId());
			params.put("token", currentUser.getToken());
		}
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		ApiClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json.toString());
				logResponse(statusCode, headers, json);

				// The org.json response is parsed again with fastjson to read success, info and
				// list.
				com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json.toString());
				boolean success = jObj.getBoolean("success");
				if(!success){
					multiStateView.setErrorHint(jObj.getString("info"));
					updateViews(true);
				}else{
					List<Project> list = com.alibaba.fastjson.JSONObject.parseArray(jObj.getString("list"), Project.class);
					// On the first page, entries equal to incoming ones are removed first, so a
					// reload does not list them twice.
					if (startIndex == 0 && list != null) projects.removeAll(list);
					if (list != null && list.size() != 0) {
						// A full page means more rows exist, so all rows are added and the last
						// one is dropped because the next request starts at it. Example:
						// startIndex 0 returns rows 0-9, rows 0-8 are kept, and the next pull-up
						// asks from 9.
						if (list.size() > (pageSize - 1)) {
							projects.addAll(list);
							projects.remove(projects.size() - 1);
							//判断是否有下一页
							hasMore = true;
							updateViews(false);
						} else {
							// Nine rows or fewer marks the last page, so all of them are kept.
							projects.addAll(list);
							updateViews(false);
							hasMore = false;
						}
					}else{
						hasMore = false;
						updateViews(false);
					}
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				multiStateView.setErrorHint(null);
				if (startIndex != firstStartIndex) startIndex -= pageSize - 1; // the failed page is asked for again
				updateViews(true);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				multiStateView.setErrorHint(null);
				if (startIndex != firstStartIndex) startIndex -= pageSize - 1; // the failed page is asked for again
				updateViews(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}


	/** 切换界面状态工具方法 */
	private void updateViews(boolean isError) {
		// 0：内容，1：错误，2：空
		if (projects.size() == 0) {
			// An error while rows are already shown keeps the content view; the error view appears
			// only when the list is empty.
			if (isError) {
				multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
			} else {
				multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
			}
		} else {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		}
		// The same list is passed to the adapter again and then redrawn; onRefreshComplete closes
		// whichever indicator started the load.
		projectAdapter.setProjects(projects);
		projectAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// The count shown is the number of rows loaded so far, not a server total.
		projectCountText.setText("该区域工有: " + projects.size() + "套工地");
	}

}
