package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.StorageUtil;
import com.welleno.wawuworkers.util.Utils;

/**
 * Rows come from StorageUtil.recentPaths and the checked state lives in StorageUtil.checkedPaths. Both are
 * static, so selections outlive this adapter.
 */
public class LocalImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One listener serves every cell and finds which image was clicked from the path stored in the
     * check box tag, so the tag must be set before a click can arrive.
     */
    private View.OnClickListener onCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox view = (CheckBox)v;
            String path = (String)v.getTag();
            // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
            // gives the new state; the setChecked calls only restate it.
            if (view.isChecked()){
                view.setChecked(true);
                    StorageUtil.checkedPaths.add(path);
            }else{
                view.setChecked(false);
                StorageUtil.checkedPaths.remove(path);
            }
        }
    };
    private int itemSize;

    public LocalImageGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Integer division: a 1080-pixel short side gives 360-pixel cells.
        itemSize = Utils.getShortSide(context)/3;
    }

    @Override
    public int getCount() {
        return StorageUtil.recentPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalImgViewHolder localImgViewHolder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_local_img_grid,parent,false);
            localImgViewHolder = new LocalImgViewHolder();
            localImgViewHolder.imageView = (ImageView)convertView.findViewById(R.id.iv_simple);
            localImgViewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_chose);
            convertView.setTag(localImgViewHolder);
        }else {
            localImgViewHolder = (LocalImgViewHolder)convertView.getTag();
        }
        String imgPath = StorageUtil.recentPaths.get(position);
        // The check state is set again on every bind because cells are recycled; without it a
        // reused cell would show the previous image's tick.
        if (StorageUtil.checkedPaths.size()>0 && StorageUtil.checkedPaths.contains(imgPath)){
            localImgViewHolder.checkBox.setChecked(true);
        }else {
            localImgViewHolder.checkBox.setChecked(false);
        }
        localImgViewHolder.checkBox.setTag(imgPath);
        localImgViewHolder.checkBox.setOnClickListener(onCheckClickListener);
        // The existing params object is edited in place, so both the width and height of the image
        // become itemSize.
        ViewGroup.LayoutParams params = localImgViewHolder.imageView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        ImageLoader.loadImage("file://" + imgPath, localImgViewHolder.imageView);
        return convertView;
    }

    private class LocalImgViewHolder{
        CheckBox checkBox;
        ImageView imageView;
    }
}
