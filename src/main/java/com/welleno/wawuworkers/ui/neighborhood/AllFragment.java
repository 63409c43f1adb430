/*
 * Shows the neighbourhood post feed with a header holding the avatar and a new-message count, plus
 * an inline box for writing comments. loadData pages through posts by offset and pageSize into
 * neighbourList, which the adapter wraps, and refreshList switches the state view and notifies the
 * adapter. The public methods addComment, updatePraise, removeComment, setMessages and
 * showCommentBox let other code change loaded posts and the header in place, while comment text
 * and message loading go out through TabNeighFragment.getInstance. EventBus intents either remove
 * a deleted post or reload from the start after a new post.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.view.MultiStateView;
import com.welleno.view.XListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BaseHolderAdapter;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.bean.NeighbourBean;
import com.welleno.wawuworkers.bean.NeighbourBean.NeighbourItemBean;
import com.welleno.wawuworkers.bean.PraiserBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.neighborhood.adapter.PostListAdapter;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends BaseFragment {

    private View rootView, headView;
    private ImageView avatar;
    private TextView messageText;

    private BaseHolderAdapter adapter;

    /**
     * Read once per view creation; its name labels the praises this user adds through
     * updatePraise.
     */
    private User currentUser;


    /**
     * Unread messages from TabNeighFragment; only their count is shown here.
     */
    private List<Object> messages;

    private LinearLayout commentLayout;
    private EditText commentEdit;
    private TextView publishButton;

    private XListView listView;
    private MultiStateView stateView;
    private List<NeighbourItemBean> neighbourList = new ArrayList<NeighbourItemBean>();


    /**
     * Offset of the next request: refresh and new posts set it to 0, and load more adds pageSize
     * before loading.
     */
    private int offset = 0;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentUser = MyApp.getInstance().readUser();

        rootView = inflater.inflate(R.layout.activity_all_fragment, null);
        headView = inflater.inflate(R.layout.all_fragment_headview, null);


        messageText = (TextView) headView.findViewById(R.id.tv_num_message);
        avatar = (ImageView) headView.findViewById(R.id.iv_head);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count asks TabNeighFragment to load the messages; this fragment only
                // shows the hint.
                TabNeighFragment.getInstance().loadMessages();
            }
        });

        // Registered with the first view and unregistered in onDestroy, so post deletions and new
        // posts are heard while the fragment exists; a rebuilt view does not register it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted Intent, so the list and views can be
     * changed directly.
     */
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        if (IntentActions.isDelPost(intent)) {
            // A missing extra gives -1; only the first post whose id matches is removed, and no
            // match changes nothing.
            int id = intent.getIntExtra("id", -1);
            for (int i = 0; i < neighbourList.size(); i++) {
                if (neighbourList.get(i).getId().intValue() == id) {
                    neighbourList.remove(neighbourList.get(i));
                    refreshList();
                    break;
                }
            }
        } else if (IntentActions.isPublishPost(intent)) {
            // A new post reloads from offset 0, so the first page replaces the loaded rows.
            offset = 0;
            loadData();
        }
    }

    private void initViews() {
        commentLayout = (LinearLayout) rootView.findViewById(R.id.CommentLL);
        commentEdit = (EditText) rootView.findViewById(R.id.CommentEt);
        publishButton = (TextView) rootView.findViewById(R.id.PublishTv);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString();
                // Empty text only shows a toast; text made only of spaces passes this check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("内容不能为空");
                } else {
                    // The box is cleared and hidden before the text is sent on through
                    // TabNeighFragment.
                    hideCommentBox();
                    TabNeighFragment.getInstance().publishComment(content);
                }
            }
        });

        listView = (XListView) rootView.findViewById(R.id.lv_pull);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loadData();
            }

            @Override
            public void onLoadMore() {
                offset += pageSize;
                loadData();
            }
        });
        listView.setOnScrollListener(new XListView.XListViewScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the comment box and the keyboard, but the
                // typed text stays in the edit field.
                commentLayout.setVisibility(View.GONE);
                UiUtil.hideKeyboard(listView);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loadData();
            }

            @Override
            public void onLoadMore() {
                offset += pageSize;
                loadData();
            }
        });
        // Load more starts off and is turned on by loadData only after a full page arrives.
        Utils.setLoadMoreEnable(listView, false);
        // The header is added before refreshList sets the adapter, which older ListView versions
        // require.
        listView.addHeaderView(headView);

        stateView = (MultiStateView) rootView.findViewById(R.id.multiStateView);
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads at the current offset without resetting it.
                loadData();
            }
        });

        loadData();
    }

    /**
     * The adapter wraps neighbourList itself, so once it is set on the list view a notify is enough
     * to show changes to that list; a rebuilt view gets a new one.
     */
    private void refreshList() {
        if (neighbourList.size() == 0) {
            stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
        // getAdapter is null only before the first call, so the adapter is created once per view.
        if (listView.getAdapter() == null) {
            adapter = new PostListAdapter(getActivity(), neighbourList);
            listView.setAdapter(adapter);
        } else {
            Logger.log("刷新界面");
            adapter.notifyDataSetChanged();
        }
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
        refreshMessageHint();
    }

    public void refreshMessageHint() {
        // Null and empty both hide the hint; otherwise three messages read "3 条新消息".
        if (messages == null || messages.size() == 0) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(messages.size() + " 条新消息");
            messageText.setVisibility(View.VISIBLE);
        }
    }

    public void addComment(int postId, CommentBean comment) {
        for (int i = 0; i < neighbourList.size(); i++) {
            // The first post with a matching id gets the comment appended at the end of its list;
            // no match leaves everything unchanged.
            if (postId == neighbourList.get(i).getId()) {
                neighbourList.get(i).getCommentlist().add(comment);
                refreshList();
                break;
            }
        }
    }

    public void updatePraise(int postId, int userId, boolean isPraised) {
        for (int i = 0; i < neighbourList.size(); i++) {
            if (postId == neighbourList.get(i).getId()) {
                List<PraiserBean> praiserList = neighbourList.get(i).getPraiselist();
                boolean has = false;
                // The scan records whether userId already praised the post, so adding never
                // creates a duplicate and removing only runs when an entry exists.
                for (int j = 0; j < praiserList.size(); j++) {
                    if (userId == praiserList.get(j).getUserId()) {
                        has = true;
                    }
                }
                if (isPraised) {
                    if (!has) {
                        // The new praiser goes to the front of the list, named from currentUser
                        // whatever userId was passed.
                        PraiserBean bean = new PraiserBean();
                        bean.setUserId(userId);
                        bean.setUserName(currentUser.getName());
                        praiserList.add(0, bean);
                        neighbourList.get(i).setHasPraised(true);
                    }
                } else if (has) {
                    // Only the first entry for the user is removed, and hasPraised changes only
                    // when the list itself does.
                    for (int j = 0; j < praiserList.size(); j++) {
                        PraiserBean bean = praiserList.get(j);
                        if (userId == bean.getUserId()) {
                            praiserList.remove(bean);
                            neighbourList.get(i).setHasPraised(false);
                            break;
                        }
                    }
                }
                // A matching post is refreshed even when no change was needed.
                refreshList();
                break;
            }
        }
    }

    public void removeComment(int postId, int commentId) {
        // Stops at the first comment with commentId inside a post with postId; if none matches,
        // nothing is refreshed.
        for (int i = 0; i < neighbourList.size(); i++) {
            if (postId == neighbourList.get(i).getId()) {
                List<CommentBean> list = neighbourList.get(i).getCommentlist();
                for (int j = 0; j < list.size(); j++) {
                    CommentBean bean = list.get(j);
                    if (commentId == bean.getId()) {
                        list.remove(bean);
                        refreshList();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message list is fetched again on each resume, so the hint follows changes made while
        // the fragment was hidden.
        messages = TabNeighFragment.getInstance().getMessageList();
        refreshMessageHint();
        // An empty list keeps the loading or error state until loadData answers.
        if (neighbourList.size() > 0) {
            refreshList();
        }
    }

    public void loadData() {
        // The reply is read against the offset it asked for, even if a refresh has since reset it.
        final int requestOffset = offset;
        NeighbourApi.getInstance().loadNeighbours(offset, pageSize, new BaseApi.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Offset 0 clears the rows even when the reply is unsuccessful or empty, so such a
                // refresh ends in the empty view.
                if (requestOffset == 0) {
                    neighbourList.clear();
                }
                if (listView != null) {
                    Utils.stopListLoading(listView);
                }
                NeighbourBean respBean = (NeighbourBean) object;
                if (respBean != null) {
                    if (respBean.isSuccess()) {
                        List<NeighbourItemBean> items = respBean.getList();
                        if (items != null && items.size() > 0) {
                            neighbourList.addAll(items);
                            // Load more is enabled only for a full page: with pageSize 10, a reply
                            // of 7 items turns it off and one of 10 keeps it on.
                            if (items.size() < pageSize) {
                                Utils.setPullEnable(listView, true, false);
                            } else {
                                Utils.setPullEnable(listView, true, true);
                            }
                        }
                    }
                }
                // Runs after every success, including a null bean, so the loading view always
                // gives way to empty or content.
                refreshList();
            }

            @Override
            public void onError(String errorMessage) {
                // Any load error shows the error view, even over rows already loaded.
                Utils.stopListLoading(listView);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }

    public void showCommentBox() {
        commentLayout.setVisibility(View.VISIBLE);
        // The edit text is made focusable before requestFocus, since showSoftInput only opens the
        // keyboard for a focused view.
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEdit, 0);
    }

    private void hideCommentBox() {
        // Clearing the text first means the next opened box starts empty.
        commentEdit.setText("");
        commentLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
}
