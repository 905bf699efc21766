/*
 * Feedback form: the submit button passes the trimmed text of the two fields to submit, which
 * posts them with GlobalState.userId to PROBLEM_URL through HttpRequest. A loading indicator
 * covers the request, and each callback hides it first, then shows either the http_error string or
 * the server's resultMsg. Only a resultCode of "200" closes the page, so any other answer leaves
 * the typed text in place for another try.
 */
package com.allatia.shanqi.ui.problem;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.HttpRequest;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 问题反馈: the user describes a problem, with the bike number if it concerns one, and the report
 * is posted to the backend; its answer is shown, and a taken report closes the page.
 */
public class ProblemActivity extends BaseAppComActivity {

    /**
     * Looked up in onCreate and read on each submit click.
     */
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
                // Trimmed, so an entry of " A12 " is sent as "A12".
                submit(contentEdit.getText().toString().trim(), bikeIdEdit.getText().toString().trim());
            }
        });
    }

    private void submit(String content, String bikeId) {
        showLoading("正在提交");
        // All three keys go into every request; userId is read at submit time, not when the screen
        // opened.
        Map<String, String> params = new HashMap<>();
        params.put("userId", GlobalState.userId);
        params.put("content", content);
        params.put("bikeId", bikeId);
        new HttpRequest(ApiUrls.PROBLEM_URL, params)
                .execute(new HttpRequest.HttpCallback() {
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
                            // getString throws when resultCode is absent, and new JSONObject
                            // throws on a non-JSON body; the catch only prints the trace, so the
                            // page stays open with the loading hidden.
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
