/*
 * Shows punishment-record images in a three-column grid of square cells. The cell width is
 * computed once in the constructor, and one LayoutParams instance is applied to every image view.
 * Items come from BaseListAdapter through getItem.
 */
package com.welleno.wawuworkers.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.PunishInfoBean;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.UiUtil;

public class PunishImageGridAdapter extends BaseListAdapter<PunishInfoBean.ImgDetail> {
    private LinearLayout.LayoutParams gridItemParams;

    public PunishImageGridAdapter(Activity activity) {
        super(activity);
        // 动态设置item大小
        final int width = (int) ((UiUtil.getScreenMinSide(getActivity()) - UiUtil
                .dpToPx(getActivity(), 40.0F)) / 3.0F) ;
        gridItemParams = new LinearLayout.LayoutParams(width,width);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgViewHolder imgViewHolder;
        if (convertView == null){
            convertView = getInflater().inflate(R.layout.item_img_grid,parent,false);
            imgViewHolder = new ImgViewHolder();
            imgViewHolder.imageView = (ImageView)convertView.findViewById(R.id.img);
            convertView.setTag(imgViewHolder);
        }else {
            imgViewHolder = ((ImgViewHolder)convertView.getTag());
        }
        // Applied on every bind, including recycled cells; all cells share this one params object.
        imgViewHolder.imageView.setLayoutParams(gridItemParams);
        PunishInfoBean.ImgDetail imgDetail = getItem(position);
        // The URL is the image host followed by the item's scene picture path; the same
        // placeholder drawable is passed for all three drawable arguments.
        String imgUrl = AppConfig.ApiUrls.imageHost + imgDetail.scenePictures;
        ImageLoader.loadImage(getActivity(), imgUrl, imgViewHolder.imageView
                ,R.drawable.imagine_no_pic, R.drawable.imagine_no_pic,R.drawable.imagine_no_pic);
        return convertView;
    }

    private class ImgViewHolder{
        ImageView imageView;
    }
}
