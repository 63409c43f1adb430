package com.welleno.wawuworkers.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.MessageReadBean;
import com.welleno.wawuworkers.bean.Notice;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.bean.UpdateBean;
import com.welleno.wawuworkers.util.PermissionRequestCodes;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.qupai.EditResult;
import com.welleno.wawuworkers.ui.home.DiaryFragment;
import com.welleno.wawuworkers.ui.home.MoreFragment;
import com.welleno.wawuworkers.ui.home.ProjectManageFragment;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.home.WorkFragment;
import com.welleno.wawuworkers.ui.neighborhood.PublishVideoActivity;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class NewMainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout todayRe;
	private ImageView TodayIv;
	private RelativeLayout diaryRe;
	private ImageView DiaryIv;
	private RelativeLayout questionRe;
	private ImageView QuestionIv;
	private RelativeLayout projectManageRe;
	private ImageView ProjectManageIv;
	private RelativeLayout moreRe;
	private ImageView MoreIv;
	private FragmentManager fm;
	private WorkFragment workFragment;
	private DiaryFragment diaryFragment;
	private TabNeighFragment tabNeighFragment;
	private ProjectManageFragment projectManageFragment;
	private MoreFragment moreFragment;
	private User user;
	private MessageReadBean messageRead;

	private boolean isBackPressed = true; // 为 true 时按返回键只提示，不退出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);

		user = MyApp.getInstance().readUser();



		bindViews();
		setClickListeners();
		fm = getSupportFragmentManager();
		showTab(0);
		ApiClient.loadCities(this,false);
		checkUpdate();
		AppConfig.unreadCount = 0;
		// 获取消息未读数量
		loadUnreadCount();
		// 获取公告未读数量
		loadNotices();
	}

	@Override
	public void onBackPressed() {
		// 双击返回键退出
		if (isBackPressed) {
			isBackPressed = false;
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isBackPressed = true;
				}
			}, 2000);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		messageRead = MessageReadBean.readObject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void bindViews() {
		todayRe = (RelativeLayout) findViewById(R.id.TodayRe);
		TodayIv = (ImageView) findViewById(R.id.TodayIv);
		diaryRe = (RelativeLayout) findViewById(R.id.DiaryRe);
		DiaryIv = (ImageView) findViewById(R.id.DiaryIv);
		questionRe = (RelativeLayout) findViewById(R.id.QuestionRe);
		QuestionIv = (ImageView) findViewById(R.id.QuestionIv);
		projectManageRe = (RelativeLayout) findViewById(R.id.ProjectManageRe);
		ProjectManageIv = (ImageView) findViewById(R.id.ProjectManageIv);
		moreRe = (RelativeLayout) findViewById(R.id.MoreRe);
		MoreIv = (ImageView) findViewById(R.id.MoreIv);
	}

	private void setClickListeners() {
		todayRe.setOnClickListener(this);
		diaryRe.setOnClickListener(this);
		questionRe.setOnClickListener(this);
		projectManageRe.setOnClickListener(this);
		moreRe.setOnClickListener(this);
	}

	/**
	 * 获取更新信息
	 */
	private void checkUpdate() {

		String versionName = UiUtil.getVersionName(this);
		String appName = "\u54c7\u5c4b\u5de5\u957f\u7aef";
		RequestParams params = new RequestParams();
		params.put("appVersionName", versionName);
		params.put("appName", appName);
		Logger.log("获取更新信息");
		ApiClient.post(AppConfig.ApiUrls.describeCheckDescribe, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				logResponse(statusCode, headers, response);

				Logger.log("获取更新信息");

				com.alibaba.fastjson.JSONObject responseJSON = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (responseJSON.getBooleanValue("success")) {
					String appDescribe = responseJSON.getString("appDescribe");
					UpdateBean updateBean = com.alibaba.fastjson.JSONObject.parseObject(appDescribe, UpdateBean.class);
					if (updateBean != null) {
						showUpdateDialog(updateBean);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
			}
		});

	}

	/**
	 * 获取未读信息数量
	 */
	private void loadUnreadCount() {
		RequestParams params = new RequestParams();
		params.put("foremanId", user.getId());
		String unreadCountUrl = AppConfig.ApiUrls.noticesUnReadNum;
		// 测试接口
		if (AppConfig.testMode) unreadCountUrl = "http://192.168.0.171:8080/api/notices/getUnReadNum";
		ApiClient.post(unreadCountUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log("response:" + response.toString());
				com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(response.toString());
				if (responseJSON.getBoolean("success")) {
					if (responseJSON.containsKey("unReadNum")) {
						AppConfig.unreadCount += responseJSON.getIntValue("unReadNum");
						Logger.log("Constants.unReadCount :" + AppConfig.unreadCount);
					}
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				super.onFailure(statusCode, headers, responseString, error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);
			}
		});
	}

	/**
	 * 获取公告
	 *
	 */
	public void loadNotices() {
		RequestParams params = new RequestParams();

		String afficheListUrl = AppConfig.ApiUrls.afficheList;
		if (AppConfig.testMode) afficheListUrl = "http://192.168.0.170:8080/api/affiche/list-affiche";
		ApiClient.post(afficheListUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log("response:" + response.toString());
				com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(response.toString());
				if (responseJSON.getBoolean("success")) {
					int unRead = 0;
					List<Notice> notices = com.alibaba.fastjson.JSONObject.parseArray(responseJSON.getString("list"), Notice.class);
					for (Notice notice : notices) {
						if (!messageRead.isRead(notice.getId())) {
							unRead++;
						}
					}
					AppConfig.unreadCount += unRead;
					Logger.log("Constants.unReadCount :" + AppConfig.unreadCount);
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				super.onFailure(statusCode, headers, responseString, error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);
			}
		});
	}


	private void showUpdateDialog(final UpdateBean update) {
		if (!TextUtils.isEmpty(update.appUrl)) {
			// 弹出更新对话框

			CustomAlertDialog dialog = new CustomAlertDialog(self).builder();
			dialog.setTitle("版本更新");
			StringBuilder sb = new StringBuilder();
			sb.append("新版本：" + update.appVersionName + "\n");
			sb.append("更新描述：\n" + update.appUpdateDescribe);
			dialog.prepare();
			dialog.setMessage(sb.toString());
			dialog.setNegativeButton("取消", null);
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UpdateService.startDownload(self, update.appUrl, update.appVersion);
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TodayRe:
				showTab(0);
				break;
			case R.id.DiaryRe:
				showTab(1);
				break;
			case R.id.QuestionRe:
				showTab(2);
				break;
			case R.id.ProjectManageRe:
				showTab(3);
				break;
			case R.id.MoreRe:
				showTab(4);
				break;
			default:
				break;
		}
	}

	/**
	 * 底部tab切换
	 */
	private void showTab(int index) {
		resetTabIcons();
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		switch (index) {
			case 0:
				TodayIv.setSelected(true);
				if (workFragment == null) {
					workFragment = new WorkFragment();
					ft.add(R.id.ContentFr, workFragment);
				} else {
					ft.show(workFragment);
				}
				break;
			case 1:
				DiaryIv.setSelected(true);
				if (diaryFragment == null) {
					diaryFragment = new DiaryFragment();
					ft.add(R.id.ContentFr, diaryFragment);
				} else {
					ft.show(diaryFragment);
				}
				break;
			case 2:
				QuestionIv.setSelected(true);
				if (tabNeighFragment == null) {
					tabNeighFragment = new TabNeighFragment();
					ft.add(R.id.ContentFr, tabNeighFragment);
				} else {
					ft.show(tabNeighFragment);
				}
				break;
			case 3:
				ProjectManageIv.setSelected(true);
				if (projectManageFragment == null) {
					projectManageFragment = new ProjectManageFragment();
					ft.add(R.id.ContentFr, projectManageFragment);
				} else {
					ft.show(projectManageFragment);
				}
				break;
			default:
				MoreIv.setSelected(true);
				if (moreFragment == null) {
					moreFragment = new MoreFragment();
					ft.add(R.id.ContentFr, moreFragment);
				} else {
					ft.show(moreFragment);
				}
				break;
		}
		ft.commit();
	}

	private void resetTabIcons() {
		TodayIv.setSelected(false);
		DiaryIv.setSelected(false);
		QuestionIv.setSelected(false);
		ProjectManageIv.setSelected(false);
		MoreIv.setSelected(false);
	}

	/**
	 * 隐藏所有fragment
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (workFragment != null) {
			ft.hide(workFragment);
		}
		if (diaryFragment != null) {
			ft.hide(diaryFragment);
		}
		if (tabNeighFragment != null) {
			ft.hide(tabNeighFragment);
		}
		if (projectManageFragment != null) {
			ft.hide(projectManageFragment);
		}
		if (moreFragment != null) {
			ft.hide(moreFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == PermissionRequestCodes.requestCodeCameraActivity) {
			EditResult editResult = new EditResult(data);
			Intent intent = new Intent(self, PublishVideoActivity.class);
			intent.putExtra("videoPath", editResult.getPath());
			intent.putExtra("imagePath", editResult.getThumbnails()[0]);
			startActivity(intent);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

}
