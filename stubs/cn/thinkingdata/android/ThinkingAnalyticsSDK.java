// Replacement for the ThinkingAnalytics SDK, which no registry here serves: one instance per app
// id; login sets the account sent with each later call; each call logs what it sends.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per app id; unlike the real SDK, which uploads events, each call here only
 * writes a debug log line with the app id, account and properties.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<String, ThinkingAnalyticsSDK>();
    private final String appId;
    private String accountId = "";

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId);
            INSTANCES.put(appId, instance);
        }
        return instance;
    }

    public void login(String accountId) {
        this.accountId = accountId;
        Log.d(TAG, appId + " login account=" + accountId);
    }

    public void track(String eventName, JSONObject properties) {
        send("track " + eventName, properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", properties);
    }

    private void send(String operation, JSONObject properties) {
        Log.d(TAG, appId + " " + operation + " account=" + accountId + " " + properties);
    }
}
