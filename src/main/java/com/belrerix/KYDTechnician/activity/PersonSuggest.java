/*
 * Lets the logged-in user submit feedback text. Tapping the submit text posts the EditText
 * contents with the stored login token to the server. On success the response string goes through
 * a Handler, which parses it with Gson into a User, toasts its msg field and closes the screen. A
 * network failure only shows a toast and leaves the screen open so the text can be sent again. The
 * back bar closes the screen without sending.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 用户反馈界面
 */
public class PersonSuggest extends Activity{
    private LinearLayout lin_backsuggest;

    private TextView text_setsuggest;

    private EditText edittext_sub;

    /**
     * 申请网络请求参数
     */
    private RequestParams params;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_suggest);
        lin_backsuggest = (LinearLayout) findViewById(R.id.lin_backsuggest);
        text_setsuggest = (TextView) findViewById(R.id.text_setsuggest);
        edittext_sub = (EditText) findViewById(R.id.edittext_sub);

        // Built before the click listeners are wired, so a response arriving later always finds it
        // set. It runs on the thread that created it, the main thread in onCreate, so toasting and
        // finishing from here is allowed.
        handler = new Handler() {
            private String msgInfo;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msgInfo = (String) msg.obj;
                Gson gson = new Gson();
                User json = gson.fromJson(msgInfo, User.class);
                // The toast shows the server's msg, and the screen finishes whatever code the
                // response carries.
                Toast_utils.showToast(PersonSuggest.this,json.msg);
             PersonSuggest.this.finish();
            }
        };
        text_setsuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The text is sent as typed, including empty input.
               String edittextsub = edittext_sub.getText().toString();
                gethttp(edittextsub);
            }
        });
        lin_backsuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonSuggest.this.finish();
            }
        });
    }

    /**
     * 网络请求 用户反馈接口
     * @param suggests 内容
     */
    private void gethttp(String suggests) {
        // A fresh parameter set is built on each call, so repeated taps never carry over earlier
        // values.
        params = new RequestParams();
        String tokens = (String) SPUtils.get(this,"login_token","");
        params.addBodyParameter("token",tokens);
        params.addBodyParameter("content",suggests);
        HttpUtils http = new HttpUtils();
        String url = "https://app.tech-service.example/?m=vs1&c=user&a=tsjy";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<User>() {

                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(ResponseInfo<User> result) {
                        // Message.obtain takes a pooled message; the raw result rides in obj for
                        // handleMessage to parse.
                        Message msg = Message.obtain();
                        msg.obj = result.result;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast_utils.showToast(getApplicationContext(),"网络连接失败");
                    }
                });
    }

}
