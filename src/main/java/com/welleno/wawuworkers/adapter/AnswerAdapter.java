/*
 * Binds a list of Answer beans into item_my_answer rows, reusing inflated rows through a holder
 * kept in the view tag. Each row shows an avatar loaded from the image host, the name, the time
 * and the answer text. It also shows the source question behind a label, the project name, and a
 * stage label looked up by the answer's step. The list is held by reference, and setAnswers swaps
 * it without notifying the adapter, so the caller has to call notifyDataSetChanged.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.Answer;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<Answer> answers = new ArrayList<Answer>();

    public AnswerAdapter(Context context, List<Answer> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The caller's list replaces the empty default; a null list makes getCount throw.
        this.answers = list;
    }

    public void setAnswers(List<Answer> answers) {
        // Only the reference changes; rows keep showing old data until the adapter is notified.
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than the Answer, so code that needs the item must read its own list
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the layout params on the layout's root element are not applied
            // to the inflated row.
            convertView = inflater.inflate(R.layout.item_my_answer, null);
            holder = new AnswerViewHolder();
            holder.headerIv = (CircleImageView) convertView
                    .findViewById(R.id.HeaderIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.NameTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.TimeTv);
            holder.myAnswerTv = (TextView) convertView.findViewById(R.id.MyAnswerTv);
            holder.originalTextTv = (TextView) convertView.findViewById(R.id.OriginalTextTv);
            holder.projectNameTv = (TextView) convertView.findViewById(R.id.ProjectNameTv);
            holder.stepTv = (TextView) convertView.findViewById(R.id.StepTv);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }
        Logger.log("item data:" + answers.get(position).toString());
        // The avatar URL is the image host, then the answer's pic path, then a fixed suffix.
        String avatarUrl = AppConfig.ApiUrls.imageHost + answers.get(position).getPic() + "@200w_200h_1e_1c_75Q.jpg";
        holder.headerIv.setTag(avatarUrl);
        if (holder.headerIv.getTag()!=null && holder.headerIv.getTag().equals(avatarUrl)){
            ImageLoader.loadImage(context, avatarUrl, holder.headerIv
                    ,R.drawable.header_icon_default, R.drawable.header_icon_default,R.drawable.header_icon_default);
        }
        // Every field is set on each bind, so a recycled row never keeps text from its previous
        // answer.
        holder.nameTv.setText(answers.get(position).getName());
        holder.timeTv.setText(answers.get(position).getTime());
        holder.myAnswerTv.setText(answers.get(position).getContent());
        holder.originalTextTv.setText("【原文】" + answers.get(position).getProblem());
        holder.projectNameTv.setText(answers.get(position).getProjectName());
        // The stage name is looked up in AppConfig by the answer's step value.
        String stageText = "当前阶段:"+ AppConfig.getStageNames().get(answers.get(position).getStep());
        holder.stepTv.setText(stageText);
        return convertView;
    }

    public final class AnswerViewHolder {
        private CircleImageView headerIv;
        private TextView nameTv;
        private TextView timeTv;
        private TextView myAnswerTv;
        private TextView originalTextTv;
        private TextView projectNameTv;
        private TextView stepTv;
    }
}
