/*
 * Static facade that passes game-side calls to one registered channel SDK and sends results back
 * through a bridge. init stores the host activity and bridge, and registerChannelSdk stores the
 * IBaseSDK; every other method reads these shared static fields, so both calls must come first.
 * DispathMessage and DispathMessagWithReturn match a function name, ignoring case, to a handler.
 * Many handlers forward the JSON parameter to the SDK, while others run device utilities here: QR
 * generation and scanning, clipboard, gallery saving, memory info and a device identifier. Results
 * that arrive later, such as permission outcomes and scan text, go back through CallUnity.
 */
package com.normerix.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibray.android.CaptureActivity;
import com.yzq.zxinglibray.bean.ZxingConfig;
import com.yzq.zxinglibray.encode.CodeCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 渠道统一管理类
 */
public class ChannelManager{
    /**
     * Set only by init and null until then; any method that dereferences it, including showTip,
     * throws NullPointerException if called earlier.
     */
    private static AppCompatActivity activity = null;
    /**
     * Holds the same object as activity, typed as Context; getContext casts it back.
     */
    private static Context context = null;
    /**
     * The single channel SDK; each registerChannelSdk call replaces it, and the wrapper methods
     * skip their call while it is null.
     */
    private static IBaseSDK sdk = null;
    /**
     * May stay null, in which case CallUnity drops every message.
     */
    private static AndroidBridge bridge = null;

    /**
     * Must run before any method that touches activity or context; the activity fills both fields,
     * so getContext's cast always holds.
     */
    public static void init(AppCompatActivity act, AndroidBridge bridge ) {
        activity = act;
        context = act;
        ChannelManager.bridge = bridge;
    }

    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static AppCompatActivity getContext() {
        return (AppCompatActivity) context;
    }

    /**
     * 提示
     * @param str
     */
    public static void showTip(String str){
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The last registered SDK wins; earlier ones are simply dropped.
     */
    public static void registerChannelSdk(IBaseSDK aosd) {
        Log.i("ChannelManager", "initSDK");
        sdk = aosd;
    }

    public static void destory(){
        if (ChannelManager.sdk != null) {
            sdk.destory();
        }
    }

    /**
     * got channel flag
     * @return
     */
    public static String getSdkFlag() {
        // With no SDK registered, returns the fixed test flag, so callers still get a value before
        // registration.
        if (ChannelManager.sdk != null) {
            return sdk.getSdkFlag();
        } else {
            return "sdk_andriod_test";
        }
    }

    /**
     * Uses the same fallback literal as getSdkFlag when no SDK is registered.
     */
    public static String getSourceFlag() {
        if (ChannelManager.sdk != null) {
            return sdk.getSourceFlag();
        } else {
            return "sdk_andriod_test";
        }
    }

    /**
     * Does nothing without an SDK; a JSONException thrown by the SDK reaches the caller.
     */
    public static void getIsBindedInfo(JSONObject jsonParam) throws JSONException {
        if (ChannelManager.sdk != null) {
            ChannelManager.sdk.getIsBindedInfo(jsonParam);
        }
    }

    public static void thirdBind(JSONObject jsonParam) throws JSONException {
        if (ChannelManager.sdk != null) {
            ChannelManager.sdk.thirdBind(jsonParam);
        }
    }

    public static void thirdInvite(JSONObject jsonParam) throws JSONException {
        if (ChannelManager.sdk != null) {
            ChannelManager.sdk.thirdInvite(jsonParam);
        }
    }

    /**
     * 入口
     * @param param
     */
    public static void setupSdk(JSONObject param) {
        Log.i("ChannelManager", "setupSdk");
        if (ChannelManager.sdk != null) {
            sdk.setupSdk(param);
        }
    }

    /**
     * 初始化
     * @param param
     */
    public static void initSdk(final JSONObject param) {
        Log.i("ChannelManager", "initSdk");

        if (ChannelManager.sdk != null) {
            // The JSON param is not used; the SDK gets the stored activity and context instead, so
            // init must have run.
            sdk.initSdk(activity, context);
        }
    }

    /**
     * 游戏开始接口
     * @param param playerId 为必传参数
     */
    public static void onGameStart(final String param) {
        Log.i("ChannelManager", "onGameStart");
        if (ChannelManager.sdk != null) {
            // Posted to the UI thread, so this method returns before the SDK sees the call, and
            // parse errors are only printed, never reported to the caller.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(param);
                        // Text that parses to a JSON array or scalar makes this cast throw
                        // ClassCastException, which the catch below absorbs.
                        JSONObject jsonParam = (JSONObject) jsonTokener.nextValue();

                        // Throws JSONException when "playerId" is absent, so input without it
                        // never reaches sdk.onGameStart.
                        String playerId = jsonParam.getString("playerId");

                        sdk.onGameStart(jsonParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 退出游戏接口
     * @param param
     */
    public static void onGameExit(String param) {
        Log.i("ChannelManager", "onGameExit");
        if (ChannelManager.sdk != null) {
            try {
                // Unlike onGameStart, this parses and calls the SDK on the caller's thread and
                // logs failures instead of printing a stack trace.
                JSONTokener jsonTokener = new JSONTokener(param);
                JSONObject jsonParam = (JSONObject) jsonTokener.nextValue();
                sdk.onGameExit(jsonParam);
            } catch (Exception e) {
                Log.e("ChannelManager", e.toString());
            }
        }
    }

    /**
     * 登陆
     * @param param
     */
    public static void login(JSONObject param) throws JSONException {
        Log.i("ChannelManager", "login");
        if (ChannelManager.sdk != null) {
            sdk.login(param);
        }
    }

    /**
     * 切换账号
     * @param param
     */
    public static void logout(JSONObject param) {
        if (ChannelManager.sdk != null) {
            sdk.logout(param);
        }
    }

    /**
     * 支付
     * @param param
     */
    public static void pay(JSONObject param) throws JSONException {
        if (ChannelManager.sdk != null) {
            sdk.pay(param);
        }
    }

    /**
     * 用户中心
     * @param param
     */
    public static void showUserCenter(JSONObject param) {
        if (ChannelManager.sdk != null) {
            sdk.showUserCenter(param);
        }
    }

    /**
     * 更新角色信息
     * @param param
     */
    public static void levelup(final JSONObject param) {
        if (ChannelManager.sdk != null) {
            // The SDK call is deferred to the UI thread; the param object is handed over as is,
            // not parsed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk.levelup(param);
                }
            });
        }
    }

    /**
     * 分享
     * @param param
     */
    public static void share(String param) {
        if (ChannelManager.sdk != null) {
            try {
                JSONTokener jsonTokener = new JSONTokener(param);
                JSONObject jsonParam = (JSONObject) jsonTokener.nextValue();

                // Each getString throws if its key is missing, so all five keys are required
                // before any sharing happens, even though only jsonParam is passed on.
                String titleStr = jsonParam.getString("title");
                String titleUrlStr = jsonParam.getString("titleUrl");
                String imgPathStr = jsonParam.getString("imgPath");
                String wxUrlStr = jsonParam.getString("wxUrl");
                String textStr = jsonParam.getString("text");

                // Sharing happens only for one channel flag; with any other registered SDK a valid
                // request is silently ignored.
                if (ChannelManager.sdk.getSdkFlag().equals("and_qianqi")) {
                    sdk.share(jsonParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成二维码
     * @param param
     * @return
     */
    public static String genQR(JSONObject param) {
        try {
            // Reads the text to encode and the bitmap size in pixels; a missing or non-integer key
            // lands in the catch and yields "".
            String code = param.getString("code");
            int w = param.getInt("width");
            int h = param.getInt("height");
            Bitmap bt = CodeCreator.createQRCode(code, w, h, null);

            //保存二维码
            String dir = activity.getFilesDir().getAbsolutePath();
            // A fixed file name, so each call overwrites the previous QR image in the app's
            // private files directory and returns the same path.
            String path = dir + "/myqr.jpg";
            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting.
                bt.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                out.close();
            }

            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string tells the caller generation or saving failed.
        return "";
    }

    /**
     * SharedPreferences file and key that keep a device id across launches; only the
     * granted-permission branch below writes to them.
     */
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * In-memory cache of the id, shared by getUDID and the permission callbacks it starts.
     */
    private static String uuid;

    /**
     * 获取UDID
     * @return
     */
    public static String getUDID() {

        // Checked once without the lock so cached reads skip synchronization, then again inside it
        // so two threads can't both run the lookup.
        if (uuid == null) {
            synchronized (ChannelManager.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    // A stored id is reused directly at the else branch; only a missing one
                    // triggers the telephony and permission work.
                    if (id == null) {
                        // 只有在有权限的情况下才继续获取uuid
                        int checkPermissionId = activity.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName());

                        if (checkPermissionId == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            uuid = telephonyManager.getDeviceId();

                            // commit writes synchronously, so the next launch finds the id and
                            // skips this whole lookup.
                            prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();

                            Map<String, String> tmp = new HashMap<>();
                            Log.i("查看uuid获取相关信息", "永久取得了权限，uuid=" + uuid);
                            tmp.put("uuid", uuid);
                            tmp.put("openType", "true");
                            // Tells the game side the id is available with openType "true".
                            CallUnity("OnGetUUID", tmp);
                        } else {
                            // 在请求权后 再获取uuid
                            AndPermission.with(activity).runtime().permission(Manifest.permission.READ_PHONE_STATE).onGranted(permissions -> {
                                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                                uuid = telephonyManager.getDeviceId();
                                // When the telephony id is null, falls back to a name-based UUID
                                // built from ANDROID_ID; the literal "uuid" stays if ANDROID_ID is
                                // null or equals the one excluded value.
                                if (uuid == null) {
                                    uuid = "uuid";
                                    String android_id = Settings.System.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    if (android_id != null) {
                                        if (!"9774d56d682e549c".equals(android_id)) {
                                            Log.e("GCLD", "use android id");
                                            try {
                                                // nameUUIDFromBytes is deterministic, so the same
                                                // ANDROID_ID always gives the same UUID string.
                                                uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                Map<String, String> tmp1 = new HashMap<>();
                                Log.i("查看uuid获取相关信息", "第一次获取到相关权限，uuid=" + uuid);
                                tmp1.put("uuid", uuid);
                                tmp1.put("openType", "true");
                                CallUnity("OnGetUUID", tmp1);
                            }).onDenied(permissions -> {
                                String android_id = Settings.System.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                if (android_id != null) {
                                    if (!"9774d56d682e549c".equals(android_id)) {
                                        Log.e("GCLD", "use android id");
                                        try {
                                            uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Log.i("查看uuid获取相关信息", "没有正确获取到权限");
                                Map<String, String> tmp2 = new HashMap<>();
                                tmp2.put("openType", "false");
                                CallUnity("OnGetUUID", tmp2);
                            }).start();
                        }

                        // If uuid is still null at this point, fill it from ANDROID_ID now so this
                        // call returns a value while the permission request is handled; example: a
                        // null ANDROID_ID leaves "uuid".
                        if (uuid == null) {
                            uuid = "uuid";
                            String android_id = Settings.System.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (android_id != null) {
                                if (!"9774d56d682e549c".equals(android_id)) {
                                    Log.e("GCLD", "use android id");
                                    try {
                                        uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // A value chosen in this path is not stored in SharedPreferences, so the
                        // next launch repeats the lookup.
                        return uuid;
                    } else {
                        // Adopts the stored id, which the outer return then hands back.
                        uuid = id;
                    }
                }

                return uuid;
            }
        }

        return uuid;
    }

    /**
     * 通知lua sdk已经初始化成功
     */
    public static void dispatchInitSuccessEventToLua() {
        // Sends a fixed status code under the "action" message.
        Map<String, String> tmp = new HashMap<>();
        tmp.put("statusCode", "0");
        CallUnity("action", tmp);
    }

    /**
     * 通知lua 注销账号
     */
    public static void dispatchLogoutEventToLua() {
        // Sends a fixed status code under the "logout" message.
        Map<String, String> tmp = new HashMap<>();
        tmp.put("statusCode", "6");
        CallUnity("logout", tmp);
    }

    /**
     * 定位
     */
    public static void requestLocation(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 查看图片 图片浏览
     */
    public static void openPhotoBrowser(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 复制渠道
     * @param param
     */
    public static void copyToClipboard(JSONObject param) {
        try {
            // Copies only the "channel" value, not the whole JSON; a missing key is caught and the
            // clipboard stays unchanged.
            String channel = param.getString("channel");
            Log.i("CopyToClipboard", param.toString());
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("copy", channel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫码
     */
    private static void checkCameraPermission() {
        // Scanning needs both CAMERA and WRITE_EXTERNAL_STORAGE granted; otherwise both are
        // requested together and scanning starts only on grant, with a toast on denial.
        int checkPermissionId = activity.getPackageManager().checkPermission(Manifest.permission.CAMERA, activity.getPackageName());
        int checkWrPermissionId = activity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
        if (checkPermissionId == PackageManager.PERMISSION_GRANTED && checkWrPermissionId == PackageManager.PERMISSION_GRANTED) {
            scanQR();
        } else {
            AndPermission.with(activity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA).onGranted(permissions -> {
                scanQR();
            }).onDenied(permissions -> {
                Toast.makeText(activity, "获取权限失败", Toast.LENGTH_LONG).show();
            }).start();
        }
    }

    public static void scanQR() {
        Context context = activity.getApplicationContext();
        // The application context is enough to build an explicit intent for the scanner activity.
        Intent intent = new Intent(context, CaptureActivity.class);

        ZxingConfig config = new ZxingConfig();
        config.setDecodeBarCode(false);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        Log.i("打开qr摄像头", "succ");

        // The host activity receives the scan result in onActivityResult under request code 200.
        activity.startActivityForResult(intent, 200);
    }

    public static void onScannedQR(String msg) {
        // Sends the scanned text to the game side as "info" under the "scanedQR" message.
        Map<String, String> aosTableParam = new HashMap<>();
        Log.i("扫描qr回调", msg);
        aosTableParam.put("info", msg);
        CallUnity("scanedQR", aosTableParam);
    }

    /**
     * 屏幕截屏
     * @param param
     * @return
     */
    public static boolean screenCapture(JSONObject param) {
        // Copies an image file already on disk into the gallery. The return value only means the
        // work ran or was scheduled; the save outcome arrives later as "1" or "-1" in
        // onScreenCaptureResult.
        try {
            String path = param.getString("path");
            Log.i("screenCapture", path);

            int checkWrPermissionId = activity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
            if (checkWrPermissionId == PackageManager.PERMISSION_GRANTED) {
                FileInputStream in = new FileInputStream(path);
                // BitmapFactory returns null for an undecodable file; the resulting exception
                // inside saveImageToGallery reaches the outer catch, so this returns false and no
                // result message is sent.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                Map<String, String> aosTableParam = new HashMap<>();
                if (saveImageToGallery(activity, bmp)) {
                    aosTableParam.put("result", "1");
                } else {
                    aosTableParam.put("result", "-1");
                }
                CallUnity("onScreenCaptureResult", aosTableParam);
                return true;
            } else {
                // Returns true right after starting the permission request; on grant the same
                // read-and-save steps run and report through CallUnity.
                AndPermission.with(activity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(permissions -> {
                    try {
                        FileInputStream in = new FileInputStream(path);
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        Map<String, String> aosTableParam = new HashMap<>();
                        if (saveImageToGallery(activity, bmp)) {
                            aosTableParam.put("result", "1");
                        } else {
                            aosTableParam.put("result", "-1");
                        }
                        CallUnity("onScreenCaptureResult", aosTableParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).onDenied(permissions -> {
                    Toast.makeText(activity, "没有权限无法存储咦", Toast.LENGTH_LONG).show();
                }).start();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when "path" is missing or reading fails on the already-granted branch.
            return false;
        }
    }

    private static boolean saveImageToGallery(Context context, Bitmap bmp) {
        Log.i("save image", bmp.toString());
        // 首先保存图片
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);

            applicationInfo = info.applicationInfo;
            int stringId = applicationInfo.labelRes;
            context.getResources().getString(stringId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Target folder is DCIM/Camera under the external storage root, joined with the platform
        // separator.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

        File appDir = new File(dir);
        if (!appDir.exists()) {
            // mkdir creates only the last folder, so this works only if DCIM already exists.
            appDir.mkdir();
        }
        // Named by the current millisecond, so two saves in the same millisecond share a name and
        // the second overwrites the first.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 60, lower than genQR's 100, trading size for fidelity.
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Log.i("保存图片->", file.getAbsolutePath());
            Log.i("保存图片,fileName:", fileName);
            Log.i("保存图片,appDir", dir);

            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // The media scanner broadcast makes the gallery notice the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // Returns the compress result; a failure in insertImage or the broadcast reaches the
            // catch and returns false.
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取内存信息
     * @return
     */
    public static String getMemberInfo() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division truncates to whole MiB; example: availMem 1,610,612,736 bytes /
        // 1,048,576 = 1536, giving "mem: 1536M / ...".
        long availableSizeMb = (mi.availMem) / (1024 * 1024);
        long totalSizeMb = mi.totalMem / (1024 * 1024);

        return "mem: " + availableSizeMb + "M / " + totalSizeMb + "M";
    }

    /**
     * 通过Kay获取Application中的meta-data
     * @param metaKey
     * @return
     */
    public static String getMetaData(String metaKey) {
        // Stays "" only when the package lookup fails; a missing key makes Bundle.getString return
        // null instead.
        String value = "";

        AppCompatActivity currentActivity = getActivity();
        String packageName = currentActivity.getPackageName();
        PackageManager packageManager = getActivity().getPackageManager();

        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            value = metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /*
     * java调用lua
     * */
    public static void CallUnity(String message, Map<String, String> data) {
        // Messages are dropped without error while no bridge is set.
        if (bridge != null) {
            bridge.callUnity(message, data);
        }
    }

    /**
     * 传递玩家playerId
     * @param param
     * @throws JSONException
     */
    private static void setPlayerId(JSONObject param) throws JSONException {
        // Requires "playerId"; passing it to CrashReport tags later crash reports with that
        // player.
        String playerId = param.getString("playerId");
        Log.i("setPlayerId", "获取到的playerid=" + playerId);
        CrashReport.setUserId(playerId);
    }

    /**
     * Matches func case-insensitively, first match wins. Only setupSdk, initSdk, login, logout,
     * pay and showUserCenter go through null-checking wrappers. Clipboard, scan, setPlayerId and
     * settings need no SDK. Every other branch and the fallback call sdk directly and need one
     * registered.
     */
    public static void DispathMessage(String func, JSONObject param) throws JSONException {
        Log.i("callNative", func);

        if (isEqual("setupSdk", func)) {
            setupSdk(param);
        } else if (isEqual("initSdk", func)) {
            initSdk(param);
        } else if (isEqual("onGameStart", func)) {
            // Calls the SDK directly on the caller's thread, skipping the string parsing and
            // UI-thread posting done by the onGameStart wrapper.
            sdk.onGameStart(param);
        } else if (isEqual("login", func)) {
            login(param);
        } else if (isEqual("logout", func)) {
            logout(param);
        }else if (isEqual("pay", func)) {
            pay(param);
        }else if (isEqual("showUserCenter", func)) {
            showUserCenter(param);
        }else if (isEqual("clickQQ", func)) {
            Log.i("callNative", "回调qq");
            // Both click branches pass the function name itself to the SDK, not the param.
            sdk.handlerMessage(func);
        }else if (isEqual("clickWX", func)) {
            Log.i("callNative", "回调微信");
            sdk.handlerMessage(func);
        }else if (isEqual("getIsBindedInfo", func)) {
            Log.i("getIsBindedInfo", "获取绑定信息");
            sdk.getIsBindedInfo(param);
        }else if (isEqual("thirdInvite", func)) {
            Log.i("thirdInvite", "绑定账号");
            sdk.thirdInvite(param);
        }else if (isEqual("thirdBind", func)) {
            Log.i("thirdBind", "绑定账号");
            sdk.thirdBind(param);
        }else if (isEqual("newAccount", func)) {
            Log.i("newAccount", "使用新账号登录");
            sdk.newAccount(param);
        }else if (isEqual("getPayInfo", func)) {
            Log.i("getPayInfo", "获取支付信息");
            sdk.getPayInfo(param);
        }
        else if (isEqual("thirdUnbind", func)) {
            Log.i("thirdUnbind", "解绑账号");
            sdk.thirdUnbind(param);
        }else if (isEqual("thirdLogin", func)) {
            Log.i("thirdLogin", "第三方登陆");
            sdk.thirdLogin(param);
        }else if (isEqual("levelup", func)) {
            Log.i("levelup", "等级上报");
            sdk.levelup(param);
        } else if (isEqual("showReviewAction", func)) {
            Log.i("showReviewAction", "打开商店");
            sdk.showReviewAction();
        } else if (isEqual("showLoginView", func)) {
            Log.i("showLoginView", "登陆界面切换账号");
            sdk.showLoginView();
        } else if (isEqual("CopyToClipboard", func)) {
            copyToClipboard(param);
        } else if (isEqual("scanQRCode", func)) {
            // Scanning goes through the permission check first rather than calling scanQR
            // directly.
            checkCameraPermission();
        } else if (isEqual("aiHelperSetName", func)) {
            Log.i("aiHelperSetName", "设置aiHelper包名");
            sdk.aiHelperSetName(param);
        } else if (isEqual("aiHelperSetUserName", func)) {
            Log.i("aiHelperSetUserName", "设置aiHelper玩家名");
            sdk.aiHelperSetUserName(param);
        } else if (isEqual("aiHelperSetUserId", func)) {
            Log.i("aiHelperSetUserId", "设置aiHelper userId");
            sdk.aiHelperSetUserId(param);
        } else if (isEqual("aiHelperSetServerId", func)) {
            Log.i("aiHelperSetServerId", "设置aiHelper ServerId");
            sdk.aiHelperSetServerId(param);
        } else if (isEqual("aiHelperSetSDKLanguage", func)) {
            Log.i("aiHelperSetSDKLanguage", "设置aiHelper 显示语言");
            // The game-side name aiHelperSetSDKLanguage maps to the SDK method
            // aiHelperSDKLanguage.
            sdk.aiHelperSDKLanguage(param);
        } else if (isEqual("aiHelperShowElva", func)) {
            Log.i("aiHelperShowElva", "启动机器人客服聊天界面");
            sdk.aiHelperShowElva(param);
        } else if (isEqual("UploadPlayerInfo", func)) {
            Log.i("uploadPlayerInfo", "上报玩家数据");
            sdk.uploadPlayerInfo(param);
        } else if (isEqual("deliverProductSucc", func)) {
            Log.i("deliverProductSucc", "游戏充值发货成功，通知sdk");
            sdk.deliverProductSucc(param);
        }else if (isEqual("setPlayerId", func)) {
            Log.i("setPlayerId", "传递玩家playerid");
            // Handled locally via the crash reporter, not by the channel SDK.
            setPlayerId(param);
        }else if (isEqual("showPrivacyAgreement", func)) {
            Log.i("showPrivacyAgreement", "调起sdk的隐私协议");
            sdk.showPrivacyAgreement();
        }else if (isEqual("cancelAccount", func)) {
            //用于注销账号
            Log.i("cancelAccount", func);
            sdk.cancelAccount();
        }else if (isEqual("jumpPermissionSettings", func)) {
            Log.i("jumpPermissionSettings", func);
            JumpPermissionSettings();//跳转系统设置权限设置页面
        }else if (isEqual("bindAnyAccount", func)) {
            Log.i("bindAnyAccount", "打开绑定手机界面");
            sdk.bindAnyAccount();
        } else if (isEqual("bindIdCard", func)) {
            Log.i("bindIdCard", "打开绑定身份证界面");
            sdk.bindIdCard();
        } else if (isEqual("preInit", func)) {
            Log.i("preInit", "游戏打开时弹隐私协议");
            sdk.preInit();
        } else {
            // Any unrecognized name, including null, is passed to the SDK's generic handler.
            sdk.handlerMessage(func);
        }
    }

    /**
     * Local names are matched first; any other name, null included, goes to
     * sdk.handlerMessageWithReturn, whose string is returned as is.
     */
    public static String DispathMessagWithReturn(String func, JSONObject param) {
        String ret = "";
        if (isEqual("getSdkFlag", func)) {
            ret = getSdkFlag();
        } else if (isEqual("getUUID", func)) {
            // May start a permission prompt; the id returned can later be replaced by the
            // permission callbacks.
            ret = getUDID();
        } else if (isEqual("getMemberInfo", func)) {
            ret = getMemberInfo();
        } else if (isEqual("genQR", func)) {
            ret = genQR(param);
        } else if (isEqual("screenCapture", func)) {
            if (screenCapture(param)) {
                // "1" means the save ran or was scheduled, not that the gallery write succeeded.
                ret = "1";
            } else {
                ret = "-1";
            }
            Log.i("screen capture ret", ret);
        } else if (isEqual("getSourceFlag", func)) {
            ret = getSourceFlag();
        } else {
            ret = sdk.handlerMessageWithReturn(func, param);
        }
        // Logged after the handler runs, so a handler that throws never reaches this line.
        Log.i("callNativeWithReturn", func);
        return ret;
    }

    /**
     * name is always the literal name, so a null func gives false instead of throwing.
     */
    private static boolean isEqual(String name, String func) {
        return name.equalsIgnoreCase(func);
    }

    public static void JumpPermissionSettings() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD is API 9 and FROYO is API 8, so the two branches cover every SDK_INT; newer
        // devices get the standard app-details screen for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }

        activity.startActivity(intent);
    }

    public static void InitOtherSdk() {
        Log.i("ChannelManager", "InitOtherSdk");

        // Calls the SDK directly, so a registered SDK is required.
        sdk.InitOtherSdk();
    }

    public static String NeedPreInit(){
        Log.i("ChannelManager", "NeedPreInit");

        // Returns whatever the SDK reports; like InitOtherSdk it needs a registered SDK.
        return sdk.NeedPreInit();
    }
}
