/*
 * Drives DetailsOverActivity end to end through AppDriver. Each test logs in and opens an order in
 * one of two ways: by tapping its row in the list on screen, or by starting the activity with the
 * orderId and detailsCode extras that a list would pass. It then waits until the order number is
 * filled in before reading the screen. The photo helper answers the action button's chooser with a
 * real image file returned as the activity result, so starting and finishing work upload pictures
 * whose URLs later open SetImgActivity.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerix.KYDTechnician.activity.DetailsOverActivity;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.activity.SetImgActivity;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.view.LocationGpsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Orders in progress and done (DetailsOverActivity), opened from the order lists. */
@RunWith(RobolectricTestRunner.class)
public class DetailsOverActivityTest {

	/**
	 * Runs after every test, so a test fails if the backend's plainSecrets answer is not an empty
	 * list, even when its own assertions passed.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}
	/**
	 * A time shown to the minute: four-digit year, two-digit month and day, a space, then hours
	 * and minutes with no seconds.
	 */
	private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

	/** The phone's gallery: a picked image answers the path of its file, as the media store does. */
	public static class Gallery extends ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Every argument is ignored: any query answers exactly one row whose DATA column holds the
		 * current path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		/**
		 * Only query matters to the app's pick flow; the writing methods change nothing and report
		 * no rows.
		 */
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void startFinishAndCompleteAnOrderFromTheInProgressList() throws Exception {
		// Login lands on MainActivity, whose in-progress list holds order 20240014.
		AppDriver app = login();
		DetailsOverActivity d = open(app, "20240014");
		String screen = AppDriver.texts(d.getWindow().getDecorView());
		// Each value must appear somewhere in the visible text of the whole screen, not in a given
		// view.
		for (String s : new String[] { "荣威i6", "韩女士", "13911110014", "京P45678", "朝阳区团结湖路6号", "周末也可以", "现金支付", "50.00", "0.00" })
			assertTrue(s + " in " + screen, screen.contains(s));
		assertTrue(text(d, R.id.order_time2).matches(DATE) && text(d, R.id.text_gotime).matches(DATE));
		assertEquals("开始施工", text(d, R.id.text_over));

		// Picking from the gallery starts the work; the action label then switches to finish-work
		// and the start time fills in.
		photo(app, d, false);
		assertEquals("已开始施工", app.toast());
		assertTrue(app.until(() -> text(d, R.id.text_over).equals("完成施工")));
		assertTrue(text(d, R.id.time_textbegin).matches(DATE));
		// img1 only holds a BitmapDrawable once the uploaded start photo has loaded, so tapping
		// earlier might not open the viewer.
		assertTrue(app.until(() -> ((ImageView) d.findViewById(R.id.img1)).getDrawable() instanceof BitmapDrawable));
		d.findViewById(R.id.img1).performClick();
		SetImgActivity img = app.waitFor(SetImgActivity.class);
		assertEquals("http://app.service.example/upload/xc/14_start_1001.png", img.getIntent().getStringExtra("imgurl"));
		// Finishing the viewer makes d the top screen again for the next step.
		img.finish();

		// The camera branch finishes the work, with a JPEG written where photo names it and no
		// data in the result.
		photo(app, d, true);
		assertEquals("施工已完成", app.toast());
		assertTrue(app.until(() -> text(d, R.id.text_over).equals("完成订单")));
		assertTrue(text(d, R.id.time_textover).matches(DATE));
		d.findViewById(R.id.addimg1).performClick();
		assertEquals("http://app.service.example/upload/xc/14_end_1002.png",
				app.waitFor(SetImgActivity.class).getIntent().getStringExtra("imgurl"));
		app.top().finish();

		// Cleared first so that app.toast waits for the completion toast instead of returning the
		// finish toast.
		ShadowToast.reset();
		// The third tap completes the order without a chooser, closes the details and brings
		// MainActivity back.
		d.findViewById(R.id.text_over).performClick();
		assertEquals("订单已完成", app.toast());
		app.waitFor(MainActivity.class);
		assertTrue(d.isFinishing());
	}

	@Test
	public void ratedOrderFromTheDoneListShowsStarsAndCommentAndNoAction() {
		AppDriver app = login();
		// rl_over switches the main screen to the done list, where rated order 20240001 is shown.
		app.top().findViewById(R.id.rl_over).performClick();
		DetailsOverActivity d = open(app, "20240001");
		assertEquals(View.GONE, d.findViewById(R.id.text_over).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.lin_overTalk).getVisibility());
		assertEquals("洗得很干净，师傅很准时", text(d, R.id.text_talk));
		// 态度 5, 干净 5, 时效 4, 仪表 4
		assertEquals("11111 11111 11110 11110", stars(d, "td") + " " + stars(d, "cd") + " " + stars(d, "sj") + " " + stars(d, "zr"));

		// Opening the map stores this order's coordinates in preferences, which are read after the
		// map screen is closed.
		d.findViewById(R.id.relat_map).performClick();
		app.waitFor(LocationGpsActivity.class).finish();
		assertEquals("39.9142,116.4571", SPUtils.get(d, "getlat1", "") + "," + SPUtils.get(d, "getlng1", ""));
		// linear_button2 acts as the back button and finishes the details screen.
		d.findViewById(R.id.linear_button2).performClick();
		assertTrue(d.isFinishing());
	}

	/** The action follows the order's status on the server, whatever status the list passed. */
	@Test
	public void actionByStatus() {
		AppDriver app = login();
		// Each case is id, status passed as detailsCode, and the expected action label, where ""
		// means the action is hidden; for example, id 12 passed as 40 still shows start-work,
		// because the server's status wins.
		String[][] cases = { { "10", "30", "完成施工" }, { "8", "40", "完成订单" }, { "5", "50", "完成订单" }, { "4", "60", "" },
				{ "12", "40", "开始施工" } };
		for (String[] c : cases) {
			DetailsOverActivity d = details(app, c[0], c[1]);
			// The id is the failure message, so a broken case names itself.
			assertEquals(c[0], c[2], d.findViewById(R.id.text_over).getVisibility() == View.VISIBLE ? text(d, R.id.text_over) : "");
			if (c[1].equals("60"))// 未评价：没有评价栏
				assertEquals(View.GONE, d.findViewById(R.id.lin_overTalk).getVisibility());
			// Finishing each screen keeps top() on MainActivity and stops stale screens from
			// piling up.
			d.finish();
		}
	}

	@Test
	public void refusedStartShowsTheServersMessageAndChangesNothing() throws Exception {
		AppDriver app = login();
		// d loads order 12 from the list while work has not yet started, so its label stays at
		// start-work.
		DetailsOverActivity d = open(app, "20240012");
		// meanwhile the work on this order is started elsewhere
		DetailsOverActivity other = details(app, "12", "20");
		photo(app, other, false);
		assertTrue(app.until(() -> text(other, R.id.text_over).equals("完成施工")));
		other.finish();

		// d still shows its stale start label, so this tap sends a start the server refuses; the
		// toast carries the server's message.
		photo(app, d, false);
		assertEquals("该订单当前不能开始施工", app.toast());
		// Half a second of app time lets any late reply arrive, yet the label and start time must
		// stay unchanged.
		app.run(500);
		assertEquals("开始施工", text(d, R.id.text_over));
		assertEquals("", text(d, R.id.time_textbegin));
		// A fresh screen shows the photo uploaded from the other screen, proving the refused start
		// replaced nothing.
		DetailsOverActivity again = details(app, "12", "20");
		again.findViewById(R.id.img1).performClick();
		assertEquals("http://app.service.example/upload/xc/12_start_1001.png",
				app.waitFor(SetImgActivity.class).getIntent().getStringExtra("imgurl"));
	}

	private static AppDriver login() {
		AppDriver app = new AppDriver();
		app.launch();
		// With no stored login, 3.1 s of app time carries the splash past its 3 s wait to the
		// login screen.
		app.run(3100);
		LoginActivity login = app.waitFor(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.imgbtn_login).performClick();
		app.waitFor(MainActivity.class);
		return app;
	}

	/** Taps the row of the order number oid in the list on screen and waits for its details. */
	private static DetailsOverActivity open(AppDriver app, String oid) {
		Activity main = app.top();
		// Wrapped in an array so the lambda can store the row it found.
		View[] row = new View[1];
		assertTrue(oid, app.until(() -> (row[0] = row(main.getWindow().getDecorView(), oid)) != null));
		// The matching text sits inside the row, so the walk climbs parents until it finds the
		// view that takes clicks.
		while (!row[0].hasOnClickListeners())
			row[0] = (View) row[0].getParent();
		row[0].performClick();
		return loaded(app, app.waitFor(DetailsOverActivity.class));
	}

	/** The order number's text in a shown list, scrolling the list a row at a time to find it. */
	private static View row(View v, String oid) {
		// A ListView only holds views for the rows on screen, so each pass checks those, then
		// selects row i and lays the list out again to bind rows further down; at most getCount
		// passes are made.
		if (v instanceof ListView && v.isShown()) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getCount(); i++) {
				for (int j = 0; j < list.getChildCount(); j++) {
					View t = find(list.getChildAt(j), oid);
					if (t != null)
						return t;
				}
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
		}
		// Otherwise, and also when the lists hold no match, the search continues depth first into
		// every shown child.
		if (v instanceof ViewGroup && v.isShown())
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = row(((ViewGroup) v).getChildAt(i), oid);
				if (t != null)
					return t;
			}
		return null;
	}

	private static View find(View v, String oid) {
		// Only an exact, whole-text match counts, so a number that merely contains oid is not
		// taken.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(oid))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = find(((ViewGroup) v).getChildAt(i), oid);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The screen as the order lists open it, for order id with the list's status. */
	private static DetailsOverActivity details(AppDriver app, String id, String status) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailsOverActivity.class);
		// detailsCode carries the list's status; actionByStatus uses it to show that the server's
		// status decides the action.
		return loaded(app, (DetailsOverActivity) app.start(it.putExtra("orderId", id).putExtra("detailsCode", status)));
	}

	private static DetailsOverActivity loaded(AppDriver app, DetailsOverActivity d) {
		// The order number is filled only when the details reply arrives, so no caller reads
		// fields before that.
		assertTrue(app.until(() -> text(d, R.id.order_num2).length() > 0));
		return d;
	}

	/** Taps the action, picks the gallery or the camera, and answers with a photo. */
	private static void photo(AppDriver app, DetailsOverActivity d, boolean camera) throws Exception {
		// Reset so that callers' app.toast sees only the toast this action causes.
		ShadowToast.reset();
		d.findViewById(R.id.text_over).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser lists the gallery first and the camera second, which matches
		// clickOnItem(camera ? 1 : 0).
		assertEquals("相册 拍照", shadowOf(chooser).getItems()[0] + " " + shadowOf(chooser).getItems()[1]);
		shadowOf(chooser).clickOnItem(camera ? 1 : 0);
		// The intent the activity started for a result, later used to deliver the answer.
		Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
		// A real 64 by 48 image, so that decoding and upload in the app get valid bytes.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		File f = camera ? new File(Environment.getExternalStorageDirectory(), "order.jpg") : new File(Environment.getExternalStorageDirectory(), "pick.png");
		ImageIO.write(img, camera ? "jpg" : "png", f);
		Intent answer = null;
		// For the gallery, the answer is a content uri whose query resolves to the file's path;
		// for the camera, answer stays null.
		if (!camera) {
			Gallery.path = f.getPath();
			Robolectric.setupContentProvider(Gallery.class, "gallery");
			answer = new Intent().setData(Uri.parse("content://gallery/images/1"));
		}
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// The photo is delivered as a successful result for the intent the activity asked with.
		shadowOf(d).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 1 for a full star, 0 otherwise, for the row orderimg_<row>1..5. */
	private static String stars(Activity a, String row) {
		String s = "";
		for (int i = 1; i <= 5; i++) {
			View star = a.findViewById(a.getResources().getIdentifier("orderimg_" + row + i, "id", a.getPackageName()));
			s += shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.xing ? "1" : "0";
		}
		return s;
	}
}
