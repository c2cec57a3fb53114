// Stand-in for AppsFlyer's SDK (an ad attribution service that is not rebuilt): events and the
// uninstall token are logged as they would be sent; the install is organic, as no campaign led
// here; a purchase is checked against the signature and key it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Listeners are called synchronously: startTracking calls the one given to init, and validation
 * calls the one from registerValidatorListener, so each must be set first.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + context.getPackageName());
        this.conversionListener = listener;
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking " + application.getPackageName());
        Map<String, Object> conversionData = new HashMap<String, Object>();
        conversionData.put("af_status", "Organic");
        conversionListener.onConversionDataSuccess(conversionData);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "updateServerUninstallToken " + token);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        this.validatorListener = listener;
    }

    /**
     * Verifies the SHA1withRSA signature locally against the Base64 key, where AppsFlyer validates
     * on its servers; any decoding or key error counts as failure.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
            String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
        Log.d(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + " " + additionalParameters);
        boolean valid;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            valid = false;
        }
        if (valid) {
            validatorListener.onValidateInApp();
        } else {
            validatorListener.onValidateInAppFailure("signature does not match the purchase data");
        }
    }
}
