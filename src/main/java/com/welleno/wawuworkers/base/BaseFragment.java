/*
 * Base for fragments that gives them a title-setting helper and typed access to the hosting
 * BaseActivity.
 */
package com.welleno.wawuworkers.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welleno.wawuworkers.R;

/**
 * Base of the main-tab fragments; the title view sits in the fragment's own layout.
 */
public class BaseFragment extends Fragment {

	public void setTitleText(View rootView, String title) {
		((TextView) rootView.findViewById(R.id.tv_title_text)).setText(title);
	}

	/**
	 * The cast throws ClassCastException if the host is not a BaseActivity, and the result is null
	 * while the fragment is detached.
	 */
	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}
}
