/*
 * Shows a server-rendered statistics page for the logged-in user in a WebView. onCreate wires the
 * back bar to finish the activity, enables JavaScript and cache-first loading, loads the page with
 * the stored login token as a query parameter, and lets load progress drive the base class's
 * progress dialog.
 */
package com.belrerix.KYDTechnician.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;

/**
 * 个人统计页面
 */
public class PersonCount extends BaseActivity {
    private LinearLayout lin_backcount;

    private WebView webView_count;

    /**
     * 页面开始
     * @param savedInstanceState  参数
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_person);
        webView_count = (WebView) findViewById(R.id.webView_count);
            lin_backcount = (LinearLayout) findViewById(R.id.lin_backcount);
            lin_backcount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PersonCount.this.finish();
                }
            });
        WebSettings settings = webView_count.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached copies of pages are used when present, even stale ones, and the network is used
        // only on a miss.
        webView_count.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置 缓存模式
        String url = "https://app.tech-service.example/?m=vs1&c=user&a=gettongji";
        // With nothing stored under login_token, the default argument is used and the token
        // parameter is sent empty.
        String tokens = (String) SPUtils.get(this,"login_token","");
        webView_count.loadUrl(url+"&token="+tokens);

        webView_count.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {  // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
        webView_count.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress
            ) {
                // Any progress below 100 shows the dialog again, so it reappears for each followed
                // link and hides only at full load.
                if (newProgress == 100) {
                    hideProgressDialog();
                } else {
                    showProgressDialog("正在玩命加载中...", true);
                }
            }
        });
    }

}
