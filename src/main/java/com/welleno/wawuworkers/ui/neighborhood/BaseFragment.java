package com.welleno.wawuworkers.ui.neighborhood;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.welleno.wawuworkers.app.MyApp;

/**
 * Keeps the host activity and application from onCreate, and reports page start and end to
 * MobclickAgent under the subclass's simple name.
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	protected MyApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		app = (MyApp)activity.getApplication();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
