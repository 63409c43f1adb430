/*
 * Shows the work items for one day in a pull-to-refresh list and lets a user attach a photo to one
 * of an item's acceptance standards. initView, called from onCreateView, starts the first load;
 * pull-down, the error view's retry button, setDate and a successful upload each load again. Every
 * load posts the current date field, and the response switches the state view to content, empty or
 * error. A tapped standard arrives through onStandardAdd, which opens an image picker; the
 * picker's result comes back through onActivityResult, and the first chosen path is uploaded under
 * the order id taken from the tapped item.
 */
package com.welleno.wawuworkers.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.dialog.ImagePickerDialog;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.bean.TodayWorkBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.work.adapter.TodayWorkAdapter;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 今日工作列表，可为验收标准上传实拍图片
 */
public class TodayManagerFragment extends Fragment implements TodayWorkAdapter.OnStandardAddListener{
    /**
     * Switches between content, loading, empty and error layouts; the error layout holds the retry
     * button wired in onCreateView.
     */
    private MultiStateView stateView;
    private PullToRefreshListView listView;
    private TodayWorkAdapter adapter;
    private ImagePickerDialog imagePicker;
    /**
     * Read once in initView; loadData and onStandardAdd both dereference it, so they rely on
     * initView having run.
     */
    private User user;
    /**
     * onStandardAdd sets orderId from the tapped item, and uploadPhoto reads it later, so an
     * upload carries the order of the most recently tapped item.
     */
    private int workType, orderId;

    /**
     * Produces a four-digit year, two-digit month and two-digit day joined by hyphens; setDate
     * callers should pass the same shape.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The day whose work is requested. initView sets it to today, and setDate can replace it.
     */
    private String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_child, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        // Retry reloads with the current date but does not switch to the loading state first.
        stateView.getView(MultiStateView.VIEW_STATE_ERROR)
                .findViewById(R.id.retry)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
        // initView runs before the view is returned, so the first request is already in flight
        // when the fragment is shown.
        initView();
        return view;
    }

    private void initView(){
        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        adapter = new TodayWorkAdapter(getActivity());
        // Standard taps in the rows come back to this fragment through onStandardAdd.
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Only pull-down is enabled, and it reloads the same date; the pull-up callback below is
        // left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // user and date must be set before the loadData call two lines down, because loadData
        // reads both.
        user = MyApp.getInstance().readUser();
        date = dateFormat.format(new Date());
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        loadData();
    }

    /**
     * Needs onCreateView to have run, since it uses stateView. The adapter keeps the previous
     * day's items until the new response replaces them.
     */
    public void setDate(String date){
        this.date = date;
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        loadData();
    }

    private void loadData() {
        String url = AppConfig.ApiUrls.orderTodayWorkAlt;
        RequestParams params = new RequestParams();
        // In test mode the endpoint and the id fields are fixed values rather than the stored
        // user's, but the date added below is still the date field.
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/today-work";
            params.put("foremanId", 11);
            params.put("token", "YOUR_TEST_TOKEN");
            params.put("tokenId", 11);
        }else{
            params.put("foremanId", user.getId());
            params.put("token", user.getToken());
            params.put("tokenId", user.getTokenId());
            params.put("date", date);
        }
        params.put("date", date);
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.log("onSuccess");
                logResponse(statusCode, headers, response);
                // The refresh indicator is stopped before parsing, so it ends on every successful
                // response, whatever the body holds.
                listView.onRefreshComplete();
                // The org.json response is turned back into text and reparsed with fastjson to use
                // its typed getters.
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // A false success flag puts the server's "info" text on the error view.
                if (!object.getBoolean("success")) {
                    stateView.setErrorHint(object.getString("info"));
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    listView.onRefreshComplete();
                } else {
                    // "list" holds a JSON array parsed into TodayWorkBean items. A null or empty
                    // result shows the empty layout without clearing the adapter.
                    List<TodayWorkBean> data = JSONArray.parseArray(object.getString("list"), TodayWorkBean.class);
                    if (!UiUtil.isEmpty(data)) {
                        adapter.setItems(data);
                        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    } else {
                        stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + errorResponse);
                listView.onRefreshComplete();
                // Transport or non-JSON failures show the error view with a null hint instead of
                // server text.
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
     * Logs the status, the header array and the body, or a note that the body is null.
     * uploadPhoto's string failure path passes null on purpose to reach the second branch.
     */
    public void logResponse(int statusCode, Header[] headers, JSONObject response) {
        if (response != null) {
            Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse:" + response.toString());
        }else{
            Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse is null");
        }
    }

    @Override
    public void onStandardAdd(int position, int standardPosition) {
        // Only users whose type equals 7 can attach photos; taps from anyone else are ignored.
        if (user.getType() != 7){
            return;
        }
        // A missing item, or one without standards, ends the tap silently.
        TodayWorkBean item = adapter.getItem(position);
        if (item == null || UiUtil.isEmpty(item.standards)) {
            return;
        }
        // Stored in fields rather than captured, because uploadPhoto reads orderId from the field.
        workType = item.nowType;
        orderId = item.id;
        // standardPosition must be within the item's standards. The standard is final so the
        // picker callback can read its id.
        final StandarBean standard = item.standards.get(standardPosition);
        if (standard == null) {
            return;
        }
        // A new picker is created per tap and kept in the field so onActivityResult can forward
        // the camera or gallery result to it.
        imagePicker = new ImagePickerDialog(getActivity());
        imagePicker.setFragment(this);
        imagePicker.setSelectListener(new ImagePickerDialog.ImageSelectListener() {
            @Override
            public void onImagesSelected(List<String> paths) {
                if (UiUtil.isEmpty(paths)) {
                    Logger.log("图片获取失败");
                } else {
                    Logger.log("图片获取ok");
                    // Only the first chosen path is uploaded, even when several are returned.
                    uploadPhoto(paths.get(0), standard.id);
                }
            }
        });
        imagePicker.show();
    }

    /**
     * id is the standard's id. If the file is not found, the stack trace is printed and the
     * request is still sent without realPic.
     */
    private void uploadPhoto(String realPath, int id) {
        String url = AppConfig.ApiUrls.orderModRealPic;
        RequestParams params = new RequestParams();
        if (AppConfig.testMode) {
            url = "http://192.168.0.171:8080/api/order/mod-realPic";
        }
        params.put("id", id);
        params.put("orderId", orderId);
        try {
            params.put("realPic", new File(realPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log("params:"+params);
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!object.getBoolean("success")) {
                    ToastUtil.showToast(object.getString("info"));
                } else {
                    ToastUtil.showToast("图片上传成功");
                    // After a successful upload the whole list is reloaded, so the new picture
                    // comes from the server data.
                    loadData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                logResponse(statusCode, headers, null);
                ToastUtil.showToast("图片上传失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                ToastUtil.showToast("图片上传失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imagePicker stays null until the first permitted tap, so results before that go only to
        // super.
        if (imagePicker != null){
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
