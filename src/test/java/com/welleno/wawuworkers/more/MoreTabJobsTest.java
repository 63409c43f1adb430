/*
 * Drives the More tab screens under Robolectric and checks their lists, filters, searches, order
 * amendments and notice pages against data in the shared server.store. Most tests either go
 * through fromMore, which signs in, taps the More entry on the main screen and checks which screen
 * it starts, or sign in and build the screen directly with open. The list helpers unwrap each
 * PullToRefreshListView and skip its single header, so counts and row indexes refer to data rows
 * only. Tests that add or change rows in server.store undo that in a finally block, because every
 * test reads the same tables.
 */
package com.welleno.wawuworkers.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.view.MultiStateView;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.more.UserDirectActivity;
import com.welleno.wawuworkers.ui.more.material.MaterialOrderDetailActivity;
import com.welleno.wawuworkers.ui.more.material.MaterialOrderListActivity;
import com.welleno.wawuworkers.ui.more.msg.MyMessageFragment;
import com.welleno.wawuworkers.ui.more.msg.MyNoticeFragment;
import com.welleno.wawuworkers.ui.more.msg.SysNoticeActivity;
import com.welleno.wawuworkers.ui.more.project.ProjectCompleteActivity;
import com.welleno.wawuworkers.ui.more.site.SearchSiteActivity;
import com.welleno.wawuworkers.ui.more.site.StarListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J51-J58: the More tab's entries and the screens behind them, against the replacement server. */
public class MoreTabJobsTest extends AppTestBase {

	/** Signs in, opens the More tab of the main screen, taps the entry and starts the screen it asks for. */
	private static <T extends Activity> T openFromMore(String phone, int entry, Class<T> screen) {
		// Building the screen from the intent the main screen recorded keeps whatever extras the
		// More entry put on it.
		return Robolectric.buildActivity(screen, fromMore(phone, entry, screen)).setup().get();
	}

	private static Intent fromMore(String phone, int entry, Class<?> screen) {
		// Signing in comes first, so the main screen is created with the user already present.
		signIn(phone);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
		main.findViewById(R.id.MoreRe).performClick();
		// settle lets the tab switch finish, so the entry view exists and is laid out before it is
		// clicked.
		settle();
		main.findViewById(entry).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees a
		// newer one; the assert fails early if the entry starts a different screen.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass overwrites the component, so callers can pass a bare new Intent() that carries
		// only extras.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static ListView list(View root, int id) {
		// The refreshable view is the inner ListView that holds both the header and the adapter.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, its header left out. */
	private static int count(View root, int id) {
		ListView l = list(root, id);
		// For example, an adapter that reports 3 items with one header view gives 2 rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	/** Adds n copies of the table's row i, with ids from 500, and returns them. */
	private static List<JSONObject> more(String table, int i, int n) {
		List<JSONObject> added = new ArrayList<>();
		for (int k = 0; k < n; k++) {
			// Each copy is row i cloned and given the id 500 + k, so n = 10 gives ids 500 to 509.
			added.add(((JSONObject) server.store.rows(table).get(i).clone()).fluentPut("id", 500 + k));
		}
		// The copies go into the live table, so the server pages through them as well; the caller
		// must remove the returned list again.
		server.store.rows(table).addAll(added);
		return added;
	}

	/** Binds row i (0 = first) of a pull-to-refresh list. */
	private static View row(View root, int id, int i) {
		// Adapter position 0 holds the pull header, so data row i sits at position i + 1; the view
		// is bound fresh, with no parent.
		return list(root, id).getAdapter().getView(i + 1, null, null);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shows(View root, int state) {
		// A state counts as shown when the MultiStateView's child view for that state is visible.
		return ((MultiStateView) root.findViewById(R.id.multiStateView)).getView(state).getVisibility() == View.VISIBLE;
	}

	private static void pick(ListView l, int position) {
		// The position also serves as the row id, and no item view is passed, so the list's
		// listener receives null for the view.
		l.performItemClick(null, position, position);
	}

	private static void pickInPopup(int position) {
		// The content view of the latest popup window must be the ListView of choices, or the cast
		// fails.
		pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), position);
	}

	private static void pickInDialog(int position) {
		// Uses the list with id listview inside the most recently shown dialog.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), position);
	}

	/** The view of SysNoticeActivity's page of this kind. */
	private static View page(SysNoticeActivity a, Class<?> kind) {
		// Returns null when no fragment of that kind has been added to the manager yet.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (kind.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** The notice pages ask the server one second after they are created. */
	private static void afterOneSecond() {
		// Advancing the main looper's clock by one second runs the delayed request; without it the
		// page stays in its first state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void starListFiltersByStageAndStarLevel() {
		StarListActivity a = openFromMore("13800000001", R.id.StartLL, StarListActivity.class);
		View v = root(a);
		// Before any filter is set, the list shows two rows.
		waitUntil(() -> count(v, R.id.PRL) == 2);
		a.findViewById(R.id.tv_step).performClick();
		// Entry 1 of the stage popup narrows the list to the one row in that stage and puts the
		// stage's name on the filter label.
		pickInPopup(1);
		waitUntil(() -> count(v, R.id.PRL) == 1);
		assertEquals("水电阶段", text(v, R.id.tv_step));
		assertEquals("海景花园3-201", text(row(v, R.id.PRL, 0), R.id.name));
		assertEquals("所属阶段：水电阶段", text(row(v, R.id.PRL, 0), R.id.step));
		a.findViewById(R.id.tv_start).performClick();
		// Entry 5 of the star popup matches none of the rows, so the empty view shows instead of a
		// list.
		pickInPopup(5);
		waitUntil(() -> shows(v, MultiStateView.VIEW_STATE_EMPTY));
		assertEquals("五星", text(v, R.id.tv_start));
	}

	@Test
	public void searchingANameNarrowsTheStarList() {
		StarListActivity stars = openFromMore("13800000001", R.id.StartLL, StarListActivity.class);
		waitUntil(() -> count(root(stars), R.id.PRL) == 2);
		stars.findViewById(R.id.iv_title_right).performClick();
		// The search screen is started for a result; its intent is kept so that the screen can be
		// built and later answered.
		Intent asked = shadowOf(stars).getNextStartedActivityForResult().intent;
		SearchSiteActivity search = Robolectric.buildActivity(SearchSiteActivity.class, asked).setup().get();
		ListView hot = search.findViewById(R.id.listview);
		// The hot-word list has loaded its two entries before anything is typed.
		waitUntil(() -> hot.getAdapter().getCount() == 2);
		EditText edit = search.findViewById(R.id.edit_search);
		edit.setText(" 阳光 ");
		// The typed text has spaces around it; the result comes back trimmed, and the search
		// screen finishes at once with RESULT_OK.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("阳光", shadowOf(search).getResultIntent().getStringExtra("result"));
		// Robolectric does not deliver a finished screen's result on its own, so it is handed to
		// the star list by hand; the list then reloads with only the matching site.
		shadowOf(stars).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitUntil(() -> count(root(stars), R.id.PRL) == 1);
		assertEquals("阳光小区5-1102", text(row(root(stars), R.id.PRL, 0), R.id.name));
	}

	/** Nine rows come first and a pull-up adds the rest once; a search after it lists its own rows alone. */
	@Test
	public void starListLoadsMoreThenSearchesAfresh() {
		signIn("13800000001");
		// The ten copies of row 1 join the two rows already there, twelve in all.
		List<JSONObject> added = more("evaluations", 1, 10);
		try {
			StarListActivity stars = open(StarListActivity.class, new Intent());
			// The first page holds nine rows.
			waitUntil(() -> count(root(stars), R.id.PRL) == 9);
			pullUp(root(stars).findViewById(R.id.PRL));
			// One pull-up fetches the three that are left: 9 + 3 = 12.
			waitUntil(() -> count(root(stars), R.id.PRL) == 12);
			stars.findViewById(R.id.iv_title_right).performClick();
			Intent asked = shadowOf(stars).getNextStartedActivityForResult().intent;
			shadowOf(stars).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", "阳光"));
			// The search result replaces all twelve rows with the single match instead of
			// appending it to them.
			waitUntil(() -> count(root(stars), R.id.PRL) == 1);
			assertEquals("阳光小区5-1102", text(row(root(stars), R.id.PRL, 0), R.id.name));
		} finally {
			// The copies are removed even when an assert fails, so the other tests see only the
			// original rows.
			server.store.rows("evaluations").removeAll(added);
		}
	}

	/** A hot word is returned as listed, an empty search lists every site, no match shows the empty view, cancel returns nothing. */
	@Test
	public void searchHotWordEmptyTextNoMatchAndCancel() {
		signIn("13800000004");
		SearchSiteActivity byWord = open(SearchSiteActivity.class, new Intent());
		ListView hot = byWord.findViewById(R.id.listview);
		waitUntil(() -> hot.getAdapter().getCount() == 2);
		// The entry at position 1 of the hot list is returned word for word as the result.
		pick(hot, 1);
		assertEquals("海景花园3-201", shadowOf(byWord).getResultIntent().getStringExtra("result"));

		StarListActivity stars = open(StarListActivity.class, new Intent());
		waitUntil(() -> count(root(stars), R.id.PRL) == 2);
		stars.findViewById(R.id.iv_title_right).performClick();
		Intent asked = shadowOf(stars).getNextStartedActivityForResult().intent;
		// A word that matches no site leaves the star list on its empty view.
		shadowOf(stars).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", "湖滨"));
		waitUntil(() -> shows(root(stars), MultiStateView.VIEW_STATE_EMPTY));
		SearchSiteActivity empty = open(SearchSiteActivity.class, new Intent());
		((EditText) empty.findViewById(R.id.edit_search)).setText("  ");
		((EditText) empty.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two spaces are trimmed to an empty string, and that empty string is still returned as
		// the result.
		assertEquals("", shadowOf(empty).getResultIntent().getStringExtra("result"));
		shadowOf(stars).receiveResult(asked, Activity.RESULT_OK, shadowOf(empty).getResultIntent());
		// An empty search result lists every site again, which brings the count back to two.
		waitUntil(() -> count(root(stars), R.id.PRL) == 2);

		SearchSiteActivity cancel = open(SearchSiteActivity.class, new Intent());
		// Cancel finishes without setting a result, so the result code is RESULT_CANCELED.
		cancel.findViewById(R.id.tv_cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}

	@Test
	public void materialOrdersFilterBySiteAndCategory() {
		MaterialOrderListActivity a = openFromMore("13800000001", R.id.MaterialOrderLL, MaterialOrderListActivity.class);
		View v = root(a);
		// With no filter set, four orders are listed.
		waitUntil(() -> count(v, R.id.PTR) == 4);
		a.findViewById(R.id.tv_site).performClick();
		// settle lets pending work finish before the site dialog's list is read.
		settle();
		pickInDialog(1);
		// Site entry 1 keeps three orders and puts that site's name on the label.
		waitUntil(() -> count(v, R.id.PTR) == 3);
		assertEquals("海景花园3-201", text(v, R.id.tv_site));
		a.findViewById(R.id.tv_material).performClick();
		pickInDialog(2);
		// Category entry 2, with the site filter still set, leaves one order, so the two filters
		// combine.
		waitUntil(() -> count(v, R.id.PTR) == 1);
		assertEquals("泥水材料", text(v, R.id.tv_material));
		View first = row(v, R.id.PTR, 0);
		assertEquals("商品名称: 瓷砖", text(first, R.id.name));
		assertEquals("审核中", text(first, R.id.tag));
		// The description puts the project and the order time on two lines.
		assertEquals("所属项目: 海景花园3-201\n下单时间: 2025-05-20 10:00", text(first, R.id.desc));
		a.findViewById(R.id.tv_all).performClick();
		// tv_all drops both filters: all four orders come back and the site label returns to its
		// default text.
		waitUntil(() -> count(v, R.id.PTR) == 4);
		assertEquals("按工地", text(v, R.id.tv_site));
	}

	/** Back closes an open filter before the screen; a filter's first entry clears it. */
	@Test
	public void materialFilterBackAndClear() {
		signIn("13800000001");
		MaterialOrderListActivity a = open(MaterialOrderListActivity.class, new Intent());
		View v = root(a);
		waitUntil(() -> count(v, R.id.PTR) == 4);
		settle();
		a.findViewById(R.id.tv_site).performClick();
		Dialog sites = ShadowDialog.getLatestDialog();
		// While the site dialog is open, back only dismisses the dialog; the screen itself stays.
		a.onBackPressed();
		assertFalse(sites.isShowing());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tv_site).performClick();
		// Site entry 2 leaves the one order placed for that site.
		pickInDialog(2);
		waitUntil(() -> count(v, R.id.PTR) == 1);
		assertEquals("商品名称: 乳胶漆", text(row(v, R.id.PTR, 0), R.id.name));
		a.findViewById(R.id.tv_site).performClick();
		// Entry 0 clears the site filter, which brings back all four orders and the default label.
		pickInDialog(0);
		waitUntil(() -> count(v, R.id.PTR) == 4);
		assertEquals("按工地", text(v, R.id.tv_site));
	}

	@Test
	public void managerAmendsAnUncheckedMaterialOrder() {
		MaterialOrderListActivity orders = openFromMore("13800000001", R.id.MaterialOrderLL, MaterialOrderListActivity.class);
		waitUntil(() -> count(root(orders), R.id.PTR) == 4);
		// Position 3 counts the header, so this is the third order; its id, 32, is passed on as
		// the extra orderId.
		pick(list(root(orders), R.id.PTR), 3);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(32, next.getIntExtra("orderId", 0));
		MaterialOrderDetailActivity a = Robolectric.buildActivity(MaterialOrderDetailActivity.class, next).setup().get();
		View v = root(a);
		waitUntil(() -> text(v, R.id.OrderNoTv).equals("订单号: CL0002"));
		assertEquals("商品名称: PPR水管", text(v, R.id.ProductNameTv));
		assertEquals("30", text(v, R.id.NumTv));
		a.findViewById(R.id.iv_add_num).performClick();
		a.findViewById(R.id.iv_add_num).performClick();
		// Two adds and one minus take the quantity from 30 to 31.
		a.findViewById(R.id.iv_minus_num).performClick();
		a.findViewById(R.id.SendTimeTv).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(3)).setValue(15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle lets the update from the positive button reach the label.
		settle();
		assertEquals("送货时间：2025-05-20 15:00", text(v, R.id.SendTimeTv));
		((EditText) a.findViewById(R.id.RemarkEt)).setText("送到楼下");
		a.findViewById(R.id.SubmitTv).performClick();
		// A successful submit finishes the screen, so waiting on isFinishing waits for the
		// server's reply.
		waitUntil(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject m = server.store.get("materials", 32);
		// The store now holds the amended values: quantity 31, the picked time and the remark.
		assertEquals(31, m.getIntValue("quantity"));
		assertEquals("2025-05-20 15:00", m.getString("deliverTime"));
		assertEquals("送到楼下", m.getString("remark"));
	}

	/** Only a manager may amend, only an unchecked order, only with a delivery time; quantity stops at 0. */
	@Test
	public void materialOrderAmendRules() {
		// Order 33 is changed in place further down, so its store row is kept here to set it back
		// afterwards.
		JSONObject m = server.store.get("materials", 33);
		Intent order = new Intent().putExtra("orderId", 32).putExtra("projectName", "海景花园3-201");
		// For the second account the submit, quantity and remark controls are hidden, as for a
		// user who may not amend.
		signIn("13800000002");
		MaterialOrderDetailActivity watcher = open(MaterialOrderDetailActivity.class, order);
		View v = root(watcher);
		waitUntil(() -> text(v, R.id.OrderNoTv).equals("订单号: CL0002"));
		assertEquals(View.GONE, v.findViewById(R.id.SubmitTv).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_add_num).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.RemarkEt).getVisibility());
		// A click on the hidden submit view still reaches its handler, which refuses it with a
		// toast.
		v.findViewById(R.id.SubmitTv).performClick();
		assertEquals("您无权限做此操作", ShadowToast.getTextOfLatestToast());

		signIn("13800000001");
		MaterialOrderDetailActivity checked = open(MaterialOrderDetailActivity.class, new Intent().putExtra("orderId", 31));
		waitUntil(() -> text(root(checked), R.id.OrderNoTv).equals("订单号: CL0001"));
		// Order 31 is already checked, so even the manager gets no submit button, while the remark
		// field stays visible.
		assertEquals(View.GONE, checked.findViewById(R.id.SubmitTv).getVisibility());
		assertEquals(View.VISIBLE, checked.findViewById(R.id.RemarkEt).getVisibility());

		// Order 33 is made unchecked, with no delivery time and a quantity of 1, to set up the
		// edge cases below.
		m.put("state", 0);
		m.put("deliverTime", "");
		m.put("quantity", 1);
		try {
			MaterialOrderDetailActivity noTime = open(MaterialOrderDetailActivity.class, new Intent().putExtra("orderId", 33));
			View t = root(noTime);
			waitUntil(() -> text(t, R.id.NumTv).equals("1"));
			noTime.findViewById(R.id.iv_minus_num).performClick();
			noTime.findViewById(R.id.iv_minus_num).performClick();
			// The quantity goes from 1 to 0 and stays at 0 on the second minus, so it never goes
			// below zero.
			assertEquals("0", text(t, R.id.NumTv));
			noTime.findViewById(R.id.SubmitTv).performClick();
			assertEquals("请选择送货时间", ShadowToast.getTextOfLatestToast());
			assertFalse(noTime.isFinishing());
			// The refused submit sends nothing, so the stored quantity is still 1.
			assertEquals(1, m.getIntValue("quantity"));
		} finally {
			// State 1, that delivery time and quantity 50 are written back, so the shared row does
			// not stay changed for later tests.
			m.put("state", 1);
			m.put("deliverTime", "2025-05-21 09:00");
			m.put("quantity", 50);
		}
	}

	@Test
	public void completedProjectsAreListed() {
		ProjectCompleteActivity a = openFromMore("13800000001", R.id.ProjectLL, ProjectCompleteActivity.class);
		View v = root(a);
		waitUntil(() -> count(v, R.id.PTR) == 1);
		assertEquals("阳光小区5-1102", text(row(v, R.id.PTR, 0), R.id.name));
		// The expected period is built from order 2's stored days: the workDate of the first day,
		// a dash, then the workDate of the last.
		JSONArray days = server.store.get("orders", 2).getJSONArray("days");
		assertEquals("总工期：" + days.getJSONObject(0).getString("workDate") + "-" + days.getJSONObject(days.size() - 1).getString("workDate"),
				text(row(v, R.id.PTR, 0), R.id.time));
	}

	/** No completed project shows the empty view; an unreachable server shows the error view, and retry loads the list. */
	@Test
	public void completedProjectsEmptyAndUnreachable() {
		// This account has no completed project, so the empty view shows.
		signIn("13800000010");
		ProjectCompleteActivity none = open(ProjectCompleteActivity.class, new Intent());
		waitUntil(() -> shows(root(none), MultiStateView.VIEW_STATE_EMPTY));
		signIn("13800000001");
		// The one-slot array carries the screen built inside the offline lambda out to the code
		// after it.
		ProjectCompleteActivity[] opened = new ProjectCompleteActivity[1];
		offline(() -> {
			opened[0] = open(ProjectCompleteActivity.class, new Intent());
			waitUntil(() -> shows(root(opened[0]), MultiStateView.VIEW_STATE_ERROR));
		});
		ProjectCompleteActivity a = opened[0];
		// The message text sits in the first child of the error view.
		assertEquals("加载失败，请检查网络后重试", ((TextView) ((ViewGroup) ((MultiStateView) a.findViewById(R.id.multiStateView))
				.getView(MultiStateView.VIEW_STATE_ERROR)).getChildAt(0)).getText().toString());
		// Once the server is reachable again, retry loads the one completed project.
		a.findViewById(R.id.retry).performClick();
		waitUntil(() -> count(root(a), R.id.PTR) == 1);
	}

	@Test
	public void systemNoticesShowTheUnreadBadgeAndDots() {
		SysNoticeActivity a = openFromMore("13800000001", R.id.MsgLL, SysNoticeActivity.class);
		// The notice page asks the server only after its one-second delay has passed.
		afterOneSecond();
		View page = page(a, MyNoticeFragment.class);
		waitUntil(() -> count(page, R.id.PRL) == 2);
		// The one unread notice puts 1 on the tab badge.
		assertEquals("1", text(root(a), R.id.tv_notify_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_notify_num).getVisibility());
		View unread = row(page, R.id.PRL, 1);
		assertEquals("验收提醒", text(unread, R.id.title));
		assertEquals(View.VISIBLE, unread.findViewById(R.id.dot).getVisibility());
		// Only the unread row shows its dot; the read row keeps the dot's space with INVISIBLE.
		assertEquals(View.INVISIBLE, row(page, R.id.PRL, 0).findViewById(R.id.dot).getVisibility());
	}

	/** Both pages show nine rows, then the rest on a pull-up; a pull-up that failed loads the same rows again. */
	@Test
	public void noticePagesLoadTheRestOnPullUp() {
		signIn("13800000001");
		// Ten copies of the first bulletin join the existing rows; nine show first, and the
		// pull-up brings the count to 12.
		List<JSONObject> bulletins = more("affiches", 0, 10);
		try {
			SysNoticeActivity a = open(SysNoticeActivity.class, new Intent());
			// tv_msg switches to the bulletin page before its delayed load runs.
			a.findViewById(R.id.tv_msg).performClick();
			afterOneSecond();
			View page = page(a, MyMessageFragment.class);
			waitUntil(() -> count(page, R.id.PRL) == 9);
			pullUp(page.findViewById(R.id.PRL));
			waitUntil(() -> count(page, R.id.PRL) == 12);
		} finally {
			server.store.rows("affiches").removeAll(bulletins);
		}
		List<JSONObject> notices = more("notices", 0, 10);
		try {
			SysNoticeActivity b = open(SysNoticeActivity.class, new Intent());
			afterOneSecond();
			View page = page(b, MyNoticeFragment.class);
			waitUntil(() -> count(page, R.id.PRL) == 9);
			// The pull-up fails because the server is offline; settle lets the app handle the
			// failure before the server comes back.
			offline(() -> {
				pullUp(page.findViewById(R.id.PRL));
				settle();
			});
			// the server starts again from its seed
			notices = more("notices", 0, 10);
			pullUp(page.findViewById(R.id.PRL));
			// Reaching 12 shows that the failed page was asked for again rather than skipped.
			waitUntil(() -> count(page, R.id.PRL) == 12);
		} finally {
			server.store.rows("notices").removeAll(notices);
		}
	}

	@Test
	public void bulletinRowsCountAsReadOnceShown() {
		ActivityController<SysNoticeActivity> first = Robolectric.buildActivity(SysNoticeActivity.class,
				fromMore("13800000001", R.id.MsgLL, SysNoticeActivity.class)).setup();
		first.get().findViewById(R.id.tv_msg).performClick();
		afterOneSecond();
		View page = page(first.get(), MyMessageFragment.class);
		waitUntil(() -> count(page, R.id.PRL) == 2);
		settle();
		// Both bulletins are unread at first, so the badge reads 2.
		assertEquals("2", text(root(first.get()), R.id.tv_msg_num));
		ListView shown = list(page, R.id.PRL);
		// getChildAt counts laid-out children, and child 0 is the header, so child 1 is the first
		// bulletin.
		assertEquals("安全公告", text(shown.getChildAt(1), R.id.title));
		assertEquals(View.VISIBLE, shown.getChildAt(1).findViewById(R.id.dot).getVisibility());
		first.pause().stop().destroy();

		SysNoticeActivity again = open(SysNoticeActivity.class, new Intent());
		afterOneSecond();
		waitUntil(() -> count(page(again, MyMessageFragment.class), R.id.PRL) == 2);
		settle();
		assertEquals(View.GONE, again.findViewById(R.id.tv_msg_num).getVisibility());
		// Child 2 is the second bulletin, which is now drawn without its dot.
		assertEquals(View.INVISIBLE, list(page(again, MyMessageFragment.class), R.id.PRL).getChildAt(2).findViewById(R.id.dot).getVisibility());
	}

	@Test
	public void newcomerGuideListsQuestions() {
		UserDirectActivity a = openFromMore("13800000004", R.id.UserDirectLL, UserDirectActivity.class);
		View v = root(a);
		// The guide lists three questions.
		waitUntil(() -> count(v, R.id.PRL) == 3);
		assertEquals("如何上传实景图？", text(row(v, R.id.PRL, 0), R.id.TitleTv));
	}

	/** A reply without its list shows the empty view. */
	@Test
	public void newcomerGuideWithoutAList() {
		// the server's page of questions comes out as no list at all
		Object hots = server.store.db.put("hots", new JSONArray() {
			// Every subList call on this array returns null; db.put returns the table it replaced,
			// and that table is kept in hots.
			@Override
			public List<Object> subList(int from, int to) {
				return null;
			}
		});
		try {
			signIn("13800000004");
			UserDirectActivity a = open(UserDirectActivity.class, new Intent());
			waitUntil(() -> shows(root(a), MultiStateView.VIEW_STATE_EMPTY));
		} finally {
			// The replaced table goes back into the store even when the wait fails.
			server.store.db.put("hots", hots);
		}
	}
}
