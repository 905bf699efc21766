// Stand-in for WeChat's WXAPIFactory (billing service, not rebuilt): a WeChat client that takes pay requests and answers unpaid; only a test's setPaid(true) makes it pay and post the payment notice.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXAPIFactory {

    /** The client's API level: the first that supports pay. */
    private static final int PAY_SUPPORTED_API = 0x22000001;

    private static volatile boolean paid;

    private static final OkHttpClient client = new OkHttpClient();

    /** For tests only: whether the next payments are made. */
    public static void setPaid(boolean paid) {
        WXAPIFactory.paid = paid;
    }

    /** Touches no Context: the app calls it from field initialisers. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // This is a fixed level, while WeChat's SDK reports the level of the WeChat app
                // installed on the device.
                return PAY_SUPPORTED_API;
            }

            /**
             * Unpaid: the request is taken and nothing follows. Paid: out_trade_no (the prepay id)
             * and trade_status=TRADE_SUCCESS are posted, in the background, to the notify_url
             * carried in packageValue ("Sign=WXPay&notify_url=<URL-encoded>").
             */
            @Override
            public boolean sendReq(PayReq req) {
                // WeChat's sendReq only hands the request to the WeChat app, and the payment
                // notice comes from WeChat's servers. This stub posts the notice itself, to a
                // notify_url read from packageValue.
                if (!paid) {
                    return true;
                }
                String notifyUrl = null;
                for (String pair : String.valueOf(req.packageValue).split("&")) {
                    if (pair.startsWith("notify_url=")) {
                        try {
                            notifyUrl = URLDecoder.decode(pair.substring("notify_url=".length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                if (notifyUrl == null) {
                    return false;
                }
                FormBody notice = new FormBody.Builder()
                        .add("out_trade_no", String.valueOf(req.prepayId))
                        .add("trade_status", "TRADE_SUCCESS")
                        .build();
                client.newCall(new Request.Builder().url(notifyUrl).post(notice).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.err.println("WeChat stand-in: payment notice failed: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }
                });
                return true;
            }
        };
    }
}
