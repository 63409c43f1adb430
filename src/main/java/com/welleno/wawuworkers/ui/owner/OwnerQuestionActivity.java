/*
 * Lists the owner questions of one order. start puts the order id into the Intent, onCreate reads
 * it and shows the loading state, and onPullDownToRefresh posts it to foremanProblemListByOrder,
 * replacing the adapter's items with the returned list. MultiStateView moves between loading,
 * error, empty and content, and its retry button returns to loading and calls the same refresh.
 * Every response path ends with onRefreshComplete so the pull header stops.
 */
package com.welleno.wawuworkers.ui.owner;

import android.content.Context;
import android.content.Intent;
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
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Problem;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.owner.problem.ProblemAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 业主问题: the owners' questions of one order; a row opens ProblemDetailActivity.
 */
public class OwnerQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private MultiStateView multiStateView;
	private PullToRefreshListView listView;
	private ProblemAdapter adapter;
	/**
	 * Read once in onCreate. A missing extra gives 0, which is still sent as the order id.
	 */
	private int orderId;

	public static void start(Context context, int orderId) {
		Intent starter = new Intent(context, OwnerQuestionActivity.class);
		starter.putExtra("orderId", orderId);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_question);
		setTitleText("业主问题");
		initBackButton();
		orderId = getIntent().getIntExtra("orderId", 0);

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
		// Only pull-down is enabled; there is no paging, and each refresh reloads the whole list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		adapter = new ProblemAdapter(this);
		listView.setAdapter(adapter);

		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		// The first load goes through the same request path as a manual pull-down.
		onPullDownToRefresh(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition skips the list's header rows; a header gives null.
		Problem problem = (Problem) parent.getItemAtPosition(position);
		if (problem != null) {
			Intent intent = new Intent(this, ProblemDetailActivity.class);
			intent.putExtra("ProblemId", problem.getId());
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		ApiClient.post(AppConfig.ApiUrls.foremanProblemListByOrder, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				logResponse(statusCode, headers, response);
				// The org.json response is serialised again and parsed with fastjson to use its
				// typed getters and parseArray.
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					// The server's info text becomes the error hint. The adapter keeps its
					// previous items behind the error view.
					multiStateView.setErrorHint(json.getString("info"));
					multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {
					List<Problem> problems = JSONArray.parseArray(json.getString("list"), Problem.class);
					adapter.setItems(problems);
					// Example: an empty list gives count 0 and the empty view; three problems give
					// the content view.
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
