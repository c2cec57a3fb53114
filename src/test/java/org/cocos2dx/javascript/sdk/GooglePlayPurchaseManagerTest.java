/*
 * Drives purchases through SDKManager.pay and checks the result code each one sends to
 * jsCallbackGooglePayResult. An unpaid purchase gives 1, a paid one awaiting validation gives 4, a
 * validated and consumed one gives 0 with a receipt string, and a failed consume gives 8. It also
 * checks that an unconsumed purchase is consumed by the history query when billing connects again.
 */
package org.cocos2dx.javascript.sdk;

import static org.cocos2dx.javascript.AppLauncher.clearLogs;
import static org.cocos2dx.javascript.AppLauncher.logs;
import static org.cocos2dx.javascript.AppLauncher.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.cocos2dx.javascript.AppLauncher;
import org.cocos2dx.javascript.SDKManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseManagerTest {
    private static final String PKG = "com.merge.battle.idel.defense.attack.plants";

    @Before
    public void launch() throws Exception {
        AppLauncher.launch();
        clearLogs();
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        SDKManager.pay("gem_1", "order-1", "0.99");
        assertEquals(Arrays.asList("jsCallbackGooglePayResult('gem_1','order-1','1','')"), scripts());
    }

    @Test
    public void paidPurchaseFailsValidationThenIsConsumedWhenValid() {
        // The next purchase comes back paid; without this call it ends as cancelled with code 1.
        BillingClient.setNextPurchasePaid();
        SDKManager.pay("gem_2", "order-2", "4.99");
        assertEquals(Arrays.asList("jsCallbackGooglePayResult('gem_2','order-2','4','')"), scripts());

        clearLogs();
        // This is the call that AppActivity's AppsFlyer validator makes when validation succeeds.
        GooglePlayPurchaseManager.getInstance().validatePurchase(true);
        String script = scripts().get(0);
        // The fourth argument joins order id, package, product and a number with | characters, for
        // example GPA.…|<package>|gem_2|<digits>.
        assertTrue(script, script.matches("jsCallbackGooglePayResult\\('gem_2','order-2','0','GPA\\.[-0-9a-f]+\\|"
                + PKG.replace(".", "\\.") + "\\|gem_2\\|\\d+'\\)"));
        // A successful charge is also logged to TalkingData with its order, item, amount and USD.
        assertTrue(logs("TalkingDataGA").get(0).startsWith("charge success order-2 item=gem_2 amount=4.99 USD"));
    }

    @Test
    public void failedConsumeAnswersEightAndHistoryIsConsumedOnConnect() throws Exception {
        BillingClient.setNextPurchasePaid();
        SDKManager.pay("gem_3", "order-3", "1.99");
        clearLogs();
        // Consuming a token that matches no purchase answers 8 and leaves the purchase unconsumed.
        GooglePlayPurchaseManager.getInstance().consume("not-a-token");
        assertEquals(Arrays.asList("jsCallbackGooglePayResult('gem_3','order-3','8','')"), scripts());

        // The next launch finds that one purchase in history and consumes it; the launch after
        // that finds none and sends no script.
        AppLauncher.launch();
        assertTrue(logs("GooglePay").contains("billing history query consume list:1"));
        clearLogs();
        AppLauncher.launch();
        assertTrue(logs("GooglePay").contains("billing history query consume list:0"));
        assertTrue(scripts().isEmpty());
    }
}
