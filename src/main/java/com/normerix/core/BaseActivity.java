/*
 * Hosts the Unity player as the app's main screen and wires it to native services. onCreate builds
 * the player, lays a splash view over it, initialises the file and device helpers, creates one
 * AndroidBridge, and registers the channel SDK from the overridable getSDK with ChannelManager.
 * Public methods give the game file access, device identifiers and bridge calls. Lifecycle
 * callbacks forward pause, resume, focus and quit to both the player and the game, and input
 * events go straight to the player. The splash stays until the game sends "setupSdk" or a message
 * that fails to parse.
 */
package com.normerix.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.normerix.nativeplugins.base.NativePluginHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    protected UnityPlayer mUnityPlayer;
    /**
     * Channel SDK chosen by getSDK during onCreate; subclasses supply their own.
     */
    protected IBaseSDK sdk;
    private AndroidBridge bridge;
    private NetWorkStateReceiver netWorkStateReceiver;
    private BatteryChangedReceiver batteryChangedReceiver;
    protected AssetManager assetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        splash = new SplashView(this);
        // The splash covers the whole player until removeSplash takes it off.
        mUnityPlayer.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mUnityPlayer.requestFocus();
        mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        FileUtils.init(getAssets());
        DeviceUtils.init(this);
        bridge = new AndroidBridge();
        // ChannelManager is initialised with this activity and the bridge before getSDK runs and
        // its result is registered.
        ChannelManager.init(this, bridge);
        sdk = getSDK();
        ChannelManager.registerChannelSdk(sdk);
        // Native plugins get this same bridge, so their callbacks reach the same Unity target.
        NativePluginHelper.init(bridge, this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Log.d("unityActivity", "onCreate");
    }

    /**
     * The default BaseSDK does nothing, so a channel build overrides this to return its own SDK.
     */
    protected IBaseSDK getSDK() {
        return new BaseSDK();
    }

    public String getFileText(String filePath) {
        return FileUtils.getFileText(filePath, getApplicationContext());
    }

    public String getObbPath() {
        try {
            // For version code 12 and package com.sample.game this gives <obb
            // dir>/main.12.com.sample.game.obb; any failure is logged and yields an empty string.
            return getApplicationContext().getObbDir().getPath() + "/main." + FileUtils.getVersionCode(getApplicationContext()) + "." + FileUtils.getAppPackageName(getApplicationContext()) + ".obb";
        } catch (Exception ex) {
            Log.e("obb路径获取失败,exception:", ex.getMessage());
        }
        return "";
    }

    @SuppressLint("PrivateApi")
    public boolean isUsing64Bit() {
        // API 23 and later ask the process directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ClassLoader cl = getApplicationContext().getClassLoader();
                // On API 21 and 22, the path where the class loader finds the runtime library
                // shows the word size: a path containing "lib64" means 64-bit.
                Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                Object libraryPath = method.invoke(cl, "art");
                if (libraryPath != null) {
                    return ((String) libraryPath).contains("lib64");
                }
            } catch (Exception ignored) {
                // If reflection fails, the CPU ABI string decides instead; a null library path or
                // an API level below 21 ends in false.
                return Build.CPU_ABI != null && Build.CPU_ABI.contains("arm64");
            }
        }
        return false;
    }

    public byte[] getFileContent(String filePath) {
        return FileUtils.getFileContent(filePath, getApplicationContext());
    }

    public boolean isFileExists(String filePath) {
        return FileUtils.isFileExists(filePath, getApplicationContext());
    }

    /**
     * Non-null only while the splash covers the player; removeSplash sets it back to null.
     */
    SplashView splash;

    public void callNativeMethod(String message) {
        // The bridge handles the message first; the check below parses it a second time, and only
        // while the splash is still shown.
        bridge.callNative(message);
        if (splash != null) {
            try {
                JSONObject data = new JSONObject(message);
                String action = data.getString("action");
                if ("setupSdk".equalsIgnoreCase(action)) {
                    removeSplash();
                }
            } catch (JSONException e) {
                Log.w("Unity", String.format("json解析失败, jsonStr:%s, error:%s", message, e.getMessage()));
                // A message that cannot be parsed also drops the splash, so the splash cannot stay
                // over the game.
                removeSplash();
            }
        }
    }

    private void removeSplash() {
        if (splash != null) {
            // The view is removed on the UI thread; the second null check inside covers a second
            // call queued before the first one ran.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (splash != null) {
                        mUnityPlayer.removeView(splash);
                        splash = null;
                    }
                }
            });
        }
    }

    public String callNativeWithReturn(String message) {
        return bridge.callNativeWithReturn(message);
    }

    /**
     * Same as callNativeWithReturn; both names reach the same bridge call.
     */
    public String callNativeMethodWithReturn(String message) {
        return bridge.callNativeWithReturn(message);
    }

    public String getDeviceId_2() {
        Log.i("查看getDeviceId","2222222222");
        return DeviceUtils.getDeviceId();
    }

    public String getAstId() {
        return DeviceUtils.getAstId();
    }

    public String getGaId() {
        return DeviceUtils.getGaId();
    }

    public String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    public String getAstAndroidId() {
        return DeviceUtils.getAstAndroidId();
    }

    public String getDeviceSSID() {
        return DeviceUtils.getDeviceSSID();
    }

    public String getNetworkName() {
        return DeviceUtils.getNetworkName();
    }

    public void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // API 19+ adds IMMERSIVE_STICKY. Older levels fall back to LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // setSystemUiVisibility is applied only from API 11, so older levels leave the bars as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

    }

    public String getDeviceInfo() {
        // Entries whose put throws are skipped, so the JSON may hold fewer keys than the map.
        Map<String, String> info = DeviceUtils.getDeviceInfo();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignore) {
            }
        }
        return jsonObject.toString();
    }



    // Quit Unity
    @Override
    protected void onDestroy() {
        // The game gets onQuit before the player is told to quit.
        bridge.callUnity("onQuit", null);
        Log.d("unityActivity", "onDestroy");
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        bridge.callUnity("onPause", null);
        Log.d("unityActivity", "onPause");
        // Both receivers were registered in onResume; unregistering them here keeps each resume
        // from registering them a second time.
        unregisterReceiver(netWorkStateReceiver);
        unregisterReceiver(batteryChangedReceiver);
        super.onPause();
        // Unity is paused only after the game got onPause and the activity finished its own pause.
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("unityActivity", "onResume");
        mUnityPlayer.resume();
        // Receivers are created once and reused across resumes.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(bridge);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, filter);
        if (batteryChangedReceiver == null) {
            batteryChangedReceiver = new BatteryChangedReceiver(bridge);
        }
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so the receiver gets the latest battery state as
        // soon as it is registered.
        registerReceiver(batteryChangedReceiver, batteryFilter);
        // Sent last, after the player has resumed and both receivers are listening.
        bridge.callUnity("onResume", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("unityActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("unityActivity", "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("unityActivity", "onRestart");
    }

    // Notify Unity of configuration changes.
    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);
        mUnityPlayer.configurationChanged(config);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Gaining focus re-applies immersive mode, since the system bars can come back while the
        // window was unfocused.
        if (hasFocus) {
            hideNavigationBar();
        }

        Map<String, String> args = new HashMap<>();
        // The game receives hasFocus as the string "true" or "false".
        args.put("hasFocus", String.valueOf(hasFocus));
        bridge.callUnity("focusChanged", args);
    }

    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // ACTION_MULTIPLE events go straight to the player; others take normal dispatch, which
        // ends in the onKeyDown or onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key, touch and generic motion events that reach the activity all go to the player, and
        // the player's result says whether the event was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request code 200 with RESULT_OK carries the scanned text in the "codedContent"
            // extra; a null intent passes nothing on.
            if (data != null) {
                ChannelManager.onScannedQR(data.getStringExtra("codedContent"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 扫码
        if (requestCode == 199 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request code 199 starts the scan only when the first permission was granted; an
            // empty or denied result does nothing.
            ChannelManager.scanQR();
        }
    }
}
