/*
 * A screen for buying a card package. It loads the package list and the account balance, lets the
 * user pick one package and one payment method, requests an SMS code, creates an order, and then
 * pays through WeChat, Alipay or the account balance. Every network response and the Alipay result
 * arrive at handler2 as a Message whose what code picks the branch, and the countdown timer ticks
 * through it too. The chosen package name and payment method are kept in SPUtils under
 * "package_name" and "check_paycode2". The order and payment steps read them back from there.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.CreatOrder;
import com.belrerix.KYDTechnician.Bean.Mealjuan;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.DialogpayActivity;
import com.belrerix.KYDTechnician.activity.LeavePay;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.MyListView;
import com.belrerix.KYDTechnician.view.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "WrongCall", "ResourceAsColor" })
public class Electronjuan extends BaseFragment implements View.OnClickListener {
	// Message code for the Alipay SDK result. Server responses use codes 1, 2, 3, 5, 6, 7 and 8,
	// and code 0 is the countdown tick, so no new request code may reuse 4.
	private static final int SDK_PAY_FLAG = 4;
	private View view;
	private CheckBox check_weipayCard, check_zfb, check_yecard;
	private RelativeLayout rel_weixincard, rel_zfbcard, relt_yucard,
			rel_sureCard;
	private TextView btn_yzm, text_electronpay, text_balancemoney;
	private MyListView mylistview;
	private RequestParams params;
	private Handler handler2;
	private EditText edit_phoneNum, edit_phoneyz;
	private ArrayList<Mealjuan.Orderjuan> getcoupon_sales;
	private Myadapter adapter;
	private IWXAPI api;
	private TimerTask tt;
	private Timer ts;
	// Countdown length in milliseconds; time holds the milliseconds left and drops by 1000 on each
	// tick.
	private long length = 1000 * 60;
	private long time;
	private String textafter = "秒";
	private String textbefore = "重新获取";
	// List index of the row checked last; it starts at 0, so the first tap treats row 0 as the
	// previous selection.
	private int lastposition;
	private float getprice;

	@Override
	public View initViews() {

		api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
		view = View.inflate(mActivity, R.layout.frag_mylistview, null);
		mylistview = (MyListView) view.findViewById(R.id.mylistview);
		edit_phoneNum = (EditText) view.findViewById(R.id.edit_phonename);
		edit_phoneyz = (EditText) view.findViewById(R.id.edit_phoneyz);
		text_balancemoney = (TextView) view
				.findViewById(R.id.text_balancemoney);
		btn_yzm = (TextView) view.findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(this);

		text_electronpay = (TextView) view.findViewById(R.id.text_electronpay);
		text_electronpay.setOnClickListener(this);

		rel_weixincard = (RelativeLayout) view
				.findViewById(R.id.rel_weixincard);
		rel_weixincard.setOnClickListener(this);

		rel_zfbcard = (RelativeLayout) view.findViewById(R.id.rel_zfbcard);
		rel_zfbcard.setOnClickListener(this);

		relt_yucard = (RelativeLayout) view.findViewById(R.id.relt_yucard);
		relt_yucard.setOnClickListener(this);

		rel_sureCard = (RelativeLayout) view.findViewById(R.id.rel_sureCard);
		rel_sureCard.setOnClickListener(this);

		check_weipayCard = (CheckBox) view.findViewById(R.id.check_weipayCard);
		check_zfb = (CheckBox) view.findViewById(R.id.check_zfb);
		check_yecard = (CheckBox) view.findViewById(R.id.check_ye);
		// Runs after every view is bound, because initdata checks check_zfb and the handler it
		// builds writes to btn_yzm, the list and the balance text.
		initdata();

		return view;
	}

	private void initListen(
			final ArrayList<Mealjuan.Orderjuan> getcoupon_sales) {
		mylistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ListView.CHOICE_MODE_SINGLE == mylistview.getChoiceMode()) {
					int currPosition = position;
					// getChildAt takes an index among the laid-out children. It matches the
					// adapter position here because setListHeight sizes the list to hold every row.
					CheckBox cb = (CheckBox) parent.getChildAt(currPosition)
							.findViewById(R.id.check_juan);
					// Checks the tapped row and unchecks the previous one. Tapping the same row
					// again gives cb2 the same box as cb, so it stays checked. For example, with
					// lastposition 0, a tap on row 2 checks row 2, unchecks row 0 and sets
					// lastposition to 2.
					cb.setChecked(true);
					CheckBox cb2 = (CheckBox) parent.getChildAt(lastposition)
							.findViewById(R.id.check_juan);
					if (lastposition == currPosition) {
						cb2.setChecked(true);
					} else {
						cb2.setChecked(false);
					}
					lastposition = currPosition;
					Mealjuan.Orderjuan elect_order = getcoupon_sales
							.get(lastposition);
					getprice = elect_order.price;
					String package_name = elect_order.package_name;
					// The rel_sureCard click reads this key when it creates the order; if no row
					// was ever tapped, it reads the default "".
					SPUtils.put(getActivity(), "package_name", package_name);
				}
			}
		});
	}

	public void initdata() {
		String getcouponsales_url = "https://api.example/?m=vs1&c=user&a=getcouponsales";
		// Null payment arguments make gethttps send only the token and saletype 0; the reply lands
		// in handler case 2.
		gethttps(getcouponsales_url, 2, null, null, null);
		getbalance();// 获取账户余额
		// Alipay is preselected in the checkbox and in the stored preference together, so the two
		// agree before the user taps anything.
		check_zfb.setChecked(true);
		SPUtils.put(getActivity(), "check_paycode2", "aliPay");
		handler2 = new Handler() {
			private String msgInfo;
			private CreatOrder json3;
			private CreatOrder json1;
			private Mealjuan json2;
			private Mealjuan json8;
			private Mealjuan json5;
			private float money;
			private Mealjuan json6;
			private Mealjuan json7;

			@Override
			public void handleMessage(Message msg) {
				// Server replies carry JSON text here; timer ticks (what 0) carry no obj, so
				// msgInfo is null for them.
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				switch (msg.what) {
				case 0:
					// 添加倒计时提示60秒
					btn_yzm.setText(time / 1000 + textafter);
					btn_yzm.setBackgroundResource(R.drawable.btn_quxiao);
					btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.text_zt));
					// The label is set before the decrement. Traced from 60000: the first tick
					// shows 60秒, the tick that shows 0秒 leaves time at -1000, and that same tick
					// restores the button, so a full run is 61 ticks.
					time -= 1000;
					if (btn_yzm.getVisibility() == View.INVISIBLE
							&& btn_yzm.getVisibility() == View.GONE) {
						btn_yzm.setVisibility(View.INVISIBLE);
					}
					else {
						btn_yzm.setVisibility(View.VISIBLE);
					}
					// 倒计时结束时恢复控件的值
					if (time < 0) {
						btn_yzm.setEnabled(true);
						btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.white2));
						btn_yzm.setBackgroundResource(R.drawable.login_15);
						btn_yzm.setText(textbefore);
						btn_yzm.setVisibility(View.VISIBLE);
						clearTimer();
					}
					break;
				case 1:
					// SMS-code reply. Only code "200" starts the countdown and disables the
					// button, but the server msg is toasted in every case.
					json1 = gson.fromJson(msgInfo, CreatOrder.class);
					if (json1.code.equals("200")) {
						initTimer();
						btn_yzm.setText(time / 1000 + textafter);
						btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.text_zt));
						btn_yzm.setBackgroundResource(R.drawable.btn_quxiao);
						btn_yzm.setEnabled(false);
						// A delay of 0 makes the first tick fire at once; initTimer must run first
						// because it creates both ts and tt.
						ts.schedule(tt, 0, 1000);

					}
					Toast_utils.showToast(mActivity, json1.msg);
					break;
				case 2:
					json2 = gson.fromJson(msgInfo, Mealjuan.class);
					getcoupon_sales = json2.coupon_sales;
					if (getcoupon_sales != null) {
						// The adapter field must be set before setListHeight, which measures rows
						// through this.adapter; initListen then indexes the same list on taps.
						adapter = new Myadapter(getcoupon_sales);
						mylistview.setAdapter(adapter);
						setListHeight(mylistview);
						initListen(getcoupon_sales);
					}
					break;
				case 3:
					// Order-creation reply; on success sendpay turns the stored payment method
					// into the matching payment request.
					json3 = gson.fromJson(msgInfo, CreatOrder.class);
					if (json3.code.equals("200")) {
						sendpay(json3);
					} else
						Toast_utils.showToast(mActivity, json3.msg);
					break;
				case SDK_PAY_FLAG: {
					// This local msgInfo shadows the handler field; it holds the raw string
					// returned by PayTask.pay, and PayResult extracts the status from it.
					String msgInfo = (String) msg.obj;
					PayResult payResult = new PayResult(msgInfo);
					String resultStatus = payResult.getResultStatus();
					getAlipayresult(resultStatus);
				}
					break;
				case 5:// 支付宝订单信息返回
					json5 = gson.fromJson(msgInfo, Mealjuan.class);
					String getstr1 = json5.str;
					// An empty order string starts no payment and shows no message.
					if (!TextUtils.isEmpty(getstr1)) {
						Alipay(getstr1);
					}
					break;
				case 6:// 微信支付方式
					json6 = gson.fromJson(msgInfo, Mealjuan.class);
					sendweixin(json6);
					break;
				case 7:
					json7 = gson.fromJson(msgInfo, Mealjuan.class);
					// A successful balance payment opens DialogpayActivity and requests the
					// balance again, which refreshes the label through case 8.
					if (json7.code.equals("200")) {
						Intent intent = new Intent(mActivity,
								DialogpayActivity.class);
						startActivity(intent);
						getbalance();
					}
					Toast_utils.showToast(mActivity, json7.msg);
					break;
				case 8:
					json8 = gson.fromJson(msgInfo, Mealjuan.class);
					// The balance is shown as the float's text, for example 12.5 shows as "12.5".
					money = (json8.money);
					text_balancemoney.setText(String.valueOf(money));

				default:
					break;
				}
			}

			private void sendweixin(Mealjuan json6) {
				boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
				if (!isPaySupported) {
					Toast.makeText(mActivity, "微信支付不可用，请检查后使用",
							Toast.LENGTH_SHORT).show();
				}

				// Each payment field is copied from the server's weiapy_param; the numeric
				// timestamp is turned into the string PayReq holds.
				PayReq request = new PayReq();
				request.appId = json6.weiapy_param.appid;
				request.partnerId = json6.weiapy_param.partnerId;
				request.prepayId = json6.weiapy_param.prepayId;
				request.packageValue = json6.weiapy_param.packageValue;
				request.nonceStr = json6.weiapy_param.nonceStr;
				request.timeStamp = String.valueOf(json6.weiapy_param.timeStamp);
				request.sign = json6.weiapy_param.sign;
				api.sendReq(request);
			}

			private void getAlipayresult(String resultStatus) {
				// Only "9000" counts as success and pops this fragment off the back stack; the
				// existing comments cover "8000" and the other values.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "恭喜您支付成功,我们已为您办好卡！！",
							Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();// 栈顶退栈
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
			}

			private void sendpay(CreatOrder json3) {
				// Holds "" when the user has unchecked every payment row, which falls to the final
				// else and its prompt.
				String pay = (String) SPUtils.get(getActivity(),
						"check_paycode2", "");
				String getoid = json3.oid;
				String getuid = json3.uid;
				if (pay.equals("weiPay")) {
					// num picks the handler case for the reply: 6 for WeChat, 5 for Alipay, 7 for
					// balance. All three post to the same URL and differ only in the act value.
					int num = 6;
					String url = "https://api.example/?m=pay&c=Pay&a=dopay";
					gethttps(url, num, "weiPay", getoid, getuid);
				} else if (pay.equals("aliPay")) {
					int num = 5;// 定义获得返回值
					String url = "https://api.example/?m=pay&c=Pay&a=dopay";
					gethttps(url, num, "aliPay", getoid, getuid);
				} else if (pay.equals("balancePay")) {
					int num = 7;// 定义获得返回值
					String url = "https://api.example/?m=pay&c=Pay&a=dopay";
					gethttps(url, num, "balancePay", getoid, getuid);
				} else {
					Toast_utils.showToast(mActivity, "请选择支付方式");
				}
			}
		};

	}

	// 获取用户余额
	private void getbalance() {
		String url = "https://api.example/?m=vs1&c=user&a=getmoney";
		// Null phone, code and package make gethttp send only the token; the reply goes to case 8.
		gethttp(null, null, null, url, 8);

	}

	// 通过手机获取验证码
	private void getSmsCode() {
		// An empty phone field shows a toast and sends no request, so the countdown never starts.
		if (TextUtils.isEmpty(edit_phoneNum.getText())) {
			Toast_utils.showToast(getActivity(), "手机号不能为空");
		} else {
			String phone = edit_phoneNum.getText().toString();
			String url = "https://api.example/?m=vs1&c=order&a=user_sms";
			gethttp(phone, null, null, url, 1);
		}

	}

	// 获取数据
	private void gethttp(String phone, String smscode, String packname,
			String url, final int getnum) {
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		params = new RequestParams();
		String tokens = (String) SPUtils.get(getActivity(), "login_token", "");
		// The body shape follows which arguments are non-null. SMS code and package both present
		// gives the order request, phone alone gives the SMS request, and anything else sends only
		// the token. The order click passes getText().toString() values, which are never null, so
		// it always takes the first branch even with empty fields.
		if (smscode != null && packname != null) {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("packname", packname);
			params.addBodyParameter("smscode", smscode);
			params.addBodyParameter("phone", phone);
		} else if (phone != null) {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("phone", phone);
		} else {
			params.addBodyParameter("token", tokens);
		}

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<CreatOrder>() {

					@Override
					public void onStart() {
						// The SMS request (code 1) runs without a progress dialog; every other
						// code shows one.
						if (getnum != 1) {
							showProgressDialog(mActivity, "正在玩命加载中...");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<CreatOrder> result) {
						hideProgressDialog();
						// The response body is handed to handler2 under the caller's code. On
						// failure, only a toast is shown and the handler gets no message, so a
						// failed SMS request leaves the button enabled.
						Message msg = Message.obtain();
						msg.obj = result.result;
						msg.what = getnum;
						handler2.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						hideProgressDialog();
						Toast_utils.showToast(getActivity(), "网络连接失败");
					}
				});
	}

	// 获取套餐列表及支付下单数据
	private void gethttps(String url, final int getNum1, String check_pay,
			String payoid, String uid) {
		params = new RequestParams();
		String tokens = (String) SPUtils.get(getActivity(), "login_token", "");
		// Both payoid and uid set means a payment request, and then check_pay must be non-null.
		// Only weiPay adds is_jishi. A method name matching no branch sends an empty body. Without
		// an order id, the package list is requested with saletype 0.
		if (payoid != null && uid != null) {
			if (check_pay.equals("aliPay")) {
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
			} else if (check_pay.equals("weiPay")) {
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
				params.addBodyParameter("is_jishi", "1");
			} else if (check_pay.equals("balancePay")) {
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
			}
		} else {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("saletype", "0");
		}
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Mealjuan>() {

					@Override
					public void onStart() {
						showProgressDialog(mActivity, "正在玩命加载中...");
					}

					@Override
					public void onSuccess(ResponseInfo<Mealjuan> result) {
						hideProgressDialog();
						Message msg = Message.obtain();
						msg.obj = result.result;
						msg.what = getNum1;
						handler2.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						hideProgressDialog();
						Toast_utils.showToast(getActivity(), "网络连接失败");
					}
				});
	}

	/**
	 * 
	 * Alipay(支付宝生成订单的流程)
	 * 
	 * @param payInfos
	 *            支付宝返回的订单参数
	 */
	public void Alipay(final String payInfos) {

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result is
		// posted to handler2 under SDK_PAY_FLAG, which handles it on the thread that created the
		// handler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfos, true);// 检查并启动支付宝客户端，
															// 并获取到支付宝回调的消息
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler2.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	public void getSDKVersion() {
		// Reads the Alipay SDK version from a PayTask and shows it in a toast.
		PayTask payTask = new PayTask(mActivity);
		String version = payTask.getVersion();
		Toast.makeText(mActivity, version, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yzm:
			getSmsCode();
			break;
		case R.id.rel_weixincard:
			// Each payment row toggles. Checking one unchecks the other two and stores its method
			// code, and tapping an already checked row stores "", so sendpay will ask for a
			// payment method.
			if (!check_weipayCard.isChecked()) {
				check_weipayCard.setChecked(true);
				check_zfb.setChecked(false);
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "weiPay");
			}
			else {
				check_weipayCard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "");
			}
			break;

		case R.id.rel_zfbcard:
			if (check_zfb.isChecked()) {
				check_zfb.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "");
			}

			else {
				check_zfb.setChecked(true);
				check_weipayCard.setChecked(false);
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "aliPay");
			}
			break;
		case R.id.relt_yucard:
			if (!check_yecard.isChecked()) {
				check_yecard.setChecked(true);
				check_weipayCard.setChecked(false);
				check_zfb.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "balancePay");
			}

			else {
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", "");
			}
			break;
		case R.id.text_electronpay:
			Intent intent = new Intent(mActivity, LeavePay.class);
			startActivity(intent);
			break;
		case R.id.rel_sureCard:
			// The order is created from the typed phone and SMS code plus the package stored by
			// the list click; the reply goes to case 3.
			String phone = edit_phoneNum.getText().toString();
			String phoneyzm = edit_phoneyz.getText().toString();
			String package_name = (String) SPUtils.get(getActivity(),
					"package_name", "");
			String url= "https://api.example/?m=vs1&c=order&a=creorder";
			gethttp(phone,phoneyzm, package_name, url, 3);
			break;
		}
	}

	/**
	 * 
	 * 计算listView的高度
	 */
	private void setListHeight(MyListView mylistview) {
		int totalHeight = 0;
		// Each row is built by the adapter and measured with zero (unspecified) specs, then the
		// divider heights between rows are added. For example, three 100px rows with a 2px divider
		// give 300 + 2 × 2 = 304.
		int len = this.adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = this.adapter.getView(i, null, mylistview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// The cast requires the list's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mylistview.getLayoutParams();
		layoutParams.height = totalHeight
				+ (mylistview.getDividerHeight() * (this.adapter.getCount() - 1));
		System.out.println("listViewHeight:" + layoutParams.height);
		mylistview.setLayoutParams(layoutParams);
	}

	public class Myadapter extends BaseAdapter {
		/**
		 * Holds the list passed in by case 2, which is also the list the item-click listener
		 * indexes, so positions match between them.
		 */
		private ArrayList<Mealjuan.Orderjuan> getcoupon_sales2;
		private LayoutInflater mInflater;

		public Myadapter(ArrayList<Mealjuan.Orderjuan> getcoupon_sales) {
			getcoupon_sales2 = getcoupon_sales;
		}

		@Override
		public int getCount() {
			return getcoupon_sales2.size();
		}

		@Override
		public Object getItem(int position) {
			return getcoupon_sales2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows get their holder back from the view tag. Only the price and
			// description are rebound; getView never sets the checkbox, whose state comes from the
			// item-click listener.
			MyHolder holder;
			if (convertView == null) {
				holder = new MyHolder();
				convertView = View
						.inflate(mActivity, R.layout.list_card, null);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.check_juan);
				holder.get_juanMoney = (TextView) convertView
						.findViewById(R.id.get_juanmoney);
				holder.text_juaData = (TextView) convertView
						.findViewById(R.id.text_juaData);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			// The price is shown as float text, so 30f appears as "30.0".
			float price = getcoupon_sales2.get(position).price;
			String getmoney = String.valueOf(price);
			String getdesc = getcoupon_sales2.get(position).desc;
			holder.get_juanMoney.setText(getmoney);
			holder.text_juaData.setText(getdesc);
			return convertView;

		}

	}

	public class MyHolder {
		CheckBox cb;
		TextView get_juanMoney, text_juaData;

	}

	// 实例化Timer类，设置倒计时60秒
	private void initTimer() {
		// Cancels any countdown still running so only one Timer ticks, then resets time to the
		// full length.
		clearTimer();// 先停掉还在走的倒计时
		time = length;
		ts = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
				handler2.sendMessage(msg);
			}

		};
	}

	// 取消倒计时操作60秒内不能重新获取验证码
	private void clearTimer() {
		// Both objects are dropped after cancelling because a cancelled Timer cannot schedule
		// again and a TimerTask cannot be scheduled twice. initTimer therefore always builds fresh
		// ones.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (ts != null) {
			ts.cancel();
		}
		ts = null;
	}

}
