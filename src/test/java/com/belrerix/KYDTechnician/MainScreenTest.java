/*
 * Checks the main screen after a login through the login screen. Its tabs swap fragments in
 * fl_main, and the push library receives the technician's id as its tag. A version reply offers an
 * update dialog unless the installed version name matches. Two back presses close every screen
 * only when they fall inside the app's exit window. Each test gets a fresh AppDriver, and so a
 * reset backend, through the field initializer, because JUnit creates a new instance for every
 * test.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.belrerix.KYDTechnician.Fragement.MoneyFragment;
import com.belrerix.KYDTechnician.Fragement.OrderFragment;
import com.belrerix.KYDTechnician.Fragement.PersonFragment;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Runs after each test and fails it if the backend's plainSecrets answer is not an empty list.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	private final AppDriver app = new AppDriver();

	/** Starts the app and logs in through the login screen. */
	static MainActivity login(AppDriver app, String phone, String pwd) {
		app.launch();
		// reach is used because a launch spends about 3 s of app time on the splash before the
		// login screen.
		LoginActivity login = reach(app, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.imgbtn_login).performClick();
		return app.waitFor(MainActivity.class);
	}

	/** Runs the app's clock until an activity of cls is on top (a stored login answers, then waits 3 s). */
	static <T extends Activity> T reach(AppDriver app, Class<T> cls) {
		// Runs up to 200 rounds of 100 ms, about 20 s of app time, then lets waitFor fail with the
		// screen actually on top.
		for (int i = 0; i < 200 && (app.top() == null || app.top().getClass() != cls); i++)
			app.run(100);
		return app.waitFor(cls);
	}

	/** The showing dialog whose views show text, or null. */
	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	static void expectToast(AppDriver app, String text) {
		// The result of until is ignored; the assertion that follows reports the toast that came
		// instead.
		app.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsSwitchScreensAndPushGetsUidTag() {
		MainActivity main = login(app, "13800000001", "123456");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof OrderFragment);
		// The tag set holds only 101, the technician id of this account.
		assertEquals(Collections.singleton("101"), JPushInterface.getLastTags());
		main.findViewById(R.id.rb_money).performClick();
		app.run(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MoneyFragment);
		main.findViewById(R.id.rb_person).performClick();
		// The person tab's text arrives from the backend, so the test waits for the technician's
		// name before checking the fragment.
		app.until(() -> AppDriver.texts(main.findViewById(R.id.fl_main)).contains("张师傅"));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof PersonFragment);
		main.findViewById(R.id.rb_order).performClick();
		app.run(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof OrderFragment);
	}

	@Test
	public void newerVersionOffersUpdateAndRefusesUnsignedDownload() {
		login(app, "13800000001", "123456");
		app.until(() -> dialog("温馨提示您有新版本需要更新") != null);
		Dialog update = dialog("温馨提示您有新版本需要更新");
		assertNotNull(update);
		// The left button starts the download, which closes the dialog and ends in the
		// download-failed toast.
		update.findViewById(R.id.dialog_tv_left).performClick();
		assertFalse(update.isShowing());
		// the stand-in serves a file that is no package signed as this app
		expectToast(app, "下载失败");
	}

	@Test
	public void sameVersionOffersNoUpdate() throws Exception {
		// The installed version name is set before login, so the app sees a version equal to the
		// one the backend reports.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		MainActivity main = login(app, "13800000001", "123456");
		java.lang.reflect.Field url = MainActivity.class.getDeclaredField("geturl");
		url.setAccessible(true);
		assertTrue(app.until(() -> {
			try {
				return url.get(main) != null;// the version reply was read
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}));
		// After the reply has been read, 200 ms more gives any update dialog time to appear.
		app.run(200);
		assertNull(dialog("温馨提示您有新版本需要更新"));
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesEveryScreen() throws Exception {
		MainActivity main = login(app, "13800000001", "123456");
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second press comes after the exit window has passed, so it only shows the toast
		// again and closes nothing.
		int shown = ShadowToast.shownToastCount();
		Thread.sleep(2300);// the app's exit window runs on a real timer
		main.onBackPressed();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The third press falls inside the new window, so every screen started in this test must
		// be finishing.
		main.onBackPressed();
		app.run(100);
		for (Activity a : app.activities)
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
	}
}
