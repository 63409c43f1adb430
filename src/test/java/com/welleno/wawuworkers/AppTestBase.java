/*
 * Shared base for app tests under Robolectric. It owns the stub server's lifecycle for each test
 * class and narrows the app's two HTTP clients to one worker thread each. Before and after every
 * test, it waits until no request, JSON parse or main-looper message is pending. Subclasses use
 * waitUntil and settle after UI actions, offline to simulate a lost network, and signIn to skip
 * the login screens.
 */
package com.welleno.wawuworkers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.stubserver.StubServer;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the replacement server where the app's wawu.serverHost setting points, once per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		String host = System.getProperty("wawu.serverHost");
		// The port is the text after the last colon; for example, a property ending in ":8089"
		// gives port 8089. If the property is missing, a NullPointerException is thrown.
		server = StubServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The server is unreachable while this runs, as on a lost network; afterwards it starts again afresh from its seed. */
	protected static void offline(Runnable whileDown) {
		// The restart goes through startServer, which replaces the static server field with a new
		// instance.
		server.stop();
		try {
			whileDown.run();
		} finally {
			try {
				startServer();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A call still in flight would answer at a random point of a test, or into the next test's application: the app's
	 * start (city list, push id with nobody logged in) has answered before a test begins, and each call within its test.
	 * The HTTP library shares one context among a client's concurrent calls, so a call can pick up another call's
	 * finished connection ("Connection has been shut down"); here each client makes its calls one at a time.
	 */
	@Before
	@After
	public void letCallsAnswer() {
		for (AsyncHttpClient client : clients()) {
			// Only a pool whose maximum is not 1 is replaced, so repeated calls keep the same
			// one-thread pool and its task counts.
			if (((ThreadPoolExecutor) client.getThreadPool()).getMaximumPoolSize() != 1) {
				// A core and maximum of 1 with an unbounded queue run each client's calls strictly
				// one after another.
				client.setThreadPool(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
			}
		}
		waitUntil(AppTestBase::answered);
	}

	/** The app's two HTTP clients: ApiClient's shared one and BaseApi's (NeighbourApi). */
	private static AsyncHttpClient[] clients() {
		try {
			Field shared = ApiClient.class.getDeclaredField("client");
			Field own = BaseApi.class.getDeclaredField("httpClient");
			shared.setAccessible(true);
			own.setAccessible(true);
			return new AsyncHttpClient[] {(AsyncHttpClient) shared.get(null), (AsyncHttpClient) own.get(NeighbourApi.getInstance())};
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** No call in flight, JSON answers included until their parsing thread has handed them to the main looper. */
	private static boolean answered() {
		for (AsyncHttpClient client : clients()) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
			// The task count equals the completed count only when every submitted request has
			// finished on the pool.
			if (pool.getTaskCount() != pool.getCompletedTaskCount()) {
				return false;
			}
		}
		// A finished pool task can still be parsing JSON on another thread, so a live frame of
		// that handler class on any thread counts as pending. startsWith also matches its inner
		// classes.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName())) {
					return false;
				}
			}
		}
		// Finally, every queued callback on the main looper must have run.
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** The server answers on the client's threads and the callback is posted to the main looper. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Polls every 20 ms, running due main-looper tasks before each check, and fails after 10
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the pending calls answer, for screens whose result is read after all of them. */
	protected static void settle() {
		// 15 rounds of 40 ms, about 600 ms in all, give chained calls time to be submitted before
		// answered is checked. An idle pool alone says nothing about calls that have not started
		// yet.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		waitUntil(AppTestBase::answered);
	}

	/** The user pulls the list up to load more (the gesture itself is PullToRefreshTest's). */
	protected static void pullUp(View list) {
		// Calls the list's stored listener directly and skips touch handling. The field name must
		// match the one in the list class.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(list, "listener").onPullUpToRefresh((PullToRefreshListView) list);
	}

	/** Stores the seed user with this phone as the logged-in user, as a login does. */
	protected static User signIn(String phone) {
		// The user is built from the server store's record, so the app and the server agree on the
		// id and the fields.
		User user = JSON.toJavaObject(server.store.user(phone), User.class);
		MyApp.getInstance().saveUser(user);
		return user;
	}

	/** A device's content provider that only answers queries and opens files; it holds no rows of its own. */
	protected abstract static class ReadOnlyProvider extends ContentProvider {
		/**
		 * Subclasses supply query. insert, delete and update change nothing and report null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
