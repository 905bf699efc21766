// Stand-in for Alipay's PayTask (billing service, not rebuilt): answers unpaid; only a test's setPaid(true) makes it pay and post the payment notice.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PayTask {

    private static volatile boolean paid;

    private static final OkHttpClient client = new OkHttpClient();

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments are made. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /**
     * Blocks, so it is called off the main thread. Unpaid: resultStatus 6001 and nothing posted.
     * Paid: the notice (out_trade_no, total_amount, trade_status=TRADE_SUCCESS) is posted to the
     * order's notify_url, then 9000 if the server took it, else 4000.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Unlike the real PayTask, no payment page is shown: the activity and showPayLoading are
        // ignored and the outcome rests only on setPaid.
        if (!paid) {
            return result("6001", "", "用户中途取消");
        }
        Map<String, String> order = parseForm(orderInfo);
        String notifyUrl = order.get("notify_url");
        if (notifyUrl == null) {
            return result("4000", "", "订单缺少notify_url");
        }
        FormBody notice = new FormBody.Builder()
                .add("out_trade_no", String.valueOf(order.get("out_trade_no")))
                .add("total_amount", String.valueOf(order.get("total_amount")))
                .add("trade_status", "TRADE_SUCCESS")
                .build();
        try (Response response = client.newCall(new Request.Builder().url(notifyUrl).post(notice).build()).execute()) {
            if (response.isSuccessful()) {
                return result("9000", "out_trade_no=" + order.get("out_trade_no"), "");
            }
            return result("4000", "", "支付通知未被接受: HTTP " + response.code());
        } catch (IOException e) {
            return result("4000", "", "支付通知失败: " + e.getMessage());
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    private static Map<String, String> result(String status, String result, String memo) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", result);
        answer.put("memo", memo);
        return answer;
    }
}
