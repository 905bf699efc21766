// Stand-in for the Alipay demo's PayResult (outside code, not served): reads the map PayTask.payV2 answers.
package com.alipay.sdk.pay.demo;

import java.util.Map;

public class PayResult {

    private final String resultStatus;
    private final String result;

    /**
     * Unlike the demo class, memo is not kept.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
