/*
 * Lists the sites of the logged-in user and opens the penalty list of a chosen one. Each refresh
 * posts the stored user's id as foremanId to orderListOrder and replaces the adapter's items with
 * the returned Project list. MultiStateView switches between loading, error, empty and content,
 * and both onCreate and the retry button go through the same refresh. Every response path calls
 * onRefreshComplete to close the pull header.
 */
package com.welleno.wawuworkers.ui.project.punish;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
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
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.ProjectListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 工地处罚: the user's sites; a site opens its penalty list.
 */
public class SiteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private MultiStateView multiStateView;
	private PullToRefreshListView listView;
	private ProjectListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);
		setTitleText("工地处罚");
		initBackButton();

		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
				// Calls the refresh handler directly; the handler does not use the view passed to
				// it.
				onPullDownToRefresh(listView);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-down is enabled, so each refresh reloads the full list and onPullUpToRefresh
		// has nothing to do.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		adapter = new ProjectListAdapter(this);
		listView.setAdapter(adapter);

		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		onPullDownToRefresh(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition skips the list's header rows; a header gives null.
		Project project = (Project) parent.getItemAtPosition(position);
		if (project != null) {
			PunishSiteActivity.start(self, project.getId(), project.getProjectName());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		RequestParams params = new RequestParams();
		// The user is read again on each refresh rather than cached, so the id follows whatever
		// user is currently stored.
		params.put("foremanId", MyApp.getInstance().readUser().getId());
		ApiClient.post(AppConfig.ApiUrls.orderListOrder, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				logResponse(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					// The server's info text becomes the hint, and the previously loaded sites
					// stay in the adapter behind the error view.
					multiStateView.setErrorHint(json.getString("info"));
					multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {
					List<Project> projects = JSONArray.parseArray(json.getString("list"), Project.class);
					adapter.setItems(projects);
					// Example: zero projects show the empty view; any positive count shows the
					// list.
					multiStateView.setViewState(adapter.getCount() == 0 ? MultiStateView.VIEW_STATE_EMPTY : MultiStateView.VIEW_STATE_CONTENT);
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A transport failure shows the error view without any server text.
				multiStateView.setErrorHint(null);
				multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A JSON error body is routed into the string overload so both failure kinds share
				// one handler.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
