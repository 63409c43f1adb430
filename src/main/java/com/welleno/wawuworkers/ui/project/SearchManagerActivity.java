/*
 * Shows a searchable, paged list of foremen fetched from the server, with a header line giving the
 * total and free counts. onCreate builds the views, wires the listeners and loads the first page.
 * Search, clear, pull-down and pull-up each set offset and hasMore and then call loadManagers,
 * which posts the optional name, startIndex and pageSize. The success handler appends rows to
 * managers, the list handed to InviteManagerAdapter, and refreshList redraws and stops the refresh
 * indicator. Each request asks for pageSize rows but shows at most pageSize - 1; a full reply is
 * taken as the sign that more rows exist.
 */
package com.welleno.wawuworkers.ui.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.InviteManagerAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Manager;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchManagerActivity extends BaseActivity {
    private EditText searchEt;
    private ImageView deleteIv;
    private TextView searchTv;

    private TextView managerNumTv;

    private PullToRefreshListView listView;
    private InviteManagerAdapter adapter;
    private List<Manager> managers = new ArrayList<>();
    /**
     * Sent as startIndex. It moves forward by pageSize - 1 per loaded page, so with pageSize 10
     * the requests start at 0, 9, 18 and so on.
     */
    private int offset = 0;    //数据从哪开始
    /**
     * Value that offset returns to on pull-down; the handlers also compare against it to tell the
     * first page from later ones.
     */
    private int firstOffset = 0;    //数据从哪开始
    private int pageSize = 10;
    /**
     * Set false once a reply has fewer than pageSize rows or none; pull-up then only closes the
     * indicator.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_manager);
        initViews();
        initListeners();
        // The first load runs with an empty search box, so it sends no name parameter.
        loadManagers();
    }

    private void initViews() {
        searchEt = (EditText) findViewById(R.id.SearchEt);
        deleteIv = (ImageView) findViewById(R.id.DeleteIv);
        searchTv = (TextView) findViewById(R.id.SearchTv);

        managerNumTv = (TextView) findViewById(R.id.ManagerNumTv);

        listView = (PullToRefreshListView) findViewById(R.id.PRL);

        adapter = new InviteManagerAdapter(this, managers);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListeners() {
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEt.setText("");
                // Removing the list from itself empties it, so the list is redrawn empty until the
                // reply arrives.
                managers.removeAll(managers);
                adapter.notifyDataSetChanged();
                offset = 0;
                hasMore = true;
                loadManagers();
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search restarts paging from the first page using the current text in the
                // box.
                managers.removeAll(managers);
                adapter.notifyDataSetChanged();
                offset = 0;
                hasMore = true;
                loadManagers();
            }
        });

        // 主管点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SearchManagerActivity.this, ManagerAllProjectActivity.class);
                // List positions run one ahead of indices into managers, so row position 1 opens
                // managers.get(0).
                intent.putExtra("foremanId", managers.get(position-1).getId());
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page and drops the loaded rows before asking
                // again.
                offset = firstOffset;
                managers.clear();
                adapter.notifyDataSetChanged();
                listView.setRefreshing(true);
                loadManagers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    // Advances by pageSize - 1, the number of rows a full page shows, so the row
                    // held back from the previous reply becomes the first row of this one.
                    offset = offset + (pageSize - 1);
                    listView.setRefreshing(true);
                    loadManagers();
                } else {
                    // With nothing left to load, no request is sent and the indicator is closed
                    // after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Call onRefreshComplete when the list has been refreshed.
                            listView.onRefreshComplete();
                        }
                    }, 2000);
                }
            }
        });
    }

    public void loadManagers(){
        RequestParams requestParams = new RequestParams();
        // An empty box sends no name parameter, so the request then carries no name filter.
        if(StringUtils.isNotEmpty(searchEt.getText().toString())) {
            requestParams.put("name", searchEt.getText().toString());
        }
        requestParams.put("startIndex", offset);
        requestParams.put("pageSize", pageSize);
        ApiClient.post(AppConfig.ApiUrls.foremanManagerList,requestParams,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.toString());
                if(!json.getBoolean("success")){
                    Toast.makeText(SearchManagerActivity.this,"获取列表失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Built as HTML so the count and freeNum values from the reply show in red.
                managerNumTv.setText(Html.fromHtml("当前<font color='#DF3736'>"+json.getInteger("count")+"</font>位主管,"+"<font color='#DF3736'>"+json.getInteger("freeNum")+"</font>位空闲"));
                List<Manager> list = com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), Manager.class);
                // On the first page, rows equal to the returned ones under Manager.equals are
                // removed first so they are not listed twice.
                if (offset == 0 && list != null) {
                    managers.removeAll(list);
                }
                if (offset == firstOffset && list != null && list.size() == 0) {
                    Toast.makeText(SearchManagerActivity.this,"没有数据了~",Toast.LENGTH_SHORT).show();
                }
                // A null or empty list ends paging; refreshList still runs so the refresh
                // indicator closes.
                if(list==null||list.size()==0){
                    Toast.makeText(SearchManagerActivity.this,"没有数据了~",Toast.LENGTH_SHORT).show();
                    hasMore = false;
                    refreshList();
                    return;
                }
                // A reply of pageSize rows or more means more exist: all rows are added and the
                // last is dropped, to be fetched again as the start of the next page. With
                // pageSize 10, a reply of 10 shows 9; a reply of 6 shows all 6 and stops paging.
                if (list.size() > pageSize - 1) {
                    managers.addAll(list);
                    managers.remove(managers.size() - 1);
                    hasMore = true;
                    refreshList();
                } else {
                    managers.addAll(list);
                    refreshList();
                    hasMore = false;
                }
            }
            @Override
            @SuppressLint("ShowToast")
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads do the same work: close the indicator, undo a pull-up's
                // offset step and report the error.
                listView.onRefreshComplete();
                if (offset != firstOffset) offset -= pageSize - 1;    // the failed page is asked for again
                Toast.makeText(SearchManagerActivity.this,"获取列表失败",Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listView.onRefreshComplete();
                if (offset != firstOffset) offset -= pageSize - 1;    // the failed page is asked for again
                Toast.makeText(SearchManagerActivity.this,"获取列表失败",Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Hands the list to the adapter, redraws and closes the pull-to-refresh indicator; every
     * non-error path of the success handler ends here.
     */
    private void refreshList() {
        adapter.setManagers(managers);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }



}
