/*
 * Sets up the Cocos2d-x activity. After the engine's own onCreate, it hands this activity to
 * SDKManager, RewardVideoManager, GooglePlayPurchaseManager and PushManager, then wires up
 * AppsFlyer and Facebook login. AppsFlyer's purchase-validation callbacks feed
 * GooglePlayPurchaseManager.validatePurchase, and its conversion data goes into SDKManager's
 * static setters. Each Facebook login outcome reaches SDKManager.facebookLoginResult as a user id,
 * a name and an error text. onActivityResult depends on callbackManager, which initFacebook
 * creates during onCreate.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Map;

import org.cocos2dx.javascript.TTAd.RewardVideoManager;
import org.cocos2dx.javascript.localPush.PushManager;
import org.cocos2dx.javascript.sdk.GooglePlayPurchaseManager;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine activity is set up first, and only then is this activity handed to each
        // manager; AppActivityTest expects every manager's getContext() to return this very
        // instance.
        super.onCreate(savedInstanceState);
        SDKManager.getInstance().init(this, this);
        RewardVideoManager.getInstance().init(this, this);
        GooglePlayPurchaseManager.getInstance().init(this);
        PushManager.getInstance().init(this);
        initAppsFlyer();
        initFacebook();
    }

    private void initAppsFlyer() {
        // The validator's two callbacks only forward true or false, so GooglePlayPurchaseManager
        // alone decides what a passed or failed validation does to the pending purchase.
        AppsFlyerLib.getInstance().registerValidatorListener(this, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(TAG, "onValidateInApp");
                GooglePlayPurchaseManager.getInstance().validatePurchase(true);
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.d(TAG, "onValidateInAppFailure: " + error);
                GooglePlayPurchaseManager.getInstance().validatePurchase(false);
            }
        });
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d(TAG, "onConversionDataSuccess: " + conversionData);
                // String.valueOf turns a missing af_status into the four-letter string "null", not
                // a null reference.
                SDKManager.setAfStatus(String.valueOf(conversionData.get("af_status")));
                // media_source is written only when the key is present, so otherwise SDKManager
                // keeps whatever media source it already held.
                if (conversionData.get("media_source") != null) {
                    SDKManager.setMediaSource(String.valueOf(conversionData.get("media_source")));
                }
                // The flag is raised only here, after both values above are stored, so it never
                // becomes true before conversion data has arrived.
                SDKManager.setCanSetOnce(true);
            }
        }, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
    }

    private void initFacebook() {
        // Created here and read in onActivityResult; a result arriving before initFacebook ran
        // would find it null.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the third argument is empty, while cancel passes "cancel" and an
                // error passes its message; the script side tells outcomes apart by that argument.
                SDKManager.facebookLoginResult(loginResult.getAccessToken().getUserId(),
                        Profile.getCurrentProfile().getName(), "");
            }

            @Override
            public void onCancel() {
                SDKManager.facebookLoginResult("", "", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                SDKManager.facebookLoginResult("", "", error.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager sees the result before the engine's own handling; this is
        // how a login started from SDKManager ends in one of the three callbacks above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
