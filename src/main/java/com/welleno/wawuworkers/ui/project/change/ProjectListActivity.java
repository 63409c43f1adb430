/*
 * Lists the current user's construction projects for schedule changes and opens the next step for
 * a tapped one. onCreate builds the views and adapter, then starts the first load through the same
 * pull-down callback the user triggers. The error view's retry button calls loadProjects again.
 * Each response handler updates the adapter and MultiStateView and ends the refresh spinner. The
 * header and footer are attached to the list only after the first successful load.
 */
package com.welleno.wawuworkers.ui.project.change;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.ProjectListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private MultiStateView multiStateView;
	private PullToRefreshListView listView;
	private View headerView;
	private View footerView;
	private ProjectListAdapter adapter;

	private User user;
	// 标记Header是否已经添加
	private boolean headerAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = MyApp.getInstance().readUser();
		setContentView(R.layout.activity_project_list);
		setTitleText("工期调整");
		initBackButton();
		initViews();
		initAdapter();
	}

	private void initViews() {
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR)
				.findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadProjects();
					}
				});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// Inflated without a parent and kept until loadProjects adds them, so an empty or failing
		// first load shows neither.
		headerView = LayoutInflater.from(this).inflate(R.layout.head_pros_change, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.foot_pros_change, null);
	}

	private void initAdapter() {
		adapter = new ProjectListAdapter(this);
		listView.setAdapter(adapter);
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		// Calling the refresh callback directly shows the pull spinner and issues the first
		// request.
		onPullDownToRefresh(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Click positions count header views, so with one header a tap on row 1 maps to adapter
		// index 0.
		Project item = adapter.getItem(position
				- listView.getListView().getHeaderViewsCount());
		if (item != null) {
			// Users of type 7 go to ApplyChangeActivity with the whole project. Everyone else goes
			// to ChangeListActivity with its name, id and week flag.
			if (user.getType() == 7) {
				ApplyChangeActivity.start(self, item);
			} else {
				ChangeListActivity.start(self, item.getProjectName(),item.getId(),item.getIsWeek());
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
		listView.setRefreshing(true);
		loadProjects();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> listViewPullToRefreshBase) {

	}

	/**
	 * 获取工地列表
	 */
	public void loadProjects() {
		RequestParams params = new RequestParams();
		// 测试模式下使用固定的工长id
		if (AppConfig.testMode) {
			params.put("foremanId", "11");
		} else {
			params.put("foremanId", user.getId());
		}
		ApiClient.post(AppConfig.ApiUrls.orderListOrder, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response.toString());
						logResponse(statusCode, headers, response);
						// The org.json response is parsed again with fastjson. A false "success"
						// shows the server's "info" text as the error hint.
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
						if (!jsonObject.getBoolean("success")) {
							multiStateView.setErrorHint(jsonObject.getString("info"));
							multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
							listView.onRefreshComplete();
						} else {
							// The "list" field is parsed as an array of Project. An empty result
							// switches to the empty view instead of content.
							List<Project> list = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("list"), Project.class);
							adapter.setItems(list);
							if (adapter.getCount() == 0) {
								multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
							} else {
								multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
							}
							// headerAdded stops later refreshes from adding a second header and
							// footer. Both are added as not selectable.
							if (!headerAdded) {
								headerAdded = true;
								listView.getListView().addHeaderView(headerView, null, false);
								listView.getListView().addFooterView(footerView, null, false);
							}
							listView.onRefreshComplete();
						}
					}

					@Override
					@SuppressLint("ShowToast")
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (adapter.getCount() == 0) {
							multiStateView.setErrorHint(null);
							multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						} else {
							multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (adapter.getCount() == 0) {
							multiStateView.setErrorHint(null);
							multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						} else {
							multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
						}
						listView.onRefreshComplete();
					}

				});
	}

}
