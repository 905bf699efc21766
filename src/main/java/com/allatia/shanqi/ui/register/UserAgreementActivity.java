/*
 * Shows one of two bundled HTML agreements in a WebView, picking the asset from the "from" extra
 * and the header text from the "title" extra. onCreate reads both extras before initViews, because
 * the asset choice depends on them. Links clicked in the page open in the same view, and the left
 * header button closes the screen.
 */
package com.allatia.shanqi.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.ui.base.BaseAppComActivity;

public class UserAgreementActivity extends BaseAppComActivity {
    WebView webView;
    String title;
    String agreementFrom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        agreementFrom = intent.getStringExtra("from");
        initViews();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.tvHeadTitle)).setText(title);
        webView = (WebView) findViewById(R.id.webView);
        // A null "from" extra throws a NullPointerException here, and a value matching neither key
        // loads nothing, so the WebView stays blank.
        if(agreementFrom.equals("RECHARGE_AGREEMENT")){
            webView.loadUrl("file:///android_asset/recharge_agreement.html");
        }else if(agreementFrom.equals("User_Agreement")){
            webView.loadUrl("file:///android_asset/shanqi_useragreement.html");
        }

        // Loading the clicked URL in this same view and returning true keeps links from the
        // agreement page inside this screen rather than passing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, and
        // goes to the network only when there is none.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ((LinearLayout)findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementActivity.this.finish();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }
}
