/*
 * Shows one punishment, passed in as a serializable extra, with its amount, reason, time and
 * executor in a header above a list of its detail images. start() packs the bean into the intent.
 * onCreate adds the header first; loadData then reads the bean, fills the image adapter from its
 * pdetailslist and binds the header text.
 */
package com.welleno.wawuworkers.ui.project.punish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.PunishInfoBean;
import com.welleno.wawuworkers.ui.project.adapter.PunishImageAdapter;

//处罚详情
//在处罚列表里点击某个处罚项进入

public class PunishDetailActivity extends BaseActivity {

    private ListView detailList;
    private View detailHeadView;
    private TextView moneyText;
    private TextView reasonText;
    private TextView timeText;
    private TextView personText;

    private PunishImageAdapter detailAdapter;

    private PunishInfoBean punishInfoBean;



    public static void start(Context context, PunishInfoBean punishInfoBean) {
        Intent starter = new Intent(context, PunishDetailActivity.class);
        starter.putExtra("PunishInfoBean",punishInfoBean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punish_detail);
        setTitleText("处罚详情");
        initBackButton();

        detailList = (ListView)findViewById(R.id.listview);
        // The header is added before setAdapter runs in loadData, an order that older ListView
        // versions require.
        initHeader();
        loadData();
    }

    private void loadData(){
        // Requires the extra that start() sets; the adapter and the header binding below both read
        // from this bean.
        punishInfoBean = (PunishInfoBean) getIntent().getSerializableExtra("PunishInfoBean");
        detailAdapter = new PunishImageAdapter(this);
        detailAdapter.setItems(punishInfoBean.pdetailslist);
        detailList.setAdapter(detailAdapter);

        bindHeader();
    }


    private void initHeader(){
        detailHeadView = LayoutInflater.from(this).inflate(R.layout.head_punish_detail,null);
        moneyText = (TextView) detailHeadView.findViewById(R.id.tv_punish_money);//处罚金额
        reasonText = (TextView) detailHeadView.findViewById(R.id.tv_punish_reason); //处罚原因
        timeText = (TextView) detailHeadView.findViewById(R.id.tv_punish_time);//处罚日期
        personText = (TextView) detailHeadView.findViewById(R.id.tv_punish_person);//执行人
        // Passing false makes the header non-selectable, so taps on it are not handled as list
        // items.
        detailList.addHeaderView(detailHeadView,null,false);
    }

    private void bindHeader(){
        // Each field is shown behind a fixed label, with the amount followed by the yuan unit.
        moneyText.setText("处罚金额：" + punishInfoBean.punishMoney + "元");
        reasonText.setText("过失原因：" + punishInfoBean.punishmentReason);
        timeText.setText("处罚时间：" + punishInfoBean.punishTime);
        personText.setText("执行人：" + punishInfoBean.constructionPeople);
    }
}
