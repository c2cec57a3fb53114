/*
 * Exercises SDKManager's static bridge methods against a launched AppActivity. Results are checked
 * through return values, shadowed system services, SharedPreferences and the log lines written
 * under each library's tag and by the JS bridge. Before each test the static device id is cleared
 * so it is derived again, and logs are cleared after launch so only the test's own calls are seen.
 * The tests cover device identity and info, network type, analytics calls, Facebook login, mail
 * and store intents, and a few calls that simply return.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppLauncher.clearLogs;
import static org.cocos2dx.javascript.AppLauncher.logs;
import static org.cocos2dx.javascript.AppLauncher.scripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private static final String TA = "ThinkingAnalyticsSDK";
    /**
     * Keys are unquoted here, while the expected log lines show them re-serialized as quoted JSON,
     * for example "Dollar_number":1.5; every field is present so the event counts as complete.
     */
    private static final String TA_EVENT = "{regtime:1000,CurrentGem_num:5,totalcost_gem:2.5,"
            + "CurrentLevel_up:3,CurrentLevel_flower:4,Current_wave:6,total_logindays:7,"
            + "total_logintimes:8,total_signtimes:9,latest_logintime:2000,Dollar_number:1.5}";

    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        // uuid is static, so it is cleared before launch; init then derives the id again instead
        // of reusing one left by another test.
        SDKManager.uuid = null;
        activity = AppLauncher.launch();
        // Clearing after launch keeps startup lines such as billing connect and conversion data
        // out of every assertion.
        clearLogs();
    }

    @Test
    public void deviceIdentityComesFromAndroidId() throws Exception {
        // The expected id is the name-based (MD5, version 3) UUID of the ANDROID_ID's UTF-8 bytes;
        // getIMEI returns the same string.
        String id = UUID.nameUUIDFromBytes(AppLauncher.ANDROID_ID.getBytes("utf8")).toString();
        assertEquals(id, SDKManager.getDeviceID());
        assertEquals(id, SDKManager.getIMEI());
        assertEquals(SDKManager.getMD5(id), SDKManager.getIMEIMD5());
        // getIMEIMD5 is the MD5 of that id, written as 32 lowercase hex digits.
        assertTrue(SDKManager.getIMEIMD5().matches("[0-9a-f]{32}"));
        assertEquals(AppLauncher.ANDROID_ID, SDKManager.getAndroidId());
        // The id is persisted in the "device_id" preferences file under the key "device_id", where
        // a later init looks first.
        assertEquals(id, activity.getSharedPreferences("device_id", 0).getString("device_id", null));
    }

    @Test
    public void storedDeviceIdWinsAndExcludedAndroidIdGetsARandomOne() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("device_id", 0);
        // A stored id wins: after re-init with uuid cleared, getDeviceID returns the stored string
        // unchanged and IMEIMD5 is its hash.
        prefs.edit().putString("device_id", "00000000-0000-4000-8000-0000000ab372").commit();
        SDKManager.uuid = null;
        SDKManager.getInstance().init(activity, activity);
        assertEquals("00000000-0000-4000-8000-0000000ab372", SDKManager.getDeviceID());
        assertEquals("00394c0f316b782285271983fc09adb4", SDKManager.getIMEIMD5());

        prefs.edit().clear().commit();
        // With preferences empty and this ANDROID_ID set, the id must not be the name-based UUID
        // of it; the test only requires some other id, which is then stored.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SDKManager.uuid = null;
        SDKManager.getInstance().init(activity, activity);
        String id = SDKManager.getDeviceID();
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("utf8")).toString(), id);
        assertEquals(id, prefs.getString("device_id", null));
    }

    @Test
    public void deviceInfoDescribesTheDevice() {
        // The shadow gives the SIM operator a known name so that getCarrier can be compared
        // against it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("TestNet");
        assertEquals(Locale.getDefault().toString(), SDKManager.getDeviceLanguage());
        assertEquals(Build.MODEL, SDKManager.getDeviceType());
        assertEquals(Build.VERSION.RELEASE, SDKManager.getSystem());
        assertEquals("TestNet", SDKManager.getCarrier());
        // The MAC must be six upper-case hex pairs, and the IP must be a dotted quad outside the
        // 127 loopback range.
        assertTrue(SDKManager.getMAC().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertTrue(SDKManager.getIP().matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !SDKManager.getIP().startsWith("127."));
        assertTrue(SDKManager.getUserAgent().length() > 0);
        // Width and height come back as decimal strings of the display's pixel counts.
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), SDKManager.getDeviceWidth());
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().heightPixels), SDKManager.getDeviceHeight());
    }

    @Test
    public void networkTypeNamesTheConnection() {
        // Each row holds the connection type, the mobile subtype, the subtype name and the
        // expected label. An UNKNOWN subtype named TD-SCDMA must still read as 3G, so the name is
        // consulted. NR comes back as its own name, and ethernet reads as none.
        Object[][] cases = {
            {ConnectivityManager.TYPE_WIFI, 0, "", "WIFI"},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE", "2G"},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "UMTS", "3G"},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE", "4G"},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, "TD-SCDMA", "3G"},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR", "NR"},
            {ConnectivityManager.TYPE_ETHERNET, 0, "", "none"},
        };
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Object[] c : cases) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (int) c[0], (int) c[1], true, NetworkInfo.State.CONNECTED);
            // newInstance takes no subtype name, so the private field is set by reflection.
            ReflectionHelpers.setField(info, "mSubtypeName", c[2]);
            shadowOf(cm).setActiveNetworkInfo(info);
            assertEquals(c[3], SDKManager.getNetworkType());
        }
        // A disconnected network and no active network at all both read as none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("none", SDKManager.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", SDKManager.getNetworkType());
    }

    @Test
    public void advertisingIdIsKept() {
        // The advertising id must be non-blank and the same on a second call.
        String gaid = SDKManager.getGAID();
        assertTrue(gaid.trim().length() > 0);
        assertEquals(gaid, SDKManager.getGAID());
    }

    @Test
    public void shockVibratesOnceForTheGivenTime() {
        SDKManager.shock("200");
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A pattern of {0, 200} means no delay and then 200 ms on; a repeat of -1 plays the
        // pattern once.
        assertArrayEquals(new long[] {0, 200}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void talkingDataReportsAccountEventsAndMissions() {
        // The log reads "level 12 account=player-1", so the second argument is the level, and the
        // events that follow carry this account.
        SDKManager.tdSetAccount("player-1", "12");
        SDKManager.tdCustEvent("open_shop", "3");
        // Duration is measured from begin to completed or failed, and the test only requires it to
        // be digits.
        SDKManager.tdSetMissionBagin("level-5");
        SDKManager.tdSetMissionCompleted("level-5");
        SDKManager.tdSetMissionBagin("level-6");
        SDKManager.tdSetMissionFailed("level-6", "timeout");
        // The lines are joined with newlines so one contains or matches covers them all; (?s) lets
        // .* cross line breaks.
        String all = String.join("\n", logs("TalkingDataGA"));
        assertTrue(all, all.contains("level 12 account=player-1"));
        assertTrue(all, all.contains("event open_shop {open_shop=3} account=player-1"));
        assertTrue(all, all.matches("(?s).*mission completed level-5 duration=\\d+ms account=player-1.*"));
        assertTrue(all, all.matches("(?s).*mission failed level-6 duration=\\d+ms cause=timeout.*"));
    }

    @Test
    public void appsFlyerEventCarriesItsCount() {
        SDKManager.afTrackEvent("level_up", "5");
        // The count string is logged as the event value eventCount=5.
        assertTrue(logs("AppsFlyerLib").contains("trackEvent level_up {eventCount=5}"));
    }

    @Test
    public void thinkingAnalyticsSendsAttributesAndEventsForTheAccount() {
        // The account set here appears in the later user_set and track lines.
        SDKManager.TALogin("acc-9");
        SDKManager.TASetPlayerAttributes("gold", "7");
        SDKManager.TACustEvent("login", TA_EVENT);
        String all = String.join("\n", logs(TA));
        // "7" is logged as the number 7, not as a quoted string.
        assertTrue(all, all.contains("user_set account=acc-9 {\"gold\":7}"));
        // Track properties begin with "os":"android" ahead of the event's own fields.
        assertTrue(all, all.contains("track login account=acc-9 {\"os\":\"android\""));
        assertTrue(all, all.contains("\"Dollar_number\":1.5"));
    }

    @Test
    public void attributionIsSentOnceAndIncompleteEventsAreDropped() {
        // Across four calls, the attribution user_setOnce, carrying the af_status and media_source
        // from the launch conversion data, must appear exactly once, and only two track lines may
        // appear.
        SDKManager.TACustEvent("login", TA_EVENT);
        SDKManager.TACustEvent("login", TA_EVENT);
        SDKManager.TACustEvent("login", "{regtime:1000}");
        SDKManager.TACustEvent("gem", TA_EVENT.replace("}", ",Gem_Get_Type:1}"));
        long once = logs(TA).stream().filter(m -> m.contains("user_setOnce")
                && m.contains("{\"af_status\":\"Organic\",\"media_source\":\"organic\"}")).count();
        long tracked = logs(TA).stream().filter(m -> m.contains(" track ")).count();
        assertEquals(1, once);
        assertEquals(2, tracked);

        // Any af_status other than Organic makes the bridge evaluate exactly one script,
        // jsCallbackAfNotOrganic().
        SDKManager.setAfStatus("Non-organic");
        assertEquals(Arrays.asList("jsCallbackAfNotOrganic()"), scripts());
    }

    @Test
    public void facebookLoginReportsTheUserThenAnswersFromTheCache() {
        ShadowActivity shadow = shadowOf(activity);
        // facebookLogin starts the login activity for a result; receiveResult feeds that result
        // back through AppActivity.onActivityResult to the registered callback.
        SDKManager.facebookLogin();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        SDKManager.facebookLogin();
        // The apostrophe in the name is escaped as \' so it stays inside the single-quoted JS
        // argument.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "1001").putExtra(LoginManager.EXTRA_USER_NAME, "O'Brien"));
        assertEquals(Arrays.asList("aft.nativeManager.facebookLoginResult('','','cancel')",
                "aft.nativeManager.facebookLoginResult('1001','O\\'Brien','')"), scripts());

        clearLogs();
        // After a success, a further facebookLogin starts no activity and answers at once with the
        // cached user.
        SDKManager.facebookLogin();
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(Arrays.asList("aft.nativeManager.facebookLoginResult('1001','O\\'Brien','')"), scripts());
    }

    @Test
    public void composeEmailOpensTheMailApp() {
        // A handler is registered first so the mail intent resolves; the body must start with the
        // device model.
        handle(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        SDKManager.composeEmail("help@example.com", "Feedback");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("DeviceModel: " + Build.MODEL));
    }

    @Test
    public void gotoCommentOpensTheStoreOrElseTheWebPage() {
        String pkg = activity.getPackageName();
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);
        // At first only the web URL resolves, so it is opened; once the market URI also resolves,
        // the market link is used instead.
        handle(new Intent(Intent.ACTION_VIEW, web));
        SDKManager.GotoComment();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=" + pkg);
        handle(new Intent(Intent.ACTION_VIEW, market));
        SDKManager.GotoComment();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void hotUpdateClosesTheSplash() {
        // startHotUpdate closes the splash straight away, with a single bridge script.
        SDKManager.startHotUpdate();
        assertEquals(Arrays.asList("aft.nativeManager.onSplashClosed()"), scripts());
    }

    @Test
    public void moonTonCallsAnswerAsWritten() {
        // These calls send no script and getMoonTonStatus answers "1"; testException must throw
        // ConcurrentModificationException.
        SDKManager.initMoonTonInfo("a", "b");
        SDKManager.moonTonUpdate("a");
        SDKManager.moonTonReport("e", "d");
        assertEquals("1", SDKManager.getMoonTonStatus());
        assertTrue(scripts().isEmpty());
        assertThrows(ConcurrentModificationException.class, SDKManager::testException);
    }

    /**
     * Registers a handler for exactly this intent, so SDKManager finds an activity able to take
     * it.
     */
    private void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
