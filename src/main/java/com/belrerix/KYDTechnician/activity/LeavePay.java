/*
 * Drives a balance top-up screen: the user picks a preset or typed amount and either Alipay or
 * WeChat Pay, and the code then runs a chain of POST requests whose responses come back to one
 * Handler. The chosen amount and payment method are stored in SPUtils under "leave_pay" and
 * "check_paycode" and read back when the confirm button is pressed. Message codes link the steps:
 * 0 shows the balance, 1→2→3 run the Alipay order, sign and pay steps, and 4→5 run the WeChat
 * steps. The handler is built in initData during onStart, and the WeChat API object is built in
 * onCreate.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.AliPayBean;
import com.belrerix.KYDTechnician.Bean.LeavePayBean;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 人员充值
 *
 */
public class LeavePay extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for the Alipay SDK result; it must differ from the request codes 0, 1, 2, 4 and
	 * 5 that share the same handler switch.
	 */
	private static final int SDK_PAY_FLAG = 3;

	/**
	 * The four amount boxes act as a single choice in onClick, and img_zhi and img_xuanpay do the
	 * same for the payment method.
	 */
	private CheckBox set_sanpay, set_bapay, set_erpay, img_zhi, img_xuanpay, set_everypay;
	private Handler handler;
	private EditText edit_money;
	/**
	 * Holds the custom amount text as read at the last pay_every click.
	 */
	private String textMoney;
	private TextView text_money;
	/**
	 * Replaced by every request, so it holds only the parameters of the latest request.
	 */
	private RequestParams params;
	private IWXAPI api; 
	private LinearLayout linearLayout1, linearLayout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_pay);
		// The WeChat API is created and registered before any view work, so the handler's case 5
		// and wechatShare can call sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		LinearLayout linear_payback = (LinearLayout) findViewById(R.id.linear_payback);
		RelativeLayout pay_san = (RelativeLayout) findViewById(R.id.pay_san);
		set_sanpay = (CheckBox)findViewById(R.id.set_sanpay);
		RelativeLayout pay_ba = (RelativeLayout) findViewById(R.id.pay_ba);
		set_bapay = (CheckBox)findViewById(R.id.set_bapay);
		RelativeLayout pay_er = (RelativeLayout) findViewById(R.id.pay_er);
		set_erpay = (CheckBox)findViewById(R.id.set_erpay);
		text_money = (TextView) findViewById(R.id.text_money);
		RelativeLayout pay_every = (RelativeLayout) findViewById(R.id.pay_every);
		edit_money = (EditText) findViewById(R.id.edit_money);
		set_everypay = (CheckBox)findViewById(R.id.set_everypay);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		img_xuanpay = (CheckBox) findViewById(R.id.img_xuanpay);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		img_zhi = (CheckBox) findViewById(R.id.img_zhi);
		TextView text_surepay = (TextView) findViewById(R.id.text_surepay);		
		// Every click goes to onClick, which switches on the view id.
		linear_payback.setOnClickListener(this);
		text_surepay.setOnClickListener(this);
		linearLayout1.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		pay_san.setOnClickListener(this);
		pay_er.setOnClickListener(this);
		pay_every.setOnClickListener(this);
		pay_ba.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// initData runs on every start, so the defaults (300, Alipay) come back each time the
		// screen becomes visible again.
		initData();
	}

	private void initData() {
		// Requests the balance, which returns under message code 0.
		getNewMoney();
		// 设置默认选中300
		set_bapay.setChecked(false);
		set_erpay.setChecked(false);
		set_everypay.setChecked(false);
		set_sanpay.setChecked(true);
		// Writes the stored choice to match the checked box, because the confirm button reads only
		// the stored value.
		SPUtils.put(this, "leave_pay", "300");
		// 设置默认选中支付宝
		img_zhi.setChecked(true);
		img_xuanpay.setChecked(false);
		SPUtils.put(this, "check_paycode", "aliPay");
		textMoney = edit_money.getText().toString();
		// Built on the main thread with no looper argument, so its messages are handled on the
		// main thread; worker threads and request callbacks post here to update views.
		handler = new Handler() {
			private String msgInfo;
			private LeavePayBean moneyBean;
			private LeavePayBean alipayOrderBean;
			private AliPayBean alipayInfoBean;
			private LeavePayBean wechatOrderBean;
			private AliPayBean wechatPayBean;
			private LeavePayBean orderBean;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every case treats msg.obj as a JSON string and parses it with Gson.
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				switch (msg.what) {
				// Shows the balance as a float; for example, 12.5 is shown as "12.5".
				case 0:
					moneyBean = gson.fromJson(msgInfo, LeavePayBean.class);
					float money = moneyBean.money;
					text_money.setText(String.valueOf(money));
					break;
				// The recharge order was created; its oid and uid are sent to the dopay endpoint,
				// and the reply returns as code 2.
				case 1:
					alipayOrderBean = gson.fromJson(msgInfo, LeavePayBean.class);
					String getoid = alipayOrderBean.oid;
					String getuid = alipayOrderBean.uid;
					String alipayUrl = "https://app.service.example/?m=pay&c=Pay&a=dopay";
					gethttpPay(alipayUrl, 2, getoid, getuid);
					break;
				// The str field is the Alipay order string passed to the SDK, and the SDK result
				// comes back as SDK_PAY_FLAG.
				case 2:
					alipayInfoBean = gson.fromJson(msgInfo, AliPayBean.class);
					String getstr = alipayInfoBean.str;
					Alipay(getstr);
					break;
				case SDK_PAY_FLAG:
					// Sent from the Alipay worker thread with the SDK
					// result string.
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(LeavePay.this, "支付成功", Toast.LENGTH_SHORT)
								.show();
						// Requests a new balance and then closes the screen.
						getNewMoney();
						finish();						
					} else if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(LeavePay.this, "支付结果确认中", Toast.LENGTH_SHORT)
						.show();			
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(LeavePay.this, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// The WeChat counterpart of case 1; the dopay reply returns as code 5.
				case 4:
					wechatOrderBean = gson.fromJson(msgInfo, LeavePayBean.class);
					String getoid3 = wechatOrderBean.oid;
					String getuid3 = wechatOrderBean.uid;
					String weipayUrl = "https://app.service.example/?m=pay&c=Pay&a=dopay";
					gethttpPay(weipayUrl, 5, getoid3, getuid3);
					break;

				case 5:
					// Copies the weiapy_param fields into a WeChat PayReq; the timestamp is turned
					// into text because PayReq stores it as a string.
					wechatPayBean = gson.fromJson(msgInfo, AliPayBean.class);

					PayReq request = new PayReq();
					request.appId = wechatPayBean.weiapy_param.appid;
					request.partnerId = wechatPayBean.weiapy_param.partnerId;
					request.prepayId = wechatPayBean.weiapy_param.prepayId;
					request.packageValue = wechatPayBean.weiapy_param.packageValue;
					request.nonceStr = wechatPayBean.weiapy_param.nonceStr;
					request.timeStamp = String
							.valueOf(wechatPayBean.weiapy_param.timeStamp);
					request.sign = wechatPayBean.weiapy_param.sign;

					// Passes the request to the WeChat app through the api registered in onCreate.
					api.sendReq(request);

					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Sends only the token, because the amount is null.
	 */
	private void getNewMoney() {
		String getmoney = "https://app.service.example/?m=vs1&c=user&a=getmoney";
		gethttp(getmoney, 0, null);
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void Alipay(final String payInfos) {
		// PayTask.pay blocks, so it runs on a new thread instead of the main thread.
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				PayTask alipay = new PayTask(LeavePay.this);
				String result = alipay.pay(payInfos, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Returns the raw result string to the main-thread handler as SDK_PAY_FLAG.
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_payback:
			finish();
			break;
		case R.id.pay_san:
			// Clicking a checked amount clears it and stores ""; clicking an unchecked one
			// unchecks the others and stores its value. The pay_ba and pay_er blocks below follow
			// the same pattern with "800" and "2000".
			if (set_sanpay.isChecked()) {
				set_sanpay.setChecked(false);
				SPUtils.put(this, "leave_pay", "");
			} else {
				set_bapay.setChecked(false);
				set_erpay.setChecked(false);
				set_everypay.setChecked(false);
				set_sanpay.setChecked(true);
				SPUtils.put(this, "leave_pay", "300");
			}
			break;
		case R.id.pay_ba:
			if (set_bapay.isChecked()) {
				set_bapay.setChecked(false);
				SPUtils.put(this, "leave_pay", "");
			} else {
				set_sanpay.setChecked(false);
				set_erpay.setChecked(false);
				set_everypay.setChecked(false);
				set_bapay.setChecked(true);
				SPUtils.put(this, "leave_pay", "800");
			}
			break;
		case R.id.pay_er:
			if (set_erpay.isChecked()) {
				set_erpay.setChecked(false);
				SPUtils.put(this, "leave_pay", "");
			} else {
				set_sanpay.setChecked(false);
				set_bapay.setChecked(false);
				set_everypay.setChecked(false);		
				set_erpay.setChecked(true);
				SPUtils.put(this, "leave_pay", "2000");
			}
			break;
		case R.id.pay_every:
			// An empty field is refused with a toast and leaves the selection as it was. Otherwise
			// the text at this moment is stored, and later edits are not stored until this row is
			// clicked again.
			textMoney = edit_money.getText().toString();
			if (!TextUtils.isEmpty(textMoney)) {
				if (set_everypay.isChecked()) {
					SPUtils.put(this, "leave_pay", "");
					set_everypay.setChecked(false);	
				} else {
					set_sanpay.setChecked(false);
					set_bapay.setChecked(false);
					set_erpay.setChecked(false);		
					set_everypay.setChecked(true);
					SPUtils.put(this, "leave_pay", textMoney);
				}
			} else {
				Toast_utils.showToast(this, "充值金额不能为空");
			}
			break;
		case R.id.linearLayout1:
			// Toggles WeChat: checking it unchecks Alipay and stores "weiPay", and unchecking it
			// stores "".
			if (!img_xuanpay.isChecked()) {
				img_xuanpay.setChecked(true);
				img_zhi.setChecked(false);
				SPUtils.put(this, "check_paycode", "weiPay");
			} else {
				img_xuanpay.setChecked(false);
				SPUtils.put(this, "check_paycode", "");
			}
			break;
		case R.id.linearLayout2:
			// Toggles Alipay in the same way, storing "aliPay" or "".
			if (img_zhi.isChecked()) {
				img_zhi.setChecked(false);
				SPUtils.put(this, "check_paycode", "");
			} else {
				img_zhi.setChecked(true);
				img_xuanpay.setChecked(false);
				SPUtils.put(this, "check_paycode", "aliPay");
			}
			break;
		case R.id.text_surepay:
			String Url = "https://app.service.example/?m=vs1&c=order&a=chongzhi";
			String getcheck_paycode = (String) SPUtils.get(
					getApplicationContext(), "check_paycode", "");
			String getleave_pay = (String) SPUtils.get(getApplicationContext(),
					"leave_pay", "");
			// An unselected amount is stored as "", so no order is sent without an amount.
			if (TextUtils.isEmpty(getleave_pay)) {
				Toast_utils.showToast(this, "充值金额不能为空");
			} else if (getcheck_paycode.equals("aliPay")) {
				Toast_utils.showToast(this, "您选择了支付宝支付");
				int payType = 1;
				gethttp(Url, payType, getleave_pay);
			} else if(getcheck_paycode.equals("weiPay")){
				Toast_utils.showToast(this, "您选择了微信支付");
				int payType = 4;
				gethttp(Url, payType, getleave_pay);
			} else {
				// Reached when no method is checked, because both toggles store "" when unchecked.
				Toast_utils.showToast(this, "您的支付方式不能为空");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Posts to Url and forwards the response to the handler with payType as msg.what, so the
	 * caller picks which handler case runs next.
	 */
	private void gethttp(String Url, final int payType, String money) {
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params = new RequestParams();
		// A null money adds only the token; this is how getNewMoney fetches the balance.
		if (money != null) {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("amount", money);
		} else {
			params.addBodyParameter("token", tokens);
		}

		http.send(HttpRequest.HttpMethod.POST, Url, params,
				new RequestCallBack<LeavePayBean>() {

					@Override
					public void onStart() {
						showProgressDialog("正在玩命加载中...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<LeavePayBean> result) {
						hideProgressDialog();
						Message msg = Message.obtain();
						msg.obj = result.result;
						// The code passed by the caller decides the next step, for example 1
						// starts Alipay and 4 starts WeChat.
						msg.what = payType;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is hidden and no message is posted, so the chain
						// stops here.
						hideProgressDialog();
					}

				});
	}

	/**
	 * Posts the order id and uid to the payment endpoint and sends the reply to the handler under
	 * payType (2 for Alipay, 5 for WeChat).
	 */
	private void gethttpPay(String Urls, final int payType, String payoid,
			String uid) {
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		String check_pay = (String) SPUtils.get(getApplicationContext(), "check_paycode", "");
		params = new RequestParams();
		// Both methods send the same five fields, and any other stored value sends no parameters.
		if(check_pay.equals("aliPay")){
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("oid", payoid);
		params.addBodyParameter("act", check_pay);
		params.addBodyParameter("member_type", "2");
		params.addBodyParameter("order_uid", uid);
		} else if(check_pay.equals("weiPay")){
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("oid", payoid);
		params.addBodyParameter("act", check_pay);
		params.addBodyParameter("member_type", "2");
		params.addBodyParameter("order_uid", uid);
		// This extra field is sent only with the WeChat request.
		params.addBodyParameter("is_jishi", "1");
		}

		http.send(HttpRequest.HttpMethod.POST, Urls, params,
				new RequestCallBack<AliPayBean>() {

					// No progress dialog is shown for this request.
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<AliPayBean> result) {
						Message msg = Message.obtain();
						msg.obj = result.result;
						msg.what = payType;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the library's message is shown, and the chain stops.
						Toast_utils.showToast(getApplicationContext(), msg);
					}

				});
	}

	/**
	 * @param resp
	 * 回调微信支付
	 */
	public void onResp(BaseResp resp) {   
		// Any other error code shows errcode_unknown.
		int result = 0;   
 		// Maps the WeChat result code to a string resource, and any code not listed falls to
 		// errcode_unknown.
 		switch (resp.errCode) {  
			case BaseResp.ErrCode.ERR_OK:  
		        result = R.string.errcode_success;   
				break;  
			case BaseResp.ErrCode.ERR_USER_CANCEL:  
			    result = R.string.errcode_cancel;   
			    break;  
			case BaseResp.ErrCode.ERR_AUTH_DENIED:  
			    result = R.string.errcode_deny;   
			    break;  
			default:   
				result = R.string.errcode_unknown;
				 break;  
	}  
	 
	// The int overload of makeText treats result as a string resource id.
	Toast.makeText(this, result, Toast.LENGTH_LONG).show();    
	}   
	 
	/**
	 * When the response type is 5, shows a dialog whose message is formatted with the error code.
	 */
	public void onReq(BaseResp resp) {
		if(resp.getType() == 5){   
			AlertDialog.Builder builder = new AlertDialog.Builder(this);   
			builder.setTitle("提示");   
			builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));   
			builder.show();  
		}   
	}
	
	/**
	 * Same as the other overload, but formats the dialog message with the request's openId.
	 */
	public void onReq(BaseReq req) {
		if(req.getType() == 5){   
			AlertDialog.Builder builder = new AlertDialog.Builder(this);   
			builder.setTitle("提示");   
			builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(req.openId)));   
			builder.show();  
		}   
	}
	
	/**
	 * 微信分享
	 * @param flag 分享类型
	 */
	private void wechatShare(int flag) {
		 // Builds a webpage share message with the app name as its description and a drawable as
		 // its thumbnail, and sends it through api.
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = "http://baidu.com"; 
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 msg.title = "title";
		 msg.description = getResources().getString(R.string.app_name);
		 Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.add);
		 msg.setThumbImage(thumb);
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 // The current time in milliseconds gives each share request its own transaction id.
		 req.transaction = String.valueOf(System.currentTimeMillis());
		 req.message = msg;
		 // The caller's flag sets the share scene.
		 req.scene = flag;
		 api.sendReq(req);
	}
}
