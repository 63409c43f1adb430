/*
 * Shows an order's schedule change history, with the order's work days grouped by month above it.
 * One post returns both lists: the change records fill the main pull-to-refresh list, and the work
 * days go into a month list inside a header view. The header is added before the adapter is set. A
 * retry on the error view and a pull-down both run the same load, and only pulling from the start
 * is enabled.
 */
package com.welleno.wawuworkers.ui.project.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.NoScrollListView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.ChangeHistoryBean;
import com.welleno.wawuworkers.bean.WorkCalendarBean;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.ChangeListAdapter;
import com.welleno.wawuworkers.ui.project.adapter.MonthListAdapter;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ChangeListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private MultiStateView stateView;
    private PullToRefreshListView listView;
    private ChangeListAdapter adapter;
    private String projectName;
    private int projectId;
    /**
     * Week mode passed in by the caller and handed to the month adapter; it falls back to 0 when
     * the extra is missing.
     */
    private int skipWeek;
    private View footerView;
    private NoScrollListView footerListView;
    private MonthListAdapter footerAdapter;
    /**
     * Both this calendar and monthFormat are created by formatMonth on first use.
     */
    private Calendar calendar;
    private SimpleDateFormat monthFormat;

    /**
     * onCreate reads the extras back under these same keys; a missing id becomes 0.
     */
    public static void start(Context context, String proName, int proId, int isSkipWeek) {
        Intent intent = new Intent(context, ChangeListActivity.class);
        intent.putExtra("proName", proName);
        intent.putExtra("proId", proId);
        intent.putExtra("isSkipWeek", isSkipWeek);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_list);
        projectName = getIntent().getStringExtra("proName");
        projectId = getIntent().getIntExtra("proId", 0);
        skipWeek = getIntent().getIntExtra("isSkipWeek", 0);
        setTitleText(projectName);
        initBackButton();
        initViews();
        initData();
    }

    private void initViews() {
        stateView = (MultiStateView) findViewById(R.id.multiStateView);
        // Retry runs the same load as a pull-down.
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(listView);
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置向下滑动刷新
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    private void initData() {
        // The header view is added before setAdapter is called, which the ListView of older
        // Android versions requires.
        setupFooter();
        adapter = new ChangeListAdapter(this);
        listView.setAdapter(adapter);
        // The loading state stays until the first response switches to content, empty or error.
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        onPullDownToRefresh(listView);
    }

    private void setupFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_work_time, null);
        footerListView = (NoScrollListView) footerView.findViewById(R.id.listview);
        footerAdapter = new MonthListAdapter(this);
        footerListView.setAdapter(footerAdapter);
        // Added as a non-selectable header, so the month list scrolls above the change records and
        // ignores taps.
        listView.getListView().addHeaderView(footerView, null, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadChanges();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Each response path calls listView.onRefreshComplete() and sets a view state; failures also clear the error
     * hint.
     */
    private void loadChanges() {
        RequestParams params = new RequestParams();
        String url = AppConfig.ApiUrls.orderQueryDayList;
        // Test mode posts to a separate endpoint with a fixed order id instead of projectId.
        if (AppConfig.testMode) {
            params.put("orderId", 31);
            url = "http://203.0.113.10:8080/api/order//query-order-day-list";
        } else {
            params.put("orderId", projectId);
        }
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!json.getBooleanValue("success")) {
                    listView.onRefreshComplete();
                    stateView.setErrorHint(json.getString("info"));
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                } else {
                    // Both lists come from one response: "list" holds the work days and
                    // "updateOrderWorkDays" holds the change records.
                    List<WorkDayBean> workDays = JSONArray.parseArray(json.getString("list"), WorkDayBean.class);
                    List<ChangeHistoryBean> changes = JSONArray.parseArray(json.getString("updateOrderWorkDays"), ChangeHistoryBean.class);
                    // The empty state is chosen only when both lists are empty; otherwise history
                    // and any work days are both shown.
                    if (UiUtil.isEmpty(changes) && UiUtil.isEmpty(workDays)) {
                        stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                        // The records are set whenever content is shown, even when only work days
                        // came back.
                        adapter.setItems(changes); //修改记录
                        if (!UiUtil.isEmpty(workDays)) showWorkDays((ArrayList<WorkDayBean>) workDays); //工期时间
                    }
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + responseString);
                listView.onRefreshComplete();
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                listView.onRefreshComplete();
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }

    /**
     * Needs a non-empty list, which the caller checks. The month range comes from the first and
     * last entries, so the list must be in date order for every month to be covered.
     */
    private void showWorkDays(ArrayList<WorkDayBean> workDays) {
        footerAdapter.setWeekMode(skipWeek);
        listView.setAdapter(adapter);
        ArrayList<WorkCalendarBean> list = new ArrayList<>();
        int startYear = 0;
        int startMonth = 0;
        int endYear = 0;
        int endMonth = 0;
        WorkDayBean firstDay = workDays.get(0);
        WorkDayBean lastDay = workDays.get(workDays.size() - 1);
        if (firstDay != null && firstDay.workDate != null) {
            Logger.log("第一天日期：" + firstDay.workDate);
            String[] split = firstDay.workDate.split("-");
            // A date that does not split into exactly three dash-separated parts leaves that year
            // and month at 0.
            if (split != null && split.length == 3) {
                startYear = Integer.valueOf(split[0]);
                startMonth = Integer.valueOf(split[1]);
            }
        }
        if (lastDay != null && lastDay.workDate != null) {
            Logger.log("最后一天日期：" + lastDay.workDate);
            String[] split = lastDay.workDate.split("-");
            if (split != null && split.length == 3) {
                endYear = Integer.valueOf(split[0]);
                endMonth = Integer.valueOf(split[1]);
            }
        }
        // Counts months inclusively; across a year end the later month gets 12 added for each year,
        // e.g. November to the next February is 14 - 11 + 1 = 4.
        int monthCount = 1;
        if (startYear == endYear) {
            monthCount = endMonth - startMonth + monthCount;
        } else {
            endMonth += 12 * (endYear - startYear);
            monthCount = endMonth - startMonth + monthCount;
        }
        // item.month can exceed 12 when the range crosses a year while item.year stays the start
        // year; only the prefix from formatMonth rolls over, e.g. month 13 becomes January of the
        // next year.
        for (int i = 0; i < monthCount; i++) {
            WorkCalendarBean item = new WorkCalendarBean();
            item.year = startYear;
            item.month = startMonth + i;
            ArrayList<WorkDayBean> days = new ArrayList<>();
            String pre = formatMonth(item.year, item.month);
            Logger.log("pre:" + pre);
            for (WorkDayBean day : workDays) {
                // The whole list is scanned for each month, and days are matched by their yyyy-MM
                // prefix, so each month keeps its days in list order.
                if (day.workDate.startsWith(pre)) {
                    days.add(day);
                }
            }
            item.list = days;
            list.add(item);
        }
        footerAdapter.setItems(list);
    }

    /**
     * The calendar and format are created on first use and reused; the day is set to the 1st before
     * year and month, so a short month does not roll over into the next.
     */
    private String formatMonth(int year, int month) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (monthFormat == null) {
            monthFormat = new SimpleDateFormat("yyyy-MM");
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // The yyyy-MM output matches the start of each workDate string, which the prefix match
        // relies on.
        return monthFormat.format(calendar.getTime());
    }
}
