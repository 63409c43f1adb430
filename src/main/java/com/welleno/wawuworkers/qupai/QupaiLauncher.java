/*
 * Prepares the Qupai plug-in and feeds its authentication result into QupaiConfig. init points the
 * manager at a qupai folder inside the app's private files directory. startAuth hands the listener
 * to AuthService, whose completion callback stores the response as the shared token.
 */
package com.welleno.wawuworkers.qupai;

import android.app.Activity;
import android.content.Context;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.upload.AuthService;
import com.duanqu.qupai.upload.QupaiAuthListener;
import com.welleno.wawuworkers.util.Logger;

import java.io.File;

/**
 * Initialises the Qupai plug-in and runs its authentication.
 */
public class QupaiLauncher {

	public static void init(Context context) {
		QupaiManager.init(new File(context.getFilesDir(), "qupai"));
	}

	public static void startAuth(Activity activity, SimpleAuthListener listener) {
		AuthService.startAuth(listener);
	}

	/**
	 * Keeps the granted token in QupaiConfig.authToken and logs errors.
	 */
	public static class SimpleAuthListener implements QupaiAuthListener {

		@Override
		public void onAuthError(int errorCode, String message) {
			// Errors are only logged, so authToken keeps whatever value it held before.
			Logger.logError("onAuthError", "errorCode:" + errorCode + ",message:" + message);
		}

		@Override
		public void onAuthComplte(int responseCode, String responseMessage) {
			// The response message itself becomes the token; responseCode is not looked at.
			QupaiConfig.authToken = responseMessage;
		}
	}
}
