/*
 * Shows a bundled HTML agreement in a WebView, with the header title taken from the title extra.
 * The from extra picks the asset: RECHARGE_AGREEMENT loads the recharge agreement and
 * User_Agreement loads the user agreement. If from is missing or empty, the WebView is left
 * unconfigured and blank. Any other value gets the WebView settings but loads no page.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

public class UserAgreementActivity extends BaseAppComActivity {
    String fromSource,title;
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        Intent intent=getIntent();
        title= intent.getStringExtra("title");
        // Both extras are read before initViews, which uses them.
        fromSource=intent.getStringExtra("from");
        initViews();
    }

    private void initViews() {
        TextView titleName= (TextView) findViewById(R.id.tvHeadTitle);
           // A missing title extra passes null, which TextView shows as empty text.
           titleName.setText(title);
        LinearLayout backName= (LinearLayout) findViewById(R.id.layoutLeft);
        backName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        if (!TextUtils.isEmpty(fromSource)) {
            if (fromSource.equals("RECHARGE_AGREEMENT")) {
                webView.loadUrl("file:///android_asset/recharge_agreement.html");
            } else if (fromSource.equals("User_Agreement")) {
                webView.loadUrl("file:///android_asset/shanqi_useragreement.html");
            }
            // Returning true tells the WebView this method handled the navigation, since loadUrl
            // has already started it in the same view.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                    //自己通过链接来控制加载的页面，在当前WebView中打开
                    view.loadUrl(url);
                    return true;
                }
            });
            // With the cache mode set on the next line, any cached copy is used even if stale, and
            // the network is used only when nothing is cached.
            webView.getSettings().setJavaScriptEnabled(true);// 允许执行JS
            //设置缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            });

        }
    }
}
