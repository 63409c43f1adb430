/*
 * Sends HTTP requests through one static AsyncHttpClient and loads the city list for the app. get
 * and post share that client and apply the same 60-second timeouts on whichever call comes first.
 * loadCities fetches the city list and stores it in MyApp.cityList. It then updates the stored
 * user's city name and, when showDialog is true, opens ChooseCityActivity with that name.
 */
package com.welleno.wawuworkers.http;

import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.City;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.ui.more.ChooseCityActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApiClient {

	/**
	 * Every caller shares this one client. The initialized flag makes sure its timeouts are set
	 * only once.
	 */
	private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
	private static boolean initialized = false;

	public static void get(String url, RequestParams params,
			com.loopj.android.http.ResponseHandlerInterface responseHandler) {
		// The first call to get or post sets both timeouts to 60 * 1000 ms, which is 60 seconds.
		// Later calls skip this block.
		if (!initialized) {
			initialized = true;
			client.setConnectTimeout(60 * 1000);
			client.setResponseTimeout(60 * 1000);
		}
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			com.loopj.android.http.ResponseHandlerInterface responseHandler) {
		if (!initialized) {
			initialized = true;
			client.setConnectTimeout(60 * 1000);
			client.setResponseTimeout(60 * 1000);
		}
		// The null branch only changes what is logged. The request is sent the same way in both
		// cases.
		if (params != null) {
			Logger.log("ManGoHttpClienturl:" + url + "\nparams:" + params.toString());
		} else {
			Logger.log("ManGoHttpClienturl:" + url + "\nparams is null");
		}

		client.post(url, params, responseHandler);

	}

	/**
	 * showDialog controls two things: the loading dialog and whether ChooseCityActivity is opened
	 * after success. Passing false only refreshes the cached list and the user's city name.
	 */
	public static void loadCities(final BaseActivity activity, final boolean showDialog) {
		if (showDialog) {
			LoadingDialog.showLoading(activity);
		}
		get(AppConfig.ApiUrls.cityList, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.log("onSuccess");
				activity.logResponse(statusCode, headers, response);
				// The org.json response is re-parsed with fastjson so that getBoolean and
				// getString can be used on it.
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				boolean success = json.getBoolean("success");
				if (!success) {
					Toast.makeText(activity, json.getString("info"), Toast.LENGTH_SHORT).show();
					if (showDialog) {
						LoadingDialog.dismissLoading();
					}
				} else {
					// The "message" field holds the city array as a JSON string. A null parse
					// result is replaced with an empty list, so later readers of MyApp.cityList
					// always get a list.
					MyApp.cityList = JSONArray.parseArray(json.getString("message"), City.class);
					if (MyApp.cityList == null) {
						MyApp.cityList = new ArrayList<City>();
					}
					User user = MyApp.getInstance().readUser();
					if (user != null && !UiUtil.isEmpty(MyApp.cityList)) {
						for (City city : MyApp.cityList) {
							// Cities are matched to the user by id. saveUser runs for each match,
							// so duplicate ids would save the user more than once.
							if (user.getCityId() == city.getId()) {
								user.setCityName(city.getName());
								MyApp.getInstance().saveUser(user);
							}
						}
					}
					if (showDialog) {
						LoadingDialog.dismissLoading();
						Intent intent = new Intent();
						// The "city" extra is null when no user is stored.
						intent.putExtra("city", user == null ? null : user.getCityName());
						intent.setClass(activity, ChooseCityActivity.class);
						activity.startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This overload handles a non-JSON failure body. Like the JSON overload below, it
				// only logs and dismisses the dialog.
				Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + responseString);
				if (showDialog) {
					LoadingDialog.dismissLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				activity.logResponse(statusCode, headers, errorResponse);
				if (showDialog) {
					LoadingDialog.dismissLoading();
				}
			}
		});
	}
}
