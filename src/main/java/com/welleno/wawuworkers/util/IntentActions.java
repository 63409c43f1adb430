/*
 * Builds and recognises intents for login success, unlogin success, post deletion and post
 * publishing, matched by their action strings. Each new...Intent method replaces the static
 * sharedIntent with a fresh Intent before it sets the action, and newDelPostIntent also stores the
 * post id under the extra key "id". The is... methods compare a received intent's action with the
 * same strings, so a sender and a receiver only match while both use this class.
 */
package com.welleno.wawuworkers.util;

import android.content.Intent;

public class IntentActions {
	/**
	 * Created anew by each factory method, so an intent built earlier keeps its action and extras.
	 */
	private static Intent sharedIntent;
	
	private static String loginSuccessAction = "com.wawu.loginSuccess";
	private static String unloginSuccessAction = "com.wawu.unloginSuccess";
	private static String delPostAction = "com.wawu.delpost";
	private static String publishPostAction = "com.wawu.publishpost";

	private static void initSharedIntent() {
		sharedIntent = new Intent();
	}
	
	/**
	 * Calls getAction on the argument, so a null intent throws. A null action just gives false,
	 * because equals is called on the constant.
	 */
	public static boolean isLoginSuccess(Intent intent) {
		return loginSuccessAction.equals(intent.getAction());
	}
	
	public static Intent newLoginSuccessIntent() {
		initSharedIntent();
		sharedIntent.setAction(loginSuccessAction);
		return sharedIntent;
	}
	
	public static boolean isUnloginSuccess(Intent intent) {
		return unloginSuccessAction.equals(intent.getAction());
	}
	
	public static Intent newDelPostIntent(int id) {
		initSharedIntent();
		sharedIntent.setAction(delPostAction);
		sharedIntent.putExtra("id", id);
		return sharedIntent;
	}
	
	public static boolean isDelPost(Intent intent) {
		return delPostAction.equals(intent.getAction());
	}
	
	public static Intent newPublishPostIntent() {
		initSharedIntent();
		sharedIntent.setAction(publishPostAction);
		return sharedIntent;
	}
	
	public static boolean isPublishPost(Intent intent) {
		return publishPostAction.equals(intent.getAction());
	}
}
