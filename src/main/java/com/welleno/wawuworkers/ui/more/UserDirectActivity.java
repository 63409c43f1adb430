/*
 * Shows a paged list of HotQuestion rows that can be pulled down to reload and pulled up to load
 * more. Every load goes through loadQuestions, which posts the shared startIndex and pageSize
 * fields. The callbacks append into the questions list that the adapter wraps and set hasMore.
 * They then hand off to updateView, which picks the error, empty or content state and ends the
 * pull animation. Each page asks for pageSize rows but keeps one fewer, holding the last one back
 * as the sign that more exist.
 */
package com.welleno.wawuworkers.ui.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.HotQuestionAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.HotQuestion;
import com.welleno.wawuworkers.http.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDirectActivity extends BaseActivity{
	List<HotQuestion> questions = new ArrayList<HotQuestion>();
	private PullToRefreshListView listView;
	private HotQuestionAdapter adapter;
	private MultiStateView stateView;
	/**
	 * Offset sent as startIndex; set to firstIndex on pull-down and to the number of rows held on
	 * pull-up.
	 */
	private int startIndex = 0;
    /**
     * 下拉刷新时的起始索引
     */
    private int firstIndex = 0;
	private int pageSize = 5;
	/**
	 * 是否有更多信息
	 */
	private boolean hasMore = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		setTitleText("新手必看");
		initBackButton();
		initViews();
		setupRefresh();
		stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		loadQuestions();
	}
	
	private void initViews(){
		stateView = (MultiStateView) findViewById(R.id.multiStateView);
		// Retry reuses the current startIndex, so it asks again for the page that failed.
		stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadQuestions();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.PRL);
		adapter = new HotQuestionAdapter(this, questions);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
	}
	private void setupRefresh() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				startIndex = firstIndex;
				// The list is emptied before the request, so a failed reload ends in the error
				// state rather than showing old rows.
				questions.clear();
				adapter.notifyDataSetChanged();
				listView.setRefreshing(true);
				loadQuestions();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					// The next page starts after the rows shown, so a failed load is asked for again.
					startIndex = questions.size();
					listView.setRefreshing(true);
					loadQuestions();
				} else {
					// No request is made when hasMore is false, so the pull-up indicator is closed
					// by hand after two seconds.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					}, 2000L);
				}
			}
		});
	}
	
	public void loadQuestions() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		ApiClient.post(AppConfig.ApiUrls.freshmanProblemList, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
					cz.msebera.android.httpclient.Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(response.toString());
                if (!resultJson.getBoolean("success")) {
                    stateView.setErrorHint(resultJson.getString("info"));
                    updateView(true);
                } else {
                    String result = resultJson.getString("list");
                    List<HotQuestion> newQuestions = com.alibaba.fastjson.JSONObject.parseArray(result, HotQuestion.class);
                    // On a first page, held rows equal to incoming ones, as judged by
                    // HotQuestion.equals, are dropped first so they are not listed twice.
                    if(startIndex == 0 && newQuestions != null){
                    	questions.removeAll(newQuestions);
                    }
                    if (newQuestions == null || newQuestions.size() == 0) {
                        hasMore = false;
                    	updateView(false);
                    }else if(newQuestions.size() > pageSize -1){
                    	questions.addAll(newQuestions);
                    	questions.remove(questions.size() - 1);
                        hasMore = true;
                    	updateView(false);
                    }else {
                        questions.addAll(newQuestions);
                    	updateView(false);
                        hasMore = false;
					}
				}
			}
			
			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode,
					cz.msebera.android.httpclient.Header[] headers, String responseString,
					Throwable throwable) {
				stateView.setErrorHint(null);
                updateView(true);
                super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode,
					cz.msebera.android.httpclient.Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				stateView.setErrorHint(null);
                updateView(true);
                super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	private void updateView(boolean hasException) {
		// The error or empty state is shown only when no rows are held; with rows present, a
		// failed load keeps the content visible.
		if( questions.size() == 0){
			if(hasException){
				stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
			}else{
				stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
			}
		}else{
			stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		}
		adapter.setQuestions(questions);
		adapter.notifyDataSetChanged();
		// Called on every outcome so the pull indicator always stops.
		listView.onRefreshComplete();
	}
}
