/*
 * Drives the Diary and Neigh tabs, and the post screens they open, under Robolectric, with the
 * posts, comments and praises kept in server.store. Tests add posts and comments straight to the
 * store with addPost and addComment, then wait for the feed tabs (all, city, area), the detail
 * page or the user page to show them. Other tests tap through the praise, comment, delete and
 * publish flows and check both the drawn rows and the stored JSON. Every screen is opened through
 * open, which records its controller so that leaveScreens can destroy it after the test, and all
 * reads and writes of the posts table hold the server.store lock. pull simulates a finger dragging
 * the list to refresh it or to load more.
 */
package com.welleno.wawuworkers.neigh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.recorder.RecordActivity;
import com.welleno.view.MultiStateView;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.NeighbourBean.NeighbourItemBean;
import com.welleno.wawuworkers.ui.NewMainActivity;
import com.welleno.wawuworkers.ui.PhotoSelectActivity;
import com.welleno.wawuworkers.ui.home.TabNeighFragment;
import com.welleno.wawuworkers.ui.neighborhood.AllFragment;
import com.welleno.wawuworkers.ui.neighborhood.AreasFragment;
import com.welleno.wawuworkers.ui.neighborhood.CityFragment;
import com.welleno.wawuworkers.ui.neighborhood.NeighDetialActivity;
import com.welleno.wawuworkers.ui.neighborhood.PublishPostActivity;
import com.welleno.wawuworkers.ui.neighborhood.PublishTextActivity;
import com.welleno.wawuworkers.ui.neighborhood.PublishVideoActivity;
import com.welleno.wawuworkers.ui.neighborhood.UserAllPostActivity;
import com.welleno.wawuworkers.ui.user.LoginActivity;
import com.welleno.wawuworkers.util.PermissionRequestCodes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25-J36 and J67: the Diary and Neigh tabs and the post screens behind them. */
public class NeighbourJobsTest extends AppTestBase {

	/**
	 * Controllers of the screens opened in this test, newest first, so get(0) is always the one
	 * opened last.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Set by openNeigh; started() reads the intents this screen launched.
	 */
	private NewMainActivity main;

	/** Leaves every screen the test opened, so their static lists and subscriptions are let go. */
	@After
	public void leaveScreens() {
		// Because the list is newest first, screens opened from another screen are destroyed
		// before the one that opened them.
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		// Inserting at the front keeps the newest screen at index 0; the logged-out test relies on
		// index 1 being the screen opened just before the last.
		screens.add(0, c);
		return c.get();
	}

	/** A post of this user in city 1, area 1, stored on the server; the feed lists it first. */
	private static int addPost(int userId, String text) {
		JSONObject p = new JSONObject();
		// newId gives each post an id of its own, and addPost returns it so the tests can find the
		// row.
		int id = server.store.newId();
		p.put("id", id);
		p.put("userId", userId);
		p.put("cityId", 1);
		p.put("areaId", 1);
		p.put("areaName", "厦门");
		// Content is stored URL-encoded, and the rows show it decoded.
		p.put("content", URLEncoder.encode(text, StandardCharsets.UTF_8));
		p.put("pic", "");
		p.put("videoUrl", "");
		p.put("pv", 0);
		p.put("createtime", "2025-05-21 09:00");
		// Empty praise and comment arrays make both counts start at zero.
		p.put("praises", new JSONArray());
		p.put("comments", new JSONArray());
		synchronized (server.store) {
			server.store.db.getJSONArray("posts").add(p);
		}
		return id;
	}

	private static JSONObject post(int id) {
		synchronized (server.store) {
			return server.store.get("posts", id);
		}
	}

	private static JSONObject lastPost() {
		synchronized (server.store) {
			// The last row is the one appended most recently, which is where a newly published
			// post lands.
			return server.store.rows("posts").get(server.store.rows("posts").size() - 1);
		}
	}

	private static JSONObject comment(int postId, int index) {
		synchronized (server.store) {
			JSONArray c = server.store.get("posts", postId).getJSONArray("comments");
			// Returns null when the post has no comment at that index, so tests can wait for a
			// comment to appear or disappear.
			return c.size() > index ? c.getJSONObject(index) : null;
		}
	}

	/** Signs in, starts the main screen and opens its Neigh tab. */
	private TabNeighFragment openNeigh(String phone) {
		signIn(phone);
		main = open(NewMainActivity.class, null);
		// QuestionRe is the main screen's entry for the Neigh tab; settle lets the tab and its
		// child pages attach.
		main.findViewById(R.id.QuestionRe).performClick();
		settle();
		// The tab fragment is read from its static instance, not looked up in a fragment manager.
		return TabNeighFragment.getInstance();
	}

	private static <T extends Fragment> T tab(TabNeighFragment neigh, Class<T> type) {
		for (Fragment f : neigh.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		// Failing with the type's name shows which page was not attached.
		throw new AssertionError(type.getSimpleName());
	}

	private static ListView list(Fragment tab) {
		return (ListView) tab.getView().findViewById(R.id.lv_pull);
	}

	private static ListAdapter rows(ListView list) {
		// Null until the list has an adapter; otherwise the header wrapper is removed, so counts
		// and positions cover posts only.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int count(Fragment tab) {
		// Gives -1 before the first load sets an adapter, so waiting on count >= 0 waits only for
		// that first load.
		return rows(list(tab)) == null ? -1 : rows(list(tab)).getCount();
	}

	/** The tab's list state (content, error, empty or loading) is the one shown. */
	private static boolean shows(Fragment tab, int state) {
		return ((MultiStateView) tab.getView().findViewById(R.id.multiStateView)).getView(state).getVisibility() == View.VISIBLE;
	}

	private static Fragment[] tabs(TabNeighFragment neigh) {
		// The order matches the pager's pages: all, city, area.
		return new Fragment[] {tab(neigh, AllFragment.class), tab(neigh, CityFragment.class), tab(neigh, AreasFragment.class)};
	}

	/** The row of this post as the list draws it, or null. */
	private static View row(Fragment tab, int postId) {
		ListAdapter a = rows(list(tab));
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Rows are matched by post id, not by position, because newer posts push older ones
			// down.
			if (((NeighbourItemBean) a.getItem(i)).getId() == postId) {
				// The view is bound fresh on each call, so tests call row again to see updated
				// text.
				return a.getView(i, null, list(tab));
			}
		}
		return null;
	}

	/** The n-th comment line shown under the post. */
	private static View commentLine(Fragment tab, int postId, int n) {
		// getChildAt returns null when the post has n or fewer comment lines shown.
		return ((ViewGroup) row(tab, postId).findViewById(R.id.ll_comment)).getChildAt(n);
	}

	/** Scrolls to the top and drags down (refresh), or to the end and drags up (load more), as a finger does. */
	private static void pull(Fragment tab, boolean up) {
		pull(list(tab), up);
	}

	private static void pull(ListView list, boolean up) {
		if (up) {
			// Selecting count - 2 brings the last rows into view, so the list sees itself at its
			// end.
			list.setSelection(list.getCount() - 2);
		}
		// Measuring and laying out at the current size make the selection and the scrolling take
		// effect before the touches arrive.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// For a refresh, half-height scrolls repeat until position 0 is visible, since only a drag
		// at the top pulls the list down.
		while (!up && list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		// Up: the finger goes down at y 3000 and lifts at 0, dragging upward; down: it goes from 0
		// to 3000.
		float from = up ? 3000 : 0, to = 3000 - from;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// ACTION_DOWN uses the start y and MOVE and UP use the end y, with x fixed at 10.
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? from : to, 0));
		}
	}

	/** The first view under root showing exactly this text, or null. */
	private static TextView find(View root, String text) {
		// Depth-first: a TextView that matches exactly is returned before its later siblings are
		// searched.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Checks the open dialog's message and taps its 确定. */
	private static void confirm(String message) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The message doubles as the failure text when the dialog does not show it.
		assertNotNull(message, find(dialog, message));
		// If the dialog has no 确定 view, find returns null and this line throws.
		find(dialog, "确定").performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next screen the main screen started, which must be this one. */
	private Intent started(Class<?> screen) {
		// The intent is taken off main's queue, so each call checks the next screen it started.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps this entry of the Neigh tab's publish menu. */
	private static void publishMenu(TabNeighFragment neigh, int entry) {
		neigh.getView().findViewById(R.id.iv_publish).performClick();
		// The latest popup window is the publish menu that was just opened; settle lets the action
		// of the tapped entry run.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		settle();
	}

	/** The header under the pull indicator of a list (the feed's or the detail's). */
	private static View header(ListView list) {
		// Adapter position 0 is the pull indicator, and position 1 is the header with the post or
		// the user.
		return list.getAdapter().getView(1, null, list);
	}

	private static String line(View commentLine) {
		// The first child of a comment line holds its text.
		return ((TextView) ((ViewGroup) commentLine).getChildAt(0)).getText().toString();
	}

	@Test
	public void diaryTabShowsTodayAndAllDiaries() {
		signIn("13800000004");
		Activity a = open(NewMainActivity.class, null);
		// DiaryRe opens the Diary tab, whose pager starts on page 0 with the today label selected.
		a.findViewById(R.id.DiaryRe).performClick();
		settle();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(a.findViewById(R.id.tv_today_diary).isSelected());
		// Tapping the all-diaries label moves the pager to page 1 and clears the selection of the
		// today label.
		a.findViewById(R.id.tv_all_diary).performClick();
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(a.findViewById(R.id.tv_today_diary).isSelected());
		// The page fragment's view is itself the list, and this account has five diaries.
		ListView all = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		assertEquals(5, all.getAdapter().getCount());
		assertEquals("汇报项目：厦门海沧", text(all.getAdapter().getView(0, null, all), R.id.project));
		// Paging back by hand selects the today label again, so the labels follow the pager in
		// both directions.
		pager.setCurrentItem(0);
		assertTrue(a.findViewById(R.id.tv_today_diary).isSelected());
	}

	@Test
	public void feedTabsRefreshLoadMoreAndFilterByCityAndArea() {
		// Ten posts of user 4 are enough to fill a first page.
		for (int i = 0; i < 10; i++) {
			addPost(4, "第" + i + "条");
		}
		TabNeighFragment neigh = openNeigh("13800000010");
		assertEquals("全部", text(neigh.getView(), R.id.title));
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> count(all) == 10);
		// The newest post, 第9条, is drawn first.
		assertEquals("第9条", text(rows(list(all)).getView(0, null, null), R.id.tv_content));
		int added = addPost(4, "新的一条");
		// The refresh shows the new post but still holds ten rows, so it reloads only the first
		// page.
		pull(all, false);
		waitUntil(() -> row(all, added) != null);
		assertEquals(10, count(all));
		pull(all, true);
		int total = server.store.rows("posts").size();
		// The pull-up appends the second page, which holds up to 20 rows or whatever the store has
		// if that is fewer.
		waitUntil(() -> count(all) == Math.min(20, total));

		ViewPager pager = (ViewPager) neigh.getView().findViewById(R.id.pager);
		// Page 1 is the city tab, and the title and the radio button follow the pager.
		pager.setCurrentItem(1);
		assertEquals("同城", text(neigh.getView(), R.id.title));
		assertTrue(((RadioButton) neigh.getView().findViewById(R.id.rb_city)).isChecked());
		CityFragment city = tab(neigh, CityFragment.class);
		// count is -1 until the city tab's first load, so this waits only for that load, whatever
		// its size.
		waitUntil(() -> count(city) >= 0);
		for (int i = 0; i < count(city); i++) {
			// Every row in the city tab shows the same city.
			assertEquals("福州", text(rows(list(city)).getView(i, null, null), R.id.tv_place));
		}
		pager.setCurrentItem(2);
		AreasFragment area = tab(neigh, AreasFragment.class);
		waitUntil(() -> count(area) == 10);
		// The area tab also loads a second page on a pull-up.
		pull(area, true);
		waitUntil(() -> count(area) > 10);
		assertEquals("小区", text(neigh.getView(), R.id.title));
	}

	@Test
	public void feedTabsShowAFailedFirstLoadUntilItIsRetried() {
		TabNeighFragment[] opened = new TabNeighFragment[1];
		// Everything inside runs while the server is unreachable, including the first loads of all
		// three tabs.
		offline(() -> {
			opened[0] = openNeigh("13800000002");
			Fragment[] tabs = tabs(opened[0]);
			waitUntil(() -> shows(tabs[0], MultiStateView.VIEW_STATE_ERROR) && shows(tabs[1], MultiStateView.VIEW_STATE_ERROR)
					&& shows(tabs[2], MultiStateView.VIEW_STATE_ERROR));
			// Pausing and resuming the main screen while still offline leaves every tab on its
			// error view.
			screens.get(0).pause().resume();
			for (Fragment t : tabs) {
				assertTrue(shows(t, MultiStateView.VIEW_STATE_ERROR));
			}
		});
		Fragment[] tabs = tabs(opened[0]);
		for (Fragment t : tabs) {
			// Once the server is reachable again, retry on each tab reloads that tab.
			t.getView().findViewById(R.id.retry).performClick();
		}
		// For this account the three tabs hold 3, 2 and 2 posts.
		waitUntil(() -> count(tabs[0]) == 3 && count(tabs[1]) == 2 && count(tabs[2]) == 2);
		assertTrue(shows(tabs[2], MultiStateView.VIEW_STATE_CONTENT));
	}

	@Test
	public void cityAndAreaTabsAskForAFailedPageAgain() {
		for (int i = 0; i < 10; i++) {
			addPost(4, "第" + i + "条");
		}
		TabNeighFragment neigh = openNeigh("13800000002");
		CityFragment city = tab(neigh, CityFragment.class);
		AreasFragment area = tab(neigh, AreasFragment.class);
		// The ten added posts fill the first page of both tabs.
		waitUntil(() -> count(city) == 10 && count(area) == 10);
		offline(() -> {
			pull(city, true);
			pull(area, true);
			settle();
		});
		// A failed load-more only shows a toast, and the rows already shown stay.
		assertEquals("加载失败，请检查网络后重试", toast());
		assertTrue(shows(city, MultiStateView.VIEW_STATE_CONTENT) && shows(area, MultiStateView.VIEW_STATE_CONTENT));
		for (int i = 0; i < 10; i++) {
			addPost(4, "第" + i + "条");
		}
		// With ten more posts stored, the retried pull-ups bring both tabs to 12, so the page that
		// failed is the one asked for again.
		pull(city, true);
		pull(area, true);
		waitUntil(() -> count(city) == 12 && count(area) == 12);
	}

	@Test
	public void feedTabsKeepWorkingWhenTheirViewIsRebuilt() {
		int mine = addPost(2, "重建后删除");
		TabNeighFragment neigh = openNeigh("13800000002");
		for (Fragment t : tabs(neigh)) {
			waitUntil(() -> row(t, mine) != null);
			// Detaching and attaching the page destroys and rebuilds its view, and the post must
			// show again in the new view.
			neigh.getChildFragmentManager().beginTransaction().detach(t).commit();
			neigh.getChildFragmentManager().executePendingTransactions();
			neigh.getChildFragmentManager().beginTransaction().attach(t).commit();
			neigh.getChildFragmentManager().executePendingTransactions();
			waitUntil(() -> row(t, mine) != null);
		}
		// A delete made from the all tab after the rebuild must still reach every tab.
		row(tab(neigh, AllFragment.class), mine).findViewById(R.id.tv_delpost).performClick();
		confirm("是否确认删除");
		for (Fragment t : tabs(neigh)) {
			waitUntil(() -> row(t, mine) == null);
		}
	}

	@Test
	public void feedHeadersShowTheNewMessageCount() {
		TabNeighFragment neigh = openNeigh("13800000010");
		AllFragment all = tab(neigh, AllFragment.class);
		CityFragment city = tab(neigh, CityFragment.class);
		AreasFragment area = tab(neigh, AreasFragment.class);
		waitUntil(() -> count(all) > 0 && count(city) > 0 && count(area) > 0);
		for (Fragment t : new Fragment[] {all, city, area}) {
			TextView hint = (TextView) header(list(t)).findViewById(R.id.tv_num_message);
			// The hint in each list header turns visible once the new-message count has arrived.
			waitUntil(() -> hint.getVisibility() == View.VISIBLE);
			assertEquals("1 条新消息", hint.getText().toString());
		}
	}

	@Test
	public void praiseAndUnpraiseFromTheFeedUpdateEveryTab() {
		int id = addPost(3, "求点赞");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		CityFragment city = tab(neigh, CityFragment.class);
		waitUntil(() -> row(all, id) != null && row(city, id) != null);
		// ll_zan toggles the signed-in user's praise of the post.
		row(all, id).findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "1".equals(text(row(all, id), R.id.tv_num_zan)));
		// The server stores the id of the user who praised, 2.
		assertTrue(post(id).getJSONArray("praises").contains(2));
		assertEquals("李监理 等1个人赞过", text(row(all, id), R.id.tv_zang));
		// The city tab's row shows the same count.
		assertEquals("1", text(row(city, id), R.id.tv_num_zan));
		row(all, id).findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "0".equals(text(row(all, id), R.id.tv_num_zan)));
		assertTrue(post(id).getJSONArray("praises").isEmpty());
		// With no praises left, the line of names in the city tab is hidden.
		assertEquals(View.GONE, row(city, id).findViewById(R.id.tv_zang).getVisibility());
	}

	/** Adds a top-level comment of this user to the stored post. */
	private static void addComment(int postId, int userId, String text) {
		synchronized (server.store) {
			// fastjson parses this text with unquoted keys and single quotes; replyUserId 0 marks
			// a comment made on the post itself.
			post(postId).getJSONArray("comments").add(JSONObject.parseObject("{id:" + server.store.newId() + ",userId:" + userId
					+ ",content:'" + URLEncoder.encode(text, StandardCharsets.UTF_8) + "',replyUserId:0,commentTime:'2025-05-21 10:00'}"));
		}
	}

	@Test
	public void commentAndReplyFromTheFeed() {
		int id = addPost(3, "评论我");
		addComment(id, 3, "有人吗");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		View page = all.getView();
		waitUntil(() -> row(all, id) != null);
		// ll_replay opens the comment bar under the list.
		row(all, id).findViewById(R.id.ll_replay).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.CommentLL).getVisibility());
		type(page, R.id.CommentEt, "你好");
		page.findViewById(R.id.PublishTv).performClick();
		// The new comment lands at index 1, after the one added before, and the toast confirms it.
		waitUntil(() -> comment(id, 1) != null && "评论成功".equals(toast()));
		assertEquals(URLEncoder.encode("你好", StandardCharsets.UTF_8), comment(id, 1).getString("content"));
		assertEquals(0, comment(id, 1).getIntValue("replyUserId"));
		assertEquals("李监理 : 你好", line(commentLine(all, id, 1)));

		// Tapping user 3's comment line starts a reply to that user.
		commentLine(all, id, 0).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.CommentLL).getVisibility());
		type(page, R.id.CommentEt, "不客气");
		page.findViewById(R.id.PublishTv).performClick();
		waitUntil(() -> comment(id, 2) != null);
		// The reply records the user it answers, 3.
		assertEquals(3, comment(id, 2).getIntValue("replyUserId"));
		waitUntil(() -> commentLine(all, id, 2) != null);
		assertEquals("李监理 回复 张班长 : 不客气", line(commentLine(all, id, 2)));
		// The city tab's reply count covers all three comments.
		assertEquals("3", text(row(tab(neigh, CityFragment.class), id), R.id.tv_num_replay));
	}

	@Test
	public void deleteMyCommentFromTheFeed() {
		int id = addPost(3, "有人评论");
		addComment(id, 2, "说错了");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, id) != null);
		assertEquals("李监理 : 说错了", line(commentLine(all, id, 0)));
		// Tapping one's own comment line asks to delete it instead of starting a reply.
		commentLine(all, id, 0).performClick();
		confirm("删除后无法恢复内部文件，是否确认删除？");
		waitUntil(() -> commentLine(all, id, 0) == null);
		// comment returns null because the post has no comments left.
		assertNull(comment(id, 0));
	}

	@Test
	public void deleteMyPostFromTheFeedDropsItFromEveryTab() {
		int mine = addPost(2, "我的帖子");
		int other = addPost(3, "别人的帖子");
		int next = addPost(2, "我的下一条");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		AreasFragment area = tab(neigh, AreasFragment.class);
		waitUntil(() -> row(all, mine) != null && row(area, mine) != null);
		// On other users' posts the delete view stays INVISIBLE.
		assertEquals(View.INVISIBLE, row(all, other).findViewById(R.id.tv_delpost).getVisibility());
		View delete = row(all, mine).findViewById(R.id.tv_delpost);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirm("是否确认删除");
		// Tapping delete on the next post opens another confirm dialog that is never answered, so
		// that post must survive.
		row(all, next).findViewById(R.id.tv_delpost).performClick();
		waitUntil(() -> row(all, mine) == null);
		assertNotNull(row(all, next));
		assertNotNull(post(next));
		// The post is gone from the store, and below also from the area and city tabs.
		assertNull(post(mine));
		assertNull(row(area, mine));
		assertNull(row(tab(neigh, CityFragment.class), mine));
	}

	@Test
	public void openAPostFromTheFeed() {
		int id = addPost(1, "看详情");
		synchronized (server.store) {
			// User 3's praise is added straight to the stored post.
			post(id).getJSONArray("praises").add(3);
		}
		addComment(id, 3, "不错");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, id) != null);
		row(all, id).performClick();
		Intent shown = started(NeighDetialActivity.class);
		// The post id travels as the extra NeighBourId.
		assertEquals(id, shown.getIntExtra("NeighBourId", 0));
		NeighDetialActivity detail = open(NeighDetialActivity.class, shown);
		ListView list = (ListView) detail.findViewById(R.id.id_xlv);
		waitUntil(() -> list.getAdapter() != null);
		View head = header(list);
		assertEquals("王主管", text(head, R.id.tv_name));
		assertEquals("看详情", text(head, R.id.tv_content));
		assertEquals("评论  1", text(head, R.id.tv_num_replay));
		assertEquals("张班长 等1个人赞过", text(head, R.id.tv_zan));
		// The view count reads 1 for a post stored with pv 0.
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tv_num_see));
		assertEquals("不错", text(rows(list).getView(0, null, list), R.id.tv_content));
		// In the detail of another user's post the delete view is GONE.
		assertEquals(View.GONE, head.findViewById(R.id.tv_delpost).getVisibility());
	}

	@Test
	public void praiseCommentAndDeleteMyPostInItsDetail() {
		int id = addPost(2, "我的详情");
		signIn("13800000002");
		NeighDetialActivity detail = open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", id));
		ListView list = (ListView) detail.findViewById(R.id.id_xlv);
		waitUntil(() -> list.getAdapter() != null);
		View head = header(list);
		// In the detail, tv_num_zan itself toggles the praise.
		head.findViewById(R.id.tv_num_zan).performClick();
		waitUntil(() -> "1".equals(text(head, R.id.tv_num_zan)));
		assertEquals("李监理 等1个人赞过", text(head, R.id.tv_zan));
		assertTrue(post(id).getJSONArray("praises").contains(2));
		head.findViewById(R.id.tv_num_zan).performClick();
		waitUntil(() -> "0".equals(text(head, R.id.tv_num_zan)));
		assertTrue(post(id).getJSONArray("praises").isEmpty());

		// tv_add_replay opens the comment bar, and the new comment becomes the list's only row.
		detail.findViewById(R.id.tv_add_replay).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.CommentLL).getVisibility());
		type(detail.getWindow().getDecorView(), R.id.CommentEt, "沙发");
		detail.findViewById(R.id.PublishTv).performClick();
		waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("评论成功", toast());
		assertEquals(URLEncoder.encode("沙发", StandardCharsets.UTF_8), comment(id, 0).getString("content"));
		assertEquals("沙发", text(rows(list).getView(0, null, list), R.id.tv_content));

		// Deleting one's own post from its detail closes the screen once the server confirms.
		head.findViewById(R.id.tv_delpost).performClick();
		confirm("您是否删除该帖子？");
		waitUntil(detail::isFinishing);
		assertNull(post(id));
	}

	@Test
	public void avatarOpensTheUsersProfileAndPosts() {
		int id = addPost(3, "班长的帖子");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, id) != null);
		row(all, id).findViewById(R.id.iv_head).performClick();
		Intent shown = started(UserAllPostActivity.class);
		// The user id travels as the extra UserId.
		assertEquals(3, shown.getIntExtra("UserId", -1));
		UserAllPostActivity page = open(UserAllPostActivity.class, shown);
		ListView list = (ListView) page.findViewById(R.id.id_xlv);
		waitUntil(() -> rows(list).getCount() > 0);
		assertEquals("张班长", text(header(list), R.id.tv_name));
		assertEquals("厦门", text(header(list), R.id.tv_place));
		assertEquals("班长的帖子", text(rows(list).getView(0, null, list), R.id.tv_content));
		long mine = server.store.rows("posts").stream().filter(p -> p.getIntValue("userId") == 3).count();
		// The first page holds at most ten of user 3's posts.
		assertEquals(Math.min(10, mine), rows(list).getCount());
	}

	@Test
	public void detailAndUserPostsTakeTheNextPullAfterAFailedOne() {
		signIn("13800000002");
		// Post 132's comments are loaded into this list, which has no rows until a comment is
		// added further down.
		NeighDetialActivity detail = open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", 132));
		ListView comments = (ListView) detail.findViewById(R.id.id_xlv);
		for (int i = 0; i < 11; i++) {
			addPost(3, "班长第" + i + "条");
		}
		UserAllPostActivity page = open(UserAllPostActivity.class, new Intent().putExtra("UserId", 3));
		ListView posts = (ListView) page.findViewById(R.id.id_xlv);
		// The eleven added posts fill the user page's first page of 10.
		waitUntil(() -> comments.getAdapter() != null && rows(posts).getCount() == 10);
		offline(() -> {
			pull(comments, false);
			pull(posts, true);
			// Both pulls fail while the server is offline.
			settle();
		});
		addComment(132, 2, "网络好了");
		// After a comment is added, a refresh of the detail shows it, so the failed refresh does
		// not block the next one.
		pull(comments, false);
		waitUntil(() -> rows(comments).getCount() == 1);
		for (int i = 0; i < 11; i++) {
			addPost(3, "班长第" + i + "条");
		}
		// With the posts stored again, the pull-up that follows the failed one brings the list to
		// 12.
		pull(posts, true);
		waitUntil(() -> rows(posts).getCount() == 12);
		pull(posts, false);
		// A refresh goes back to the first page of 10, and a later pull-up reaches 12 again.
		waitUntil(() -> rows(posts).getCount() == 10);
		pull(posts, true);
		waitUntil(() -> rows(posts).getCount() == 12);
	}

	@Test
	public void publishATextPostAndTheFeedsReload() {
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		AreasFragment area = tab(neigh, AreasFragment.class);
		publishMenu(neigh, R.id.tv_text);
		PublishTextActivity text = open(PublishTextActivity.class, started(PublishTextActivity.class));
		type(text.getWindow().getDecorView(), R.id.et_content, "今天收工早");
		// mCb_isopen is toggled before publishing.
		text.findViewById(R.id.mCb_isopen).performClick();
		text.findViewById(R.id.tv_title_right).performClick();
		waitUntil(text::isFinishing);
		assertEquals("发布成功", toast());
		JSONObject p = lastPost();
		assertEquals(URLEncoder.encode("今天收工早", StandardCharsets.UTF_8), p.getString("content"));
		assertEquals(2, p.getIntValue("userId"));
		assertEquals(1, p.getIntValue("orderId"));
		int id = p.getIntValue("id");
		// Both the all and area tabs reload and show the new post, and the all tab shows it at the
		// top.
		waitUntil(() -> row(all, id) != null && row(area, id) != null);
		assertEquals("今天收工早", text(rows(list(all)).getView(0, null, null), R.id.tv_content));
	}

	/** A real small JPEG file of this width. */
	private static File jpeg(String name, int width) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		// Writes a black RGB image, width by 32, as a JPEG; different widths give different bytes,
		// so the uploads can be told apart.
		ImageIO.write(new BufferedImage(width, 32, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The device's picture store lists these files, oldest first. */
	private static void mediaStore(File... files) {
		// Every query to the media authority returns the given files; each row holds the path, the
		// last-modified time and the size.
		ShadowContentResolver.registerProviderInternal("media", new ReadOnlyProvider() {
			public Cursor query(Uri u, String[] columns, String s, String[] a, String order) {
				// The column names come from the query, so the row values must match the three
				// columns asked for, in that order.
				MatrixCursor c = new MatrixCursor(columns);
				for (File f : files) {
					c.addRow(new Object[] {f.getPath(), f.lastModified(), f.length()});
				}
				return c;
			}
		});
	}

	@Test
	public void publishAPhotoPostPickedFromTheAlbum() throws Exception {
		File older = jpeg("older", 48), newer = jpeg("newer", 64);
		mediaStore(older, newer);
		// Mounted storage and the granted read permission let the album screen query the picture
		// store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		publishMenu(neigh, R.id.tv_album);
		Intent pick = started(PhotoSelectActivity.class);
		PhotoSelectActivity select = open(PhotoSelectActivity.class, pick);
		GridView grid = (GridView) select.findViewById(R.id.gv_pic);
		// Both files are listed in the grid.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// cb_chose on each cell selects both pictures.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_chose).performClick();
		}
		select.findViewById(R.id.tv_title_right).performClick();
		// The album's result code is handed back with no data, after which the main screen starts
		// the publish screen.
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), null);
		PublishPostActivity publish = open(PublishPostActivity.class, started(PublishPostActivity.class));
		// The publish grid shows three cells for the two picked pictures.
		assertEquals(3, ((GridView) publish.findViewById(R.id.gv_pic)).getAdapter().getCount());
		// the album opened again and left with back keeps both pictures
		ActivityController<PhotoSelectActivity> again = Robolectric.buildActivity(PhotoSelectActivity.class).setup();
		// A second album screen left with back does not drop the pictures already picked.
		again.get().onBackPressed();
		again.pause().stop().destroy();
		assertEquals(3, ((GridView) publish.findViewById(R.id.gv_pic)).getAdapter().getCount());
		type(publish.getWindow().getDecorView(), R.id.ContentEt, "新照片");
		publish.findViewById(R.id.tv_title_right).performClick();
		waitUntil(publish::isFinishing);
		assertEquals("发布成功", toast());
		JSONObject p = lastPost();
		assertEquals(URLEncoder.encode("新照片", StandardCharsets.UTF_8), p.getString("content"));
		String[] pics = p.getString("pic").split(",");
		// The pictures are uploaded newest first: pics[0] holds the newer file's bytes and pics[1]
		// the older file's.
		assertArrayEquals(Files.readAllBytes(newer.toPath()), server.store.images.get(pics[0]));
		assertArrayEquals(Files.readAllBytes(older.toPath()), server.store.images.get(pics[1]));
		int id = p.getIntValue("id");
		waitUntil(() -> row(all, id) != null);
		ImageView big = (ImageView) row(all, id).findViewById(R.id.iv_big);
		// The feed row loads the uploaded picture.
		waitUntil(() -> big.getDrawable() != null);
	}

	@Test
	public void recordAndPublishAShortVideo() throws Exception {
		TabNeighFragment neigh = openNeigh("13800000002");
		String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		// Each tap asks for one missing permission, camera first and then audio.
		for (String permission : asked) {
			publishMenu(neigh, R.id.tv_video);
			assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		}
		publishMenu(neigh, R.id.tv_video);
		ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
		// With both granted, the third tap starts the recorder for a result with this request
		// code.
		assertEquals(PermissionRequestCodes.requestCodeCameraActivity, record.requestCode);
		RecordActivity recorder = open(RecordActivity.class, record.intent);
		// button1 ends the recording; its result goes back to the main screen, which starts the
		// publish screen with the paths of both files.
		recorder.findViewById(android.R.id.button1).performClick();
		shadowOf(main).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		Intent shown = started(PublishVideoActivity.class);
		// Both recorded files exist and are not empty.
		assertTrue(new File(shown.getStringExtra("videoPath")).length() > 0);
		assertTrue(new File(shown.getStringExtra("imagePath")).length() > 0);
		PublishVideoActivity video = open(PublishVideoActivity.class, shown);
		type(video.getWindow().getDecorView(), R.id.et_content, "小视频来了");
		video.findViewById(R.id.tv_title_right).performClick();
		waitUntil(video::isFinishing);
		assertEquals("发布成功", toast());
		JSONObject p = lastPost();
		assertEquals(URLEncoder.encode("小视频来了", StandardCharsets.UTF_8), p.getString("content"));
		assertEquals(2, p.getIntValue("userId"));
		NeighDetialActivity detail = open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", p.getIntValue("id")));
		ImageView cover = detail.findViewById(R.id.iv_big);
		waitUntil(() -> cover.getDrawable() != null);
		// Tapping the cover starts a player whose videoUrl serves the same bytes as the recorded
		// file.
		cover.performClick();
		String played = shadowOf(detail).getNextStartedActivity().getStringExtra("videoUrl");
		try (InputStream in = new URL(played).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(shown.getStringExtra("videoPath")).toPath()), in.readAllBytes());
		}
	}

	@Test
	public void emptyCommentsAndPostsAreRefused() {
		int id = addPost(3, "空评论");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, id) != null);
		row(all, id).findViewById(R.id.ll_replay).performClick();
		// Sending an empty comment is refused with a toast.
		all.getView().findViewById(R.id.PublishTv).performClick();
		assertEquals("内容不能为空", toast());

		NeighDetialActivity detail = open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", id));
		detail.findViewById(R.id.tv_add_replay).performClick();
		// Resetting the toasts keeps the earlier toast from satisfying the next assert.
		ShadowToast.reset();
		detail.findViewById(R.id.PublishTv).performClick();
		assertEquals("内容不能为空", toast());

		int posts = server.store.rows("posts").size();
		PublishTextActivity text = open(PublishTextActivity.class, null);
		ShadowToast.reset();
		text.findViewById(R.id.tv_title_right).performClick();
		settle();
		assertEquals("内容不能为空", toast());
		assertFalse(text.isFinishing());
		// After the refusal, no progress dialog is showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Neither a comment nor a post reached the store.
		assertTrue(comment(id, 0) == null && posts == server.store.rows("posts").size());
	}

	@Test
	public void loggedOutUsersAreSentToLogIn() {
		int id = addPost(3, "未登录");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, id) != null);
		// saveUser(null) signs the user out while the feed stays open.
		MyApp.getInstance().saveUser(null);
		ShadowToast.reset();
		neigh.getView().findViewById(R.id.iv_publish).performClick();
		assertEquals("您还未登录...", toast());
		// Publish, praise and reply each send the user to the login screen.
		started(LoginActivity.class);
		row(all, id).findViewById(R.id.ll_zan).performClick();
		started(LoginActivity.class);
		row(all, id).findViewById(R.id.ll_replay).performClick();
		started(LoginActivity.class);
		// The comment bar stays hidden.
		assertEquals(View.GONE, all.getView().findViewById(R.id.CommentLL).getVisibility());

		NeighDetialActivity detail = open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", id));
		ShadowToast.reset();
		detail.findViewById(R.id.tv_add_replay).performClick();
		assertEquals("您还未登录...", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, detail.findViewById(R.id.CommentLL).getVisibility());

		int posts = server.store.rows("posts").size();
		PublishPostActivity photo = open(PublishPostActivity.class, null);
		ShadowToast.reset();
		photo.findViewById(R.id.tv_title_right).performClick();
		settle();
		assertEquals("您还未登录...", toast());
		// No praise and no post reached the store.
		assertTrue(post(id).getJSONArray("praises").isEmpty() && posts == server.store.rows("posts").size());

		ListView list = (ListView) detail.findViewById(R.id.id_xlv);
		waitUntil(() -> list.getAdapter() != null);
		View head = header(list);
		head.findViewById(R.id.tv_num_zan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		signIn("13800000002");
		// screens.get(1) is the detail, since the photo screen sits at 0; pausing and resuming it
		// after signing in lets the next praise go through.
		screens.get(1).pause().resume();
		head.findViewById(R.id.tv_num_zan).performClick();
		waitUntil(() -> "1".equals(text(head, R.id.tv_num_zan)));
		assertTrue(post(id).getJSONArray("praises").contains(2));
	}

	@Test
	public void serverRefusalsReachTheUser() throws Exception {
		int gone = addPost(3, "将被删除");
		TabNeighFragment neigh = openNeigh("13800000002");
		AllFragment all = tab(neigh, AllFragment.class);
		waitUntil(() -> row(all, gone) != null);
		synchronized (server.store) {
			// Removing the post from the store behind the feed makes the server refuse further
			// actions on it.
			server.store.db.getJSONArray("posts").remove(post(gone));
		}
		row(all, gone).findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "操作失败".equals(toast()));
		// The detail of a missing post and the page of user 99 each show the server's refusal as a
		// toast.
		open(NeighDetialActivity.class, new Intent().putExtra("NeighBourId", gone));
		waitUntil(() -> "动态不存在".equals(toast()));
		open(UserAllPostActivity.class, new Intent().putExtra("UserId", 99));
		waitUntil(() -> "用户不存在".equals(toast()));
		// Small JPEG files are passed as the video and cover paths.
		Intent recorded = new Intent().putExtra("videoPath", jpeg("clip", 16).getPath()).putExtra("imagePath", jpeg("cover", 16).getPath());
		offline(() -> {
			open(PublishVideoActivity.class, recorded).findViewById(R.id.tv_title_right).performClick();
			waitUntil(() -> "视频上传失败".equals(toast()));
			// After the failed upload, the progress dialog is no longer showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
