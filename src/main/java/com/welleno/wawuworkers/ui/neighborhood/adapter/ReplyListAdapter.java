/*
 * Binds each CommentBean of a post's reply list to a row showing the commenter's name, avatar,
 * comment time and content.
 */
package com.welleno.wawuworkers.ui.neighborhood.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BaseHolderAdapter;
import com.welleno.wawuworkers.adapter.ViewHolder;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Utils;

import java.util.List;

public class ReplyListAdapter extends BaseHolderAdapter {
    public ReplyListAdapter(Context context, List entities) {
        super(context, entities);
    }

    // 获取当前视图对应的Layout文件id
    @Override
    public int getLayoutId() {
        return R.layout.neigh_detial_reply_item;
    }

    // 对视图中的控件进行初始化
    @Override
    public void bindView(View convertView, ViewHolder holder, Object entity, int position) {
        // The entity must be a CommentBean; any other type fails this cast.
        CommentBean itemBean = (CommentBean) entity;
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_content = (TextView) holder.findView(R.id.tv_content);
        TextView tv_time = (TextView) holder.findView(R.id.tv_time);
        tv_time.setText(itemBean.getCommentTime());
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        tv_name.setText(itemBean.getUserName());
        // Content goes through Utils.setDecodedText, the same helper PostListAdapter uses for post
        // text, rather than setText.
        Utils.setDecodedText(tv_content, itemBean.getContent());
        // The avatar URL joins the image host, the stored picture path and this fixed size suffix,
        // which differs from the suffixes used for post images.
        ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + itemBean.getUserPic() + "@200w_200h_1e_1c_75Q.jpg", iv_head);
    }

}
