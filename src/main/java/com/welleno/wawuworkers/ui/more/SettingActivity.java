/*
 * Runs the settings screen, whose rows all go through one onClick: the account row opens
 * ForgetPw1Activity, and the others check for updates, clear the cache, open About or log out.
 * Logging out goes through a single confirm dialog that is built on first use and then reused, and
 * back presses close that dialog before they can leave the screen. An update check posts the
 * installed version name. A reply with a download link leads to a second dialog whose confirm
 * button hands the link to UpdateService.
 */
package com.welleno.wawuworkers.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.UpdateBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.UpdateService;
import com.welleno.wawuworkers.ui.user.ForgetPw1Activity;
import com.welleno.wawuworkers.ui.user.LoginActivity;
import com.welleno.wawuworkers.util.CacheUtil;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements  
		View.OnClickListener {
	
	/**
	 * Built lazily by showLogoutDialog and kept so later taps and onBackPressed act on the same
	 * instance; null until the first logout tap.
	 */
	private CustomAlertDialog logoutDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitleText("设置");
		initBackButton();
		
		findViewById(R.id.tv_account).setOnClickListener(this);
		findViewById(R.id.tv_clear_cahce).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.tv_login_out).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_account:
			Intent intent = new Intent();
			intent.setClass(this, ForgetPw1Activity.class);
			startActivity(intent);
			break;
		case R.id.tv_update:
			checkUpdate();
			break;

		case R.id.tv_clear_cahce:
			CacheUtil.clearCache(this);
			ToastUtil.showToast("清除缓存成功");
			break;

		case R.id.tv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.tv_login_out:
			showLogoutDialog();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // If the dialog exists and dismissIfShowing reports true, the back press only closes it;
	    // otherwise normal back handling runs.
	    if (logoutDialog == null || !logoutDialog.dismissIfShowing()) {
	        super.onBackPressed();
	    }
	}

	private void showLogoutDialog() {
		if (logoutDialog == null) {
			logoutDialog = new CustomAlertDialog(this).builder();
			logoutDialog.setTitle("提示");
			logoutDialog.setMessage("您确认退出登录？");
			logoutDialog.setNegativeButton("取消", null);
			logoutDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving a null user clears the stored login first, then the login screen is
					// started before MyApp.finishActivities runs.
					MyApp.getInstance().saveUser((User) null);
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
					MyApp.getInstance().finishActivities();
				}
			});
		}
		logoutDialog.show();
	}
	
	private void checkUpdate(){
		String versionName = UiUtil.getVersionName(this);
		RequestParams params = new RequestParams();
		params.put("appVersionName", versionName);
		params.put("appName", "示例应用");
		Logger.log("获取更新信息");
		ApiClient.post(AppConfig.ApiUrls.describeCheckDescribe, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
				logResponse(statusCode, headers, response);
				Logger.log("获取更新信息");
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// getBooleanValue yields false for a missing flag, so a reply without success set
				// to true shows nothing at all.
				if (json.getBooleanValue("success")) {
				String jsonStr = json.getString("appDescribe");
				UpdateBean updateBean = com.alibaba.fastjson.JSONObject.parseObject(jsonStr, UpdateBean.class);
				// A null appDescribe parses to a null bean, which is treated as already being on
				// the latest version.
				if(updateBean != null){
					showUpdateDialog(updateBean);
				}else{
					ToastUtil.showToast("当前已是最新版本");
				}
				}
				};
			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString,
					Throwable throwable) {
				ToastUtil.showToast("检查更新失败");
			};
			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, 
					JSONObject errorResponse) {
				ToastUtil.showToast("检查更新失败");
			};
		});
	}
	
	private void showUpdateDialog(final UpdateBean updateBean){
		// With no download link the method returns silently, so neither an update dialog nor the
		// latest-version toast appears.
		if(TextUtils.isEmpty(updateBean.appUrl)){
			return;
		}
		CustomAlertDialog dialog = new CustomAlertDialog(self).builder();
		dialog.setTitle("版本更新");
		String version = "新版本：" + updateBean.appVersionName+"\n";
		String updateDesc = "更新描述：\n" + updateBean.appUpdateDescribe;
		dialog.prepare();
		dialog.setMessage(version + updateDesc);
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes both the link and appVersion, a separate field from the appVersionName
				// shown in the message.
				UpdateService.startDownload(self, updateBean.appUrl, updateBean.appVersion);
			}
		});
		dialog.show();
	}
	
}
