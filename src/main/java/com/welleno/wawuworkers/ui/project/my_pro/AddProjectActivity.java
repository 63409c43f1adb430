/*
 * Shows the details of one project, named by the "ProjectId" intent extra, and lets the current
 * user join it. onCreate reads the extra and the stored user, then loadProject asks the server for
 * the order. On success the result is kept in project and drawn by bindProject; otherwise the
 * error view with its retry button is shown. The join button calls joinProject, which posts the
 * user's id and tokens with the same project id and closes the screen once the server accepts.
 * Joining uses only projectId, so it does not wait for the details to load.
 */
package com.welleno.wawuworkers.ui.project.my_pro;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.ImageLoader;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AddProjectActivity extends BaseActivity {

	private MultiStateView multiStateView;
	private TextView projectNameTv;
	private TextView locationTv;
	private TextView stepTv;
	private CircleImageView designerImage;
	private TextView designerTv;
	private CircleImageView supervisorImage;// 监理
	private TextView supervisorTv;
	private CircleImageView managerImage;// 工长
	private TextView managerTv;
	private TextView nextButton;

	/**
	 * Read once in onCreate and sent by both the detail request and the join request.
	 */
	private String projectId;
	/**
	 * Null until a detail request succeeds; only bindProject reads it.
	 */
	private Project project;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_project);
		setTitleText("加入项目");
		initBackButton();
		projectId = getIntent().getStringExtra("ProjectId");
		user = MyApp.getInstance().readUser();
		initViews();
		initListeners();
		loadProject();
	}

	private void initViews() {
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		multiStateView.getView(MultiStateView.VIEW_STATE_ERROR)
				.findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadProject();
					}
				});
		projectNameTv = (TextView) findViewById(R.id.ProjectNameTv);
		locationTv = (TextView) findViewById(R.id.LocationTv);
		stepTv = (TextView) findViewById(R.id.StepTv);
		designerImage = (CircleImageView) findViewById(R.id.DesignerCIv);
		designerTv = (TextView) findViewById(R.id.DesignerTv);
		supervisorImage = (CircleImageView) findViewById(R.id.SupervisorCIv);
		supervisorTv = (TextView) findViewById(R.id.SupervisorTv);
		managerImage = (CircleImageView) findViewById(R.id.ManagerCIv);
		managerTv = (TextView) findViewById(R.id.ManagerTv);
		nextButton = (TextView) findViewById(R.id.NextTv);
	}

	private void initListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				joinProject();
			}
		});
	}

	/**
	 * 将项目数据显示到界面
	 */
	private void bindProject() {
		// Requires a loaded project; a missing design, receipter or executive leaves its avatar and
		// name at the layout default.
		projectNameTv.setText("项目名称:" + project.getProjectName());
		locationTv.setText("项目地址:" + project.getAddressStr());
		// Example: nowStep "X", dayIndex 5 and sumDayNum 30 give "【当前-X】第5天(共30天)".
		stepTv.setText("【当前-" + project.getNowStep() + "】第"
				+ project.getDayIndex() + "天" + "(共" + project.getSumDayNum()
				+ "天)");
		// Each avatar URL is imageHost, then the person's headPic, then the same size suffix.
		// header_icon_default is passed for all three fallback images.
		if (project.getDesign() != null)
			ImageLoader
					.loadImage(this, AppConfig.ApiUrls.imageHost + project.getDesign().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
							designerImage, R.drawable.header_icon_default,
							R.drawable.header_icon_default,
							R.drawable.header_icon_default);
		if (project.getReceipter() != null)
			ImageLoader.loadImage(
					this,
					AppConfig.ApiUrls.imageHost
							+ project.getReceipter().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
					supervisorImage, R.drawable.header_icon_default,
					R.drawable.header_icon_default,
					R.drawable.header_icon_default);
		if (project.getExecutive() != null)
			ImageLoader.loadImage(
					this,
					AppConfig.ApiUrls.imageHost + project.getExecutive().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
					managerImage, R.drawable.header_icon_default,
					R.drawable.header_icon_default,
					R.drawable.header_icon_default);
		// Only the name sits inside the grey font tag, so the label keeps the default colour and
		// the name shows in #999999.
		if (project.getDesign() != null)
			designerTv.setText(Html.fromHtml("设计师:<font color='#999999'>"
					+ project.getDesign().getName() + "</font>"));
		if (project.getReceipter() != null)
			supervisorTv.setText(Html.fromHtml("项目监理:<font color='#999999'>"
					+ project.getReceipter().getName() + "</font>"));
		if (project.getExecutive() != null)
			managerTv.setText(Html.fromHtml("工长:<font color='#999999'>"
					+ project.getExecutive().getName() + "</font>"));
	}

	/**
	 * 提交加入项目请求
	 */
	private void joinProject() {
		// The button stays unclickable while the request is in flight, so a second tap cannot send
		// a duplicate join. Each callback below turns it back on.
		nextButton.setClickable(false);
		RequestParams params = new RequestParams();
		params.put("foremanId", user.getId());
		params.put("tokenId", user.getTokenId());
		params.put("token", user.getToken());
		params.put("orderId", projectId);
		ApiClient.post(AppConfig.ApiUrls.orderJoin, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						nextButton.setClickable(true);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						// A false "success" shows the server's "info" text and keeps the screen
						// open for another try. On success a long toast is shown and the screen
						// finishes.
						if (!jsonObject.getBoolean("success")) {
							Toast.makeText(AddProjectActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AddProjectActivity.this, "加入项目成功！！",
									Toast.LENGTH_LONG).show();
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						nextButton.setClickable(true);
						Toast.makeText(AddProjectActivity.this,"加入项目失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						nextButton.setClickable(true);
						Toast.makeText(AddProjectActivity.this,"加入项目失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

				});
	}

	/**
	 * 获取工地详细信息
	 */
	public void loadProject() {
		// Each call, including a retry from the error view, first switches to the loading view.
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		RequestParams params = new RequestParams();
		params.put("id", projectId);
		ApiClient.post(AppConfig.ApiUrls.orderDetail, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if (!jsonObject.getBoolean("success")) {
							multiStateView.setErrorHint(jsonObject.getString("info"));
							multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						} else {
							// The "order" object is mapped to Project before bindProject runs,
							// because binding reads it at once.
							project = jsonObject.getObject("order",
									Project.class);
							bindProject();
							multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Network or HTTP failures show the error view with no hint text. A false
						// "success" instead shows the server's message.
						multiStateView.setErrorHint(null);
						multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						multiStateView.setErrorHint(null);
						multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
}
