/*
 * Lists past schedule changes, one row per ChangeHistoryBean, showing the current step, the
 * weekend-work label, the start and end dates, the total changed days and the reason. Rows are
 * recycled through ChangeHolder, and each bind overwrites every text field.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.ChangeHistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:历史调休记录
 */
public class ChangeListAdapter extends BaseListAdapter<ChangeHistoryBean> {
    /**
     * One formatter built in the constructor and reused for both dates of every row.
     */
    private SimpleDateFormat dateFormat;

    public ChangeListAdapter(Activity activity) {
        super(activity);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChangeHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_change_list, parent, false);
            holder = new ChangeHolder();
            holder.stepText = (TextView) convertView.findViewById(R.id.step);
            holder.weekText = (TextView) convertView.findViewById(R.id.week_desc);
            holder.fromText = (TextView) convertView.findViewById(R.id.from);
            holder.toText = (TextView) convertView.findViewById(R.id.to);
            holder.changeDayText = (TextView) convertView.findViewById(R.id.change_day);
            holder.reasonText = (TextView) convertView.findViewById(R.id.reason);
            convertView.setTag(holder);
        } else {
            holder = (ChangeHolder) convertView.getTag();
        }

        ChangeHistoryBean bean = getItem(position);
        if (bean != null) {
            holder.stepText.setText("当前阶段：" + bean.nowStep);
            // isWeek 0 shows the no-weekend-work label; any other value shows the weekend-work
            // label.
            if (bean.isWeek == 0) {
                holder.weekText.setText("（周末不施工）");
            } else {
                holder.weekText.setText("（周末施工）");
            }
            // Both values go through a Date and print as yyyy-MM-dd.
            holder.fromText.setText(dateFormat.format(new Date(bean.startStartDay)));
            holder.toText.setText(dateFormat.format(new Date(bean.endUpdateDay)));
            // Shown as a day total: an updateSumDay of 3 reads as 共3天.
            holder.changeDayText.setText("共" + bean.updateSumDay + "天");
            holder.reasonText.setText(bean.updateReason);
        }
        return convertView;
    }

    private class ChangeHolder {
        TextView stepText;
        TextView weekText;
        TextView fromText;
        TextView toText;
        TextView changeDayText;
        TextView reasonText;
    }
}
