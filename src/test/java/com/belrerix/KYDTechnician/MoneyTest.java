/*
 * Drives the money tab, the recharge and voucher screens and the coupon and physical-card tabs of
 * the person card screen with Robolectric. Each test logs in as a seeded technician, then checks
 * balances, checkbox states, stored preferences and toasts. Every test calls login, which replaces
 * the shared AppDriver, so app holds nothing until then. The navigation helpers tab, recharge,
 * cards and pickCards return the screen they reach. click waits for a named toast, and code walks
 * one SMS countdown to its end and returns the code the backend sent. After each test the backend
 * must have recorded no secret sent over plain HTTP, and PayTask is set back to unpaid.
 */
package com.belrerix.KYDTechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.belrerix.KYDTechnician.activity.CardPay;
import com.belrerix.KYDTechnician.activity.DialogpayActivity;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.activity.LeavePay;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.activity.PersonCard;
import com.belrerix.KYDTechnician.activity.SelectItemActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10, 11, 12, 20, 21: balance, recharge, voucher, coupon packages and physical cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * The backend's record of tokens or passwords sent over plain HTTP prints as "[]" only when it
	 * holds none.
	 */
	@After
	public void sentNoTokenOrPasswordOverPlainHttp() {
		assertEquals("[]", AppDriver.backend("plainSecrets"));
	}

	/**
	 * Replaced by every login call, so each test runs on its own driver; it is null before the
	 * first login.
	 */
	private AppDriver app;

	@After
	public void unpaid() {
		// A test that switches PayTask to paid would otherwise leave later payments succeeding,
		// which breaks the tests that expect the failure toast.
		PayTask.answerPaidForTests(false);
	}

	@Test
	public void balanceShowsAndOpensRechargeVoucherAndQr() {
		// Account 13800000001 starts with a balance of 500.0, the figure the other money tests
		// also start from.
		MainActivity main = tab(login("13800000001", "123456"), R.id.rb_money);
		shows(main, R.id.text_pay, "500.0");
		main.findViewById(R.id.relat_leavePay).performClick();
		// Each sub-screen is left through its back view, so main is on top again before the next
		// row is clicked.
		app.waitFor(LeavePay.class).findViewById(R.id.linear_payback).performClick();
		main.findViewById(R.id.relat_juanPay).performClick();
		app.waitFor(CardPay.class).findViewById(R.id.linear_juanback).performClick();
		main.findViewById(R.id.pay_bar).performClick();
		app.waitFor(EwmActivity.class);
	}

	@Test
	public void voucherAddsToBalanceShownOnReturn() {
		MainActivity main = tab(login("13800000001", "123456"), R.id.rb_money);
		main.findViewById(R.id.relat_juanPay).performClick();
		CardPay pay = app.waitFor(CardPay.class);
		type(pay, R.id.edit_phoneNum, "13912345678");
		type(pay, R.id.edit_juamNum, "V1001");
		// The phone and voucher number are filled but the password is empty, so the first confirm
		// must give the empty-content toast.
		click(pay, R.id.text_surejuanpay, "内容不能为空");
		type(pay, R.id.edit_pwdNum, "111111");
		// A wrong password for V1001 is refused; 888888 is accepted and credits 100.00.
		click(pay, R.id.text_surejuanpay, "卡号或密码错误");
		type(pay, R.id.edit_pwdNum, "888888");
		click(pay, R.id.text_surejuanpay, "充值成功，100.00元已到账");
		// Clicking the success dialog returns to the voucher screen, which is then left through
		// its back view.
		app.waitFor(DialogpayActivity.class).findViewById(R.id.dialogpay).performClick();
		app.waitFor(CardPay.class).findViewById(R.id.linear_juanback).performClick();
		// Android pauses the main screen while the others are on top and resumes it on return.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// The expected 600.0 is the starting 500.0 plus the 100.00 voucher.
		shows(main, R.id.text_pay, "600.0");
	}

	@Test
	public void rechargeOrdersThreeHundredAndHandsItToAlipay() {
		LeavePay pay = recharge();
		shows(pay, R.id.text_money, "500.0");
		// Reads as: of the four amount boxes only the first is ticked, a space for the 0 id, then
		// of the two method boxes only the second. The other recharge test shows these choices
		// stored as 300 and aliPay.
		assertEquals("1000 01", ticks(pay, R.id.set_sanpay, R.id.set_bapay, R.id.set_erpay, R.id.set_everypay, 0, R.id.img_xuanpay, R.id.img_zhi));
		// After the reset in unpaid, PayTask answers unpaid, so the first confirm fails; once it
		// answers paid, the same confirm succeeds and finishes the screen.
		click(pay, R.id.text_surepay, "支付失败");
		PayTask.answerPaidForTests(true);
		click(pay, R.id.text_surepay, "支付成功");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void rechargeAmountAndMethodAreEachOneChoice() {
		LeavePay pay = recharge();
		int[] amounts = { R.id.set_sanpay, R.id.set_bapay, R.id.set_erpay, R.id.set_everypay };
		pay.findViewById(R.id.pay_ba).performClick();
		// Each tick is checked against the amount stored under leave_pay in the config
		// preferences, here 800 for the second box.
		assertEquals("0100 800", ticks(pay, amounts) + " " + pref("leave_pay"));
		pay.findViewById(R.id.pay_er).performClick();
		// With the custom amount field empty, its box is refused with a toast, and the 2000 choice
		// stays ticked and stored.
		click(pay, R.id.pay_every, "充值金额不能为空");
		assertEquals("0010 2000", ticks(pay, amounts) + " " + pref("leave_pay"));
		type(pay, R.id.edit_money, "55");
		pay.findViewById(R.id.pay_every).performClick();
		// Once 55 is typed, the custom box takes the choice and stores the typed value.
		assertEquals("0001 55", ticks(pay, amounts) + " " + pref("leave_pay"));
		pay.findViewById(R.id.pay_every).performClick();
		// A second click on the ticked custom box unticks all four and stores an empty string; a
		// null would have printed as "0000 null".
		assertEquals("0000 ", ticks(pay, amounts) + " " + pref("leave_pay"));
		pay.findViewById(R.id.pay_san).performClick();
		pay.findViewById(R.id.linearLayout1).performClick();
		// The first method row ticks the first method box and stores weiPay under check_paycode.
		assertEquals("10 weiPay", ticks(pay, R.id.img_xuanpay, R.id.img_zhi) + " " + pref("check_paycode"));
		pay.findViewById(R.id.linearLayout1).performClick();
		// Clicking the ticked method again leaves no method, so confirm is refused.
		click(pay, R.id.text_surepay, "您的支付方式不能为空");
		pay.findViewById(R.id.linearLayout2).performClick();
		assertEquals("01 aliPay", ticks(pay, R.id.img_xuanpay, R.id.img_zhi) + " " + pref("check_paycode"));
		pay.findViewById(R.id.pay_ba).performClick();
		new Instrumentation().callActivityOnStart(pay);// back from another screen: 300 again, shown alone
		// The 800 picked just before is replaced by 300 once onStart runs.
		assertEquals("1000 300", ticks(pay, amounts) + " " + pref("leave_pay"));
		BaseResp failed = new BaseResp();// WeChat's answer for a payment that failed
		// onResp turns errCode -1 into the failure toast.
		failed.errCode = -1;
		pay.onResp(failed);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponPackagePaidFromBalance() {
		PersonCard card = cards(login("13800000001", "123456"));
		// The coupon tab lists three packages once loaded, and the balance it shows is the same
		// 500.0.
		ListView list = loaded(card, R.id.mylistview, 3);
		shows(card, R.id.text_balancemoney, "500.0");
		// Asking for a code with no phone typed is refused with a toast.
		click(card, R.id.btn_yzm, "手机号不能为空");
		type(card, R.id.edit_phonename, "13912345678");
		// code runs the whole countdown and returns the code sent to this phone, which is then
		// typed in.
		type(card, R.id.edit_phoneyz, code(card, R.id.btn_yzm, "13912345678"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		card.findViewById(R.id.relt_yucard).performClick();
		click(card, R.id.rel_sureCard, "支付成功");
		app.waitFor(DialogpayActivity.class);
		// Paying the first package from 500.0 leaves 380.0, so that package costs 120 here.
		shows(card, R.id.text_balancemoney, "380.0");
	}

	@Test
	public void couponPaymentMethodsAndWrongCode() {
		PersonCard card = cards(login("13800000001", "123456"));
		ListView list = loaded(card, R.id.mylistview, 3);
		int[] methods = { R.id.check_weipayCard, R.id.check_zfb, R.id.check_ye };
		// Of the three method boxes, weipayCard, zfb and ye in that order, the middle one starts
		// ticked. Each row click ticks its own box alone, and clicking the ticked one again leaves
		// none.
		assertEquals("010", ticks(card, methods));
		card.findViewById(R.id.rel_weixincard).performClick();
		assertEquals("100", ticks(card, methods));
		card.findViewById(R.id.relt_yucard).performClick();
		assertEquals("001", ticks(card, methods));
		card.findViewById(R.id.relt_yucard).performClick();
		assertEquals("000", ticks(card, methods));
		card.findViewById(R.id.rel_zfbcard).performClick();
		assertEquals("010", ticks(card, methods));
		type(card, R.id.edit_phonename, "13912345678");
		String code = code(card, R.id.btn_yzm, "13912345678");
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
		// else 000000.
		type(card, R.id.edit_phoneyz, code.equals("000000") ? "111111" : "000000");
		click(card, R.id.rel_sureCard, "验证码错误");
		type(card, R.id.edit_phoneyz, code);
		// With the right code the code check passes, so the failure toast comes from the payment
		// step.
		click(card, R.id.rel_sureCard, "支付失败");
		// A new code is fetched before the first method row is tried.
		type(card, R.id.edit_phoneyz, code(card, R.id.btn_yzm, "13912345678"));
		card.findViewById(R.id.rel_weixincard).performClick();
		click(card, R.id.rel_sureCard, "微信支付不可用，请检查后使用");
	}

	@Test
	public void physicalCardsSoldFromBalance() {
		PersonCard card = cards(login("13800000001", "123456"));
		// rel_stj switches to the physical-card package list, whose views carry the suffix 2.
		card.findViewById(R.id.rel_stj).performClick();
		loaded(card, R.id.mylistview2, 3);
		shows(card, R.id.text_balancemoney2, "500.0");
		SelectItemActivity sel = pickCards(card, 0, true);
		ListView lv1 = loaded(sel, R.id.lv_juan1, 4), lv2 = loaded(sel, R.id.lv_juan2, 3);
		// Four cards fill the first column and three the second.
		assertEquals("K0001 | K0002 | K0003 | K0004 | ", AppDriver.texts(lv1));
		assertEquals("K0005 | K0006 | K0007 | ", AppDriver.texts(lv2));
		// Three cards start ticked, and text_select2 shows their count, 3.
		assertEquals("1110 000 3", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
		lv1.performItemClick(lv1.getChildAt(2), 2, 2);
		// Clicking a ticked row unticks it and the count falls to 2; clicking an unticked row in
		// the other column ticks it and brings the count back to 3.
		assertEquals("1100 000 2", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
		lv2.performItemClick(lv2.getChildAt(0), 0, 0);
		assertEquals("1100 100 3", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
		click(sel, R.id.textbt_qr, "支付成功");
		app.waitFor(DialogpayActivity.class);
	}

	@Test
	public void cardPackageNeedsAPickAndTheRightCodeAndFillsBothColumns() {
		PersonCard card = cards(login("13800000001", "123456"));
		card.findViewById(R.id.rel_stj).performClick();
		loaded(card, R.id.mylistview2, 3);
		// Confirming before a package is picked is refused.
		click(card, R.id.text_sureCard2, "请选择要办理的优惠套餐");
		SelectItemActivity sel = pickCards(card, 1, false);
		ListView lv1 = loaded(sel, R.id.lv_juan1, 4), lv2 = loaded(sel, R.id.lv_juan2, 3);
		// For package row 1 without the balance, all four cards of the first column and the first
		// of the second start ticked, 5 in all.
		assertEquals("1111 100 5", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
		click(sel, R.id.textbt_qr, "支付失败");// confirming leaves both columns' picks as they were
		lv2.performItemClick(lv2.getChildAt(0), 0, 0);
		// Unticking the only ticked card in the second column leaves 4.
		assertEquals("1111 000 4", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
	}

	@Test
	public void codeAskedTwiceCountsDownOnce() throws Exception {
		PersonCard card = cards(login("13800000001", "123456"));
		loaded(card, R.id.mylistview, 3);
		type(card, R.id.edit_phonename, "13912345678");
		TextView b = (TextView) card.findViewById(R.id.btn_yzm);
		b.performClick();
		b.performClick();// again before the first answer
		// Despite the second click, the button still shows the first tick of one countdown.
		assertTrue(app.until(() -> "59秒".equals(b.getText().toString())));
		Object f = card.getSupportFragmentManager().findFragmentById(R.id.fm_dzj);
		// Setting the fragment's time to 0 ends the countdown at once instead of after a minute.
		ReflectionHelpers.setField(f, "time", 0L);
		assertTrue(app.until(() -> "重新获取".equals(b.getText().toString())));
		// time is read once the button offers a new code. Then 1.5 s of real time gives any second
		// timer still running the chance to change it.
		long left = ReflectionHelpers.getField(f, "time");
		Thread.sleep(1500);
		app.run(100);
		assertEquals("no countdown goes on", left, (long) ReflectionHelpers.getField(f, "time"));
	}

	@Test
	public void shortBalanceAndTooFewCardsRefused() {
		// Account 13800000002 holds only 80.0, less than the 120 the first package cost in
		// couponPackagePaidFromBalance.
		PersonCard card = cards(login("13800000002", "654321"));
		ListView list = loaded(card, R.id.mylistview, 3);
		shows(card, R.id.text_balancemoney, "80.0");
		type(card, R.id.edit_phonename, "13912345678");
		type(card, R.id.edit_phoneyz, code(card, R.id.btn_yzm, "13912345678"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		card.findViewById(R.id.relt_yucard).performClick();
		click(card, R.id.rel_sureCard, "余额不足，请先充值");
		// After the refusal the card screen stays on top and the balance is unchanged.
		app.run(500);
		assertEquals(PersonCard.class, app.top().getClass());
		assertEquals("80.0", text(card, R.id.text_balancemoney));
		card.findViewById(R.id.rel_stj).performClick();
		loaded(card, R.id.mylistview2, 3);
		SelectItemActivity sel = pickCards(card, 0, false);
		// With too few cards for package row 0, the toast appears, and each column shows one
		// unticked row with a count of 0.
		assertTrue(app.until(() -> ShadowToast.showedToast("您的卡劵不足,不能完成卡劵办理")));
		ListView lv1 = loaded(sel, R.id.lv_juan1, 1), lv2 = loaded(sel, R.id.lv_juan2, 1);
		assertEquals("0 0 0", ticks(lv1) + " " + ticks(lv2) + " " + text(sel, R.id.text_select2));
	}

	/**
	 * On the loaded physical-card tab: a code for a phone, the package in row, the balance as payment
	 * when asked, a wrong code refused, then confirm to the card screen.
	 */
	private SelectItemActivity pickCards(PersonCard card, int row, boolean balance) {
		ListView list = (ListView) card.findViewById(R.id.mylistview2);
		type(card, R.id.edit_phonename2, "13912345678");
		String code = code(card, R.id.btn_yzm2, "13912345678");
		list.performItemClick(list.getChildAt(row), row, row);
		if (balance)
			card.findViewById(R.id.relt_yucard2).performClick();
		// A code that differs from the real one must be refused before the real one is typed.
		type(card, R.id.edit_phoneyz2, code.equals("000000") ? "111111" : "000000");
		click(card, R.id.text_sureCard2, "验证码错误");
		type(card, R.id.edit_phoneyz2, code);
		// This click expects no toast; it only has to lead to the card selection screen.
		card.findViewById(R.id.text_sureCard2).performClick();
		return app.waitFor(SelectItemActivity.class);
	}

	/** Asks for an SMS code; the button counts down from 60 s, greyed, then offers a new code. */
	private String code(PersonCard card, int button, String phone) {
		TextView b = (TextView) card.findViewById(button);
		click(card, button, "验证码已发送");
		// During the countdown the button is disabled and drawn in text_zt; afterwards it is
		// enabled again and drawn in white2.
		assertFalse(b.isEnabled());
		assertTrue(app.until(() -> "59秒".equals(b.getText().toString())));
		assertEquals(card.getResources().getColor(R.color.text_zt), b.getCurrentTextColor());
		// The rest of the minute, which the fragment's timer counts in real time.
		ReflectionHelpers.setField(card.getSupportFragmentManager().findFragmentById(R.id.fm_dzj), "time", 0L);
		assertTrue(app.until(() -> "重新获取".equals(b.getText().toString())));
		assertTrue(b.isEnabled());
		assertEquals(card.getResources().getColor(R.color.white2), b.getCurrentTextColor());
		// backend("smsSent", phone) gives the code sent to that phone.
		return (String) AppDriver.backend("smsSent", phone);
	}

	private MainActivity login(String phone, String password) {
		// A new driver for each login, so nothing carries over between tests.
		app = new AppDriver();
		app.launch();
		app.run(3100);
		LoginActivity login = app.waitFor(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.imgbtn_login).performClick();
		return app.waitFor(MainActivity.class);
	}

	private MainActivity tab(MainActivity main, int id) {
		// Runs 100 ms after the click and returns the same main, so calls chain as tab(login(...),
		// id).
		main.findViewById(id).performClick();
		app.run(100);
		return main;
	}

	private LeavePay recharge() {
		MainActivity main = tab(login("13800000001", "123456"), R.id.rb_money);
		main.findViewById(R.id.relat_leavePay).performClick();
		return app.waitFor(LeavePay.class);
	}

	private PersonCard cards(MainActivity main) {
		tab(main, R.id.rb_person).findViewById(R.id.relat_ka).performClick();
		return app.waitFor(PersonCard.class);
	}

	private ListView loaded(Activity a, int id, int rows) {
		// Passes only when the list view exists and has exactly rows laid-out children;
		// getChildCount counts views on screen, not adapter items.
		assertTrue(app.until(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getChildCount() == rows));
		return (ListView) a.findViewById(id);
	}

	private void click(Activity a, int id, String toast) {
		// Clearing the shadow first means only a toast raised by this click can match; the failure
		// message names the last toast seen.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertTrue(toast + " not shown; last: " + ShadowToast.getTextOfLatestToast(),
				app.until(() -> ShadowToast.showedToast(toast)));
	}

	private void shows(Activity a, int id, String text) {
		// The result of until is ignored, so a timeout falls through to assertEquals, whose
		// message shows both texts.
		app.until(() -> text.equals(text(a, id)));
		assertEquals(text, text(a, id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 1 for a ticked box, 0 for one not ticked, a space for id 0. */
	private static String ticks(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(id == 0 ? " " : ((CheckBox) a.findViewById(id)).isChecked() ? "1" : "0");
		return s.toString();
	}

	private static String ticks(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			s.append(((CheckBox) lv.getChildAt(i).findViewById(R.id.check_selejuan)).isChecked() ? "1" : "0");
		return s.toString();
	}

	private static String pref(String key) {
		// Reads the config preferences in mode 0 (MODE_PRIVATE); a missing key gives null.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString(key, null);
	}
}
