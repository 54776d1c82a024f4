/*
 * Shows one order's details and lets the technician confirm it, open cancellation, navigate to it,
 * or go back. onCreate reads the order id from the launching Intent and requests the details.
 * gethttp sends every request with the stored login token and passes the raw reply to the Handler,
 * tagged in msg.what with the kind of request. The Handler parses the reply as Details JSON. On
 * code "200" a details reply fills the text views and stores the order's coordinates, while a
 * confirm reply toasts and returns to MainActivity; any other code only toasts the server message.
 */
package com.belrerix.KYDTechnician.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Details;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.LocationGpsActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView order_num, order_time, order_cartype, name, tel_num,
			carnumber, car_address, car_beizhu, car_paytype, car_price,
			car_yhprice, car_totalprice, quxaio_order;
	/**
	 * Request kinds that gethttp copies into Message.what, so the single Handler can tell a
	 * details reply from a confirm reply.
	 */
	private static final int data = 1,sure = 2,cancel = 3;
	private RelativeLayout relat_gps,rlt_button,Relat_cancel;
	private LinearLayout linear_button;
	private Handler handler;
	private Context ctx;
	private String getorderId;
	/**
	 * Order latitude and longitude from the details reply, also saved to SPUtils under the keys
	 * "getlat1" and "getlng1".
	 */
	private String getlat1,getlng1;
	private RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_details);
		initview();
		// 获取从各个页面传过来的orderid的值
		String url_details = "https://app.carservice.example/?m=vs1&c=order&a=getview";
		Intent intent = getIntent();
		// The same id is reused by the confirm request and handed to DialogCancelActivity.
		getorderId = intent.getStringExtra("orderid");
		gethttp(getorderId,url_details,data);


		handler = new Handler() {
			private String msgInfo;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				Details json = gson.fromJson(msgInfo, Details.class);
				// Any code other than "200" goes to the else branch and only shows the server's
				// msg, whatever the request kind.
				if (json.code.equals("200")) {
					switch (msg.what) {
					case data:
						//获取订单的经纬度
						getlat1 = json.view.lat;
						getlng1 = json.view.lng;
						// Stored in SPUtils so the coordinates outlive this activity; the
						// navigation click below starts LocationGpsActivity with no extras.
						SPUtils.put(ctx, "getlat1", getlat1);
						SPUtils.put(ctx, "getlng1", getlng1);
						order_num.setText(json.view.oid);
						order_time.setText(json.view.addtime);
						order_cartype.setText(json.view.cartype);
						name.setText(json.view.consignee);
						tel_num.setText(json.view.phone);
						carnumber.setText(json.view.carpn);
						car_address.setText(json.view.address);
						car_beizhu.setText(json.view.beizhu);
						car_paytype.setText(json.view.paycode_msg);
						car_price.setText(json.view.price);
						car_yhprice.setText(json.view.yh_amount);
						car_totalprice.setText(json.view.amount);
						car_totalprice.setTextColor(Color.RED);
						break;
					// A confirmed order ends this screen: after the toast the user goes to
					// MainActivity and this activity finishes, so back does not return here.
					case sure:
						Toast_utils.showToast(ctx, json.msg);
						Intent intent1 = new Intent(DetailsActivity.this, MainActivity.class);
						startActivity(intent1);
						finish();
						break;
					default:
						break;
					}
				} else {
					Toast_utils.showToast(ctx, json.msg);
				}
			}
		};
		relat_gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailsActivity.this, LocationGpsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds the views and routes the back, confirm and cancel areas to onClick; it must run after
	 * setContentView, or findViewById finds nothing.
	 */
	private void initview() {
		order_num = (TextView) findViewById(R.id.order_num);
		order_time = (TextView) findViewById(R.id.order_time);
		order_cartype = (TextView) findViewById(R.id.order_cartype);
		name = (TextView) findViewById(R.id.name);
		tel_num = (TextView) findViewById(R.id.tel_num);
		carnumber = (TextView) findViewById(R.id.carnumber);
		car_address = (TextView) findViewById(R.id.car_address);
		car_beizhu = (TextView) findViewById(R.id.car_beizhu);
		car_paytype = (TextView) findViewById(R.id.car_paytype);
		car_price = (TextView) findViewById(R.id.car_price);
		car_yhprice = (TextView) findViewById(R.id.car_yhprice);
		car_totalprice = (TextView) findViewById(R.id.car_totalprice);
		quxaio_order = (TextView) findViewById(R.id.quxaio_order);
		// 导航;
		relat_gps = (RelativeLayout) findViewById(R.id.relat_gps);
		//返回按钮
		linear_button = (LinearLayout) findViewById(R.id.linear_button);
		//确认按钮
		rlt_button = (RelativeLayout) findViewById(R.id.rlt_button);
		//取消按钮
		Relat_cancel = (RelativeLayout) findViewById(R.id.Relat_cancel);
		linear_button.setOnClickListener(this);
		rlt_button.setOnClickListener(this);
		Relat_cancel.setOnClickListener(this);
	}
	/**
	 * Posts token and order_id to url, with intNum echoed in msg.what so handleMessage picks the
	 * matching branch. The token is read from SPUtils on each call and defaults to an empty
	 * string. A progress dialog covers the request and is hidden on both failure and success.
	 */
	private void gethttp(String getorderId2, String url, final int intNum) {
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("order_id", getorderId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Details>() {
					@Override
					public void onStart() {
						showProgressDialog("正在玩命加载中...", true);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideProgressDialog();
						Toast_utils.showToast(ctx, "联网失败");
					}
					@Override
					public void onSuccess(ResponseInfo<Details> arg0) {
						hideProgressDialog();
						Message msg = new Message();
						msg.obj = arg0.result;
						msg.what = intNum;
						handler.sendMessage(msg);
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_button:
			Intent intent = new Intent();
			intent.setClass(ctx, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		// Sends the confirm request with the same order id; its reply is handled by the sure
		// branch of the Handler.
		case R.id.rlt_button:
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 确定的接口
					String url_sure = "https://app.carservice.example/?m=vs1&c=order&a=qrorder";
					//开始请求网络
					gethttp(getorderId,url_sure,sure);
				}
			}).start();
			break;
		case R.id.Relat_cancel:
			// 取消的界面
			Intent intent2 = new Intent(this,DialogCancelActivity.class);
			intent2.putExtra("getorderId", getorderId);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

}
