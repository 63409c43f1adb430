/*
 * Shows a paged list of material orders that can be narrowed by site and by material category.
 * onCreate reads the user and then reloadAll sends two requests back to back: loadFilters for the
 * filter options and loadOrders for the first page. The filter tabs, the dialogs, pull-to-refresh
 * and the retry button all change the shared fields startIndex, hasMore, projectId and
 * materialType before calling loadOrders. Its handler appends to the orders list, which the
 * adapter also holds, and passes control to updateList to pick the state view.
 */
package com.welleno.wawuworkers.ui.more.material;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.dialog.MaterialScreenDialog;
import com.welleno.view.dialog.ProjectScreenDialog;
import com.welleno.view.dialog.SortDialog;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.MaterialOrderAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.MaterialOrder;
import com.welleno.wawuworkers.bean.MaterialScreen;
import com.welleno.wawuworkers.bean.ProjectScreen;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaterialOrderListActivity extends BaseActivity implements View.OnClickListener {
    private TextView allTab;
    private TextView siteTab;
    private TextView materialTab;
    private PullToRefreshListView listView;
    private MaterialOrderAdapter orderAdapter;

    private User user;
    private MultiStateView stateView;
    private ProjectScreenDialog projectDialog;
    private MaterialScreenDialog materialDialog;
    /**
     * Handed to the adapter as the same instance, so every change shows only after
     * notifyDataSetChanged, which updateList calls; each full page adds 9 rows.
     */
    private List<MaterialOrder> orders=new ArrayList<>();
    /**
     * Filled by loadFilters with the "all" entry first. The dialogs are built around these same
     * list instances, and loadFilters refills them in place rather than replacing them.
     */
    List<ProjectScreen> projectScreens=new ArrayList<>();
    List<MaterialScreen> materialScreens=new ArrayList<>();
    /**
     * -1 means no site filter, and loadOrders then leaves the site parameter out.
     */
    private int projectId = -1;
    /**
     * The tab label doubles as the "no category" value: while materialType equals it, loadOrders
     * sends no materialType.
     */
    private String materialType = "按材料类别";



    /**
     * Offset of the next page request; 0 makes the success handler drop the current rows before
     * adding the new ones.
     */
    private int startIndex = 0;
    /**
     * Offset a pull-down refresh starts from.
     */
    private int pageStart = 0;
    /**
     * Rows asked for per request, one more than the rows kept, so the extra row shows that another
     * page exists.
     */
    private int pageSize =10;
    /**
     * Set from the size of the last page; while false, pull-up only hides the indicator.
     */
    private boolean hasMore = true;

    /**
     * Placeholder entries placed first in the filter lists; their id -1 and label match the
     * defaults of projectId and materialType, so picking one clears that filter.
     */
    private ProjectScreen allProject = new ProjectScreen();
    private MaterialScreen allMaterial = new MaterialScreen();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_order);

        setTitleText("材料订单");
        initBackButton();

        // loadFilters sends this user's id, so the user must be read before reloadAll runs.
        user = MyApp.getInstance().readUser();

        allProject.setId(-1);
        allProject.setProjectName("按工地");
        allMaterial.setMaterialType("按材料类别");

        initViews();
        initListeners();

        // The loading state stays up until the first response reaches updateList.
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        reloadAll();

    }

    private void initViews() {
        allTab = (TextView) findViewById(R.id.tv_all);
        siteTab=(TextView) findViewById(R.id.tv_site);
        materialTab= (TextView) findViewById(R.id.tv_material);
        listView = (PullToRefreshListView) findViewById(R.id.PTR);
        orderAdapter = new MaterialOrderAdapter(this, orders);
        listView.setAdapter(orderAdapter);
        // BOTH allows pull-down to reload from the start and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        stateView = (MultiStateView) findViewById(R.id.multiStateView);
        // Retry reruns both requests with whatever startIndex and filters are current, so the
        // filter lists are fetched again too.
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reloadAll();
                    }
                });
    }

    private void initListeners() {
        allTab.setOnClickListener(this);
        siteTab.setOnClickListener(this);
        materialTab.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of the orders list, so position 1 opens
                // orders.get(0); the order id and its site name go to the detail screen.
                MaterialOrderDetailActivity.start(self, orders.get(position - 1).getId(),orders.get(position - 1).getProjectName());
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the rows first lets updateList show the empty or error view if this
                // reload brings nothing back.
                startIndex = pageStart;
                orders.clear();
                orderAdapter.notifyDataSetChanged();

                listView.setRefreshing(true);
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


                if (hasMore) {
                    // The offset is the number of rows shown: with pageSize 10 it moves 0, 9, 18,
                    // the nine rows kept per full page, and a failed load is asked for again.
                    startIndex = orders.size();
                    listView.setRefreshing(true);
                    loadOrders();
                } else {
                    // With no more pages the indicator is still ended, but only after 2 seconds,
                    // so the pull-up visibly finishes.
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
    public void onBackPressed() {
        // Back closes an open filter dialog first and leaves the screen only when neither dialog
        // is showing.
        if (projectDialog != null && projectDialog.isShowing()) {
            projectDialog.dismiss();
        }else if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Puts both filters and their tab labels back to the defaults and reloads from offset
            // 0. The old rows stay on screen until the response reaches updateList.
            case R.id.tv_all:{
                siteTab.setText("按工地");
                materialTab.setText("按材料类别");
                projectId=-1;
                materialType="按材料类别";
                hasMore=true;
                orders.removeAll(orders);
                startIndex = 0;
                loadOrders();
            }
            break;
            case R.id.tv_site:
                showProjectFilter();
                break;
            case R.id.tv_material:
                showMaterialFilter();
                break;
            default:
                break;
        }
    }


    private void showProjectFilter() {

        // The tab toggles the dialog, so a second tap while it is open closes it.
        if (projectDialog != null && projectDialog.isShowing()) {
            projectDialog.dismiss();
        } else {
         // The dialog is built on first use and reused afterwards.
         if (projectDialog == null) {

                 projectDialog = new ProjectScreenDialog(this, "按工地",
                        projectScreens);
                projectDialog.setItemSelectListener(new SortDialog.ItemSelectListener() {

                    @Override
                    public void onItemSelected(int sort) {
                        // sort indexes projectScreens, so index 0 is the "all" entry with id -1
                        // and removes the site filter, while index 2 picks the second project the
                        // server sent.
                        projectId=projectScreens.get(sort).getId();
                        siteTab.setText(projectScreens.get(sort).getProjectName());

                        // Starts the filtered list over: the rows are dropped, offset 0 and
                        // hasMore are reset, and then the first page is requested.
                        orders.removeAll(orders);
                        startIndex = 0;
                        hasMore=true;
                        loadOrders();

                    }

                });
            }
            projectDialog.show();
        }
    }
    private void showMaterialFilter() {

        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        } else {
            if (materialDialog == null) {

                materialDialog = new MaterialScreenDialog(this, "按材料类别",
                        materialScreens);

                materialDialog.setItemSelectListener(new SortDialog.ItemSelectListener() {

                    @Override
                    public void onItemSelected(int sort) {
                        // Index 0 sets materialType back to the label value, so no category is
                        // sent.
                        materialType=materialScreens.get(sort).getMaterialType();
                        materialTab.setText(materialScreens.get(sort).getMaterialType());
                        orders.removeAll(orders);
                        startIndex = 0;
                        hasMore=true;
                        loadOrders();

                    }
                });
            }
            materialDialog.show();
        }
    }
    // 获取工地列表和材料类别筛选标签
    public void loadFilters() {
        // On success both filter lists are rebuilt. A reported failure or a network error only
        // shows a toast, and the lists keep their previous entries.
        RequestParams params = new RequestParams();
        params.put("foremanId", user.getId());
        ApiClient.post(AppConfig.ApiUrls.materialProjectAndType, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                if (!jsonObject.getBoolean("success")) {
                    Toast.makeText(MaterialOrderListActivity.this, "获取筛选标签失败", Toast.LENGTH_SHORT).show();
                } else {
                    List<ProjectScreen> projectList = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("projectList"), ProjectScreen.class);
                    // The "all" entry goes first even when the server sends no projects, so the
                    // dialog always offers a way to clear the filter. A retry loads them again, so
                    // the entries of the last load are dropped first.
                    projectScreens.clear();
                    projectScreens.add(allProject);
                    if (projectList == null || projectList.size() == 0) {
                    } else {
                        projectScreens.addAll(projectList);
                    }
                    List<MaterialScreen> typeList = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("typeList"), MaterialScreen.class);
                    materialScreens.clear();
                    materialScreens.add(allMaterial);

                    if (typeList == null || typeList.size() == 0) {
                    } else {
                        materialScreens.addAll(typeList);
                    }
                }
            }



            @Override
            @SuppressLint("ShowToast")
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MaterialOrderListActivity.this, "获取筛选标签失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MaterialOrderListActivity.this, "获取筛选标签失败", Toast. LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }
    // 分页获取材料订单列表
    public void loadOrders() {
        // Builds the page request from the shared paging and filter fields; a filter still at its
        // default is left out rather than sent.
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        if (projectId!=-1)
            params.put("orderId", projectId);
        if (!materialType.equals("按材料类别"))
            params.put("materialType", materialType);

        ApiClient.post(AppConfig.ApiUrls.materialOrderList, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                if (!jsonObject.getBoolean("success")) {
                    // The server's info text goes to the error view, which updateList shows only
                    // if no rows are on screen.
                    stateView.setErrorHint(jsonObject.getString("info"));
                    updateList(true);
                } else {

                    List<MaterialOrder> list = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("list"), MaterialOrder.class);

                    // Offset 0 means a fresh list, so rows from an earlier filter or load are
                    // dropped before the new page is added.
                    if (startIndex == 0) {
                        orders.removeAll(orders);
                    }

                    // An empty page ends paging, and updateList shows the empty view if no rows
                    // remain.
                    if (list == null || list.size() == 0) {
                        hasMore = false;
                        updateList(false);
                    } else if (list.size() > pageSize - 1) {

                        // A full page: with pageSize 10, 10 rows arrive, all are added and the
                        // last one is removed, leaving 9. The next pull-up asks from
                        // orders.size(), so the dropped row comes back first on the next page.
                        orders.addAll(list);
                        orders.remove(orders.size() - 1);

                        hasMore = true;
                        updateList(false);
                    } else {
                        // Fewer than 10 rows means this is the last page, so all of them are kept
                        // and hasMore turns false.
                        orders.addAll(list);
                        updateList(false);
                        hasMore = false;

                    }


                }
            }


            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network or HTTP failure passes no hint, and updateList shows the error view
                // only when the list is empty.
                stateView.setErrorHint(null);
                updateList(true);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                stateView.setErrorHint(null);
                updateList(true);
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        });
    }

    /**
     * Picks the state view from the row count. When the list is empty it shows the error view
     * after an error (the view holding the retry button) or the empty view otherwise, and the
     * content whenever rows exist. A failed later page therefore keeps the rows already shown. The
     * refresh indicator is always ended.
     */
    private void updateList(boolean error) {
        if (orders.size() == 0) {
            if (error) {
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            } else {
                stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            }
        } else {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }

        // Passes the same list again before notifying, so the adapter reads the current rows.
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }


    /**
     * Called at start-up and by retry. The two requests run independently and may finish in either
     * order.
     */
    private void reloadAll() {

        loadFilters();
        loadOrders();
    }
}
