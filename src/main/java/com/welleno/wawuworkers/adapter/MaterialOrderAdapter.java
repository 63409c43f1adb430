/*
 * Binds MaterialOrder beans into item_material_order rows: a labeled product name, a status tag,
 * and a description built from the project name and the order time. The status tag's text and
 * background are chosen from the numeric state. Rows are reused through a holder kept in the view
 * tag. The list is held by reference, and setOrders swaps it without notifying the adapter.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.MaterialOrder;

import java.util.ArrayList;
import java.util.List;

public class MaterialOrderAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private List<MaterialOrder> orders = new ArrayList<>();

    public MaterialOrderAdapter(Context context, List<MaterialOrder> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    public void setOrders(List<MaterialOrder> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialOrderViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_material_order, null);
            holder = new MaterialOrderViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.tagTv = (TextView) convertView.findViewById(R.id.tag);
            holder.descTv = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (MaterialOrderViewHolder) convertView.getTag();
        }
        /**名称*/
        holder.nameTv.setText("商品名称: " + orders.get(position).getMaterialName());
        // This text is always overwritten by the state branch below.
        holder.tagTv.setText(orders.get(position).getStateStr());
        // The description has up to two labeled lines. With both a project and a time, the result
        // is "project line, newline, time line". With only a project, it ends in a trailing
        // newline. With only a time, it is just the time line. With neither, it is empty.
        StringBuilder descStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(orders.get(position).getProjectName()))
            descStringBuilder.append("所属项目: " + orders.get(position).getProjectName());
        if (descStringBuilder.length()!=0)
            descStringBuilder.append("\n");
        if(!TextUtils.isEmpty(orders.get(position).getCreateTime()))
            descStringBuilder.append("下单时间: " + orders.get(position).getCreateTime());
        holder.descTv.setText(descStringBuilder.toString());
        // State 0 gets the unreviewed label and its own background. State 1 gets the in-review
        // label. Any other value, including unknown codes, gets the accepted label, and both of
        // these share the checked background.
        if (orders.get(position).getState()==0) {
            holder.tagTv.setText("未审核");
            holder.tagTv.setBackgroundResource(R.drawable.bg_order_status_uncheck);
        } else {
            String state = orders.get(position).getState() == 1 ? "审核中" : "已验收";
            holder.tagTv.setText(state);
            holder.tagTv.setBackgroundResource(R.drawable.bg_order_status_check);
        }
        return convertView;
    }

    public final class MaterialOrderViewHolder {
        private TextView nameTv;
        private TextView tagTv;
        private TextView descTv;
    }
}
