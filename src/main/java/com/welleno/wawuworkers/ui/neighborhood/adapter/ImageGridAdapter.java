package com.welleno.wawuworkers.ui.neighborhood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.StorageUtil;
import com.welleno.wawuworkers.util.UiUtil;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private int itemSize;

    public ImageGridAdapter(Context context){
        this.context = context;
        // This is the cell edge length in pixels. A 1080 by 1920 screen gives 1080 / 4 = 270.
        itemSize = UiUtil.getScreenMinSide(context) / 4;
    }

    // 末尾多出一格用于"添加"按钮
    @Override
    public int getCount() {
        // With three picked paths this returns 4, and position 3 is the add cell.
        return StorageUtil.pickedPaths.size() + 1;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        View cellView = LayoutInflater.from(context).inflate(R.layout.simple_imageview, null);
        ImageView imageView = (ImageView) cellView.findViewById(R.id.iv_simple);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;

        // The index equal to the list size is the trailing cell, and lower indexes map directly
        // onto pickedPaths.
        if(position == StorageUtil.pickedPaths.size()){
            imageView.setImageResource(R.drawable.add_square);
        }else {
            String path = StorageUtil.pickedPaths.get(position);
            Logger.logError("path","------------file://"+path);
            ImageLoader.loadImage("file://"+path, imageView);
        }


        return cellView;
    }
}
