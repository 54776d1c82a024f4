/*
 * Fetches the technician's QR code and shows it in an ImageView. onCreate builds the Handler and
 * then calls gethttp, which posts the stored login token to the QR endpoint and hands the raw
 * reply to the Handler. The Handler parses it as Ewm JSON and, on numeric code 200, joins baseurl
 * and qrcodeurl into the image URL for ImageLoader.
 */
package com.belrerix.KYDTechnician.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Ewm;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 二维码的显示界面
 */
public class EwmActivity extends BaseActivity {

	private ImageView img_ewm;
	private LinearLayout lin_backewm;
	private RequestParams params;
	private Handler handler;
	private Ewm json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ewm);
		lin_backewm = (LinearLayout) findViewById(R.id.lin_backewm);
		img_ewm = (ImageView) findViewById(R.id.img_ewm);
		// 处理网络返回的数据
		handler = new Handler() {
			private String msgInfo;
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				// Any exception while parsing or reading the reply, such as malformed JSON or a
				// null field, is caught and shown as a generic error toast.
				try {
					json = gson.fromJson(msgInfo, Ewm.class);
					// Code is compared here as a number, unlike the string "200" check in the
					// other activities.
					if (json.code == 200) {
						String url = json.baseurl+json.qrcodeurl;
						ImageLoader.getInstance().displayImage(url, img_ewm);
					} else {
						Toast_utils.showToast(EwmActivity.this, "信息获取失败");
					}
				} catch (Exception e) {
					Toast_utils.showToast(EwmActivity.this, "登录异常,请检查后重试");
				}
			}
		};
		// 点击当前界面
		lin_backewm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Called after the Handler is assigned, so onSuccess never posts to a null handler.
		gethttp();
	}

	/**
	 * 请求网络数据并设置
	 * 
	 */
	private void gethttp() {
		// A fresh HttpUtils per call; the only state shared with the Handler is the reply passed
		// through the Message.
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		String url = "https://app.carservice.example/?m=vs1&c=user&a=getqrcode";
		params = new RequestParams();
		params.addBodyParameter("token", tokens);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Ewm>() {
					@Override
					public void onStart() {
						showProgressDialog("正在玩命加载中...", true);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println(arg1);
						hideProgressDialog();
						Toast_utils.showToast(EwmActivity.this, "网络连接失败");
					}
					@Override
					public void onSuccess(ResponseInfo<Ewm> arg0) {
						hideProgressDialog();
						Message msg = Message.obtain();
						msg.obj = arg0.result;
						handler.sendMessage(msg);
					}
				});
	}

}
