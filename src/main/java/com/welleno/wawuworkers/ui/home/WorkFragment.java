/*
 * Builds the home work screen: a swipeable three-week date strip above a day view that is either
 * the worker or the manager fragment, plus a work-time picker and an entry to CodeActivity, which
 * needs the camera permission. On start it asks the server for the current date and falls back to
 * the device date. refreshWeek then builds 21 days, shows the day view for the user's type, lays
 * out the three week pages and fetches work receipts to mark days in the strip. The weekDays list
 * is shared: the week adapters show slices of it, and the receipt callback writes items and a tag
 * onto its entries before refreshing the adapters. Taps in the strip or in the picker move the
 * highlight across the three grids and pass the date to whichever day view is visible, while
 * AppConfig.selectedDay carries the chosen date.
 */
package com.welleno.wawuworkers.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.view.custom.NoScrollGridView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.bean.DateBean;
import com.welleno.wawuworkers.bean.WorkReceipt;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.PermissionRequestCodes;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.ui.CodeActivity;
import com.welleno.wawuworkers.ui.work.TodayManagerFragment;
import com.welleno.wawuworkers.ui.work.TodayWorkerFragment;
import com.welleno.wawuworkers.ui.work.WorkTimeFragment;
import com.welleno.wawuworkers.ui.work.adapter.MonthPageAdapter;
import com.welleno.wawuworkers.ui.work.adapter.CalendarWeekAdapter;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles its own header icons and all three week grids; onItemClick tells the grids apart by
 * comparing the parent with the stored grid fields.
 */
public class WorkFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The left icon opens CodeActivity, right2 returns to the worker day view, and right opens the
     * work-time picker; the two right icons are made invisible for manager users.
     */
    private View headLeftView, headRight2View, headRightView;
    private ViewPager weekPager;
    private TextView weekDayText;
    /**
     * One grid and adapter per week page; setupWeekPages replaces all six each time refreshWeek
     * runs, and onItemClick and selectDate expect all three adapters to exist.
     */
    private NoScrollGridView firstWeekGrid, secondWeekGrid, thirdWeekGrid;
    private CalendarWeekAdapter firstWeekAdapter, secondWeekAdapter, thirdWeekAdapter;
    /**
     * Both day views are created lazily and kept across switches; switchFragment hides one and
     * shows the other rather than replacing it.
     */
    private TodayWorkerFragment workerFragment;
    private TodayManagerFragment managerFragment;
    /**
     * Holds the work-time picker; it is visible only while the picker is open, and is hidden again
     * when a date is picked or a day view is switched in.
     */
    private View calendarContainer;
    private WorkTimeFragment workTimeFragment;
    /**
     * Holds 21 entries after buildWeekDays, Sunday first: indexes 0 to 6 are the previous week, 7
     * to 13 the week of selectedDay, and 14 to 20 the next week.
     */
    private List<DateBean> weekDays;//条目
    /**
     * Assigned only from the device date or the server date; taps in the strip change
     * AppConfig.selectedDay instead, so the right2 icon returns to this date.
     */
    private String selectedDay;//选中的日期
    private User user;

    /**
     * The same pattern labels each DateBean and the device date, and receipt days are matched
     * against these labels by exact string equality, so zero padding matters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and sets listeners; the strip and the day views are built later by
        // refreshWeek, once the server date has arrived.
        View view = inflater.inflate(R.layout.fragment_work, container, false);
        headLeftView = view.findViewById(R.id.iv_head_left);
        headLeftView.setOnClickListener(this);
        headRight2View = view.findViewById(R.id.iv_head_right2);
        headRight2View.setOnClickListener(this);
        headRightView = view.findViewById(R.id.iv_head_right);
        headRightView.setOnClickListener(this);

        weekPager = (ViewPager) view.findViewById(R.id.vp_week);
        weekDayText = (TextView) view.findViewById(R.id.tv_week_day);
        calendarContainer = view.findViewById(R.id.fl_canlendar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshWeek needs the user's type, and loadWorkOrders needs its id and token.
        user = MyApp.getInstance().readUser();
        // The device date is set first, so the strip can still be built if the server request
        // fails.
        selectedDay = dateFormat.format(new Date());
        requestServerDate();
    }

    /**
     * Builds three pages, one per week, each a grid fed by a seven-day slice of weekDays; the
     * slices share their DateBean objects with weekDays, so receipt marks written later show after
     * notifyDataSetChanged.
     */
    private void setupWeekPages() {
        List<View> weekPages = new ArrayList<>();

        View firstView = LayoutInflater.from(getActivity()).inflate(R.layout.item_week_page, null, false);
        firstWeekGrid = (NoScrollGridView) firstView.findViewById(R.id.grid);
        firstWeekAdapter = new CalendarWeekAdapter(getActivity());
        firstWeekAdapter.setSelectedDate(selectedDay);
        // Needs weekDays to hold 21 entries, which buildWeekDays ensures just before this runs.
        firstWeekAdapter.setItems(weekDays.subList(0, 7));
        firstWeekGrid.setAdapter(firstWeekAdapter);
        firstWeekGrid.setOnItemClickListener(this);

        View secondView = LayoutInflater.from(getActivity()).inflate(R.layout.item_week_page, null, false);
        secondWeekGrid = (NoScrollGridView) secondView.findViewById(R.id.grid);
        secondWeekAdapter = new CalendarWeekAdapter(getActivity());
        secondWeekAdapter.setSelectedDate(selectedDay);
        secondWeekAdapter.setItems(weekDays.subList(7, 14));
        secondWeekGrid.setAdapter(secondWeekAdapter);
        secondWeekGrid.setOnItemClickListener(this);

        View thirdView = LayoutInflater.from(getActivity()).inflate(R.layout.item_week_page, null, false);
        thirdWeekGrid = (NoScrollGridView) thirdView.findViewById(R.id.grid);
        thirdWeekAdapter = new CalendarWeekAdapter(getActivity());
        thirdWeekAdapter.setSelectedDate(selectedDay);
        thirdWeekAdapter.setItems(weekDays.subList(14, 21));
        thirdWeekGrid.setAdapter(thirdWeekAdapter);
        thirdWeekGrid.setOnItemClickListener(this);

        weekPages.add(firstView);
        weekPages.add(secondView);
        weekPages.add(thirdView);

        weekPager.setAdapter(new MonthPageAdapter(weekPages));
        // Page 1 is the week holding selectedDay, so the strip opens on it with the previous and
        // next weeks one swipe away.
        weekPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left://二维码
                // Without the permission, the request goes out and onRequestPermissionsResult
                // opens CodeActivity once it is granted.
                if (PermissionUtil.hasCameraPermission(getActivity()))
                    startActivity(new Intent(getActivity(), CodeActivity.class));
                else {
                    PermissionUtil.requestCameraPermission(this);
                }
                break;
            case R.id.iv_head_right2:
                // Uses selectedDay, the base date, not the last tapped day, and hides the manager
                // view if it is shown.
                showWorkerFragment(selectedDay);
                break;
            case R.id.iv_head_right:
                // The picker needs the worker view's order id, so it opens only while the worker
                // view is visible.
                if (workerFragment != null && workerFragment.isVisible())
                    showWorkTimeFragment();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled; an empty grant array leaves CodeActivity closed.
        if (requestCode == PermissionRequestCodes.requestCodeCamera && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getActivity(), CodeActivity.class));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photos asked for by the day views come back here, so they are passed on to them.
        if (workerFragment != null)
            workerFragment.onActivityResult(requestCode, resultCode, data);
        if (managerFragment != null)
            managerFragment.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks for the server's date with no parameters; each outcome, success or either failure form,
     * calls refreshWeek once.
     */
    private void requestServerDate() {
        String url = AppConfig.ApiUrls.orderSystemDay;
        // In test mode a fixed address replaces the configured URL.
        ApiClient.post(AppConfig.testMode ? "http://192.168.0.171:8080/api/order/getSystemDay" : url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.log("getServerDate:");
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(response.toString());
                logResponse(statusCode, headers, response);
                // Whatever the outcome, refreshWeek still runs, so the calendar is always built
                // while the fragment is added. Without a server date it falls back to the device
                // date set in onActivityCreated.
                boolean success = object.getBoolean("success");
                if (success) {
                    // sysDate replaces the device date; buildWeekDays splits it on '-' into year,
                    // month and day, so it needs that three-part form.
                    selectedDay = object.getString("sysDate");
                    refreshWeek();
                } else {
                    refreshWeek();
                }
            }

            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                logResponse(statusCode, headers, null);
                refreshWeek();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                logResponse(statusCode, headers, errorResponse);
                refreshWeek();
            }
        });
    }

    /**
     * 生成三周的日期并刷新页面
     */
    private void refreshWeek() {
        // An answer after the user has left is dropped; onActivityCreated asks again on return.
        if (!isAdded())
            return;
        // Order matters: the day list must exist before the pages slice it, and the pages must
        // exist before the receipt reply refreshes their adapters.
        buildWeekDays();
        //如果是管理者就不显示
        if (user.getType() == 7 || user.getType() == 8) {
            headRight2View.setVisibility(View.INVISIBLE);
            headRightView.setVisibility(View.INVISIBLE);
            showManagerFragment(selectedDay);
        } else {
            showWorkerFragment(selectedDay);
        }
        setupWeekPages();
        // The reply can mark only days among the 21 just built.
        loadWorkOrders(selectedDay);
    }

    /**
     * 按周生成从上一周周日开始的三周数据
     */
    private void buildWeekDays() {
        Logger.log("curDay:" + selectedDay);
        // Each rebuild resets AppConfig.selectedDay and the header text to the base date, undoing
        // any earlier tap.
        AppConfig.selectedDay = selectedDay;
        weekDayText.setText(selectedDay);

        if (weekDays == null) {
            weekDays = new ArrayList<>();
        }
        // A recreated view builds the strip again, so the days of the last build are dropped.
        weekDays.clear();
        //今天周几
        Calendar calendar = Calendar.getInstance();
        // If selectedDay is null, the calendar keeps the current device date.
        if (selectedDay != null) {
            String[] dateParts = selectedDay.split("-");
            // Calendar months are zero-based, hence the minus one; the time of day stays at the
            // current time, which the day labels ignore.
            calendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
        }
        //退到上一周的周日
        int start = (calendar.get(Calendar.DAY_OF_WEEK) + 6) * -1;
        // Adding to DAY_OF_WEEK moves by whole days across month and year boundaries, as
        // DAY_OF_MONTH does.
        calendar.add(Calendar.DAY_OF_WEEK, start);
        Logger.log(calendar.get(Calendar.YEAR) + "," + (calendar.get(Calendar.MONTH) + 1) + "," + calendar.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 21; i++) {
            // The first pass records the start Sunday unchanged; each later pass steps one day,
            // giving 21 consecutive days.
            if (i > 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            weekDays.add(new DateBean(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), dateFormat.format(calendar.getTime())));
        }
    }

    /**
     * Sends the given date with the user's credentials; the returned list is then matched against
     * the whole strip, not just that day.
     */
    public void loadWorkOrders(String workDate) {
        RequestParams params = new RequestParams();
        String url = AppConfig.ApiUrls.orderTodayWorkDate;
        // Test mode sends fixed ids, token and date instead of the stored user's, and rewrites
        // workDate.
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/today-work-date";
            params.put("foremanId", 11);
            params.put("token", "YOUR_TEST_TOKEN");
            params.put("tokenId", 11);
            workDate = "2016-3-23";
            params.put("date", workDate);
        } else {
            // The logged-in user's id is sent as foremanId, together with its token pair.
            params.put("foremanId", user.getId());
            params.put("tokenId", user.getTokenId());
            params.put("token", user.getToken());
            params.put("date", workDate);
        }
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(response.toString());
                if (object.getBoolean("success")) {
                    String receipts = object.getString("list");
                    // The list field is parsed again as WorkReceipt objects; an empty list leaves
                    // the strip untouched.
                    List<WorkReceipt> workReceipts = com.alibaba.fastjson.JSONObject.parseArray(receipts, WorkReceipt.class);
                    if (!UiUtil.isEmpty(workReceipts)) {
                        // index lets each search start at the previous match, so receipts in
                        // ascending date order take a single walk over the 21 days; a receipt
                        // dated before the previous match, or outside the strip, is not found and
                        // is skipped. Example: receipts on strip days 3 and 9 scan 0 to 3, then 3
                        // to 9.
                        int index = 0;
                        //每个结单
                        for (int i = 0; i < workReceipts.size(); i++) {
                            //每个天
                            for (int j = index; j < weekDays.size(); j++) {
                                if (TextUtils.equals(weekDays.get(j).date, workReceipts.get(i).getReceiptDay())) {
                                    weekDays.get(j).items = workReceipts.get(i).getItems();
                                    // The items and tag go onto the shared DateBean that the week
                                    // adapters draw; days without a receipt keep what they were
                                    // built with.
                                    weekDays.get(j).tag = "验收";
                                    index = j;
                                    Logger.log("找到数据：" + weekDays.get(j).date);
                                    break;
                                }
                            }
                        }
                        // The null check in refreshAdapter covers adapters not yet made by
                        // setupWeekPages.
                        refreshAdapter(firstWeekAdapter);
                        refreshAdapter(secondWeekAdapter);
                        refreshAdapter(thirdWeekAdapter);
                    }
                }
            }

            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                logResponse(statusCode, headers, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                logResponse(statusCode, headers, errorResponse);
            }
        });
    }

    private void refreshAdapter(BaseAdapter adapter) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Reuses one worker view: once it is added it gets the date through setDate; before the first
     * add, the date goes into its arguments instead.
     */
    public void showWorkerFragment(String workDate) {
        if (workerFragment == null) {
            workerFragment = new TodayWorkerFragment();
        }
        if (workerFragment.isAdded()) {
            workerFragment.setDate(workDate);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("date", workDate);
            workerFragment.setArguments(bundle);
        }
        // This tag also tells switchFragment which view to hide, so both places must use the same
        // spelling.
        switchFragment(workerFragment, "WOEKER_TAG");
    }

    public void showManagerFragment(String workDate) {
        if (managerFragment == null) {
            managerFragment = new TodayManagerFragment();
        }
        if (managerFragment.isAdded()) {
            managerFragment.setDate(workDate);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("date", workDate);
            managerFragment.setArguments(bundle);
        }
        switchFragment(managerFragment, "MANAGER_TAG");
    }

    /**
     * Shows one day view in fl_fragment and hides the other; a worker tag hides the manager view,
     * and any other tag hides the worker view.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (TextUtils.equals(tag, "WOEKER_TAG")) {
            if (managerFragment != null && managerFragment.isAdded())
                transaction.hide(managerFragment);
        } else {
            if (workerFragment != null && workerFragment.isAdded())
                transaction.hide(workerFragment);
        }
        // Adds the view only on its first show; later calls just show it, so it keeps its state.
        if (!fragment.isAdded())
            transaction.add(R.id.fl_fragment, fragment, tag);
        transaction.show(fragment);
        // Allowing state loss lets the switch run from network callbacks after the activity has
        // saved its state; such a switch may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // An open work-time picker is hidden whenever a day view is switched in.
        calendarContainer.setVisibility(View.GONE);
    }

    /**
     * Creates the picker once, on first open, with a listener and the worker view's order id;
     * later opens only make its container visible again.
     */
    private void showWorkTimeFragment() {
        if (workTimeFragment == null || !workTimeFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (workTimeFragment == null) {
                workTimeFragment = new WorkTimeFragment();
                workTimeFragment.setListener(new WorkTimeFragment.DaySelectListener() {
                    @Override
                    public void onSelected(String date) {
                        // A picked date closes the picker, moves the strip highlight to that date,
                        // and updates the worker view if it is shown.
                        calendarContainer.setVisibility(View.GONE);
                        selectDate(date);

                        if (workerFragment != null && workerFragment.isVisible()) {
                            workerFragment.setDate(date);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                // workerFragment is set here because onClick opens the picker only while that view
                // is visible; the order id is read once, when the picker is created.
                bundle.putInt("orderId", workerFragment.getOrderId());
                workTimeFragment.setArguments(bundle);
            }
            if (!workTimeFragment.isAdded())
                transaction.add(calendarContainer.getId(), workTimeFragment, workTimeFragment.getClass().getSimpleName());
            transaction.show(workTimeFragment);
            transaction.commitAllowingStateLoss();
        }
        // Runs on every call, so reopening a picker that is already added just shows its
        // container.
        calendarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DateBean date = null;
        // Just one grid keeps a highlight: the tapped one gets the position, and the other two get
        // -1.
        if (parent == firstWeekGrid) {
            date = firstWeekAdapter.getItem(position);
            firstWeekAdapter.setSelectedPosition(position);
            // AppConfig.selectedDay and the header text follow the tap; the selectedDay field does
            // not.
            AppConfig.selectedDay = firstWeekAdapter.getItem(position).date;
            secondWeekAdapter.setSelectedPosition(-1);
            thirdWeekAdapter.setSelectedPosition(-1);
        } else if (parent == secondWeekGrid) {
            date = secondWeekAdapter.getItem(position);
            secondWeekAdapter.setSelectedPosition(position);
            AppConfig.selectedDay = secondWeekAdapter.getItem(position).date;
            firstWeekAdapter.setSelectedPosition(-1);
            thirdWeekAdapter.setSelectedPosition(-1);
        } else {
            date = thirdWeekAdapter.getItem(position);
            thirdWeekAdapter.setSelectedPosition(position);
            AppConfig.selectedDay = thirdWeekAdapter.getItem(position).date;
            firstWeekAdapter.setSelectedPosition(-1);
            secondWeekAdapter.setSelectedPosition(-1);
        }
        weekDayText.setText(AppConfig.selectedDay);
        // Only a visible day view gets the tapped date; a hidden one keeps its old date.
        if (date != null) {
            if (managerFragment != null && managerFragment.isAdded() && managerFragment.isVisible()) {
                managerFragment.setDate(date.date);
            }
            if (workerFragment != null && workerFragment.isAdded() && workerFragment.isVisible()) {
                workerFragment.setDate(date.date);
            }
        }
    }

    /**
     * headers is concatenated as the array itself, so the log shows the array's identity string
     * rather than its entries.
     */
    public void logResponse(int statusCode, Header[] headers, JSONObject response) {
        if (response != null) {
            Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse:" + response.toString());
        } else {
            Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse is null");
        }
    }

    /**
     * 选中 date 日期
     */
    private void selectDate(String date) {
        // -1 stands for a date outside the 21 strip days, in which case no grid keeps a highlight.
        int index = -1;
        for (int i = 0, size = weekDays.size(); i < size; i++) {
            if (TextUtils.equals(weekDays.get(i).date, date)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            firstWeekAdapter.setSelectedPosition(-1);
            secondWeekAdapter.setSelectedPosition(-1);
            thirdWeekAdapter.setSelectedPosition(-1);
        } else {
            // Maps a flat index onto a page and a column. For example, index 10 is page 1 (second
            // week), column 3.
            // The other two grids are cleared, as a tap in the strip does.
            int position = index % 7;
            int page = index / 7;
            firstWeekAdapter.setSelectedPosition(page == 0 ? position : -1);
            secondWeekAdapter.setSelectedPosition(page == 1 ? position : -1);
            thirdWeekAdapter.setSelectedPosition(page == 2 ? position : -1);
        }
    }

}
