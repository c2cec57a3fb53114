/*
 * Launches the manifest's launcher activity and checks what startup leaves behind: each manager
 * holds that activity as its context, billing connected, AppsFlyer conversion data reached
 * SDKManager and the device ANDROID_ID was read.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.TTAd.RewardVideoManager;
import org.cocos2dx.javascript.localPush.PushManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchInitsEveryManagerAndJoinsTheServices() throws Exception {
        AppActivity activity = AppLauncher.launch();

        assertSame(activity, SDKManager.getContext());
        assertSame(activity, RewardVideoManager.getContext());
        assertSame(activity, PushManager.getContext());
        assertTrue(AppLauncher.logs("GooglePay").contains("billing connect success."));
        // These two SDKManager log lines come from the conversion callback that AppActivity
        // registers with AppsFlyer.
        assertTrue(AppLauncher.logs("SDKManager").contains("afStatus =Organic"));
        assertTrue(AppLauncher.logs("SDKManager").contains("canSetOnce =true"));
        assertEquals(AppLauncher.ANDROID_ID, SDKManager.getAndroidId());
    }
}
