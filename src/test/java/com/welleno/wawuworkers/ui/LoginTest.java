/*
 * Checks the login flow end to end under Robolectric. typeAndLogin starts the activity from the
 * package's launch intent, fills phone and password and clicks login. The success test then waits
 * for the login screen to finish, checks the stored user and rebuilds the next activity to click
 * through its tabs. The failure test checks that a rejected password leaves the user on the login
 * screen with nothing stored.
 */
package com.welleno.wawuworkers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.ui.home.DiaryFragment;
import com.welleno.wawuworkers.ui.home.MoreFragment;
import com.welleno.wawuworkers.ui.home.ProjectManageFragment;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.home.WorkFragment;
import com.welleno.wawuworkers.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J01 and J10: the launcher logs in against the server and the main screen's five tabs open. */
public class LoginTest extends AppTestBase {

	private LoginActivity typeAndLogin(String phone, String password) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails early if the launcher entry no longer resolves to LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	@Test
	public void loginOpensTheMainScreenWithItsFiveTabs() {
		LoginActivity login = typeAndLogin("13800000001", "123456");
		// Login completes asynchronously, so the test polls until the activity is finishing before
		// reading the stored user.
		waitUntil(() -> login.isFinishing());
		assertEquals("13800000001", MyApp.getInstance().readUser().getPhone());
		// The started intent is only recorded by the shadow, so the main screen must be built from
		// it by hand.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());

		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
		// tabs and fragments are parallel arrays, so index i pairs a tab's id with the fragment
		// that tab must show.
		int[] tabs = {R.id.TodayRe, R.id.DiaryRe, R.id.QuestionRe, R.id.ProjectManageRe, R.id.MoreRe};
		Class<?>[] fragments = {WorkFragment.class, DiaryFragment.class, TabNeighFragment.class,
				ProjectManageFragment.class, MoreFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Lets pending fragment transactions run before the manager is inspected.
			settle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.ContentFr);
			boolean found = false;
			// Exactly the matching fragment must be visible with a view; every other fragment must
			// be hidden. Null entries in the list are skipped.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (fragments[i].isInstance(f)) {
					found = true;
					assertTrue(f.isVisible());
					assertNotNull(f.getView());
				} else if (f != null) {
					assertFalse(f.isVisible());
				}
			}
			// The message names the fragment class, so a failure shows which tab broke.
			assertTrue(fragments[i].getSimpleName(), found && shown != null);
		}
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = typeAndLogin("13800000001", "654321");
		// Waits for this exact toast text, which the test expects to come from the server's reply.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(MyApp.getInstance().readUser());
		// A null next activity means no navigation happened.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
