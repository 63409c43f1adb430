/*
 * Robolectric tests that drive the Proj tab's project, schedule-change, penalty and manager-search
 * screens end to end. Each test signs a user in and builds an activity, either from the intent the
 * previous screen asked to start or from one built by hand. It then waits for the asynchronous
 * load and asserts on rendered rows, toasts, dialogs and popups, and on what the server's store
 * holds afterwards. The helpers share one set of moves: openFromProj and next follow a start
 * request into a new activity; count, row and tapRow address pull-to-refresh lists past their
 * header rows; find searches a view tree by text; cell and pickDay drive the month-calendar day
 * picker. Tests that add or rewrite store rows undo it in finally blocks so later tests see the
 * seeded data.
 */
package com.welleno.wawuworkers.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.stubserver.Store;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CalenderView;
import com.welleno.view.custom.HorizontalListView;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.project.ManagerAllProjectActivity;
import com.welleno.wawuworkers.ui.project.SearchManagerActivity;
import com.welleno.wawuworkers.ui.project.adapter.CalendarDayAdapter;
import com.welleno.wawuworkers.ui.project.change.ApplyChangeActivity;
import com.welleno.wawuworkers.ui.project.change.ChangeListActivity;
import com.welleno.wawuworkers.ui.project.change.ChooseDayActivity;
import com.welleno.wawuworkers.ui.project.change.ProjectListActivity;
import com.welleno.wawuworkers.ui.project.my_pro.MyProjectActivity;
import com.welleno.wawuworkers.ui.project.my_pro.ProjectDetailActivity;
import com.welleno.wawuworkers.ui.project.punish.AddPunishActivity;
import com.welleno.wawuworkers.ui.project.punish.PunishDetailActivity;
import com.welleno.wawuworkers.ui.project.punish.PunishSiteActivity;
import com.welleno.wawuworkers.ui.project.punish.SiteListActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J37-J49: the Proj tab's project, schedule-change and penalty screens and the manager search, against the replacement server. */
public class ProjectTabJobsTest extends AppTestBase {

	/** Screens of earlier tests are never destroyed: their receivers would stay in the process-wide manager. */
	@Before
	public void forgetOldReceivers() throws Exception {
		// LocalBroadcastManager keeps its singleton in this private static field; reading it by
		// reflection is the only way to reach it.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The receiver argument is null because the field is static; with the singleton gone, the
		// next getInstance builds an empty manager, so receivers of earlier screens no longer get
		// this test's broadcasts.
		instance.set(null, null);
	}

	/** Signs in, taps the Proj tab's entry and starts the screen it asks for. */
	private static <T extends Activity> T openFromProj(String phone, int entry, Class<T> screen) {
		// The sign-in must come before the main screen is built, so that the screen's first
		// requests carry this user.
		signIn(phone);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
		// Switches to the Proj tab; settle then runs the work the switch posted, so the entry view
		// is ready before it is clicked.
		main.findViewById(R.id.ProjectManageRe).performClick();
		settle();
		main.findViewById(entry).performClick();
		// The entry click only records a start request; next turns it into a running screen.
		return next(main, screen);
	}

	/** Starts the screen the activity asked for last, with the intent it built. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Robolectric removes the intent from its queue here, so a second call sees the next start
		// request, and null means nothing was started (the next line would then throw).
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup drives the new activity through create, start and resume with exactly the intent
		// the previous screen built, extras included.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static PullToRefreshListView list(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** The adapter rows of a pull-to-refresh list, headers excluded. */
	private static int count(Activity a, int id) {
		ListView l = list(a, id).getListView();
		// Once header or footer views are added, the adapter's count includes them. For example,
		// one header, three rows and one footer give 5 - 1 - 1 = 3. Before the first load there is
		// no adapter yet, which counts as 0 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i (0 = first data row) as the list draws it. */
	private static View row(Activity a, int id, int i) {
		ListView l = list(a, id).getListView();
		// A null convert view makes the adapter inflate a fresh row, so the assertions see what
		// the adapter binds rather than a recycled view.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static void tapRow(Activity a, int id, int i) {
		ListView l = list(a, id).getListView();
		// The click listener gets the position including headers, as a real tap would, so data row
		// 0 with one header is position 1.
		int p = i + l.getHeaderViewsCount();
		// The row's own position is passed as its id too; the tests read only what the screen then
		// starts, not the id.
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shows(Activity a, int state) {
		// MultiStateView keeps one child per state; the state shown is the one whose child is
		// visible.
		return ((MultiStateView) a.findViewById(R.id.multiStateView)).getView(state).getVisibility() == View.VISIBLE;
	}

	@Test
	public void myProjectsListTheirProgressAndOpenTheDetail() {
		// The user 13800000001 has three projects; the rows are rendered by the adapter, not read
		// from the server.
		MyProjectActivity a = openFromProj("13800000001", R.id.ll_my_project, MyProjectActivity.class);
		waitUntil(() -> count(a, R.id.PTR) == 3);
		assertEquals("该区域工有: 3套工地", text(a, R.id.ProjectCountTv));
		View first = row(a, R.id.PTR, 0);
		assertEquals("海景花园3-201", text(first, R.id.ProjectTv));
		assertEquals("开工第2天", text(first, R.id.DayTv));
		assertEquals("【当前-水电阶段】", text(first, R.id.StepTv));
		assertEquals("进行中(2/6天)", text(first, R.id.ProcessTv));
		// The second project shows its completed mark instead of the in-progress text.
		assertEquals(View.VISIBLE, row(a, R.id.PTR, 1).findViewById(R.id.complete).getVisibility());
		assertEquals("未开工(0/2天)", text(row(a, R.id.PTR, 2), R.id.ProcessTv));
		tapRow(a, R.id.PTR, 1);
		// The tap only records the start request for the detail screen; the test checks the
		// project id it carries and does not open it.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("projectId", 0));
	}

	/** Seven more projects of the first manager's, so that the list has a second page. */
	private static void sevenMoreProjects() {
		// Each copy clones the row of order 3 and gives it an id above 900, which the tests use
		// afterwards to find and drop these rows.
		for (int i = 0; i < 7; i++) {
			JSONObject copy = (JSONObject) server.store.get("orders", 3).clone();
			copy.put("id", 901 + i);
			server.store.rows("orders").add(copy);
		}
	}

	@Test
	public void aNextPageOfProjectsThatFailedIsAskedForAgain() {
		// Three projects plus seven copies make ten rows, one more than the nine the first page
		// shows.
		sevenMoreProjects();
		try {
			MyProjectActivity a = openFromProj("13800000001", R.id.ll_my_project, MyProjectActivity.class);
			// The first page stops at nine rows, leaving a second page to load.
			waitUntil(() -> count(a, R.id.PTR) == 9);
			// The pull-up made offline fails; settle lets that failure be handled before the
			// connection comes back.
			offline(() -> {
				pullUp(list(a, R.id.PTR));
				settle();
			});
			// More rows are added between the two pulls, so the second pull must load after the
			// failed one rather than treating the list as finished.
			sevenMoreProjects();
			pullUp(list(a, R.id.PTR));
			// After the failure, another pull must still load the rows past the first nine; the
			// test waits for the count to reach ten.
			waitUntil(() -> count(a, R.id.PTR) == 10);
		} finally {
			// One removeIf by id drops both batches of copies even when an assertion failed
			// earlier.
			server.store.rows("orders").removeIf(o -> o.getIntValue("id") > 900);
		}
	}

	private static ProjectDetailActivity detail(int id) {
		// The project id travels as the int extra projectId, the same extra the list rows put on
		// the intent.
		ProjectDetailActivity a = Robolectric.buildActivity(ProjectDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("projectId", id)).setup().get();
		// The content state means the detail request answered; tests that need the error state
		// build the screen themselves instead.
		waitUntil(() -> shows(a, MultiStateView.VIEW_STATE_CONTENT));
		return a;
	}

	/** The text the QR code image holds; its light modules are transparent, read on a white page. */
	private static String qrText(ImageView v) throws Exception {
		// The drawable is assumed to be a BitmapDrawable built from a generated bitmap; any other
		// drawable type makes this cast throw.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			// RGBLuminanceSource ignores alpha, so a fully transparent pixel (0) would count as
			// black and the code could not be read; it becomes opaque white instead, and every
			// other pixel stays as drawn.
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		}
		// HybridBinarizer splits light from dark modules, and QRCodeReader throws if it finds no
		// code, which fails the test through the declared exception.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	@Test
	public void projectDetailShowsStagesTeamsPhotoAndTheQrCodeOfItsId() throws Exception {
		// 13800000003 may view this project but gets no edit button, as the GONE check below
		// shows.
		signIn("13800000003");
		ProjectDetailActivity a = detail(1);
		View v = a.getWindow().getDecorView();
		assertEquals("项目名称:海景花园3-201", text(v, R.id.tv_project_name));
		assertEquals("项目地址:海景花园3栋201", text(v, R.id.tv_project_address));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
		// The stored days run from yesterday to four days ahead. Yesterday is day 1, so today is
		// day 2 of six, which matches the stage line asserted next.
		assertEquals("总工期:" + LocalDate.now().minusDays(1).format(f) + "-" + LocalDate.now().plusDays(4).format(f), text(v, R.id.tv_project_time));
		assertEquals("【当前-水电阶段】第2天(共6天)", text(v, R.id.tv_step));
		assertEquals("设计师:郑设计", text(v, R.id.tv_designer));
		assertEquals("项目监理:李监理", text(v, R.id.tv_watcher));
		assertEquals("工长:王主管", text(v, R.id.tv_manager));
		// The current stage's label gets the in-progress background; the shadow reports the
		// resource the drawable was created from.
		assertEquals(R.drawable.bg_pro_step_ing, shadowOf(a.findViewById(R.id.tv_shuidian).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.tv_edit).getVisibility());
		// The QR code holds just the project id as text.
		assertEquals("1", qrText((ImageView) a.findViewById(R.id.Iv_code)));
		HorizontalListView water = (HorizontalListView) a.findViewById(R.id.hl_shuidian);
		// The team header toggles its horizontal list: the first click shows it with two members,
		// and the second click hides it again.
		a.findViewById(R.id.tv_shuidian_group).performClick();
		assertEquals(View.VISIBLE, water.getVisibility());
		assertEquals(2, water.getChildCount());
		assertEquals("班组长:张班长", text(water.getChildAt(0), R.id.RoleTv));
		assertEquals("水电工人:刘师傅", text(water.getChildAt(1), R.id.RoleTv));
		a.findViewById(R.id.tv_shuidian_group).performClick();
		assertEquals(View.GONE, water.getVisibility());
		a.findViewById(R.id.iv_photo).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		// The photo viewer gets absolute URLs, made by putting the image host before the stored
		// file name.
		assertEquals(AppConfig.ApiUrls.imageHost + "a.png", photo.getStringArrayListExtra("image_urls").get(0));
	}

	@Test
	public void callingTheOwnerAsksForThePermissionThenDials() {
		signIn("13800000001");
		// The detail request fails while offline, so the screen shows its error state and has no
		// owner number yet.
		offline(() -> {
			ProjectDetailActivity failed = Robolectric.buildActivity(ProjectDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("projectId", 1)).setup().get();
			waitUntil(() -> shows(failed, MultiStateView.VIEW_STATE_ERROR));
			failed.findViewById(R.id.tv_title_right).performClick();
		});
		// Tapping call on the failed screen must show no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		ProjectDetailActivity a = detail(1);
		a.findViewById(R.id.tv_title_right).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(dialog, "业主:13900000100") != null);
		// Confirming without the permission only requests CALL_PHONE; the assertion after it
		// checks that no dial intent was started.
		find(dialog, "确定").performClick();
		assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
		assertFalse(Intent.ACTION_CALL.equals(shadowOf(a).getNextStartedActivity().getAction()));
		// Granting on the application shadow makes the permission check pass, so the same confirm
		// now dials directly.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		a.findViewById(R.id.tv_title_right).performClick();
		find(dialog, "确定").performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number dialled is the owner's number shown in the dialog, as a tel: URI.
		assertEquals("tel:13900000100", call.getDataString());
	}

	@Test
	public void theExecutiveEditsNameAndAddress() {
		signIn("13800000001");
		ProjectDetailActivity a = detail(2);
		// For the executive, the popup opens filled with the project's current name and address.
		View pop = editPopup(a);
		assertEquals("福建省厦门市湖里区阳光小区5栋1102", text(pop, R.id.LocationEt));
		((EditText) pop.findViewById(R.id.ProjectNameEt)).setText("阳光小区5-1103");
		((EditText) pop.findViewById(R.id.LocationEt)).setText("福建省厦门市湖里区阳光小区5栋1103");
		pop.findViewById(R.id.CommitTv).performClick();
		// The save is asynchronous; the success toast marks the point where the server answered
		// and the screen has updated.
		waitUntil(() -> "编辑项目信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The title line has a label in front of the name, so only its end is compared.
		assertTrue(text(a, R.id.tv_project_name).endsWith("阳光小区5-1103"));
		View same = editPopup(a);
		assertEquals("阳光小区5-1103", text(same, R.id.ProjectNameEt));
		assertEquals("福建省厦门市湖里区阳光小区5栋1103", text(same, R.id.LocationEt));
		// A newly built detail screen loads from the server, so seeing the new values here proves
		// the store changed, not just the old screen's fields.
		View again = editPopup(detail(2));
		assertEquals("阳光小区5-1103", text(again, R.id.ProjectNameEt));
		assertEquals("福建省厦门市湖里区阳光小区5栋1103", text(again, R.id.LocationEt));
	}

	private static View editPopup(ProjectDetailActivity a) {
		a.findViewById(R.id.tv_edit).performClick();
		// The popup is found through the application shadow's latest popup window, so the edit
		// click must have shown exactly this one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void onlyTheExecutiveEditsAndNameAndAddressMustBeFilled() {
		// 13800000002 can open the detail but is not the project's executive.
		signIn("13800000002");
		ProjectDetailActivity watcher = detail(3);
		for (int button : new int[] {R.id.tv_edit, R.id.tv_change_time}) {
			// Resetting before each click makes the assertion see only the toast this click
			// raised.
			ShadowToast.reset();
			watcher.findViewById(button).performClick();
			assertEquals("您不是项目主管，无权限做此操作！！", ShadowToast.getTextOfLatestToast());
		}
		// Neither refused button may start a screen, including the change-time screen.
		assertNull(shadowOf(watcher).getNextStartedActivity());
		signIn("13800000001");
		View pop = editPopup(detail(3));
		((EditText) pop.findViewById(R.id.ProjectNameEt)).setText("");
		// Name is checked before address: with the name empty, the address is never looked at.
		pop.findViewById(R.id.CommitTv).performClick();
		assertEquals("工地名请不要为空！！", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.ProjectNameEt)).setText("新名字");
		((EditText) pop.findViewById(R.id.LocationEt)).setText("");
		pop.findViewById(R.id.CommitTv).performClick();
		assertEquals("工地位置请不要为空！！", ShadowToast.getTextOfLatestToast());
		// settle flushes any request a check might have let through; the stored name must still be
		// the old one.
		settle();
		assertEquals("湖滨公寓8-302", server.store.get("orders", 3).getString("projectName"));
	}

	@Test
	public void aLongPressThenTheDeleteIconRemovesATeamMember() {
		signIn("13800000001");
		ProjectDetailActivity a = detail(1);
		a.findViewById(R.id.tv_youqi_group).performClick();
		HorizontalListView paint = (HorizontalListView) a.findViewById(R.id.hl_youqi);
		// A long press on any member switches the whole list into delete mode, so the second
		// member's delete icon works too.
		paint.getChildAt(0).performLongClick();
		paint.getChildAt(1).findViewById(R.id.DeleteIv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该工人？", shadowOf(ask).getTitle().toString());
		// Deleting waits for this confirmation; the request goes out only after the positive
		// button.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, paint.getChildCount());
		assertEquals("班组长:黄班长", text(paint.getChildAt(0), R.id.RoleTv));
		// The list is redrawn with only the remaining member, and the member's id is gone from the
		// order's workers in the store.
		assertFalse(server.store.get("orders", 1).getJSONArray("workers").contains(8));
	}

	@Test
	public void aMemberTheServerNoLongerHasStaysWithItsMessage() {
		signIn("13800000001");
		ProjectDetailActivity a = detail(3);
		HorizontalListView water = (HorizontalListView) a.findViewById(R.id.hl_shuidian);
		water.getChildAt(0).performLongClick();
		// The store loses the member after delete mode is on, so the server refuses the deletion
		// while the screen still shows the member.
		server.store.get("orders", 3).getJSONArray("workers").clear();
		water.getChildAt(0).findViewById(R.id.DeleteIv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "该成员不在项目中".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the member stays listed and the server's message is shown as a toast.
		assertEquals(1, water.getChildCount());
	}

	/** The view under root showing exactly this text, or null. */
	private static View find(View root, String text) {
		// Buttons extend TextView, so dialog buttons are found by their label too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// The search is depth-first in child order and returns the first match, so a label
			// that appears twice resolves to the earlier view.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The schedule-change project list as this user sees it, once loaded. */
	private static ProjectListActivity projectList(String phone) {
		// Both users whose lists are used here see the same three projects.
		ProjectListActivity a = openFromProj(phone, R.id.ll_change_day, ProjectListActivity.class);
		waitUntil(() -> count(a, R.id.listview) == 3);
		return a;
	}

	/** The work day i of an order as the server holds it. */
	private static String workDay(int order, int i) {
		// The day is read from the store's days array by index, in the yyyy-MM-dd form the
		// calendar cells compare against.
		return server.store.get("orders", order).getJSONArray("days").getJSONObject(i).getString("workDate");
	}

	/** The cell of this day in a list of month calendars (tapped if asked), or null. */
	private static View cell(ListView months, String day, boolean tap) {
		// Each adapter view is a month; a fresh view is built for every month, so this scan works
		// without the list being laid out.
		for (int m = 0; m < months.getAdapter().getCount(); m++) {
			CalenderView month = (CalenderView) months.getAdapter().getView(m, null, months).findViewById(R.id.calender);
			CalendarDayAdapter days = month.getAdapter();
			for (int d = 0; d < days.getCount(); d++) {
				// Grid cells also show leading and trailing days of the neighbouring months;
				// skipping those keeps a date from matching in two months.
				if (days.getItem(d).isCurMonth && day.equals(days.formatDate(days.getItem(d)))) {
					View v = days.getView(d, null, month);
					if (tap) {
						// The click goes through the month grid's item listener with the cell's
						// position, as a real tap would.
						month.performItemClick(v, d, d);
					}
					return v;
				}
			}
		}
		return null;
	}

	/** Taps a day field, picks the day in "工期调整" and hands its result back. */
	private static void pickDay(ApplyChangeActivity a, int field, String day) {
		a.findViewById(field).performClick();
		Intent[] asked = new Intent[1];
		// The lambda can only assign into an array, and the intent must be kept because reading it
		// takes it from the queue.
		waitUntil(() -> (asked[0] = shadowOf(a).getNextStartedActivity()) != null);
		Intent ask = asked[0];
		// The picker is built from the very intent the form started, so it gets whatever extras
		// the form put on it.
		ChooseDayActivity c = Robolectric.buildActivity(ChooseDayActivity.class, ask).setup().get();
		cell((ListView) c.findViewById(R.id.listview), day, true);
		// A tap on a valid day must set a result and finish the picker at once.
		assertTrue(c.isFinishing());
		// Passing back the same intent lets the form match its request code, so the day lands in
		// the field that was tapped.
		shadowOf(a).receiveResult(ask, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void theScheduleListOpensTheApplicationForAManagerAndTheHistoryForOthers() {
		// 13800000001 is taken to the change form, with the whole project passed as a serializable
		// extra.
		ProjectListActivity a = projectList("13800000001");
		assertEquals("海景花园3-201", text(row(a, R.id.listview, 0), R.id.name));
		tapRow(a, R.id.listview, 2);
		Intent apply = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyChangeActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(3, ((Project) apply.getSerializableExtra("Project")).getId());
		// 13800000002 gets the change history instead, with name, id and the weekend flag as
		// separate extras.
		ProjectListActivity b = projectList("13800000002");
		tapRow(b, R.id.listview, 0);
		Intent history = shadowOf(b).getNextStartedActivity();
		assertEquals(ChangeListActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("海景花园3-201", history.getStringExtra("proName"));
		assertEquals(1, history.getIntExtra("proId", 0));
		assertEquals(1, history.getIntExtra("isSkipWeek", 0));
	}

	private static ApplyChangeActivity applyFor(int row) {
		// Signs in as 13800000001, the user the list sends to the change form.
		ProjectListActivity list = projectList("13800000001");
		tapRow(list, R.id.listview, row);
		return next(list, ApplyChangeActivity.class);
	}

	@Test
	public void aScheduleChangeShiftsTheWorkDaysAndOpensTheHistory() {
		ApplyChangeActivity a = applyFor(2);
		// Order 3's first two work days are read before the change, because the change rewrites
		// them in the store.
		String first = workDay(3, 0), second = workDay(3, 1);
		pickDay(a, R.id.tv_from_day, first);
		// The same day as start and end makes a one-day change.
		pickDay(a, R.id.tv_to_day, first);
		View v = a.getWindow().getDecorView();
		assertEquals(first, text(v, R.id.tv_from_day));
		assertEquals("共1天", text(v, R.id.tv_cahnge_day));
		((EditText) a.findViewById(R.id.edit_reason)).setText("材料未到");
		a.findViewById(R.id.btn_send).performClick();
		// Sending finishes the form only after the server accepted the change.
		waitUntil(a::isFinishing);
		assertEquals(ChangeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A one-day change moves the schedule by one work day, so the old second day is now the
		// first.
		assertEquals(second, workDay(3, 0));
		JSONObject change = server.store.get("orders", 3).getJSONArray("changes").getJSONObject(0);
		assertEquals("材料未到", change.getString("updateReason"));
		assertEquals(first, change.getString("startStartDay"));
		// The store keeps the day count as a string.
		assertEquals("1", change.getString("updateSumDay"));
	}

	@Test
	public void aChangeNeedsBothDaysAndAReasonAndCountsTheWorkDaysBetween() {
		ApplyChangeActivity a = applyFor(0);
		// The checks run in order: start day, then end day, then reason; each failing check shows
		// its own toast and sends nothing.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择工期调整的开始日期", ShadowToast.getTextOfLatestToast());
		pickDay(a, R.id.tv_from_day, workDay(1, 1));
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择工期调整的结束日期", ShadowToast.getTextOfLatestToast());
		pickDay(a, R.id.tv_to_day, workDay(1, 3));
		// Days 1 to 3 of order 1 count inclusively: 3 - 1 + 1 = 3 work days.
		assertEquals("共3天", text(a, R.id.tv_cahnge_day));
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入调整工期的理由", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(a.isFinishing());
		// Order 1 already holds one change in the seeded data, so still one means nothing was
		// sent.
		assertEquals(1, server.store.get("orders", 1).getJSONArray("changes").size());
		ApplyChangeActivity endFirst = applyFor(0);
		// Picking only the end day first still fills the field, but sending then asks for the
		// start day.
		pickDay(endFirst, R.id.tv_to_day, workDay(1, 3));
		assertEquals(workDay(1, 3), text(endFirst, R.id.tv_to_day));
		endFirst.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择工期调整的开始日期", ShadowToast.getTextOfLatestToast());
	}

	/** Sends a change of these two work days of the project in row r of the list (order 1 or 3). */
	private static void change(int r, String from, String to) {
		// Signs in as 13800000001 again through applyFor; the reason marks these changes so the
		// caller can remove them.
		ApplyChangeActivity a = applyFor(r);
		pickDay(a, R.id.tv_from_day, from);
		pickDay(a, R.id.tv_to_day, to);
		((EditText) a.findViewById(R.id.edit_reason)).setText("顺延");
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(a::isFinishing);
		// A sent change always opens the history screen.
		assertEquals(ChangeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void daysPushedPastTheEndAddWeekendsOnlyWhereTheyAreRestDaysAlsoIntoANewYear() {
		List<JSONObject> worksWeekends = Store.rows(server.store.get("orders", 1).getJSONArray("days"));
		List<JSONObject> skipsWeekends = Store.rows(server.store.get("orders", 3).getJSONArray("days"));
		// All eight dates are saved first so the finally block can put them back whatever fails in
		// between.
		String[] before = {workDay(1, 0), workDay(1, 1), workDay(1, 2), workDay(1, 3), workDay(1, 4), workDay(1, 5), workDay(3, 0), workDay(3, 1)};
		try {
			for (int i = 0; i < 6; i++) {
				worksWeekends.get(i).put("workDate", "2030-12-0" + (2 + i)); // Monday 2 to Saturday 7
			}
			// Friday and Saturday are moved. Order 1 keeps working on weekends, so its last two
			// days become Sunday the 8th and Monday the 9th with no day skipped.
			change(0, "2030-12-06", "2030-12-07");
			assertEquals("2030-12-08", workDay(1, 4));
			assertEquals("2030-12-09", workDay(1, 5));
			skipsWeekends.get(0).put("workDate", "2030-12-27"); // a Friday
			skipsWeekends.get(1).put("workDate", "2030-12-30");
			// Friday the 27th and Monday the 30th are consecutive work days for order 3. Both move
			// past them to the 31st and into the next year, on the 1st of January.
			change(2, "2030-12-27", "2030-12-30");
			assertEquals("2030-12-31", workDay(3, 0));
			assertEquals("2031-01-01", workDay(3, 1));
		} finally {
			// Indexes 0 to 5 of before belong to order 1 and 6 to 7 to order 3, in the order they
			// were saved.
			for (int i = 0; i < 8; i++) {
				(i < 6 ? worksWeekends.get(i) : skipsWeekends.get(i - 6)).put("workDate", before[i]);
			}
			// Changes are removed by their reason, so the one seeded change of order 1 stays.
			server.store.get("orders", 1).getJSONArray("changes").removeIf(c -> "顺延".equals(((JSONObject) c).getString("updateReason")));
			server.store.get("orders", 3).getJSONArray("changes").removeIf(c -> "顺延".equals(((JSONObject) c).getString("updateReason")));
		}
	}

	@Test
	public void theHistoryShowsTheWorkDayCalendarAndTheChanges() {
		signIn("13800000002");
		// The history is opened the way the list opens it for non-managers, with name, id and
		// weekend flag as extras.
		ChangeListActivity a = Robolectric.buildActivity(ChangeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChangeListActivity.class).putExtra("proName", "海景花园3-201").putExtra("proId", 1).putExtra("isSkipWeek", 1)).setup().get();
		waitUntil(() -> count(a, R.id.listview) == 1);
		View change = row(a, R.id.listview, 0);
		assertEquals("当前阶段：水电阶段", text(change, R.id.step));
		assertEquals("（周末施工）", text(change, R.id.week_desc));
		assertEquals("2025-05-12", text(change, R.id.from));
		assertEquals("2025-05-13", text(change, R.id.to));
		assertEquals("共2天", text(change, R.id.change_day));
		assertEquals("业主要求推迟", text(change, R.id.reason));
		// The month calendars sit in their own ListView inside the change list, and the cell
		// lookup needs that inner list.
		ListView months = (ListView) list(a, R.id.listview).getListView().findViewById(R.id.listview);
		// Today's cell carries the stage event set for today in the seeded days.
		assertEquals("水电验收", text(cell(months, LocalDate.now().toString(), false), R.id.tag));
		JSONObject order = server.store.get("orders", 1);
		JSONArray days = order.getJSONArray("days");
		// With no work days at all the calendar has nothing to draw, but the change rows must
		// still load.
		order.put("days", new JSONArray());
		try {
			ChangeListActivity noDays = Robolectric.buildActivity(ChangeListActivity.class, a.getIntent()).setup().get();
			waitUntil(() -> count(noDays, R.id.listview) == 1);
			assertEquals("业主要求推迟", text(row(noDays, R.id.listview, 0), R.id.reason));
		} finally {
			// The original days array is put back even if the check failed.
			order.put("days", days);
		}
	}

	@Test
	public void penaltySitesListTheUsersProjectsAndOpenTheirPenalties() {
		// The penalty entry lists the same three projects for 13800000002, in the same order.
		SiteListActivity a = openFromProj("13800000002", R.id.ll_site_punishment, SiteListActivity.class);
		waitUntil(() -> count(a, R.id.listview) == 3);
		assertEquals("海景花园3-201", text(row(a, R.id.listview, 0), R.id.name));
		tapRow(a, R.id.listview, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PunishSiteActivity.class.getName(), next.getComponent().getClassName());
		// The penalty screen gets the order id and the project name, which its empty message uses.
		assertEquals(1, next.getIntExtra("orderId", 0));
		assertEquals("海景花园3-201", next.getStringExtra("proName"));
	}

	private static PunishSiteActivity penalties(String phone, int order, String name) {
		signIn(phone);
		PunishSiteActivity a = Robolectric.buildActivity(PunishSiteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PunishSiteActivity.class).putExtra("orderId", order).putExtra("proName", name)).setup().get();
		// Waits for either outcome: the content and empty states are both tested, so only leaving
		// the loading state is awaited.
		waitUntil(() -> !shows(a, MultiStateView.VIEW_STATE_LOADING));
		return a;
	}

	@Test
	public void aSitesPenaltiesShowTheirTotalAndOpenOneOrANewOne() {
		PunishSiteActivity a = penalties("13800000002", 1, "海景花园3-201");
		assertEquals(1, count(a, R.id.listview));
		// The summary counts the penalties and adds their amounts, shown as floats: one penalty of
		// 200 gives 1 and 200.0.
		assertEquals("1次总共200.0元", text(a, R.id.tv_punish_desc));
		View penalty = row(a, R.id.listview, 0);
		assertEquals("罚款金额：200.0元", text(penalty, R.id.money));
		assertEquals("2025-05-20", text(penalty, R.id.time));
		assertEquals("过失原因：工人未佩戴安全帽", text(penalty, R.id.reason));
		// The row's image grid has one cell per stored photo.
		assertEquals(1, ((GridView) penalty.findViewById(R.id.imags)).getAdapter().getCount());
		tapRow(a, R.id.listview, 0);
		assertEquals(PunishDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The add button passes on the same order id.
		a.findViewById(R.id.tv_title_right).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddPunishActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("orderId", 0));
	}

	@Test
	public void aSiteWithoutPenaltiesSaysSoAndOnlyASupervisorMayAddOne() {
		PunishSiteActivity a = penalties("13800000001", 3, "湖滨公寓8-302");
		assertTrue(shows(a, MultiStateView.VIEW_STATE_EMPTY));
		assertTrue(find(a.getWindow().getDecorView(), "湖滨公寓8-302没有处罚信息") != null);
		// For 13800000001 the add button stays hidden even on an empty site.
		assertEquals(View.GONE, a.findViewById(R.id.tv_title_right).getVisibility());
	}

	@Test
	public void aPenaltyShowsItsAmountReasonTimeExecutorAndPhotos() {
		PunishSiteActivity site = penalties("13800000002", 1, "海景花园3-201");
		tapRow(site, R.id.listview, 0);
		// The detail is built from the intent the site list started, so it relies on whatever the
		// row put into it.
		PunishDetailActivity a = next(site, PunishDetailActivity.class);
		View v = a.getWindow().getDecorView();
		assertEquals("处罚金额：200.0元", text(v, R.id.tv_punish_money));
		assertEquals("过失原因：工人未佩戴安全帽", text(v, R.id.tv_punish_reason));
		assertEquals("处罚时间：2025-05-20", text(v, R.id.tv_punish_time));
		assertEquals("执行人：李监理", text(v, R.id.tv_punish_person));
		ListView photos = (ListView) a.findViewById(R.id.listview);
		// The detail lists one row per photo, each with its own description.
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("未戴安全帽", text(photos.getAdapter().getView(1, null, photos), R.id.desc));
	}

	private static AddPunishActivity addPunish(int order) {
		// The penalty form is filled in as 13800000002, whose name the stored penalty records as
		// its executor.
		signIn("13800000002");
		return Robolectric.buildActivity(AddPunishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddPunishActivity.class).putExtra("orderId", order)).setup().get();
	}

	/** Photo slot i as the form lists it. */
	private static View slot(AddPunishActivity a, int i) {
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Slots are built fresh through the adapter, so a description typed into one must be kept
		// by the adapter to survive.
		return l.getAdapter().getView(i, null, l);
	}

	/** Taps photo slot i, chooses 拍照上传 (0) or 选择图片 (1) and returns the intent that opens the camera or gallery. */
	private static Intent choosePhoto(AddPunishActivity a, int i, int choice) {
		// Tapping a slot's image asks for the source in a titled list dialog.
		slot(a, i).findViewById(R.id.image).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传图片", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(choice);
		// The chosen item starts the camera or the gallery; the intent is returned so its result
		// can be fed back.
		return shadowOf(a).getNextStartedActivity();
	}

	/** A real small image file (the server's 1x1 png). */
	private static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// The bytes are the server's stored a.png, so an upload can later be compared byte for
		// byte.
		Files.write(f.toPath(), server.store.images.get("a.png"));
		return f;
	}

	@Test
	public void aSupervisorIssuesAPenaltyWithACameraAndAGalleryPhoto() throws Exception {
		AddPunishActivity a = addPunish(2);
		// Robolectric has no media store for the platform's file-URI conversion done below target R.
		a.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		((EditText) a.findViewById(R.id.edit_reason)).setText("未清理垃圾");
		((EditText) a.findViewById(R.id.edit_money)).setText("50");
		// Choice 0 opens the camera with an output URI the app chose.
		Intent camera = choosePhoto(a, 0, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera writing its photo; Files.copy without REPLACE_EXISTING throws
		// if that file already exists.
		Files.copy(png("shot.png").toPath(), new File(shot.getPath()).toPath());
		// The camera result carries no data, since the photo is at the URI given beforehand.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) slot(a, 0).findViewById(R.id.desc)).setText("门口");
		// Slot 1 exists only because the camera photo filled slot 0 and the form added an empty
		// slot after it.
		Intent gallery = choosePhoto(a, 1, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result is a plain file URI, which the app must resolve to a path itself.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
		((EditText) slot(a, 1).findViewById(R.id.desc)).setText("楼道");
		a.findViewById(R.id.btn_punish).performClick();
		// Sending uploads the photos and the penalty; the form finishes once the server answered.
		waitUntil(a::isFinishing);
		assertEquals("发布处罚成功", ShadowToast.getTextOfLatestToast());
		// The new penalty is the last row appended to the punishments table.
		JSONObject p = server.store.rows("punishments").get(server.store.rows("punishments").size() - 1);
		assertEquals(2, p.getIntValue("decorationOrderId"));
		assertEquals("未清理垃圾", p.getString("punishmentReason"));
		assertEquals(50f, p.getFloatValue("punishMoney"), 0);
		assertEquals("李监理", p.getString("constructionPeople"));
		// The time saved is today's date.
		assertEquals(LocalDate.now().toString(), p.getString("punishTime"));
		JSONArray photos = p.getJSONArray("pdetailslist");
		assertEquals("门口", photos.getJSONObject(0).getString("remark"));
		assertEquals("楼道", photos.getJSONObject(1).getString("remark"));
		// The uploaded file stored under the second photo's name must have the same bytes as the
		// picked file.
		assertArrayEquals(server.store.images.get("a.png"), server.store.images.get(photos.getJSONObject(1).getString("scenePictures")));
	}

	@Test
	public void aPenaltyNeedsAReasonAnAmountAndAPhoto() throws Exception {
		AddPunishActivity a = addPunish(2);
		int before = server.store.rows("punishments").size();
		// The checks run in order: reason, amount, then at least one photo.
		a.findViewById(R.id.btn_punish).performClick();
		assertEquals("请输入惩罚理由", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_reason)).setText("未清理垃圾");
		a.findViewById(R.id.btn_punish).performClick();
		assertEquals("请输入惩罚金额", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_money)).setText("50");
		a.findViewById(R.id.btn_punish).performClick();
		assertEquals("请输入惩罚详情", ShadowToast.getTextOfLatestToast());
		Intent gallery = choosePhoto(a, 0, 1);
		// A file URI whose file does not exist yields the empty-file toast and no photo.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere/x.png"))));
		assertEquals("imageFile为空2", ShadowToast.getTextOfLatestToast());
		// a picture from a documents provider, whose rows carry no file path
		RoboCursor document = new RoboCursor();
		// A documents-provider row has a display name and a size but no _data path column.
		document.setColumnNames(Arrays.asList("_display_name", "_size"));
		document.setResults(new Object[][] {{"工地.jpg", 2048L}});
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The resolver shadow answers queries on this URI with the cursor above.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, document);
		ShadowToast.reset();
		shadowOf(a).receiveResult(choosePhoto(a, 0, 1), Activity.RESULT_OK, new Intent().setData(picked));
		// The path lookup fails first and the empty-file toast follows, so both toasts appear in
		// that order.
		assertTrue(ShadowToast.showedToast("无法获取该图片的路径1"));
		assertEquals("imageFile为空2", ShadowToast.getTextOfLatestToast());
		// Neither failed pick added a photo, so only the first empty slot is listed.
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		slot(a, 0).findViewById(R.id.image).performClick();
		// Back closes the open source dialog first and leaves the form running.
		a.onBackPressed();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());
		settle();
		// settle flushes any request a check might have let through; the punishments table must be
		// unchanged.
		assertEquals(before, server.store.rows("punishments").size());
	}

	/** Nothing in the app opens the manager search: it is started directly. */
	private static SearchManagerActivity searchManagers() {
		signIn("13800000001");
		// The manager search needs no extras, so it is built from its default intent.
		SearchManagerActivity a = Robolectric.buildActivity(SearchManagerActivity.class).setup().get();
		// Two managers are seeded, one of them with no current project.
		waitUntil(() -> count(a, R.id.PRL) == 2);
		return a;
	}

	private static void search(SearchManagerActivity a, String name) {
		((EditText) a.findViewById(R.id.SearchEt)).setText(name);
		a.findViewById(R.id.SearchTv).performClick();
	}

	@Test
	public void aManagerFoundByNameShowsTheirProjectsWhichOpen() {
		SearchManagerActivity a = searchManagers();
		assertEquals("当前2位主管,1位空闲", text(a, R.id.ManagerNumTv));
		search(a, "王");
		ListView rows = list(a, R.id.PRL).getListView();
		// Right after the search tap, the old rows are cleared before the filtered result arrives,
		// leaving only header and footer views.
		assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getCount());
		waitUntil(() -> count(a, R.id.PRL) == 1);
		assertEquals("王主管", text(row(a, R.id.PRL, 0), R.id.NameTv));
		// The project line starts with the manager's current project; only its start is compared.
		assertTrue(text(row(a, R.id.PRL, 0), R.id.ProjectTv).startsWith("当前项目:海景花园3-201"));
		tapRow(a, R.id.PRL, 0);
		ManagerAllProjectActivity m = next(a, ManagerAllProjectActivity.class);
		// The title is set when the manager's projects load, so it marks the end of that load.
		waitUntil(() -> "王主管".equals(text(m, R.id.TitleTv)));
		assertEquals("已接订单:3", text(m, R.id.OrderCountTv));
		assertEquals(View.VISIBLE, m.findViewById(R.id.TagTv).getVisibility());
		ListView projects = (ListView) m.findViewById(R.id.L4S);
		// The tags follow the stored project states in list order: in progress, finished, not
		// started.
		String[] tags = {"施工中", "已完成", "未开工"};
		for (int i = 0; i < 3; i++) {
			assertEquals(tags[i], text(projects.getAdapter().getView(i, null, projects), R.id.TagTv));
		}
		projects.performItemClick(projects.getAdapter().getView(2, null, projects), 2, 2);
		// Tapping the third project opens its detail with project id 3.
		assertEquals(3, shadowOf(m).getNextStartedActivity().getIntExtra("projectId", 0));
	}

	@Test
	public void aSearchWithoutMatchSaysSoTheClearButtonListsAllAndAFreeManagerHasNoProjects() {
		SearchManagerActivity a = searchManagers();
		search(a, "赵");
		// An empty result is reported as a toast, and the list shows no rows.
		waitUntil(() -> "没有数据了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(a, R.id.PRL));
		// The clear icon empties the search field and lists every manager again.
		a.findViewById(R.id.DeleteIv).performClick();
		waitUntil(() -> count(a, R.id.PRL) == 2);
		assertEquals("", text(a, R.id.SearchEt));
		tapRow(a, R.id.PRL, 1);
		// The reset makes the wait below see only the toast from the free manager's empty project
		// load.
		ShadowToast.reset();
		ManagerAllProjectActivity m = next(a, ManagerAllProjectActivity.class);
		waitUntil(() -> "没有数据了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("周主管", text(m, R.id.TitleTv));
		// With no projects the tag header is hidden and the list is empty.
		assertEquals(View.GONE, m.findViewById(R.id.TagTv).getVisibility());
		assertEquals(0, ((ListView) m.findViewById(R.id.L4S)).getAdapter().getCount());
	}

	@Test
	public void aPullUpListsTheNextPageOfManagers() {
		List<JSONObject> users = server.store.rows("users");
		// Nine copies of manager 13800000001 get ids 801 to 809, their own phones and names 主管0 to
		// 主管8, making eleven managers.
		for (int i = 0; i < 9; i++) {
			JSONObject m = (JSONObject) server.store.user("13800000001").clone();
			m.put("id", 801 + i);
			m.put("phone", "1370000000" + i);
			m.put("name", "主管" + i);
			users.add(m);
		}
		try {
			signIn("13800000001");
			SearchManagerActivity a = Robolectric.buildActivity(SearchManagerActivity.class).setup().get();
			// The first page shows nine of the eleven.
			waitUntil(() -> count(a, R.id.PRL) == 9);
			pullUp(list(a, R.id.PRL));
			waitUntil(() -> count(a, R.id.PRL) == 11);
			// settle runs any later load; the count must stay at 11, so the second page is not
			// loaded twice.
			settle();
			assertEquals(11, count(a, R.id.PRL));
			// The last row, index 10, is the last copy added.
			assertEquals("主管8", text(row(a, R.id.PRL, 10), R.id.NameTv));
		} finally {
			// Drops the copies by id even if an assertion failed.
			users.removeIf(u -> u.getIntValue("id") > 800);
		}
	}
}
