/*
 * Builds a request to change an order's schedule: it loads the order's work days, lets the user
 * pick a start and end day on a day-picking screen, and posts the shifted days with a reason.
 * loadWorkDays fills workDays and isWeek, which pickDay, indexOfDate and adjustWorkDays all read.
 * If the list is still empty when a day is tapped, it is reloaded and the picker opens once it
 * arrives. onActivityResult stores the chosen day as startDay or endDay according to
 * fromDaySelected, recounts the days, and shifts the returned list into selectedDays, which submit
 * joins into the request.
 */
package com.welleno.wawuworkers.ui.project.change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ApplyChangeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCurrentStep;
    private TextView tvFromDay;
    private TextView tvToDay;
    private TextView tvChangeDay;
    private EditText reasonEdit;
    private TextView sendButton;
    private Project project;
    private TextView historyButton;
    /**
     * Set just before the picker opens, so that onActivityResult knows whether the returned day is
     * the start or the end; it starts as true.
     */
    private boolean fromDaySelected = true;
    /**
     * All of the order's work days as the server listed them; indexOfDate counts days by positions
     * in this list.
     */
    private ArrayList<WorkDayBean> workDays;
    /**
     * The picker's returned list after adjustWorkDays has shifted it; while it is still null, the
     * request sends an empty dates string.
     */
    private ArrayList<WorkDayBean> selectedDays;
    private SimpleDateFormat compactFormat;
    private SimpleDateFormat dayFormat;
    /**
     * Inclusive count of listed work days from startDay to endDay, e.g. positions 3 and 7 give 5;
     * it is sent as updateSumDay and used as the shift in adjustWorkDays.
     */
    private int updateDayCount = 0;
    /**
     * Both ends are yyyy-MM-dd strings returned by the picker; an empty string means not yet
     * chosen, which submit rejects.
     */
    private String startDay = "";
    private String endDay = "";
    /**
     * One scratch calendar reused by every date calculation in adjustWorkDays.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Read from the server along with the work days; 0 makes adjustWorkDays skip weekends. It is
     * also passed on to the picker, the request and the history screen.
     */
    private int isWeek;

    /**
     * The project goes in as a serializable extra under the key that onCreate reads back; onCreate
     * uses it at once for the title, so it must be present.
     */
    public static void start(Context context, Project project) {
        Intent intent = new Intent(context, ApplyChangeActivity.class);
        intent.putExtra("Project", project);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_change);
        project = (Project) getIntent().getSerializableExtra("Project");
        setTitleText(project.getProjectName());
        initBackButton();
        initViews();
        // initViews must come first because initData writes to tvCurrentStep; the preload it
        // starts also needs project.
        initData();
    }

    private void initViews() {
        tvCurrentStep = (TextView) findViewById(R.id.tv_current_step);
        tvFromDay = (TextView) findViewById(R.id.tv_from_day);
        tvToDay = (TextView) findViewById(R.id.tv_to_day);
        tvChangeDay = (TextView) findViewById(R.id.tv_cahnge_day);
        reasonEdit = (EditText) findViewById(R.id.edit_reason);
        sendButton = (TextView) findViewById(R.id.btn_send);
        historyButton = (TextView) findViewById(R.id.btn_history);
        tvFromDay.setOnClickListener(this);
        tvToDay.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    private void initData() {
        compactFormat = new SimpleDateFormat("yyyyMMdd");
        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        tvCurrentStep.setText("当前阶段：" + project.getNowStep());
        // Preloads the work days without a dialog, so the first tap on a day can open the picker
        // directly.
        loadWorkDays(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_day:
                fromDaySelected = true;
                pickDay();
                break;
            case R.id.tv_to_day:
                fromDaySelected = false;
                pickDay();
                break;
            case R.id.btn_send:
                submit();
                break;
            case R.id.btn_history:
                // This can run before the work days have loaded, in which case isWeek is still 0.
                ChangeListActivity.start(self, project.getProjectName(), project.getId(), isWeek);
                break;
        }
    }

    private void pickDay() {
        // With no days loaded yet, they are fetched behind a loading dialog, and the response
        // handler then opens the picker itself.
        if (UiUtil.isEmpty(workDays)) {
            loadWorkDays(true);
        } else {
            // Request code 1 routes the result back to onActivityResult; the current start and end
            // days go along with the list.
            ChooseDayActivity.start(self, workDays, isWeek, startDay, endDay, 1);
        }
    }

    private void submit() {
        // The checks run in the order start day, end day, reason, and only the first missing one
        // is reported.
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(startDay)) {
            ToastUtil.showToast("请选择工期调整的开始日期");
        } else if (TextUtils.isEmpty(endDay)) {
            ToastUtil.showToast("请选择工期调整的结束日期");
        } else if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast("请输入调整工期的理由");
        } else {
            // Blocks a second submit while the request is in flight; all three response paths make
            // the button clickable again.
            sendButton.setClickable(false);
            String url = AppConfig.ApiUrls.orderModOrderDayAlt;
            RequestParams params = new RequestParams();
            // Test mode posts to a separate endpoint with a fixed order id instead of the
            // project's.
            if (AppConfig.testMode) {
                url = "http://203.0.113.10:8080/api/order/mod-order-day";
                params.put("orderId", 31);
            } else {
                params.put("orderId", project.getId());
            }
            // The dates come from selectedDays as shifted by adjustWorkDays; startStartDay and
            // endUpdateDay carry the chosen range.
            params.put("dates", joinWorkDates());
            params.put("isWeek", isWeek);
            params.put("updateReason", reason);
            params.put("updateSumDay", updateDayCount);
            params.put("endUpdateDay", endDay);
            params.put("startStartDay", startDay);
            params.put("nowType", project.getNowType());
            Logger.log("params:" + params.toString());
            ApiClient.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    logResponse(statusCode, headers, response);
                    sendButton.setClickable(true);
                    // The reply is reparsed with fastjson to read success and info; when success
                    // is false, info is shown and the screen stays open.
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if (!json.getBooleanValue("success")) {
                        Toast.makeText(self, json.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success, the history list opens and this screen closes.
                        ChangeListActivity.start(self, project.getProjectName(), project.getId(), isWeek);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + responseString);
                    Toast.makeText(self, "获取项目完整工期失败", Toast.LENGTH_SHORT).show();
                    sendButton.setClickable(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    logResponse(statusCode, headers, errorResponse);
                    Toast.makeText(self, "获取项目完整工期失败,网络问题", Toast.LENGTH_SHORT).show();
                    sendButton.setClickable(true);
                }
            });
        }
    }

    /**
     * Joins the workDate of each entry in selectedDays with a single comma and no spaces, so two
     * entries give their two dates around one comma; a null or empty list gives an empty string.
     */
    private String joinWorkDates() {
        StringBuilder builder = new StringBuilder();
        if (!UiUtil.isEmpty(selectedDays)) {
            for (WorkDayBean bean : selectedDays) {
                if (builder.length() != 0)
                    builder.append(",");
                builder.append(bean.workDate);
            }
        }
        return builder.toString();
    }

    /**
     * showDialog is true only when a tap triggered the fetch. Then a loading dialog shows, every
     * response path dismisses it, and a successful load opens the picker.
     */
    private void loadWorkDays(final boolean showDialog) {
        RequestParams params = new RequestParams();
        String url = AppConfig.ApiUrls.orderQueryDayAlt;
        if (AppConfig.testMode) {
            url = "http://203.0.113.10:8080/api/order/query-order-day";
            params.put("orderId", 31);
        } else {
            params.put("orderId", project.getId());
        }
        if (showDialog)
            LoadingDialog.showLoading(this);
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logResponse(statusCode, headers, response);
                if (showDialog)
                    LoadingDialog.dismissLoading();
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!json.getBooleanValue("success")) {
                    Toast.makeText(ApplyChangeActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // isWeek and workDays are replaced on every successful load; the silent
                    // preload only stores them.
                    isWeek = json.getInteger("isWeek");
                    workDays = (ArrayList<WorkDayBean>) JSONArray.parseArray(json.getString("list"), WorkDayBean.class);
                    if (showDialog)
                        ChooseDayActivity.start(self, workDays, isWeek, startDay, endDay, 1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + responseString);
                if (showDialog)
                    LoadingDialog.dismissLoading();
                Toast.makeText(ApplyChangeActivity.this, "获取项目完整工期失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                if (showDialog)
                    LoadingDialog.dismissLoading();
                Toast.makeText(ApplyChangeActivity.this, "获取项目完整工期失败,网络问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only request code 1 is handled here, and only with RESULT_OK; other codes go to the
     * superclass, and a cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                // The picker returns the chosen day under "time" and its list of days under
                // "list".
                String day = data.getStringExtra("time");
                if (fromDaySelected) {
                    startDay = day;
                    tvFromDay.setText(startDay);
                    // The count is recomputed on each pick but changes only once both ends are
                    // set.
                    refreshDayCount();
                } else {
                    endDay = day;
                    tvToDay.setText(endDay);
                    refreshDayCount();
                }
                // This local list shadows the field; adjustWorkDays stores it in the field only
                // when it is non-empty and a start day is set.
                ArrayList<WorkDayBean> selectedDays = (ArrayList<WorkDayBean>) data.getSerializableExtra("list");
                adjustWorkDays(selectedDays);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Counts by positions in workDays, so the total covers listed work days only, not calendar
     * days; start at position 2 and end at position 6 give 5.
     */
    private void refreshDayCount() {
        if (!TextUtils.isEmpty(startDay) && !TextUtils.isEmpty(endDay)) {
            int startIndex = indexOfDate(startDay);
            int endIndex = indexOfDate(endDay);
            int changeDays = endIndex - startIndex + 1;
            updateDayCount = changeDays;
            tvChangeDay.setText("共" + changeDays + "天");
        }
    }

    /**
     * 按调整天数顺延所选工期日期，isWeek 为 0 时跳过周末
     */
    private void adjustWorkDays(ArrayList<WorkDayBean> selectedDays) {
        // Entries dated before startDay keep their dates. From there on, entry i takes the date of
        // entry i + updateDayCount, and entries with no such source are pushed past the end. With
        // 5 entries all on or after startDay and updateDayCount 2: entries 0-2 take the dates of
        // entries 2-4, entry 3 becomes its own date plus 2 days, and entry 4 becomes the day after
        // entry 3. Nothing is shifted until a start day is chosen.
        if (!UiUtil.isEmpty(selectedDays) && !TextUtils.isEmpty(startDay)) {
            int count = selectedDays.size();
            for (int i = 0; i < count; i++) {
                Date date = parseDate(selectedDays.get(i).workDate);
                // Dates are compared in milliseconds, so an entry on startDay itself is shifted
                // too; startDay is parsed again on every pass.
                if (date.getTime() >= parseDate(startDay).getTime()) {
                    // Entries with no source at i + updateDayCount get new dates computed here
                    // instead of copied.
                    if (updateDayCount + i >= count) {
                        // Only the first entry past the end is computed from its own date; later
                        // ones chain from the entry before them, which the prior pass has just
                        // rewritten, so the new dates run on one after another.
                        if (updateDayCount + i == count) {
                            calendar.setTime(date);
                            int beginWeek = calendar.get(Calendar.WEEK_OF_YEAR); //获取当前日期所在周
                            int weeksOfYear = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR); //当年周数，跨年时补上
                            calendar.add(Calendar.DATE, updateDayCount); //加调整天数
                            int endWeek = calendar.get(Calendar.WEEK_OF_YEAR); //获取相加后所在周
                            // e.g. moving from week 10 into week 12 adds 4 more days, and from week
                            // 52 of a 52-week year into week 1 adds 2; weekends are only added when
                            // they are skipped (isWeek 0).
                            int sub = endWeek - beginWeek;
                            if (sub < 0) sub += weeksOfYear;
                            if (sub != 0 && isWeek == 0) { //跨周时每周补加周末2天
                                calendar.add(Calendar.DATE, sub * 2);
                            }
                        } else {
                            // Reads the previous entry as it stands after the prior pass, so each
                            // later entry lands one day after it, plus any weekend days.
                            Date previousDate = parseDate(selectedDays.get(i - 1).workDate);
                            calendar.setTime(previousDate);  //从前一天开始
                            int beginWeek = calendar.get(Calendar.WEEK_OF_YEAR); //获取前一天所在周
                            int weeksOfYear = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR); //当年周数，跨年时补上
                            calendar.add(Calendar.DATE, 1); //加一天
                            int endWeek = calendar.get(Calendar.WEEK_OF_YEAR); //获取相加后所在周
                            // As with sub above, a wrap past the year's end adds the year's week
                            // count, so week 52 to week 1 in a 52-week year gives 1.
                            int weekDiffs = endWeek - beginWeek;
                            if (weekDiffs < 0) weekDiffs += weeksOfYear;
                            if (weekDiffs != 0 && isWeek == 0) { //跨周时每周补加周末2天
                                calendar.add(Calendar.DATE, weekDiffs * 2);
                            }
                        }
                        // Weekend moves apply only when isWeek is 0; both branches store the
                        // result in yyyy-MM-dd form.
                        if (isWeek == 0) {
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { //周六顺延到周一
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { //周日顺延到周一
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            selectedDays.get(i).workDate = dayFormat.format(calendar.getTime());
                        } else {
                            selectedDays.get(i).workDate = dayFormat.format(calendar.getTime());
                        }
                        // recepitContent is copied from the entry at the same position in
                        // workDays, not from the entry whose date was taken.
                        selectedDays.get(i).recepitContent = workDays.get(i).recepitContent;
                    } else {
                        // Copies the date of the entry updateDayCount places later; that entry has
                        // not yet been rewritten because the loop runs forward.
                        selectedDays.get(i).workDate = selectedDays.get(updateDayCount + i).workDate;
                        selectedDays.get(i).recepitContent = workDays.get(i).recepitContent;
                    }
                }
                Logger.logError("data", i + ",data:" + selectedDays.get(i).workDate + ", " + selectedDays.get(i).workDateStr);
            }
            // From here on, joinWorkDates sends this shifted list.
            this.selectedDays = selectedDays;
        }
    }

    /**
     * Linear search by exact string match on workDate; returns -1 when the day is absent or the
     * list is null or empty.
     */
    private int indexOfDate(String day) {
        if (!UiUtil.isEmpty(workDays)) {
            int count = workDays.size();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(day, workDays.get(i).workDate)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Parses a yyyy-MM-dd string; on a parse error it prints the stack trace and returns null.
     */
    private Date parseDate(String dateStr) {
        Date date = null;
        try {
            date = dayFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
