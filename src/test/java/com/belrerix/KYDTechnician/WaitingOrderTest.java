/*
 * Runs the waiting-order flows under Robolectric: opening an order's details, then confirming it
 * or cancelling it, its route map with the zoom limits, and the orders header's QR code before and
 * after its token is made invalid. Each test logs in through OrdersTest.login, opens a row of the
 * in-progress list, and waits on the UI with app.waitFor and app.until. After every test, the
 * backend's plainSecrets answer is checked. The tall h1500dp screen gives the list room to lay out
 * more rows.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.belrerix.KYDTechnician.activity.DetailsActivity;
import com.belrerix.KYDTechnician.activity.DialogCancelActivity;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.view.LocationGpsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 6, 8 and 9: a waiting order's details (confirm, cancel), its route map, and the QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class WaitingOrderTest {

	/**
	 * Runs after every test. The backend's plainSecrets answer must be the empty JSON list, so a
	 * test fails whenever that record holds anything.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	/**
	 * JUnit 4 makes a new instance for each test, so each test gets its own AppDriver.
	 */
	private final AppDriver app = new AppDriver();

	/** The row of the in-progress list that shows order oid, or null. */
	private static View row(MainActivity main, String oid) {
		ListView list = OrdersTest.list(main, 0);
		// getChildCount counts only the rows the ListView has laid out, so a row scrolled out of
		// view is not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(oid))
				return list.getChildAt(i);
		// Tests take null to mean the order has left the list, and wait on non-null to know the
		// list has loaded.
		return null;
	}

	private DetailsActivity details(MainActivity main, String oid) {
		// The row must already be laid out, or this throws a NullPointerException.
		row(main, oid).findViewById(R.id.layout_img_go).performClick();
		DetailsActivity d = app.waitFor(DetailsActivity.class);
		// Waits until order_num shows oid, so later reads get this order's fields.
		app.until(() -> text(d, R.id.order_num).equals(oid));
		return d;
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingOrderShowsItsDetailsAndIsConfirmed() {
		MainActivity main = OrdersTest.login(app);
		DetailsActivity d = details(main, "20240017");
		String shown = AppDriver.texts(d.getWindow().getDecorView());
		// These are the name, phone, car, plate, address, note, payment method and price that the
		// backend holds for this order.
		for (String s : new String[] { "秦先生", "13911110017", "哈弗H6", "京S78901", "朝阳区霄云路26号", "两辆车一起洗", "现金支付", "80.00" })
			assertTrue(s + " in " + shown, shown.contains(s));
		// A four-digit year, month and day, then hours and minutes with no seconds.
		assertTrue(text(d, R.id.order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		d.findViewById(R.id.rlt_button).performClick();
		assertEquals("接单成功", app.toast());
		// Confirming replaces the list screen with a new MainActivity, so the old main must not be
		// read again.
		MainActivity again = app.waitFor(MainActivity.class);
		assertNotSame(main, again);
		app.until(() -> row(again, "20240017") != null);
		assertTrue(AppDriver.texts(row(again, "20240017")).contains("20240017 | 待确认"));
	}

	@Test
	public void cancellingNeedsAReasonWhichCancelsTheOrder() {
		MainActivity main = OrdersTest.login(app);
		DetailsActivity d = details(main, "20240016");
		d.findViewById(R.id.Relat_cancel).performClick();
		DialogCancelActivity dialog = app.waitFor(DialogCancelActivity.class);
		dialog.findViewById(R.id.btn_sureDialogs).performClick();
		assertEquals("填写取消订单原因后才可以取消", app.toast());
		// With no reason entered, the same dialog instance stays on top.
		assertSame(dialog, app.waitFor(DialogCancelActivity.class));// stays for the reason

		// Clears Robolectric's recorded toasts, so the next check cannot see the earlier message.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.et_qxyy)).setText("车主改约到下周");
		dialog.findViewById(R.id.btn_sureDialogs).performClick();
		assertEquals("订单已取消", app.toast());
		MainActivity again = app.waitFor(MainActivity.class);
		// A row for another order showing up means the list has reloaded. Only after that does the
		// missing 20240016 prove the cancel.
		app.until(() -> row(again, "20240017") != null);
		assertNull(row(again, "20240016"));
		assertNotNull(row(again, "20240015"));
	}

	@Test
	public void routeMapDrawsTheCyclingRouteToTheOrderAndZooms() {
		// The LocationClient stub reports the last known GPS location, so it has to be set before
		// the map screen opens.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9000);
		here.setLongitude(116.4000);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = OrdersTest.login(app);
		details(main, "20240015").findViewById(R.id.relat_gps).performClick();
		LocationGpsActivity map = app.waitFor(LocationGpsActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mapview)).getMap();
		app.until(() -> !baidu.getOverlays().isEmpty());
		// The route must be the first overlay added, or this cast fails.
		List<LatLng> route = ((Polyline) baidu.getOverlays().get(0)).getPoints();
		assertEquals(39.9000, route.get(0).latitude, 1e-9);
		assertEquals(116.4000, route.get(0).longitude, 1e-9);
		assertEquals(39.9390, route.get(route.size() - 1).latitude, 1e-9);// order 15's place
		assertEquals(116.4660, route.get(route.size() - 1).longitude, 1e-9);
		// A tolerance of 1e-4 means the centre has clearly moved off the start, toward the middle
		// of the route.
		assertNotEquals(39.9000, baidu.getMapStatus().target.latitude, 1e-4);// the whole route in view
		map.findViewById(R.id.imgbut_fw).performClick();
		assertEquals(39.9000, baidu.getMapStatus().target.latitude, 1e-9);// back on the technician
		assertEquals(116.4000, baidu.getMapStatus().target.longitude, 1e-9);

		ShadowToast.reset();
		// The stub holds zoom between 3 and 21, which is 18 one-level steps, so 30 clicks reach
		// either end if each click moves one level. The bound stops the loop if no toast ever
		// comes.
		for (int i = 0; i < 30 && ShadowToast.getLatestToast() == null; i++)
			map.findViewById(R.id.imgbut_fd).performClick();
		assertEquals("已经放至最大！", ShadowToast.getTextOfLatestToast());
		float max = baidu.getMapStatus().zoom;
		map.findViewById(R.id.imgbut_fd).performClick();
		// At the maximum, one more click leaves the zoom exactly as it was.
		assertEquals(max, baidu.getMapStatus().zoom, 0);
		ShadowToast.reset();
		for (int i = 0; i < 30 && ShadowToast.getLatestToast() == null; i++)
			map.findViewById(R.id.imgbut_sx).performClick();
		assertEquals("已经缩至最小！", ShadowToast.getTextOfLatestToast());
		// 3 is the stub's lowest zoom level.
		assertEquals(3, baidu.getMapStatus().zoom, 0);
		assertFalse(map.findViewById(R.id.imgbut_sx).isEnabled());
		map.findViewById(R.id.imgbut_fd).performClick();// zooming in lets it zoom out again
		assertTrue(map.findViewById(R.id.imgbut_sx).isEnabled());
	}

	@Test
	public void qrCodeFromTheOrdersHeaderAndItsBadTokenMessage() throws Exception {
		MainActivity main = OrdersTest.login(app);
		main.findViewById(R.id.pay_ewm).performClick();
		EwmActivity ewm = app.waitFor(EwmActivity.class);
		ImageView img = (ImageView) ewm.findViewById(R.id.img_ewm);
		// until returns whether the condition came true, so a QR image that never arrives fails
		// here.
		assertTrue(app.until(() -> img.getDrawable() instanceof BitmapDrawable));
		assertEquals(300, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());// the backend's QR image
		ewm.findViewById(R.id.lin_backewm).performClick();

		// A fresh login for the same account, sent straight to the backend, so the token the app
		// holds is no longer valid.
		OrdersTest.post("user", "login", "act=pwd_login&username=13800000001&password=123456");// logged in on another phone
		main.findViewById(R.id.pay_ewm).performClick();
		EwmActivity ewm2 = app.waitFor(EwmActivity.class);
		assertEquals("信息获取失败", app.toast());
		// Gives a late image a second to arrive before checking that none was shown.
		app.run(1000);
		assertFalse(((ImageView) ewm2.findViewById(R.id.img_ewm)).getDrawable() instanceof BitmapDrawable);
	}
}
