package com.allatia.shanqi.mvp.presenter;

import android.content.Context;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.base.BasePresenter;
import com.allatia.shanqi.mvp.contract.ExtractDepositContract;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取押金: posts the deposit refund with the reason the user gave (the wallet's refund endpoint)
 * and tells the screen how it ended.
 */
public class ExtractDepositPresenter extends BasePresenter<ExtractDepositContract.IView> {

    private final Context context;

    public ExtractDepositPresenter(Context context) {
        this.context = context;
    }

    public void applyRefund(String reason) {
        List<String> params = new ArrayList<String>();
        params.add("memberId=" + GlobalState.userId);
        params.add("reason=" + reason);
        params.add("token=" + GlobalState.token);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.getRefundDepositUrl)
                .addParams("memberId", GlobalState.userId)
                .addParams("reason", reason)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(context, R.string.http_error);
                finished(false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("押金退还", "" + response);
                boolean refunded = false;
                try {
                    JSONObject object = new JSONObject(response);
                    refunded = "200".equals(object.getString("resultCode"));
                    ToastUtils.showShort(context, object.getString("resultMsg"));
                    if (refunded) {
                        // Same local state as the wallet's own refund: no deposit paid any more.
                        GlobalState.isLogin = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finished(refunded);
            }
        });
    }

    private void finished(boolean refunded) {
        if (getView() != null) {
            getView().onRefundResult(refunded);
        }
    }
}
