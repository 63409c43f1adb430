/*
 * Shows at most three standards in a grid, each cell either an add-picture prompt with the item's
 * title or the uploaded picture with an acceptance badge. The cell size is computed once from the
 * screen's shorter side and reapplied on each bind. getCount caps the count at three, so later
 * items are never drawn or clickable.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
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
import com.welleno.wawuworkers.util.UiUtil;

public class StandardGridAdapter extends BaseListAdapter<StandarBean>{
  
	private LinearLayout.LayoutParams itemParams;
    public StandardGridAdapter(Activity activity) {
        super(activity);
        // Three columns after 20dp of margin, with height at 30% of the short side: on 1080px
        // where 20dp is 60px, each cell is (1080 - 60) / 3 = 340px wide and 324px tall.
        int itemSize = (int) (UiUtil.getScreenMinSide(activity) - UiUtil.dpToPx(activity,20))/3;
        int h = (int) (UiUtil.getScreenMinSide(activity) * 0.3);
        itemParams = new LinearLayout.LayoutParams(itemSize,h);
    }
    @Override
    public int getCount() {
    	// Returns the base count when it is 3 or less, otherwise 3; a list of five items shows
    	// three cells.
    	return super.getCount() <= 3 ? super.getCount(): 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StandardGridHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_img_check_grid, parent, false);
            holder = new StandardGridHolder();
            holder.imagesLayout = convertView.findViewById(R.id.imgs);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.checkText = (TextView) convertView.findViewById(R.id.check);
            holder.addView = convertView.findViewById(R.id.add);
            holder.tipText = (TextView) convertView.findViewById(R.id.tip);
            convertView.setTag(holder);
        } else {
            holder = (StandardGridHolder) convertView.getTag();
        }
        // Both alternative views get the same size, so switching between prompt and picture keeps
        // the cell the same size.
        holder.imagesLayout.setLayoutParams(itemParams);
        holder.addView.setLayoutParams(itemParams);
        final StandarBean item = getItem(position);
        if (item != null) {
        	// An empty realPic means nothing is uploaded yet, so the add prompt and title replace
        	// the picture.
        	if(TextUtils.isEmpty(item.realPic)) {
        		//显示上传图片
        		holder.imagesLayout.setVisibility(View.GONE);
        		holder.addView.setVisibility(View.VISIBLE);
        		holder.tipText.setText(item.title);
        	} else {
        		holder.imagesLayout.setVisibility(View.VISIBLE);
        		holder.addView.setVisibility(View.GONE);
        		ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + item.realPic, holder.image);
                // ischeckStr supplies the badge text while ischeck picks its background from 0, 1
                // or 2; any other value leaves the background unchanged.
                holder.checkText.setText(item.ischeckStr);
        		if (item.ischeck == 0) {//等待验收
        			holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_check_status_un));
        		} else if (item.ischeck == 1) { //验收通过
        			holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_check_status_yes));
        		} else if (item.ischeck == 2) { //等待重检
        			holder.checkText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_check_status_no));
        		}
        	}
        }
        return convertView;
    }
    
    private class StandardGridHolder {
    	View imagesLayout;
    	ImageView image;
    	TextView checkText;
    	View addView;
    	TextView tipText;
    }
}
