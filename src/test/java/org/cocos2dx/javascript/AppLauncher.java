package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the device's ANDROID_ID is set, then the launcher activity of
 * the manifest is created, started and resumed.
 */
public final class AppLauncher {
    /**
     * Read by SDKManager during launch; tests derive the expected device ID from it.
     */
    public static final String ANDROID_ID = "5d1a3c9e7b2f4a60";

    private AppLauncher() {
    }

    public static AppActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity exists, because SDKManager reads ANDROID_ID in init.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Taken from the manifest, so the test runs whatever launcher activity is declared. It
        // gives null if none is declared, and asSubclass throws if that activity is not an
        // AppActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends AppActivity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(AppActivity.class);
        // setup() creates, starts and resumes the activity, running onCreate and so every init.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** What one tag logged, in order; the engine's bridge logs each script it receives. */
    public static List<String> logs(String tag) {
        // ShadowLog keeps messages across launches until clearLogs, so earlier output is included.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    public static void clearLogs() {
        ShadowLog.clear();
    }
}
