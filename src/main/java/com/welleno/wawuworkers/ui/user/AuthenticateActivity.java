/*
 * Collects a real name, an ID number and a work type, then submits them for identity verification.
 * onCreate builds one WorkTypeBean per group from AppConfig's role-name map, and WorkTypeAdapter
 * tracks the chosen row and its option. submit validates the inputs in order and turns that
 * selection into a numeric type. On success the returned user replaces the stored one and the
 * screen closes.
 */
package com.welleno.wawuworkers.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.bean.WorkTypeBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.more.adapter.WorkTypeAdapter;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 身份认证: real name, ID number and one work type. Row i offers 班组长 (type i+4, big) and
 * 工人 (type i+1, small), as in AppConfig.getWorkerRoleNames.
 */
public class AuthenticateActivity extends BaseActivity {

	/**
	 * The row order matters: index 0, 1, 2 is the offset used both for the role-name keys in
	 * onCreate and for the type sent in submit.
	 */
	private static final String[] groups = {"水电", "泥水", "油漆"};

	private EditText nameInput;
	private EditText idCardInput;
	private WorkTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticate);
		setTitleText("身份认证");
		initBackButton();
		nameInput = (EditText) findViewById(R.id.edit_name);
		idCardInput = (EditText) findViewById(R.id.edit_id_card);

		HashMap<Integer, String> roleNames = AppConfig.getWorkerRoleNames();
		List<WorkTypeBean> types = new ArrayList<WorkTypeBean>();
		for (int i = 0; i < groups.length; i++) {
			// Example: row 1 (泥水) takes the names stored under keys 5 and 2.
			types.add(new WorkTypeBean(groups[i], roleNames.get(i + 4), roleNames.get(i + 1)));
		}
		adapter = new WorkTypeAdapter(this);
		adapter.setItems(types);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);

		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String name = nameInput.getText().toString().trim();
		String idCard = idCardInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast("请输入真实姓名");
		} else if (TextUtils.isEmpty(idCard)) {
			ToastUtil.showToast("请输入身份证号");
		} else if (adapter.getSelectedBig() < 0) {
			ToastUtil.showToast("请选择工种");
		} else {
			User user = MyApp.getInstance().readUser();
			RequestParams params = new RequestParams();
			params.put("foremanId", user.getId());
			// The stored user's id and token fields travel with the request.
			params.put("tokenId", user.getTokenId());
			params.put("token", user.getToken());
			params.put("name", name);
			params.put("idCard", idCard);
			// Row index plus 4 when getSelectedSmall is 1, else plus 1. Example: row 2 sends 6
			// when getSelectedSmall is 1 and 3 otherwise, the same keys onCreate used for that
			// row.
			params.put("type", adapter.getSelectedBig() + (adapter.getSelectedSmall() == 1 ? 4 : 1));
			LoadingDialog.showLoading(self);
			ApiClient.post(AppConfig.ApiUrls.foremanAuthentic, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					logResponse(statusCode, headers, response);
					// The dialog is dismissed before parsing, so it closes on a server refusal as
					// well as on success.
					LoadingDialog.dismissLoading();
					com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if (!json.getBoolean("success")) {
						ToastUtil.showToast(json.getString("info"));
					} else {
						ToastUtil.showToast("提交认证成功");
						// Replacing the stored user means screens that call readUser later see the
						// verified data.
						MyApp.getInstance().saveUser(json.getObject("user", User.class));
						finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LoadingDialog.dismissLoading();
					ToastUtil.showToast("提交认证失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// A JSON error body goes to the string overload so both failure kinds give the
					// same toast.
					onFailure(statusCode, headers, (String) null, throwable);
				}
			});
		}
	}
}
