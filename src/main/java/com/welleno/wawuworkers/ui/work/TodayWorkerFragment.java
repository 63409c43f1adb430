/*
 * Shows the logged-in foreman's work for one date in a pull-to-refresh list and lets photos be
 * attached to its standard items. onCreateView builds the views and the collapsible project
 * header. onActivityCreated reads the user, sets the date to today, wires the adapter and starts
 * loadTodayWork. A successful load keeps only the first order, stores its orderId and chains
 * loadOrderHead, which fills the header and sets headData, the value that toggleProjectCard
 * checks. A photo request from the adapter goes through onAddImage and the ImagePickerDialog to
 * uploadPhoto, and onActivityResult passes results back to the picker.
 */
package com.welleno.wawuworkers.ui.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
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
import com.welleno.wawuworkers.bean.WorkInfoBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.work.adapter.StandardAdapter;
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
 * 今日排工
 */
public class TodayWorkerFragment extends Fragment implements StandardAdapter.OnAddImageListener {

    /**
     * Produces zero-padded dates such as "2016-02-24", the form sent as the request's date
     * parameter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private PullToRefreshListView pullListView;
    private StandardAdapter adapter;
    private String date;
    private MultiStateView stateView;
    private User user;

    /**
     * Set from the first order of a successful today-work load and 0 before that; loadOrderHead
     * and getOrderId read it.
     */
    private int orderId;
    private View headerView;
    private TextView addressText;
    private TextView managerText;
    private TextView workerText;
    private TextView contentText;
    /**
     * Stays null until an order-head response parses, so the header can only be expanded after
     * that.
     */
    private WorkInfoBean headData;
    private View proCardView, proDetailView;

    /**
     * Created on the first onAddImage call and reused for later calls.
     */
    private ImagePickerDialog imagePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the header is attached separately in initHeader.
        View view = inflater.inflate(R.layout.fragment_work_child, null);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        stateView.setEmptyHint("没有排工，今日休息");
        // Retry switches the screen back to loading before it requests again.
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
                loadTodayWork();
            }
        });
        // Must run after pullListView is found, since initHeader adds the header to its list view.
        initHeader();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadTodayWork reads the id and token from this user outside test mode, so setDate
        // depends on this step having run.
        user = MyApp.getInstance().readUser();
        date = dateFormat.format(new Date());
        // Only pulling from the start is enabled, which is why onPullUpToRefresh is empty.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTodayWork();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        adapter = new StandardAdapter(getActivity());
        // Registers this fragment so add-image taps in the list reach onAddImage.
        adapter.setListener(this);
        pullListView.setAdapter(adapter);

        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        loadTodayWork();
    }

    private void initHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.head_today_worker_list, null);
        proCardView = headerView.findViewById(R.id.ll_pro_card);
        proDetailView = headerView.findViewById(R.id.ll_pro_detail);
        addressText = (TextView) headerView.findViewById(R.id.tv_pro_address);
        managerText = (TextView) headerView.findViewById(R.id.tv_pro_manager);
        workerText = (TextView) headerView.findViewById(R.id.tv_pro_worker);
        contentText = (TextView) headerView.findViewById(R.id.tv_pro_content);
        // The header starts collapsed; tapping the card expands it and tapping the detail
        // collapses it.
        toggleProjectCard(false);
        proCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProjectCard(true);
            }
        });
        proDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProjectCard(false);
            }
        });
        // Added as a non-selectable header, so taps on it do not fire list item clicks.
        pullListView.getListView().addHeaderView(headerView, null, false);

    }

    /**
     * Expanding is refused with a "loading, please wait" toast while headData is null, and the
     * card stays shown. Collapsing always works.
     */
    private void toggleProjectCard(boolean show) {
        if (show) {
            if (headData == null) {
                ToastUtil.showToast("正在加载数据，请等待...");
                return;
            }
            proCardView.setVisibility(View.GONE);
            proDetailView.setVisibility(View.VISIBLE);
            return;
        }
        proCardView.setVisibility(View.VISIBLE);
        proDetailView.setVisibility(View.GONE);
    }

    /**
     * Replaces the date and reloads right away, with no loading state set first.
     */
    public void setDate(String date) {
        this.date = date;
        loadTodayWork();
    }

    /**
     * Picks the URL and credentials by AppConfig.testMode, then posts. On success it shows only
     * the first returned order's status and standards; an empty list shows the empty state.
     */
    private void loadTodayWork() {
        String url = AppConfig.ApiUrls.orderTodayWorkAlt;
        RequestParams params = new RequestParams();
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/today-work";
            params.put("foremanId", 11);
            params.put("token", "YOUR_TEST_TOKEN");
            params.put("tokenId", 11);
        } else {
            params.put("foremanId", user.getId());
            params.put("token", user.getToken());
            params.put("tokenId", user.getTokenId());
            params.put("date", date);
        }
        // Added after the branch, so the date goes out in both modes.
        params.put("date", date);


        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.log("onSuccess");
                logResponse(statusCode, headers, response);
                // Ends the pull animation before parsing, so it stops whichever branch follows.
                pullListView.onRefreshComplete();

                com.alibaba.fastjson.JSONObject ret = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean isSuccess = ret.getBoolean("success");
                if (!isSuccess) {
                    stateView.setErrorHint(ret.getString("info"));
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    pullListView.onRefreshComplete();
                } else {
                    // The "list" field holds a JSON array string, parsed into TodayWorkBean
                    // objects.
                    List<TodayWorkBean> works = JSONArray.parseArray(ret.getString("list"), TodayWorkBean.class);
                    // An empty list, or a null first entry, shows the empty state with the "no
                    // work, rest today" hint set in onCreateView.
                    if (UiUtil.isEmpty(works) || works.get(0) == null) {
                        stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                        return;
                    }
                    // orderId is stored before loadOrderHead is called because that request reads
                    // it.
                    orderId = works.get(0).id;
                    loadOrderHead();
                    adapter.setCurrentStatus(works.get(0).itemState);
                    adapter.setItems(works.get(0).standards);
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Logger.log("onFailure:" + statusCode + "," + headers
                        + "," + response);
                pullListView.onRefreshComplete();
                // A null hint is set on network failure, replacing any server message from an
                // earlier failed load.
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                pullListView.onRefreshComplete();
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);

            }
        });
    }

    /**
     * Posts orderId and date. A successful response has its "message" field parsed into headData
     * and shown in the four header text views. Failures are only logged, and headData keeps its
     * previous value.
     */
    private void loadOrderHead() {
        String url = AppConfig.ApiUrls.orderHead;
        RequestParams params = new RequestParams();
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/order-head";
            params.put("orderId", 21);
            params.put("date", "2016-2-24");
        } else {
            params.put("orderId", orderId);
            params.put("date", date);
        }

        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.log("getHeadData onSuccess");
                logResponse(statusCode, headers, response);

                com.alibaba.fastjson.JSONObject ret = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean isSuccess = ret.getBoolean("success");
                if (!isSuccess) {
                    // A failure flag here puts the whole screen in the error state, hiding the
                    // list that loadTodayWork just filled.
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    return;
                }
                headData = com.alibaba.fastjson.JSONObject.parseObject(ret.getString("message"),
                        WorkInfoBean.class);
                // A null parse leaves the header text as it was.
                if (headData == null) {
                    return;
                }
                addressText.setText(headData.addressStr);
                managerText.setText(headData.executive.name);
                workerText.setText(headData.workers);
                contentText.setText(headData.workContent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Logger.log("getHeadData onFailure:" + statusCode + "," + headers
                        + "," + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                Logger.log("getHeadData onFailure:");

            }
        });
    }

    /**
     * Logs the status code, the headers array reference, and either the body or a note that it is
     * null.
     */
    public void logResponse(int statusCode, Header[] headers,
                            JSONObject response) {
        if (response == null) {
            Logger.log("statusCode:" + statusCode + "\n,headers:" + headers
                    + "\n" + "response is null");
            return;
        }
        Logger.log("statusCode:" + statusCode + "\n,headers:" + headers
                + "\n" + "response:" + response.toString());
    }

    @Override
    public void onAddImage(final int position) {
        if (imagePicker == null) {
            imagePicker = new ImagePickerDialog(getActivity());
            imagePicker.setFragment(TodayWorkerFragment.this);
            imagePicker.setSelectListener(new ImagePickerDialog.ImageSelectListener() {
                @Override
                public void onImagesSelected(List<String> list) {
                    // Only the first selected path is uploaded; an empty selection is only logged.
                    if (!UiUtil.isEmpty(list)) {
                        Logger.log("图片获取ok");
                        uploadPhoto(list.get(0), position);
                    } else {
                        Logger.log("图片获取失败");
                    }
                }
            });
        }
        imagePicker.show();
    }

    /**
     * Sends the selected standard item's id and the image file as a multipart post. Test mode
     * changes only the URL.
     */
    private void uploadPhoto(String path, int position) {
        String url = AppConfig.ApiUrls.orderModRealPic;
        RequestParams params = new RequestParams();
        StandarBean bean = adapter.getItem(position);

        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/mod-realPic";
        }
        params.put("id", bean.id);
        // If the file is missing, the stack trace is printed and the request is still sent without
        // realPic.
        try {
            params.put("realPic", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log("params:" + params);
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject ret = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = ret.getBoolean("success");
                if (!success) {
                    ToastUtil.showToast(ret.getString("info"));
                    return;
                }
                // Success is only reported with a toast; the adapter's items are not refreshed
                // here.
                ToastUtil.showToast("图片上传成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                logResponse(statusCode, headers, null);
                ToastUtil.showToast("图片上传失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                ToastUtil.showToast("图片上传失败");
            }
        });
    }

    /**
     * Returns 0 until a today-work load has succeeded.
     */
    public int getOrderId() {
        return orderId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the picker first, so it can handle the request codes it started.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
        // A successful result with request code 17 and data only logs its "time" extra.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && data != null) {
            Logger.log("chooseTime:" + data.getStringExtra("time"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
