/*
 * Exercises shared helpers through Robolectric: a month grid built by MonthListAdapter inside a
 * ListView, a QR code read back with ZXing, login and permission checks, server calls through
 * BaseApi callbacks, text helpers, the loading dialog, toasts and ProjectScreenDialog. The picked
 * and answer arrays are one-slot mailboxes. Listener lambdas and the callback write into them, and
 * the test reads and then clears them. month() must idle the main looper before reading the grid
 * so the list has laid out its row. The server tests rely on signIn, waitUntil and server
 * inherited from AppTestBase.
 */
package com.welleno.wawuworkers.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.CalenderView;
import com.welleno.view.dialog.ProjectScreenDialog;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.PraiserBean;
import com.welleno.wawuworkers.bean.ProjectScreen;
import com.welleno.wawuworkers.bean.WorkCalendarBean;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.neighborhood.UserAllPostActivity;
import com.welleno.wawuworkers.ui.project.adapter.MonthListAdapter;
import com.welleno.wawuworkers.ui.user.LoginActivity;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.util.QrCodeUtil;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The helpers the jobs rest on: J68 month adapters, J69 QR code, J71 checks, J72 server calls, J73 text, J75 dialogs. */
public class HelperRulesTest extends AppTestBase {

	/**
	 * Builds a fresh, fully started activity on each call, so every test or helper gets its own
	 * window and its own queue of started activities.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * A lambda cannot assign a local, so the date listener writes into this slot; click() clears
	 * it first, so a null after a click means the listener was never called.
	 */
	private final String[] picked = new String[1];

	/** One month as ChooseDayActivity shows it: a MonthListAdapter row in a list. */
	private CalenderView month(int year, int month, int mode, String changeStart, String changeEnd, String... workDays) {
		Activity activity = activity();
		WorkCalendarBean bean = new WorkCalendarBean();
		bean.year = year;
		bean.month = month;
		bean.list = new ArrayList<>();
		// Each entry is a ten-character yyyy-MM-dd day followed by optional receipt text:
		// substring(0, 10) takes the day and substring(10) takes the rest, which is empty for a
		// plain day.
		for (String day : workDays) {
			WorkDayBean w = new WorkDayBean(day.substring(0, 10));
			w.recepitContent = day.substring(10);
			bean.list.add(w);
		}
		// Week mode, change range and listener are set before setItems, so the row's calendar is
		// bound with them when the list first draws it.
		MonthListAdapter months = new MonthListAdapter(activity);
		months.setWeekMode(mode);
		months.setChangeStartDay(changeStart);
		months.setChangeEndDay(changeEnd);
		months.setDateListener(day -> picked[0] = day);
		months.setItems(Arrays.asList(bean));
		ListView list = new ListView(activity);
		// The list must be in a window and the looper idled for it to measure and create row 0;
		// without the idle, getChildAt(0) could be null.
		activity.setContentView(list);
		list.setAdapter(months);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the only month, and its calender view is the grid whose children are the day
		// cells.
		return (CalenderView) list.getChildAt(0).findViewById(R.id.calender);
	}

	private void click(CalenderView grid, int cell) {
		picked[0] = null;
		// performItemClick goes through the grid's item-click listener, which decides whether
		// picked is set.
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
	}

	private static int background(CalenderView grid, int cell) {
		// Reports which drawable resource the day label's background was inflated from, so tests
		// compare R.drawable ids instead of pixels.
		return shadowOf(grid.getChildAt(cell).findViewById(R.id.day).getBackground()).getCreatedFromResId();
	}

	@Test
	public void monthCalendarShowsReceiptsAndOnlyWorkDaysCanBePicked() {
		// March 2024 starts on a Friday (cell 5); weekends are rest days in mode 0.
		CalenderView grid = month(2024, 3, 0, "2024-03-11", "2024-03-12", "2024-03-08水电验收", "2024-03-09", "2024-03-11");
		// The first of the month is in cell 5, so day d sits in cell 4 + d: the 8th is cell 12,
		// the Saturday 9th is cell 13 and the 11th is cell 15. The receipt text after the 8th's
		// day shows as its tag.
		TextView tag = (TextView) grid.getChildAt(12).findViewById(R.id.tag);
		assertEquals("水电验收", tag.getText().toString());
		assertTrue(grid.getAdapter().getItem(12).isWorkDay);
		assertFalse(grid.getAdapter().getItem(13).isWorkDay);
		// The 11th opens the change range, so its number takes the highlight colour and its
		// background is the start piece; the range continues to the 12th, which is why the piece
		// is not the single one.
		assertEquals(Color.parseColor("#14ba8a"), ((TextView) grid.getChildAt(15).findViewById(R.id.day)).getCurrentTextColor());
		assertEquals(R.drawable.bg_skip_start, background(grid, 15));

		// Cell 13 is a Saturday, a rest day in mode 0, and cell 2 lies before the month starts, so
		// neither reaches the listener.
		click(grid, 13);
		assertNull(picked[0]);
		click(grid, 2);
		assertNull(picked[0]);
		click(grid, 12);
		assertEquals("2024-03-08", picked[0]);
		// A successful pick both reports the day string and marks that day's item as skipped.
		assertTrue(grid.getAdapter().getItem(12).isSkip);
	}

	@Test
	public void changeRangeAtTheEdgesOfTheMonthGrid() {
		// May 2025 ends on a Saturday in the grid's last cell (34); weekends are work days in mode 1.
		CalenderView may = month(2025, 5, 1, "2025-05-30", "2025-05-31", "2025-05-30", "2025-05-31");
		// Five rows of seven cells: the first falls in cell 4, so the 31st lands in 4 + 30 = 34,
		// the last cell.
		assertEquals(35, may.getChildCount());
		// A two-day range gives a start piece on its first day and an end piece on its last.
		assertEquals(R.drawable.bg_skip_start, background(may, 33));
		assertEquals(R.drawable.bg_skip_end, background(may, 34));
		// In mode 1 a Saturday is a work day, so even the last cell can be picked.
		click(may, 34);
		assertEquals("2025-05-31", picked[0]);
		// June 2025 starts on a Sunday in the first cell.
		CalenderView june = month(2025, 6, 1, "2025-06-01", "2025-06-01", "2025-06-01");
		// A range whose start equals its end gets the single-day piece, here in the grid's first
		// cell.
		assertEquals(R.drawable.bg_skip_single, background(june, 0));
	}

	@Test
	public void projectQrCodeReadsBackAsTheProjectId() throws Exception {
		// The bitmap has exactly the requested side length, and light modules come out
		// transparent, as the quiet-zone pixel 0 shows.
		Bitmap qr = QrCodeUtil.encodeQrCode("1", 350);
		int size = qr.getWidth();
		assertEquals(350, size);
		int[] pixels = new int[size * size];
		qr.getPixels(pixels, 0, size, 0, 0, size, size);
		assertEquals(Color.TRANSPARENT, pixels[0]);
		// Color.TRANSPARENT is 0, and RGBLuminanceSource reads only the RGB channels, so
		// unreplaced transparent pixels would read as black and the code could not be found.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] == Color.TRANSPARENT ? Color.WHITE : pixels[i]; // as shown on the white card
		}
		// HybridBinarizer thresholds luminance locally, and QRCodeReader then decodes the text,
		// which must equal the encoded id.
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
		assertEquals("1", new QRCodeReader().decode(scanned).getText());
		// Empty content is refused with an exception instead of producing a bitmap.
		assertThrows(IllegalArgumentException.class, () -> QrCodeUtil.encodeQrCode("", 350));
	}

	@Test
	public void loginStorageAndPermissionChecks() {
		Activity activity = activity();
		// The toast count is taken first so the next assertion proves isLoggedIn shows no toast.
		int toasts = ShadowToast.shownToastCount();
		assertFalse(Utils.isLoggedIn());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// checkLoggedIn also shows a toast but starts no screen; requireLogin goes further and
		// opens LoginActivity from the given activity.
		assertFalse(Utils.checkLoggedIn());
		assertEquals("您还未登录...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(Utils.requireLogin(activity));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		signIn("13800000004");
		// After sign-in, all three checks pass and no screen is started.
		assertTrue(Utils.isLoggedIn() && Utils.checkLoggedIn() && Utils.requireLogin(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Camera permission is not granted by default; each request method is told apart by the
		// request code it passes, asserted below.
		assertFalse(PermissionUtil.hasCameraPermission(activity));
		PermissionUtil.requestCameraPermission(activity);
		assertEquals(150, shadowOf(activity).getLastRequestedPermission().requestCode);
		PermissionUtil.requestCameraAccess(activity);
		assertEquals(152, shadowOf(activity).getLastRequestedPermission().requestCode);
		PermissionUtil.requestCallPhonePermission(activity);
		assertEquals(155, shadowOf(activity).getLastRequestedPermission().requestCode);
		// A grant made at the application level is enough for the check made against the activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(PermissionUtil.hasCameraPermission(activity));
	}

	/** Calls to a URL of the test's choosing, as NeighbourApi makes them. */
	private static class RawApi extends BaseApi {
		/**
		 * Posts empty params to any URL and asks for a String result, so a non-JSON body or a
		 * failed connection goes through BaseApi's usual parsing and error path.
		 */
		void call(String url, ResponseCallback callback) {
			post(url, new RequestParams(), callback, String.class);
		}
	}

	/**
	 * Holds the last callback outcome; errors carry an "onError:" prefix so one slot can tell a
	 * success from a failure.
	 */
	private final Object[] answer = new Object[1];
	private final BaseApi.ResponseCallback callback = new BaseApi.ResponseCallback() {
		@Override
		public void onSuccess(Object object) {
			// Both callbacks assert they run on the main looper, so a result delivered on a
			// network thread fails the test.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			answer[0] = object;
		}

		@Override
		public void onError(String message) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			answer[0] = "onError:" + message;
		}
	};

	/**
	 * Waits until a callback fills the slot, then clears it so the next call's wait cannot see a
	 * stale answer.
	 */
	private Object await() {
		waitUntil(() -> answer[0] != null);
		Object result = answer[0];
		answer[0] = null;
		return result;
	}

	@Test
	public void serverCallsDeliverResultsInfoAndFailures() {
		signIn("13800000008");
		RequestParams praise = new RequestParams("referId", 132);
		NeighbourApi.getInstance().addPraise(praise, callback);
		// The first praise succeeds with a String body and adds user 8 to post 132's praise list
		// on the server.
		assertTrue(await() instanceof String);
		assertTrue(server.store.get("posts", 132).getJSONArray("praises").contains(8));
		// Repeating the same praise comes back through onError carrying the server's refusal
		// message.
		NeighbourApi.getInstance().addPraise(praise, callback);
		assertEquals("onError:您已经赞过了", await());
		// The image host answers with bytes that are not JSON, so parsing fails and a fixed
		// parse-failure message reaches onError.
		new RawApi().call(AppConfig.ApiUrls.imageHost + "a.png", callback);
		assertEquals("onError:JSON解析失败", await());
		// A connection that fails outright gives a null message, which the string concatenation
		// turns into "onError:null".
		new RawApi().call("http://127.0.0.1:1/api", callback);
		assertEquals("onError:null", await());
	}

	@Test
	public void textHelpers() {
		Activity activity = activity();
		TextView text = new TextView(activity);
		// Percent escapes are decoded and '+' becomes a space, as the expected text shows.
		Utils.setDecodedText(text, "%E8%BE%9B%E8%8B%A6+%E4%BA%86");
		assertEquals("辛苦 了", text.getText().toString());

		// The names are joined with a separator and followed by a count of all praisers, and each
		// name carries its own ClickableSpan.
		SpannableStringBuilder names = Utils.buildPraiserNames(JSON.parseArray(
				"[{userId:3,userName:'张班长'},{userId:4,userName:'刘师傅'}]", PraiserBean.class), activity);
		assertEquals("张班长、刘师傅 等2个人赞过", names.toString());
		// The first name takes offsets 0 to 2 and the separator 3, so 4 to 6 covers only the
		// second name, and exactly one span is found there.
		ClickableSpan[] spans = names.getSpans(4, 6, ClickableSpan.class);
		assertEquals(1, spans.length);
		// Clicking the span opens that praiser's posts with their userId, here 4, as the UserId
		// extra.
		spans[0].onClick(text);
		Intent posts = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserAllPostActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(4, posts.getIntExtra("UserId", 0));

		// Pieces have the given length except a shorter last one, and a string shorter than the
		// length comes back as one piece.
		assertEquals(Arrays.asList("abc", "def", "g"), Utils.splitByLength("abcdefg", 3));
		assertEquals(Arrays.asList("ab"), Utils.splitByLength("ab", 3));
		// Tabs and line breaks count as blank just as spaces do; any other character makes the
		// text non-blank.
		assertTrue(Utils.isBlank(" \t\r\n"));
		assertFalse(Utils.isBlank(" a "));
	}

	@Test
	public void dialogsAndToasts() throws Exception {
		Activity activity = activity();
		// A second showLoading replaces the first dialog: the earlier one is dismissed and only
		// the latest is showing.
		LoadingDialog.showLoading(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		LoadingDialog.showLoading(activity);
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		// The back key dismisses the loading dialog without going through dismissLoading.
		second.onBackPressed();
		assertFalse(second.isShowing());
		// the call answers after the back key: the dialog and its screen are let go
		LoadingDialog.dismissLoading();
		// dismissLoading after the dialog is already gone must still clear both static fields,
		// read by reflection, so neither the dialog nor its activity stays referenced.
		for (String name : new String[] {"loadingDialog", "loadingContext"}) {
			Field kept = LoadingDialog.class.getDeclaredField(name);
			kept.setAccessible(true);
			assertNull(kept.get(null));
		}

		ToastUtil.showToast("已保存");
		Toast toast = ShadowToast.getLatestToast();
		// Empty and null texts are ignored and leave the last toast's text as it was.
		ToastUtil.showToast("");
		ToastUtil.showToast(null);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		ToastUtil.showToast("已提交");
		// A later text reuses the same Toast object and only changes its text.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());

		// The dialog takes a title and a row list; on first show, row 0 carries the highlight
		// colour.
		ProjectScreenDialog sort = new ProjectScreenDialog(activity, "按工地",
				JSON.parseArray("[{id:0,projectName:'全部'},{id:1,projectName:'海景花园3-201'}]", ProjectScreen.class));
		int[] chosen = {-1};
		sort.setItemSelectListener(pos -> chosen[0] = pos);
		sort.show();
		assertEquals("按工地", ((TextView) sort.findViewById(R.id.tv_title)).getText().toString());
		ListView rows = (ListView) sort.findViewById(R.id.listview);
		// Idling lets the list lay out its rows before their children are read.
		shadowOf(Looper.getMainLooper()).idle();
		int highlight = activity.getResources().getColor(R.color.color_14ba89);
		assertEquals(highlight, ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());
		// Clicking a row reports its position to the listener and closes the dialog.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertEquals(1, chosen[0]);
		assertFalse(sort.isShowing());
		// After reopening, the highlight has moved to the chosen row, so the selection is kept
		// between shows.
		sort.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(highlight, ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
		assertEquals("海景花园3-201", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
		sort.findViewById(R.id.iv_close).performClick();
		assertFalse(sort.isShowing());

		// Once its activity is finishing, show() leaves the dialog hidden, so no window is added
		// for a closed screen.
		activity.finish();
		sort.show();
		assertFalse(sort.isShowing());
	}
}
