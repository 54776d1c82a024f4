/*
 * Shows an amount fetched from the user getmoney endpoint and offers three areas that open payment
 * screens. initViews builds the view, wires the clicks and creates the handler, then makes the
 * first request. onResume requests again, so the amount is reloaded each time the fragment
 * resumes. The response goes through handler, which parses it as LeavePayBean and writes its money
 * field into text_pay.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.LeavePayBean;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.CardPay;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.activity.LeavePay;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MoneyFragment extends BaseFragment implements View.OnClickListener {

	private TextView text_pay;
	private Handler handler;
	/**
	 * Replaced on every gethttp call, so it only ever holds the latest request's token.
	 */
	private RequestParams params;
	private Button pay_bar;

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.frag_money, null);
		RelativeLayout relat_leavePay = (RelativeLayout) view.findViewById(R.id.relat_leavePay);
		RelativeLayout relat_juanPay = (RelativeLayout) view.findViewById(R.id.relat_juanPay);
		pay_bar = (Button) view.findViewById(R.id.pay_bar);
		text_pay = (TextView) view.findViewById(R.id.text_pay);
		relat_leavePay.setOnClickListener(this);
		relat_juanPay.setOnClickListener(this);
		pay_bar.setOnClickListener(this);
		pay_bar.setOnClickListener(this);
		// Must be assigned before gethttp runs, because the success callback posts straight to
		// this field.
		handler= new Handler(){
			private String msgInfo;
			private LeavePayBean json;
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				json =  gson.fromJson(msgInfo, LeavePayBean.class);
				
				// String.valueOf renders the parsed money value as the label text.
				String money = String.valueOf(json.money);
				text_pay.setText(money);
 			}
			
		};
		gethttp();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		gethttp();
	}
	
	@Override
	public void onClick(View v) {
		// Each clickable area opens one activity: pay_bar opens EwmActivity, relat_leavePay opens
		// LeavePay and relat_juanPay opens CardPay.
		switch (v.getId()) {
		case R.id.pay_bar:
			Intent intent2 = new Intent(getActivity(),EwmActivity.class);
			startActivity(intent2);
			break;
		case R.id.relat_leavePay:
			Intent intent = new Intent(getActivity(),LeavePay.class);
			startActivity(intent);
			break;
		case R.id.relat_juanPay:
			Intent intent1 = new Intent(getActivity(),CardPay.class);
			startActivity(intent1);
			break;
		}
		
	}

	/**
	 * Sends the request directly from the calling thread with no extra thread. The progress dialog
	 * is shown at start and hidden on either outcome, and a failure leaves the previous amount on
	 * screen with only a toast.
	 */
	private void gethttp() {
		params = new RequestParams();
		String tokens = (String) SPUtils
				.get(mActivity, "login_token", "");
		params.addBodyParameter("token", tokens);
		HttpUtils http = new HttpUtils();
		String url = "https://api.example/?m=vs1&c=user&a=getmoney";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<LeavePayBean>() {
			@Override
			public void onStart() {
				showProgressDialog(mActivity, "正在为您获取最新余额中...");
			}
			
			@Override
			public void onSuccess(ResponseInfo<LeavePayBean> result) {
				hideProgressDialog();
				Message msg = Message.obtain();
				msg.obj = result.result;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(HttpException arg0,
					String arg1) {
				hideProgressDialog();
				Toast_utils.showToast(mActivity,"网络连接失败");
			}
		});
		
	}

	
	
}
