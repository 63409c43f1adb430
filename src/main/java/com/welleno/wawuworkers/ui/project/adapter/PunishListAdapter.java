/*
 * Lists penalty records, one row per PunishInfoBean with its amount, time and reason, plus a grid
 * of its detail images. Rows are recycled through PunishHolder; the image grid gets a fresh
 * PunishImageGridAdapter on each bind, or is hidden when the bean has no images.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.view.custom.NoScrollGridView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.PunishImageGridAdapter;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.PunishInfoBean;
import com.welleno.wawuworkers.util.UiUtil;

/**
 * 描述:惩罚单列表
 */
public class PunishListAdapter extends BaseListAdapter<PunishInfoBean> {
    public PunishListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PunishHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_punish_site_list, parent, false);
            holder = new PunishHolder();
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.imags);
            convertView.setTag(holder);
        } else {
            holder = (PunishHolder) convertView.getTag();
        }

        // Reset on every bind so the image grid stays unpressed, unclickable and disabled and does
        // not respond to touches itself.
        holder.imageGrid.setPressed(false);
        holder.imageGrid.setClickable(false);
        holder.imageGrid.setEnabled(false);

        PunishInfoBean bean = getItem(position);
        if (bean != null) {
            holder.money.setText("罚款金额：" + bean.punishMoney + "元");
            holder.time.setText(bean.punishTime);
            holder.reason.setText("过失原因：" + bean.punishmentReason);

            // Hidden when UiUtil.isEmpty reports no detail images, so a recycled row does not keep
            // another record's pictures.
            if (UiUtil.isEmpty(bean.pdetailslist)) {
                holder.imageGrid.setVisibility(View.GONE);
            } else {
                holder.imageGrid.setVisibility(View.VISIBLE);
                // A new grid adapter per bind ties the grid to this bean's own image list.
                PunishImageGridAdapter gridAdapter = new PunishImageGridAdapter(getActivity());
                gridAdapter.setItems(bean.pdetailslist);
                holder.imageGrid.setAdapter(gridAdapter);
            }
        }
        return convertView;
    }

    private class PunishHolder {
        TextView money;
        TextView time;
        TextView reason;
        NoScrollGridView imageGrid;
    }
}
