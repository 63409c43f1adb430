/*
 * Shows the service agreement screen; the layout carries the text, and this code only sets the
 * title and back button.
 */
package com.welleno.wawuworkers.ui.user;

import android.os.Bundle;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;

/**
 * 服务许可协议：the text is R.string.agreement_text.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setTitleText("服务许可协议");
		initBackButton();
	}
}
