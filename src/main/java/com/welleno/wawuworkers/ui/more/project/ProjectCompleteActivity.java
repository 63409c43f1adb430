/*
 * Lists the foreman's completed projects in a pull-to-refresh list with no paging.
 * onPullDownToRefresh does all the loading. It runs on start, on pull-down and from the error
 * view's retry button, posts the foreman id and, on success, hands the whole parsed list to the
 * adapter. The MultiStateView shows loading first, then content, empty or error, and every reply
 * ends the refresh indicator.
 */
package com.welleno.wawuworkers.ui.more.project;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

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
import com.welleno.wawuworkers.bean.ProjectCompleteBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.more.adapter.ProjectCompleteAdapter;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class ProjectCompleteActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2{

    private PullToRefreshListView listView;
    private ProjectCompleteAdapter adapter;
    /**
     * Read in initData; in test mode the request does not use it.
     */
    private User user;
    private MultiStateView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_complete);

        setTitleText("已完成项目");
        initBackButton();

        listView = (PullToRefreshListView) findViewById(R.id.PTR);
        listView.setOnItemClickListener(this);
        // Only pull-down is turned on, since the whole list comes back in one request.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);

        stateView = (MultiStateView) findViewById(R.id.multiStateView);
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the pull-down load; the error view stays shown until a reply sets
                // another state.
                onPullDownToRefresh(listView);
            }
        });

        initData();
    }

    private void initData() {
        // Must be read before onPullDownToRefresh, which calls user.getId() outside test mode.
        user = MyApp.getInstance().readUser();
        adapter = new ProjectCompleteAdapter(this);
        listView.setAdapter(adapter);

        // The loading state shows until the first reply sets another state.
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        onPullDownToRefresh(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        RequestParams params = new RequestParams();
        if (AppConfig.testMode) {
            // Test mode sends a fixed foreman id instead of the saved user's id.
            params.put("foremanId", 11);
        } else {
            params.put("foremanId", user.getId());
        }

        String realUrl = AppConfig.ApiUrls.orderCompletionProject;

        ApiClient.post(realUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("ProjectCompleteActivity",response.toString());
                // Ended before parsing, so the indicator stops whatever the body holds.
                listView.onRefreshComplete();
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());
                if(result.getBoolean("success")){
                    List<ProjectCompleteBean> list = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),ProjectCompleteBean.class);

                    // An empty result shows the empty state but leaves the adapter's earlier items
                    // in place.
                    if(UiUtil.isEmpty(list)){
                        stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    }else{
                        // The whole list goes to the adapter on each reply, since the request
                        // sends no paging parameters.
                        adapter.setItems(list);
                        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    }
                } else {
                    // A reply with success false shows the server's info text on the error view.
                    stateView.setErrorHint(result.getString("info"));
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                }
            }

            // Both failures (text body, or JSON/no body) clear the server hint and show the error
            // state, the view holding the retry button.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listView.onRefreshComplete();
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Casting null to String selects the text-body overload, so both failure paths
                // share one handler.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
