/*
 * Fills each row of a neighbourhood post list with the author's avatar and name, view count, area,
 * time, praise count and names, and text. It also shows either a picture with a thumbnail strip or
 * a video cover, and up to five comments. Detail, author posts, video player and image pager
 * screens open directly. Replying, praise updates and comment deletion go through
 * TabNeighFragment.getInstance(), and praising and post deletion call NeighbourApi. Reply, praise
 * and comment taps send a logged-out user to LoginActivity instead. Switching the big picture only
 * changes the post's current position and rebinds, so each NeighbourItemBean holds its own picture
 * state.
 */
package com.welleno.wawuworkers.ui.neighborhood.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.view.custom.TextViewFixTouchConsume;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BaseHolderAdapter;
import com.welleno.wawuworkers.adapter.ViewHolder;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.bean.NeighbourBean.NeighbourItemBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.http.BaseApi.ResponseCallback;
import com.welleno.wawuworkers.ui.VideoPlayerActivity;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.neighborhood.NeighDetialActivity;
import com.welleno.wawuworkers.ui.neighborhood.UserAllPostActivity;
import com.welleno.wawuworkers.ui.user.LoginActivity;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * Binds one NeighbourItemBean per row. The shared listeners below keep no row state; each reads
 * the post, row index or user id from the view tags set in bindView.
 */
public class PostListAdapter extends BaseHolderAdapter {
    /**
     * Read once in the constructor. Its id decides which delete buttons and comments count as the
     * user's own, and its token values go into the praise and delete requests.
     */
    private User currentUser;
    /**
     * Holds the post id from the tapped delete button until it is confirmed. A later tap
     * overwrites it, so the confirmed request and its success event use a local copy.
     */
    private int pendingDeleteId;
    /**
     * Screen density used to turn the 50 dp thumbnail size into pixels.
     */
    private float density = MyApp.getInstance().getDensity();

    /**
     * Attached to the "more" text when a post has over five comments; it passes the post id and
     * the row index.
     */
    private OnClickListener openDetailListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(R.id.position);
            NeighbourItemBean itemBean = (NeighbourItemBean) view.getTag(R.id.object);
            Intent intent = new Intent();
            intent.setClass(context, NeighDetialActivity.class);
            intent.putExtra("NeighBourId", itemBean.getId());
            intent.putExtra("index", position);
            context.startActivity(intent);
        }
    };

    public PostListAdapter(Context context, List entities) {
        super(context, entities);
        currentUser = MyApp.getInstance().readUser();

    }

    // 获取当前视图对应的Layout文件id
    @Override
    public int getLayoutId() {
        return R.layout.item_post_neigh;
    }

    // 对视图中的控件进行初始化
    @Override
    public void bindView(View convertView, ViewHolder holder, Object entity, final int position) {
        // The entity must be a NeighbourItemBean; any other type fails this cast.
        final NeighbourItemBean itemBean = (NeighbourItemBean) entity;
        Logger.log("NeighbourItemBean:" + itemBean.toString());
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);// 头像
        // The author's id is stored as the plain tag that userPostsListener reads back as an int.
        iv_head.setTag(itemBean.getUserId());
        iv_head.setOnClickListener(userPostsListener);
        ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + itemBean.getUserPic(), iv_head);

        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_browser = (TextView) holder.findView(R.id.tv_browser);
        TextView tv_delete = (TextView) holder.findView(R.id.tv_delpost);
        tv_browser.setText(String.valueOf(itemBean.getPv()));
        tv_name.setText(itemBean.getUserName());


        // The post bean is tagged even when the button stays hidden; only the plain id tag and the
        // listener depend on ownership.
        tv_delete.setTag(R.id.object, itemBean);
        // checkLoggedIn runs first, so this method reads currentUser's id only for a logged-in
        // user.
        if (Utils.checkLoggedIn()) {
            if (itemBean.getUserId() == currentUser.getId()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setTag(itemBean.getId());
                tv_delete.setOnClickListener(deletePostListener);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                tv_delete.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_delete.setVisibility(View.INVISIBLE);
        }

        TextView tv_place = (TextView) holder.findView(R.id.tv_place);// 地点
        tv_place.setText(itemBean.getAreaName());

        TextView tv_time = (TextView) holder.findView(R.id.tv_time);// 日期
        tv_time.setText(itemBean.getCreatetimeStr());

        TextView tv_num_zan = (TextView) holder.findView(R.id.tv_num_zan);// 赞的个数
        tv_num_zan.setText(String.valueOf(itemBean.getPraiselist().size()));


        ImageView zan_icon = (ImageView) holder.findView(R.id.iv_zan);
        // A logged-out user always sees the off icon, whatever hasPraised holds.
        if (Utils.checkLoggedIn()) {
            if (itemBean.isHasPraised()) {
                zan_icon.setImageResource(R.drawable.zan_num_on);
            } else {
                zan_icon.setImageResource(R.drawable.zan_num_off);
            }
        } else {
            zan_icon.setImageResource(R.drawable.zan_num_off);
        }


        TextView tv_num_replay = (TextView) holder.findView(R.id.tv_num_replay);// 回复的个数
        tv_num_replay.setText(String.valueOf(itemBean.getCommentlist().size()));

        TextView tv_content = (TextView) holder.findView(R.id.tv_content);// 内容

        Utils.setDecodedText(tv_content, itemBean.getContent());

        TextView tv_zan_name = (TextView) holder.findView(R.id.tv_zang);
        View zanLine = holder.findView(R.id.zan_line);

        // The zan_line view is hidden together with the names when there are no praises.
        if (itemBean.getPraiselist() != null && itemBean.getPraiselist().size() != 0) {
            tv_zan_name.setVisibility(View.VISIBLE);
            zanLine.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets any clickable spans in the praiser names text receive taps.
            tv_zan_name.setMovementMethod(LinkMovementMethod.getInstance());
            tv_zan_name.setText(Utils.buildPraiserNames(itemBean.getPraiselist(), context), TextView.BufferType.SPANNABLE);
        } else {
            tv_zan_name.setVisibility(View.GONE);
            zanLine.setVisibility(View.GONE);
        }

        final ImageView big_image = (ImageView) holder.findView(R.id.iv_big);
        final ImageView iv_video_icon = (ImageView) holder.findView(R.id.iv_video_icon);

        LinearLayout ll_images = (LinearLayout) holder.findView(R.id.ll_images);
        // A null or empty video URL means a picture post. Otherwise the video branch below shows a
        // cover image with the video icon.
        if (TextUtils.isEmpty(itemBean.getVideoUrl())) {
            iv_video_icon.setVisibility(View.GONE);
            ll_images.setVisibility(View.VISIBLE);
            // Removes thumbnails left from an earlier bind of this row view before new ones are
            // added.
            ll_images.removeAllViews();
            if (!TextUtils.isEmpty(itemBean.getPic())) {
                // Pic holds comma-separated image paths; "a,b,c" gives three pictures and a strip
                // of three thumbnails.
                final String pics[] = itemBean.getPic().split(",");
                big_image.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = big_image.getLayoutParams();

                // These tags feed imagePreviewListener; position2 carries the picture index shown
                // when the row was bound.
                big_image.setTag(R.id.position, position);
                big_image.setTag(R.id.position2, itemBean.getCurrentPosition());
                big_image.setTag(R.id.object, itemBean);
                big_image.setOnClickListener(imagePreviewListener);
                if (params != null) {
                    // The big image is a third of the screen's long side, for example 1920 / 3 =
                    // 640 pixels. Only the height is set here.
                    params.height = Utils.getLongSide(context) / 3;
                }
                // A single picture gets no thumbnail strip, only the big image.
                if (pics.length == 1) {
                    ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + pics[itemBean.getCurrentPosition()] + "@75Q.jpg",
                            big_image);
                } else {
                    // Each loop pass adds one thumbnail. The big image loads once, on the first
                    // pass, from the picture at the post's current position.
                    for (int i = 0; i < pics.length; i++) {
                        if (i == 0) {
                            ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + pics[itemBean.getCurrentPosition()] + "@75Q.jpg",
                                    big_image);
                        }
                        ImageView thumb = new ImageView(context);
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The 50 by 50 size scales with density, so at density 2.0 each thumbnail
                        // is 100 by 100 pixels. The margins of 5 are raw pixels.
                        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density));
                        imgParams.setMargins(5, 5, 5, 5);
                        thumb.setLayoutParams(imgParams);
                        ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + pics[i] + "@75Q.jpg", thumb);
                        thumb.setTag(R.id.object, itemBean);
                        // This is the thumbnail's own index, not the row position, so
                        // thumbnailClickListener knows which picture to select.
                        thumb.setTag(R.id.position, i);
                        thumb.setOnClickListener(thumbnailClickListener);
                        // The thumbnail of the picture shown in the big image is darkened by
                        // multiplying with dark gray.
                        if (i == itemBean.getCurrentPosition()) {
                            thumb.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
                        }
                        ll_images.addView(thumb);
                    }
                }
            } else {
                // A post with neither pictures nor video hides the big image and leaves an empty
                // strip.
                ll_images.removeAllViews();
                ll_images.setVisibility(View.VISIBLE);
                big_image.setVisibility(View.GONE);
            }


        } else {
            // The strip is cleared for video posts because thumbnails belong only to picture
            // posts.
            ll_images.setVisibility(View.VISIBLE);
            ll_images.removeAllViews();
            iv_video_icon.setVisibility(View.VISIBLE);
            big_image.setVisibility(View.VISIBLE);
            // This per-row listener replaces imagePreviewListener from any earlier picture bind,
            // so tapping the cover plays the video instead of opening the pager.
            big_image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    // The player gets the stored video URL with ".mp4" appended.
                    intent.putExtra("videoUrl", itemBean.getVideoUrl() + ".mp4");
                    context.startActivity(intent);
                }
            });
            // split takes a regular expression, so the cover URL is the text before the first
            // match of ".mp4" with ".jpg" appended. A URL with no match is used whole, as "v/abc"
            // gives "v/abc.jpg".
            String pic = itemBean.getVideoUrl().split(".mp4")[0];
            Logger.log("pic:" + pic);
            ImageLoader.loadImage(pic + ".jpg", big_image);
        }

        TextView more_text = (TextView) holder.findView(R.id.mTv_more);
        LinearLayout ll_comment = (LinearLayout) holder.findView(R.id.ll_comment);
        List<CommentBean> commentBeans = itemBean.getCommentlist();
        // The comment area is hidden for a null or empty list. removeAllViews below then clears
        // rows from an earlier bind in either case.
        if (commentBeans != null && commentBeans.size() > 0) {
            ll_comment.setVisibility(View.VISIBLE);
        } else {
            ll_comment.setVisibility(View.GONE);
        }
        ll_comment.removeAllViews();
        if (commentBeans != null && commentBeans.size() > 0) {
            more_text.setVisibility(View.GONE);
            for (int i = 0; i < commentBeans.size(); i++) {
                // Only the first five comments get a row. With seven comments, rows 0 to 4 are
                // built and the loop skips 5 and 6.
                if (i < 5) {
                    RelativeLayout layout = new RelativeLayout(context);
                    TextViewFixTouchConsume tv = new TextViewFixTouchConsume(context);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // Each row's text comes from buildCommentText, which makes the commenter's
                    // name and any replied-to name tappable.
                    tv.setText(buildCommentText(commentBeans.get(i)));
                    tv.setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getInstance());
                    // commentClickListener reads these tags to find this post and the comment at
                    // index i in its comment list.
                    layout.setTag(R.id.position, position);
                    layout.setTag(R.id.position2, i);
                    layout.setTag(R.id.object, itemBean);
                    layout.setOnClickListener(commentClickListener);
                    layout.addView(tv);
                    ll_comment.addView(layout);
                }
            }
            // The "more" text appears only past five comments and opens the post's detail screen
            // through openDetailListener.
            if (commentBeans.size() > 5) {
                more_text.setVisibility(View.VISIBLE);
                more_text.setTag(R.id.position, position);
                more_text.setTag(R.id.object, itemBean);
                more_text.setOnClickListener(openDetailListener);
            } else {
                more_text.setVisibility(View.GONE);
            }
        } else {
            more_text.setVisibility(View.GONE);
        }

        View ll_replay = holder.findView(R.id.ll_replay);
        // Here the plain tag is the whole bean, unlike the delete button, whose plain tag is the
        // post id.
        ll_replay.setTag(itemBean);
        ll_replay.setOnClickListener(replyListener);

        View ll_zan = holder.findView(R.id.ll_zan);
        ll_zan.setTag(itemBean);
        ll_zan.setOnClickListener(praiseListener);

        // Tapping elsewhere on the row opens the detail screen with the post id only, without the
        // "index" extra that openDetailListener adds.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, NeighDetialActivity.class);
                intent.putExtra("NeighBourId", itemBean.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends a reply to the post itself, with the post id in both parentid and referId plus the
     * author's name and id. The intent goes to TabNeighFragment rather than being started.
     */
    private OnClickListener replyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.checkLoggedIn()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                NeighbourItemBean itemBean = (NeighbourItemBean) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("parentid", itemBean.getId());
                intent.putExtra("referId", itemBean.getId());
                intent.putExtra("userName", itemBean.getUserName());
                intent.putExtra("neighUserId", itemBean.getUserId());
                TabNeighFragment.getInstance().reloadCurrentTab(intent);
            }
        }
    };


    /**
     * Toggles the praise: addPraise runs when the post is not yet praised and cancelPraise when it
     * is, with the same parameters. On success, the returned user id and the new state go to
     * TabNeighFragment to update the post. A success of false shows the server's info message.
     */
    private OnClickListener praiseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.checkLoggedIn()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                final NeighbourItemBean itemBean = (NeighbourItemBean) v.getTag();
                // Both calls send the post id as referId, the user's id and token pair, and the
                // author's id as neighUserId.
                final RequestParams params = new RequestParams();
                params.put("referId", itemBean.getId());
                params.put("userId", currentUser.getId());
                params.put("tokenId", currentUser.getTokenId());
                params.put("token", currentUser.getToken());
                params.put("neighUserId", itemBean.getUserId());

                if (!itemBean.isHasPraised()) {
                    NeighbourApi.getInstance().addPraise(params, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            try {
                                JSONObject json = new JSONObject(data.toString());
                                // A body that isn't valid JSON or lacks success, uerId or info
                                // ends in the empty catch, so nothing is shown or updated.
                                if (json.getBoolean("success")) {
                                    Logger.log("成功----的说法不对是北方");
                                    // The praiser id is read from the response's "uerId" field,
                                    // and true marks a new praise.
                                    int praiserId = json.getInt("uerId");
                                    TabNeighFragment.getInstance().updateItemInFragments(itemBean.getId(), praiserId, true);
                                } else {
                                    ToastUtil.showToast(json.getString("info"));
                                }
                            } catch (JSONException e) {

                            }

                        }

                        @Override
                        public void onError(String arg0) {
                            // A network or server error only shows a generic failure toast; this
                            // code leaves the post as it was.
                            ToastUtil.showToast("操作失败");
                        }
                    });
                } else {
                    NeighbourApi.getInstance().cancelPraise(params, new ResponseCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            try {
                                JSONObject json = new JSONObject(data.toString());
                                if (json.getBoolean("success")) {
                                    int praiserId = json.getInt("uerId");
                                    // false is passed as the new praise state.
                                    TabNeighFragment.getInstance().updateItemInFragments(itemBean.getId(), praiserId, false);
                                } else {
                                    ToastUtil.showToast(json.getString("info"));
                                }
                            } catch (JSONException e) {

                            }

                        }

                        @Override
                        public void onError(String arg0) {
                            ToastUtil.showToast("操作失败");
                        }
                    });
                }
            }
        }
    };

    /**
     * Needs the position, position2 and object tags set on each comment row in bindView.
     */
    private OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A logged-out tap on any comment opens the login screen instead of replying or
            // deleting.
            if (!Utils.checkLoggedIn()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                int position = (int) v.getTag(R.id.position);
                int commentPos = (int) v.getTag(R.id.position2);
                NeighbourItemBean itemBean = (NeighbourItemBean) v.getTag(R.id.object);
                int loginUserId = currentUser.getId();
                // The comment is looked up again by the index tagged at bind time. The Integer is
                // unboxed for the comparison with the user's id.
                Integer commentUserId = itemBean.getCommentlist().get(commentPos).getUserId();
                // 自己的评论：确认删除；他人的评论：回复
                if (loginUserId == commentUserId) {
                    // Passes the post id, the comment id and the post author's id. Nothing is
                    // deleted until the dialog is confirmed.
                    confirmDeleteComment(itemBean.getId(), itemBean.getCommentlist().get(commentPos).getId(),
                            itemBean.getUserId());
                } else {
                    // isComment marks a reply to a comment. referId comes from the comment and
                    // userId is the commenter, unlike replyListener's reply to the post.
                    Intent intent = new Intent();
                    intent.putExtra("isComment", true);
                    intent.putExtra("parentid", itemBean.getId());
                    intent.putExtra("referId", itemBean.getCommentlist().get(commentPos).getReferId());
                    intent.putExtra("userName", itemBean.getCommentlist().get(commentPos).getUserName());
                    intent.putExtra("userId", commentUserId);
                    intent.putExtra("neighUserId", itemBean.getUserId());
                    TabNeighFragment.getInstance().reloadCurrentTab(intent);
                }
            }
        }
    };

    /**
     * Asks for confirmation, then hands the post id, comment id and author id to
     * TabNeighFragment.deleteComment inside an intent. This adapter sends no request itself.
     */
    private void confirmDeleteComment(final int parentId, final int commentId, final int neighUserId) {
        CustomAlertDialog dialog = new CustomAlertDialog(context).builder();
        dialog.setTitle("提示");
        dialog.setMessage("删除后无法恢复内部文件，是否确认删除？");

        dialog.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("删除评论");
                intent.putExtra("deletecommentId", commentId);
                intent.putExtra("parentid", parentId);
                intent.putExtra("deleteneighUserId", neighUserId);
                TabNeighFragment.getInstance().deleteComment(intent);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Selects another picture: the tapped index becomes the post's current position. The rebind
     * then reloads the big image and moves the darkened thumbnail.
     */
    private OnClickListener thumbnailClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            NeighbourItemBean itemBean = (NeighbourItemBean) view.getTag(R.id.object);
            itemBean.setCurrentPosition((int) view.getTag(R.id.position));
            notifyDataSetChanged();
        }
    };

    /**
     * Opens ImagePagerActivity with every picture of the post, starting at the picture shown when
     * the row was bound.
     */
    private OnClickListener imagePreviewListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int parentPosition = (int) view.getTag(R.id.position);
            int subPosition = (int) view.getTag(R.id.position2);
            NeighbourItemBean itemBean = (NeighbourItemBean) view.getTag(R.id.object);

            if (!TextUtils.isEmpty(itemBean.getPic())) {
                ArrayList<String> urls = new ArrayList<String>();
                String pics[] = itemBean.getPic().split(",");
                for (int i = 0; i < pics.length; i++) {
                    // The pager uses the "@640w_75Q.jpg" suffix while the list uses "@75Q.jpg", so
                    // the same paths are fetched as different URLs.
                    urls.add(AppConfig.ApiUrls.imageHost + pics[i] + "@640w_75Q.jpg");
                }
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                // For "a,b,c" with the second picture shown, urls has three entries and
                // image_index is 1.
                intent.putExtra("image_index", subPosition);
                context.startActivity(intent);
            }

        }
    };

    /**
     * Opens the list of posts by the user whose id is the avatar's plain tag.
     */
    private OnClickListener userPostsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, UserAllPostActivity.class);
            intent.putExtra("UserId", (int) v.getTag());
            context.startActivity(intent);
        }
    };

    /**
     * Builds one comment's display text and makes its names tappable links to UserAllPostActivity.
     * A replyUserId of 0 gives "name : content"; any other value gives "name 回复 referName :
     * content" with both names tappable. Content is URL-decoded as UTF-8.
     */
    private SpannableString buildCommentText(final CommentBean bean) {
        SpannableString ss = null;
        if (bean.getReplyUserId() == 0) {
            try {
                // A content of "hi%20there" decodes to "hi there"; under URLDecoder rules a "+"
                // also becomes a space.
                String str = bean.getUserName() + " : " + URLDecoder.decode(bean.getContent(), "UTF-8");
                ss = new SpannableString(str);
                NameClickSpan span_user = new NameClickSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("UserId", bean.getUserId());
                        intent.setClass(context, UserAllPostActivity.class);
                        context.startActivity(intent);

                    }
                });
                // For user "Ann" the text is "Ann : hi", and the span runs from 0 to 4, covering
                // "Ann" and the space after it.
                ss.setSpan(span_user, 0, bean.getUserName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For user "Ann" replying to "Bo" the text is "Ann 回复 Bo : hi". The first span
                // runs 0 to 3, and the second runs from 3 + 4 = 7 to 9, exactly "Bo".
                String str = bean.getUserName() + " 回复 " + bean.getReferName() + " : "
                        + URLDecoder.decode(bean.getContent(), "UTF-8");
                ss = new SpannableString(str);
                NameClickSpan span_user = new NameClickSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("UserId", bean.getUserId());
                        intent.setClass(context, UserAllPostActivity.class);
                        context.startActivity(intent);

                    }
                });

                ss.setSpan(span_user, 0, bean.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The replied-to name opens the posts of replyUserId, while the first name opens
                // those of the commenter's userId.
                NameClickSpan span_referView = new NameClickSpan(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("UserId", bean.getReplyUserId());
                        intent.setClass(context, UserAllPostActivity.class);
                        context.startActivity(intent);
                    }
                });

                // " 回复 " 占 4 个字符，被回复人的名字紧随其后
                ss.setSpan(span_referView, bean.getUserName().length() + 4, bean.getUserName().length() + 4
                        + bean.getReferName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support the UTF-8 charset, so this catch is not
                // expected to run. If it did, the method would return null.
                e.printStackTrace();
            }
        }

        return ss;
    }

    /**
     * Reads the post id from the plain tag, which bindView sets only for the user's own posts. On
     * success an EventBus event removes the post. A failed request shows nothing.
     */
    private OnClickListener deletePostListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Kept in a field until the dialog is confirmed, which copies it for its request.
            pendingDeleteId = (int) v.getTag();
            CustomAlertDialog dialog = new CustomAlertDialog(context).builder();
            dialog.setTitle("提示");
            dialog.setMessage("是否确认删除");
            dialog.setPositiveButton("确定", new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final int neighId = pendingDeleteId;
                    RequestParams params = new RequestParams();
                    // The request sends the user's token pair, the user id under "id" and the post
                    // id under "neighId".
                    params.put("token", currentUser.getToken());
                    params.put("tokenId", currentUser.getTokenId());
                    params.put("id", currentUser.getId());
                    params.put("neighId", neighId);
                    NeighbourApi.getInstance().deleteNeighbour(params, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object jsonObject) {
                            try {
                                JSONObject json = new JSONObject(jsonObject.toString());
                                if (json.getBoolean("success")) {
                                    EventBus.getDefault().post(IntentActions.newDelPostIntent(neighId));
                                } else {
                                    // A success of false shows the server's info text, and the
                                    // post stays.
                                    ToastUtil.showToast(json.getString("info"));
                                }
                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public void onError(String arg0) {

                        }
                    });
                }
            });
            dialog.setNegativeButton("取消", null);
            dialog.show();
        }
    };


    /**
     * A ClickableSpan that forwards taps to the wrapped listener and draws its text in the
     * purple_fr color without the default underline.
     */
    class NameClickSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;


        public NameClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Runs whenever the span's text is drawn, so the color is looked up from resources on
            // each draw.
            ds.setColor(context.getResources().getColor(R.color.purple_fr));
            ds.setUnderlineText(false);
        }


    }
}
