/*
 * Unlock-by-scan screen: handleDecode turns the scanned text into a bike number, starts the unlock
 * progress bar and posts a signed unlock request tagged UNLOCK. Both callbacks run stopProgress
 * first, which hides the bar and clears AppConfig.unlockMode, and then report the outcome as a
 * toast. handleDecode relies on onCreate having found the progress bar.
 */
package com.allatia.zxing;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.SoundPlayer;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.widget.HorizontalProgressBar;
import com.allatia.shanqi.model.config.AppConfig;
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
 * 扫码开锁. The camera is a device and is not rebuilt: the QR text of a bike enters through
 * handleDecode(String), where the decoder would deliver it. The bike number ("sid=" in the text)
 * is unlocked on the backend; on success the riding order is left in GlobalState for the main
 * screen's onResume (orderStatus, orderSn, bikeId) and this screen closes.
 */
public class CaptureActivity extends BaseAppComActivity {

    /**
     * Found in onCreate; shown while an unlock request is pending and hidden again by
     * stopProgress.
     */
    private HorizontalProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (HorizontalProgressBar) findViewById(R.id.unlockProgress);
    }

    /** The decoded QR text; a text that names no bike is refused without a request. */
    public void handleDecode(String text) {
        final String uid = StrUtils.extractSid(text);
        if ("".equals(uid)) {
            ToastUtils.showShort(this, "扫描的二维码错误");
            return;
        }
        // Set only after the bike number check, so a refused scan leaves unlockMode and the bar
        // untouched; stopProgress is the only place here that clears it.
        AppConfig.unlockMode = true;
        progressBar.setVisibility(View.VISIBLE);
        // Animates toward 99 over 6000 ms; stopProgress halts it wherever it has reached when the
        // answer arrives.
        progressBar.setProgressWithDuration(99, 6000);
        // The signed pairs are the same three values, in the order uid, userId, token, that are
        // posted next to sign.
        List<String> list = new ArrayList<>();
        list.add("uid=" + uid);
        list.add("userId=" + GlobalState.userId);
        list.add("token=" + GlobalState.token);
        String sign = "";
        // If signParams throws, only the trace is printed, and the request still goes out with
        // sign at its initial value.
        try {
            sign = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Cancels any request still tagged UNLOCK before sending this one under the same tag, so a
        // second scan replaces the first.
        OkHttpUtils.getInstance().cancelTag("UNLOCK");
        OkHttpUtils.post().url(ApiUrls.UNLOCK_URL).tag("UNLOCK")
                .addParams("uid", uid)
                .addParams("userId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        stopProgress();
                        ToastUtils.showShortRes(CaptureActivity.this, R.string.http_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgress();
                        try {
                            JSONObject json = new JSONObject(response);
                            ToastUtils.showShort(CaptureActivity.this, json.optString("resultMsg"));
                            if ("200".equals(json.getString("resultCode"))) {
                                // getJSONObject throws when resultContent is missing; the catch
                                // then skips every GlobalState write and the screen stays open.
                                JSONObject content = json.getJSONObject("resultContent");
                                GlobalState.orderSn = content.optString("sn");
                                // The server's uid wins; without it, the scanned number is kept.
                                GlobalState.bikeId = content.optString("uid", uid);
                                GlobalState.orderStatus = "cycling";
                                SoundPlayer.getInstance().playUnlockCar();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Called first in both callbacks, even for a body whose JSON fails to parse, so the bar is
     * hidden once either callback runs.
     */
    private void stopProgress() {
        progressBar.stop();
        progressBar.setVisibility(View.GONE);
        AppConfig.unlockMode = false;
    }
}
