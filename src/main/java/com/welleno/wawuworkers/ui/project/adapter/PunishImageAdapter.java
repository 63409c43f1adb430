/*
 * Shows a list of image details, each row with a remark and a picture loaded from the image host.
 * Every picture is sized to the screen's shorter side less 24 dp, at a 3:2 width-to-height ratio.
 * Each row layout is inflated only when no recycled view is given, and its views are cached in a
 * holder stored as the view's tag.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.PunishInfoBean;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.UiUtil;

public class PunishImageAdapter extends BaseListAdapter<PunishInfoBean.ImgDetail> {


    private LinearLayout.LayoutParams layoutParams;

    public PunishImageAdapter(Activity activity) {
        super(activity);
        // With a 1080 px short side and 3 px per dp, 24 dp is 72 px, so size is 1008 and height is
        // 672; the integer division truncates any remainder.
        int size = (int) (UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity, 24.0F));
        int height = size * 2 / 3;
        layoutParams = new LinearLayout.LayoutParams(size, height);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final ImageViewHolder holder;
        if (v == null) {
            v = getInflater().inflate(
                    R.layout.item_situation_list, parent, false);
            holder = new ImageViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.desc = (TextView) v.findViewById(R.id.desc);
            v.setTag(holder);
        } else {
            holder = (ImageViewHolder) v.getTag();
        }
        // The same params object is shared by every row's image, so changing it resizes all rows.
        holder.image.setLayoutParams(layoutParams);
        PunishInfoBean.ImgDetail item = getItem(position);
        if (item != null) {
            holder.desc.setText(item.remark);
            // The picture path is appended to the image host. The same drawable is passed for all
            // three placeholder arguments. A null item leaves a recycled row's old text and
            // picture in place.
            final String url = AppConfig.ApiUrls.imageHost + item.scenePictures;
            ImageLoader.loadImage(getActivity(),
                    url,
                    holder.image,
                    R.drawable.imagine_no_pic,
                    R.drawable.imagine_no_pic,
                    R.drawable.imagine_no_pic);
        }
        return v;
    }

    private class ImageViewHolder {
        ImageView image;
        TextView desc;
    }
}
