/*
 * Loads one material order by the id passed in the intent, switching the state view from loading
 * to content or error, and fills the fields once the order arrives. showOrder decides from the
 * order state and isProjectManager whether the quantity, delivery time and remark can be edited.
 * Edits are held in quantity and deliverTime, while the remark is read from its edit field at
 * submit time. submit posts these with the user's credentials and closes the screen when the
 * server reports success, and the retry button on the error view repeats the load.
 */
package com.welleno.wawuworkers.ui.more.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.MaterialOrder;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one material order. When the order state is 0 and the user passes isProjectManager, it allows
 * changes to the quantity, delivery time and remark, and allows submitting.
 */
public class MaterialOrderDetailActivity extends BaseActivity implements View.OnClickListener {


	private MultiStateView multiStateView;
	private TextView orderNoTv;
	private TextView productNameTv;
	private TextView specTv;
	private TextView gradeTv;
	private View addNumButton;
	private TextView numTv;
	private View minusNumButton;
	private TextView sendTimeTv;
	private EditText remarkEditText;
	private TextView submitTv;
	private TimePickerView timePickerView;
	private TextView remarkTv;

	private String projectName;
	/**
	 * Read from the intent and -1 when the extra is missing; both loadOrder and submit send it as
	 * id.
	 */
	int orderId;
	private MaterialOrder materialOrder;

	/**
	 * Overwritten by the order's quantity in showOrder, then changed by the plus and minus buttons
	 * and sent by submit.
	 */
	private int quantity = 9;
	/**
	 * Holds either the server's delivery time string as received or a picker choice in
	 * dateFormat's pattern; an empty value blocks submit.
	 */
	private String deliverTime;

	private User user;
	/**
	 * Shared by the picker callback, which formats with it, and getPickerDate, which parses with
	 * it, so a chosen time parses back to the same minute.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Packs the two extras that onCreate reads back under the same keys.
	 */
	public static void start(Context context, int orderId, String projectName) {
		Intent intent = new Intent(context, MaterialOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("projectName", projectName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_material_order_detail);

		projectName = getIntent().getStringExtra("projectName");
		orderId = getIntent().getIntExtra("orderId", -1);

		// Must be read before showOrder, onClick and submit, which all dereference user.
		user = MyApp.getInstance().readUser();

		setTitleText(projectName);
		initBackButton();

		initViews();
		bindListeners();

		// Called last because its callbacks write to the views found in initViews.
		loadOrder();
	}

	private void initViews() {

		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The error view holds the retry button; every failure path below switches to that
		// same state, so retry reloads the order.
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadOrder();
					}
				});

		orderNoTv = (TextView) findViewById(R.id.OrderNoTv);
		productNameTv = (TextView) findViewById(R.id.ProductNameTv);
		specTv = (TextView) findViewById(R.id.SpecTv);
		gradeTv = (TextView) findViewById(R.id.GradeTv);
		addNumButton = findViewById(R.id.iv_add_num);
		numTv = (TextView) findViewById(R.id.NumTv);
		minusNumButton = findViewById(R.id.iv_minus_num);
		sendTimeTv = (TextView) findViewById(R.id.SendTimeTv);
		remarkEditText = (EditText) findViewById(R.id.RemarkEt);
		remarkTv = (TextView) findViewById(R.id.tv_Remark);
		submitTv = (TextView) findViewById(R.id.SubmitTv);

	}

	/**
	 * All four views route to onClick, which tells them apart by id.
	 */
	private void bindListeners() {
		minusNumButton.setOnClickListener(this);
		addNumButton.setOnClickListener(this);
		sendTimeTv.setOnClickListener(this);
		submitTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_add_num:
				// No upper bound is applied.
				this.quantity++;
				this.numTv.setText(this.quantity + "");
				break;
			case R.id.iv_minus_num:
				// Stops at zero: from 1 a tap gives 0, and further taps do nothing.
				if (quantity != 0) {
					this.quantity--;
					this.numTv.setText(this.quantity + "");
				}
				break;
			case R.id.SendTimeTv:
				showTimePicker();
				break;
			case R.id.SubmitTv:
				// The role is checked on every tap, so a user failing isProjectManager gets a
				// toast and nothing is sent.
				if (!isProjectManager(user.getType()))
					Toast.makeText(this, "您无权限做此操作", Toast.LENGTH_LONG).show();
				else
					submit();
				break;
			default:
				break;
		}
	}

	private void showOrder() {

		this.orderNoTv.setText("订单号: " + materialOrder.getOrderNum());
		this.productNameTv.setText("商品名称: " + materialOrder.getMaterialName());
		this.specTv.setText("规格型号: " + materialOrder.getSpec());
		this.gradeTv.setText("等级规格: " + materialOrder.getLevel());
		// Resets the counter so that plus and minus start from the server's value.
		this.quantity = materialOrder.getQuantity();
		this.numTv.setText(materialOrder.getQuantity() + "");
		// Users passing isProjectManager get the editable remark field; others get read-only text, and
		// the edit field is hidden.
		if (isProjectManager(user.getType())) {
			this.remarkEditText.setText(materialOrder.getRemark());
			this.remarkTv.setVisibility(View.GONE);
		} else {
			this.remarkTv.setText(materialOrder.getRemark());
			this.remarkTv.setVisibility(View.VISIBLE);
			this.remarkEditText.setVisibility(View.GONE);
		}
		// Kept as the raw server string; getPickerDate later parses it and falls back to the
		// current time if it does not match dateFormat.
		this.deliverTime = materialOrder.getDeliverTime();
		Logger.log("送货时间: " + materialOrder.getDeliverTime());
		this.sendTimeTv.setText("送货时间: " + materialOrder.getDeliverTime());

		this.submitTv.setVisibility(View.VISIBLE);
		// Editing is allowed only for state 0 and a user passing isProjectManager; otherwise
		// submit is removed and the counter buttons are hidden but keep their space.
		if ((materialOrder.getState() == 0) && (isProjectManager(user.getType()))) {
			this.submitTv.setVisibility(View.VISIBLE);
			this.addNumButton.setVisibility(View.VISIBLE);
			this.minusNumButton.setVisibility(View.VISIBLE);
		} else {
			this.submitTv.setVisibility(View.GONE);
			this.addNumButton.setVisibility(View.INVISIBLE);
			this.minusNumButton.setVisibility(View.INVISIBLE);
			// bindListeners already made this view clickable by giving it a listener, so this
			// later call is what stops the picker from opening.
			this.sendTimeTv.setClickable(false);
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		if (TextUtils.isEmpty(this.deliverTime)) {
			ToastUtil.showToast("请选择送货时间");
			return;
		}
		// Disabled while the request is in flight to block a second submit; each callback below
		// re-enables it.
		this.submitTv.setClickable(false);

		String url = AppConfig.ApiUrls.materialOrderUpdate;
		RequestParams params = new RequestParams();
		params.put("ordermanId", this.user.getId());
		params.put("tokenId", this.user.getTokenId());
		params.put("token", this.user.getToken());
		params.put("id", this.orderId);
		params.put("quantity", this.quantity);
		params.put("deliverTime", this.deliverTime);
		params.put("remark", this.remarkEditText.getText().toString());

		// Test mode replaces the configured endpoint with a fixed address.
		if (AppConfig.testMode) {
			url = "http://192.168.0.170:8080/api/materialOrder/update-materialOrder";
		}
		Logger.log("params:" + params.toString());
		ApiClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MaterialOrderDetailActivity.this.submitTv.setClickable(true);
				// The org.json response is re-parsed into fastjson; the server reports its result
				// in success and its message in info.
				JSONObject jsonObject = JSONObject.parseObject(response.toString());
				if (!jsonObject.getBoolean("success")) {
					Toast.makeText(MaterialOrderDetailActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MaterialOrderDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					// 关闭自己
					MaterialOrderDetailActivity.this.finish();
				}
			}

			// This overload handles failures whose body is plain text, and the next one handles a
			// JSON body; both restore the button and show a toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
						  String responseString, Throwable throwable) {
				MaterialOrderDetailActivity.this.submitTv.setClickable(true);
				Toast.makeText(MaterialOrderDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						  Throwable throwable, org.json.JSONObject errorResponse) {
				MaterialOrderDetailActivity.this.submitTv.setClickable(true);
				Toast.makeText(MaterialOrderDetailActivity.this, "提交失败,网络问题", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void showTimePicker() {
		// The picker is built once and then reused, so its initial time comes from deliverTime
		// only on the first open.
		if (this.timePickerView == null) {
			this.timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
			// 以已选的送货时间作为初始时间
			this.timePickerView.setTime(getPickerDate());
			this.timePickerView.setCyclic(false);
			this.timePickerView.setCancelable(true);
			this.timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// Formatted with dateFormat so that submit sends the yyyy-MM-dd HH:mm pattern
					// and getPickerDate can parse it back.
					MaterialOrderDetailActivity.this.deliverTime = MaterialOrderDetailActivity.this.dateFormat.format(date);
					MaterialOrderDetailActivity.this.sendTimeTv.setText("送货时间：" + MaterialOrderDetailActivity.this.deliverTime);
				}
			});

		}
		this.timePickerView.show();
	}

	/**
	 * Sends only the order id, without the user's token fields that submit includes.
	 */
	private void loadOrder() {
		// Shows loading before the request; success then shows the content and failure the error.
		this.multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		RequestParams params = new RequestParams();
		params.put("id", this.orderId);
		String url = AppConfig.ApiUrls.materialOrderDetail;

		ApiClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject jsonObject = JSONObject.parseObject(response.toString());
				// A false success flag shows the server's info text as the error hint, so retry
				// stays available.
				if (!jsonObject.getBoolean("success")) {
					MaterialOrderDetailActivity.this.multiStateView
							.setErrorHint(jsonObject.getString("info"));
					MaterialOrderDetailActivity.this.multiStateView
							.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {

					MaterialOrderDetailActivity.this.multiStateView
							.setViewState(MultiStateView.VIEW_STATE_CONTENT);
					// Assigned before showOrder, which reads every field from it.
					MaterialOrderDetailActivity.this.materialOrder =
							jsonObject.getObject("materialOrder", MaterialOrder.class);
					MaterialOrderDetailActivity.this.showOrder();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						  String responseString, Throwable throwable) {
				// Transport failures pass a null hint, unlike the server-error path above, which
				// passes info.
				MaterialOrderDetailActivity.this.multiStateView.setErrorHint(null);
				MaterialOrderDetailActivity.this.multiStateView
						.setViewState(MultiStateView.VIEW_STATE_ERROR);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						  Throwable throwable, org.json.JSONObject errorResponse) {
				MaterialOrderDetailActivity.this.multiStateView.setErrorHint(null);
				MaterialOrderDetailActivity.this.multiStateView
						.setViewState(MultiStateView.VIEW_STATE_ERROR);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Returns the time to preset in the picker: the current time when deliverTime is empty or
	 * fails to parse in dateFormat, otherwise the parsed value.
	 */
	private Date getPickerDate() {

		Date date;
		if (TextUtils.isEmpty(this.deliverTime)) {
			date = new Date();
		}else {
			try {
				date =this.dateFormat.parse(this.deliverTime);
			} catch (ParseException e) {
				date = new Date();
			}
		}
		return date;
	}

}
