/*
 * Signs a user in with a phone number and password, and on success saves the session in shared
 * preferences and opens MainActivity. gethttp posts the two fields to the login endpoint. Its
 * callback forwards the response to the Handler as SETDATA, and the Handler parses it with Gson.
 * Only a "200" code writes the token, the credentials, the uid and the avatar URLs, and adds the
 * name to the saved account set. showusername copies that set into msgList behind a code-built
 * ListView. The username button sends SHOWNAME to the same Handler, which toggles that list in a
 * drop-down PopupWindow. init has to run after setContentView because it looks up views, and
 * showusername must create listView before any SHOWNAME message arrives.
 */
package com.belrerix.KYDTechnician.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.User;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.NetUtils;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton imgbtn_pwd;
    private ImageButton imgbtn_username;

    private ImageButton imgbtn_login;
    /**
     * True while the password is shown as plain text; showOrHidePassword switches the field and
     * then flips this flag.
     */
    private boolean mbDisplayFlg = false;

    private EditText username;
    private EditText password;
    /**
     * Message codes for handler: SHOWNAME toggles the drop-down and carries no object, and SETDATA
     * carries the login response.
     */
    private static final int SHOWNAME = 0;
    private static final int SETDATA = 1;
    private RequestParams params;
    private String getname;
    private String getpwd;
    /**
     * Saved login names read from preferences; showusername, the success branch of SETDATA and the
     * row delete icon in MyAdapter all use this one field.
     */
    private Set<String> accounts;
    /**
     * List copy of accounts in the set's iteration order; adapter rows and item clicks index into
     * it by position.
     */
    private List<String> msgList;
    private ListView listView;
    private Handler handler;
    private Context ctx;
    /**
     * Built lazily on the first SHOWNAME message, so it stays null until the username button is
     * pressed.
     */
    private PopupWindow popWindow;
    private MyAdapter adapter;
    private RelativeLayout relat_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ctx = this;
        init();
    }

    private void init() {
        relat_name = (RelativeLayout) findViewById(R.id.relat_name);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        imgbtn_pwd = (ImageButton) findViewById(R.id.imgbtn_pwd);
        imgbtn_username = (ImageButton) findViewById(R.id.imgbtn_username);
        imgbtn_login = (ImageButton) findViewById(R.id.imgbtn_login);

        imgbtn_username.setOnClickListener(this);
        imgbtn_pwd.setOnClickListener(this);
        imgbtn_login.setOnClickListener(this);

        // Runs before the handler is built; it creates listView, which the SHOWNAME case later
        // sets as the popup's content.
        showusername();
        handler = new Handler() {
            private String msgInfo;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // For SHOWNAME, obj is null because the message is empty, so msgInfo is only used
                // in the SETDATA case.
                msgInfo = (String) msg.obj;
                Gson gson = new Gson();

                switch (msg.what) {
                    case SHOWNAME:
                        if (popWindow == null) {
                            popWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.list_item, null),
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Width and height come from the laid-out views when the popup is
                            // first built, three username rows tall; later size changes are not
                            // picked up.
                            popWindow.setWidth(relat_name.getWidth());
                            popWindow.setHeight(username.getHeight() * 3);
                            popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_background));
                            popWindow.setContentView(listView);
                            // With a background drawable set and focus enabled, a tap outside the
                            // popup also closes it; the isShowing check below handles a second
                            // press on the button.
                            popWindow.setFocusable(true);
                        }
                        if (popWindow.isShowing()) {
                            // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                            popWindow.dismiss();
                        } else {
                            // 显示窗口
                            popWindow.showAsDropDown(relat_name, 0, 0);
                        }
                        break;
                    case SETDATA:
                        // A login counts as successful only when code is exactly the string "200";
                        // any other code shows the server's msg instead.
                        User json = gson.fromJson(msgInfo, User.class);
                        if (json.code.equals("200")) {
                            SPUtils.put(ctx, "isFirstlogin", true);
                            SPUtils.put(ctx, "isStopMusicService", false);
                            SPUtils.put(ctx, "login_token", json.token.toString());
                            // The trimmed username and password are stored here, although gethttp
                            // sent the untrimmed text.
                            SPUtils.put(ctx, "username", username.getText().toString().trim());
                            SPUtils.put(ctx, "userpwd", password.getText().toString().trim());
                            SPUtils.put(ctx, "isStopAutoLogin", false);
                            SPUtils.put(ctx, "jpuid", String.valueOf(json.uid));

                            // Avatar keys are written only when both values are non-empty, so
                            // values from an earlier login stay in place otherwise.
                            if (!TextUtils.isEmpty(json.baseurl) && !TextUtils.isEmpty(json.head_img)) {
                                SPUtils.put(ctx, "head_baseurl", json.baseurl.toString());
                                SPUtils.put(ctx, "head_imgurl", json.head_img.toString());
                            }
                            /**
                             * 接下来处理登录名:确保登录名没有重复保存
                             */
                            accounts = SPUtils.getUserAccounts(LoginActivity.this);
                            // getUserAccounts can return null when nothing has been saved yet, so
                            // a new set is started with just this name.
                            if (accounts != null) {
                                accounts.add(username.getText().toString().trim());
                                SPUtils.saveUserAccounts(accounts, LoginActivity.this);
                            } else {
                                Set<String> set = new HashSet<String>();
                                set.add(username.getText().toString().trim());
                                SPUtils.saveUserAccounts(set, LoginActivity.this);
                            }
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so pressing
                            // back in MainActivity does not return here.
                            finish();
                        } else {
                            Toast_utils.showToast(ctx, json.msg);

                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_login:

                // The emptiness checks use the raw text, so a value made only of spaces passes and
                // is sent.
                if (TextUtils.isEmpty(username.getText().toString())) {
                    Toast_utils.showToast(ctx, "手机号不能为空");
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    Toast_utils.showToast(ctx, "密码不能为空");
                } else {
                    //判断网络
                    if (NetUtils.isConnected(ctx)) {
                        // The request is only sent when NetUtils reports a connection; otherwise
                        // the user gets a toast and nothing is posted.
                        gethttp();
                    } else {
                        Toast_utils.showToast(ctx, "网络连接错误");
                    }
                }
                break;
            case R.id.imgbtn_username:
                /**
                 * 先把键盘隐藏
                 *
                 */
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        LoginActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                handler.sendEmptyMessageDelayed(SHOWNAME, 170);
                break;
            case R.id.imgbtn_pwd:

                showOrHidePassword();
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty account set leaves msgList empty, and the drop-down then shows no rows.
     */
    private void showusername() {


        accounts = SPUtils.getUserAccounts(this);
        msgList = new ArrayList<String>();
        /** 判断一下，当空的时候 */
        if (accounts != null) {
            if (accounts.size() > 0) {
                for (String content : accounts) {
                    msgList.add(content);
                }
            }
        }
        // The ListView is built in code once and reused as the popup content every time the popup
        // is shown.
        listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.white2);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes msgList directly, because the adapter shows that list one row
                // per entry.
                username.setText(msgList.get(position));
                popWindow.dismiss();
            }
        });
    }

    /**
     * The popup is dismissed and cleared only if it is showing at destroy time.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }
    }

    /**
     * Backed by msgList; getCount, getItem and getView all read the current list, so removing
     * entries and calling notifyDataSetChanged is enough to redraw.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // Reuses the recycled row view when one is given, and inflates a new one only
                // otherwise.
                view = getLayoutInflater().inflate(R.layout.list_item, null);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(R.id.tv_list_item);
            text.setText(msgList.get(position));
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            // The delete listener is reset on every bind, so it captures the position of the row
            // currently shown rather than a stale one.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is removed from the set, which is then saved, and afterwards from
                    // msgList; with list [a, b, c], tapping delete on row 1 saves the set without
                    // b and redraws as [a, c].
                    accounts.remove(msgList.get(position));
                    SPUtils.saveUserAccounts(accounts, LoginActivity.this);
                    msgList.remove(position);
                    notifyDataSetChanged();
                }
            });

            return view;
        }


    }


    /**
     * Switches between plain and masked display based on the current flag, then flips the flag for
     * the next press.
     */
    private void showOrHidePassword() {

        if (!mbDisplayFlg) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mbDisplayFlg = !mbDisplayFlg;


    }


    /**
     * Sends the raw field text with act=pwd_login over POST, using a connection timeout of 5000
     * ms.
     */
    private void gethttp() {
        getname = username.getText().toString();
        getpwd = password.getText().toString();
        params = new RequestParams();

        params.addBodyParameter("act", "pwd_login");
        params.addBodyParameter("username", getname);
        params.addBodyParameter("password", getpwd);

        HttpUtils http = new HttpUtils(5000);
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example/?m=vs1&c=user&a=login",
                params,
                new RequestCallBack<User>() {

                    @Override
                    public void onStart() {
                        // The progress dialog shown here is hidden in both onSuccess and
                        // onFailure.
                        showProgressDialog("正在玩命加载中...", true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<User> result) {
                        hideProgressDialog();
                        // The response is handed to handler as SETDATA; parsing and all preference
                        // writes happen in handleMessage, not in this callback.
                        Message msg = Message.obtain();
                        msg.obj = result.result;
                        msg.what = SETDATA;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideProgressDialog();
                        Toast_utils.showToast(ctx, "请检查您的网络连接");
                    }
                });
    }


}
