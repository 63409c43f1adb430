/*
 * Lists work standards as cards pairing a reference picture and text with the worker's uploaded
 * picture and text, every picture cell sized from the screen width. While an item has no realPic
 * the card shows an add view whose tap is passed to OnAddImageListener with the position; once
 * realPic is set the picture shows instead, loaded from a local file or the image host. Tapping
 * either picture opens ImagePagerActivity on a one- or two-entry URL list. currentStatus, set by
 * the caller, decides whether the status label appears on cards still lacking a picture, and a
 * showEmpty flag swaps the list for a single empty-view row.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 上传图片列表
 */
public class StandardAdapter extends BaseListAdapter<StandarBean> {

    private OnAddImageListener listener;
    private LinearLayout.LayoutParams itemParams;
    /**
     * -2 is the value before setCurrentStatus is called; the status label shows only when this
     * equals AppConfig.WorkerStatus.statusUnset.
     */
    private int currentStatus = -2;
    /**
     * When true, getCount reports one row and getView inflates the empty view instead of cards.
     */
    private boolean showEmpty = false;

    public StandardAdapter(Activity activity) {
        super(activity);
        // Two columns after 40dp of margin: on a 1080px short side where 40dp is 120px, each
        // picture is (1080 - 120) / 2 = 480px wide and 480 * 0.625 = 300px tall.
        int itemSize = (int) (UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity,40))/2;
        int h = (int) (itemSize * 0.625);
        itemParams = new LinearLayout.LayoutParams(itemSize,h);
    }

    @Override
    public void setItems(List<StandarBean> items) {
        // Any new list clears the empty state before the base class stores the items.
        showEmpty = false;
        super.setItems(items);
    }

    @Override
    public int getCount() {
        if (showEmpty) {
            return 1;
        } else {
            return super.getCount();
        }
    }

    public void setListener(OnAddImageListener listener) {
        this.listener = listener;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The empty view is inflated fresh on every call, never reused, and stretched to fill the
        // list in both directions.
        if (showEmpty) {
            convertView = getInflater().inflate(R.layout.empty_view, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(layoutParams);
        } else {
            StandardHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_today_worker_list, parent, false);
                holder = new StandardHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.standardImage = (ImageView) convertView.findViewById(R.id.stander_img);
                holder.standardDesc = (TextView) convertView.findViewById(R.id.stander_desc);
                holder.addImage = convertView.findViewById(R.id.add_img);
                holder.realImage = (ImageView) convertView.findViewById(R.id.real_img);
                holder.realDesc = (TextView) convertView.findViewById(R.id.real_desc);
                convertView.setTag(holder);
            } else {
                holder = (StandardHolder) convertView.getTag();
                // A recycled view without a holder, such as the empty view which is given no tag,
                // is dropped and a card is inflated in its place.
                if (holder == null) {

                    convertView = getInflater().inflate(R.layout.item_today_worker_list, parent, false);
                    holder = new StandardHolder();
                    holder.nameText = (TextView) convertView.findViewById(R.id.name);
                    holder.statusText = (TextView) convertView.findViewById(R.id.status);
                    holder.standardImage = (ImageView) convertView.findViewById(R.id.stander_img);
                    holder.standardDesc = (TextView) convertView.findViewById(R.id.stander_desc);
                    holder.addImage = convertView.findViewById(R.id.add_img);
                    holder.realImage = (ImageView) convertView.findViewById(R.id.real_img);
                    holder.realDesc = (TextView) convertView.findViewById(R.id.real_desc);
                    convertView.setTag(holder);

                }
            }

            // Applied on every bind so recycled cards keep the computed size; applyItemParams
            // skips any view the layout lacks.
            applyItemParams(holder.realImage);
            applyItemParams(holder.standardImage);
            applyItemParams(holder.addImage);

            final StandarBean item = getItem(position);
            if (item != null) {
                Logger.log(position+",data:"+item.toString());
                // The numeric addition runs first, giving a 1-based number before the title:
                // position 0 with title "A" shows "1A".
                holder.nameText.setText(position + 1 + item.title);
                ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + item.pic, holder.standardImage);
                holder.standardDesc.setText(item.content);

                // realPic is checked at tap time, so once a picture exists the tap is ignored;
                // with no listener set it is dropped as well.
                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(item.realPic)) {
                            if (listener != null) {
                                listener.onAddImage(position);
                            }
                        }
                    }
                });
                if (!TextUtils.isEmpty(item.realPic)) {
                    holder.addImage.setVisibility(View.GONE);
                    holder.realImage.setVisibility(View.VISIBLE);
                    if (item.realPic.startsWith("/")) { //本地图片
                        ImageLoader.loadImage("file://" + item.realPic, holder.realImage);
                    } else {
                        ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + item.realPic, holder.realImage);
                    }
                } else {
                    holder.addImage.setVisibility(View.VISIBLE);
                    holder.realImage.setVisibility(View.GONE);
                }

                // Index 0 is always the reference picture and index 1 the uploaded one, matching
                // the image_index each click listener below sends.
                final ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(AppConfig.ApiUrls.imageHost + item.pic);
                if (!TextUtils.isEmpty(item.realPic)) {
                    imageUrls.add(AppConfig.ApiUrls.imageHost + item.realPic);
                }

                holder.standardImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        getActivity().startActivity(intent);
                    }
                });

                holder.realImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 1);
                        getActivity().startActivity(intent);
                    }
                });
                holder.realDesc.setText(item.realContent);
                // Both conditions must hold: the status equals statusUnset and this card has no
                // uploaded picture; otherwise the label is removed with GONE.
                if (AppConfig.WorkerStatus.statusUnset == currentStatus &&
                        TextUtils.isEmpty(item.realPic)) {
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Tolerates null so a layout lacking one of the views does not fail here.
     */
    private void applyItemParams(View view) {
        if (view != null) {
            view.setLayoutParams(itemParams);
        }
    }

    private class StandardHolder {
        TextView nameText;
        TextView statusText;
        ImageView standardImage;
        TextView standardDesc;
        View addImage;
        ImageView realImage;
        TextView realDesc;
    }

    /**
     * Receives the list position of the card whose add view was tapped, so the host can attach an
     * image to that item.
     */
    public interface OnAddImageListener {
        void onAddImage(int position);
    }
}
