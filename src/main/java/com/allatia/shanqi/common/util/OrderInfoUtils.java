package com.allatia.shanqi.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Alipay order string (the text handed to PayTask.payV2) from the server's answer to a
 * recharge or deposit order: resultContent.orderInfo of a 200 answer, else "".
 */
public class OrderInfoUtils {

    /** Recharge order answer (MyWalletActivity). */
    public static String extractOrderInfo(String response) {
        // Recharge answers have the same shape, so the same parsing applies.
        return getOrderInfo(response);
    }

    /** Deposit order answer (RechargeDepositActivity). */
    public static String getOrderInfo(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            if ("200".equals(answer.getString("resultCode"))) {
                return answer.getJSONObject("resultContent").getString("orderInfo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" for a non-200 code, an unparsable answer or a missing field. Callers must
        // check for "" before paying.
        return "";
    }
}
