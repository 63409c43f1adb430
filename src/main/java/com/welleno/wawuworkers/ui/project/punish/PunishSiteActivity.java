/*
 * Lists the punishments recorded for one site order and sums them in a summary line. start()
 * passes the order id and project name. onCreate shows an add button only to users of type 8 and
 * wires the list; initData then shows the loading state and runs the first load through
 * onPullDownToRefresh. That same method serves pull-down and the error view's retry, and each call
 * replaces the whole list rather than paging. Pull-up is not enabled and its handler does nothing.
 * Tapping a row opens its detail page with that row's bean.
 */
package com.welleno.wawuworkers.ui.project.punish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.PunishInfoBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.PunishListAdapter;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

//工地处罚
public class PunishSiteActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private TextView projectNameText;
    private TextView punishDescText;
    private MultiStateView multiStateView;

    private PunishListAdapter punishAdapter;

    private int orderId;
    private String projectName;

    /**
     * Both totals are recomputed on each successful load and count only entries with a positive
     * amount.
     */
    private int punishCount = 0;
    private float totalMoney = 0.00f;

    private User currentUser;

    public static void start(Context context, int orderId, String projectName) {
        Intent starter = new Intent(context, PunishSiteActivity.class);
        //工地ID
        starter.putExtra("orderId", orderId);
        //工地名称
        starter.putExtra("proName",projectName);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oubish_site);
        currentUser = MyApp.getInstance().readUser();
        setTitleText("处罚列表");

        // The add button appears only for type 8 users; it is not shown to other types or when no
        // user is stored.
        if(currentUser != null && currentUser.getType() == 8){
            setRightText("添加处罚", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // orderId is filled in initData during onCreate, before this button can be
                    // tapped; this page does not reload on return, so a new entry appears after
                    // the next pull-down.
                    AddPunishActivity.start(PunishSiteActivity.this,orderId);
                }
            });
        }

        initBackButton();

        projectNameText = (TextView)findViewById(R.id.tv_project_name);
        punishDescText = (TextView)findViewById(R.id.tv_punish_desc);
        multiStateView = (MultiStateView)findViewById(R.id.multiStateView);
        // 1：错误状态视图
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(listView);
            }
        });

        listView = (PullToRefreshListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled, so onPullUpToRefresh is not triggered.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        initData();

    }

    private void initData(){
        orderId = getIntent().getIntExtra("orderId",0);
        projectName = getIntent().getStringExtra("proName");
        projectNameText.setText(projectName);
        punishAdapter = new PunishListAdapter(this);
        listView.setAdapter(punishAdapter);

        // 3：加载中
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        onPullDownToRefresh(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of adapter indexes, hence position - 1; a null item opens
        // nothing.
        PunishInfoBean punishInfoBean = punishAdapter.getItem(position-1);
        if(punishInfoBean != null){
            Logger.log(punishInfoBean.toString());
            PunishDetailActivity.start(this,punishInfoBean);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String url = AppConfig.ApiUrls.orderListPunishments;

        RequestParams params = new RequestParams();
        // Test mode queries a fixed order id instead of the one passed in.
        if(AppConfig.testMode){
            params.put("orderId","16");
        }else{
            params.put("orderId",orderId);
        }

        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);

                com.alibaba.fastjson.JSONObject jObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = jObj.getBoolean("success");
                // A reply with success false shows the server's info text in the error view.
                if(!success){
                    multiStateView.setErrorHint(jObj.getString("info"));
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    listView.onRefreshComplete();
                }else{
                    // The entries arrive under the message key.
                    List<PunishInfoBean> punishList = JSONArray.parseArray(jObj.getString("message"),PunishInfoBean.class);
                    // The totals are reset before summing so that repeated refreshes do not
                    // accumulate. Example: amounts 50, 0 and 20.5 give a count of 2 and a total of
                    // 70.5, shown as 2次总共70.5元.
                    punishCount = 0;
                    totalMoney = 0.00f;
                    if(punishList != null && punishList.size() > 0){
                        for(PunishInfoBean punishInfoBean : punishList){
                            if(punishInfoBean.punishMoney>0) {
                                punishCount++;
                                totalMoney += punishInfoBean.punishMoney;
                            }
                        }
                        punishDescText.setText(punishCount + "次总共" + totalMoney + "元");
                        // setItems replaces the adapter's contents with this response.
                        punishAdapter.setItems(punishList);
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    }else{
                        // An empty list names the project in the empty view.
                        multiStateView.setEmptyHint(projectName + "没有处罚信息");
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    }
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                multiStateView.setErrorHint(null);
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);

                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listView.onRefreshComplete();

                multiStateView.setErrorHint(null);
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


}
