// Replacement for TalkingData's charge reports, which no registry here serves: keeps each charge
// request by order id, so its success reports the request's item, amount and currency.
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

public class TDGAVirtualCurrency {
    private static final Map<String, String> REQUESTS = new HashMap<String, String>();

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
            String currencyType, double virtualCurrencyAmount, String paymentType) {
        String request = "item=" + iapId + " amount=" + currencyAmount + " " + currencyType
                + " virtual=" + virtualCurrencyAmount + " via=" + paymentType;
        REQUESTS.put(orderId, request);
        TalkingDataGA.report("charge request " + orderId + " " + request);
    }

    public static void onChargeSuccess(String orderId) {
        String request = REQUESTS.remove(orderId);
        TalkingDataGA.report("charge success " + orderId + " " + (request == null ? "no request" : request));
    }
}
