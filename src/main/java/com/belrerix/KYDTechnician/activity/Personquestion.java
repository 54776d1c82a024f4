/*
 * Shows a server-rendered common-questions page in a WebView. onCreate wires the back bar to
 * finish the activity and enables JavaScript with cache-first loading. It then loads the page with
 * the stored login token as a query parameter, keeps tapped links inside the WebView and ties load
 * progress to the base class's progress dialog.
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
 * 常见问题
 */
public class Personquestion extends BaseActivity {
    private LinearLayout lin_backquestion;

    private WebView webView_question;

    /**
     * 页面开始
     * @param savedInstanceState  参数
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features can't be added once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personquestion);
        lin_backquestion = (LinearLayout) findViewById(R.id.lin_backquestion);
        lin_backquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Personquestion.this.finish();
            }
        });
        webView_question = (WebView) findViewById(R.id.webView_question);
        WebSettings settings = webView_question.getSettings();
        settings.setJavaScriptEnabled(true);
        webView_question.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置 缓存模式
        String url = "https://app.tech-service.example/?m=vs1&c=user&a=getcjwt";
        // An empty stored token still loads the page, with an empty token parameter.
        String tokens = (String) SPUtils.get(this,"login_token","");
        webView_question.loadUrl(url+"&token="+tokens);
        webView_question.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {  // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
        webView_question.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress
            ) {
                // The dialog is shown again on each progress step under 100 and hidden only when a
                // load completes.
                if (newProgress == 100) {
                    hideProgressDialog();
                } else {
                    showProgressDialog("正在玩命加载中...", true);
                }
            }
        });
    }
}
