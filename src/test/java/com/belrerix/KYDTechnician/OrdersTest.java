/*
 * Exercises the order tab: its ViewPager of three order lists (going, over, all), paging by
 * pull-to-refresh and by scrolling to the end, row styling by status, and the poll that starts
 * MusicService each minute while an order waits. The static helpers login, list, rows, bg and post
 * are package-visible for reuse, and login returns only once the going list shows order rows. The
 * tall h2500dp screen lets a list lay out all its rows as children, which rows and getChildAt rely
 * on. Tests change the backend from outside with post, hold back its answers with backendLock, and
 * count alerts by draining started services.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.service.MusicService;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.view.RefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 and 5: the order lists of OrderFragment and the new-order alert of GoingFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class OrdersTest {

	/**
	 * Fails the test if the backend recorded a token or password sent over plain HTTP.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	/**
	 * JUnit builds a new test object for each test, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();

	static MainActivity login(AppDriver app) {
		app.launch();
		app.run(3200);
		LoginActivity login = app.waitFor(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.imgbtn_login).performClick();
		MainActivity main = app.waitFor(MainActivity.class);
		// The result of until is ignored; the caller gets main once the going list has order rows
		// or the wait ends.
		app.until(() -> rows(list(main, 0)).size() > 0);
		return main;
	}

	/** The list of the order page i (0 going, 1 over, 2 all). */
	static ListView list(Activity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.order_viewpager);
		// getView is null while the page's fragment has no view; rows then receives a null list
		// and returns no rows.
		View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.list_order);
	}

	/** The texts of the order rows the list shows, header and footer left out. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() != null)
				rows.add(AppDriver.texts(list.getChildAt(i)));
		return rows;
	}

	static int bg(View v) {
		// The drawable resource id the background was created from, read through Robolectric's
		// shadow.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A request to the backend from elsewhere than this app (another device, the office). */
	static void post(String cat, String act, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.carservice.example/?m=vs1&c=" + cat + "&a=" + act).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream sends the request and waits for the response, whose body is not read.
		c.getInputStream().close();
	}

	/** The office cancels the three waiting orders (15, 16, 17) of technician 101. */
	private void cancelWaitingOrders(Activity main) throws Exception {
		for (String id : new String[] { "15", "16", "17" })
			post("order", "cancelorder", "token=" + SPUtils.get(main, "login_token", "") + "&order_id=" + id + "&intro=x");
	}

	private void scrollToEnd(ListView list) {
		int rows = list.getCount();
		// getCount includes header and footer, so position count - 2 is the last order row; for
		// example, 10 orders give a count of 12 and position 10.
		list.setSelection(list.getCount() - 2);// the last row
		app.run(300);
		((RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits until either the count changes or the footer row is hidden: a page arrived, or
		// there was nothing to load.
		app.until(() -> list.getCount() != rows || list.getChildAt(list.getChildCount() - 1).getVisibility() != View.VISIBLE);
		app.run(300);
	}

	private void pull(ListView list) {
		list.setSelection(0);
		app.run(300);
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to 600 in 20-pixel steps, with event times following y,
		// starting from the top of the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 50, 600, 0));
		app.run(300);
	}

	@Test
	public void orderListsShowTheOrdersAndSwitchByTabsAndSwipe() {
		MainActivity main = login(app);
		View header = main.findViewById(R.id.rl_order);
		ViewPager pager = (ViewPager) main.findViewById(R.id.order_viewpager);
		List<String> going = rows(list(main, 0));
		// The adapter count minus header and footer: the first page holds 10 orders.
		assertEquals(10, list(main, 0).getAdapter().getCount() - 2);
		assertTrue(going.get(0), going.get(0).matches("订单号: \\| 20240017 \\| 待接单 \\| 时间: \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 地址: \\| 朝阳区霄云路26号 \\| 支付: \\| 现金支付 \\| 金额: \\| 80.00 \\| .*"));
		assertEquals(R.drawable.top_going, bg(header));

		main.findViewById(R.id.rl_over).performClick();
		// The over list has four finished orders, 20240004 down to 20240001.
		app.until(() -> rows(list(main, 1)).size() == 4);
		app.run(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.top_finish, bg(header));
		assertTrue(rows(list(main, 1)).get(0).startsWith("订单号: | 20240004 | 已完成 |"));
		assertTrue(rows(list(main, 1)).get(3).contains("20240001"));

		long t = SystemClock.uptimeMillis();// a swipe to the left
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
		// Moving from x 300 to 20 over 300 ms turns the pager one page left, from over to all.
		for (int x = 280; x >= 20; x -= 20)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 310 - x, MotionEvent.ACTION_MOVE, x, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 500, 0));
		app.until(() -> rows(list(main, 2)).size() > 0);
		app.run(1000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.top_all, bg(header));
		// The all list also loads 10 orders as its first page, starting with 20240017.
		assertEquals(10, list(main, 2).getAdapter().getCount() - 2);
		assertTrue(rows(list(main, 2)).get(0).contains("20240017"));

		main.findViewById(R.id.rl_going).performClick();
		app.run(1000);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.top_going, bg(header));

		main.findViewById(R.id.rb_money).performClick();// away and back: still the three pages
		app.run(300);
		main.findViewById(R.id.rb_order).performClick();
		app.run(300);
		// Leaving the tab and coming back must still leave the adapter with three pages.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.order_viewpager)).getAdapter().getCount());
	}

	private static boolean progressShows() {
		// Only a ProgressDialog that is still showing counts.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void aRequestWithoutAnswerHidesTheProgressAndLosesNoPage() {
		MainActivity main = login(app);
		main.findViewById(R.id.rl_over).performClick();
		app.run(1000);// the pages beside it load too
		synchronized (AppDriver.backendLock()) {// the backend answers none within the lists' 5 s
			pull(list(main, 1));
			assertTrue(progressShows());
			// The progress must close by itself while the backend is still held, so a timeout
			// hides it.
			assertTrue(app.until(() -> !progressShows()));
		}
		main.findViewById(R.id.rl_all).performClick();
		app.until(() -> rows(list(main, 2)).size() > 0);
		ListView all = list(main, 2);
		synchronized (AppDriver.backendLock()) {
			// The next-page request made while the backend is held gets no answer, so the all list
			// stays at 10; the retry afterwards brings 17, the 10 plus the 7 of page 2.
			scrollToEnd(all);
		}
		assertEquals(10, all.getAdapter().getCount() - 2);
		scrollToEnd(all);// the page that failed is asked again
		assertEquals(17, all.getAdapter().getCount() - 2);
	}

	@Test
	public void pullRefreshesAndTheEndLoadsPagesUntilTheLast() throws Exception {
		MainActivity main = login(app);
		ListView going = list(main, 0);
		app.run(60500);// past the first new-order poll
		scrollToEnd(going);// page 2 of 2: the last 3 of 13
		assertEquals(13, going.getAdapter().getCount() - 2);
		// Position 13 is the last order because the header takes position 0.
		assertEquals("20240005", ((Order.OrderData) going.getItemAtPosition(13)).oid);
		scrollToEnd(going);// a short last page: nothing more to ask
		assertEquals(13, going.getAdapter().getCount() - 2);
		// Reaching the end after a short page shows no toast.
		assertNull(ShadowToast.getLatestToast());

		// Cancelling the three waiting orders leaves 10 of 13, exactly one full page.
		cancelWaitingOrders(main);
		pull(going);
		app.until(() -> going.getAdapter().getCount() - 2 == 10);
		assertTrue(rows(going).get(0).contains("20240014"));
		// After the refresh the header is back to its idle pull title.
		assertEquals("下拉刷新", ((TextView) going.findViewById(R.id.tv_title)).getText().toString());
		scrollToEnd(going);// a full page that is the last
		assertEquals("没有更多数据了...", app.toast());
		assertEquals(10, going.getAdapter().getCount() - 2);
	}

	@Test
	public void rowsAreStyledByStatusAndCountDown() throws Exception {
		MainActivity main = login(app);
		ListView going = list(main, 0);
		// Child 0 is the header, so children 1, 4 and 6 are the first, fourth and sixth orders.
		View waiting = going.getChildAt(1), soon = going.getChildAt(4), started = going.getChildAt(6);
		assertEquals("待接单", ((TextView) waiting.findViewById(R.id.state_text_go)).getText().toString());
		assertEquals(R.drawable.bggoing, bg(waiting.findViewById(R.id.layout_img_go)));
		// A waiting order keeps its countdown area invisible, while a started one shows it.
		assertEquals(View.INVISIBLE, waiting.findViewById(R.id.relative_order_go).getVisibility());
		assertTrue(AppDriver.texts(soon).contains("20240014 | 待确认"));// go time still ahead
		assertEquals(R.drawable.bgdaiover, bg(soon.findViewById(R.id.layout_img_go)));
		assertTrue(AppDriver.texts(started).contains("20240012 | 进行中"));// began 10 minutes ago
		assertEquals(R.drawable.bgover, bg(started.findViewById(R.id.layout_img_go)));
		assertEquals(View.VISIBLE, started.findViewById(R.id.relative_order_go).getVisibility());
		TextView left = (TextView) started.findViewById(R.id.goingtime_go);
		String before = left.getText().toString();
		// The time left reads 00:49 or 00:50 with seconds.
		assertTrue(before, before.matches("00:(49|50):\\d\\d"));
		// Both 1.1 s of real time and 1 s of app.run pass before the shown time must differ.
		Thread.sleep(1100);
		app.run(1000);
		assertNotEquals(before, left.getText().toString());

		main.findViewById(R.id.rl_over).performClick();
		app.until(() -> rows(list(main, 1)).size() == 4);
		View over = list(main, 1).getChildAt(1);
		assertEquals("已完成", ((TextView) over.findViewById(R.id.state_text)).getText().toString());
		assertEquals(R.drawable.bgover, bg(over.findViewById(R.id.layout_img)));
	}

	/** The MusicService intents the app started since the last call. */
	private int alerts() {
		int n = 0;
		Intent it;
		while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (it.getComponent().getClassName().equals(MusicService.class.getName()))
				n++;
		return n;
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void pollOfEveryMinuteAlertsWhileAnOrderWaits() {
		// Registering the raw test sound with a 1000 ms duration lets the shadow MediaPlayer
		// prepare it, and the create listener keeps every player made.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belrerix.KYDTechnician/" + R.raw.test),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<android.media.MediaPlayer> players = new ArrayList<android.media.MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = login(app);
		// Drains the starts made during login, so only poll alerts are counted.
		alerts();
		app.run(60500);
		assertTrue(alerts() > 0);
		String token = (String) SPUtils.get(main, "login_token", "");
		// With a token the backend refuses, the next poll starts no alert; restoring the token
		// brings the alert back a minute later.
		SPUtils.put(main, "login_token", "expired");
		app.run(60000);// a poll that is refused
		assertEquals(0, alerts());
		SPUtils.put(main, "login_token", token);
		app.run(60000);// and a minute later again
		assertTrue(alerts() > 0);
		// Starting MusicService directly must create one player, and that player must be playing.
		Robolectric.buildService(MusicService.class, new Intent()).create().startCommand(0, 1);
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void pollEndsWithTheClosedMainScreen() {
		MainActivity main = login(app);
		alerts();
		main.finish();
		// onDestroy is run by hand after finish; a poll still running would alert by the 60.5 s
		// mark.
		new Instrumentation().callActivityOnDestroy(main);
		app.run(60500);
		assertEquals(0, alerts());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void noAlertAfterLogoutNorWithoutAWaitingOrder() throws Exception {
		MainActivity main = login(app);
		main.findViewById(R.id.rb_person).performClick();
		app.run(1000);
		// The back button on the person tab opens the exit dialog, and its left button confirms
		// the logout.
		main.findViewById(R.id.imgbtn_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_tv_left).performClick();
		alerts();
		app.run(60500);
		assertEquals(0, alerts());

		main = login(app);// again, after a new start
		// With no order left waiting, the poll must start no alert either.
		cancelWaitingOrders(main);
		alerts();
		app.run(60500);
		assertEquals(0, alerts());
	}
}
