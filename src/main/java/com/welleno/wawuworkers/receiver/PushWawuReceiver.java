package com.welleno.wawuworkers.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.user.LoginActivity;

/**
 * 接收推送消息的广播，处理透传数据、ClientID 和命令回执
 */
public class PushWawuReceiver extends BroadcastReceiver {

	int pendingCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		User user = MyApp.getInstance().readUser();
		switch (bundle.getInt("action")) {

			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					String data = new String(payload);

					Log.d("GetuiSdkDemo", "Got Payload:" + data);

					showNotification(context, data);
				}
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				if (user == null) {
					AppConfig.pushClientId = cid;
					break;
				}
				MyApp.getInstance().updatePushToken(user.getToken(), cid);
				// 已登录时不中断，继续执行下一分支

			case 10006:
				// 命令回执
				String appid = bundle.getString("appid");
				String taskid = bundle.getString("taskid");
				String actionid = bundle.getString("actionid");
				String result = bundle.getString("result");
				long timestamp = bundle.getLong("timestamp");

				Log.d("GetuiSdkDemo", "appid = " + appid);
				Log.d("GetuiSdkDemo", "taskid = " + taskid);
				Log.d("GetuiSdkDemo", "actionid = " + actionid);
				Log.d("GetuiSdkDemo", "result = " + result);
				Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
				break;

			default:
				break;
		}
	}

	private void showNotification(Context context, String msg) {
		JSONObject json = JSONObject.parseObject(msg);
		String content = json.getString("content");
		String title = json.getString("title");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(context);
		Intent intent = null;

		PendingIntent pendingIntent = null;

		User user = MyApp.getInstance().readUser();
		if (user != null) {

			intent = new Intent(context, NewMainActivity.class);

		} else {
			intent = new Intent(context, LoginActivity.class);
		}
		pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);

		@SuppressWarnings("deprecation")
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;// 设置为默认铃声
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置为默认震动

		notificationManager.notify((int) System.currentTimeMillis(), notification);

	}
}
