/*
 * Entry screen for logging in. onResume checks for a stored user and, if there is one, enter
 * forwards any pending push client id and moves to NewMainActivity, finishing this screen.
 * Otherwise login checks and posts the phone and password, stores the returned user, posts a
 * login-success event on EventBus and enters the same way. The register and forgot-password links
 * open their own screens.
 */
package com.welleno.wawuworkers.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Launcher: a stored user goes straight to the main screen, otherwise phone and password log in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText("登录");
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		passwordInput = (EditText) findViewById(R.id.edit_pwd);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	/** Also runs on return from registration, which stores a user. */
	@Override
	protected void onResume() {
		super.onResume();
		// Only the presence of a stored user is checked here; no request is made before entering.
		if (MyApp.getInstance().readUser() != null) {
			enter();
		}
	}

	private void enter() {
		// 推送id在登录前到达时只存于pushClientId
		if (!TextUtils.isEmpty(AppConfig.pushClientId)) {
			// Uses the stored user's token, so during login enter must run only after saveUser.
			MyApp.getInstance().updatePushToken(MyApp.getInstance().readUser().getToken(), AppConfig.pushClientId);
		}
		startActivity(new Intent(this, NewMainActivity.class));
		// finish takes the login screen off the back stack, so pressing back on the main screen
		// does not return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPw1Activity.class));
			break;
		}
	}

	private void login() {
		String phone = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		// The checks run in order and stop at the first failure: empty phone, malformed phone,
		// then empty password.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("手机号不能为空！！");
		} else if (!validatePhone(phone)) {
			ToastUtil.showToast("请确保手机号格式正确");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast("请输入密码");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("password", password);
			LoadingDialog.showLoading(self);
			ApiClient.post(AppConfig.ApiUrls.foremanLogin, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					logResponse(statusCode, headers, response);
					LoadingDialog.dismissLoading();
					com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if (!json.getBoolean("success")) {
						ToastUtil.showToast(json.getString("info"));
					} else {
						ToastUtil.showToast("登录成功");
						// Order matters: the user is saved before the event is posted and before
						// enter, because enter reads the stored user.
						MyApp.getInstance().saveUser(json.getObject("user", User.class));
						EventBus.getDefault().post(IntentActions.newLoginSuccessIntent());
						enter();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LoadingDialog.dismissLoading();
					ToastUtil.showToast("登录失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// A JSON error body goes to the string overload so both failure kinds show the
					// same toast.
					onFailure(statusCode, headers, (String) null, throwable);
				}
			});
		}
	}
}
