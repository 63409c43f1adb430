/*
 * Drives the app's start-up, the main screen, the push receiver and the network receiver, and
 * checks their effects on MyApp, AppConfig statics, preferences, the server's store, toasts and
 * notifications. Push and connectivity intents are sent as broadcasts limited to the app's
 * package, and the looper is idled so the receivers finish before any assertion. Private MyApp
 * state is read by reflection. Server answers arrive asynchronously, which is why most checks use
 * waitUntil instead of asserting at once.
 */
package com.welleno.wawuworkers.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.MessageReadBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.http.BaseNetworkStateReceiver;
import com.welleno.wawuworkers.http.BaseNetworkUtils;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.user.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J62 app start-up, J63 main-screen refresh, J64/J65 push messages and client id, J66 network state. */
public class StartupAndPushTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the client id from the "igexin" preferences under "clientid", or null if none is
	 * stored; tests compare it with AppConfig.pushClientId and with the user's pushToken.
	 */
	private static String clientId() {
		return app().getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
	}

	/** What the push stand-in or the system broadcasts reaches the receivers the manifest registers. */
	private static void broadcast(Intent intent) {
		// setPackage keeps the broadcast inside this app, and idling the looper runs the receivers
		// before this method returns.
		app().sendBroadcast(intent.setPackage(app().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent push(int action) {
		// A push carries its kind in the "action" extra; the tests send 10001 with a payload,
		// 10002 with a clientid and 10006 with a taskid.
		return new Intent(PushManager.ACTION).putExtra("action", action);
	}

	/** MyApp keeps the start-up's user and city list in private fields nothing else reads. */
	private static Object field(String name) {
		// A missing or unreadable field becomes an AssertionError, so the test fails instead of
		// needing a checked exception.
		try {
			Field f = MyApp.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(MyApp.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void appStartReadsTheStoredUserLoadsCitiesAndSendsThePushId() {
		// The app has started with nobody logged in: the push id waits.
		shadowOf(Looper.getMainLooper()).idle();
		// With nobody logged in, start-up only mirrors the stored client id into AppConfig; both
		// may still be null.
		assertEquals(clientId(), AppConfig.pushClientId);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(QupaiManager.getQupaiService(app()) != null);

		// The stored server user gets a token before signIn, so the repeated start-up below sends
		// requests the server accepts for this user.
		server.store.user("13800000004").put("token", "tk4"); // as its last login left it
		signIn("13800000004");
		// Mounted external storage lets start-up create the image directory checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Running onCreate again replays start-up with a stored user. It reads the user, creates
		// imageDir, then asynchronously sends the client id as pushToken and loads the three
		// cities.
		MyApp.getInstance().onCreate(); // the next start, with the user stored
		assertEquals("13800000004", ((User) field("currentUser")).getPhone());
		assertTrue(new File(AppConfig.imageDir).isDirectory());
		waitUntil(() -> clientId().equals(server.store.user("13800000004").getString("pushToken")));
		waitUntil(() -> ((List<?>) field("cities")).size() == 3);
	}

	@Test
	public void mainScreenStartRefreshesTheCityAndCountsUnreadNoticesIntoTheBadge() {
		User user = signIn("13800000001");
		user.setCityName("旧城");
		MyApp.getInstance().saveUser(user);
		MessageReadBean read = MessageReadBean.readObject(app());
		// Marking 95 as read leaves exactly one unread system notice and one unread bulletin for
		// this user.
		read.setRead(95);
		MessageReadBean.saveObject(app(), read);
		// a count left from an earlier session on this process
		AppConfig.unreadCount = 5;
		// Presetting the count to 5 and nulling the city list makes the wait below pass only after
		// a fresh recount and a fresh load.
		MyApp.cityList = null;

		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = screen.get();
		// one unread system notice of user 1 and one unread bulletin
		waitUntil(() -> AppConfig.unreadCount == 2 && MyApp.cityList != null);
		assertEquals(3, MyApp.cityList.size());
		assertEquals("厦门", MyApp.getInstance().readUser().getCityName());
		// Opening the More tab and settling lets the badge show the recounted number.
		main.findViewById(R.id.MoreRe).performClick();
		settle();
		TextView badge = (TextView) main.findViewById(R.id.NumTv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// a refresh answered after the user logged out stores nobody, and the closed screen is let go
		MyApp.getInstance().saveUser(null);
		// A city refresh answered after logout must not save a user back.
		ApiClient.loadCities(main, false);
		settle();
		assertNull(MyApp.getInstance().readUser());
		// Destroying the screen removes it from MyApp's activity list, so the closed screen is not
		// held.
		screen.pause().stop().destroy();
		assertFalse(((List<?>) field("activities")).contains(main));
	}

	@Test
	public void refusedCityListAndPushTokenAreToasted() {
		// put returns the old value, which finally restores even if an assertion fails; the
		// replacement value makes the server refuse the city list.
		Object cities = server.store.db.put("cities", "none");
		try {
			MyApp.getInstance().onCreate();
			// A refused list on start-up is reported by a toast; the main screen's start with a
			// signed-in user then shows a refusal toast as well.
			waitUntil(() -> ShadowToast.showedToast("获取城市列表失败"));
			signIn("13800000005");
			Robolectric.buildActivity(NewMainActivity.class).setup();
			waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求处理失败"));
		} finally {
			server.store.db.put("cities", cities);
		}
		// A client id push for a user whose token the server does not accept is toasted with the
		// server's message.
		User stale = signIn("13800000005");
		stale.setToken("expired");
		MyApp.getInstance().saveUser(stale);
		broadcast(push(10002).putExtra("clientid", "cid-stale"));
		waitUntil(() -> ShadowToast.showedToast("用户不存在"));
	}

	@Test
	public void pushPayloadShowsANotificationThatOpensTheMainScreen() {
		signIn("13800000002");
		// The payload bytes are JSON whose title and content become the notification's title and
		// text.
		broadcast(push(10001).putExtra("payload", "{\"title\":\"验收提醒\",\"content\":\"今日水电验收\"}".getBytes()));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("验收提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今日水电验收", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification cancels itself when tapped, uses the default sound and vibration, and
		// opens NewMainActivity for a logged-in user.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(NewMainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushWithNobodyLoggedInOpensLoginAndACommandReceiptShowsNothing() {
		// A 10006 push carrying a taskid posts no notification at all.
		broadcast(push(10006).putExtra("taskid", "t1"));
		assertTrue(notifications().isEmpty());
		// With nobody logged in, the payload's notification opens LoginActivity instead of the
		// main screen.
		broadcast(push(10001).putExtra("payload", "{\"title\":\"t\",\"content\":\"c\"}".getBytes()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushIdBeforeLoginIsSentByTheLoginAndLaterIdsAtOnce() {
		// With no user, the client id is only remembered in AppConfig and not sent.
		broadcast(push(10002).putExtra("clientid", "cid-before"));
		assertEquals("cid-before", AppConfig.pushClientId);
		assertNull(server.store.user("13800000006").get("pushToken"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_phone)).setText("13800000006");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
		// Logging in sends the remembered id as this user's pushToken.
		login.findViewById(R.id.tv_login).performClick();
		waitUntil(() -> "cid-before".equals(server.store.user("13800000006").getString("pushToken")));

		// Once a user is logged in, a new client id is sent at once and replaces the stored token.
		broadcast(push(10002).putExtra("clientid", "cid-after"));
		waitUntil(() -> "cid-after".equals(server.store.user("13800000006").getString("pushToken")));
	}

	@Test
	public void networkStateFollowsConnectivityBroadcasts() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network, announced by a connectivity broadcast, makes the receiver
		// report connected and the type MOBILE.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(BaseNetworkStateReceiver.isConnected());
		assertEquals(BaseNetworkUtils.NetType.MOBILE, BaseNetworkUtils.getNetworkType(app()));

		// With no active network, the receiver reports not connected and the type comes back null.
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(BaseNetworkStateReceiver.isConnected());
		assertNull(BaseNetworkUtils.getNetworkType(app()));
	}
}
