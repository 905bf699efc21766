/*
 * Shows the test layout and, on create, sends a single HttpRequest to ApiUrls.TEST_URL with one
 * fixed parameter, then logs either an error marker or the response text.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.HttpRequest;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TestActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Map<String,String> params = new HashMap<>();
        params.put("zz","sss");
        // The callback only logs; nothing is shown on screen in either case.
        new HttpRequest(ApiUrls.TEST_URL,params).execute(new HttpRequest.HttpCallback() {
            @Override public void onError(Call call, Exception e, int id) {
                LogUtils.log("baocuo","");
            }

            @Override public void onResponse(String response, int id) {
                // Concatenating with an empty string makes a null response print as the text null.
                LogUtils.log("zidingyi",response+"");
            }
        });
    }
}
