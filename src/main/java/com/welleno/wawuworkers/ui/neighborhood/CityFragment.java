/*
 * Shows a paged list of city-wide neighbourhood posts fetched with
 * NeighbourApi.loadCityNeighbours, above a header tip that counts new messages, with a comment box
 * whose text is handed to TabNeighFragment. Pull-to-refresh, load-more, EventBus events and the
 * request callbacks share the offset, pageSize and neighbourItems fields. An answer to a request
 * sent at offset 0 replaces the list, and other offsets append to it. Other code changes comments
 * and praises in place by post id through the public methods, each of which redraws through
 * refreshAdapter. Only delete-post and publish-post events are handled here, and a load is sent
 * without any login check. Methods that touch views require onCreateView to have run.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.view.MultiStateView;
import com.welleno.view.XListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BaseHolderAdapter;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.bean.NeighbourBean;
import com.welleno.wawuworkers.bean.PraiserBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.neighborhood.adapter.PostListAdapter;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CityFragment extends BaseFragment {

	private XListView listView;
	private View headView;
	private TextView newMessageTv;// 最新消息按钮
	private MultiStateView multiStateView;// 列表状态（空视图和正常列表视图）

	private BaseHolderAdapter adapter;
	/**
	 * The adapter holds this very list, so every change is made in place and followed by a redraw
	 * instead of a new list.
	 */
	private List<NeighbourBean.NeighbourItemBean> neighbourItems = new ArrayList<NeighbourBean.NeighbourItemBean>();
	private int offset = 0;// 从服务器加载数据时，偏移的条目数
	private int pageSize = 10;// 每次从服务器拉取数据条目

	private View rootView;
	private LinearLayout commentLayout;// 评论框
	private EditText commentEt;
	private TextView publishTv;// 发布按钮
	/**
	 * Set through setMessages or taken from TabNeighFragment on resume; the tip reads only its
	 * size.
	 */
	private List<Object> messages;// 消息列表
	/**
	 * Loaded when the view is created and used only for the name on a praise that setPraised adds.
	 */
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		user = MyApp.getInstance().readUser();
		rootView = inflater.inflate(R.layout.activity_all_fragment, null);
		headView = inflater.inflate(R.layout.all_fragment_headview, null);
		newMessageTv = (TextView) headView.findViewById(R.id.tv_num_message);
		
		newMessageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the tip asks TabNeighFragment to fetch the messages; this fragment keeps
				// only the count.
				TabNeighFragment.getInstance().loadMessages();
			}
		});

		// 注册EventBus (once: a rebuilt view keeps the registration made with the first one)
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在onDestroy方法里调用EventBus的解注册方法
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 接收订阅消息
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			
			// 删除帖子
			if (IntentActions.isDelPost(intent)) {
				// Without an id extra the value is -1, and then nothing is removed unless a post
				// carries that id.
				int id = intent.getIntExtra("id", -1);
				for (int i = 0; i < neighbourItems.size(); i++) {
					if (neighbourItems.get(i).getId() == id) {
						// Leaving the method after one removal avoids skipping the element that
						// shifts into index i.
						neighbourItems.remove(neighbourItems.get(i));
						refreshAdapter();
						return;

					}
				}
			} else if (IntentActions.isPublishPost(intent)) {
				// Reloading from offset 0 makes the next answer replace the list, so a post just
				// published shows up.
				offset = 0;
				loadData();
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		commentLayout = (LinearLayout) rootView.findViewById(R.id.CommentLL);

		commentEt = (EditText) rootView.findViewById(R.id.CommentEt);
		publishTv = (TextView) rootView.findViewById(R.id.PublishTv);
		publishTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = commentEt.getText().toString();
				// Blank text raises a toast and leaves the box open.
				if (TextUtils.isEmpty(comment)) {
					ToastUtil.showToast("内容不能为空");
				} else {
					// The text has been read into comment before the box is cleared, so the
					// comment passed on is intact.
					hideCommentBox();
					TabNeighFragment.getInstance().publishComment(comment);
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
				// Load-more moves forward by one page; starting from 0, the first call asks for
				// rows 10 to 19.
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
				// Scrolling hides the comment box and the keyboard but does not clear the text.
				commentLayout.setVisibility(View.GONE);
				Utils.hideSoftInput(listView);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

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
		// Load-more starts disabled and is switched on by onSuccess only after a full page
		// arrives.
		Utils.setLoadMoreEnable(listView, false);
		// The header is added before refreshAdapter first sets an adapter, since older ListView
		// versions refuse header views added after setAdapter.
		listView.addHeaderView(headView);

		multiStateView = (MultiStateView) rootView.findViewById(R.id.multiStateView);
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry uses whatever offset onError left, stepped back by a page after a failed
				// load-more.
				loadData();
			}
		});
		loadData();

	}

	/**
	 * 刷新帖子列表
	 */
	private void refreshAdapter() {
		if (neighbourItems.size() == 0) {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
		} else {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		}

		// A rebuilt view has no adapter yet and gets a new one.
		if (listView.getAdapter() == null) {
			// The adapter is created once per list view over neighbourItems; later calls just
			// notify it.
			adapter = new PostListAdapter(getActivity(), neighbourItems);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 设置消息列表
	 */
	public void setMessages(List<Object> messages) {
		this.messages = messages;
		refreshMessageTip();
	}

	/**
	 * 刷新消息列表
	 */
	public void refreshMessageTip() {
		if (messages == null || messages.size() == 0) {
			newMessageTv.setVisibility(View.GONE);
		} else {
			// With five waiting messages, for example, the tip reads "5 条新消息".
			newMessageTv.setText(messages.size() + " 条新消息");
			newMessageTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加评论
	 * 
	 * @param id
	 *            帖子ID
	 * @param comment
	 *            评论内容
	 */
	public void addComment(int id, CommentBean comment) {
		for (int i = 0; i < neighbourItems.size(); i++) {
			if (id == neighbourItems.get(i).getId()) {
				// The comment is appended to the first post with this id, and an unknown id causes
				// no change and no redraw.
				neighbourItems.get(i).getCommentlist().add(comment);
				refreshAdapter();
				break;
			}
		}
	}

	/**
	 * 设置是否点赞
	 * 
	 * @param postId
	 *            帖子ID
	 * @param userId
	 *            点赞用户ID
	 * @param isPraised
	 *            是否点赞
	 */
	public void setPraised(int postId, int userId, boolean isPraised) {
		for (int i = 0; i < neighbourItems.size(); i++) {

			if (postId == neighbourItems.get(i).getId()) {
				// 点赞列表
				List<PraiserBean> praiserList = neighbourItems.get(i).getPraiselist();
				// 是否在点赞列表中
				boolean praisersContainsMe = false;
				// Every praiser is checked, so the flag is set if any entry has this user id.
				for (int k = 0; k < praiserList.size(); k++) {
					if (userId == praiserList.get(k).getUserId()) {
						praisersContainsMe = true;
					}
				}

				// 点赞
				if (isPraised) {
					if (!praisersContainsMe) {
						PraiserBean praiser = new PraiserBean();
						praiser.setUserId(userId);// 点赞用户的ID
						praiser.setUserName(user.getName());// 点赞用户的姓名
						// A new praise is placed first, and an existing praise by this user is
						// never added twice.
						praiserList.add(0, praiser);
						neighbourItems.get(i).setHasPraised(true);
					}
				}
				// 取消点赞
				else {
					if (praisersContainsMe) {
						for (int j = 0; j < praiserList.size(); j++) {
							PraiserBean item = praiserList.get(j);
							if (userId == item.getUserId()) {
								// Only the first praise with this user id is taken out.
								praiserList.remove(item);
								neighbourItems.get(i).setHasPraised(false);
								break;
							}
						}
					}
				}
				// Redrawn whenever the post exists, even when the praise state was already as
				// asked.
				refreshAdapter();
				break;
			}
		}
	}

	/**
	 * 删除评论
	 * 
	 * @param id
	 *            帖子ID
	 * @param commentId
	 *            评论ID
	 */
	public void removeComment(int id, int commentId) {
		for (int i = 0; i < neighbourItems.size(); i++) {
			if (id == neighbourItems.get(i).getId()) {
				List<CommentBean> commentList = neighbourItems.get(i).getCommentlist();
				for (int j = 0; j < commentList.size(); j++) {
					CommentBean item = commentList.get(j);
					// Stops at the first match; if the post or comment is not found, nothing is
					// removed and nothing is redrawn.
					if (commentId == item.getId()) {
						commentList.remove(item);
						refreshAdapter();
						return;
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The count is fetched again on each resume, so changes made while the fragment was hidden
		// show up.
		messages = TabNeighFragment.getInstance().getMessageList();
		refreshMessageTip();
		// An empty list keeps the loading or error state until loadData answers.
		if (neighbourItems.size() > 0) {
			refreshAdapter();
		}
	}

	/**
	 * 从服务器请求数据，第一次刷新最新发帖，下拉刷新最新的
	 */

	public void loadData() {

		// The request is sent whether or not the user is logged in. The callback reads the offset
		// the request was sent with, not one a later refresh has reset.
		final int requestOffset = offset;
		NeighbourApi.getInstance().loadCityNeighbours(offset, pageSize, new BaseApi.ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				if (requestOffset == 0) {
					// Clearing happens before the answer is checked, so a first page that fails
					// its success check leaves the empty view.
					neighbourItems.clear();
				}

				if (listView != null)
					Utils.stopListLoading(listView);
				NeighbourBean neighbourBean = (NeighbourBean) obj;

				// A null or unsuccessful answer adds nothing, but the redraw below still runs.
				if (neighbourBean != null && neighbourBean.isSuccess()) {
					List<NeighbourBean.NeighbourItemBean> items = neighbourBean.getList();

					if (items != null && items.size() > 0) {
						neighbourItems.addAll(items);
						if (items.size() < pageSize) {
							Utils.setPullEnable(listView, true, false);
						} else {
							Utils.setPullEnable(listView, true, true);
						}

					}

				}

				// The empty or content state is chosen from the list size after the answer has
				// been merged.
				refreshAdapter();

			}

			@Override
			public void onError(String msg) {
				Utils.stopListLoading(listView);
				// A failed load-more gives its page back, so the next pull asks for the same rows.
				if (offset > 0) {
					offset -= pageSize;
				}
				// Loaded posts stay in view; an empty list shows the error view and its retry.
				if (neighbourItems.size() == 0) {
					multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {
					ToastUtil.showToast("加载失败，请检查网络后重试");
				}
			}
		});

	}

	public void showCommentBox() {
		commentLayout.setVisibility(View.VISIBLE);
		// Focusability is switched on before requestFocus, which is ignored for views that cannot
		// take focus.
		commentEt.setFocusable(true);
		commentEt.setFocusableInTouchMode(true);
		commentEt.requestFocus();
		InputMethodManager imm = (InputMethodManager) commentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEt, 0);
	}

	private void hideCommentBox() {
		commentEt.setText("");
		commentLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) commentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The root view's window token is used to close the keyboard for the whole window.
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}
}
