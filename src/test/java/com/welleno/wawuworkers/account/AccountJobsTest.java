/*
 * End-to-end tests of the account screens, run against the stub server. Each test builds real
 * activities, taps views, and waits for toasts or for a screen to finish. It then checks both the
 * user the app saved and the server's store. Helpers open the screen a tap starts, read toasts,
 * and find dialog views by their text. Tests that change the server's version record restore it
 * afterwards.
 */
package com.welleno.wawuworkers.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.UpdateService;
import com.welleno.wawuworkers.ui.more.AboutActivity;
import com.welleno.wawuworkers.ui.more.ChooseCityActivity;
import com.welleno.wawuworkers.ui.more.SettingActivity;
import com.welleno.wawuworkers.ui.user.AgreementActivity;
import com.welleno.wawuworkers.ui.user.AuthenticateActivity;
import com.welleno.wawuworkers.ui.user.ForgetPw1Activity;
import com.welleno.wawuworkers.ui.user.LoginActivity;
import com.welleno.wawuworkers.ui.user.RegisterActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Section A (J02-J10) and J50: account, settings and main-screen jobs against the replacement server. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Set by openMore, so that tests can pause and resume the main screen to make it redraw the
	 * profile.
	 */
	private ActivityController<NewMainActivity> main;
	private JSONObject seedVersion;

	@After
	public void restoreVersion() {
		// JUnit makes a new instance for each test, so seedVersion is null unless this test called
		// offerUpdate. The store lives for the whole class, so an offered update would otherwise
		// reach later tests.
		if (seedVersion != null) {
			server.store.db.put("version", seedVersion);
		}
	}

	/** The main screen once its start-up calls answered, showing the More tab. */
	private NewMainActivity openMore() {
		// The test first waits for the saved user's city name. Then settle lets the remaining
		// start-up calls answer before the More tab is tapped.
		main = Robolectric.buildActivity(NewMainActivity.class).setup();
		waitUntil(() -> MyApp.getInstance().readUser().getCityName() != null);
		settle();
		main.get().findViewById(R.id.MoreRe).performClick();
		settle();
		return main.get();
	}

	/** Taps the view and builds the screen it started. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		// getNextStartedActivity consumes the intent, so each tap yields one intent. If it is
		// null, the tap started nothing and the next call throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The toast a tap shows at once, or null. */
	private static String toastOf(Activity a, int id) {
		// The reset keeps an earlier toast from passing as this tap's toast. Only toasts shown
		// synchronously by the click are seen.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Used for toasts that follow a server answer. It fails through waitUntil after 10 seconds.
	 */
	private static void awaitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Searches depth-first and returns the first TextView whose text is exactly equal; buttons
	 * count too.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view showing this text in a dialog on screen, or null. */
	private static View inDialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shadow's list of shown dialogs, so isShowing filters
			// them out.
			View v = d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private String offerUpdate() {
		// Keeps the seed record so that restoreVersion can put it back.
		seedVersion = server.store.db.getJSONObject("version");
		String url = AppConfig.serverHost + "/app/images/wawu.apk";
		// Four bytes are served as the package. The download test later checks that the saved file
		// has exactly these 4 bytes.
		server.store.images.put("wawu.apk", new byte[] {80, 75, 3, 4});
		// Version 2 with name 1.1.0 makes the app offer an update, while the seed record makes it
		// report the current version.
		server.store.db.put("version", new JSONObject().fluentPut("appVersion", 2).fluentPut("appVersionName", "1.1.0")
				.fluentPut("appUrl", url).fluentPut("appUpdateDescribe", "修复问题"));
		return url;
	}

	// ---- J02 register, J01 login screen's mistakes

	@Test
	public void registerFromTheLoginScreenSavesTheUserAndOpensAuthentication() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = open(login, R.id.tv_register, RegisterActivity.class);
		// Opening the agreement from the register screen checks its title and leaves the register
		// screen running.
		assertEquals("服务许可协议", text(open(reg, R.id.tv_agree, AgreementActivity.class), R.id.tv_title_text));
		type(reg, R.id.edit_phone, "13900000001");
		reg.findViewById(R.id.tv_get_code).performClick();
		awaitToast("获取验证码成功");
		// The store records the code it sent, so the test types that code.
		type(reg, R.id.edit_code, server.store.code("13900000001"));
		type(reg, R.id.edit_pwd, "abc123");
		reg.findViewById(R.id.tv_next).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server's record, and not only the app, must show the new account.
		assertEquals("abc123", server.store.user("13900000001").getString("password"));
		assertEquals("13900000001", MyApp.getInstance().readUser().getPhone());
		// Registration ends by starting authentication, not the main screen.
		assertEquals(AuthenticateActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksItsFieldsInOrderThenTheServerRefusesTakenPhonesAndWrongCodes() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Unticking the agreement box shows that its check runs before any field check. The second
		// tap ticks it again.
		reg.findViewById(R.id.ll_choose).performClick();
		assertEquals("您没有勾选同意服务许可！！", toastOf(reg, R.id.tv_next));
		reg.findViewById(R.id.ll_choose).performClick();
		// Each row holds phone, password, code and the expected toast, in the order the screen
		// checks them. For example, row 5 has a valid phone, a code and a password with Chinese
		// characters, so only the Chinese check can fire.
		String[][] cases = {{"", "", "", "手机号不能为空！！"}, {"1380000", "", "", "请确保手机号格式正确"},
				{"13900000003", "", "", "请输入密码"}, {"13900000003", "abc123", "", "请输入验证码"},
				{"13900000003", "密码abc123", "111111", "密码中请不要包括中文"},
				{"13900000003", "abc", "111111", "请确保密码长度请在6~15位，且由英文和数字组成"}};
		for (String[] c : cases) {
			type(reg, R.id.edit_phone, c[0]);
			type(reg, R.id.edit_pwd, c[1]);
			type(reg, R.id.edit_code, c[2]);
			assertEquals(c[3], toastOf(reg, R.id.tv_next));
		}
		// With all fields valid, the request reaches the server, which rejects the made-up code
		// 111111.
		type(reg, R.id.edit_pwd, "abc123");
		reg.findViewById(R.id.tv_next).performClick();
		awaitToast("验证码错误");
		// A registered seed phone gets the taken-phone answer even though the code is still wrong,
		// so the server checks the phone first.
		type(reg, R.id.edit_phone, "13800000003");
		reg.findViewById(R.id.tv_next).performClick();
		awaitToast("该手机号已注册");
		assertFalse(reg.isFinishing());
		// No failed attempt may save a user locally.
		assertNull(MyApp.getInstance().readUser());
	}

	@Test
	public void getCodeNeedsAValidPhoneAndNoRunningCountdown() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_phone, "1390000000");
		// With a 10-digit phone, the tap does nothing at all, not even a toast, once every pending
		// call has answered.
		toastOf(reg, R.id.tv_get_code);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, "13900000002");
		reg.findViewById(R.id.tv_get_code).performClick();
		awaitToast("获取验证码成功");
		waitUntil(() -> text(reg, R.id.tv_get_code).endsWith("秒后重新获取"));
		// Clearing the codes shows whether the next tap, made during the countdown, sends another
		// code.
		server.store.codes.clear();
		reg.findViewById(R.id.tv_get_code).performClick();
		settle();
		assertNull(server.store.code("13900000002"));
		// refused for a phone that had its five codes today: the button is usable again after the countdown
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.edit_phone, "13900000004");
		// Five codes already sent today is the daily limit. The finally block removes the count so
		// later tests in the class are unaffected.
		server.store.codesSent.put("13900000004", 5);
		try {
			again.findViewById(R.id.tv_get_code).performClick();
			awaitToast("今日获取验证码次数已达上限");
			assertTrue(again.findViewById(R.id.tv_get_code).isEnabled());
		} finally {
			server.store.codesSent.remove("13900000004");
		}
	}

	@Test
	public void loginChecksEmptyAndBadFieldsThenUnknownPhones() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("手机号不能为空！！", toastOf(login, R.id.tv_login));
		type(login, R.id.edit_phone, "12345");
		assertEquals("请确保手机号格式正确", toastOf(login, R.id.tv_login));
		type(login, R.id.edit_phone, "13900000009");
		assertEquals("请输入密码", toastOf(login, R.id.tv_login));
		type(login, R.id.edit_pwd, "123456");
		// The format is valid and a password is given, but the account does not exist, so only the
		// server can refuse.
		login.findViewById(R.id.tv_login).performClick();
		awaitToast("该手机号未注册");
		assertNull(MyApp.getInstance().readUser());
	}

	// ---- J03 authenticate

	@Test
	public void authenticateFromTheAvatarCertifiesTheChosenWorkType() {
		signIn("13800000010");
		NewMainActivity home = openMore();
		AuthenticateActivity auth = open(home, R.id.HeaderIv, AuthenticateActivity.class);
		type(auth, R.id.edit_name, "周强");
		type(auth, R.id.edit_id_card, "350203199001011234");
		ListView list = auth.findViewById(R.id.listview);
		// Lets the list's adapter lay out its rows, so that child 1 exists.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1's small item picks the work type that the server then stores as type 2.
		list.getChildAt(1).findViewById(R.id.ll_small).performClick();
		auth.findViewById(R.id.tv_submit).performClick();
		waitUntil(auth::isFinishing);
		assertEquals("提交认证成功", ShadowToast.getTextOfLatestToast());
		// Id 10 is the record of the phone signed in above.
		JSONObject u = server.store.get("users", 10);
		assertEquals(1, u.getIntValue("state"));
		assertEquals(2, u.getIntValue("type"));
		assertEquals("350203199001011234", u.getString("idCard"));
		// Pausing and resuming makes the main screen redraw its profile from the updated user.
		main.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_vip).getVisibility());
		assertEquals("泥水工人", text(home, R.id.RoleTv));
	}

	@Test
	public void authenticateNeedsNameIdCardAndWorkType() {
		signIn("13800000005");
		AuthenticateActivity auth = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		// Each missing field is reported in turn, name then id card then work type, without any
		// server call.
		assertEquals("请输入真实姓名", toastOf(auth, R.id.tv_submit));
		type(auth, R.id.edit_name, "陈");
		assertEquals("请输入身份证号", toastOf(auth, R.id.tv_submit));
		type(auth, R.id.edit_id_card, "350203199001011234");
		assertEquals("请选择工种", toastOf(auth, R.id.tv_submit));
		assertFalse(auth.isFinishing());
	}

	// ---- J04 reset password

	@Test
	public void resetPasswordFromSettingsSavesTheNewPassword() {
		signIn("13800000002");
		// Reached through More, Settings and the account row, with each step checked by open.
		ForgetPw1Activity reset = open(open(openMore(), R.id.SettingLL, SettingActivity.class), R.id.tv_account,
				ForgetPw1Activity.class);
		type(reset, R.id.edit_phone, "13800000002");
		reset.findViewById(R.id.tv_get_code).performClick();
		awaitToast("获取验证码成功");
		type(reset, R.id.edit_code, server.store.code("13800000002"));
		reset.findViewById(R.id.tv_next).performClick();
		// A correct code reveals the second step in the same screen, not in a new activity.
		waitUntil(() -> reset.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
		type(reset, R.id.edit_pwd, "abc1234");
		reset.findViewById(R.id.tv_save).performClick();
		waitUntil(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc1234", server.store.user("13800000002").getString("password"));
	}

	@Test
	public void resetPasswordRefusesBadPhoneEmptyOrWrongCodeAndShortPassword() {
		ForgetPw1Activity reset = Robolectric.buildActivity(ForgetPw1Activity.class).setup().get();
		type(reset, R.id.edit_phone, "1380000");
		// The phone format is checked before any code is requested.
		assertEquals("请确保手机号格式正确", toastOf(reset, R.id.tv_get_code));
		type(reset, R.id.edit_phone, "13800000005");
		assertEquals("请输入验证码", toastOf(reset, R.id.tv_next));
		type(reset, R.id.edit_code, "000000");
		reset.findViewById(R.id.tv_next).performClick();
		awaitToast("验证码错误");
		assertEquals(View.GONE, reset.findViewById(R.id.ll_step2).getVisibility());
		// A real code then opens step two, which shows the earlier refusal was about the code.
		reset.findViewById(R.id.tv_get_code).performClick();
		awaitToast("获取验证码成功");
		type(reset, R.id.edit_code, server.store.code("13800000005"));
		reset.findViewById(R.id.tv_next).performClick();
		waitUntil(() -> reset.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
		type(reset, R.id.edit_pwd, "abc");
		assertEquals("请确保密码长度请在6~15位，且由英文和数字组成", toastOf(reset, R.id.tv_save));
		// The short password never reaches the server, so the seed password is unchanged.
		assertEquals("123456", server.store.user("13800000005").getString("password"));
	}

	// ---- J05 log out

	@Test
	public void logoutClearsTheUserAndOpensLogin() {
		signIn("13800000004");
		NewMainActivity home = openMore();
		SettingActivity settings = open(home, R.id.SettingLL, SettingActivity.class);
		settings.findViewById(R.id.tv_login_out).performClick();
		assertTrue(inDialog("您确认退出登录？") != null && inDialog("提示") != null);
		inDialog("确定").performClick();
		assertNull(MyApp.getInstance().readUser());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Logging out closes the main screen as well as settings, not only the dialog.
		assertTrue(settings.isFinishing() && home.isFinishing());
	}

	@Test
	public void logoutDialogClosesOnBackOrCancelAndKeepsTheUser() {
		signIn("13800000004");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_login_out).performClick();
		// Back dismisses the dialog without closing settings. A later back closes settings.
		settings.onBackPressed();
		assertNull(inDialog("确定"));
		assertFalse(settings.isFinishing());
		settings.findViewById(R.id.tv_login_out).performClick();
		inDialog("取消").performClick();
		assertNull(inDialog("确定"));
		assertEquals("13800000004", MyApp.getInstance().readUser().getPhone());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	// ---- J06 update

	@Test
	public void mainScreenOffersTheServersUpdateAndDownloadsIt() throws Exception {
		String url = offerUpdate();
		signIn("13800000003");
		Robolectric.buildActivity(NewMainActivity.class).setup();
		// The main screen checks the version on start and shows the offer once the answer arrives.
		waitUntil(() -> inDialog("版本更新") != null);
		assertTrue(inDialog("新版本：1.1.0\n更新描述：\n修复问题") != null);
		inDialog("确定").performClick();
		// Confirming starts UpdateService with the download URL instead of downloading in the
		// activity.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(url, start.getStringExtra("appUrl"));
		// Robolectric does not run started services, so the test creates the service and delivers
		// the start command itself.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it found. The install intent follows the
		// finished download.
		waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The file name carries the offered version number, 2.
		assertEquals("wawuworkers_2.apk", apk.getName());
		assertEquals(4, Files.readAllBytes(apk.toPath()).length);
	}

	@Test
	public void settingsUpdateCheckSaysUpToDateOrOffersTheUpdate() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_update).performClick();
		// Against the seed version, nothing newer exists.
		awaitToast("当前已是最新版本");
		offerUpdate();
		settings.findViewById(R.id.tv_update).performClick();
		waitUntil(() -> inDialog("版本更新") != null);
		inDialog("取消").performClick();
		assertNull(inDialog("版本更新"));
		// Cancel closes the offer without starting the download service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	// ---- J07 clear cache, J08 version

	@Test
	public void clearCacheEmptiesTheImageCaches() throws Exception {
		signIn("13800000006");
		SettingActivity settings = open(openMore(), R.id.SettingLL, SettingActivity.class);
		ImageLoader images = ImageLoader.getInstance();
		// The directory is created so that save can write into it. One disk entry and one memory
		// entry give the clear something to remove.
		images.getDiskCache().getDirectory().mkdirs();
		images.getDiskCache().save("http://img/a.png", new ByteArrayInputStream(new byte[] {1}), null);
		images.getMemoryCache().put("a", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertEquals("清除缓存成功", toastOf(settings, R.id.tv_clear_cahce));
		assertFalse(images.getDiskCache().get("http://img/a.png").exists());
		assertTrue(images.getMemoryCache().keys().isEmpty());
	}

	@Test
	public void aboutShowsTheInstalledVersion() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The version text joins the app name and the installed version name.
		assertEquals("示例应用 v1.0", text(open(settings, R.id.tv_about, AboutActivity.class), R.id.tv_version));
	}

	// ---- J09 city

	@Test
	public void changeCityFromTheMoreTab() {
		signIn("13800000010");
		NewMainActivity home = openMore();
		assertEquals("福州", text(home, R.id.LocationTv));
		ChooseCityActivity choose = open(home, R.id.LocationTv, ChooseCityActivity.class);
		WheelView wheel = choose.findViewById(R.id.id_city);
		// Wheel items are zero-based. The current city is item 1, and item 2 is saved on the
		// server as cityId 3.
		assertEquals(1, wheel.getCurrentItem());
		wheel.setCurrentItem(2);
		choose.findViewById(R.id.btn_confirm).performClick();
		waitUntil(choose::isFinishing);
		assertEquals("修改城市成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.store.get("users", 10).getIntValue("cityId"));
		assertEquals("泉州", MyApp.getInstance().readUser().getCityName());
		// Resuming redraws the More tab from the saved user.
		main.pause().resume();
		assertEquals("泉州", text(home, R.id.LocationTv));
	}

	@Test
	public void cityTapLoadsTheListFirstAndATapOutsideClosesThePicker() {
		signIn("13800000006");
		NewMainActivity home = openMore();
		// Clearing the cached list forces the tap to fetch the cities. The store then answers with
		// an unusable value, so the fetch fails.
		MyApp.cityList = null;
		Object cities = server.store.db.put("cities", "none");
		try {
			home.findViewById(R.id.LocationTv).performClick();
			waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求处理失败"));
			// The latest dialog, the one the tap opened, must be closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restored in finally so that later tests see the seed cities.
			server.store.db.put("cities", cities);
		}
		home.findViewById(R.id.LocationTv).performClick();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		// The picker receives the current city name, and the fetched list holds three cities.
		assertEquals("厦门", next[0].getStringExtra("city"));
		assertEquals(3, MyApp.cityList.size());
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, next[0]).setup().get();
		// A down event on the activity itself, outside the picker, finishes it. settle then shows
		// that the server still holds cityId 1.
		choose.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(choose.isFinishing());
		settle();
		assertEquals(1, server.store.get("users", 6).getIntValue("cityId"));
	}

	// ---- J10 leave the app

	@Test
	public void firstBackOnlyWarnsForTwoSeconds() throws Exception {
		signIn("13800000007");
		NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The flag is private, so it is read by reflection.
		java.lang.reflect.Field armed = NewMainActivity.class.getDeclaredField("isBackPressed");
		armed.setAccessible(true);
		home.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(armed.getBoolean(home) || home.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		// idleFor advances the main looper's clock, so the delayed task runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(armed.getBoolean(home));
	}

	// ---- J50 profile card

	@Test
	public void profileCardShowsTheLoggedInManagerOnce() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_phone, "13800000001");
		type(login, R.id.edit_pwd, "123456");
		// A real login instead of signIn, so the saved user is what the server returned.
		login.findViewById(R.id.tv_login).performClick();
		waitUntil(login::isFinishing);
		// Consumes the intent the login started. The main screen is then built directly by
		// openMore.
		shadowOf(login).getNextStartedActivity();
		NewMainActivity home = openMore();
		assertEquals("王主管", text(home, R.id.NameTv));
		assertEquals("项目主管", text(home, R.id.RoleTv));
		assertEquals("厦门", text(home, R.id.LocationTv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_vip).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.fl_my_start).getVisibility());
		assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.rate_start)).getRating(), 0.01f);
		assertEquals("3", text(home, R.id.NumTv));
		// Leaving the tab and coming back hides the count, so it shows only on the first visit.
		home.findViewById(R.id.TodayRe).performClick();
		home.findViewById(R.id.MoreRe).performClick();
		settle();
		assertEquals(View.GONE, home.findViewById(R.id.NumTv).getVisibility());
		// An already certified user gets a toast from the avatar, and no screen opens.
		assertEquals("您已认证，不能再进行修改", toastOf(home, R.id.HeaderIv));
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
