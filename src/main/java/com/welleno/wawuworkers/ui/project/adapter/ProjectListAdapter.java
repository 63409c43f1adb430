/*
 * Binds projects into rows of item_punish_list using a cached-view holder. getView inflates a row
 * only when no recycled view is offered, and on every call it rebinds the name from getItem.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.User;

/**
 * One row per project, bound from a list of Project items.
 */
public class ProjectListAdapter extends BaseListAdapter<Project> {

    private User user;

    public ProjectListAdapter(Activity activity) {
        super(activity);
        user = MyApp.getInstance().readUser();
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Holder pattern: views are looked up once per inflated row and reused through the view
        // tag.
        final ViewHolder holder;
        if (v == null) {
            v = getInflater().inflate(
                    R.layout.item_punish_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.num = (TextView) v.findViewById(R.id.num);
            // The tag is what lets the else branch recover the holder from a recycled row.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // If getItem gives null, a recycled row keeps the name of the project it showed before.
        Project item = getItem(position);
        // Only the project name is bound here.
        if (item != null) {
            holder.name.setText(item.getProjectName());
        }
        return v;
    }

    private class ViewHolder {
        TextView name;
        TextView num;
    }
}
