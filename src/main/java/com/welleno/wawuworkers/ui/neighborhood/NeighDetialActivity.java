/*
 * Shows one neighbourhood post: a header with author, text, media and praisers sits above a paged
 * list of comments, with a bottom bar for writing a new comment. onCreate reads the post id from
 * the intent, binds the views and builds the header, and the header setup starts the first
 * loadDetail. Each successful load goes through bindDetail, which fills the header, calls
 * refreshPraiseView and bindMedia, and merges the page of comments. The fields startIndex,
 * hasPraised, praiseList, comments and neighUserId are shared between the load, praise, comment
 * and delete callbacks. The praise, comment and delete requests send the currentUser's token
 * fields, and the server's reply decides each change to the local lists.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welleno.view.XListView;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.bean.NeighborDetialBean;
import com.welleno.wawuworkers.bean.NeighborDetialInfoBean;
import com.welleno.wawuworkers.bean.PraiserBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.VideoPlayerActivity;
import com.welleno.wawuworkers.ui.neighborhood.adapter.ReplyListAdapter;
import com.welleno.wawuworkers.ui.user.LoginActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

public class NeighDetialActivity extends BaseActivity implements OnClickListener {

	XListView listView;
	TextView zanCountView;
	TextView replyCountView;
	TextView seeCountView;
	TextView addReplyView;

	EditText commentEdit;
	TextView publishView;
	LinearLayout commentLayout;

	private TextView deletePostView;
	private TextView nameView;
	private TextView contentView;
	private TextView placeView;
	private TextView timeView;
	private TextView zanView;
	private TextView headerZanCountView;
	private TextView headerReplyCountView;
	private ImageView headImageView;
	private ImageView videoIconView;
	private ImageView bigImageView;
	private LinearLayout imagesLayout;
	private ReplyListAdapter commentAdapter;

	/**
	 * Post id taken from the "NeighBourId" extra. It defaults to 0, and loadDetail sends no
	 * request while it is 0.
	 */
	private int neighbourId;
	/**
	 * Position in the comma-separated picture list that the big image shows and the image pager
	 * opens at; starts at 0 and is changed by tapping a thumbnail.
	 */
	private int imageIndex;
	/**
	 * Id of the post's author, set by bindDetail and sent with praise and comment requests; it
	 * stays 0 until the first load succeeds.
	 */
	private int neighUserId;
	/**
	 * Offset of the comment page to request. Load-more adds pageSize (0, 50, 100, …) and refresh
	 * resets it to 0.
	 */
	private int startIndex = 0;
	private int pageSize = 50;
	/**
	 * The same list instance is handed to ReplyListAdapter, so it is changed in place and never
	 * replaced; notifyDataSetChanged then shows the change.
	 */
	private List<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * Replaced by the server's list on every load; the praise callbacks then add to or remove from
	 * whichever list is current.
	 */
	private List<PraiserBean> praiseList = new ArrayList<PraiserBean>();
	/**
	 * Chooses whether a tap on the praise count sends addPraise or cancelPraise; every load resets
	 * it from the server's isHasPraised.
	 */
	private boolean hasPraised = false;
	/**
	 * Screen density, used to turn the 50dp thumbnail size into pixels.
	 */
	private float density = MyApp.getInstance().getDensity();

	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighdetial);
		setTitleText("动态详情");
		initBackButton();

		// Null when nobody is logged in; loadDetail handles that, but the praise, comment and
		// delete requests read its fields directly.
		currentUser = MyApp.getInstance().readUser();
		neighbourId = getIntent().getIntExtra("NeighBourId", 0);
		bindViews();
		// Must run after bindViews, because it adds the header to listView and its final step
		// starts loadDetail.
		initHeaderView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each return, so a login made from this screen is used by its later taps.
		currentUser = MyApp.getInstance().readUser();
	}

	private void bindViews() {
		listView = (XListView) findViewById(R.id.id_xlv);
		zanCountView = (TextView) findViewById(R.id.tv_num_zan);
		replyCountView = (TextView) findViewById(R.id.tv_num_replay);
		seeCountView = (TextView) findViewById(R.id.tv_num_see);
		addReplyView = (TextView) findViewById(R.id.tv_add_replay);
		commentEdit = (EditText) findViewById(R.id.CommentEt);
		publishView = (TextView) findViewById(R.id.PublishTv);
		commentLayout = (LinearLayout) findViewById(R.id.CommentLL);
		addReplyView.setOnClickListener(this);
		publishView.setOnClickListener(this);
	}

	private void initHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.neigh_detial_headview, null);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);
		deletePostView = (TextView) headerView.findViewById(R.id.tv_delpost);
		contentView = (TextView) headerView.findViewById(R.id.tv_content);
		placeView = (TextView) headerView.findViewById(R.id.tv_place);
		timeView = (TextView) headerView.findViewById(R.id.tv_time);
		zanView = (TextView) headerView.findViewById(R.id.tv_zan);
		headerZanCountView = (TextView) headerView.findViewById(R.id.tv_num_zan);
		// Tapping the header's praise count toggles the current user's praise, or opens login when
		// no one is logged in.
		headerZanCountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utils.checkLoggedIn()) {
					startActivity(new Intent(NeighDetialActivity.this, LoginActivity.class));
				} else {
					RequestParams params = new RequestParams();
					params.put("referId", neighbourId);
					params.put("userId", currentUser.getId());
					params.put("tokenId", currentUser.getTokenId());
					params.put("token", currentUser.getToken());
					params.put("neighUserId", neighUserId);

					// The server decides each change. The local list and hasPraised only change
					// after a success reply, so a failed request leaves them untouched.
					if (!hasPraised) {
						NeighbourApi.getInstance().addPraise(params, new BaseApi.ResponseCallback() {

							@Override
							public void onSuccess(Object data) {
								try {
									JSONObject object = new JSONObject(data.toString());
									if (object.getBoolean("success")) {
										// The id is read from the key "uerId" exactly as the reply
										// spells it. The new praiser is put at the front, so the
										// name line shows the latest praiser first.
										int praiserId = object.getInt("uerId");
										hasPraised = true;
										PraiserBean bean = new PraiserBean();
										bean.setUserId(praiserId);
										bean.setUserName(currentUser.getName());
										praiseList.add(0, bean);
										refreshPraiseView();
									} else {
										ToastUtil.showToast(object.getString("info"));
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onError(String error) {
								ToastUtil.showToast("操作失败");
							}
						});
					} else {
						NeighbourApi.getInstance().cancelPraise(params, new BaseApi.ResponseCallback() {

							@Override
							public void onSuccess(Object data) {
								try {
									JSONObject object = new JSONObject(data.toString());
									if (object.getBoolean("success")) {
										int praiserId = object.getInt("uerId");
										hasPraised = false;
										// Removes only the first entry with the returned id and
										// stops right away, so the loop never continues over the
										// list it just shortened.
										for (int i = 0; i < praiseList.size(); i++) {
											PraiserBean bean = praiseList.get(i);

											if (praiserId == bean.getUserId()) {
												praiseList.remove(bean);
												refreshPraiseView();
												break;
											}
										}
									} else {
										ToastUtil.showToast(object.getString("info"));
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onError(String error) {
								ToastUtil.showToast("操作失败");
							}
						});
					}
				}

			}
		});
		headerReplyCountView = (TextView) headerView.findViewById(R.id.tv_num_replay);
		headImageView = (ImageView) headerView.findViewById(R.id.iv_head);
		bigImageView = (ImageView) headerView.findViewById(R.id.iv_big);
		videoIconView = (ImageView) headerView.findViewById(R.id.iv_video_icon);
		imagesLayout = (LinearLayout) headerView.findViewById(R.id.ll_images);
		// The header is added here, before refreshCommentList first sets the adapter; older
		// ListView versions require headers to be added before the adapter.
		listView.addHeaderView(headerView);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onLoadMore() {
				// Moves to the next page before loading, e.g. 0 → 50. If that load fails, onError
				// moves it back.
				startIndex += pageSize;
				loadDetail();
			}

			@Override
			public void onRefresh() {
				startIndex = 0;
				loadDetail();
			}
		});
		listView.setOnScrollListener(new XListView.XListViewScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll-state change closes the comment bar and clears any text typed in
				// it.
				hideCommentInput();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onXScrolling(View view) {
			}
		});

		Utils.setPullEnable(listView, true, false);
		loadDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.PublishTv:
				// The text is read first, because hideCommentInput clears the field. The content
				// is then sent as a top-level comment (not a reply, replyUserId 0).
				String content = commentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showToast("内容不能为空");
				} else {
					hideCommentInput();
					sendComment(content, false, 0, "");
				}
				break;

			case R.id.tv_add_replay:
				// The comment bar only opens for a logged-in user, so the Publish button is
				// reached only after this check.
				if (!Utils.checkLoggedIn()) {
					startActivity(new Intent(NeighDetialActivity.this, LoginActivity.class));
				} else {
					showCommentInput();
				}
				break;
		}
	}

	private void refreshCommentList() {
		// The adapter is created on the first bind and wraps the shared comments list; later calls
		// only notify it.
		if (commentAdapter == null) {
			commentAdapter = new ReplyListAdapter(NeighDetialActivity.this, comments);
			listView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
	}

	private void loadDetail() {
		if (neighbourId != 0) {
			RequestParams params = new RequestParams();
			params.put("id", neighbourId);
			params.put("startIndex", startIndex);
			params.put("pageSize", pageSize);
			// Logged-out users load the post without a userId.
			if (currentUser != null) {
				params.put("userId", currentUser.getId());
			}
			NeighbourApi.getInstance().loadNeighbourDetail(params, new BaseApi.ResponseCallback() {

				@Override
				public void onSuccess(Object data) {
					Utils.stopListLoading(listView);
					// This API hands back an already-parsed bean, while the praise, comment and
					// delete calls return text that is parsed with JSONObject.
					NeighborDetialBean detialBean = (NeighborDetialBean) data;
					hasPraised = detialBean.getNeighDetail().isHasPraised();
					bindDetail(detialBean);
				}

				@Override
				public void onError(String error) {
					Utils.stopListLoading(listView);
					// A failed load-more gives its page back, so the next one asks for the same
					// comments.
					if (startIndex > 0) {
						startIndex -= pageSize;
					}
					ToastUtil.showToast(error);
				}
			});
		}
	}

	private void refreshPraiseView() {
		// Both praise counters, in the bottom bar and in the header, show the size of the current
		// list.
		zanCountView.setText(String.valueOf(praiseList.size()));
		headerZanCountView.setText(String.valueOf(praiseList.size()));

		if (praiseList == null || praiseList.size() == 0) {
			zanView.setVisibility(View.GONE);
		} else {
			zanView.setVisibility(View.VISIBLE);
			// LinkMovementMethod lets the spans from buildPraiserNames react to taps.
			zanView.setMovementMethod(LinkMovementMethod.getInstance());
			zanView.setText(Utils.buildPraiserNames(praiseList, NeighDetialActivity.this), TextView.BufferType.SPANNABLE);
		}
	}

	private void bindDetail(NeighborDetialBean detialBean) {
		NeighborDetialInfoBean detial = detialBean.getNeighDetail();
		// 楼主的id
		neighUserId = detial.getUserId();
		// The delete link is shown only when the logged-in user wrote the post. isLoggedIn is
		// checked first, so currentUser is read only for a logged-in user.
		if (Utils.isLoggedIn() && currentUser.getId() == detial.getUserId()) {
			deletePostView.setVisibility(View.VISIBLE);
			deletePostView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog();
				}
			});
		} else
			deletePostView.setVisibility(View.GONE);

		Utils.setDecodedText(contentView, detial.getContent());
		nameView.setText(detial.getUserName());
		placeView.setText(detial.getAreaName());
		seeCountView.setText(String.valueOf(detial.getPv()));
		timeView.setText(detial.getCreatetimeStr());

		// Taken from every response, load-more pages included, so the praise list always matches
		// the latest reply.
		praiseList = detialBean.getPraiselist();
		headerZanCountView.setText(String.valueOf(praiseList.size()));
		zanCountView.setText(String.valueOf(praiseList.size()));
		replyCountView.setText(String.valueOf(detial.getCommentCount()));
		headerReplyCountView.setText("评论  " + detial.getCommentCount());
		refreshPraiseView();
		// Avatar URL is built as image host + stored path + the fixed suffix.
		ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + detial.getUserPic() + "@200w_200h_1e_1c_75Q.jpg",
				headImageView);
		bindMedia(detial.getPic(), detial.getVideoUrl());
		List<CommentBean> list = detialBean.getCommentlist();
		// The first page replaces the list and later pages add to it. For example, a refresh with
		// 50 comments gives 50 entries, and the next load-more adds up to 50 more.
		if (list != null) {
			if (startIndex == 0) {
				comments.clear();
			}
			comments.addAll(list);
		}
		refreshCommentList();
	}

	private void showDeleteDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(this).builder();
		dialog.setTitle("提示");
		dialog.setMessage("您是否删除该帖子？");
		dialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {

				RequestParams params = new RequestParams();
				params.put("token", currentUser.getToken());
				params.put("tokenId", currentUser.getTokenId());
				// "id" carries the user's id here; the post itself goes as "neighId".
				params.put("id", currentUser.getId());
				params.put("neighId", neighbourId);
				NeighbourApi.getInstance().deleteNeighbour(params, new BaseApi.ResponseCallback() {

					@Override
					public void onSuccess(Object data) {
						try {
							JSONObject object = new JSONObject(data.toString());
							if (object.getBoolean("success")) {
								// Subscribers to the default EventBus get the deleted post's id,
								// then this screen closes. On failure the server's message is
								// shown and the screen stays open.
								EventBus.getDefault().post(IntentActions.newDelPostIntent(neighbourId));
								finish();
							} else {
								ToastUtil.showToast(object.getString("info"));
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onError(String error) {

					}
				});
			}
		});

		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * A non-empty videoUrl takes priority: it shows the video cover and ignores the pictures.
	 * Otherwise the pictures fill the big image and, when there are several, a thumbnail strip.
	 */
	private void bindMedia(final String pics, final String videoUrl) {
		if (TextUtils.isEmpty(videoUrl)) {
			videoIconView.setVisibility(View.GONE);
			// The strip is cleared first because tapping a thumbnail calls bindMedia again to
			// rebuild it with a new selection.
			imagesLayout.removeAllViews();
			if (!TextUtils.isEmpty(pics)) {
				final String[] picArray = pics.split(",");
				bigImageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = bigImageView.getLayoutParams();
				bigImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(pics)) {
							ArrayList<String> bigImages = new ArrayList<>();
							String[] picArray = pics.split(",");
							for (int i = 0; i < picArray.length; i++) {
								// The pager gets every picture with the larger-size suffix and
								// opens at the picture shown now.
								bigImages.add(AppConfig.ApiUrls.imageHost + picArray[i] + "@640w_75Q.jpg");
							}

							Intent intent = new Intent(NeighDetialActivity.this, ImagePagerActivity.class);
							intent.putExtra("image_urls", bigImages);
							intent.putExtra("image_index", imageIndex);
							startActivity(intent);
						}
					}
				});
				if (params != null) {
					// The big image's height is one third of the screen's longer side.
					params.height = Utils.getLongSide(this) / 3;
				}
				// A single picture gets no thumbnail strip. imageIndex is still 0 here because no
				// thumbnail has been tapped.
				if (picArray.length == 1) {
					ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + picArray[imageIndex] + "@75Q.jpg",
							bigImageView);
				} else {
					for (int i = 0; i < picArray.length; i++) {
						// The big image is loaded once, on the first pass, and shows the selected
						// picture rather than picture 0.
						if (i == 0) {
							ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + picArray[imageIndex] + "@75Q.jpg",
									bigImageView);
						}
						ImageView imageView = new ImageView(this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// 50dp square. At density 2.0 that is 100×100 px; the 5px margins are not
						// scaled.
						LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density));
						iParams.setMargins(5, 5, 5, 5);
						imageView.setLayoutParams(iParams);
						ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + picArray[i] + "@75Q.jpg", imageView);
						imageView.setTag(i);
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// For example, with three pictures, tapping the third sets
								// imageIndex to 2. The rebuild then shows picture 2 large and
								// darkens its thumbnail.
								imageIndex = (Integer) v.getTag();
								bindMedia(pics, videoUrl);
							}
						});
						if (i == imageIndex) {
							// The MULTIPLY filter darkens the selected thumbnail so it stands
							// apart from the others.
							imageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
						}
						imagesLayout.addView(imageView);

					}
				}
			} else {
				bigImageView.setVisibility(View.GONE);
			}

		} else {
			videoIconView.setVisibility(View.VISIBLE);
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NeighDetialActivity.this, VideoPlayerActivity.class);
					// The stored video URL has ".mp4" added for the player.
					intent.putExtra("videoUrl", videoUrl + ".mp4");
					startActivity(intent);
				}
			});
			// The cover is the part before the first ".mp4" split match, plus ".jpg". A URL
			// "v/123" with no match gives "v/123.jpg".
			ImageLoader.loadImage(videoUrl.split(".mp4")[0] + ".jpg", bigImageView);
		}
	}

	/**
	 * Sends a comment, or a reply when isReply is set. replyUserId is sent only for replies, and
	 * referName is used only in the local entry. On success the new comment is added to the end of
	 * the list locally, with no reload.
	 */
	public void sendComment(final String content, final boolean isReply, final int replyUserId,
			final String referName) {
		RequestParams params = new RequestParams();
		params.put("referId", neighbourId);
		try {
			// The text is URL-encoded as UTF-8 before sending. If encoding fails, the user sees a
			// toast and nothing is sent.
			params.put("content", URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ToastUtil.showToast("内容不合法请重新输入");
			return;
		}
		if (isReply) {
			params.put("replyUserId", replyUserId);
		}
		params.put("token", currentUser.getToken());
		params.put("tokenId", currentUser.getTokenId());
		params.put("userId", currentUser.getId());
		params.put("neighUserId", neighUserId);

		NeighbourApi.getInstance().addComment(params, new BaseApi.ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					JSONObject object = new JSONObject(data.toString());
					if (object.getBoolean("success")) {
						ToastUtil.showToast("评论成功");
						CommentBean bean = new CommentBean();
						// The local entry uses the id the server returned, with the current user
						// as author. Its content is stored in the same encoded form that was sent.
						bean.setId(object.getInt("id"));
						bean.setReferId(neighbourId);
						bean.setUserId(currentUser.getId());
						bean.setUserName(currentUser.getName());
						bean.setUserPic(currentUser.getHeadPic());
						try {
							bean.setContent(URLEncoder.encode(content, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// A top-level comment is stored with replyUserId 0 and an empty referName.
						if (isReply) {
							bean.setReplyUserId(replyUserId);
							bean.setReferName(referName);
						} else {
							bean.setReplyUserId(0);
							bean.setReferName("");
						}
						comments.add(bean);
						refreshCommentList();
					} else {
						ToastUtil.showToast(object.getString("info"));
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onError(String error) {
				ToastUtil.showToast(error);
			}
		});

	}

	/**
	 * Shows the comment bar, focuses the field and opens the soft keyboard.
	 */
	public void showCommentInput() {
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();
		Utils.showSoftInput(commentEdit);
	}

	/**
	 * Clears the typed text before hiding the bar and the keyboard, so nothing typed survives the
	 * next time the bar opens.
	 */
	private void hideCommentInput() {
		commentEdit.setText("");
		commentLayout.setVisibility(View.GONE);
		Utils.hideSoftInput(commentEdit);
	}
}
