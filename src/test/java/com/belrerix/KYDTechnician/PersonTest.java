/*
 * Covers the person tab and the screens its rows open: the profile with avatar upload and car
 * binding, password change, the statistics and FAQ web pages, ratings, suggestions and the
 * cancel-reason dialog. Most tests begin with person, which logs in through MainScreenTest's login
 * and waits for the technician's name. Screens are reached with open, which clicks a view and
 * waits for the activity. The helpers read what is drawn rather than app state: text, the resource
 * names behind star backgrounds, and the top-left pixel of an image view. png writes solid-colour
 * images, which the avatar tests feed in and then recognise by their colour.
 */
package com.belrerix.KYDTechnician;

import static com.belrerix.KYDTechnician.MainScreenTest.dialog;
import static com.belrerix.KYDTechnician.MainScreenTest.expectToast;
import static com.belrerix.KYDTechnician.MainScreenTest.login;
import static com.belrerix.KYDTechnician.MainScreenTest.reach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerix.KYDTechnician.activity.BoundcarActivity;
import com.belrerix.KYDTechnician.activity.ChangeLogin;
import com.belrerix.KYDTechnician.activity.ChangeLogins;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.activity.PersonCard;
import com.belrerix.KYDTechnician.activity.PersonCount;
import com.belrerix.KYDTechnician.activity.PersonSuggest;
import com.belrerix.KYDTechnician.activity.PersonTalk;
import com.belrerix.KYDTechnician.activity.Personquestion;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.view.CustomDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	private final AppDriver app = new AppDriver();
	/**
	 * Set by person; null in tests that never call it.
	 */
	private MainActivity main;

	/** Logs in as technician 101 and opens the person tab. */
	private void person() {
		main = login(app, "13800000001", "123456");
		main.findViewById(R.id.rb_person).performClick();
		// The tab counts as ready once the name field shows the seeded technician's name.
		assertTrue(app.until(() -> text(main, R.id.text_name2).equals("张师傅")));
	}

	private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return app.waitFor(cls);
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A missing view gives an empty string, so until conditions can poll before a screen has
		// its views.
		return v == null ? "" : v.getText().toString();
	}

	/** The drawables of the five star views prefix1..prefix5. */
	private static String stars(Activity a, String prefix) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			// Views are found by name, the prefix plus 1 to 5, through getIdentifier, and each
			// background is named by its drawable resource entry; for example, prefix img_td reads
			// img_td1 to img_td5.
			Drawable d = a.findViewById(a.getResources().getIdentifier(prefix + i, "id", a.getPackageName())).getBackground();
			s.append(a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId())).append(' ');
		}
		return s.toString().trim();
	}

	/** The colour the image view shows in its corner, 0 while it shows no loaded image. */
	private static int colour(Activity a, int id) {
		ImageView v = (ImageView) a.findViewById(id);
		Drawable d = v == null ? null : v.getDrawable();
		// Only a BitmapDrawable counts as a loaded image; any other drawable, or a missing view,
		// gives 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	private static File png(File f, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 60 by 60 bitmap filled with one colour is written as PNG, a lossless format, so
			// the quality value of 100 does not change the pixels.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void personShowsInfoStarsAvatarAndEachRowOpensItsScreen() {
		person();
		assertEquals("JS1001", text(main, R.id.text_nameid));
		assertTrue(app.until(() -> text(main, R.id.person_zh).equals("4.3")));
		// A score of 4.3 draws four wx_01 stars and one wx_03.
		assertEquals("wx_01 wx_01 wx_01 wx_01 wx_03", stars(main, "person_xing"));
		assertTrue(app.until(() -> colour(main, R.id.headimg1) == 0xff4a90d9));// the stored avatar
		int[] rows = { R.id.relat_person, R.id.relat_tongji, R.id.relat_ping, R.id.relat_jianyi, R.id.relat_ka, R.id.relat_question, R.id.ewm_bar };
		List<Class<? extends Activity>> screens = java.util.Arrays.asList(ChangeLogin.class, PersonCount.class, PersonTalk.class, PersonSuggest.class, PersonCard.class, Personquestion.class, EwmActivity.class);
		for (int i = 0; i < rows.length; i++) {
			// rows and screens are parallel: each row must open the screen at the same index,
			// which is closed before the next row is tried.
			open(main, rows[i], screens.get(i)).finish();
			app.waitFor(MainActivity.class);
		}
	}

	@Test
	public void exitAsksThenLogsOutAndNextStartShowsLogin() {
		person();
		main.findViewById(R.id.imgbtn_back).performClick();
		// The right button cancels and keeps the main screen; the left one confirms.
		dialog("你确定要退出吗？").findViewById(R.id.dialog_tv_right).performClick();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.imgbtn_back).performClick();
		dialog("你确定要退出吗？").findViewById(R.id.dialog_tv_left).performClick();
		// Confirming finishes every activity the driver tracks, clears the token and sets both
		// stop flags, so the next launch reaches the login screen.
		for (Activity a : app.activities)
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		assertEquals("", SPUtils.get(main, "login_token", ""));
		assertEquals(true, SPUtils.get(main, "isStopAutoLogin", false));
		assertEquals(true, SPUtils.get(main, "isStopMusicService", false));
		app.launch();
		reach(app, LoginActivity.class);
	}

	@Test
	public void profileShowsInfoAndUploadsAvatarFromGalleryAndCamera() throws Exception {
		person();
		ChangeLogin profile = open(main, R.id.relat_person, ChangeLogin.class);
		assertTrue(app.until(() -> text(profile, R.id.text_num).equals("JS1001")));
		assertEquals("张师傅 13800000001 男", text(profile, R.id.text_name) + " " + text(profile, R.id.text_phone) + " " + text(profile, R.id.text_sex));

		File picked = png(new File(profile.getCacheDir(), "red.png"), 0xffff0000);
		profile.findViewById(R.id.imagetouxiang).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 相册
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery/images/7");
		// The cursor has one row: moveToNext is true on the first call, which sets read, and false
		// after that, and every column gives the picked file's path.
		shadowOf(profile.getContentResolver()).setCursor(uri, new BaseCursor() {
			boolean read;
			@Override public boolean moveToNext() { return !read && (read = true); }
			@Override public int getColumnIndex(String column) { return 0; }
			@Override public String getString(int column) { return picked.getPath(); }
			@Override public void close() {}
		});
		// The gallery result carries the content uri that the resolver now answers with that
		// cursor.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		expectToast(app, "头像修改成功");
		assertTrue(app.until(() -> colour(profile, R.id.imagetouxiang) == 0xffff0000));

		Environment.getExternalStorageDirectory().mkdirs();
		// The camera result below carries no data, so the green avatar it must produce can only
		// come from this file.
		png(new File(Environment.getExternalStorageDirectory(), "head.jpg"), 0xff00ff00);
		profile.findViewById(R.id.imagetouxiang).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);// 拍照
		Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(app.until(() -> colour(profile, R.id.imagetouxiang) == 0xff00ff00));

		profile.findViewById(R.id.lin_backbutton2).performClick();
		main.findViewById(R.id.rb_order).performClick();
		app.run(100);
		main.findViewById(R.id.rb_person).performClick();
		// Switching tabs away and back shows the new avatar on the person tab as well.
		assertTrue(app.until(() -> colour(main, R.id.headimg1) == 0xff00ff00));
	}

	@Test
	public void boundCarUnbindsThenPickedCarBinds() {
		person();
		ChangeLogin profile = open(main, R.id.relat_person, ChangeLogin.class);
		assertTrue(app.until(() -> text(profile, R.id.textView_bd).equals("解除绑定")));
		assertEquals("A10001", text(profile, R.id.text_carNums));
		profile.findViewById(R.id.textView_bd).performClick();
		expectToast(app, "解除绑定成功");
		assertTrue(app.until(() -> text(profile, R.id.textView_bd).equals("立即绑定")));

		BoundcarActivity cars = open(profile, R.id.relat_setcar, BoundcarActivity.class);
		GridView grid = (GridView) cars.findViewById(R.id.grid_car);
		assertTrue(app.until(() -> grid.getAdapter() != null));
		// Seven plates after the unbind, A10001 among them; the filter test, which does no unbind,
		// expects the other six.
		assertEquals("[A10001, B20015, C30027, E50048, H80016, K90021, M12035]", items(grid));
		((EditText) cars.findViewById(R.id.text_car)).setText("C");
		assertEquals("[C30027]", items(grid));
		((EditText) cars.findViewById(R.id.text_car)).setText("");
		View bar = cars.findViewById(R.id.bar);
		// The bar is split into 26 letter bands, and 'M' - 'A' + 0.5 = 12.5 puts y at the middle
		// of the thirteenth band, M.
		float y = bar.getHeight() / 26f * ("M".charAt(0) - 'A' + 0.5f);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		app.run(100);
		// M12035, the first plate starting with M, is item 6 and becomes selected.
		assertEquals(6, grid.getSelectedItemPosition());
		// Item 4 is H80016, the plate the profile then shows.
		grid.performItemClick(null, 4, 4);

		ChangeLogin back = app.waitFor(ChangeLogin.class);
		assertTrue(app.until(() -> text(back, R.id.textView_bd).equals("立即绑定")));
		assertEquals("H80016", text(back, R.id.text_carNums));
		back.findViewById(R.id.textView_bd).performClick();
		expectToast(app, "绑定成功");
		assertTrue(app.until(() -> text(back, R.id.textView_bd).equals("解除绑定")));
		assertEquals("H80016", text(back, R.id.text_carNums));
	}

	private static String items(GridView grid) {
		List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			l.add((String) grid.getAdapter().getItem(i));
		return l.toString();
	}

	@Test
	public void carFilterIgnoresCaseShowsNoneWithoutMatchAndFollowsEveryEdit() {
		person();
		ChangeLogin profile = open(main, R.id.relat_person, ChangeLogin.class);
		BoundcarActivity cars;
		synchronized (AppDriver.backendLock()) {// the letter bar touched before the cars arrive
			profile.findViewById(R.id.relat_setcar).performClick();
			cars = app.waitFor(BoundcarActivity.class);
			View bar = cars.findViewById(R.id.bar);
			// The touch at half the bar's height happens before the car list exists.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		}
		GridView grid = (GridView) cars.findViewById(R.id.grid_car);
		EditText field = (EditText) cars.findViewById(R.id.text_car);
		assertTrue(app.until(() -> grid.getAdapter() != null));
		String all = "[B20015, C30027, E50048, H80016, K90021, M12035]";
		field.setText("x");
		// A letter no plate contains, and a text longer than any plate, both give an empty list.
		assertEquals("[]", items(grid));
		field.setText("B200150");// longer than every plate
		assertEquals("[]", items(grid));
		field.setText("c");
		// Lower-case c matches C30027, so matching ignores case.
		assertEquals("[C30027]", items(grid));
		field.setText("h");// replaced, not narrowed from C
		assertEquals("[H80016]", items(grid));
		field.setText("");
		assertEquals(all, items(grid));
	}

	@Test
	public void passwordChangeRefusesWrongOldOrDifferentNewAndWorksForNextLogin() {
		person();
		ChangeLogin profile = open(main, R.id.relat_person, ChangeLogin.class);
		ChangeLogins pw = open(profile, R.id.text_changelogin, ChangeLogins.class);
		// A wrong old password comes first, then two new passwords that differ, each with its own
		// toast, before the valid change.
		changePassword(pw, "111111", "abc789", "abc789");
		expectToast(app, "原密码错误");
		assertSame(pw, app.waitFor(ChangeLogins.class));// a refused change stays to be filled again
		changePassword(pw, "123456", "abc789", "abc780");
		expectToast(app, "两次输入的新密码不一致");
		changePassword(pw, "123456", "abc789", "abc789");
		expectToast(app, "密码修改成功");
		// A successful change returns to the profile screen.
		app.waitFor(ChangeLogin.class);
		// the next start: auto-login with the old password fails, the new one logs in
		login(app, "13800000001", "abc789");
	}

	private void changePassword(ChangeLogins pw, String old, String new1, String new2) {
		((EditText) pw.findViewById(R.id.change_pwdyuan)).setText(old);
		((EditText) pw.findViewById(R.id.change_pwdnew)).setText(new1);
		((EditText) pw.findViewById(R.id.change_pwdAgain)).setText(new2);
		// The submit view shares the id imgbtn_login with the login screen's button.
		pw.findViewById(R.id.imgbtn_login).performClick();
	}

	@Test
	public void statisticsAndFaqLoadTheBackendPagesWithTheToken() throws Exception {
		person();
		String token = (String) SPUtils.get(main, "login_token", "");
		String base = "https://app.tech-service.example/?m=vs1&c=user&a=";
		PersonCount count = open(main, R.id.relat_tongji, PersonCount.class);
		String url = shadowOf((android.webkit.WebView) count.findViewById(R.id.webView_count)).getLastLoadedUrl();
		// The statistics page URL is the user action gettongji with the stored token appended.
		assertEquals(base + "gettongji&token=" + token, url);
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			// Reading up to the \A delimiter takes the whole response as one string, which must
			// contain the technician's name and job number.
			assertTrue(s.useDelimiter("\\A").next().contains("张师傅（工号 JS1001）"));
		}
		count.finish();
		// After statistics is closed, the main screen is awaited again before the FAQ row is
		// opened.
		Personquestion faq = open(app.waitFor(MainActivity.class), R.id.relat_question, Personquestion.class);
		assertEquals(base + "getcjwt&token=" + token, shadowOf((android.webkit.WebView) faq.findViewById(R.id.webView_question)).getLastLoadedUrl());
	}

	@Test
	public void ratingsShowFiveScoresAndFourRowsOfStars() {
		person();
		PersonTalk talk = open(main, R.id.relat_ping, PersonTalk.class);
		assertTrue(app.until(() -> text(talk, R.id.text_zf).equals("4.3")));
		assertEquals("4.7 4.0 4.3 4.3", text(talk, R.id.text_td) + " " + text(talk, R.id.text_cd) + " " + text(talk, R.id.text_sj) + " " + text(talk, R.id.text_zr));
		// 4.7 and 4.3 end in a half star, while 4.0 ends in a grey one.
		assertEquals("xing xing xing xing xing_ban", stars(talk, "img_td"));
		assertEquals("xing xing xing xing xing_hui", stars(talk, "img_cd"));
		assertEquals("xing xing xing xing xing_ban", stars(talk, "img_sj"));
		assertEquals("xing xing xing xing xing_ban", stars(talk, "img_zr"));
	}

	@Test
	public void starsDrawHalfBelowEachWholeScoreAndFullOnIt() throws Exception {
		// a screen that drew nothing (no login: the server refuses) fed a reply of the app's own shape
		PersonTalk talk = (PersonTalk) app.start(new Intent(app.launch(), PersonTalk.class));
		expectToast(app, "登录已失效，请重新登录");
		// The screen's private handler is read by reflection, so a reply can be handed to it
		// without a request.
		java.lang.reflect.Field h = PersonTalk.class.getDeclaredField("handler");
		h.setAccessible(true);
		Message msg = Message.obtain();
		// In view order td, cd, sj and zr, the rows get 0.5, 1.0, 4.9 and 5.0: one half star, one
		// full star, four full and a half, and five full. The total of 2.9 is not checked here.
		msg.obj = "{\"code\":\"200\",\"data\":{\"stars\":2.9,\"attitude_star\":0.5,\"clear_star\":1.0,\"time_star\":4.9,\"appearance_star\":5.0}}";
		((android.os.Handler) h.get(talk)).sendMessage(msg);
		app.run(100);
		assertEquals("xing_ban xing_hui xing_hui xing_hui xing_hui", stars(talk, "img_td"));
		assertEquals("xing xing_hui xing_hui xing_hui xing_hui", stars(talk, "img_cd"));
		assertEquals("xing xing xing xing xing_ban", stars(talk, "img_sj"));
		assertEquals("xing xing xing xing xing", stars(talk, "img_zr"));
	}

	@Test
	public void suggestionEmptyIsRefusedAndTextIsStored() throws Exception {
		person();
		PersonSuggest s = open(main, R.id.relat_jianyi, PersonSuggest.class);
		s.findViewById(R.id.text_setsuggest).performClick();
		// An empty suggestion is refused, and the screen is then opened again from main for the
		// second try.
		expectToast(app, "请填写您的建议");
		s = open(app.waitFor(MainActivity.class), R.id.relat_jianyi, PersonSuggest.class);
		((EditText) s.findViewById(R.id.edittext_sub)).setText("希望增加夜间服务");
		s.findViewById(R.id.text_setsuggest).performClick();
		expectToast(app, "提交成功，感谢您的建议");
		assertTrue(s.isFinishing());
		// backend.Backend is loaded through the system class loader and its static suggestions
		// field is read directly; it must hold one entry, for technician 101.
		java.lang.reflect.Field f = ClassLoader.getSystemClassLoader().loadClass("backend.Backend").getDeclaredField("suggestions");
		f.setAccessible(true);
		assertEquals("[101: 希望增加夜间服务]", f.get(null).toString());
	}

	@Test
	public void cancelReasonDialogIsBuiltWithItsField() {
		Activity a = app.launch();
		List<Integer> answers = new ArrayList<Integer>();
		// The positive listener records the which value it receives, and the negative listener
		// dismisses the dialog.
		CustomDialog d = new CustomDialog.Builder(a).setPositiveButton("提交", (dialog, which) -> answers.add(which))
				.setNegativeButton("算了", (dialog, which) -> dialog.dismiss()).create();
		d.show();
		assertEquals("提交", ((TextView) d.findViewById(R.id.btn_sureDialogs)).getText().toString());
		assertEquals("算了", ((TextView) d.findViewById(R.id.btn_cancelDialogs)).getText().toString());
		d.findViewById(R.id.btn_sureDialogs).performClick();
		// The positive click passes DialogInterface.BUTTON_POSITIVE as which.
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), answers);
		d.findViewById(R.id.btn_cancelDialogs).performClick();
		assertFalse(d.isShowing());
		// The static fields etQxyy and rlYy must point at this dialog's own views.
		assertSame(CustomDialog.etQxyy, d.findViewById(R.id.et_qxyy));
		assertSame(CustomDialog.rlYy, d.findViewById(R.id.rl_yy));
		assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("取消订单原因"));
	}
}
