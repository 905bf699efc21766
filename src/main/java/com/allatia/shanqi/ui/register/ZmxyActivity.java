/*
 * Opens the page given by the "url" extra in a WebView and watches the navigations the page starts
 * for a fixed callback address. When that address appears, the "params" and "sign" values are cut
 * out of it and posted to ApiUrls.zmxyUrl, together with the member id and token from GlobalState
 * and a signature over all four. A resultCode of "200" stores the returned zmCredit flag and
 * zmScore in GlobalState. Any other code, or a network error, shows a failure toast. The screen
 * closes after a success, a non-200 code or a network error.
 */
package com.allatia.shanqi.ui.register;

import okhttp3.Call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmxyActivity extends BaseAppComActivity {
    WebView webView;
    String url;
    String title;
    WebSettings webSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zmxy);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        initViews();
        FlashBikeApplication.getInstance().addActivity(this);
    }

    private void initViews(){
        ((TextView)findViewById(R.id.tvHeadTitle)).setText(title);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        webView = (WebView) findViewById(R.id.webView);

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);//允许web页面支持缩放

        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so the authorization page is never
        // served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ((LinearLayout)findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZmxyActivity.this.finish();
            }
        });
        // shouldOverrideUrlLoading is not called for a load started from code, so this first page
        // always opens. Only navigations the page makes afterwards reach the client set below.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                LogUtils.log("url",url);
                System.out.println(url);
                // Worked example: "...zmxy?params=abc&sign=xyz" split on "params=" gives
                // "abc&sign=xyz" at index 1, and splitting that on "&sign=" gives "abc" and "xyz".
                // The callback URL must contain "params=" followed later by "&sign=", or the array
                // index throws. Anything after the sign value stays part of zmSign. The values are
                // passed on exactly as they appear in the URL and are not decoded. Because true is
                // returned and the URL is never loaded, the callback page itself is not shown.
                if(url.contains("http://www.rideshare.example/zmxy?")){
                    String[] params = url.split("params=");
                    String[] appendParam = params[1].split("&sign=");
                    submitZmParams(appendParam[0],appendParam[1]);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.log("url1",url);

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Builds the four "key=value" strings in the same order as the form fields below, for
     * StrUtils.signParams. If signing throws UnsupportedEncodingException, sign stays an empty
     * string and the request is still sent with it.
     */
    private void submitZmParams(String zmParam, String zmSign){
        List<String> params = new ArrayList<String>();
        params.add("userId="+GlobalState.memberId);
        params.add("zmParam="+zmParam);
        params.add("zmSign="+zmSign);
        params.add("token="+GlobalState.token);

        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                //需要网络请求的地址
                .url(ApiUrls.zmxyUrl)
                //增加请求的参数
                .addParams("userId",GlobalState.memberId)
                .addParams("zmParam",zmParam)
                .addParams("zmSign",zmSign)
                .addParams("token",GlobalState.token)
                .addParams("sign",sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or HTTP failure reports the failure and closes the screen, so
                        // the user returns to the previous screen.
                        ToastUtils.showShort(ZmxyActivity.this,"授权失败");
                        ZmxyActivity.this.finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response,id);
                    }

                    // A JSONException, for a malformed body or a missing key, is only printed. In
                    // that case the screen stays open and no toast is shown.
                    public void handleResponse(String response, int id){
                        System.out.println(response);
                        try {
                            JSONObject totalObject = new JSONObject(response);
                            // resultContent is read only after resultCode is 200.
                            if("200".equals(totalObject.getString("resultCode"))){
                                JSONObject resultObject = totalObject.getJSONObject("resultContent");
                                String zmScore = resultObject.getString("zmScore");
                                // The "deposit" value is thrown away. getString still throws a
                                // JSONException if the key is missing, so the success path needs
                                // it to be present.
                                resultObject.getString("deposit");
                                GlobalState.zmCredit = resultObject.getBoolean("zmCredit");

                                // zmCredit is already stored when this runs. A zmScore that is not
                                // an integer string throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                GlobalState.zmScore = Integer.parseInt(zmScore);

                                ZmxyActivity.this.finish();

                            }else{
                                ToastUtils.showShort(ZmxyActivity.this,"授权失败");
                                ZmxyActivity.this.finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }


                })
        ;
    }


}
