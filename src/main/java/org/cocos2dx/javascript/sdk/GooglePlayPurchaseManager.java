/*
 * Runs Google Play in-app purchases for one stored order at a time and reports each outcome
 * through SDKManager.payResult. pay stores the product id, order uuid and revenue, queries the
 * product's details and launches the billing flow. onPurchasesUpdated passes purchased items to
 * AppsFlyer receipt validation and keeps the purchase. validatePurchase(true) then consumes it,
 * and the consume callback reports success or failure and clears the stored order. init must run
 * first to create the connected client; each successful connection also consumes every purchase in
 * the history.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.SDKManager;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPurchaseManager implements PurchasesUpdatedListener {

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCSDld3dsqOxxzmRdsBCOpqcv12dfAQEAhImwgoJoRMBO0IyeFMgDK4+qyYzFi1HHdZhq85ay3WY3JU1NIRCKR66SGQ6meOf3w4U+nM6F6vlfkLgv/kU0A79PzQ/2nSlsq7yNn95RU3TVYNH0IhrMEr8cfgz95BuwOOnD8CfNPXsbSQb7KZT4rSEsfHf/mK6hXy08GSTU3XRO+nOd1nM5BbaGZRyG4J0JnCl2pmar4vReCkcehxoyTvBTP9xOF+cFLTTqOjx9+ULDKipH99O0EIPPeiDOUOmtLjXDbJsXq8Ba6PqoVqM6Upui1rjh7hNrNTPjYcJMjuwqWti6r6i1oUqgmmO/gy6GvYUD2Cu4qRkC9uNUotgKmwIDAQAB";
    private static GooglePlayPurchaseManager instance;
    private BillingClient billingClient;
    private Activity activity;
    private static final String TAG = "GooglePay";
    /**
     * Order data shared by pay and the asynchronous callbacks; a second pay before the first
     * finishes overwrites it, and clearPurchase resets it to empty strings.
     */
    private String productId = "", uuid = "", revenue = "";
    /**
     * Set by handlePurchase for a PURCHASED item; validatePurchase(true) reads its token, so it
     * needs a stored purchase.
     */
    private Purchase purchase = null;

    private GooglePlayPurchaseManager() {
    }

    public static GooglePlayPurchaseManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayPurchaseManager();
        }

        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // With pending purchases enabled, PENDING items reach onPurchasesUpdated, where
        // handlePurchase only logs them.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "billing connect success.");
                    // Runs on each successful connection, including reconnects.
                    queryHistory();
                } else {
                    Log.e(TAG, "billing connect failed:" + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "billing disconnected.");
                // Rebuilds the client with the same activity and connects again, which on success
                // reruns the history consume.
                GooglePlayPurchaseManager.getInstance().init(activity);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

            // Logged after the loop whatever the purchase states were; reporting for this branch
            // happens later in validatePurchase or consume.
            Log.d(TAG, "billing success. " + uuid);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation is reported as code "1" with an empty receipt.
            SDKManager.payResult(productId, uuid, "1", "");
            Log.e(TAG, "billing canceled. " + uuid);
        } else {
            // Any other response code is passed on as its decimal text, e.g. 7 becomes "7".
            SDKManager.payResult(productId, uuid, billingResult.getResponseCode() + "", "");
            Log.e(TAG, "billing error. " + uuid + " code:" + billingResult.getResponseCode());
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED items go to validation; with several in one list, each overwrites
        // this.purchase, so the last one is kept.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Map<String, String> additionalParameters = new HashMap<String, String>();
            additionalParameters.put("own_uuid", uuid);
            this.purchase = purchase;
            // The revenue string stored by pay is sent with currency fixed to "USD", and the order
            // uuid is passed as the own_uuid parameter.
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(getActivity(), getPublicKey(), purchase.getSignature(), purchase.getOriginalJson(), revenue, "USD", additionalParameters);
            Log.d(TAG, "billing AppsFlyer validate start. " + uuid);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e(TAG, "billing pending. " + uuid);
        }
    }

    private String getPublicKey() {
        // Returns the literal with every occurrence of the marker substring removed by
        // String.replace.
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCSDld3dsqOxxzmRdsBCOpqcv12dfAQEAhImwgoJoRMBO0IyeFMgDK4+qyYzFi1HHdZhq85ay3WY3JU1NIRCKR66SGQ6meOf3w4U+nM6F6vlfkLgv/kU0A79PzQ/2nSlsq7yNn95RU3TVYNH0IhrMEr8cfgz95BuwOOnD8CfNPXsbSQb7KZT4rSEsfHf/mK6hXy08GSTU3XRO+nOd1nM5BbaGZRyG4J0JnCl2pmar4vReCkcehxoyTvBTP9xOF+cFLTTqOjx9+ULDKipH99O0EIPPeiDOUOmtLjXDbJsXq8Ba6PqoVqM6Upui1rjh7hNrNTPjYcJMjuwqWti6r6i1oUqgmmO/gy6GvYUD2Cu4qRkC9uNUotgKmwIDAQAB"
                .replace("SDld3dsqOxxzmRdsBCOpqcv12df","");
    }

    private Activity getActivity() {
        return this.activity;
    }

    public void pay(final String productId, final String uuid, String revenue) {
        this.productId = productId;
        this.uuid = uuid;
        this.revenue = revenue;
        List<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Queries a single in-app (INAPP) product, the one being bought.
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);


        Log.d(TAG, "billing start:" + productId + " uuid:" + uuid + " price:" + revenue);
        this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null) {
                    // Process the result.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Only an exact id match launches the flow, and the break stops after the
                        // first one; with no match the loop ends without launching or reporting.
                        if (skuDetails.getSku().equals(productId)) {
                            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            BillingResult result = billingClient.launchBillingFlow(getActivity(), params);
                            // A launch failure is only logged here; this branch does not call
                            // payResult.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.d(TAG, "billing launch billing flow success. " + uuid);
                            } else {
                                Log.e(TAG, "billing launch billing flow failed. " + uuid + " code:" + result.getResponseCode());
                            }
                            break;
                        }
                    }
                } else {
                    Log.e(TAG, "billing query SKU details failed:" + billingResult.getResponseCode());
                    // A failed or empty query is reported with its response code as text.
                    SDKManager.payResult(productId, uuid, billingResult.getResponseCode() + "", "");
                }
            }
        });
    }

    /**
     * Resetting these lets the guard in consume's callback ignore later callbacks that have no
     * order to report.
     */
    private void clearPurchase() {
        Log.d(TAG, "billing clear. ");
        productId = "";
        uuid = "";
        revenue = "";
        purchase = null;
    }

    public void validatePurchase(boolean result) {
        Log.d(TAG, "billing validatePurchase. " + uuid + " result:" + result);
        if (!result) {
            // Validation failure is reported as code "4"; the stored order is not cleared on this
            // path.
            SDKManager.payResult(productId, uuid, "4", "");
        } else {
            consume(this.purchase.getPurchaseToken());
        }
    }

    public void consume(final String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        this.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                // Consumes started by queryHistory with no order stored stop here without
                // reporting or clearing.
                if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(uuid) || purchase == null) {
                    Log.d(TAG, "billing consume success but purchase data not found.");
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "billing consume success: " + purchase.getOrderId());
                    // Builds the receipt as orderId|packageName|productId|purchaseTime from the
                    // purchase's original JSON; if parsing fails partway, it keeps only what was
                    // appended, e.g. just "orderId|".
                    StringBuilder sb = new StringBuilder();
                    sb.append(purchase.getOrderId()).append("|");
                    try {
                        JSONObject object = new JSONObject(purchase.getOriginalJson());
                        sb.append(object.getString("packageName")).append("|");
                        sb.append(object.getString("productId")).append("|");
                        sb.append(object.getLong("purchaseTime"));
                    } catch (JSONException e) {
                        Log.d(TAG, "billing consume originalJson error", e);
                    }
                    // Success is reported as code "0" with the receipt string.
                    SDKManager.payResult(productId, uuid, "0", sb.toString());
                } else {
                    Log.d(TAG, "billing consume failed:" + purchase.toString() + " " + billingResult.getDebugMessage());
                    // A consume failure is reported as code "8" with an empty receipt.
                    SDKManager.payResult(productId, uuid, "8", "");
                }
                // Runs after both branches, but not after the early return above.
                clearPurchase();
            }
        });
    }

    /**
     * Acknowledges a purchase by token; the callback only logs the response code and debug
     * message.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "billing acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    private void queryHistory() {
        this.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    Log.d(TAG, "billing history query consume list:" + list.size());
                    for (PurchaseHistoryRecord record : list) {
                        // Each history token is consumed; the consume callback's guard decides
                        // whether anything is reported.
                        consume(record.getPurchaseToken());
                    }
                }
            }
        });
    }
}
