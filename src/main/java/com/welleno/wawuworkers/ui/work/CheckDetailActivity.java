/*
 * Shows the acceptance receipts of one order stage and lets a permitted user confirm the whole
 * stage. onCreate reads the order id and stage type and builds the list with a fixed header and
 * footer. requestDetail then posts for the receipts, fills the header from the order and hands the
 * receipts to CheckDetailAdapter. The returned state and the user's type decide whether rows are
 * editable and the confirm button visible. confirmCheck posts only when every receipt has
 * getIsAdminOk() equal to 1, and it closes the activity once the server reports success.
 */
package com.welleno.wawuworkers.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.view.MultiStateView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.AppConfig.ApiUrls;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.OrderBean;
import com.welleno.wawuworkers.bean.OrderReceipt;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.work.adapter.CheckDetailAdapter;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class CheckDetailActivity extends BaseActivity {
	private User user;
	private MultiStateView multiStateView;
	private ListView listView;
	/** 标题部分 */
	private View headerView;
	private TextView tvProName, tvProAddress, tvProCount, tvProDesc;
	/** 按钮部分 */
	private View footerView;
	private View btnOk;
	/** 数据相关 */
	private CheckDetailAdapter adapter;
	/**
	 * Stage code from the intent: 1, 2 and 3 pick the first three names in getTypeName, anything
	 * else the last.
	 */
	private int type;
	/**
	 * Sent to the server as decOrderId.
	 */
	private int orderId;
	/**
	 * Stage state reported by the server; below 2, rows may be edited.
	 */
	private int state;

	public static void start(Context context, int orderId, int type) {
		Intent intent = new Intent(context, CheckDetailActivity.class);
		intent.putExtra("id", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before the title is set, because getTypeName depends on type.
		orderId = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_check_detail);
		setTitleText(getTypeName() + "验收");
		initBackButton();
		// initViews must run before loadData, since requestDetail switches multiStateView states
		// and writes to the header views.
		initViews();
		loadData();
	}

	private void initViews() {
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The error view's retry button repeats the request with the user already loaded.
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(
				R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDetail();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.head_list_check_detail, null);
		tvProName = (TextView) headerView.findViewById(R.id.tv_pro_name);
		tvProAddress = (TextView) headerView.findViewById(R.id.tv_pro_address);
		tvProCount = (TextView) headerView.findViewById(R.id.tv_pro_count);
		tvProDesc = (TextView) headerView.findViewById(R.id.tv_pro_desc);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_check_detail, null);
		btnOk = footerView.findViewById(R.id.tv_check_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCheck();
			}
		});
		// Header and footer are added before loadData sets the adapter, which older ListView
		// versions require, and passing false keeps them from being selected.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
	}

	private void loadData() {
		// user is read before requestDetail, which uses its id, token and type.
		user = MyApp.getInstance().readUser();
		adapter = new CheckDetailAdapter(this);
		listView.setAdapter(adapter);
		requestDetail();
	}

	/** 提交验收 */
	private void confirmCheck() {
		List<OrderReceipt> list = adapter.getItems();
		// An empty or null list makes the button do nothing at all.
		if (!UiUtil.isEmpty(list)) {
			boolean all = true;
			for (OrderReceipt receipt : list) {
				// Every receipt must report 1; for example, values 1, 1, 0 leave all false, and
				// only the warning toast shows.
				all = all && receipt.getIsAdminOk() == 1;
			}
			if (!all) {
				ToastUtil.showToast("请确保全部验收通过，否则不能完成验收！！！");
			} else {
				// The button stays unclickable until one of the callbacks below re-enables it, so
				// a second tap cannot post again while the request is pending.
				btnOk.setClickable(false);
				String url = ApiUrls.orderReceiptConfirm;
				RequestParams params = new RequestParams();
				// Only the first receipt's orderItemId is sent.
				params.put("orderItemId", adapter.getItem(0).getOrderItemId());
				ApiClient.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						btnOk.setClickable(true);
						com.alibaba.fastjson.JSONObject job = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!job.getBoolean("success")) {
							ToastUtil.showToast(job.getString("info"));
						} else {
							ToastUtil.showToast("验收成功");
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						btnOk.setClickable(true);
						ToastUtil.showToast("验收失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject error) {
						super.onFailure(statusCode, headers, throwable, error);
						btnOk.setClickable(true);
						ToastUtil.showToast("验收失败");
					}
				});
			}
		}
	}

	/** 获取验收的类型名称 */
	private String getTypeName() {
		// Any type other than 1, 2 or 3, including the default 0 from a missing extra, maps to the
		// last label.
		return type == 1 ? "水电" : (type == 2 ? "泥水" : (type == 3 ? "油漆" : "竣工"));
	}

	/** 请求数据 */
	private void requestDetail() {
		// Each request starts loading and ends in content on success or error otherwise. The retry
		// button re-enters here.
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		String url = ApiUrls.orderReceiptList;
		RequestParams params = new RequestParams();
		// In test mode, fixed values replace the URL, the user's credentials, the type and the
		// order id.
		if (AppConfig.testMode) {
			url = "http://192.168.0.170:8080/api/orderReceipt/list-receipt";
			params.put("id", 25);
			params.put("tokenId", 35);
			params.put("token", "YOUR_TOKEN");
			params.put("type", 4);
			params.put("decOrderId", 25);
		} else {
			params.put("id", user.getId());
			params.put("tokenId", user.getTokenId());
			params.put("token", user.getToken());
			params.put("type", type);
			params.put("decOrderId", orderId);
		}
		ApiClient.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				logResponse(statusCode, headers, response);

				com.alibaba.fastjson.JSONObject job = com.alibaba.fastjson.JSONObject
						.parseObject(response.toString());
				if (!job.getBoolean("success")) {
					multiStateView.setErrorHint(job.getString("info"));
					multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {
					state = job.getInteger("state");
					List<OrderReceipt> data = JSONArray.parseArray(
							job.getString("orderReceipts"), OrderReceipt.class);
					OrderBean order = com.alibaba.fastjson.JSONObject.parseObject(
							job.getString("order"), OrderBean.class);
					// The header is filled only when an order object comes back; otherwise its
					// views keep their earlier text.
					if (order != null) {
						tvProName.setText(order.projectName);
						tvProAddress.setText(order.addressStr);
						// Html.fromHtml applies the font tag, so only the day count is coloured.
						tvProCount
								.setText(Html
										.fromHtml("开工第<font color=\"#FA9B42\">"
												+ order.totalDayIndex
												+ "</font>天"));
						tvProDesc.setText(getTypeName() + "工期："
								+ order.itemBeginTimeStr + "-"
								+ order.itemEndTimeStr + "\n总工期："
								+ order.workTimeStr + "-" + order.endTimeStr);
					}
					adapter.setItems(data);
					// Rows are editable and the button shown only while state is below 2 and
					// isSupervisor accepts the user's type. For example, state 1 with an accepted
					// type enables editing, and state 2 never does. INVISIBLE keeps the footer's
					// space.
					if (state < 2
							&& isSupervisor(user.getType())) {
						adapter.setEditable(true);
						btnOk.setVisibility(View.VISIBLE);
					} else {
						adapter.setEditable(false);
						btnOk.setVisibility(View.INVISIBLE);
					}
					multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				logResponse(statusCode, headers, null);
				// Both failure overloads clear the hint and show the error view, from which retry
				// calls requestDetail again.
				multiStateView.setErrorHint(null);
				multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error) {
				super.onFailure(statusCode, headers, throwable, error);
				logResponse(statusCode, headers, error);
				multiStateView.setErrorHint(null);
				multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
			}
		});
	}
}
