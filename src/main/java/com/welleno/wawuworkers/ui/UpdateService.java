/*
 * Downloads an update APK in the background and hands it to the package installer. startDownload
 * packs the URL and version into Intent extras. onStartCommand streams the response into a file
 * named after the version in the app's external files directory, and each outcome stops only the
 * start request it belongs to.
 */
package com.welleno.wawuworkers.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Downloads the update APK named by the update dialog, then opens the system installer on it.
 */
public class UpdateService extends Service {

	public static void startDownload(Context context, String appUrl, String appVersion) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("appUrl", appUrl);
		intent.putExtra("appVersion", appVersion);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Example: version 2.1 gives wawuworkers_2.1.apk, so downloading the same version again
		// writes to the same file.
		File apk = new File(getExternalFilesDir(null), "wawuworkers_" + intent.getStringExtra("appVersion") + ".apk");
		ToastUtil.showToast("正在下载新版本...");
		ApiClient.get(intent.getStringExtra("appUrl"), null, new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK is required because the installer is started from a Service, which has
				// no task of its own.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				// stopSelf(startId) ends the service only if no later start request has arrived,
				// so overlapping downloads each get to finish.
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				ToastUtil.showToast("下载新版本失败");
				stopSelf(startId);
			}
		});
		// NOT_STICKY: if the process is killed mid-download, the system does not restart this
		// download.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
