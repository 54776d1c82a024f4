/*
 * Changes the password: the button reads the old password and two new entries and posts them with
 * the stored login token, and the handler parses the reply as a User. On code "200" it opens a new
 * ChangeLogin and finishes; otherwise the user stays to retry, and the server message is shown in
 * both cases.
 */
package com.belrerix.KYDTechnician.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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

/**
 *
 * @Description 修改密码界面   ChangeLogins.java
 *
 */
public class ChangeLogins extends BaseActivity {

	/**
	 * Receives the raw reply on the main thread; the callback sets only obj, never what.
	 */
	private Handler handler;
	private RequestParams params;
	private LinearLayout lin_loginchangeback;
	private String pwdyuan, pwdnew, pwdAgain;
	private EditText change_pwdyuan, change_pwdnew, change_pwdAgain;
	private ImageButton imgbtn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_logins);
		lin_loginchangeback = (LinearLayout) findViewById(R.id.lin_loginchangeback);
		//初始化界面
		change_pwdyuan = (EditText) findViewById(R.id.change_pwdyuan);
		change_pwdnew = (EditText) findViewById(R.id.change_pwdnew);
		change_pwdAgain = (EditText) findViewById(R.id.change_pwdAgain);
		imgbtn_login = (ImageButton) findViewById(R.id.imgbtn_login);
		//初始化handler
		handler = new Handler() {
			private String msgInfo;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				User json = gson.fromJson(msgInfo, User.class);
				// 修改成功才回到个人信息界面，失败时留在本页重填
				if (json.code.equals("200")) {
					Intent intent = new Intent(ChangeLogins.this, ChangeLogin.class);
					startActivity(intent);
					finish();
				}
				Toast_utils.showToast(ChangeLogins.this, json.msg);
			}
		};
		//设置点击事件，提交修改密码请求
		imgbtn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gethttp();

			}
		});
		//设置点击事件，返回个人信息界面
		lin_loginchangeback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new ChangeLogin is started because ChangeLogin finishes itself when it opens
				// this screen, so there is no earlier instance to return to.
				Intent intent3 = new Intent(ChangeLogins.this, ChangeLogin.class);
				startActivity(intent3);
				finish();
			}
		});
	}

	/**
	 * Reads the three fields at click time and sends them as typed, with no local checks.
	 */
	private void gethttp() {
		//获取编辑框的密码
		pwdyuan = change_pwdyuan.getText().toString();
		pwdnew = change_pwdnew.getText().toString();
		pwdAgain = change_pwdAgain.getText().toString();
		params = new RequestParams();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("oldpass", pwdyuan);
		params.addBodyParameter("newpass1", pwdnew);
		params.addBodyParameter("newpass2", pwdAgain);
		HttpUtils http = new HttpUtils();
		String url = "https://app.service.example/?m=vs1&c=user&a=editpass";
		//发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<User>() {

					@Override
					public void onStart() {
						showProgressDialog("正在玩命加载中...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<User> result) {
						Message msg = Message.obtain();
						msg.obj = result.result;
						// msg.what stays at its default, which the handler ignores.
						handler.sendMessage(msg);
						hideProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast_utils.showToast(getApplicationContext(), "网络连接失败");
						hideProgressDialog();
					}
				});
	}

}
