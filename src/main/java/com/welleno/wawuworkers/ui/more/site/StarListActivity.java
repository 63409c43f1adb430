/*
 * Shows a paged list of rated sites that can be narrowed by stage, star level and project name.
 * Every filter change, pull-down or retry resets the offset and clears the rows before loadStars
 * posts the filters with startIndex and pageSize. The reply handler appends to the shared stars
 * list, decides hasMore from the page size, and updateState picks the error, empty or content view
 * from how many rows remain. The search icon opens SearchSiteActivity with request code 1, and the
 * text it returns becomes the project name filter.
 */
package com.welleno.wawuworkers.ui.more.site;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.popup.StagePopup;
import com.welleno.view.popup.StarLevelPopup;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BuildingStarAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.BuildingStar;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StarListActivity extends BaseActivity implements View.OnClickListener, StarLevelPopup.StarLevelSelectListener, StagePopup.StageSelectListener {
    private TextView stepText, starText;
    private PullToRefreshListView listView;

    private BuildingStarAdapter adapter;
    private MultiStateView stateView;

    /**
     * Zero in either index means no filter, and loadStars then leaves that parameter out of the
     * request.
     */
    private int stepIndex = 0;
    private int starIndex = 0;
    /**
     * Always sent as projectName; it starts as "全部" and is replaced by whatever the search screen
     * returns.
     */
    private String projectName = "全部";

    private StagePopup stepPopup;
    private StarLevelPopup starPopup;

    /**
     * page is the startIndex sent to the server, not a page number: pull-up sets it to the row
     * count and every reset returns it to firstPage.
     */
    private int page = 0;
    private int firstPage = 0;
    private int pageSize = 10;
    /**
     * Set from the size of each reply; while false, a pull-up sends no request and only closes the
     * footer after a delay.
     */
    private boolean hasMore = true;

    private List<BuildingStar> stars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_comment_list);
        setTitleText("工地星级列表");
        initBackButton();
        setRightIcon(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult checks before reading the search
                // text.
                startActivityForResult(
                        new android.content.Intent(StarListActivity.this, SearchSiteActivity.class),
                        1
                );
            }
        });
        initViews();
        bindListeners();

        // The loading view stays until the first reply, whose handler moves it on through
        // updateState.
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        loadStars();
    }

    private void initViews() {
        stepText = (TextView) findViewById(R.id.tv_step);
        starText = (TextView) findViewById(R.id.tv_start);
        listView = (PullToRefreshListView) findViewById(R.id.PRL);
        adapter = new BuildingStarAdapter(this, stars);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up loading, both handled by the listener set in
        // bindListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        stateView = (MultiStateView) findViewById(R.id.multiStateView);

        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats reloadStars' steps, back to the first offset with the rows
                // cleared, so the retried reply never appends to stale rows.
                page = firstPage;
                stars.clear();
                adapter.notifyDataSetChanged();

                listView.setRefreshing(true);
                loadStars();
            }
        });
    }

    private void bindListeners() {
        stepText.setOnClickListener(this);
        starText.setOnClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadStars();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    // The offset is the number of rows shown (0, 9, 18 with a size of 10), the
                    // same count kept from each full page, so a failed load is asked for again.
                    page = stars.size();
                    listView.setRefreshing(true);
                    loadStars();
                } else {
                    // With nothing left to load, the pull-up indicator is closed after two seconds
                    // instead of sending a request.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_step:
                // Each popup is built on first use and reused afterwards; a second tap on the same
                // label closes it.
                if (stepPopup == null) {
                    stepPopup = new StagePopup(this);
                    stepPopup.setStageListener(this);
                }
                if (stepPopup.isShowing()) {
                    stepPopup.dismiss();
                } else {
                    stepPopup.showAsDropDown(stepText);
                }
                break;
            case R.id.tv_start:
                if (starPopup == null) {
                    starPopup = new StarLevelPopup(this);
                    starPopup.setStarListener(this);
                }
                if (starPopup.isShowing()) {
                    starPopup.dismiss();
                } else {
                    starPopup.showAsDropDown(starText);
                }
                break;
        }
    }

    public void loadStars() {
        String url = AppConfig.ApiUrls.evaluationList;
        if (AppConfig.testMode) {
            // Test mode swaps in a fixed local endpoint for the list request.
            url = "http://192.168.0.171:8080/api/eva/get-list";
        }
        RequestParams params = new RequestParams();
        if (stepIndex != 0)
            params.put("step", stepIndex);
        if (starIndex != 0)
            params.put("star", starIndex);

        params.put("projectName", projectName);
        params.put("startIndex", page);
        params.put("pageSize", pageSize);

        Logger.log("url:" + url + "\n params:" + params.toString());
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.toString());
                // An unsuccessful reply's info text becomes the error hint, but updateState only
                // shows the error page when no rows are loaded; otherwise the old rows stay.
                if (!json.getBoolean("success")) {
                    stateView.setErrorHint(json.getString("info"));
                    updateState(true);
                } else {
                    List<BuildingStar> list = com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), BuildingStar.class);
                    // page is read when the reply arrives, not when it was sent; a reply at offset
                    // 0 replaces the rows so a refresh does not stack on earlier ones.
                    if (page == 0) {
                        stars.removeAll(stars);
                    }
                    // An empty page ends paging and keeps whatever rows were already shown, or
                    // shows the empty view if there are none.
                    if (list == null || list.size() == 0) {
                        hasMore = false;
                        updateState(false);
                    } else {
                        // A full page means more may follow; its last item is dropped
                        if (list.size() > pageSize - 1) {
                            // With pageSize 10, a reply of 10 rows keeps 9 and leaves hasMore
                            // true; a reply of 7 keeps all 7 and sets it false.
                            stars.addAll(list);
                            stars.remove(stars.size() - 1);
                            hasMore = true;
                            updateState(false);
                        } else {
                            stars.addAll(list);
                            updateState(false);
                            hasMore = false;
                        }
                    }
                }
            }

            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A null hint is passed on network failures, where there is no server message to
                // show.
                stateView.setErrorHint(null);
                updateState(true);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                stateView.setErrorHint(null);
                updateState(true);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void updateState(boolean isError) {
        listView.onRefreshComplete();

        // Error or empty is shown only when no rows remain; with rows loaded, a failed load still
        // shows the content.
        if (stars.size() == 0) {
            if (isError) {
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            } else {
                stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            }
        } else {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
        adapter.setStars(stars);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    //步骤监听
    @Override
    public void onStageSelected(int index, String name) {
        // Choosing a stage or a star level always reloads from the first offset with the current
        // values of all three filters.
        stepText.setText(name);
        stepIndex = index;
        reloadStars();
    }

    //星级监听
    @Override
    public void onStarSelected(int index, String name) {
        starText.setText(name);
        starIndex = index;
        reloadStars();
    }

    private void reloadStars() {
        // Clearing and notifying before the request empties the screen at once, and resetting page
        // makes the reply replace rather than append.
        page = firstPage;
        stars.clear();
        adapter.notifyDataSetChanged();

        listView.setRefreshing(true);
        loadStars();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from request 1 that carries data is read, so a cancelled search leaves
        // the filter unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The search result becomes the project name filter, loaded afresh from the first page.
            projectName = data.getStringExtra("result");
            reloadStars();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
