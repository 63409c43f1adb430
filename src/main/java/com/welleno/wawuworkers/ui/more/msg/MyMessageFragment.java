/*
 * Lists notices page by page inside a SysNoticeActivity, and updates the host's message count.
 * onCreateView loads the saved read records, builds the views, shows the loading state and calls
 * reload, which waits one second and then calls requestNotices. Pull-to-refresh and the retry
 * button call the same request. Responses are added to the notices list, which the adapter also
 * holds, and updateList picks the state view. The read records are shared with the adapter and
 * saved back each time the fragment stops.
 */
package com.welleno.wawuworkers.ui.more.msg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.NoticeAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.MessageReadBean;
import com.welleno.wawuworkers.bean.Notice;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageFragment extends Fragment {

    NoticeAdapter noticeAdapter;
    PullToRefreshListView listView;
    private MultiStateView stateView;
    private SysNoticeActivity activity;
    private  MessageReadBean readBean;

    /**
     * Same instance the adapter holds; each full page adds 9 rows.
     */
    List<Notice> notices=new ArrayList<Notice>();

    private int startIndex = 0;
    private int pageStart = 0;
    private int pageSize =10;
    private boolean hasMore = true;
    /**
     * Unread notices counted on the last page received.
     */
    private int unreadCount = 0;
    /**
     * Stays true until an unread count above zero has been reported once.
     */
    private boolean firstLoad=true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SysNoticeActivity or this cast throws; requestNotices reports unread
        // counts to it.
        activity=(SysNoticeActivity) getActivity();
        // Loaded once for each view created and shared with the adapter; onStop saves this same
        // object back.
        readBean=MessageReadBean.readObject(getActivity());
        View view = inflater.inflate(R.layout.fragment_notice, null);
        initViews(view);
        initListeners();
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        reload();
        return view;
    }


    private void initViews(View view) {
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
        listView=(PullToRefreshListView)view.findViewById(R.id.PRL);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        noticeAdapter=new NoticeAdapter(getActivity(),notices);
        noticeAdapter.setReadRecord(readBean);
        listView.setAdapter(noticeAdapter);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the rows now makes a failed reload end in the error view rather than in
                // old content.
                startIndex= pageStart;
                notices.clear();
                noticeAdapter.notifyDataSetChanged();
                listView.setRefreshing(true);
                requestNotices();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


                if (hasMore) {
                    // The offset is the number of rows shown, 9 per full page with pageSize 10, so
                    // a failed load is asked for again.
                    startIndex = notices.size();
                    listView.setRefreshing(true);
                    requestNotices();
                } else {
                    // Nothing is left to load, so the indicator is ended after 2 seconds.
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
    public void onStop() {
        super.onStop();
        // Saves the read records shared with the adapter each time the fragment stops.
        MessageReadBean.saveObject(getActivity(), readBean);
    }
    public  void reload() {


        loadDelayed();

    }

    /**
     * Both the first load and retry wait one second here before the request is sent.
     */
    private void loadDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestNotices();
            }
        }, 1000);
        }

    public void requestNotices() {
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        String url = AppConfig.ApiUrls.afficheList;
        // testMode switches to a fixed test endpoint for the notice list.
        if (AppConfig.testMode)
            url = "http://192.168.0.170:8080/api/affiche/list-affiche";

        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.log("response:" + response.toString());
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());

                if (!jsonObject.getBoolean("success")) {
                    stateView.setErrorHint(jsonObject.getString("info"));
                    updateList(true);
                } else {

                    List<Notice> list = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("list"), Notice.class);

                   // Offset 0 replaces the rows instead of adding to them.
                   if (startIndex == 0) {
                        notices.removeAll(notices);
                    }

                    // An empty page stops paging and leaves the unread count and the host
                    // untouched.
                    if (list == null || list.size() == 0) {
                        hasMore = false;
                        updateList(false);
                    } else if (list.size() > pageSize-1) {

                        // Full page: 10 rows arrive, the last is dropped and 9 are kept. The next
                        // offset equals notices.size(), so the dropped row comes first on the next
                        // page.
                        notices.addAll(list);
                        notices.remove(notices.size() - 1);

                        hasMore = true;
                        updateList(false);
                    } else {
                        // Unread counting runs only on a last page of 1 to 9 rows and counts only
                        // that page against readBean. For example, a page with 3 unread of 5
                        // reports 3 the first time; every later last page reports 0.
                        unreadCount=0;
                        for (Notice n:list
                             ) {if(!readBean.isRead(n.getId()))
                            unreadCount++;
                        }
                        if(firstLoad&&unreadCount>0)
                        {
                            firstLoad=false;
                            activity.setMsgCount(unreadCount);
                        }else activity.setMsgCount(0);
                        notices.addAll(list);
                        updateList(false);
                        hasMore = false;

                    }


                }
            }


            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures pass no hint, and updateList shows the error view only when no rows are
                // shown.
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
     * When empty, shows the error view after an error or the empty view otherwise, and the content
     * with rows. The refresh indicator is always ended.
     */
    private void updateList(boolean error) {
        if (notices.size() == 0) {
            if (error) {
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            } else {
                stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            }
        } else {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }


        // Hands the same list back before notifying, so the adapter shows the current rows.
        noticeAdapter.setNotices(notices);
        noticeAdapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

}
