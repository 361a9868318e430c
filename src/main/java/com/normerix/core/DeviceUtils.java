/*
 * Collects device, network and app facts for the game layer and hands out device identifiers. init
 * stores the activity and its package manager in static fields, and most other methods read them,
 * so init must run first. getDeviceId resolves one id in a fixed order: a value saved in the
 * private prefs file, then the telephony device id when READ_PHONE_STATE is held or granted at
 * runtime, then an id derived from the android id. It reports each result to Unity through
 * ChannelManager.CallUnity as an OnGetUUID message. The other getters read system services, Build
 * fields and /proc/meminfo and return plain strings, ints or string maps.
 */
package com.normerix.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DeviceUtils {
    
    public static final String AST_ID_KEY = "user.device.astid";
    public static final String DEVICE_ID_KEY = "user.device.uuid";
    
    /**
     * Set only by init; every method here that uses it, except getDeviceSSID, dereferences it
     * without a null check.
     */
    private static  Activity mainActivity = null;
    private static PackageManager packageManager;
    /**
     * Public and never filled in this class; when non-null, its entries are merged into the result
     * of getNetworkAndBatteryInfo.
     */
    public static Map<String, String> batteryStateMap = null;
    private static TelephonyManager telephonyManager = null;

    /**
     * Returned as is by getGaId; it stays empty until code outside this class assigns it.
     */
    public static  String GAID = "";
    /**
     * Cached device id shared by every call; once set, getDeviceId returns it without reading
     * prefs or checking permissions.
     */
    private static  String uuid;
    private DeviceUtils() {
    }

    public static final  void init(Activity activity) {
        mainActivity = activity;
        telephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        packageManager = mainActivity.getPackageManager();
    }

    /**
     * Returns the cached id or resolves one. Each path that produces a value also sends OnGetUUID
     * to Unity with openType "true", or "false" only when the runtime permission is denied. When
     * the permission has to be requested, the id arrives later in a callback, so callers should
     * take it from the Unity message rather than from the return value.
     */
    public static final String getDeviceId() {

        Log.i("查看uuid获取相关信息","开始获取uuid，uuid = "+uuid);
        if (uuid == null) {
            // Double-checked: the second null test under the lock keeps two threads from both
            // reading prefs and both requesting the permission.
            synchronized (ChannelManager.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = mainActivity.getSharedPreferences(PREFS_FILE,
                            Context.MODE_PRIVATE);
                    // A saved id wins over every other source, so once one is stored the telephony
                    // id is not read again.
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = id;
                        Log.i("查看uuid获取相关信息","第一种情况"+uuid);
                        Map<String, String> OnGetUUID = new HashMap<>();
                        OnGetUUID.put("uuid", uuid);
                        OnGetUUID.put("openType","true");
                        ChannelManager.CallUnity("OnGetUUID",OnGetUUID);
                        return uuid;
                    } else {
                        // Checks the permission without prompting; only when it is missing does
                        // the else branch ask the user.
                        if (mainActivity.getPackageManager().checkPermission(
                                Manifest.permission.READ_PHONE_STATE,
                                mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                            // 既然有READ_PHONE_STATE权限，那TelephonyManager就有意义

                            uuid  = ((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                            // 因为是有READ_PHONE_STATE权限，所以，我们认为获取到的imei是足够稳定的ID
                            prefs.edit().putString(PREFS_DEVICE_ID,uuid).commit();
                            // 稍稍增强稳定性，当读不到的时候
                            if (uuid == null) {
                                // This fallback is assigned after the commit above, so the prefs
                                // file keeps only what the telephony read returned.
                                uuid= getAstAndroidId();
                            }

                            Map<String, String> OnGetUUID = new HashMap<>();
                            Log.i("查看uuid获取相关信息","永久取得了权限，uuid="+uuid);
                            OnGetUUID.put("uuid", uuid);
                            OnGetUUID.put("openType","true");
                            ChannelManager.CallUnity("OnGetUUID",OnGetUUID);

                        }else {
                            //动态申请权限获取uuid，如果无法获得直接使用astUUID
                            AndPermission.with(ChannelManager.getActivity())
                                    .runtime()
                                    .permission(Manifest.permission.READ_PHONE_STATE)
                                    .onGranted(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> data) {
                                            // Runs once the user grants the permission; nothing is
                                            // written to prefs here, and a later launch with the
                                            // permission already held saves through the branch
                                            // above.
                                            uuid  = ((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                                            // 稍稍增强稳定性，当读不到的时候
                                            if (uuid == null) {
                                                uuid= getAstAndroidId();
                                            }

                                            Map<String, String> OnGetUUID = new HashMap<>();
                                            Log.i("查看uuid获取相关信息","第一次获取到相关权限，uuid="+uuid);
                                            OnGetUUID.put("uuid", uuid);
                                            OnGetUUID.put("openType","true");
                                            ChannelManager.CallUnity("OnGetUUID",OnGetUUID);

                                        }
                                    })
                                    .onDenied(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> data) {
                                            // Denial falls back to the value derived from the
                                            // android id; this is the only path that sends
                                            // openType "false".
                                            uuid = getAstAndroidId();
                                            Log.i("查看uuid获取相关信息", "没有正确获取到权限");
                                            Map<String, String> OnGetUUID = new HashMap<>();
                                            OnGetUUID.put("openType","false");
                                            OnGetUUID.put("uuid",uuid);
                                            ChannelManager.CallUnity("OnGetUUID",OnGetUUID);
                                        }
                                    })
                                    .start();
                        }
                        // Reached right after start(), before either callback has run, so uuid is
                        // usually still null here.
                        return uuid;
                    }
                }
                // Both branches above return, so this is reached only when another thread set
                // uuid while this one waited for the lock. The call again takes the cached path.
                return getDeviceId();
            }

        }else {
            // Cached path: the OnGetUUID message is sent again on every call, not only the first.
            Log.i("查看uuid获取相关信息","后面奇怪的情况"+uuid);
            Map<String, String> OnGetUUID = new HashMap<>();
            OnGetUUID.put("uuid", uuid);
            OnGetUUID.put("openType","true");
            ChannelManager.CallUnity("OnGetUUID",OnGetUUID);
        }
        return uuid;
    }
    /**
     * Generates a random UUID once and stores it under AST_ID_KEY through UserDefaultUtil; later
     * calls return the stored value, so it stays the same until that storage is cleared.
     */
    public static final String getAstId() {
        String id = UserDefaultUtil.getString(AST_ID_KEY, null,
                mainActivity);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Log.i("MainActivity", "ast_id:" + id);
            UserDefaultUtil.setString(AST_ID_KEY, id, mainActivity);
        } else {
            Log.i("MainActivity", "store ast_id:" + id);
        }
        return id;
    }
    public static final String getGaId() {
        Log.i("MainActivity", "GAID:" + GAID);
        return GAID;
    }
    /**
     * Reads the android_id key through Settings.System and returns it unchanged, which may be
     * null.
     */
    public static final String getAndroidId() {
        final String adid = Settings.System.getString(mainActivity
                .getApplicationContext().getContentResolver(), "android_id");
        Log.d("MainActivity", "Android ID: " + adid);
        return adid;

    }
    /**
     * Turns the android id into a name-based UUID, so the same android id always yields the same
     * string. A null id, the single value listed below, or an encoding exception all leave the
     * result as "astdefault".
     */
    public static final String getAstAndroidId() {
        final String adid = Settings.System.getString(mainActivity
                .getApplicationContext().getContentResolver(), "android_id");
        String id = "astdefault";

        if (adid != null) {
            try {

                if ("9774d56d682e549c".equals(adid)) {
                } else {
                    id = UUID.nameUUIDFromBytes(adid.getBytes("utf8"))
                            .toString();
                }
            } catch (Exception e) {
            }
        }

        return id;

    }
    public static final String getDeviceSSID() {

        // Guard for calls made before init; returns an empty string instead of failing.
        if (null == mainActivity) {
            return "";
        }

        final Context context = mainActivity.getApplicationContext();

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();

        // Lowercased; WifiInfo returns the SSID wrapped in double quotes when it decodes as UTF-8,
        // and those quotes are kept.
        return info.getSSID().toLowerCase();
    }

    /**
     * Gives a readable name for the active connection: a cellular label from getNetworkTypeName
     * for mobile, the SSID for Wi-Fi, and the unknown label for no connection or any other type.
     * Example: an active LTE mobile link returns "4G LTE".
     */
    public static final String getNetworkName() {

        final Context context = mainActivity.getApplicationContext();

        if (context == null) {
            return DeviceUtils.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }

        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return DeviceUtils.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }

        final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        if (networkInfo == null) {
            return DeviceUtils.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }

        final int type = networkInfo.getType();

        if (type == ConnectivityManager.TYPE_MOBILE) {
            return DeviceUtils.getNetworkTypeName(networkInfo.getSubtype());
        }

        if (type == ConnectivityManager.TYPE_WIFI) {
            return DeviceUtils.getDeviceSSID();
        }

        return DeviceUtils.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    /**
     * getNetworkType
     *
     * @return NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE
     */
    public static final int getNetWorkType() {
        final Context context = mainActivity.getApplicationContext();

        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        // A missing or disconnected network maps to NETWORK_NONE (-1), as do connected types other
        // than Wi-Fi and mobile.
        if ((networkInfo == null) || (!networkInfo.isConnected())) {
            return DeviceUtils.NETWORK_NONE;
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return DeviceUtils.NETWORK_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return DeviceUtils.NETWORK_MOBILE;

            } else {
                return DeviceUtils.NETWORK_NONE;
            }
        }
    }

    /**
     * Example: on Wi-Fi with no battery map the result is {networkType="1"}. Battery entries are
     * added afterwards, so a battery key named networkType would replace it.
     */
    public static final Map<String, String> getNetworkAndBatteryInfo() {
        final Map<String, String> map = new HashMap<String, String>();
        final int netWorkType = getNetWorkType();
        map.put("networkType", String.valueOf(netWorkType));

        if (DeviceUtils.batteryStateMap != null) {
            map.putAll(DeviceUtils.batteryStateMap);
        }

        return map;
    }

    public static final Map<String, String> getDeviceInfo() {
        final Map<String, String> deviceInfo = new HashMap<String, String>();
        PackageInfo packageInfo = null;
        try {
           // Flags 0 asks only for the basic package fields, which covers versionName, versionCode
           // and applicationInfo used below.
           packageInfo = packageManager.getPackageInfo(mainActivity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}
        
        deviceInfo.put("phoneName", Build.MANUFACTURER);
        deviceInfo.put("deviceName", Build.BRAND);
        deviceInfo.put("phoneModel", Build.MODEL);
        deviceInfo.put("phoneVersion", Build.VERSION.RELEASE);

        // ogl版本
        ActivityManager am = (ActivityManager) mainActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // The GL ES version comes back as a string such as "3.2".
        deviceInfo.put("opengles", info.getGlEsVersion());

        // 获取内存大小
        deviceInfo.put("maxRamSize", DeviceUtils.getMaxRamSize(mainActivity));

        // 获取屏幕尺寸
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        // getRealMetrics, available from API 17, reports the full display including system bars;
        // older releases use getMetrics, which reports the area available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }else {
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Stored as width and height in pixels joined by a comma, e.g. "1080,2340".
        deviceInfo.put("screenResolution",
                displayMetrics.widthPixels + "," + displayMetrics.heightPixels);

        // app 信息
        deviceInfo.put("appName", packageManager.getApplicationLabel(
                packageInfo.applicationInfo).toString());
        deviceInfo.put("appVersion", packageInfo.versionName);
        deviceInfo.put("appBuildVersion",
                String.valueOf(packageInfo.versionCode));
        deviceInfo.put("appSDKLevel", String.valueOf(Build.VERSION.SDK_INT));

        return deviceInfo;
    }

    /**
     * Vibrates once for the given whole seconds, and negative input is clamped to 0. Example: 3
     * becomes 3000 ms.
     */
    public static void vibrate(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        final long target = seconds * 1000;
        final Vibrator vibrator = (Vibrator) mainActivity
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(target);
    }

    /**
     * Each entry is taken as seconds and scaled to milliseconds, e.g. {0, 1, 2} becomes {0, 1000,
     * 2000}. Vibrator reads the pattern as an initial delay followed by alternating on and off
     * times. Repeat passes index 1, so looping restarts at the first on time and skips the delay;
     * -1 plays the pattern once.
     */
    public static void vibrate(int[] timing, boolean repeat) {
        final long[] timingArr = new long[timing.length];
        for (int i = 0; i < timing.length; i++) {
            timingArr[i] = 1000 * timing[i];
        }

        final Vibrator vibrator = (Vibrator) mainActivity
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(timingArr, repeat ? 1 : -1);
    }

    /**
     * Return codes of getNetWorkType; getNetworkAndBatteryInfo sends them as strings.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Key and file name of the private prefs that hold the id saved by getDeviceId.
     */
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_FILE = "device_id.xml"; // 文件存储的名字
    /**
     * 获取机器最大内存
     */
    public static String getMaxRamSize(Context mContext) {
        // Reads the first line of /proc/meminfo, which holds MemTotal in kB, and rounds it up to
        // whole gigabytes. Example: "MemTotal: 3891200 kB" gives the token 3891200, and 3891200 /
        // 1048576 ≈ 3.71, which returns "4G". A failure while reading or splitting leaves ram null
        // and yields "0G".
        String ram = null;
        try {
            final FileReader fileReader = new FileReader("/proc/meminfo");
            final BufferedReader bufferedReader = new BufferedReader(fileReader,
                    8192);
            ram = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();
        } catch (final Exception e) {
            Log.e("unity", "get ram size error", e);
        }
        final int ramSize = ram != null ? (int) Math.ceil(Float.valueOf(ram) / (1024 * 1024)) : 0;
        return ramSize + "G";
    }
    /**
     * getNetworkTypeName
     */
    public static String getNetworkTypeName(final int networkType) {
        // Maps TelephonyManager network subtypes to display labels. Several codes share "3G", and
        // any code not listed falls through to "unkonw".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3.5G HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3.5G HSUPA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G HRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "unkonw";
        }
    }
}
