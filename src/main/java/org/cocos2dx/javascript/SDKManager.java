/*
 * Bridges the game's script layer to Android services and third-party SDKs: device and network
 * queries, analytics reporting, Google Play purchases, Facebook login, and store and email
 * intents. Nearly every method is static and relies on the context and activity stored by init, so
 * init must run before any of them. The device UUID is built once, saved in SharedPreferences and
 * then reused by the ID and hash getters. Attribution state set through setMediaSource,
 * setAfStatus and setCanSetOnce is later attached to a ThinkingAnalytics event by TACustEvent.
 * Results go back to JavaScript by posting evalString calls to the GL thread, with string
 * arguments escaped first.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.javascript.sdk.GooglePlayPurchaseManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
    /**
     * SharedPreferences file name and key for the saved device UUID; both hold the same text, so
     * the value is stored in a file and under a key of the same name.
     */
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Lazily created by getInstance; the check-then-create is not synchronized.
     */
    private static SDKManager mInstace = null;
    /**
     * Filled once by DeviceUuidFactory and read by getDeviceID; stays null until init has run.
     */
    protected static UUID uuid;

    private static String TAG = "SDKManager"; // 这是为了方便打log过滤
    /**
     * Starts as "organic" and is replaced by setMediaSource; sent with af_status on the one-shot
     * user_setOnce in TACustEvent.
     */
    private static String mediaSource = "organic";
    private static String afStatus = "";
    /**
     * One-shot flag: when true, the next TACustEvent sends af_status and media_source, then clears
     * it.
     */
    private static Boolean canSetOnce = false;

    /**
     * Both are null until init; every method that calls getContext() or uses mainActive needs init
     * to have run first.
     */
    private static Context mainActiveContext;
    private static AppActivity mainActive;
    private static Vibrator mVibrator;
    /**
     * Cache of the last successful Facebook login; an empty openId means nothing is cached, and
     * facebookLogin then starts a fresh login.
     */
    private static String facebookOpenId = "";
    private static String facebookUserName = "";

    public SDKManager() {
        super();
    }

    /**
     * Returns the single shared instance, creating it on first call.
     */
    public static SDKManager getInstance() {
        if (mInstace == null) {
            mInstace = new SDKManager();
        }
        return mInstace;
    }

    /**
     * Stores the context and activity for the static methods and loads or creates the persisted
     * device UUID.
     */
    public void init(Context context, AppActivity activity) {
        mainActiveContext = context;
        mainActive = activity;
        DeviceUuidFactory(context);
    }

    public static Context getContext() {
        return mainActiveContext;
    }

    /**
     * time is a duration in milliseconds given as text; a non-numeric value makes Long.parseLong
     * throw NumberFormatException.
     */
    public static void shock(String time) {
        Log.d(TAG, "shock time = " + time);
        mVibrator = (Vibrator) mainActive.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The -1 passed to vibrate next means the pattern plays once without repeating.
        long[] pattern = {0, Long.parseLong(time)}; // 无延迟，振动指定毫秒
        mVibrator.vibrate(pattern, -1);
    }

    /**
     * levelId must parse as an int, or NumberFormatException is thrown before the account is set.
     */
    public static void tdSetAccount(String useId, String levelId) {
        Log.d(TAG, "tdRegister useId = " + useId);
        TDGAAccount.setAccount(useId).setLevel(Integer.parseInt(levelId));
    }

    /**
     * The event map holds one entry keyed by the event name itself; for example,
     * tdCustEvent("shop", "open") sends event "shop" with {shop: "open"}.
     */
    public static void tdCustEvent(String eventName, String eventData) {
        Log.d(TAG, "tdCustEvent eventName = " + eventName + "==eventData=="
                + eventData);
        Map<String, Object> tdEvent = new HashMap<String, Object>();
        tdEvent.put(eventName, eventData);
        TalkingDataGA.onEvent(eventName, tdEvent);
    }

    public static void tdSetMissionBagin(String missionId) {
        Log.d(TAG, "tdSetMissionBagin missionId = " + missionId);
        TDGAMission.onBegin(missionId);
    }

    public static void tdSetMissionCompleted(String missionId) {
        Log.d(TAG, "tdSetMissionCompleted missionId = " + missionId);
        TDGAMission.onCompleted(missionId);
    }

    public static void tdSetMissionFailed(String missionId, String failedDesc) {
        Log.d(TAG, "tdSetMissionFailed missionId = " + missionId);
        TDGAMission.onFailed(missionId, failedDesc);
    }

    public static String getDeviceID() {
        return uuid.toString();
    }

    /**
     * Double-checked locking on the class makes sure only one thread creates the UUID; later calls
     * return at once because uuid is already set.
     */
    private void DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (SDKManager.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context
                            .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    // A saved UUID takes priority, so the ID stays stable across launches even if
                    // ANDROID_ID changes.
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        // With nothing saved, the UUID is derived from ANDROID_ID when possible,
                        // and otherwise random.
                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        try {
                            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always
                            // gives the same UUID; the one listed value is excluded and gets a
                            // random UUID instead.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously, so the value is on disk before init
                        // returns.
                        prefs.edit()
                                .putString(PREFS_DEVICE_ID, uuid.toString())
                                .commit();
                    }
                }
            }
        }
    }


    public static String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceType(){
        Log.e(TAG,"getDeviceType"+Build.MODEL);
        return Build.MODEL;
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", the raw mobile subtype name, or "none" when there is no
     * connected network or the connection is neither Wi-Fi nor mobile.
     */
    public static String getNetworkType(){
        Log.d(TAG, "networkType");
        String netWorkType = "none";
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as "none".
        if(info != null && info.isConnected())
        {
            if(info.getType() == ConnectivityManager.TYPE_WIFI){//当前使用无线网络
                netWorkType = "WIFI";
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){//当前使用2G/3G/4G网络
                // The subtype name is kept as the result unless the switch below maps the subtype
                // to a generation; for example, a subtype of NETWORK_TYPE_LTE yields "4G".
                netWorkType = info.getSubtypeName();

                Log.d(TAG,"Network getSubtypeName : " + netWorkType);
                int networkType = info.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by
                    // 11
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netWorkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace
                    // by 14
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace
                    // by 12
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netWorkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by
                        // 13
                        netWorkType = "4G";
                        break;
                    default:
                        // 未知子类型时按名称判断是否为3G
                        if (netWorkType.equalsIgnoreCase("TD-SCDMA")
                                || netWorkType.equalsIgnoreCase("WCDMA")
                                || netWorkType.equalsIgnoreCase("CDMA2000")) {
                            netWorkType = "3G";
                        }
                        break;
                }
                Log.d(TAG,"Network getSubtype : " + networkType);
            }
        }

        Log.d(TAG, "Network Type : " + netWorkType);
        return netWorkType;
    }

    /**
     * Returns the same persisted UUID string as getDeviceID, not a value read from telephony.
     */
    public static String getIMEI(){
        Log.e(TAG,"getIMEI");
        return getDeviceID();
    }

    /**
     * Returns "" if hashing fails, so callers always get a string.
     */
    public static String getIMEIMD5(){
        try{
            Log.e(TAG,"getIMEIMD5");
            String md5Str = getMD5(getIMEI());
            Log.e(TAG,"IMEIMD5:  " + md5Str);
            return md5Str;
        } catch (Exception e){

        }
        return "";
    }
    
    /**
     * Hashes the message's bytes in the platform default charset and returns 32 lowercase hex
     * digits; any failure is rethrown as a plain Exception with a fixed message.
     */
    public static String getMD5(String message) throws Exception{
        try{
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组
            byte[] bytes = md.digest(message.getBytes());
            // 把字节数组转换成16进制的md5字符串
           String str=new BigInteger(1, bytes).toString(16);
           // BigInteger.toString(16) drops leading zeros, so zeros are prepended until the digest
           // has the 32-character MD5 hex form.
           while(str.length()<32) {
               str="0"+str;
           }
           return str;
        } catch (Exception e) {
            throw new Exception("MD5加密出现错误");
        }
    }
    


    /**
     * Reads ANDROID_ID fresh on every call, unlike getDeviceID, which returns the saved UUID.
     */
    public static String getAndroidId() {
        Log.e(TAG,"getAndroidId");
        String ANDROID_ID = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e(TAG,"ANDROID_ID:  " + ANDROID_ID);
        return ANDROID_ID;
    }

    public static String getSystem(){
        Log.e(TAG,"getSystem");
        Log.e(TAG,"System:  " + android.os.Build.VERSION.RELEASE);
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the name of the SIM operator from TelephonyManager; it is read twice, once for the
     * log and once for the result.
     */
    public static String getCarrier(){
        Log.e(TAG,"getCarrier");
        TelephonyManager telManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        Log.e(TAG,"Carrier:  " + telManager.getSimOperatorName());
        return telManager.getSimOperatorName();
    }

    /**
     * Returns the hardware address as uppercase colon-separated hex, or the fixed placeholder when
     * no address is available.
     */
    public static String getMAC() {
        Log.e(TAG,"getMAC");
        String macAddress = "";
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            // eth1 is tried first, and wlan0 only if eth1 does not exist.
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            // getHardwareAddress returns null where the address is withheld, as on recent Android
            // versions; the same placeholder is returned then.
            if (addr == null) {
                return "02:00:00:00:00:02";
            }
            // Each byte becomes two uppercase hex digits followed by a colon.
            for (byte b : addr) {
                // %02X on a Byte prints its unsigned value, so (byte) 0xAB gives "AB:"; bytes 0x0A
                // and 0x1B end up as "0A:1B" once the trailing colon is removed.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();

        } catch (SocketException e) {
            e.printStackTrace();
            return "02:00:00:00:00:02";
        }
        Log.e(TAG,"macAddress:  " + macAddress);
        return macAddress;
    }

    /**
     * Returns the first IPv4 address that is not loopback, scanning interfaces and their addresses
     * in enumeration order.
     */
    public static String getIP() {
        Log.e(TAG,"getIP");
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// 是否还有元素
                NetworkInterface ni = en_netInterface
                        .nextElement();// 得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();// 得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Addresses whose text has a colon are IPv6 and are skipped; setting ip back
                    // to null makes the outer check go on to the next interface.
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // The bare address, such as "192.0.2.2"; empty if no IPv4 address is found, or
        // enumeration failed.
        String ipAddress = ip == null ? "" : ip.getHostAddress();
        Log.e(TAG,"ip:  " + ipAddress);
        return ipAddress;
    }

    /**
     * Builds a new WebView on each call just to read its default user-agent string.
     */
    public static String getUserAgent(){
        Log.e(TAG,"getUserAgent");
        String ua = new WebView(getContext()).getSettings().getUserAgentString();
        Log.e(TAG,"useragent:  " + ua);
        return ua;
    }

    /**
     * Width in pixels of the default display, returned as a decimal string.
     */
    public static String getDeviceWidth(){
        Log.e(TAG,"getDeviceWidth");
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
//获取屏幕分辨率到DisplayMetrics对象
        wm.getDefaultDisplay().getMetrics(dm);
//获取屏幕宽度
        int width = dm.widthPixels;
        Log.e(TAG,"width:  " + width);
        return String.valueOf(width);
    }

    /**
     * Height in pixels of the default display, returned as a decimal string.
     */
    public static String getDeviceHeight(){
        Log.e(TAG,"getDeviceHeight");
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
//获取屏幕分辨率到DisplayMetrics对象
        wm.getDefaultDisplay().getMetrics(dm);
//获取屏幕高度
        int height = dm.heightPixels;
        Log.e(TAG,"height:  " + height);
        return String.valueOf(height);
    }

    public static void  analyticsTrack(String eventName, Map<String, Object> eventData) {
        Log.d(TAG, "afTrackEvent:" + eventName);
        AppsFlyerLib.getInstance().trackEvent(getContext(), eventName,
                eventData);
    }

    /**
     * The single value is sent under the key "eventCount" as a string, not as a number.
     */
    public static void afTrackEvent(String eventName, String eventData) {
        Log.d(TAG, "afTrackEvent:" + eventName + " eventData:" +eventData);
        Map<String, Object> afEvent = new HashMap<String, Object>();
        afEvent.put("eventCount", eventData);
        AppsFlyerLib.getInstance().trackEvent(getContext(), eventName,
                afEvent);
    }

    /**
     * Adding to the list inside the for-each loop makes the iterator throw
     * ConcurrentModificationException on its next step after "test5".
     */
    public static void testException() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i<10; i++) {
            list.add("test" + i);
        }

        for (String str : list) {
            if (str.equals("test5")) {
                list.add("List Error");
            }
        }
    }
    public static void testCrash() {
    }

    /**
     * Opens the store listing through the market scheme first and falls back to the web URL; if
     * neither intent resolves to an activity, nothing happens.
     */
    public static void GotoComment() {
        Log.d(TAG, "==GotoComment==");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getContext().getPackageName()));
        if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(goToMarket);
        } else {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getContext().getPackageName()));
            if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(goToMarket);
            }
        }
    }

    /**
     * Returns the advertising ID, or a single space if any of the three caught exceptions occurs.
     */
    public static String getGAID() {
        Log.d(TAG, "==getGAID==");
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
            return adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * num must parse as an int; NumberFormatException is not caught here, only JSONException.
     */
    public static void TASetPlayerAttributes(String attStr, String num) {
        Log.d(TAG, "attStr =" + attStr + "num =" + num) ;

        try {
            JSONObject properties = new JSONObject();
            properties.put(attStr, Integer.parseInt(num));
        Log.d(TAG, "TASetPlayerAttributes =" + properties) ;

            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
            ta.user_set(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes accountId to the ThinkingAnalytics instance obtained with the same app id string used
     * by the other TA methods.
     */
    public static void TALogin(String accountId) {
        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
        ta.login(accountId);
    }

    /**
     * strValue must be a JSON object with every key read unconditionally below, from regtime
     * through Dollar_number; a missing key makes getX throw JSONException, which is caught, and no
     * event is tracked.
     */
    public static void TACustEvent(String eventName, String strValue){
        Log.d(TAG, "TACustEvent eventName =" + eventName + ", valueStr =" + strValue) ;

        try {
            JSONObject properties = new JSONObject();
            properties.put("os", "android");

            // regtime and latest_logintime are read as longs and turned into Date objects, which
            // treat them as milliseconds since the epoch.
            JSONObject valueJson = new JSONObject(strValue);
            Log.d(TAG, "TACustEvent eventName =" + eventName + ", valueJson =" + valueJson) ;
            properties.put("regtime", new Date(valueJson.getLong("regtime")));
            properties.put("CurrentGem_num", valueJson.getInt("CurrentGem_num"));
            properties.put("totalcost_gem", valueJson.getDouble("totalcost_gem"));
            properties.put("CurrentLevel_up", valueJson.getInt("CurrentLevel_up"));
            properties.put("CurrentLevel_flower", valueJson.getInt("CurrentLevel_flower"));
            properties.put("Current_wave", valueJson.getInt("Current_wave"));
            properties.put("total_logindays", valueJson.getInt("total_logindays"));
            properties.put("total_logintimes", valueJson.getInt("total_logintimes"));
            properties.put("total_signtimes", valueJson.getInt("total_signtimes"));
            properties.put("latest_logintime", new Date(valueJson.getLong("latest_logintime")));
            properties.put("Dollar_number", valueJson.getDouble("Dollar_number"));

            // isNull is true both for an absent key and for an explicit JSON null, so each
            // optional block runs only when its key has a real value.
            if (!valueJson.isNull("Reg_Result")) {
                properties.put("Reg_Result", valueJson.getInt("Reg_Result"));
                
                // Registration also sends create_time to user_setOnce and sets Flower_level and
                // Game_level to 1.
                JSONObject newProperties = new JSONObject();
                newProperties.put("user_os", "android");
                newProperties.put("create_time", new Date(valueJson.getLong("regtime")));
                JSONObject newPropertiesFlower = new JSONObject();
                newPropertiesFlower.put("Flower_level", 1);
                newPropertiesFlower.put("Game_level", 1);

                Log.d(TAG, "TACustEvent newProperties =" + newProperties);
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_setOnce(newProperties);
                ta.user_set(newPropertiesFlower);
            }

            if (!valueJson.isNull("Current_Days")) {
                properties.put("Current_Days", valueJson.getInt("Current_Days"));

                // Sends last_login_time and the latest login totals to user_set, and open_times of
                // 1 to user_add.
                JSONObject newProperties = new JSONObject();
                newProperties.put("last_login_time", new Date(valueJson.getLong("latest_logintime")));
                JSONObject newPropertiesTimes = new JSONObject();
                newPropertiesTimes.put("open_times", 1);
                
                newProperties.put("latest_total_logindays", valueJson.getInt("total_logindays"));
                newProperties.put("latest_total_logintimes", valueJson.getInt("total_logintimes"));

                Log.d(TAG, "TACustEvent newProperties =" + newProperties);
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_set(newProperties);
                ta.user_add(newPropertiesTimes);
            }
            if (!valueJson.isNull("HomePage_ClickType")) {
                properties.put("HomePage_ClickType", valueJson.getInt("HomePage_ClickType"));
            }
            if (!valueJson.isNull("Tutorial_Step")) {
                properties.put("Tutorial_Step", valueJson.getInt("Tutorial_Step"));
            }
            // Get_Num is required once Gem_Get_Type is present; if it is missing, the user updates
            // from earlier blocks are already sent, but the event itself is not tracked.
            if (!valueJson.isNull("Gem_Get_Type")) {
                properties.put("Gem_Get_Type", valueJson.getInt("Gem_Get_Type"));
                properties.put("Get_Num", valueJson.getInt("Get_Num"));

                JSONObject newPropertiestGem = new JSONObject();
                newPropertiestGem.put("Gem_number", valueJson.getInt("CurrentGem_num"));
                JSONObject newPropertiestGemGet = new JSONObject();
                newPropertiestGemGet.put("Gem_totalget", valueJson.getInt("Get_Num"));

                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_set(newPropertiestGem);
                ta.user_add(newPropertiestGemGet);
            }
            // Cost_Num is required once Gem_cost_Type is present, and it is passed to user_add as
            // Gem_totalcost.
            if (!valueJson.isNull("Gem_cost_Type")) {
                properties.put("Gem_cost_Type", valueJson.getInt("Gem_cost_Type"));
                properties.put("Cost_Num", valueJson.getInt("Cost_Num"));
                
                JSONObject newPropertiestGem = new JSONObject();
                newPropertiestGem.put("Gem_number", valueJson.getInt("CurrentGem_num"));
                JSONObject newPropertiestGemGet = new JSONObject();
                newPropertiestGemGet.put("Gem_totalcost", valueJson.getInt("Cost_Num"));

                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_set(newPropertiestGem);
                ta.user_add(newPropertiestGemGet);
            }
            if (!valueJson.isNull("Location")) {
                properties.put("Location",  valueJson.getInt("Location"));
            }
            if (!valueJson.isNull("Video_Location")) {
                properties.put("Video_Location", valueJson.getInt("Video_Location"));
            }
            if (!valueJson.isNull("paypal_dialog_click_open_type")) {
                properties.put("paypal_dialog_click_open_type", valueJson.getInt("paypal_dialog_click_open_type"));
            }
            if (!valueJson.isNull("paypal_dialog_show_type")) {
                properties.put("paypal_dialog_show_type",  valueJson.getInt("paypal_dialog_show_type"));
            }
            // A get click also needs paypal_packet_id and paypal_packet_value, and it sets
            // paypal_number from Dollar_number.
            if (!valueJson.isNull("paypal_dialog_click_get_type")) {
                properties.put("paypal_dialog_click_get_type",  valueJson.getInt("paypal_dialog_click_get_type"));
                properties.put("paypal_packet_id",  valueJson.getInt("paypal_packet_id"));
                properties.put("paypal_packet_value", valueJson.getLong("paypal_packet_value"));

                JSONObject newPropertiestPypal = new JSONObject();
                newPropertiestPypal.put("paypal_number", valueJson.getDouble("Dollar_number"));
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_set(newPropertiestPypal);
            }
            if (!valueJson.isNull("paypal_dialog_click_giveup_type")) {
                properties.put("paypal_dialog_click_giveup_type",  valueJson.getInt("paypal_dialog_click_giveup_type"));
            }
            if (!valueJson.isNull("merge_times_type")) {
                properties.put("merge_times_type",  valueJson.getInt("merge_times_type"));
            }
            if (!valueJson.isNull("defend_wave_type")) {
                properties.put("defend_wave_type",  valueJson.getInt("defend_wave_type"));
            }
            if (!valueJson.isNull("game_finish_type")) {
                properties.put("game_finish_type",  valueJson.getInt("game_finish_type"));
            }

            // The attribution values are sent once per true flag; clearing it afterwards means
            // later events skip this block until setCanSetOnce(true) is called again.
            if (canSetOnce == true) {
                Log.d(TAG, "TACustEvent set player canSetOnce =" + canSetOnce + "mediaSource = " + mediaSource + "af_status = " + afStatus) ;
                
                JSONObject newProperties = new JSONObject();
                newProperties.put("af_status", afStatus);
                newProperties.put("media_source", mediaSource);
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
                ta.user_setOnce(newProperties);
                canSetOnce = false;
            }

            Log.d(TAG, "TACustEvent properties =" + properties) ;
            // The event is tracked only after all optional blocks succeed, so it carries "os" plus
            // every optional field that was present.
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(getContext(), "YOUR_THINKING_ANALYTICS_APP_ID");
            ta.track(eventName, properties);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the US locale, so the decimal separator is always a point; grouping is off and up to
     * 20 fraction digits are kept. For example, 1234.5 becomes "1234.5".
     */
    private static String formatDouble(double number) {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(20); 
        nf.setGroupingUsed(false);

        return nf.format(number);
    }


    /**
     * ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; if none is installed,
     * the intent is not started.
     */
    public static void composeEmail(String address, String subject) {
        Log.d(TAG, "==composeEmail==");

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        String[] addressStrs = new String[1];
        addressStrs[0] = address;
        intent.putExtra(Intent.EXTRA_EMAIL, addressStrs);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, buildContentText());

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            Log.d(TAG, "==composeEmail go==");
            getContext().startActivity(intent);
        }
    }

    /**
     * Produces a body starting with the device model, "Platform: Android" and the OS release on
     * separate lines, followed by a dashed separator and a blank line.
     */
    private static String buildContentText() {
        String strModelInfo = "DeviceModel: " + android.os.Build.MODEL;
        String strSystemInfo = "SystemVersion: " + android.os.Build.VERSION.RELEASE;
        return strModelInfo + "\nPlatform: Android\n" 
            + strSystemInfo + "\n---------------------------------------------\n\n";
    }

    /**
     * price must parse as a double; otherwise NumberFormatException is thrown before the purchase
     * starts.
     */
    public static void pay(final String goods_id,final String uuid,final String price) {
        Log.d(TAG, "billing goods_id:"+goods_id);

        // The charge request is logged with TalkingData before the purchase flow starts, keyed by
        // the same uuid that payResult later reports on.
        TDGAVirtualCurrency.onChargeRequest(uuid, goods_id, Double.parseDouble(price), "USD", 1.0, "googlePlay");
        GooglePlayPurchaseManager.getInstance().pay(goods_id,uuid,price);
    }

    /**
     * Reports the outcome to JavaScript whatever the code is; only a code equal to "0" is counted
     * as a successful charge for TalkingData.
     */
    public static void payResult(final String goods_id,final String uuid,final String code,final String orderData) {
        Log.d(TAG, "billing result goods_id:"+goods_id + " code:"+code + " orderData:"+orderData);
        
        if (code.equals("0")) {
            TDGAVirtualCurrency.onChargeSuccess(uuid);
        }
        // Posting to the GL thread makes evalString run where the script engine runs; each
        // argument is escaped so that, for example, a'b reaches JavaScript as 'a\'b'.
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("jsCallbackGooglePayResult('"+ escapeJsString(goods_id) +"','"+ escapeJsString(uuid) +"','"+ escapeJsString(code) +"','"+ escapeJsString(orderData) +"')");
            }            
        });
    }
    
    public static void setMediaSource(String mediaSourceStr) {
        mediaSource = mediaSourceStr;
        Log.d(TAG, "mediaSource =" + mediaSource) ;
    }
    
    /**
     * Only the exact, case-sensitive text "Non-organic" triggers the JavaScript callback; any
     * other status is just stored for TACustEvent.
     */
    public static void setAfStatus(String af_status) {
        afStatus = af_status;
        if (afStatus.equals("Non-organic")) {
            Log.d(TAG, "af afStatus = Non-organic open redPack") ;
            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAfNotOrganic()");
                }
            });
        }
        Log.d(TAG, "afStatus =" + afStatus) ;
    }
    
    /**
     * Arms or disarms the one-shot attribution upload done by the next TACustEvent.
     */
    public static void setCanSetOnce(Boolean status) {
        canSetOnce = status;
        Log.d(TAG, "canSetOnce =" + canSetOnce);
    }

    /**
     * A cached openId is reported straight back with an empty error code; otherwise a Facebook
     * login with the public_profile permission is started from the activity.
     */
    public static void facebookLogin() {
        if (!"".equals(facebookOpenId)) {
            facebookLoginResult(facebookOpenId, facebookUserName, "");
        } else {
            LoginManager.getInstance().logInWithReadPermissions(mainActive, Collections.singletonList("public_profile"));
        }
    }

    // 转义后可安全放入JS单引号字符串
    private static String escapeJsString(String value) {
        // A null value stays null, and string concatenation then turns it into the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Forwards the login result to JavaScript and caches it for facebookLogin.
     */
    public static void facebookLoginResult(final String openId, final String userName,final String errorCode) {
        Log.d("Facebook","openId:"+openId+"userName:" + userName+ " errorCode:"+errorCode);

        // Only a non-empty openId updates the cache, so a failed login reported with "" keeps any
        // earlier cached login.
        if (!"".equals(openId)) {
            facebookOpenId = openId;
            facebookUserName = userName;
        }

        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("aft.nativeManager.facebookLoginResult('"+ escapeJsString(openId) +"','"+ escapeJsString(userName) +"','"+escapeJsString(errorCode)+"')");
            }
        });
    }

    /**
     * Tells the script layer that the splash screen has closed, on the GL thread.
     */
    public static void startHotUpdate() {
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("aft.nativeManager.onSplashClosed()");
            }
        });
    }

    public static void initMoonTonInfo(String arg1, String arg2) {
        // no support
    }

    /**
     * Always returns "1", whatever the other MoonTon methods received.
     */
    public static String getMoonTonStatus() {
        return "1";
    }

    public static void moonTonUpdate(String arg1) {
        // no support
    }

    public static void moonTonReport(String eventName, String eventData) {
        // no support
    }
}
