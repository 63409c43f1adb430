/*
 * Base class for the app's activities. Each instance is added to MyApp's activity registry in
 * onCreate and removed in onDestroy, so registration follows the activity lifecycle.
 * setContentView must run before the title-bar helpers, because they look up views that exist only
 * once the layout is inflated. A subclass that wants no status-bar tint must clear
 * statusBarEnabled before it calls setContentView. The other helpers log HTTP responses and test
 * phone formats and role codes.
 */
package com.welleno.wawuworkers.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Registers every screen with MyApp until it is destroyed (closed together on logout), colors the
 * status bar after setContentView unless statusBarEnabled is false, and drives the shared title bar.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Same object as this, usable inside anonymous listener classes where this would mean the
	 * listener.
	 */
	protected BaseActivity self = this;
	/**
	 * Read only inside setContentView, so changing it after the layout is set has no effect on
	 * that layout.
	 */
	protected boolean statusBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.getInstance().removeActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (statusBarEnabled)
			UiUtil.setStatusBarColor(this);
	}

	/**
	 * Throws NullPointerException if the current layout has no view with this id; the same holds
	 * for the other title-bar helpers.
	 */
	public void setTitleText(String title) {
		((TextView) findViewById(R.id.tv_title_text)).setText(title);
	}

	/** Shows the title bar back view; a tap acts as the back key. */
	public void initBackButton() {
		View back = findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so a subclass override also handles taps on the
				// title-bar back view.
				onBackPressed();
			}
		});
	}

	public void setRightText(String text, View.OnClickListener listener) {
		TextView right = (TextView) findViewById(R.id.tv_title_right);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void setRightIcon(int drawableRes, View.OnClickListener listener) {
		ImageView right = (ImageView) findViewById(R.id.iv_title_right);
		right.setImageResource(drawableRes);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void logResponse(int statusCode, Header[] headers, JSONObject response) {
		// A null response is logged as text instead of calling toString on it.
		if (response != null) {
			Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse:" + response.toString());
		} else {
			Logger.log("statusCode:" + statusCode + "\n,headers:" + headers + "\nresponse is null");
		}
	}

	/** 11 digits starting with 1 (mainland mobile number). */
	public boolean validatePhone(String phone) {
		// matches tests the whole string, so "13812345678" passes while a 12-digit number or one
		// with spaces fails; a null phone throws NullPointerException.
		return phone.matches("1[0-9]{10}");
	}

	/** 7 = 项目主管 */
	public boolean isProjectManager(Integer userType) {
		// Comparing from the constant side makes a null userType return false rather than throw.
		return Integer.valueOf(7).equals(userType);
	}

	/** 8 = 项目监理 */
	public boolean isSupervisor(Integer userType) {
		return Integer.valueOf(8).equals(userType);
	}
}
