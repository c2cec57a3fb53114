/*
 * Drives the rewarded slot and the two interstitial slots through load and play after a fresh
 * launch. For each, it checks the exact order of JS callbacks on the bridge and that a single
 * AppsFlyer revenue event is logged, tagged with that slot's placement id.
 */
package org.cocos2dx.javascript.TTAd;

import static org.cocos2dx.javascript.AppLauncher.clearLogs;
import static org.cocos2dx.javascript.AppLauncher.logs;
import static org.cocos2dx.javascript.AppLauncher.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppLauncher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

    @Before
    public void launch() throws Exception {
        AppLauncher.launch();
        clearLogs();
    }

    @Test
    public void rewardedVideoLoadsPlaysOnceAndReportsRevenue() {
        // A load followed by a play gives load-finish, start, reward-verify, succeed and close in
        // that order; the rewarded callbacks that take an argument receive 1.
        RewardVideoManager.loadAd();
        RewardVideoManager.playVideoAd();
        assertEquals(Arrays.asList("jsCallbackAdLoadFinish(1)", "jsCallbackAdDidStart()", "jsCallbackAdRewardVerify()",
                "jsCallbackAdDidSucceed(1)", "jsCallbackAdDidClose(1)"), scripts());
        assertRevenue("b5f508bae29bce");

        clearLogs();
        // Playing again without a reload sends nothing to the bridge and logs "not ready:1", so
        // each load serves one showing.
        RewardVideoManager.playVideoAd();
        assertTrue(scripts().isEmpty());
        assertTrue(logs("RewardVideoManager").contains("playVideoAd not ready:1"));
    }

    @Test
    public void eachInterstitialSlotAnswersWithItsOwnCallbacks() {
        // Playing before any load does nothing on the bridge.
        RewardVideoManager.playFullVideoAd();
        assertTrue(scripts().isEmpty());

        RewardVideoManager.loadFullAd();
        RewardVideoManager.playFullVideoAd();
        assertEquals(Arrays.asList("jsCallbackFullAdLoadFinish()", "jsCallbackFullAdStart()",
                "jsCallbackFullAdFinish()", "jsCallbackFullAdClose()"), scripts());
        assertRevenue("b5f508bc21371c");

        clearLogs();
        RewardVideoManager.loadFullExtraAd();
        RewardVideoManager.playFullVideoExtraAd();
        assertEquals(Arrays.asList("jsCallbackFullExtraAdLoadFinish()", "jsCallbackFullExtraAdStart()",
                "jsCallbackFullExtraAdFinish()", "jsCallbackFullExtraAdClose()"), scripts());
        assertRevenue("b5f508bdfd49bb");
    }

    /**
     * The ar-rEG locale formats numbers with non-Latin digits by default, yet the revenue must
     * still read af_revenue=0.
     */
    @Test
    @Config(qualifiers = "ar-rEG")
    public void revenueKeepsLatinDigitsInEveryLocale() {
        RewardVideoManager.loadAd();
        RewardVideoManager.playVideoAd();
        assertRevenue("b5f508bae29bce");
    }

    /**
     * Exactly one AppsFlyer line per showing: a Topon_ilrd event that carries the slot's adunit_id
     * and af_revenue=0.
     */
    private static void assertRevenue(String placementId) {
        List<String> events = logs("AppsFlyerLib");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("trackEvent Topon_ilrd {"));
        assertTrue(events.get(0), events.get(0).contains("adunit_id=" + placementId));
        assertTrue(events.get(0), events.get(0).contains("af_revenue=0"));
    }
}
