package com.allatia.netframe;

import android.content.Context;
import android.util.Log;

import com.allatia.netframe.custom.RequestAPI;
import com.allatia.netframe.interfaces.RxProgressSubscriberListener;

import java.util.Map;

import org.json.JSONObject;

public class ZejiaService {

    /**
     * This field is never read; doRequest takes its own isShowProgress argument and passes that on
     * instead.
     */
    private boolean isShowProgress = true;//是否显示加载进度条

    /**
     * 带参数发起请求
     *
     * @param context        上下文
     * @param url            请求路径
     * @param params         请求参数
     * @param mListener      结果回调
     * @param isShowProgress 是否显示加载进度条
     */
    public void doRequest(Context context, String url, Map<String, String> params,
                          RxProgressSubscriberListener<JSONObject> mListener, boolean isShowProgress) {
        // Logs the full URL and every parameter value at info level on each request.
        Log.i("ehouse_zlp", "url: " + url);
        Log.i("ehouse_zlp", "params: " + params);
        RequestAPI.getInstance().doRxRequest(context, mListener, url, params, isShowProgress);
    }
}
