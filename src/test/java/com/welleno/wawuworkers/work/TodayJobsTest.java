/*
 * Drives the main screen's Today tab through Robolectric for a worker, a manager and a supervisor,
 * each signed in by phone number. It checks the day list, the date strip, photo upload and review,
 * stage checks, owners' questions and QR joining against the rows in server.store. Small static
 * helpers find views by id and build adapter rows afresh, with list positions shifted past header
 * views. Tests that reshape a store row keep the old value and put it back in a finally block.
 * Every test signs in and opens the screen, waits for the day to load, and then acts; next() must
 * follow the click that started a screen.
 */
package com.welleno.wawuworkers.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quick.scan.view.ZXingView;
import com.welleno.stubserver.Store;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CalenderView;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.DateBean;
import com.welleno.wawuworkers.ui.CodeActivity;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.home.WorkFragment;
import com.welleno.wawuworkers.ui.owner.OwnerQuestionActivity;
import com.welleno.wawuworkers.ui.owner.ProblemDetailActivity;
import com.welleno.wawuworkers.ui.project.my_pro.AddProjectActivity;
import com.welleno.wawuworkers.ui.work.CheckByManagerActivity;
import com.welleno.wawuworkers.ui.work.CheckByWatcherActivity;
import com.welleno.wawuworkers.ui.work.CheckDetailActivity;
import com.welleno.wawuworkers.ui.work.ShowCheckActivity;
import com.welleno.wawuworkers.ui.work.TodayWorkDetailActivity;
import com.welleno.wawuworkers.util.QrCodeUtil;
import com.welleno.wawuworkers.util.calendar.CalendarDay;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11-J24: the Today tab's day views for workers, managers and supervisors, and what they open. */
public class TodayJobsTest extends AppTestBase {

	/**
	 * These are computed once when the class loads, in yyyy-MM-dd form, and the tests compare them
	 * directly with DateBean.date, tv_week_day and AppConfig.selectedDay.
	 */
	private static final LocalDate NOW = LocalDate.now();
	private static final String TODAY = NOW.toString(), YESTERDAY = NOW.minusDays(1).toString(), TOMORROW = NOW.plusDays(1).toString();

	/** Signs in and opens the main screen (Today is its first tab) once the day view has loaded. */
	private static NewMainActivity today(String phone) {
		signIn(phone);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Both conditions are needed because the fragment's list appears only after setup, and an
		// existing list does not yet mean the day has arrived, so the loading view (state 3) must
		// also be hidden.
		waitUntil(() -> main.findViewById(R.id.fl_fragment).findViewById(R.id.listview) != null && !loading(main));
		return main;
	}

	/**
	 * The indexes used across these tests are 0 content, 1 error, 2 empty and 3 loading, as
	 * loading() and pickDay() read them; the search stays inside fl_fragment.
	 */
	private static View state(Activity a, int state) {
		return ((MultiStateView) a.findViewById(R.id.fl_fragment).findViewById(R.id.multiStateView)).getView(state);
	}

	/** The text a state view (error or empty) shows. */
	private static String hint(View state) {
		// This assumes the state view's first child is a TextView; another layout would throw
		// ClassCastException here.
		return ((TextView) ((ViewGroup) state).getChildAt(0)).getText().toString();
	}

	private static boolean loading(Activity main) {
		return state(main, 3).getVisibility() == View.VISIBLE;
	}

	/** The list of the day view, or of a screen's own list. */
	private static ListView list(View in) {
		View l = in.findViewById(R.id.listview);
		// The same id is a plain ListView on some screens and a PullToRefreshListView on others,
		// so the wrapped list is taken to get the real header and adapter counts.
		return l instanceof ListView ? (ListView) l : ((PullToRefreshListView) l).getListView();
	}

	private static ListView day(Activity main) {
		return list(main.findViewById(R.id.fl_fragment));
	}

	private static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	private static int count(ListView l) {
		// Only data rows are counted: one header, one footer and an adapter count of 4 give 2. A
		// list with no adapter yet gives 0, so a condition checked before the data arrive sees 0
		// instead of throwing.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int i) {
		// Each call builds a fresh row with a null convertView, so a click acts on the listeners
		// bound by this call; with one header, row(l, 0) asks the adapter for position 1.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** The screen's own header (the last one; a pull-to-refresh list has its pull header first). */
	private static View head(ListView l) {
		// With a pull header plus the screen's own header, the count is 2 and position 1 is
		// returned; a list with no header would ask for -1.
		return l.getAdapter().getView(l.getHeaderViewsCount() - 1, null, l);
	}

	private static void tap(ListView l, int i) {
		// Both the position and the id given to performItemClick include the headers, so the
		// listener sees the same position the adapter used to build the row.
		int p = i + l.getHeaderViewsCount();
		l.performItemClick(row(l, i), p, p);
	}

	private static void tapCell(GridView g, int i) {
		// A grid has no header views, so the cell index is used as it is.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
	}

	/** Thumbnail i of the first card of the manager's day view. */
	private static View thumb(Activity main, int i) {
		// Asking the adapter again each time gives the thumbnail's current state, which is what
		// the upload test polls while waiting for the check label.
		GridView g = row(day(main), 0).findViewById(R.id.imgs);
		return g.getAdapter().getView(i, null, g);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Whether this text was toasted (the startup push-token call may toast in between). */
	private static boolean toasted(String text) {
		// showedToast looks through every toast shown so far, not only the last one, so another
		// toast in between does not hide the one sought.
		return ShadowToast.showedToast(text);
	}

	/** Starts the screen the activity asked for last, with the intent it built. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Taking the intent removes it from the shadow's queue, so a second next() for the same
		// click finds nothing; if nothing was started, next is null and the component lookup
		// throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from that exact intent, so extras such as orderId reach it.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The strip's cell for this date. */
	private static View cell(Activity main, String date, boolean tap) {
		ViewGroup pager = main.findViewById(R.id.vp_week);
		// Only pages the ViewPager has already built are searched; a date on a page not yet built
		// ends in the AssertionError below, which carries that date.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = pager.getChildAt(i).findViewById(R.id.grid);
			for (int p = 0; p < g.getCount(); p++) {
				if (date.equals(((DateBean) g.getItemAtPosition(p)).date)) {
					View v = g.getAdapter().getView(p, null, g);
					// With tap false the cell is only read, for example for its tag text.
					if (tap) {
						g.performItemClick(v, p, p);
					}
					return v;
				}
			}
		}
		throw new AssertionError(date);
	}

	/** Taps a day in the strip and waits for the day view to show it (content hidden first: a worker's view skips loading). */
	private static void pickDay(Activity main, String date) {
		// Without this, a worker's view that already shows content would satisfy the wait below
		// before the newly picked day is displayed.
		state(main, 0).setVisibility(View.GONE);
		cell(main, date, true);
		// The wait ends when loading and error are both hidden and either rows (state 0) or the
		// empty note (state 2) show; a day with no work, such as the worker's tomorrow, shows the
		// empty note.
		waitUntil(() -> !loading(main) && state(main, 1).getVisibility() == View.GONE
				&& (state(main, 0).getVisibility() == View.VISIBLE || state(main, 2).getVisibility() == View.VISIBLE));
	}

	/** The standard as the server holds it. */
	private static JSONObject standard(int id) {
		// This walks every order's days for the standard with this id and returns the store's own
		// object, so put() on it changes what the app loads next; it returns null when no standard
		// has that id.
		for (JSONObject o : server.store.rows("orders")) {
			for (JSONObject d : Store.rows(o.getJSONArray("days"))) {
				JSONObject s = Store.find(Store.rows(d.getJSONArray("standards")), "id", id);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/** Today's standards of project 1: 52 without a photo, 53 with one in this review state. */
	private static void photos(int check53) {
		// The empty realPic makes 52 offer the add-photo button and makes a supervisor's tap on
		// its thumbnail do nothing. 53 gets a photo and a reason, and check53 becomes its ischeck
		// value: the later asserts read 0 as waiting, 1 as passed and 2 as rejected.
		standard(52).put("realPic", "");
		JSONObject s = standard(53);
		s.put("realPic", "a.png");
		s.put("ischeck", check53);
		s.put("realContent", "照片不清晰");
	}

	/** Takes a photo with the camera from the open picker: the camera writes a real small picture and returns. */
	private static byte[] shoot(Activity host) throws Exception {
		// The picker needs mounted storage and the camera permission before it starts the capture
		// intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Robolectric has no media store for the platform's file-URI conversion done below target R.
		host.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		// The picker is the latest dialog, and its camera entry starts ACTION_IMAGE_CAPTURE for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		byte[] png = server.store.images.get("a.png");
		// This writes the store's own a.png bytes to the file the app gave the camera, so the
		// later upload can be compared byte for byte with the store.
		Files.write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		// The result is RESULT_OK with no data intent, as a camera that saved to EXTRA_OUTPUT
		// returns, so the app reads the file just written.
		shadowOf(host).receiveResult(shot.intent, Activity.RESULT_OK, null);
		return png;
	}

	/** The CustomAlertDialog shown last: title, message, input, buttons (cancel, confirm). */
	private static ViewGroup dialog() {
		// The content frame holds a single root view; confirm() relies on its child 2 being the
		// EditText and child 3 the button row.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * This types into the input and then presses the second button of the row, the confirm button;
	 * an empty string exercises the refusal of a blank reason.
	 */
	private static void confirm(String input) {
		((EditText) dialog().getChildAt(2)).setText(input);
		((ViewGroup) dialog().getChildAt(3)).getChildAt(1).performClick();
	}

	@Test
	public void workerPicksADayOnTheCalendar() {
		// The phone number picks the role: ending 04 signs in the worker, 01 the manager and 02
		// the supervisor.
		NewMainActivity main = today("13800000004");
		assertEquals(TODAY, text(main, R.id.tv_week_day));
		// The seeded order gives the worker two standards today, one yesterday and none tomorrow,
		// and picking a day also stores it in AppConfig.selectedDay.
		assertEquals(2, count(day(main)));
		pickDay(main, YESTERDAY);
		assertEquals(1, count(day(main)));
		assertEquals("1开槽", text(row(day(main), 0), R.id.name));
		assertEquals(YESTERDAY, text(main, R.id.tv_week_day));
		assertEquals(YESTERDAY, AppConfig.selectedDay);
		pickDay(main, TOMORROW);
		assertEquals("没有排工，今日休息", hint(state(main, 2)));
		// The second head button brings the day view back to today, which shows as two rows with
		// the content visible.
		main.findViewById(R.id.iv_head_right2).performClick();
		waitUntil(() -> count(day(main)) == 2 && state(main, 0).getVisibility() == View.VISIBLE);
	}

	@Test
	public void workerSeesTheDaysWork() throws Exception {
		photos(2);
		signIn("13800000004");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// one main-looper task at a time: the card is tapped once the list shows, before the header's answer is handled
		long end = System.currentTimeMillis() + 10000;
		while (main.findViewById(R.id.fl_fragment).findViewById(R.id.listview) == null || count(day(main)) == 0) {
			// Fails after ten seconds instead of looping forever.
			assertTrue(System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				// While a request is still out nothing is queued, so the loop sleeps briefly
				// instead of spinning.
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		ListView l = day(main);
		View head = head(l);
		head.findViewById(R.id.ll_pro_card).performClick();
		// The header's project answer has not been handled yet, so the tap only toasts the wait
		// notice and the detail stays collapsed.
		assertTrue(toasted("正在加载数据，请等待..."));
		assertEquals(View.GONE, head.findViewById(R.id.ll_pro_detail).getVisibility());
		View first = row(l, 0);
		assertEquals("1水管试压", text(first, R.id.name));
		assertEquals("试压0.8MPa，保压30分钟无渗漏", text(first, R.id.stander_desc));
		// 52 has no photo, so its row offers add_img, while 53's photo shows in real_img.
		assertEquals(View.VISIBLE, first.findViewById(R.id.add_img).getVisibility());
		ImageView photo = row(l, 1).findViewById(R.id.real_img);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// Once the header's answer has been handled, the same tap expands the detail.
		waitUntil(() -> text(head, R.id.tv_pro_manager).length() > 0);
		head.findViewById(R.id.ll_pro_card).performClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.ll_pro_detail).getVisibility());
		assertEquals("福建省厦门市思明区海景花园3栋201", text(head, R.id.tv_pro_address));
		assertEquals("王主管", text(head, R.id.tv_pro_manager));
		assertEquals("张班长、刘师傅", text(head, R.id.tv_pro_worker));
		assertEquals("水管试压", text(head, R.id.tv_pro_content));
		ImageView picture = first.findViewById(R.id.stander_img);
		// Both images load asynchronously: the standard's sample picture and the on-site photo.
		waitUntil(() -> picture.getDrawable() != null && photo.getDrawable() != null);
	}

	@Test
	public void workerUploadsTheOnSitePhotoForAStandard() throws Exception {
		photos(2);
		NewMainActivity main = today("13800000004");
		// Row 0 is standard 52, the one without a photo, so this opens the picker that shoot()
		// drives.
		row(day(main), 0).findViewById(R.id.add_img).performClick();
		byte[] png = shoot(main);
		waitUntil(() -> toasted("图片上传成功"));
		// The app stores the upload under a new realPic name, and its bytes must equal the picture
		// the camera wrote.
		assertArrayEquals(png, server.store.images.get(standard(52).getString("realPic")));
	}

	@Test
	public void workerJumpsToAnotherWorkDay() {
		// the last work day in next February, and the overlay's month calendar on a 31st: February still shows it
		JSONObject last = server.store.get("orders", 1).getJSONArray("days").getJSONObject(5);
		String date = last.getString("workDate");
		LocalDate february = LocalDate.of(NOW.getYear() + 1, 2, 10);
		// Day 5 of order 1 moves to 10 February of next year, and the finally block restores the
		// old date.
		last.put("workDate", february.toString());
		try {
			NewMainActivity main = today("13800000004");
			main.findViewById(R.id.iv_head_right).performClick();
			Calendar the31st = Calendar.getInstance();
			the31st.set(NOW.getYear(), Calendar.JANUARY, 31);
			Object work = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WorkFragment).findFirst().get();
			// Reflection sets the calendar field inside the WorkFragment's workTimeFragment, so
			// the overlay starts from 31 January instead of today.
			ReflectionHelpers.setField(ReflectionHelpers.getField(work, "workTimeFragment"), "calendar", the31st);
			View overlay = main.findViewById(R.id.fl_canlendar);
			assertEquals(View.VISIBLE, overlay.getVisibility());
			// The month list fills in asynchronously once the overlay is open.
			waitUntil(() -> overlay.findViewById(R.id.listview) != null && count(list(overlay)) > 0);
			ListView months = list(overlay);
			LocalDate y = NOW.minusDays(1);
			boolean februaryWorks = false;
			for (int m = 0; m < count(months); m++) {
				CalenderView month = row(months, m).findViewById(R.id.calender);
				for (int p = 0; p < month.getAdapter().getCount(); p++) {
					CalendarDay d = month.getAdapter().getItem(p);
					View v = month.getAdapter().getView(p, null, month);
					// Only yesterday's cell within its own month is tapped; cells spilling in from
					// a neighbouring month (isCurMonth false) are skipped, so the date is tapped
					// once.
					if (d.isCurMonth && d.year == y.getYear() && d.month == y.getMonthValue() && d.day == y.getDayOfMonth()) {
						month.performItemClick(v, p, p);
					}
					// This records whether the moved 10 February is marked as a work day in the
					// month grid.
					if (d.isCurMonth && d.year == february.getYear() && d.month == 2 && d.day == 10) {
						februaryWorks = d.isWorkDay;
					}
				}
			}
			assertTrue(februaryWorks);
			// Picking a day closes the overlay and loads that day into the day view, which for
			// yesterday is one standard.
			assertEquals(View.GONE, overlay.getVisibility());
			waitUntil(() -> count(day(main)) == 1);
			assertEquals("1开槽", text(row(day(main), 0), R.id.name));
		} finally {
			last.put("workDate", date);
		}
	}

	/** The tab's view made anew after the day's check is gone shows no old tag; left before its date comes, the tab stays quiet. */
	@Test
	public void todayTabMadeAnewOrLeftBeforeItsDate() {
		NewMainActivity main = today("13800000001");
		// The check tag on today's cell is awaited before the order's receipts are emptied.
		waitUntil(() -> "验收".equals(text(cell(main, TODAY, false), R.id.tag)));
		JSONObject order = server.store.get("orders", 1);
		// put returns the old array, which is kept so the finally block can restore it.
		Object receipts = order.put("receipts", new JSONArray());
		try {
			FragmentManager fm = main.getSupportFragmentManager();
			Fragment work = fm.getFragments().stream().filter(f -> f instanceof WorkFragment).findFirst().get();
			// Detaching and then attaching the fragment makes it build its view again, which
			// reloads the strip from the emptied receipts.
			fm.beginTransaction().detach(work).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(work).commit();
			fm.executePendingTransactions();
			settle();
			assertEquals("", text(cell(main, TODAY, false), R.id.tag));
		} finally {
			order.put("receipts", receipts);
		}
		// A second main screen is run all the way to destroy at once, before its requests can
		// answer; settle() afterwards handles what it left queued, and the test needs nothing to
		// throw there.
		Robolectric.buildActivity(NewMainActivity.class).create().start().resume().pause().stop().destroy();
		settle();
	}

	@Test
	public void taggedDayListsItsChecksAndOpensOne() {
		NewMainActivity main = today("13800000001");
		waitUntil(() -> "验收".equals(text(cell(main, TODAY, false), R.id.tag)));
		cell(main, TODAY, false).findViewById(R.id.tag).performClick();
		ShowCheckActivity checks = next(main, ShowCheckActivity.class);
		ListView l = list(checks);
		assertEquals(1, count(l));
		assertEquals("海景花园3-201", text(row(l, 0), R.id.name));
		assertEquals("水电验收", text(row(l, 0), R.id.step));
		tap(l, 0);
		// The list screen closes itself once a check is picked.
		assertTrue(checks.isFinishing());
		CheckDetailActivity check = next(checks, CheckDetailActivity.class);
		assertEquals("水电验收", text(check, R.id.tv_title_text));
		waitUntil(() -> count(list(check)) == 2);
		assertEquals("海景花园3-201", text(head(list(check)), R.id.tv_pro_name));
		// A manager sees the checklist but does not confirm it.
		View footer = list(check).getAdapter().getView(list(check).getAdapter().getCount() - 1, null, list(check));
		// The footer is the adapter's last position; tv_check_ok stays INVISIBLE for the manager,
		// while the supervisor test finds it VISIBLE.
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.tv_check_ok).getVisibility());
	}

	@Test
	public void managerSeesTheDaysProjects() {
		NewMainActivity main = today("13800000001");
		// The button that opens the month overlay for the worker is hidden for the manager.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_head_right).getVisibility());
		assertEquals(1, count(day(main)));
		View card = row(day(main), 0);
		assertEquals("海景花园3-201", text(card, R.id.name));
		assertEquals("水电", text(card, R.id.step));
		assertEquals("当前进度：水电阶段 第2天", text(card, R.id.current_progress));
		assertEquals("水管试压", text(card, R.id.today_work));
		assertEquals("泥水进场准备", text(card, R.id.same_time_work));
		assertEquals("PPR水管", text(card, R.id.material_book));
		// The grid holds two thumbnails, one for each standard of today.
		assertEquals(2, ((GridView) card.findViewById(R.id.imgs)).getCount());
		card.findViewById(R.id.booking).performClick();
		// Only the orderId extra of the booking intent is checked; the screen itself is not built.
		assertEquals(32, shadowOf(main).getNextStartedActivity().getIntExtra("orderId", 0));
	}

	@Test
	public void managerUploadsAPhotoForAProjectStandard() throws Exception {
		NewMainActivity main = today("13800000001");
		// Tomorrow's first standard, 54, has no photo yet, so tapping its thumbnail opens the
		// picker.
		pickDay(main, TOMORROW);
		tapCell(row(day(main), 0).findViewById(R.id.imgs), 0);
		byte[] png = shoot(main);
		// The thumbnail's check label switches to the waiting text once the upload is answered.
		waitUntil(() -> "等待验收".equals(text(thumb(main, 0), R.id.check)));
		assertTrue(toasted("图片上传成功"));
		assertArrayEquals(png, server.store.images.get(standard(54).getString("realPic")));
	}

	@Test
	public void managerOpensTheWorkDetailOfThePickedDay() {
		NewMainActivity main = today("13800000001");
		pickDay(main, TOMORROW);
		row(day(main), 0).findViewById(R.id.detail).performClick();
		TodayWorkDetailActivity detail = next(main, TodayWorkDetailActivity.class);
		assertEquals("今日工作详情", text(detail, R.id.tv_title_text));
		ListView l = list(detail);
		assertEquals("1找平", text(row(l, 0), R.id.name));
		View head = head(l);
		waitUntil(() -> text(head, R.id.tv_pro_content).length() > 0);
		head.findViewById(R.id.ll_pro_card).performClick();
		assertEquals("地面找平", text(head, R.id.tv_pro_content));
		assertEquals("陈班长、林师傅", text(head, R.id.tv_pro_worker));
	}

	@Test
	public void managerReshootsARejectedPhoto() throws Exception {
		photos(2);
		// a third standard with a photo after the tapped one: the pager opens on the tapped 53, not on it
		List<Object> standards = server.store.get("orders", 1).getJSONArray("days").getJSONObject(1).getJSONArray("standards");
		JSONObject third = (JSONObject) standard(51).clone();
		third.put("id", 58);
		standards.add(third);
		try {
			NewMainActivity main = today("13800000001");
			tapCell(row(day(main), 0).findViewById(R.id.imgs), 1);
			Intent opened = shadowOf(main).peekNextStartedActivity();
			// The intent is only peeked here, so next() below can still take it.
			assertEquals(1, opened.getIntExtra("orderId", 0));
			assertEquals(1, opened.getIntExtra("nowType", 0));
			CheckByManagerActivity review = next(main, CheckByManagerActivity.class);
			assertEquals(0, ((ViewPager) review.findViewById(R.id.viewpager)).getCurrentItem());
			assertEquals("1强电绝缘", text(review, R.id.tv_stander));
			// The realContent set by photos() shows as the rejection reason.
			assertEquals("不合格理由：照片不清晰", text(review, R.id.reason));
			review.findViewById(R.id.btn_upload).performClick();
			byte[] png = shoot(review);
			waitUntil(() -> toasted("图片上传成功"));
			assertArrayEquals(png, server.store.images.get(standard(53).getString("realPic")));
			// A new photo puts 53 back to 0, waiting for review.
			assertEquals(0, standard(53).getIntValue("ischeck"));
		} finally {
			standards.remove(third);
		}
	}

	@Test
	public void supervisorRejectsAndPassesAPhoto() {
		photos(0);
		NewMainActivity main = today("13800000002");
		// Thumbnail 1 is 53, the photo that photos(0) left waiting for review.
		tapCell(row(day(main), 0).findViewById(R.id.imgs), 1);
		CheckByWatcherActivity review = next(main, CheckByWatcherActivity.class);
		assertEquals("1强电绝缘", text(review, R.id.tv_stander));
		review.findViewById(R.id.btn_no).performClick();
		// The reject button opens the reason dialog, and child 2 of that dialog is its input.
		assertEquals("请填写不合格理由", ((EditText) dialog().getChildAt(2)).getHint().toString());
		confirm("管线没拍全");
		waitUntil(() -> toasted("审核成功"));
		// A rejection stores 2 together with the typed reason.
		assertEquals(2, standard(53).getIntValue("ischeck"));
		assertEquals("管线没拍全", standard(53).getString("realContent"));
		review.findViewById(R.id.btn_ok).performClick();
		// Passing the same photo sets ischeck to 1.
		waitUntil(() -> standard(53).getIntValue("ischeck") == 1);
	}

	/** A supervisor cannot upload; an empty reason is refused; back waits for the dialog; nothing left to review. */
	@Test
	public void supervisorReviewRules() {
		photos(0);
		NewMainActivity main = today("13800000002");
		GridView thumbs = row(day(main), 0).findViewById(R.id.imgs);
		// Thumbnail 0 is 52, which has no photo; for a supervisor this tap neither opens the
		// picker nor starts a screen.
		tapCell(thumbs, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
		tapCell(thumbs, 1);
		CheckByWatcherActivity review = next(main, CheckByWatcherActivity.class);
		review.findViewById(R.id.btn_no).performClick();
		// Back while the reason dialog is up leaves the screen open.
		review.onBackPressed();
		assertFalse(review.isFinishing());
		confirm("");
		assertTrue(toasted("请填写不合格理由"));
		settle();
		// The refused empty reason leaves 53 at 0.
		assertEquals(0, standard(53).getIntValue("ischeck"));

		// Yesterday's standard has nothing to review, so the review screen opens on its empty
		// state, view 2.
		pickDay(main, YESTERDAY);
		tapCell(row(day(main), 0).findViewById(R.id.imgs), 0);
		CheckByWatcherActivity none = next(main, CheckByWatcherActivity.class);
		View empty = ((MultiStateView) none.findViewById(R.id.multiStateView)).getView(2);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("现在没有需要审核的数据了~", hint(empty));
	}

	@Test
	public void supervisorAcceptsAStage() {
		NewMainActivity main = today("13800000002");
		View card = row(day(main), 0);
		// The supervisor's card offers the stage check that the manager could only view.
		assertEquals("去验收", text(card, R.id.check));
		card.findViewById(R.id.check).performClick();
		CheckDetailActivity check = next(main, CheckDetailActivity.class);
		ListView l = list(check);
		waitUntil(() -> count(l) == 2);
		View ok = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.tv_check_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		// Confirming before every item is marked is refused with a toast.
		assertTrue(toasted("请确保全部验收通过，否则不能完成验收！！！"));
		// Each row's watcher control marks that item as passed, and both items are needed.
		row(l, 0).findViewById(R.id.watcher).performClick();
		row(l, 1).findViewById(R.id.watcher).performClick();
		ok.performClick();
		waitUntil(check::isFinishing);
		assertTrue(toasted("验收成功"));
		// Once the stage is accepted, the first receipt's state is 2.
		assertEquals(2, server.store.get("orders", 1).getJSONArray("receipts").getJSONObject(0).getIntValue("state"));
	}

	/** Opens the owners' questions from the manager's card of today. */
	private static OwnerQuestionActivity questions() {
		NewMainActivity main = today("13800000001");
		row(day(main), 0).findViewById(R.id.question).performClick();
		OwnerQuestionActivity questions = next(main, OwnerQuestionActivity.class);
		waitUntil(() -> count(list(questions)) == 2);
		return questions;
	}

	private static ProblemDetailActivity problem() {
		OwnerQuestionActivity questions = questions();
		tap(list(questions), 0);
		ProblemDetailActivity problem = next(questions, ProblemDetailActivity.class);
		waitUntil(() -> text(head(list(problem)), R.id.tv_content).length() > 0);
		return problem;
	}

	private static List<JSONObject> replies() {
		// These are the replies of problem 111, the first question, read live from the store.
		return Store.rows(server.store.get("problems", 111).getJSONArray("replies"));
	}

	@Test
	public void managerReadsTheOwnersQuestions() {
		OwnerQuestionActivity questions = questions();
		assertEquals("业主问题", text(questions, R.id.tv_title_text));
		View first = row(list(questions), 0);
		assertEquals("赵业主", text(first, R.id.name));
		assertTrue(text(first, R.id.content).endsWith("卫生间的水管走向可以调整吗？"));
		tap(list(questions), 1);
		// The second question carries ProblemId 112 to its detail screen.
		assertEquals(112, shadowOf(questions).getNextStartedActivity().getIntExtra("ProblemId", 0));
	}

	@Test
	public void managerRepliesToAQuestionAndDeletesTheReply() {
		ProblemDetailActivity problem = problem();
		ListView l = list(problem);
		assertEquals("卫生间的水管走向可以调整吗？", text(head(l), R.id.tv_content));
		int n = count(l);
		// Each stored reply is one row, so n is also the position where the new reply lands.
		assertEquals(replies().size(), n);
		problem.findViewById(R.id.ll_send).performClick();
		((EditText) problem.findViewById(R.id.edit_comment)).setText("明天上午九点现场确认");
		problem.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> count(l) == n + 1);
		assertTrue(toasted("评论成功"));
		// The header's count follows the list: with two stored replies, sending one makes it read
		// 3.
		assertEquals("评论" + (n + 1), text(head(l), R.id.tv_comment));
		assertEquals("明天上午九点现场确认", text(row(l, n), R.id.content));
		JSONObject mine = replies().get(n);
		assertEquals("明天上午九点现场确认", mine.getString("content"));
		// A plain reply is stored with type 3.
		assertEquals(3, mine.getIntValue("type"));

		// Deleting asks first, and button 1 of the dialog's row confirms it.
		row(l, n).findViewById(R.id.delete).performClick();
		((ViewGroup) dialog().getChildAt(3)).getChildAt(1).performClick();
		waitUntil(() -> count(l) == n);
		assertTrue(toasted("删除成功"));
		assertEquals("评论" + n, text(head(l), R.id.tv_comment));
		assertEquals(n, replies().size());
	}

	/** An empty reply cannot be sent; one's own reply cannot be answered; answering the owner names them. */
	@Test
	public void replyRules() {
		ProblemDetailActivity problem = problem();
		ListView l = list(problem);
		// Send starts disabled while the input is empty.
		assertFalse(problem.findViewById(R.id.btn_send).isEnabled());
		int n = count(l);
		((EditText) problem.findViewById(R.id.edit_comment)).setText("收到");
		problem.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> count(l) == n + 1);
		assertEquals("收到", replies().get(replies().size() - 1).getString("content"));
		assertEquals(3, replies().get(replies().size() - 1).getIntValue("type"));
		// Row 0 is refused as the user's own reply, while row 1, from the owner, turns the input
		// into a reply to them.
		tap(l, 0);
		assertTrue(toasted("自己评论不能回复！！"));
		tap(l, 1);
		EditText input = problem.findViewById(R.id.edit_comment);
		assertEquals("回复 赵业主", input.getHint().toString());
		input.setText("好的");
		problem.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> "好的".equals(replies().get(replies().size() - 1).getString("content")));
		JSONObject answer = replies().get(replies().size() - 1);
		// An answer to someone is stored as type 4 and names the answered author through
		// replyObjId, here 100.
		assertEquals(4, answer.getIntValue("type"));
		assertEquals(100, answer.getIntValue("replyObjId"));
		// The new row shows the owner's name in front of the text.
		waitUntil(() -> "回复赵业主:好的".equals(text(row(l, count(l) - 1), R.id.content)));
	}

	@Test
	public void workerJoinsAProjectByScanningItsQrCode() throws Exception {
		NewMainActivity main = today("13800000004");
		// Granting the permission first lets the head button start the scanner at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.iv_head_left).performClick();
		CodeActivity code = next(main, CodeActivity.class);
		((ZXingView) code.findViewById(R.id.zxingview)).decode(QrCodeUtil.encodeQrCode("2", 350));
		// A good scan closes the scanner and opens the join screen.
		assertTrue(code.isFinishing());
		AddProjectActivity join = next(code, AddProjectActivity.class);
		waitUntil(() -> "项目名称:阳光小区5-1102".equals(text(join, R.id.ProjectNameTv)));
		join.findViewById(R.id.NextTv).performClick();
		waitUntil(join::isFinishing);
		assertTrue(toasted("加入项目成功！！"));
		// Worker 4 now appears in order 2's workers.
		assertTrue(server.store.get("orders", 2).getJSONArray("workers").contains(4));
	}

	/** The camera is asked for first; an unreadable scan is refused; a project one is in is not joined again. */
	@Test
	public void scanAndJoinRules() throws Exception {
		NewMainActivity main = today("13800000004");
		main.findViewById(R.id.iv_head_left).performClick();
		// Without the permission, the head button first requests it.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Answering the request as granted lets the same tap go on to the scanner.
		main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		CodeActivity code = next(main, CodeActivity.class);
		ZXingView scanner = code.findViewById(R.id.zxingview);
		// A blank bitmap holds no code, so the scanner toasts and stays open.
		scanner.decode(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		assertTrue(toasted("扫码失败，请重试"));
		assertFalse(code.isFinishing());
		JSONObject order = server.store.get("orders", 1);
		order.put("designId", 0); // no designer yet
		try {
			scanner.decode(QrCodeUtil.encodeQrCode("1", 350));
			AddProjectActivity join = next(code, AddProjectActivity.class);
			waitUntil(() -> text(join, R.id.ProjectNameTv).endsWith("海景花园3-201"));
			assertEquals("项目监理:李监理", text(join, R.id.SupervisorTv));
			join.findViewById(R.id.NextTv).performClick();
			// Worker 4 is already in order 1, so joining is refused and the screen stays open.
			waitUntil(() -> toasted("您已加入该项目"));
			assertFalse(join.isFinishing());
		} finally {
			// This restores the seeded designer id.
			order.put("designId", 9);
		}
	}
}
