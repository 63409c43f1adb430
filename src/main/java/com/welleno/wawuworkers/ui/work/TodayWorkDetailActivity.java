/*
 * Shows the acceptance standards of one order, passed in through the intent by start, under a
 * collapsible project header whose details are fetched from the server. onCreate reads the user,
 * order id and standards, then builds the header and the list. initList starts loadHead, which
 * fills headDetail and the header text views. For users of type 7, tapping add on a standard opens
 * an image picker. The first chosen image is uploaded for that standard, and on success the local
 * path is written into the standard's realPic so the row redraws without a reload.
 */
package com.welleno.wawuworkers.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.dialog.ImagePickerDialog;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.StandarBean;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 今日工作详情
 */
public class TodayWorkDetailActivity extends BaseActivity implements StandardAdapter.OnAddImageListener {

    /**
     * Pull-to-refresh is disabled in onCreate, so this serves as a plain list with a header.
     */
    private PullToRefreshListView listView;
    private MultiStateView stateView;

    /**
     * proCardView and proDetailView are alternate header layouts; showDetail keeps exactly one of
     * them visible.
     */
    private View headerView, proCardView, proDetailView;
    private TextView addressView, managerView, workersView, contentView;

    private StandardAdapter adapter;

    /**
     * Deserialized from the intent and handed to the adapter; a successful upload edits items of
     * this list in place.
     */
    private ArrayList<StandarBean> standards;
    private int orderId;

    private ImagePickerDialog imagePicker;
    private User user;

    /**
     * Stays null until loadHead succeeds; while it is null, showDetail refuses to expand the
     * header.
     */
    private WorkInfoBean headDetail;

    /**
     * The standards go in as a Serializable extra, so StandarBean items must be serializable.
     * onCreate reads them back under the same "orderId" and "data" keys.
     */
    public static void start(Context context, int orderId, ArrayList<StandarBean> standards){
        Intent intent = new Intent(context, TodayWorkDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("data", standards);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_detail);
        setTitleText("今日工作详情");
        initBackButton();
        user = MyApp.getInstance().readUser();
        // A missing extra yields order id 0.
        orderId = getIntent().getIntExtra("orderId", 0);
        // Unchecked cast; the list is null if the extra is absent, and the adapter then receives
        // null.
        standards = (ArrayList<StandarBean>) getIntent().getSerializableExtra("data");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        stateView = (MultiStateView) findViewById(R.id.multiStateView);
        // The header is added before initList sets the adapter; on older Android ListView
        // versions, adding a header after setAdapter throws.
        initHeader();
        initList();
    }

    private void initHeader(){
        headerView = LayoutInflater.from(self).inflate(R.layout.head_today_worker_list, null);
        proCardView = headerView.findViewById(R.id.ll_pro_card);
        proDetailView = headerView.findViewById(R.id.ll_pro_detail);
        addressView = (TextView) headerView.findViewById(R.id.tv_pro_address);
        managerView = (TextView) headerView.findViewById(R.id.tv_pro_manager);
        workersView = (TextView) headerView.findViewById(R.id.tv_pro_worker);
        contentView = (TextView) headerView.findViewById(R.id.tv_pro_content);
        // The header starts collapsed, showing the card layout.
        showDetail(false);
        proCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(true);
            }
        });
        proDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(false);
            }
        });
        // Passing false for isSelectable keeps header taps from acting as list item clicks.
        listView.getListView().addHeaderView(headerView, null, false);
    }

    private void initList(){
        adapter = new StandardAdapter(this);
        adapter.setListener(this);
        adapter.setItems(standards);
        listView.setAdapter(adapter);
        // Content is shown at once because the standards came with the intent; only the header
        // loads asynchronously.
        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        loadHead();
    }

    /**
     * Expanding before headDetail has loaded shows a wait toast and leaves the card visible.
     * Collapsing always works.
     */
    private void showDetail(boolean isDetail){
        if (isDetail){
            if (headDetail == null){
                ToastUtil.showToast("正在加载数据，请等待...");
                return;
            }
            proCardView.setVisibility(View.GONE);
            proDetailView.setVisibility(View.VISIBLE);
        }else{
            proCardView.setVisibility(View.VISIBLE);
            proDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the project header for this order, using AppConfig.selectedDay rather than a date from
     * the intent. On failure it only logs, so the detail view cannot be opened.
     */
    private void loadHead() {
        String url = AppConfig.ApiUrls.orderHead;
        RequestParams params = new RequestParams();
        // In test mode a fixed order id and date are sent instead of this order's values.
        if (AppConfig.testMode) {
            url = "http://192.168.0.170:8080/api/order/order-head";
            params.put("orderId", 21);
            params.put("date","2016-2-24");
        }else{
            params.put("orderId", orderId);
            params.put("date", AppConfig.selectedDay);
        }
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.log("getHeadData onSuccess");
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!object.getBoolean("success")) {
                    // A false success flag switches the whole state view to error, hiding the
                    // standards that are already listed.
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                } else {
                    // "message" carries the header object as JSON text, which is parsed into
                    // WorkInfoBean.
                    headDetail = com.alibaba.fastjson.JSONObject.parseObject(object.getString("message"), WorkInfoBean.class);
                    if (headDetail != null){
                        addressView.setText(headDetail.addressStr);
                        // Without an executive the manager text keeps its layout default.
                        if (headDetail.executive != null){
                            managerView.setText(headDetail.executive.name);
                        }
                        workersView.setText(headDetail.workers);
                        contentView.setText(headDetail.workContent);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Logger.log("getHeadData onFailure:" + statusCode + "," + headers.toString() + "," + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                Logger.log("getHeadData onFailure:");
            }
        });
    }

    @Override
    public void onAddImage(final int position) {
        if (user.getType() != 7){
            return;
        }
        // Kept in the field so onActivityResult can forward the picker's activity result to it.
        imagePicker = new ImagePickerDialog(self);
        imagePicker.setSelectListener(new ImagePickerDialog.ImageSelectListener() {
            @Override
            public void onImagesSelected(List<String> paths) {
                if (UiUtil.isEmpty(paths)) {
                    Logger.log("图片获取失败");
                } else {
                    Logger.log("图片获取ok");
                    uploadPhoto(paths.get(0), position);
                }
            }
        });
        imagePicker.show();
    }

    private void uploadPhoto(final String realPath, final int position) {
        String url = AppConfig.ApiUrls.orderModRealPic;
        RequestParams params = new RequestParams();
        // position is the adapter position of the tapped standard; its id identifies the standard
        // to the server.
        final StandarBean bean = adapter.getItem(position);
        if (AppConfig.testMode){
            url = "http://192.168.0.170:8080/api/order/mod-realPic";
        }
        params.put("id", bean.id);
        params.put("orderId", orderId);
        try {
            // If the file is not found, the stack trace is printed and the request is still sent
            // without realPic.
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
                    // 图片地址设置
                    StandarBean bean = adapter.getItem(position);
                    bean.realPic = realPath;
                    // Redraws the rows so the new realPic appears without another request.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                // Passes null so logResponse records that there was no JSON body.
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
        // imagePicker is null until the first permitted tap; the result is forwarded to it before
        // super handles it.
        if (imagePicker != null){
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
