/*
 * Starts MyFirebaseManager as a service and checks that a new token passed to onNewToken is handed
 * on, unchanged, to AppsFlyer as its uninstall token, logged once.
 */
package org.cocos2dx.javascript.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.javascript.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseManagerTest {

    @Test
    public void newTokenBecomesTheUninstallToken() {
        Robolectric.setupService(MyFirebaseManager.class).onNewToken("token-42");
        assertEquals(Arrays.asList("updateServerUninstallToken token-42"), AppLauncher.logs("AppsFlyerLib"));
    }
}
