// Stand-in for WeChat's IWXAPI (billing service, not rebuilt): the calls the app makes to the WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    /**
     * WeChat's sendReq takes any BaseReq, but this stub takes only PayReq.
     */
    boolean sendReq(PayReq req);
}
