/*
 * Runs a password reset on one screen with two panels. The code button checks the phone, disables
 * itself, starts a 60-second countdown and requests an SMS code. The next button sends phone and
 * code to foremanForgetPassword and, on success, swaps ll_step1 for ll_step2. The save button
 * sends phone, that code and the new password to foremanSaveNewPsd and closes on success. All
 * three requests go through post, which picks the follow-up step by comparing the URL.
 */
package com.welleno.wawuworkers.ui.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Validator;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Password reset in two steps: phone and SMS code are checked (ll_step1), then the new password
 * is saved (ll_step2).
 */
public class ForgetPw1Activity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private TextView getCodeButton;
	private CountDownTimer countDown;
	private String phone;
	/**
	 * Captured only by the next button, so the save step sends the code that passed verification
	 * even if the input changed afterwards.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw1);
		setTitleText("找回密码");
		initBackButton();
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		codeInput = (EditText) findViewById(R.id.edit_code);
		passwordInput = (EditText) findViewById(R.id.edit_pwd);
		getCodeButton = (TextView) findViewById(R.id.tv_get_code);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		countDown = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long left) {
				// left is in milliseconds; integer division shows whole seconds, so for example
				// 42500 displays 42.
				getCodeButton.setText(left / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				// Re-enables the button that was disabled when the code was requested.
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(true);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing to the button after the screen is gone.
		countDown.cancel();
	}

	@Override
	public void onClick(View v) {
		// The phone is re-read from the input on every click, including save.
		phone = phoneInput.getText().toString();
		switch (v.getId()) {
		case R.id.tv_get_code:
			if (!validatePhone(phone)) {
				ToastUtil.showToast("请确保手机号格式正确");
			} else {
				// The button is disabled and the countdown started before the request is sent, so
				// a failed request still waits out the full countdown.
				getCodeButton.setEnabled(false);
				countDown.start();
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				post(AppConfig.ApiUrls.userGetCode, params, "获取验证码成功", "获取验证码失败");
			}
			break;
		case R.id.tv_next:
			code = codeInput.getText().toString();
			if (!validatePhone(phone)) {
				ToastUtil.showToast("请确保手机号格式正确");
			} else if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast("请输入验证码");
			} else {
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("authCode", code);
				post(AppConfig.ApiUrls.foremanForgetPassword, params, null, "验证失败");
			}
			break;
		case R.id.tv_save:
			String password = passwordInput.getText().toString();
			if (!Validator.isValidPassword(password)) {
				ToastUtil.showToast("请确保密码长度请在6~15位，且由英文和数字组成");
			} else {
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("authCode", code);
				params.put("password", password);
				post(AppConfig.ApiUrls.foremanSaveNewPsd, params, "密码修改成功", "密码修改失败");
			}
			break;
		}
	}

	private void post(final String url, RequestParams params, final String okText, final String failText) {
		LoadingDialog.showLoading(self);
		ApiClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				logResponse(statusCode, headers, response);
				LoadingDialog.dismissLoading();
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// On a refusal the server's info text is shown and no step changes.
				if (!json.getBoolean("success")) {
					ToastUtil.showToast(json.getString("info"));
					return;
				}
				ToastUtil.showToast(okText);
				// The URL decides the next step: verification reveals the second panel, saving
				// closes the screen, and the code request only shows its toast.
				if (url.equals(AppConfig.ApiUrls.foremanForgetPassword)) {
					findViewById(R.id.ll_step1).setVisibility(View.GONE);
					findViewById(R.id.ll_step2).setVisibility(View.VISIBLE);
				} else if (url.equals(AppConfig.ApiUrls.foremanSaveNewPsd)) {
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LoadingDialog.dismissLoading();
				ToastUtil.showToast(failText);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A JSON error body goes to the string overload so each step shows its own failure
				// text.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
	}
}
