/*
 * Tests start-up and login through AppDriver. The splash either logs in from a stored token or
 * falls back to the login screen. The login screen validates fields, masks and unmasks the
 * password, and remembers each phone for its drop-down. restart acts as a new process: it finishes
 * every screen and clears two singletons, while stored preferences survive. The last test reaches
 * the backend directly to make the token stale, then holds the backend's lock so that the backend
 * stays silent.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerix.KYDTechnician.activity.ChangeLogin;
import com.belrerix.KYDTechnician.activity.ChangeLogins;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2: start with auto-login, and the login screen with its saved-accounts drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs after every test and fails it if the backend's plainSecrets answer is not an empty
	 * list.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	/**
	 * The seeded account, whose password changes to 999999 partway through the first test.
	 */
	private static final String PHONE = "13800000001", PWD = "123456";
	/** The first row of tech 101's open orders (newest first). */
	private static final String FIRST_OPEN_ORDER = "朝阳区霄云路26号";

	@Test
	public void storedLoginLogsInByItselfUntilThePasswordChanges() {
		// A launch on a fresh AppDriver has no stored token, so 3.5 s of app time ends on the
		// login screen.
		AppDriver app = new AppDriver();
		app.launch();
		app.run(3500);
		login(app, PHONE, PWD);
		app.waitFor(MainActivity.class);

		// Preferences survive restart, so the saved token alone must carry the splash to
		// MainActivity.
		restart(app);
		MainActivity main = reach(app, MainActivity.class);
		// Orders only load if the token saved during auto-login is sent with the request.
		assertTrue("orders load with the new token", app.until(() -> shows(main, FIRST_OPEN_ORDER)));

		main.findViewById(R.id.rb_person).performClick();
		app.run(300);
		main.findViewById(R.id.relat_person).performClick();
		app.waitFor(ChangeLogin.class).findViewById(R.id.text_changelogin).performClick();
		ChangeLogins change = app.waitFor(ChangeLogins.class);
		((EditText) change.findViewById(R.id.change_pwdyuan)).setText(PWD);
		((EditText) change.findViewById(R.id.change_pwdnew)).setText("999999");
		((EditText) change.findViewById(R.id.change_pwdAgain)).setText("999999");
		ShadowToast.reset();
		change.findViewById(R.id.imgbtn_login).performClick();
		assertEquals("密码修改成功", app.toast());

		// After the password change the stored login is refused, and a further second of app time
		// confirms that nothing moves past the login screen.
		restart(app);
		reach(app, LoginActivity.class);
		app.run(1000);
		assertEquals(LoginActivity.class, app.top().getClass());
	}

	@Test
	public void loginChecksFieldsAndPasswordThenRemembersThePhone() {
		AppDriver app = new AppDriver();
		app.launch();
		app.run(3500);
		LoginActivity login = app.waitFor(LoginActivity.class);
		EditText password = login.findViewById(R.id.password);

		// Each tap returns the toast it caused: an empty phone is checked first, then an empty
		// password, then a wrong password.
		assertEquals("手机号不能为空", tap(app, login, R.id.imgbtn_login));
		((EditText) login.findViewById(R.id.username)).setText(PHONE);
		assertEquals("密码不能为空", tap(app, login, R.id.imgbtn_login));
		password.setText("111111");
		assertEquals("密码错误", tap(app, login, R.id.imgbtn_login));
		assertEquals(LoginActivity.class, app.top().getClass());
		// A failed login must leave no token in preferences.
		assertEquals("", SPUtils.get(login, "login_token", ""));

		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// imgbtn_pwd toggles the password field between masked and plain text on each tap.
		login.findViewById(R.id.imgbtn_pwd).performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.imgbtn_pwd).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		password.setText(PWD);
		login.findViewById(R.id.imgbtn_login).performClick();
		MainActivity main = app.waitFor(MainActivity.class);
		assertFalse(((String) SPUtils.get(main, "login_token", "")).isEmpty());
		assertTrue(app.until(() -> shows(main, FIRST_OPEN_ORDER)));

		// Logging out turns auto-login off, so the restart shows the login screen, whose drop-down
		// lists the phone exactly once.
		logout(app, main);
		restart(app);
		app.run(3500);
		assertEquals(List.of(PHONE), dropDown(app));
	}

	@Test
	public void savedAccountsListGathersPhonesAndForgetsADeletedOne() {
		AppDriver app = new AppDriver();
		String other = "13800000002";
		// restart also works as the first launch here, because the activity list starts empty.
		for (String[] acc : new String[][] { { PHONE, PWD }, { other, "654321" } }) {
			restart(app);
			app.run(3500);
			login(app, acc[0], acc[1]);
			logout(app, app.waitFor(MainActivity.class));
		}
		restart(app);
		app.run(3500);
		// Rows come in no order the test relies on, so only size and membership are checked.
		List<String> shown = dropDown(app);
		assertEquals(2, shown.size());
		assertTrue(shown.contains(PHONE) && shown.contains(other));

		ListView list = (ListView) popup().getContentView();
		int at = shown.indexOf(PHONE);
		// The row index comes from shown, since rows reads the list in child order.
		list.getChildAt(at).findViewById(R.id.iv_delete).performClick();
		app.run(200);
		assertEquals(List.of(other), rows(list));
		// Tapping the remaining row fills the username field and closes the popup.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(other, ((EditText) app.top().findViewById(R.id.username)).getText().toString());
		assertFalse(popup().isShowing());

		// The deletion was stored, so it survives a restart.
		restart(app);
		app.run(3500);
		assertEquals(List.of(other), dropDown(app));
	}

	@Test
	public void staleTokenShowsTheServerMessageAndASilentBackendFallsBackToLogin() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.run(3500);
		login(app, PHONE, PWD);
		MainActivity main = app.waitFor(MainActivity.class);
		app.run(1000);

		// A second login on the backend replaces this phone's token, so the next request from the
		// app is refused.
		loginElsewhere(PHONE, PWD);
		ShadowToast.reset();
		main.findViewById(R.id.rl_all).performClick();
		assertTrue(app.until(() -> ShadowToast.showedToast("登录已失效，请重新登录")));

		// the stored login again, but the backend does not answer within the splash's 3 s
		Object lock = AppDriver.backendLock();
		// The lock is held until the login screen appears, and the backend answers again only once
		// the block ends.
		synchronized (lock) {
			restart(app);
			assertTrue(app.until(() -> ShadowToast.showedToast("网络连接不可用")));
			app.waitFor(LoginActivity.class);
		}
	}

	/** A new start of the process: screens and in-memory singletons go, stored preferences stay. */
	private static void restart(AppDriver app) {
		// The activity list is not emptied, but top() skips finishing screens, so the old ones
		// never count as on top.
		for (Activity a : app.activities)
			a.finish();
		// Gives the finish calls app time to run before the singletons are cleared.
		app.run(100);
		AppDriver.clearStatic("com.belrerix.KYDTechnician.utils.SharedPreferenceDb", "sharedPreferenceDb");
		AppDriver.clearStatic("com.belrerix.KYDTechnician.utils.ActivityStackUtils", "instance");
		ShadowToast.reset();
		app.launch();
	}

	/** Runs the app's clock at about twice real speed (the splash waits 3 s after the reply) until cls is on top. */
	private static <T extends Activity> T reach(AppDriver app, Class<T> cls) {
		// Each round sleeps 50 ms of real time for 100 ms of app time, for at most 150 rounds;
		// waitFor then asserts the result.
		for (int i = 0; i < 150 && app.top().getClass() != cls; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			app.run(100);
		}
		return app.waitFor(cls);
	}

	private static void login(AppDriver app, String phone, String pwd) {
		LoginActivity login = app.waitFor(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
		// Returns right after the tap, so callers wait for the screen that follows.
		login.findViewById(R.id.imgbtn_login).performClick();
	}

	/** The person tab's exit: confirm, and auto-login is off. */
	private static void logout(AppDriver app, MainActivity main) {
		main.findViewById(R.id.rb_person).performClick();
		app.run(300);
		// imgbtn_back on the person tab opens the confirm dialog, and dialog_tv_left confirms the
		// exit.
		main.findViewById(R.id.imgbtn_back).performClick();
		app.run(100);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_tv_left).performClick();
		app.run(100);
	}

	private static String tap(AppDriver app, Activity a, int id) {
		// Reset first so that app.toast waits for this tap's toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return app.toast();
	}

	/** Taps the username field, then the drop-down button, and reads the rows it shows. */
	private static List<String> dropDown(AppDriver app) {
		LoginActivity login = app.waitFor(LoginActivity.class);
		View name = login.findViewById(R.id.username);
		name.requestFocus();
		shadowOf(login).setCurrentFocus(name);// Robolectric keeps getCurrentFocus() apart from the views
		login.findViewById(R.id.imgbtn_username).performClick();
		// Gives the popup app time to show before its rows are read.
		app.run(300);
		assertTrue(popup().isShowing());
		return rows((ListView) popup().getContentView());
	}

	private static PopupWindow popup() {
		// The most recent popup the application showed, which here is the saved-accounts
		// drop-down.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		// Only attached children are read, so only rows the list has laid out count.
		for (int i = 0; i < list.getChildCount(); i++)
			r.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_list_item)).getText().toString());
		return r;
	}

	private static boolean shows(Activity a, String text) {
		return AppDriver.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The same technician logs in on another phone, which makes this one's token stale. */
	private static void loginElsewhere(String phone, String pwd) throws Exception {
		// Goes to the backend outside the app, with the same form body the login screen sends.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/?m=vs1&c=user&a=login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("act=pwd_login&username=" + phone + "&password=" + pwd).getBytes(StandardCharsets.UTF_8));
		}
		// The reply must contain the quoted code 200, meaning the second login was accepted.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"200\""));
	}

	/** The backend answers every request under this lock; holding it keeps the backend from answering. */
}
