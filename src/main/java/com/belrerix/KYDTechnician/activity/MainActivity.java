/*
 * Hosts the orders, money and person tabs as fragments swapped into fl_main by a RadioGroup, with
 * orders shown first. onCreate reads the installed versionName and posts the stored login token to
 * the version endpoint. It also registers the stored uid as a JPush tag. The version reply goes
 * through handler: when the server's version string differs from the installed one, a dialog
 * offers to download the APK. The downloaded file is opened for install only if its package name
 * and signatures match this app. Pressing back twice within 2 seconds exits through
 * ActivityStackUtils.
 */
package com.belrerix.KYDTechnician.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.VersionBean;
import com.belrerix.KYDTechnician.Fragement.MoneyFragment;
import com.belrerix.KYDTechnician.Fragement.OrderFragment;
import com.belrerix.KYDTechnician.Fragement.PersonFragment;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.ActivityStackUtils;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {

    private RadioGroup main_radio;
    private FrameLayout fl_main;
    private FragmentManager fm;
    private RadioButton rb_money, rb_order, rb_person;
    private OrderFragment fgOrder;
    private MoneyFragment fgMoney;
    private PersonFragment fgPerson;
    /**
     * Download URL set by handler from a 200 version reply and read by downloadUpdateApk; it is
     * null until such a reply arrives.
     */
    private String geturl = null;
    /**
     * Filled in onCreate before gethttp, so the handler's comparison has a value; it stays null if
     * the package lookup throws.
     */
    private String versionName;
    private AlertDialog adb;
    private RequestParams params;
    /**
     * Static and volatile because the Timer thread resets it while back presses set it on the UI
     * thread.
     */
    private static volatile Boolean isExit = false;
    private Timer tExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version check is sent before JPush is set up and before the tabs are built.
        gethttp();

        /**
         * 设置极光推送标签
         */
        String uid = (String) SPUtils.get(getApplicationContext(), "jpuid", "");
        Set<String> tags = new HashSet<String>();
        tags.add(uid);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Registers only the tag set holding the uid; the callback result is not used.
        JPushInterface.setAliasAndTags(getApplicationContext(), null, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
            }
        });
        tags.clear();
        inits();
    }

    Handler handler = new Handler() {
        private String msgInfo;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msgInfo = (String) msg.obj;
            Gson gson = new Gson();
            // msg.obj is the reply turned into a string by gethttp and parsed again here; only
            // code 200 leads to a version check.
            VersionBean json = gson.fromJson(msgInfo, VersionBean.class);
            if (json.code == 200) {
                geturl = json.version.url;
                String getversion1 = json.version.version;
                // This is a string inequality, not an ordering, so an installed "1.2" against a
                // server "1.1" still shows the update dialog.
                if (!getversion1.equals(versionName)) {
                    showUpdateDialog();
                }
            }
        }
    };

    private void showUpdateDialog() {
        adb = new AlertDialog.Builder(this).create();

        View view = View.inflate(this, R.layout.dialog_common, null);
        // The left text acts as confirm and starts the download; the right text cancels the
        // dialog.
        TextView dialog_tv_sure = (TextView) view.findViewById(R.id.dialog_tv_left);
        TextView dialog_tv_cancel = (TextView) view.findViewById(R.id.dialog_tv_right);
        TextView dialog_tv_content = (TextView) view.findViewById(R.id.dialog_tv_content);
        dialog_tv_content.setText("温馨提示您有新版本需要更新");

        dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adb.cancel();
            }
        });
        dialog_tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadUpdateApk();
            }
        });
        // Zero spacing lets the inflated layout fill the dialog frame.
        adb.setView(view, 0, 0, 0, 0);
        adb.show();
    }

    /**
     * 下载新版本，并且更新
     */
    protected void downloadUpdateApk() {
        // The dialog is closed before the download starts, so a second tap cannot start another
        // download.
        adb.cancel();
        HttpUtils httpUtils = new HttpUtils();

        String target = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/com.belrerix.KYDTechnician.apk";
        httpUtils.download(geturl, target, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File apkFile = responseInfo.result;
                // A missing file or one failing the signature check is deleted and reported as a
                // failed download instead of being installed.
                if (apkFile == null || !isSignedAsThisApp(apkFile)) {
                    if (apkFile != null) {
                        apkFile.delete();
                    }
                    Toast_utils.showToast(getApplicationContext(), "下载失败");
                    return;
                }

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                // Opens the file with the package-archive MIME type so the system installer
                // handles it; request code 88 is passed with it.
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                startActivityForResult(intent, 88);
                Toast_utils.showToast(getApplicationContext(),
                        "程序正在后台下载中,下载成功后会提示您安装");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast_utils.showToast(getApplicationContext(), "下载失败");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });

    }

    /**
     * Returns false if the archive cannot be read, carries no signatures, or has a different
     * package name. Otherwise Arrays.equals requires the same number of signatures, in the same
     * order and equal one by one, as the installed app's. A NameNotFoundException also yields
     * false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && own.length > 0 && Arrays.equals(archive.signatures, own);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void inits() {
        main_radio = (RadioGroup) findViewById(R.id.main_radio);
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        rb_money = (RadioButton) findViewById(R.id.rb_money);
        rb_order = (RadioButton) findViewById(R.id.rb_order);

        rb_person = (RadioButton) findViewById(R.id.rb_person);

        fm = getSupportFragmentManager();
        // 设置默认显示
        main_radio.check(rb_order.getId());
        if (fgOrder == null) {
            fgOrder = new OrderFragment();
            setSelect(fgOrder);
        }
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change uses a new transaction; the fragments are kept in fields, so
                // returning to a tab reuses the same instance.
                FragmentTransaction transaction = fm.beginTransaction();
                switch (checkedId) {
                    case R.id.rb_order:
                        if (fgOrder == null) {
                            fgOrder = new OrderFragment();
                        }
                        transaction.replace(R.id.fl_main, fgOrder);
                        break;
                    case R.id.rb_money:
                        if (fgMoney == null) {
                            fgMoney = new MoneyFragment();
                        }
                        transaction.replace(R.id.fl_main, fgMoney);

                        break;
                    case R.id.rb_person:
                        if (fgPerson == null) {
                            fgPerson = new PersonFragment();
                        }
                        transaction.replace(R.id.fl_main, fgPerson);
                        break;

                    default:
                        break;
                }
                transaction.commit();
            }
        });
    }

    /**
     * Replaces the container with the fgOrder field, not the parameter; at its one call they are
     * the same instance.
     */
    private void setSelect(OrderFragment orderFragment) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_main, fgOrder);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        exitBy2Click(); // 调用双击退出函数
    }

    /**
     * The first press sets isExit and starts a 2000 ms timer that clears it; a press while it is
     * set exits the app. A second press 1.5 s after the first exits, while one at 2.5 s only shows
     * the toast again.
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the timer thread after this single run.
                    tExit.cancel(); // 本次任务执行完即结束定时器线程
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            ActivityStackUtils.getInstance().exitApp();
        }
    }

    private void gethttp() {

        params = new RequestParams();
        // The token saved at login under "login_token", or an empty string if none was stored.
        String tokens = (String) SPUtils.get(this, "login_token", "");
        params.addBodyParameter("token", tokens);
        HttpUtils http = new HttpUtils(5000);
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example/?m=vs1&c=public&a=version",
                params,
                new RequestCallBack<VersionBean>() {

                    @Override
                    public void onStart() {
                        showProgressDialog("正在玩命加载中...", true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<VersionBean> result) {
                        hideProgressDialog();
                        Message msg = Message.obtain();
                        // No what code is set; the handler does not check it and parses every
                        // message as a version reply.
                        msg.obj = String.valueOf(result.result);

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideProgressDialog();
                        Toast_utils.showToast(MainActivity.this, "请检查您的网络连接");
                    }
                });
    }


}
