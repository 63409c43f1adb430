/*
 * Binds Manager beans into item_invite_manager rows that show an avatar, the name, the current
 * project and a five-star rating. Rows are reused through a holder kept in the view tag. The list
 * is held by reference, and setManagers replaces it without notifying the adapter, so the caller
 * must call notifyDataSetChanged.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.Manager;
import com.welleno.wawuworkers.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteManagerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private List<Manager> managers = new ArrayList<>();
    public InviteManagerAdapter(Context context,List<Manager> mList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The given list replaces the empty default; a null list makes getCount throw.
        this.managers = mList;
    }

    public void setManagers(List<Manager> managers) {
        this.managers = managers;
    }



    @Override
    public int getCount() {
        return managers.size();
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
        ManagerViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_invite_manager, null);
            holder = new ManagerViewHolder();
            holder.headerIv = (CircleImageView) convertView
                    .findViewById(R.id.HeaderIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.NameTv);
            holder.projectTv = (TextView) convertView.findViewById(R.id.ProjectTv);
            holder.star1Iv = (ImageView) convertView.findViewById(R.id.Start1Iv);
            holder.star2Iv = (ImageView) convertView.findViewById(R.id.Start2Iv);
            holder.star3Iv = (ImageView) convertView.findViewById(R.id.Start3Iv);
            holder.star4Iv = (ImageView) convertView.findViewById(R.id.Start4Iv);
            holder.star5Iv = (ImageView) convertView.findViewById(R.id.Start5Iv);
            convertView.setTag(holder);
        } else {
            holder = (ManagerViewHolder) convertView.getTag();
        }
        // The avatar URL is the image host, then the manager's head picture path, then a fixed
        // suffix.
        String avatarUrl = AppConfig.ApiUrls.imageHost + managers.get(position).getHeadPic() + "@200w_200h_1e_1c_75Q.jpg";
        holder.headerIv.setTag(avatarUrl);
        if (holder.headerIv.getTag()!=null && holder.headerIv.getTag().equals(avatarUrl)){
            ImageLoader.loadImage(context, avatarUrl, holder.headerIv
                    ,R.drawable.header_icon_default, R.drawable.header_icon_default,R.drawable.header_icon_default);
        }

        // Html.fromHtml renders the font tag, so only the project string takes the blue color
        // while the label before it stays plain.
        holder.projectTv.setText(Html.fromHtml("当前项目:<font color='"+"#6CC6F8"+"'>" + managers.get(position).getProjectString() + "</font>"));
        holder.nameTv.setText(managers.get(position).getName());

        // The five star views are collected into a list on each bind so the loop below can address
        // them by index.
        List<ImageView> starIvs = new ArrayList<ImageView>();
        starIvs.add(holder.star1Iv);
        starIvs.add(holder.star2Iv);
        starIvs.add(holder.star3Iv);
        starIvs.add(holder.star4Iv);
        starIvs.add(holder.star5Iv);
        // Each star is first reset to the empty icon so a recycled row drops the previous
        // manager's rating. Then each index below the average gets the filled icon. An average of
        // 3 fills indices 0, 1 and 2. A fractional average such as 3.5 also passes index 3,
        // because 3 < 3.5, so it fills four stars.
        for(int i=0;i<5;i++){
            starIvs.get(i).setImageResource(R.drawable.star_icon_07);
            if(i<managers.get(position).getAvg()){
                starIvs.get(i).setImageResource(R.drawable.star2_icon_07);
            }
        }

        return convertView;
    }

    public final class ManagerViewHolder {
        private CircleImageView headerIv;
        private TextView nameTv;
        private TextView projectTv;
        private ImageView star1Iv;
        private ImageView star2Iv;
        private ImageView star3Iv;
        private ImageView star4Iv;
        private ImageView star5Iv;
    }
}
