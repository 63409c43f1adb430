/*
 * Shows one user's profile header above that user's posts in a paged pull-to-refresh list. The
 * user id comes from the "UserId" extra, and -1 makes loadPosts do nothing. startIndex is the
 * paging offset: refresh resets it to 0 and load-more adds pageSize. Each reply goes to
 * bindUserInfo, which fills the header, replaces the list on the first page or appends otherwise,
 * and turns load-more on or off by the page length.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welleno.view.XListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.NeighborDetialInfoBean;
import com.welleno.wawuworkers.bean.UserHomePagerBean;
import com.welleno.wawuworkers.bean.UserInfoBean;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.neighborhood.adapter.NeighborPostAdapter;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserAllPostActivity extends BaseActivity {
    /**
     * The adapter gets this list by reference, so adding to it and then calling refreshAdapter is
     * enough to show new posts.
     */
    private List<NeighborDetialInfoBean> postList = new ArrayList<>();

    /**
     * startIndex is the offset of the page being requested; for example, two load-mores after a
     * refresh make it 20.
     */
    private int startIndex = 0,pageSize = 10;
    XListView listView;
    private NeighborPostAdapter adapter;
    private int userId;

    private ImageView headImage;
    private TextView placeText;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        setTitleText("详细资料");
        initBackButton();

        // A missing extra gives -1, which loadPosts treats as no user and so sends no request.
        userId = getIntent().getIntExtra("UserId",-1);
        listView = (XListView) findViewById(R.id.id_xlv);
        initHeader();
    }

    private void initHeader() {
        View headview = getLayoutInflater().inflate(R.layout.activity_user_all_post_headview, null);
        headImage = (ImageView) headview.findViewById(R.id.iv_head);
        placeText = (TextView) headview.findViewById(R.id.tv_place);
        nameText = (TextView) headview.findViewById(R.id.tv_name);

        // The header is added before refreshAdapter sets the adapter; older Android list views
        // require that order.
        listView.addHeaderView(headview);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes bindUserInfo clear the old posts before adding the new
                // page.
                startIndex = 0;
                loadPosts();
            }
            @Override
            public void onLoadMore() {
                // The offset moves one page ahead; for example, 10 becomes 20.
                startIndex += pageSize;
                loadPosts();
            }
        });
        refreshAdapter();
        // The first page is requested as soon as the screen is built.
        loadPosts();
    }

    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new NeighborPostAdapter(this, postList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadPosts() {
        if(userId != -1) {
            RequestParams params = new RequestParams();
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            params.put("userId",userId);

            NeighbourApi.getInstance().loadTaNeighbours(params, new BaseApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The pull spinners are stopped in both callbacks, so the list never stays in
                    // its loading state.
                    Utils.stopListLoading(listView);
                    // The reply object is expected to already be a UserHomePagerBean; a null reply
                    // leaves the header and list unchanged.
                    UserHomePagerBean homePage = (UserHomePagerBean) obj;
                    if(homePage != null) {
                        bindUserInfo(homePage);
                    }
                }

                @Override
                public void onError(String msg) {
                    Utils.stopListLoading(listView);
                    // A failed load-more gives its page back, so the next one asks for the same
                    // posts.
                    if (startIndex > 0) {
                        startIndex -= pageSize;
                    }
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void bindUserInfo(UserHomePagerBean homePage) {
        UserInfoBean userInfoBean = homePage.getUserInfo();
        nameText.setText(userInfoBean.getName());
        placeText.setText(userInfoBean.getAreaTitle());
        // The avatar URL is the image host, the user's picture path and a fixed suffix.
        ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + userInfoBean.getPic() + "@200w_200h_1e_1c_75Q.jpg",headImage);
        List<NeighborDetialInfoBean> list = homePage.getList();
        // A page shorter than pageSize is the last one, so loading more is turned off, and a full
        // page turns it back on. For example, 7 items against a page size of 10 turn it off.
        if (list.size() < pageSize) {
            Utils.setPullEnable(listView,true,false);
        } else {
            Utils.setPullEnable(listView,true,true);
        }
        // Only the first page replaces the posts; later pages are appended after them.
        if(startIndex == 0) {
            postList.clear();
        }
        postList.addAll(list);
        refreshAdapter();
    }
}
