/*
 * Collects a cancellation reason for an order and submits it. The order id arrives as the
 * "getorderId" Intent extra. Confirming with a non-empty reason posts token, order_id and intro to
 * the cancel endpoint, and the field Handler parses the reply as User JSON. On code "200" it
 * toasts and goes to MainActivity; otherwise it toasts the server message and closes, which shows
 * the calling screen again.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.User;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DialogCancelActivity extends Activity implements View.OnClickListener{

	private Button btn_sureDialog,btn_cancelDialogs;
	private EditText et_qxyy;
	private String getorderId;
	private RequestParams params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_qxdd);
		btn_sureDialog = (Button) findViewById(R.id.btn_sureDialogs);
		btn_sureDialog.setOnClickListener(this);
		btn_cancelDialogs = (Button) findViewById(R.id.btn_cancelDialogs);
		btn_cancelDialogs.setOnClickListener(this);
		et_qxyy = (EditText) findViewById(R.id.et_qxyy);
		Intent intent = getIntent();
		getorderId = intent.getStringExtra("getorderId");
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dismissing shows the same reason-required hint as an empty submit and closes without
		// sending any request.
		case R.id.btn_cancelDialogs:
			Toast_utils.showToast(this, "填写取消订单原因后才可以取消");
			finish();
			break;
		case R.id.btn_sureDialogs:
			String url_cancel = "https://app.carservice.example/?m=vs1&c=order&a=cancelorder";
			// 拿到用户输入的信息
			String intro = et_qxyy.getText().toString();
			// An empty reason keeps the dialog open and sends nothing; whitespace-only text has
			// non-zero length and is still submitted.
			if (TextUtils.isEmpty(intro)) {
				Toast_utils.showToast(this, "填写取消订单原因后才可以取消");
				break;
			}
			gethttp(getorderId,url_cancel,intro);
			break;

		default:
			break;
		}
		
	}

	/**
	 * No progress dialog is shown here, and a failure only toasts, so the dialog stays open for
	 * another try.
	 */
	private void gethttp(String getorderId2, String url, String intro) {
		params = new RequestParams();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params.addBodyParameter("token",tokens);
		params.addBodyParameter("order_id", getorderId2);
		params.addBodyParameter("intro", intro);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<User>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast_utils.showToast(getApplicationContext(), "网络连接失败");
			}
			@Override
			public void onSuccess(ResponseInfo<User> arg0) {
				Message msg = Message.obtain();
				msg.obj = arg0.result;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Created as a field initializer, so it exists before any request can complete; handleMessage
	 * reads msg.obj as the JSON body.
	 */
	Handler handler = new Handler(){
		private String msgInfo;
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			msgInfo = (String) msg.obj;
			Gson gson = new Gson();
			User json = gson.fromJson(msgInfo, User.class);
			if (json.code.equals("200")) {
				Toast_utils.showToast(DialogCancelActivity.this, json.msg);
				Intent intent = new Intent(DialogCancelActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				Toast_utils.showToast(DialogCancelActivity.this, json.msg);
				finish();
			}
			
		}
	};
}
