/*
 * Shows a list of CheckItem entries passed in the intent, hands a tapped item on to
 * CheckDetailActivity and then closes itself. onCreate narrows the header and the list to 75% of
 * the screen's shorter side. initData then reads the list and binds it to CheckItemAdapter.
 */
package com.welleno.wawuworkers.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.CheckItem;
import com.welleno.wawuworkers.ui.work.adapter.CheckItemAdapter;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.ArrayList;

public class ShowCheckActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private View headView;
	private ListView listView;
	private ArrayList<CheckItem> items;
	private CheckItemAdapter adapter;

	public static void start(Context context, ArrayList<CheckItem> list) {
		Intent intent = new Intent(context, ShowCheckActivity.class);
		intent.putExtra("list", list);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarEnabled = false;
		setContentView(R.layout.activity_show_check);
		headView = findViewById(R.id.head);
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		setHeadWidth(headView);
		setHeadWidth(listView);
		initData();
	}

	private void initData() {
		items = (ArrayList<CheckItem>) getIntent().getSerializableExtra("list");
		adapter = new CheckItemAdapter(this);
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}

	/** 设置视图的宽度 */
	private void setHeadWidth(View view) {
		// The cast requires the view's parent to be a LinearLayout; on a 1080-pixel shorter side
		// the width becomes 810.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.width = (int) (UiUtil.getScreenMinSide(this) * 0.75);
		view.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header, so position indexes the adapter directly; the item's order id
		// and type become CheckDetailActivity's id and type extras.
		CheckDetailActivity.start(this, adapter.getItem(position).getOrderId(), adapter.getItem(position).getType());
		finish();
	}
}
