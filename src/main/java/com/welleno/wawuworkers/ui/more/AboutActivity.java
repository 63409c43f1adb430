/*
 * Shows the About screen: after the layout, title and back button are set up, onCreate looks up
 * this app's own package info and writes the prefix plus its version name into the version text
 * view.
 */
package com.welleno.wawuworkers.ui.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;

/**
 * 关于我们
 *
 */
public class AboutActivity extends BaseActivity {
	
	private String versionPrefix = "示例应用 v";
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		initBackButton();
		versionView = (TextView) this.findViewById(R.id.tv_version);
		showVersion();
	}
	
	private void showVersion() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionView.setText(versionPrefix + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the lookup throws, a fixed version string is shown instead so the label still
			// gets text.
			versionView.setText(versionPrefix + "1.0.0");
		}
		

	}

}
