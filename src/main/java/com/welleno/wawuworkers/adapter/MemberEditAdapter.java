/*
 * Lists team members with an avatar and a role-and-name line, and shows a delete icon on each row
 * while edit mode is on. Tapping the icon opens a confirm dialog. Confirming posts the order id,
 * the member's type and the member's id to the delete-workers endpoint. On a success response, the
 * adapter sends a local broadcast carrying the row index and this adapter's team type. The adapter
 * does not remove the member from its own list. toggleEditMode flips the mode and rebinds the
 * visible rows.
 */
package com.welleno.wawuworkers.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberEditAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<User> members = new ArrayList<User>();
    /**
     * Sent back in the deletion broadcast as the teamflag extra.
     */
    private int teamType = -1;
    /**
     * Sent as orderId with every deletion request.
     */
    private int orderId;
    private boolean editMode = false;
    /**
     * Holds the dialog most recently created by any row, so the positive-button handler can
     * dismiss it.
     */
    private Dialog confirmDialog;
    /**
     * Delivers the deletion result inside this app only, to receivers registered for the action
     * sent in deleteMember.
     */
    private LocalBroadcastManager broadcastManager;

    public MemberEditAdapter(Context context, List<User> list, int teamType, int orderId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.members = list;
        this.teamType = teamType;
        this.orderId = orderId;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public void toggleEditMode() {
        editMode = !editMode;
        // The rebind is what applies the new delete-icon visibility to the rows already on screen.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_edit_member, parent, false);
            holder = new MemberViewHolder();
            holder.headerIv = (CircleImageView) convertView.findViewById(R.id.HeaderIv);
            holder.roleTv = (TextView) convertView.findViewById(R.id.RoleTv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.DeleteIv);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        String avatarUrl = AppConfig.ApiUrls.imageHost + members.get(position).getHeadPic() + "@200w_200h_1e_1c_75Q.jpg";
        holder.headerIv.setTag(avatarUrl);
        if (holder.headerIv.getTag()!=null && holder.headerIv.getTag().equals(avatarUrl)){
            ImageLoader.loadImage(context, avatarUrl, holder.headerIv
                    ,R.drawable.header_icon_default, R.drawable.header_icon_default,R.drawable.header_icon_default);
        }
        // A new listener is attached on each bind, so it captures the position this row is showing
        // now, not the position the recycled view was first created for.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 每次点击都新建对话框，确保删除的是当前点击的成员
                confirmDialog = new AlertDialog.Builder(context).setTitle("是否删除该工人？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteMember reads the member at the captured position once the
                                // user confirms.
                                deleteMember(position);
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).create();
                confirmDialog.show();
            }
        });
        // Visibility is set on every bind because recycled rows keep whatever state their previous
        // bind left.
        if (!editMode) {
            holder.deleteIv.setVisibility(View.GONE);
        } else {
            holder.deleteIv.setVisibility(View.VISIBLE);
        }
        /** 类型 4、5、6 显示为班组长 */
        if (members.get(position).getType()==4 || members.get(position).getType()==5 || members.get(position).getType()==6){
            holder.roleTv.setText(Html.fromHtml("班组长:<font color='" + "#999999" + "'>" + members.get(position).getName() + "</font>"));
        }else {
            // Other types take their role label from AppConfig's worker role names, looked up by
            // type.
            String roleName = AppConfig.getWorkerRoleNames().get(members.get(position).getType());
            holder.roleTv.setText(Html
                    .fromHtml(roleName + ":<font color='" + "#999999" + "'>" + members.get(position).getName() + "</font>"));
        }
        return convertView;
    }

    /**
     * The type and id are read from the list when the request is sent; the same position is echoed
     * in the broadcast as deleteIndex so the receiver can drop that entry.
     */
    private void deleteMember(final int position) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("type", members.get(position).getType());
        params.put("workId", members.get(position).getId());
        ApiClient.post(AppConfig.ApiUrls.orderDelWorkers,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.log("delete worker onSuccess:"
                                + response.toString());
                        // The org.json response is parsed again with fastjson to read the success
                        // flag and the info message.
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
                                .parseObject(response.toString());
                        // A false success flag shows the server's info text and sends no
                        // broadcast.
                        if (!json.getBoolean("success")) {
                            Toast.makeText(context, json.getString("info"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            //发送广播，删除对应的成员数据
                            Intent intent = new Intent();
                            // Receivers must filter on this exact action string to get the event.
                            intent.setAction("删除成员");
                            intent.putExtra("deleteIndex", position);
                            intent.putExtra("teamflag", teamType);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                        Logger.log("delete worker onFailure:" + responseString);
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (errorResponse!=null){
                            Logger.log("delete worker onFailure:" + errorResponse.toString());
                        }else {
                            Logger.log("delete worker onFailure:");
                        }
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    public final class MemberViewHolder {
        private CircleImageView headerIv;
        private TextView roleTv;
        private ImageView deleteIv;
    }
}
