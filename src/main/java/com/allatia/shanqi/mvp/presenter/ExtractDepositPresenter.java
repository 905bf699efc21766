/*
 * Sends a deposit refund request carrying the reason the user gave. It posts GlobalState.userId
 * under the key memberId, together with the reason, to the refund URL. On a "200" reply it clears
 * GlobalState.isDeposit. Network failure and reply both end in finished, which reports the outcome
 * to the view if it is still attached, while the stored context shows toasts.
 */
package com.allatia.shanqi.mvp.presenter;

import android.content.Context;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.HttpRequest;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.base.BasePresenter;
import com.allatia.shanqi.mvp.contract.ExtractDepositContract;

import java.util.HashMap;
import java.util.Map;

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
        Map<String, String> params = new HashMap<String, String>();
        // The key is memberId, but the value is GlobalState.userId, not GlobalState.memberId.
        params.put("memberId", GlobalState.userId);
        params.put("reason", reason);
        new HttpRequest(ApiUrls.getRefundDepositUrl, params).execute(new HttpRequest.HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortRes(context, R.string.http_error);
                // Network errors report false and leave isDeposit unchanged.
                finished(false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("押金退还", "" + response);
                boolean refunded = false;
                try {
                    JSONObject object = new JSONObject(response);
                    // Only resultCode "200" counts. refunded is set before resultMsg is read, so
                    // if resultMsg is missing the exception skips the isDeposit reset below, yet
                    // the view still gets true.
                    refunded = "200".equals(object.getString("resultCode"));
                    ToastUtils.showShort(context, object.getString("resultMsg"));
                    if (refunded) {
                        // Same local state as the wallet's own refund: no deposit paid any more.
                        GlobalState.isDeposit = false;
                    }
                } catch (JSONException e) {
                    // A parse failure reports false unless refunded was already set to true above.
                    e.printStackTrace();
                }
                finished(refunded);
            }
        });
    }

    private void finished(boolean refunded) {
        // The view may have detached while the request was in flight.
        if (getView() != null) {
            getView().onRefundResult(refunded);
        }
    }
}
