/*
 * Splash screen that routes to the login or main screen. With auto-login off, which is the default
 * when the flag is unset, it waits three seconds and opens LoginActivity. Otherwise it posts the
 * saved username and password; a successful response reaches the handler three seconds later, is
 * parsed as User, and leads to MainActivity on code 200 or to LoginActivity otherwise. A request
 * failure goes straight to LoginActivity. onStop finishes the activity and clears pending handler
 * messages, so no queued jump runs after leaving.
 */
package com.belrerix.KYDTechnician;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.User;
import com.belrerix.KYDTechnician.activity.LoginActivity;
import com.belrerix.KYDTechnician.activity.MainActivity;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {

	private String userpwd;
	private String username;
	private RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		username=(String) SPUtils.get(this, "username", "");
		userpwd=(String) SPUtils.get(this, "userpwd", "");
		// Defaults to true, so with no saved flag the app skips auto-login.
		boolean isStopAutoLogin=(Boolean) SPUtils.get(this, "isStopAutoLogin", true);
		if (isStopAutoLogin) {//不自动登录,进入登录页
			// Message what 0 opens LoginActivity after 3000 ms.
			handler.sendEmptyMessageDelayed(0, 3000);
		} else {
		gethttp(username, userpwd);
		}
		Timer timer=new Timer();
	 TimerTask timeTask=new TimerTask() {
		
		@Override
		public void run() {
			
		}
	};
	timer.schedule(timeTask, 3000);
	}
	/**
	 * Built as a field on the thread creating the activity and bound to its Looper. what 0 means
	 * go to login, and what 1 carries the login response text.
	 */
	Handler handler=new Handler(){
		private String msgInfo;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent it = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
				break;
			case 1:
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				// Gson fills code, token, uid and the rest from matching JSON names.
				User json = gson.fromJson(msgInfo, User.class);
				setintent(json);
				break;
			default:
				break;
			}
			
		}
		private void setintent(User json) {
			// Only code "200" counts as a login; any other code sends the user to the login page.
			if (json.code.equals("200")) {	
				SPUtils.put(SplashActivity.this, "isFirstlogin", true);
				 SPUtils.put(SplashActivity.this, "isStopMusicService", false);//服务启动
				// The token is saved under login_token, which the order list reads for its
				// requests.
				SPUtils.put(SplashActivity.this, "login_token", json.token.toString());
				// Avatar paths and jpuid are written only when both baseurl and head_img are
				// non-empty; otherwise values saved earlier remain.
				if (!TextUtils.isEmpty(json.baseurl)&&!TextUtils.isEmpty(json.head_img)) {	
					SPUtils.put(SplashActivity.this, "head_baseurl", json.baseurl.toString());
					SPUtils.put(SplashActivity.this, "head_imgurl", json.head_img.toString());
					SPUtils.put(SplashActivity.this, "jpuid", String.valueOf(json.uid));
				}				
				Intent intent=new Intent();
				intent.setClass(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent it = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			}
			
		}
		
	};
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The splash is finished whenever it stops, and the delayed message is removed next so it
		// cannot start another activity afterwards.
		finish();
		// 已离开启动页：等待中的跳转不再进行
		handler.removeCallbacksAndMessages(null);
	}
private void gethttp(String username,String userpwd) {
	
	params =new RequestParams();
	// act is sent as pwd_login together with the saved credentials; each call builds fresh params.
	params.addBodyParameter("act", "pwd_login");
	params.addBodyParameter("username", username);
	params.addBodyParameter("password", userpwd);		
	HttpUtils http = new HttpUtils(3000);
	String url = "https://app.orderdesk.example/?m=vs1&c=user&a=login";
	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<User>() {
		@Override
		public void onStart() {		
			
		}
		@Override
		public void onSuccess(ResponseInfo<User> result) {
			Message msg=Message.obtain();
			// Stored as received; handleMessage casts it to String, so the body must arrive as
			// text.
			msg.obj=result.result;
			msg.what=1;
			// Because of the 3000 ms delay, the splash stays up for the request time plus three
			// seconds.
			handler.sendMessageDelayed(msg, 3000);
			}
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// On any request failure the user goes to the login page at once, with no delay.
			Toast_utils.showToast(SplashActivity.this, "网络连接不可用");
			Intent it = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	});
	
}
}
