/*
 * Sort sheet for material categories: each row shows the material type, colored color_14ba89 on
 * the selected row and color_99 elsewhere. The raw list is handed to the generic parent unchecked,
 * so its elements must be MaterialScreen or binding a row throws ClassCastException.
 */
package com.welleno.view.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.MaterialScreen;

import java.util.List;

/**
 * <p>材料分类</p>
 */
public class MaterialScreenDialog extends SortDialog<MaterialScreen> {
    public MaterialScreenDialog(Activity activity, String title, List items) {
        super(activity, title, items);
    }

    @Override
    void bindItem(int position, int selectIndex, TextView textView, MaterialScreen item) {
        textView.setText(item.getMaterialType());
        if (position == selectIndex){
            textView.setTextColor(activity.getResources().getColor(R.color.color_14ba89));
        }else{
            textView.setTextColor(activity.getResources().getColor(R.color.color_99));
        }
    }
}
