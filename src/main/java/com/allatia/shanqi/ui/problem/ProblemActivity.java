package com.allatia.shanqi.ui.problem;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 问题反馈: the user describes a problem, with the bike number if it concerns one, and the report
 * is posted to the backend; its answer is shown, and a taken report closes the page.
 */
public class ProblemActivity extends BaseAppComActivity {

    private EditText contentEdit;
    private EditText bikeIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        contentEdit = (EditText) findViewById(R.id.etContent);
        bikeIdEdit = (EditText) findViewById(R.id.etBikeId);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(contentEdit.getText().toString().trim(), bikeIdEdit.getText().toString().trim());
            }
        });
    }

    private void submit(String content, String bikeId) {
        showLoading("正在提交");
        List<String> list = new ArrayList<>();
        list.add("userId=" + GlobalState.userId);
        list.add("token=" + GlobalState.token);
        list.add("content=" + content);
        list.add("bikeId=" + bikeId);
        String sign = "";
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.PROBLEM_URL)
                .addParams("userId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("content", content)
                .addParams("bikeId", bikeId)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                        ToastUtils.showShortRes(ProblemActivity.this, R.string.http_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(response);
                            ToastUtils.showShort(ProblemActivity.this, json.optString("resultMsg"));
                            if ("200".equals(json.getString("resultCode"))) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
