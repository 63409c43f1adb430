/*
 * Fetches the work days of one order and groups them by calendar month for a month list where a
 * date can be picked. orderId comes from the fragment arguments in onCreateView. onActivityCreated
 * calls loadDays, which posts the request, stores weekMode and days, and calls buildMonths.
 * buildMonths spans the months of the first and last day, builds one WorkCalendarBean per month
 * and hands them to MonthListAdapter. A date picked in the adapter comes back through
 * onDateSelected and goes to the DaySelectListener set with setListener.
 */
package com.welleno.wawuworkers.ui.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.view.MultiStateView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.bean.WorkCalendarBean;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.MonthListAdapter;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 工作日期选择
 */
public class WorkTimeFragment extends BaseFragment implements MonthListAdapter.OnDateSelectListener {

    private ListView listView;
    private MultiStateView stateView;
    private MonthListAdapter adapter;
    /**
     * buildMonths takes the first and last entries as the ends of the month range.
     */
    private ArrayList<WorkDayBean> days;
    /**
     * Taken from the response's "isWeek" field and passed unchanged to the adapter.
     */
    private int weekMode;
    /**
     * calendar and monthFormat are created on the first formatMonth call and then reused.
     */
    private Calendar calendar;
    private SimpleDateFormat monthFormat;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int orderId;
    private DaySelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_day, null);
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No explicit loading state is needed here because loadDays sets it itself.
                loadDays();
            }
        });
        listView = (ListView) view.findViewById(R.id.listview);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getInt("orderId", 0);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDays();
    }

    public void setListener(DaySelectListener listener) {
        this.listener = listener;
    }

    private void loadDays() {
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        RequestParams params = new RequestParams();
        String url = AppConfig.ApiUrls.orderQueryDayAlt;
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/query-order-day";
            params.put("orderId", 21);
        } else {
            params.put("orderId", orderId);
        }

        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                com.alibaba.fastjson.JSONObject ret = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // getBooleanValue gives false for a missing flag, so a missing flag shows the
                // empty state rather than the error state.
                boolean isOk = ret.getBooleanValue("success");
                if (!isOk) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    return;
                }
                weekMode = ret.getInteger("isWeek");
                days = (ArrayList<WorkDayBean>) JSONArray.parseArray(ret.getString("list"), WorkDayBean.class);
                buildMonths();
                stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("onFailure:" + statusCode + "," + headers
                        + "," + responseString);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }

    /**
     * Does nothing when days is empty. The adapter is created and set before months are built, and
     * the items are filled in at the end.
     */
    private void buildMonths() {
        if (UiUtil.isEmpty(days)) {
            Logger.log("mData is null");
            return;
        }
        Logger.log("data:" + days.size());
        Logger.log("item:" + days.get(0).toString());
        adapter = new MonthListAdapter(getActivity());
        adapter.setDateListener(this);
        adapter.setWeekMode(weekMode);
        listView.setAdapter(adapter);
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

        List<WorkCalendarBean> months = new ArrayList<>();
        // These stay 0 when a date is missing or does not split into three parts.
        int firstYear = 0, firstMonth = 0, lastYear = 0, lastMonth = 0;
        WorkDayBean firstDay = days.get(0);
        WorkDayBean lastDay = days.get(days.size() - 1);
        if (firstDay != null && firstDay.workDate != null) {
            Logger.log("第一天日期：" + firstDay.workDate);
            // For example "2016-03-05" gives year 2016 and month 3; the day part is ignored.
            String[] ymd = firstDay.workDate.split("-");
            if (ymd != null && ymd.length == 3) {
                firstYear = Integer.parseInt(ymd[0]);
                firstMonth = Integer.parseInt(ymd[1]);
            }
        }

        if (lastDay != null && lastDay.workDate != null) {
            Logger.log("最后一天日期：" + lastDay.workDate);
            String[] ymd = lastDay.workDate.split("-");
            if (ymd != null && ymd.length == 3) {
                lastYear = Integer.parseInt(ymd[0]);
                lastMonth = Integer.parseInt(ymd[1]);
            }
        }

        // 计算所要添加几个月
        int monthSize = 0;
        // Examples: 2016-03 to 2016-05 gives 3 months, and 2016-11 to 2017-02 gives 12+2-11+1 = 4
        // months; each further year adds 12.
        if (firstYear == lastYear) {
            monthSize = lastMonth - firstMonth + 1;
        } else {
            monthSize = (12 * (lastYear - firstYear) + lastMonth) - firstMonth + 1;
        }
        for (int i = 0; i < monthSize; ++i) {
            WorkCalendarBean month = new WorkCalendarBean();
            month.year = firstYear;
            // The month can go past 12 across a year end. From 2016-11 at i = 2, the bean holds
            // year 2016 and month 13, and formatMonth rolls that to the prefix "2017-01".
            month.month = firstMonth + i;
            ArrayList<WorkDayBean> monthDays = new ArrayList<>();
            String monthPrefix = formatMonth(month.year, month.month);
            Logger.log("pre:" + monthPrefix);
            for (WorkDayBean item : days) {
                // Matching is by text prefix, so "2016-03-05" falls under "2016-03" only if
                // workDate uses a zero-padded month. Each month scans all days.
                if (item.workDate != null && item.workDate.startsWith(monthPrefix)) {
                    monthDays.add(item);
                }
            }
            month.list = monthDays;
            months.add(month);
        }
        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        adapter.setItems(months);

    }

    private String formatMonth(int year, int month) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (monthFormat == null) {
            monthFormat = new SimpleDateFormat("yyyy-MM");
        }
        // The day is set to 1 before year and month so that today's date, for example the 31st,
        // cannot push a short month forward into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, hence month - 1. Values above 11 roll into the following
        // year because the calendar is lenient.
        calendar.set(Calendar.MONTH, month - 1);
        return monthFormat.format(calendar.getTime());
    }

    @Override
    public void onDateSelected(String date) {
        if (listener != null) {
            listener.onSelected(date);
        }
    }

    public static interface DaySelectListener {
        void onSelected(String day);
    }
}
