// Replacement for the TalkingData game analytics SDK, which no registry here serves: each report
// is logged with the account it belongs to.
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        report("event " + eventId + " " + eventData);
    }

    static void report(String message) {
        TDGAAccount account = TDGAAccount.current();
        Log.d(TAG, message + " account=" + (account == null ? "" : account.getAccountId()));
    }
}
