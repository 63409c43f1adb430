/*
 * Lets a new user register with a phone number, an SMS code and a password. Tapping the code
 * button checks the phone, starts the shared countdown and posts the phone to userGetCode. A
 * repeating timer is started in onCreate and cancelled in onDestroy, and it drives the button's
 * countdown text on the UI thread. Tapping next runs a chain of local checks and, only if all of
 * them pass, posts phone, password and authCode to foremanRegister. On success the returned user
 * is saved through MyApp and the authentication screen replaces this one.
 */
package com.welleno.wawuworkers.ui.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.SmsObserver;
import com.welleno.wawuworkers.util.StringUtils;
import com.welleno.wawuworkers.util.Validator;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private EditText passwordInput;
    private LinearLayout chooseLayout;
    private ImageView chooseIcon;
    private TextView nextButton;
    private TextView loginLink;
    private TextView agreeText;
    /**
     * Starts true, so the agreement box counts as ticked until the user toggles it through
     * ll_choose; register refuses to submit while it is false.
     */
    private boolean agreed = true;

    /**
     * Seconds left in the resend countdown; it is reset to 60 when a countdown ends.
     */
    private int countdown = 60;
    /**
     * True while no countdown is running; requestSmsCode only sends when this is true, and each
     * timer tick does nothing while it is true.
     */
    private boolean countdownFinished = true;

    SmsObserver smsObserver;

    private Timer timer = new Timer();

    /**
     * Runs every second for the whole life of the activity; the work is posted with runOnUiThread
     * so countdown, countdownFinished and the button are only touched on the UI thread, the same
     * thread that clears the flag in requestSmsCode.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!countdownFinished) {
                        countdownFinished = false;
                        // Trace: the first tick after a tap shows 59, and the tick that takes
                        // countdown from 0 to -1 ends the run, so the button stays locked for
                        // about 61 ticks before its label becomes 重新获取 and countdown goes back to
                        // 60.
                        countdown--;
                        getCodeButton.setText(countdown + "秒后重新获取");
                        getCodeButton.setBackgroundResource(R.drawable.bg_red_border);
                        getCodeButton.setTextColor(getResources().getColor(R.color.red_w));
                        getCodeButton.setClickable(false);
                        if (countdown < 0) {
                            getCodeButton.setText("重新获取");
                            countdownFinished = true;
                            countdown = 60;
                            // A transparent background replaces the red border once the countdown
                            // ends.
                            getCodeButton.setBackgroundDrawable(new ColorDrawable(0));
                            getCodeButton.setTextColor(getResources().getColor(R.color.red_w));
                            getCodeButton.setClickable(true);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initBackButton();
        setTitleText("注册");
        // One-second initial delay and one-second period; the timer is scheduled once here and
        // only cancelled in onDestroy, so the same task serves every countdown.
        timer.schedule(countdownTask, 1000, 1000);
        initViews();
        bindClicks();

        // The observer gets this activity, a Handler created on the main thread, the code field
        // and a fixed number string.
        smsObserver = new SmsObserver(this, new Handler(), codeInput, "10600000000000000000");
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the task no longer posts UI work after the activity
        // is destroyed; unregistering pairs with the registration in onCreate.
        timer.cancel();
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edit_phone);
        codeInput = (EditText) findViewById(R.id.edit_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        passwordInput = (EditText) findViewById(R.id.edit_pwd);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        chooseIcon = (ImageView) findViewById(R.id.iv_choose);
        nextButton = (TextView) findViewById(R.id.tv_next);
        loginLink = (TextView) findViewById(R.id.tv_to_login);
        agreeText = (TextView) findViewById(R.id.tv_agree);
    }

    private void bindClicks() {
        chooseLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view bound in bindClicks is routed here by its id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_get_code:
                requestSmsCode();
                break;
            case R.id.tv_next:
                register();
                break;
            case R.id.ll_choose:
                // Toggles the agreement flag and keeps the checkbox icon in step with it.
                if (agreed) {
                    agreed = false;
                    chooseIcon.setImageResource(R.drawable.ic_box_unchoose);
                } else {
                    agreed = true;
                    chooseIcon.setImageResource(R.drawable.ic_box_choose);
                }
                break;
            case R.id.tv_agree:
                Intent intent = new Intent();
                intent.setClass(this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_to_login:
                // Handled as a back press, so this screen closes the same way as it does with the
                // system back key.
                this.onBackPressed();
                break;
        }
    }

    private void requestSmsCode() {
        // Sends nothing when the phone fails validatePhone or a countdown is still running, and no
        // toast is shown here for either case.
        if (validatePhone(phoneInput.getText().toString()) && countdownFinished) {
            // Cleared before the server answers, so the countdown starts at the tap. A refusal and
            // the failure handlers re-enable the button but do not touch this flag.
            countdownFinished = false;
            // Disabled only while the request is in flight; each callback below enables it again,
            // while the countdown tick keeps it unclickable until the countdown ends.
            getCodeButton.setEnabled(false);
            RequestParams params = new RequestParams();
            params.put("phone", phoneInput.getText().toString());
            ApiClient.post(AppConfig.ApiUrls.userGetCode, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The org.json response is parsed again with fastjson to read the success flag
                    // and the info message sent on refusal.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                        getCodeButton.setEnabled(true);
                    } else {
                        Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                        getCodeButton.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    getCodeButton.setEnabled(true);
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    getCodeButton.setEnabled(true);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }

    }

    /**
     * The checks run in order, and the first one that fails shows its toast and stops the rest.
     * With the box unticked nothing else is checked, and a password shorter than 6 or longer than
     * 15 characters never reaches the request, even when every earlier check passes.
     */
    private void register() {
        if (!agreed) {
            Toast.makeText(this, "您没有勾选同意服务许可！！", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isNotEmpty(phoneInput.getText().toString())) {
            Toast.makeText(this, "手机号不能为空！！", Toast.LENGTH_SHORT).show();
        } else if (!validatePhone(phoneInput.getText().toString())) {
            Toast.makeText(this, "请确保手机号格式正确", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isNotEmpty(passwordInput.getText().toString())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isNotEmpty(codeInput.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.containsChinese(passwordInput.getText().toString())) {
            Toast.makeText(this, "密码中请不要包括中文", Toast.LENGTH_SHORT).show();
        } else if (!Validator.isValidPassword(passwordInput.getText().toString())) {
            Toast.makeText(this, "请确保密码长度请在6~15位，且由英文和数字组成", Toast.LENGTH_SHORT).show();
        } else if (6 <= passwordInput.getText().toString().length() && passwordInput.getText().toString().length() <= 15) {
            // Disabled so the form cannot be sent twice while a request is pending; every callback
            // below turns it back on.
            nextButton.setEnabled(false);
            RequestParams params = new RequestParams();
            params.put("phone", phoneInput.getText().toString());
            params.put("password", passwordInput.getText().toString());
            params.put("authCode", codeInput.getText().toString());
            ApiClient.post(AppConfig.ApiUrls.foremanRegister, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Enabled again before parsing, so the button is usable whatever the server
                    // answered.
                    nextButton.setEnabled(true);
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // The object under the "user" key is converted to User and saved through
                        // MyApp before the next screen starts.
                        User user = jsonObject.getObject("user", User.class);
                        MyApp.getInstance().saveUser(user);
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, AuthenticateActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        // finish removes this screen, so going back from AuthenticateActivity does
                        // not return to the registration form.
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    nextButton.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    nextButton.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } else {
            // Reached only when every earlier check passes but the length falls outside 6 to 15;
            // it shows the same message as the isValidPassword branch.
            Toast.makeText(this, "请确保密码长度请在6~15位，且由英文和数字组成", Toast.LENGTH_SHORT).show();
        }
    }
}
