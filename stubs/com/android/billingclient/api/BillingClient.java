// Stand-in for Google Play Billing's client (a billing service that is not rebuilt). It answers
// unpaid: a billing flow ends USER_CANCELED unless a test's own call to setNextPurchasePaid made
// the next one paid. It keeps the purchases it issued until they are consumed.
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Every listener here is called before its method returns, unlike Play Billing, which answers
 * asynchronously; UNCONSUMED and nextPurchasePaid are static, so all clients share them.
 */
public class BillingClient {
    private static final List<Purchase> UNCONSUMED = new ArrayList<Purchase>();
    private static boolean nextPurchasePaid = false;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder();
    }

    /** For tests only: the next billing flow ends paid, once. */
    public static void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Gives a SkuDetails for every requested id, even unknown ones, where Play leaves unknown ids
     * out of the list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextPurchasePaid = false;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", activity.getPackageName());
            json.put("productId", params.getSkuDetails().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            // Play signs with the developer's key, which this stand-in does not have.
            Purchase purchase = new Purchase(json.toString(), "");
            UNCONSUMED.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(answer(params.getPurchaseToken(), true), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(answer(params.getPurchaseToken(), false));
    }

    /**
     * Lists only purchases not yet consumed, whereas Play's history also includes consumed ones.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<PurchaseHistoryRecord>(UNCONSUMED));
    }

    private static BillingResult answer(String purchaseToken, boolean consume) {
        for (Purchase purchase : UNCONSUMED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (consume) {
                    UNCONSUMED.remove(purchase);
                }
                return new BillingResult(BillingResponseCode.OK, "");
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
