/*
 * Voucher card top-up screen: it reads a phone number, card number and password, and only when all
 * three are non-empty sends them with the stored login token in a POST. The success callback hands
 * the response body to a Handler, which parses it into LeavePayBean, shows the server message, and
 * on code "200" opens DialogpayActivity without finishing this screen. A connection failure only
 * shows a toast.
 */
package com.belrerix.KYDTechnician.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.LeavePayBean;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CardPay extends BaseActivity implements View.OnClickListener{

	private LinearLayout linear_juanback;
	private EditText edit_phoneNum,edit_juamNum, edit_pwdNum;
	private TextView text_surejuanpay;
	private RequestParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juanpay);
		edit_phoneNum = (EditText)findViewById(R.id.edit_phoneNum);
		edit_juamNum = (EditText)findViewById(R.id.edit_juamNum);
		edit_pwdNum = (EditText)findViewById(R.id.edit_pwdNum);
		
		text_surejuanpay = (TextView)findViewById(R.id.text_surejuanpay);
		text_surejuanpay.setOnClickListener(this);
		
		linear_juanback = (LinearLayout)findViewById(R.id.linear_juanback);
		linear_juanback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_juanback:
			finish();
			break;
		case R.id.text_surejuanpay:
		String phoneNum = edit_phoneNum.getText().toString();
		String juamNum = edit_juamNum.getText().toString();
		String pwdNum = edit_pwdNum.getText().toString();
		// Any empty field stops here with a toast and no request is made.
		if(TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(juamNum)||TextUtils.isEmpty(pwdNum)){
			Toast_utils.showToast(this, "内容不能为空");
		}else{
			gethttp( phoneNum, juamNum, pwdNum);
		}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Created with the activity on the main thread; msg.obj is read as a JSON string, and the
	 * server msg is shown whatever the code.
	 */
	Handler handler = new Handler(){				
			private String msgInfo;
			
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				LeavePayBean json = gson.fromJson(msgInfo, LeavePayBean.class);
				
				if(json.code.equals("200")){
					Toast_utils.showToast(CardPay.this,json.msg);
					Intent intent = new Intent(CardPay.this,DialogpayActivity.class);
					startActivity(intent);
				}else{
					Toast_utils.showToast(CardPay.this,json.msg);
				}
			}
		};
	/**
	 * Body fields: token (saved login token, empty if absent), pn (card number), pwd (password)
	 * and phone.
	 */
	private void gethttp(String phoneNum, String juamNum, String pwdNum) {
		// 代金券支付	
		params = new RequestParams();
		String tokens  = (String) SPUtils.get(this, "login_token", "");
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("pn", juamNum);// 代金券卡号
		params.addBodyParameter("pwd", pwdNum);//  密码
		params.addBodyParameter("phone", phoneNum);//  手机号
		
		HttpUtils http = new HttpUtils();
		String url = "https://app.vendor.example/?m=vs1&c=user&a=chongzhi";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<LeavePayBean>() {

					// No progress dialog is shown, so a repeated tap can send another request
					// while one is pending.
					@Override
					public void onStart() {
						
					}
					@Override
					public void onSuccess(ResponseInfo<LeavePayBean> result) {
						Message msg = Message.obtain();
						msg.obj = result.result;
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast_utils.showToast(getApplicationContext(), "连接失败");
					}
				});
		
	}

}
