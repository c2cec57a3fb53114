// Stand-in for ironSource's integration check (an ad service that is not rebuilt): logs the
// check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    /**
     * Checks no adapters, unlike ironSource; only logs.
     */
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration " + activity.getPackageName());
    }
}
