/*
 * Shows one foreman's profile header and a paged list of their projects inside a pull-to-refresh
 * scroll view; tapping a project opens ProjectDetailActivity. onCreate reads foremanId, builds
 * views and listeners, then loads the first page. Pulling down restarts from firstIndex with an
 * empty list, and pulling up requests the next page while hasMore is set. loadData's callback
 * appends results and calls showData, which refreshes the adapter, ends the refresh and fills the
 * header only on the first load. startIndex, hasMore and projects are shared by the listeners and
 * the callback.
 */
package com.welleno.wawuworkers.ui.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.ListView4ScrollView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshScrollView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.PersonalProjectAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.PersonalProject;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.my_pro.ProjectDetailActivity;
import com.welleno.wawuworkers.util.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ManagerAllProjectActivity extends BaseActivity {

    private TextView titleView;
    private PullToRefreshScrollView scrollView;
    private ListView4ScrollView listView;
    private PersonalProjectAdapter adapter;
    private CircleImageView headerView;
    private TextView tagView;
    private TextView nameView;
    private TextView orderCountView;

    /**
     * Backing list shared with PersonalProjectAdapter; the item click handler indexes into it
     * directly, so it must match what the adapter shows.
     */
    private List<PersonalProject> projects = new ArrayList<PersonalProject>();

    private User foreman;
    private int foremanId;

    /**
     * Offset of the next page request. It advances by pageSize - 1, not pageSize, because each
     * full page holds back its last item.
     */
    private int startIndex = 0;
    /**
     * Offset of the first page. Pull-down resets startIndex to it, and failures never roll back
     * below it.
     */
    private int firstIndex = 0;
    private int pageSize = 10;
    /**
     * Cleared when a page comes back short or empty. While false, pull-up sends no request and
     * only ends the refresh animation after 2 seconds.
     */
    private boolean hasMore = true;
    /**
     * Stays true until the first showData, which alone fills the foreman header.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_all_project);

        // A missing extra yields foremanId 0, which is still sent to the server.
        foremanId = getIntent().getIntExtra("foremanId", 0);
        initViews();
        initListeners();
        loadData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.TitleTv);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.PSV);
        // BOTH enables pull-down refresh and pull-up paging on the same view.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        headerView = (CircleImageView) findViewById(R.id.HeaderIv);
        tagView = (TextView) findViewById(R.id.TagTv);
        nameView = (TextView) findViewById(R.id.NameTv);
        orderCountView = (TextView) findViewById(R.id.OrderCountTv);
        listView = (ListView4ScrollView) findViewById(R.id.L4S);

        adapter = new PersonalProjectAdapter(this, projects);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The project id is the only extra handed to the detail screen.
                intent.putExtra("projectId", projects.get(position).getId());
                intent.setClass(ManagerAllProjectActivity.this, ProjectDetailActivity.class);
                startActivity(intent);
            }
        });


        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the request empties the list at once, so the
                // reload rebuilds it from the first page.
                startIndex = firstIndex;
                projects.clear();
                adapter.notifyDataSetChanged();

                scrollView.setRefreshing(true);

                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (hasMore) {
                    // With pageSize 10 the offset moves by 9. A page of 10 shows items 0 to 8 and
                    // holds back the tenth, which becomes the first item of the next request at
                    // offset 9.
                    startIndex += pageSize - 1;

                    scrollView.setRefreshing(true);

                    loadData();
                } else {
                    // No request is sent, so the refresh started by the gesture is ended after a
                    // 2-second delay instead of by showData.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 加载完毕后调用此方法
                            scrollView.onRefreshComplete();
                        }
                    }, 2000);
                }
            }
        });
    }

    public void loadData() {

        RequestParams params = new RequestParams();
        params.put("foremanId", foremanId);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        ApiClient.post(AppConfig.ApiUrls.foremanManagerDetail, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The loopj JSON is re-parsed with fastjson so fields can be mapped onto User and
                // PersonalProject.
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.toString());
                boolean success = json.getBoolean("success");

                if (!success) {
                    Toast.makeText(ManagerAllProjectActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The foreman is re-read from every response, though showData uses it only on the
                // first load.
                foreman = json.getObject("foreman", User.class);

                // Projects come from the projectName field, parsed as an array of PersonalProject.
                List<PersonalProject> projectList = com.alibaba.fastjson.JSONObject.
                        parseArray(json.getString("projectName"), PersonalProject.class);


                // On a page starting at 0, held entries that equals() matches to incoming ones are
                // dropped first, so they are not listed twice.
                if (startIndex == 0 && projectList != null) {
                    projects.removeAll(projectList);
                }

                if (startIndex == firstIndex && projectList != null && projectList.size() == 0) {
                    Toast.makeText(ManagerAllProjectActivity.this, "没有数据了~", Toast.LENGTH_SHORT).show();
                }

                // A null or empty page ends paging: hasMore goes false, and showData still runs so
                // the refresh animation stops.
                if (projectList == null || projectList.size() == 0) {
                    Toast.makeText(ManagerAllProjectActivity.this, "没有数据了~", Toast.LENGTH_SHORT).show();
                    hasMore = false;
                    showData();
                } else {
                    // Only a page larger than pageSize - 1 keeps paging open. Its last item is
                    // removed from the shown list because the next request fetches it again.
                    if (projectList.size() > pageSize - 1) {//说明有下一页，如果正好够，也需要在调用一次，看看有没有下一页
                        projects.addAll(projectList);
                        projects.remove(projects.size() - 1);
                        hasMore = true;
                        showData();
                    } else {
                        // A page of pageSize - 1 or fewer items is the last one, so everything is
                        // shown and paging stops.
                        projects.addAll(projectList);
                        showData();
                        hasMore = false;
                    }
                }
            }

            @Override
            @SuppressLint("ShowToast")
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads do the same work, one for a non-JSON body and one for a
                // JSON error body. Each ends the refresh, steps the offset back and shows a toast.
                // A failed request at offset 9 moves it back to 0, so the next pull-up asks for
                // offset 9 again.
                scrollView.onRefreshComplete();
                if (startIndex != firstIndex) startIndex -= pageSize - 1; // the failed page is asked for again
                Toast.makeText(ManagerAllProjectActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                scrollView.onRefreshComplete();
                if (startIndex != firstIndex) startIndex -= pageSize - 1; // the failed page is asked for again
                Toast.makeText(ManagerAllProjectActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reassigns the same list to the adapter, notifies it, and always ends the refresh animation.
     */
    private void showData() {
        adapter.setProjects(projects);
        adapter.notifyDataSetChanged();

        scrollView.onRefreshComplete();

        if (firstLoad) {
            ScrollView scroll = scrollView.getRefreshableView();
            // Scrolls the refreshable view back to its top once, on the first load.
            scroll.smoothScrollTo(0, -20);
            firstLoad = false;

            // The header is filled from foreman only here, so it reflects the first successful
            // response.
            String headUrl = AppConfig.ApiUrls.imageHost + foreman.getHeadPic() + "@200w_200h_1e_1c_75Q.jpg";
            ImageLoader.loadImage(this, headUrl, headerView, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);

            orderCountView.setText("已接订单:" + foreman.getSumNum());
            nameView.setText(foreman.getName());

            titleView.setText(foreman.getName());

            // tagView is shown only when the foreman's state is 1.
            if (foreman.getState() == 1) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
    }
}
