/*
 * Sort sheet for projects: each row shows the project name, colored color_14ba89 on the selected
 * row and color_99 elsewhere. The raw list is handed to the generic parent unchecked, so its
 * elements must be ProjectScreen or binding a row throws ClassCastException.
 */
package com.welleno.view.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.ProjectScreen;

import java.util.List;

/**
 * <p>项目筛选</p>
 */
public class ProjectScreenDialog extends SortDialog<ProjectScreen> {
    public ProjectScreenDialog(Activity activity, String title, List items) {
        super(activity, title, items);
    }

    @Override
    void bindItem(int position, int selectIndex, TextView textView, ProjectScreen item) {
        textView.setText(item.getProjectName());
        if (position == selectIndex){
            textView.setTextColor(activity.getResources().getColor(R.color.color_14ba89));
        }else{
            textView.setTextColor(activity.getResources().getColor(R.color.color_99));
        }
    }
}
