/*
 * Shows each CheckItem as a row holding the project name and a stage label built from the item's
 * type text with the suffix 验收. Rows are recycled through a holder kept in the view tag.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.CheckItem;

public class CheckItemAdapter extends BaseListAdapter<CheckItem> {

    public CheckItemAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckItemHolder holder;
        if (convertView == null) {
            holder = new CheckItemHolder();
            convertView = getInflater().inflate(R.layout.item_check_list, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.stepText = (TextView) convertView.findViewById(R.id.step);
            convertView.setTag(holder);
        } else {
            holder = (CheckItemHolder) convertView.getTag();
        }
        // When getItem returns null the row's text views are left as they were.
        final CheckItem item = getItem(position);
        if (item != null) {
            holder.nameText.setText(item.getProjectName());
            holder.stepText.setText(item.getTypeStr() + "验收");
        }
        return convertView;
    }

    /**
     * Kept in the row tag so child lookups run only when a row is inflated.
     */
    private class CheckItemHolder {
        TextView nameText;
        TextView stepText;
    }
}
