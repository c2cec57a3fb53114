/*
 * Bridges a Cocos2d-x JavaScript game to the AnyThink ad SDK for one rewarded video and two
 * interstitials. init stores the activity and builds the rewarded ad under key 1 and the
 * interstitials under keys 2 and 3. Each ad gets a listener that reports SDK events back to script
 * by evaluating named JS callback functions on the GL thread. Static load and play methods, called
 * from script, switch to the UI thread, look up an ad by its key, and then load it, show it if
 * ready, or report at once an ad that is already loaded. Rewarded play-end and interstitial close
 * also send a revenue record, built by getThingBuild, to SDKManager.analyticsTrack.
 */
package org.cocos2dx.javascript.TTAd;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * All state lives in static fields, and the instance carries none of it, so getInstance serves
 * only as the way to reach init.
 */
public class RewardVideoManager{

    private static final String TAG = "RewardVideoManager";

    private static RewardVideoManager mInstance;

    //广告容器
    private static final Map<Integer, ATRewardVideoAd> AD_MAP = new ConcurrentHashMap<>();
    /**
     * Keys are fixed by init: 1 in AD_MAP for the rewarded ad, 2 and 3 here for the two
     * interstitials; the load and play methods hard-code the same keys.
     */
    private static final Map<Integer, ATInterstitial> INT_AD_MAP = new ConcurrentHashMap<>();

    /**
     * Set by init; every load, play and listener path dereferences it, so calling any of them
     * before init throws NullPointerException.
     */
    private static AppActivity mainActive;
    private static Context mainActiveContext;

    private static int errorCode = 0;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static RewardVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new RewardVideoManager();
        }
        return mInstance;
    }

    /**
     * Context and activity are overwritten on every call, while the ads are created only once;
     * listeners read mainActive at event time, so they use the latest activity passed here.
     */
    public void init(Context context, AppActivity appActivity){
        mainActiveContext = context;
        mainActive = appActivity;

        // 激励广告初始化
        if (AD_MAP.size() > 0) {
            // Returning here also skips the interstitial setup and validateIntegration, so a
            // repeat call only refreshes the stored activity and context.
            return;
        }
        AD_MAP.put(1, initATReward(appActivity, "b5f508bae29bce", 1));

        // 插屏广告初始化
        if (INT_AD_MAP.size() > 0) {
            return;
        }
        INT_AD_MAP.put(2, initIntAD(appActivity, "b5f508bc21371c"));
        INT_AD_MAP.put(3, initIntAD(appActivity, "b5f508bdfd49bb"));
        // Runs the ironSource integration check against the activity, only on the first init.
        IntegrationHelper.validateIntegration(appActivity);
    }

    public static Context getContext(){
        return mainActiveContext;
    }

    /**
     * Builds one rewarded ad and wires its listener. videoKey is captured so that the load-finish,
     * load-error, success and close callbacks tell script which ad fired; key 1 yields
     * "jsCallbackAdLoadFinish(1)". The start, play-error, click and reward callbacks carry no key.
     */
    private static ATRewardVideoAd initATReward(AppActivity activity, String placementId, int videoKey) {
        ATRewardVideoAd mImpl = new ATRewardVideoAd(activity, placementId);
        mImpl.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded");
                // Every listener callback is queued with runOnGLThread, so the script engine is
                // only entered on the Cocos GL thread.
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadFinish(" + videoKey + ")");
                    }
                });
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.d(TAG, "onRewardedVideoAdFailed error:" + adError.printStackTrace());
                // The code is read on the listener's thread and inserted unquoted into the script
                // text, so an error code c for key 1 produces "jsCallbackAdLoadError(1,c)".
                final String code = adError.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadError(" + videoKey + "," + code + ")");
                    }
                });
            }
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayStart");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidStart()");
                    }
                });
            }
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayEnd");
                // Revenue is tracked when playback ends, before the success callback is queued;
                // getThingBuild reads the ad info synchronously here.
                SDKManager.analyticsTrack("Topon_ilrd", getThingBuild(atAdInfo));
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidSucceed(" + videoKey + ")");
                    }
                });
            }
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayFailed error:" + adError.printStackTrace());
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidError()");
                    }
                });
            }
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdClosed ");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidClose(" + videoKey + ")");
                    }
                });
            }
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayClicked");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdBarClick()");
                    }
                });
            }
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                Log.d(TAG, "onReward");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reward verification is reported separately from jsCallbackAdDidSucceed,
                        // which the play-end callback sends.
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdRewardVerify()");
                    }
                });
            }
        });
        return mImpl;
    }

    // 插屏广告回调
    private static ATInterstitial initIntAD(AppActivity activity, String placementId) {
        // Builds an interstitial. Its listener compares the captured placementId with the two IDs
        // used in init to choose between the "Full" callbacks (key 2) and the "FullExtra"
        // callbacks (key 3). Any other ID is only logged and never reaches script. Load failures
        // pass the error code unquoted, as the rewarded ad does.
        ATInterstitial mImpl = new ATInterstitial(activity, placementId);
        mImpl.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.d(TAG, "onInterstitialAdLoaded");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdLoadFinish()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdLoadFinish()");
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.d(TAG, "onInterstitialAdLoadFail error:" + adError.printStackTrace());
                final String code = adError.getCode();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdLoadError(" + code + ")");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdLoadError(" + code + ")");
                        }
                    }
                });
            }
            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                Log.d(TAG, "onInterstitialAdClicked");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdClick()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdClick()");
                        }
                    }
                });
            }
            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                Log.d(TAG, "onInterstitialAdShow");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdStart()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdStart()");
                        }
                    }
                });
            }
            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                Log.d(TAG, "onInterstitialAdClose ");
                // Interstitial revenue is tracked on close, not on show, and before the close
                // callback is queued.
                SDKManager.analyticsTrack("Topon_ilrd", getThingBuild(atAdInfo));
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdClose()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdClose()");
                        }
                    }
                });
            }
            // Sends nothing to script; onInterstitialAdShow already reports the start.
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                Log.d(TAG, "onInterstitialAdVideoEnd");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdFinish()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdFinish()");
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.d(TAG, "onRewardedVideoAdPlayFailed error:" + adError.printStackTrace());
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (placementId.equals("b5f508bc21371c")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdError()");
                        }else if (placementId.equals("b5f508bdfd49bb")) {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdError()");
                        }
                    }
                });
            }
        });
        return mImpl;
    }

    /**
     * Key 1 is the only rewarded key that init creates.
     */
    public static void loadAd() {
        Log.d(TAG, "loadAd placementKey:" + 1);
        loadRewardAd(1);
    }

    public static void loadFullAd() {
        Log.d(TAG, "loadFullAd");
        loadInterAd();
    }

    public static void loadFullExtraAd() {
        Log.d(TAG, "loadFullExtraAd");
        loadInterExtraAd();
    }

    /**
     * If the ad is missing or not yet loaded this only logs, so script gets no callback. It must
     * call loadAd and wait for jsCallbackAdLoadFinish before playing.
     */
    public static void playVideoAd() {
        Log.d(TAG, "playVideoAd placementKey:" + 1);
        // 开启异步操作，播放视屏
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoAd mImpl = AD_MAP.get(1);
                if(mImpl == null) {
                    Log.e(TAG, "playVideoAd no such placementKey:" + 1);
                    return;
                }
                if (!mImpl.isAdReady()) {
                    Log.e(TAG, "playVideoAd not ready:" + 1);
                    return;
                }
                // After show, progress is reported only through the listener from initATReward:
                // start, reward, play-end or play-error, then close.
                mImpl.show();
            }
        });
    }

    /**
     * Same checks as playVideoAd, for the interstitial at key 2; its events arrive through the
     * "Full" callbacks.
     */
    public static void playFullVideoAd() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ATInterstitial mImpl = INT_AD_MAP.get(2);
                if (mImpl == null) {
                    Log.e(TAG, "playVideoAd no instance");
                    return;
                }
                if (!mImpl.isAdReady()) {
                    Log.e(TAG, "playFullVideoAd not ready");
                    return;
                }
                mImpl.show();
            }
        });
    }

    /**
     * Same as playFullVideoAd, but for key 3, whose events use the "FullExtra" callbacks.
     */
    public static void playFullVideoExtraAd() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ATInterstitial mImpl = INT_AD_MAP.get(3);
                if (mImpl == null) {
                    Log.e(TAG, "playVideoExtraAd no instance");
                    return;
                }
                if (!mImpl.isAdReady()) {
                    Log.e(TAG, "playFullVideoExtraAd not ready");
                    return;
                }
                mImpl.show();
            }
        });
    }

    // 回调方式
    private static void loadRewardAd(final int placementKey) {
        // 切到UI线程加载
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always looks up key 1; placementKey appears only in the log and in the finish
                // callback. loadAd passes 1, so both agree.
                ATRewardVideoAd mImpl = AD_MAP.get(1);
                if (mImpl == null) {
                    Log.e(TAG, "loadAd no such placementKey:" + placementKey);
                    return;
                }
                // A ready ad is not loaded again; the finish callback is sent directly, so script
                // sees the same signal it would get after a fresh load.
                if (mImpl.isAdReady()) {
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadFinish(" + placementKey + ")");
                        }
                    });
                    return;
                }
                // Starts the load; the outcome returns through the listener as
                // jsCallbackAdLoadFinish or jsCallbackAdLoadError with the key from initATReward.
                mImpl.load();
            }
        });

    }

    /**
     * Same ready-or-load steps as loadRewardAd for key 2; the direct finish callback matches the
     * one its listener sends for that placement.
     */
    private static void loadInterAd() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ATInterstitial mImpl = INT_AD_MAP.get(2);
                if (mImpl == null) {
                    Log.e(TAG, "loadFullAd no instance");
                    return;
                }
                if (mImpl.isAdReady()) {
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullAdLoadFinish()");
                        }
                    });
                    return;
                }
                mImpl.load();
            }
        });
    }

    /**
     * Same steps for key 3, answering with the FullExtra finish callback.
     */
    private static void loadInterExtraAd() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ATInterstitial mImpl = INT_AD_MAP.get(3);
                if (mImpl == null) {
                    Log.e(TAG, "loadFullExtraAd no instance");
                    return;
                }
                if (mImpl.isAdReady()) {
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackFullExtraAdLoadFinish()");
                        }
                    });
                    return;
                }
                mImpl.load();
            }
        });
    }

    /**
     * Builds the revenue event for analytics. The IDs, format, currency, precision and index are
     * stored as the SDK returns them. Revenue is stored as a string from formatDouble.
     * adunit_name, adgroup_name and adgroup_type hold a Character space, not a String.
     */
    private static Map<String,Object> getThingBuild(ATAdInfo atAdInfo) {
        Map<String, Object> result = new HashMap<>();

        result.put("adunit_id", atAdInfo.getTopOnPlacementId());//广告单元ID
        result.put("adunit_name", ' ');//广告单元名字
        result.put("adunit_format", atAdInfo.getTopOnAdFormat());//广告格式
        result.put("currency", atAdInfo.getCurrency());//货币单位
        // Both revenue keys carry the same formatted publisher revenue; 0.0025 becomes "0.0025" in
        // each.
        result.put("publisher_revenue", formatDouble(atAdInfo.getPublisherRevenue()));//publisher_revenue--单个计费点价格
        result.put("af_revenue", formatDouble(atAdInfo.getPublisherRevenue()));//af_revenue--转化事件价格
        // Holds the network firm ID as returned by the SDK, not a name string.
        result.put("network_name", atAdInfo.getNetworkFirmId());//广告平台
        result.put("network_placement_id", atAdInfo.getNetworkPlacementId());//广告平台广告位ID
        result.put("adgroup_name", ' ');//广告组名字
        result.put("adgroup_type", ' ');//请求方式，竞价或非竞价
        result.put("adgroup_priority", atAdInfo.getAdsourceIndex());//广告组优先级，层级
        result.put("precision", atAdInfo.getEcpmPrecision());//Topon定义的，当前ad的价格成交级别
        result.put("adgroup_id", atAdInfo.getAdsourceId());//广告源ID
        result.put("id", atAdInfo.getShowId());//单次展示的ID
        result.put("segment_id", atAdInfo.getSegmentId());//分层ID

        return result;
    }

    /**
     * Turns a revenue double into a plain decimal string with a point separator, no grouping and
     * no exponent.
     */
    private static String formatDouble(double d) {
        // The US locale keeps the decimal point and Latin digits on every device, so 0.5 formats
        // as "0.5" in a German locale too.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // A default NumberFormat keeps at most three fraction digits, so 0.00012 would print as
        // "0"; allowing 20 keeps small revenue values.
        nf.setMaximumFractionDigits(20);
        // 不显示千位分隔符
        nf.setGroupingUsed(false);
        // With grouping off, 1234.5 formats as "1234.5" rather than "1,234.5".
        return nf.format(d);
    }
}
