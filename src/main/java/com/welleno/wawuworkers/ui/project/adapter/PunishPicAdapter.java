/*
 * Backs the picture list of a new penalty record: up to five slots showing a local image file with
 * an editable description, plus an add-picture slot while fewer than five images exist. Taps on
 * any slot's image go to OnPicClickListener with the slot position, and typing in a description
 * writes back to that slot's FileDescBean.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.FileDescBean;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

/**
 * 描述:惩罚单图片适配器
 */
public class PunishPicAdapter extends BaseListAdapter<FileDescBean> {

    private LinearLayout.LayoutParams imageParams;
    private OnPicClickListener listener;

    public PunishPicAdapter(Activity activity) {
        super(activity);
        // Images span the shorter screen side minus 24 dp and are 70% as high: at 1080 px and
        // density 3 that is 1008 by 705 px.
        int imageWidth = (int) (UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity, 24));
        int imageHeight = (int)(imageWidth * 0.7);
        imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
    }

    public void setOnPicClickListener(OnPicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (getItems() == null) {
            return 1;
        } else {
            int size = getItems().size();
            if (size < 5) {
                return size + 1;
            } else {
                return 5;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row every time; a recycled row would collect TextWatchers writing into earlier
        // items.
        View view = getInflater().inflate(R.layout.item_add_punish_list, parent, false);
        PunishPicHolder holder = new PunishPicHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.desc = (TextView) view.findViewById(R.id.desc);
        holder.image.setLayoutParams(imageParams);
        final FileDescBean item = getItem(position);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClick(position);
                }
            }
        });

        holder.desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (item != null) {
                    // Stored trimmed; on the add slot item is null and the typed text is not kept.
                    item.desc = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (item != null) {
            Logger.log("pos:" + position + ",item:" + item.toString());
            ImageLoader.loadImage("file://" + item.file, holder.image);
            // Set after the watcher is added, so this also stores the trimmed text back into
            // item.desc.
            holder.desc.setText(item.desc);
        } else {
            Logger.log("pos:" + position + ",item is null");
            holder.image.setImageResource(R.drawable.ic_add_pic);
            holder.desc.setText("");
        }
        return view;
    }

    private class PunishPicHolder {
        ImageView image;
        TextView desc;
    }

    // 点击了图片
    public interface OnPicClickListener {
        void onPicClick(int pos);
    }
}
