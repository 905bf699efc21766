/*
 * Shows a web page in a WebView, taking its url, header title and origin tag from the launching
 * Intent. initWebView sets an initial zoom from the screen width, enables JavaScript, blocks mixed
 * content on API 21 and later, and turns off caching. It loads the url only when its scheme is
 * http or https, and it keeps link navigation inside the WebView. A loading dialog appears on the
 * first partial progress report and is hidden when progress reaches 100. When the origin is
 * "advertising", leaving through the header back button or the back key opens MainActivity first.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.main.MainActivity;

public class GuideItemActivity extends BaseAppComActivity {
    String title;
    String from;
    String url;
    WebSettings webSettings;
    WebView webView;
    /**
     * Together these flags make showLoading and hideLoading each run at most once per activity
     * instance, even if later pages load.
     */
    private boolean loadingShown = false;
    private boolean loadingFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();
        // A missing extra gives null; isWebUrl then returns false and no page is loaded.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        from = intent.getStringExtra("from");
        initWebView();
    }

    private void initWebView() {
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(title);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();

        webView = (WebView) findViewById(R.id.webView);
        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);

        // The initial scale is a percentage chosen by width bucket. For example, a width of 540
        // fails the 650 test, passes 520, and gets 160. A width of 300 or less gets 100.
        if (width > 650) {
            webView.setInitialScale(190);
        } else if (width > 520) {
            webView.setInitialScale(160);
        } else if (width > 450) {
            webView.setInitialScale(140);
        } else if (width > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
        webSettings.setJavaScriptEnabled(true);

        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("advertising".equals(from)) {
                    startActivity(new Intent(GuideItemActivity.this, MainActivity.class));
                }

                finish();
            }
        });
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        }

        // 使网页不调用系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 加载进度提示
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress events repeat for each page. Because both flags stay true after their
                // first use, a later navigation shows no new loading dialog.
                if (newProgress == 100) {
                    if (!loadingFinished) {
                        hideLoading();
                        loadingFinished = true;
                    }
                } else {
                    if (!loadingShown) {
                        showLoading("正在加载中");
                        loadingShown = true;
                    }
                }
            }
        });
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only the "advertising" origin opens MainActivity on back, with a fade in place of the
        // default transition.
        if (!TextUtils.isEmpty(from) && "advertising".equals(from)) {
            startActivity(new Intent(GuideItemActivity.this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        finish();
    }
}
