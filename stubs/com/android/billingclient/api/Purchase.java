// Stand-in for Google Play Billing's purchase (a billing service that is not rebuilt).
package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Its state is always PURCHASED here, while Play can report PENDING.
 */
public class Purchase extends PurchaseHistoryRecord {

    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
