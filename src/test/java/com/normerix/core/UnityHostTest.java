/*
 * Runs the Unity host activity under Robolectric and drives it as Unity would, passing JSON
 * strings to callNativeMethod or callNativeWithReturn. What the host sends back is read from the
 * UnityPlayer fake's received list. Before each test, setUp clears three static fields and that
 * list, because they outlive an activity, then builds a new comActivity. The tests cover the
 * splash, lifecycle messages, vibration, the device id lookup and its lock, device info, file
 * reads, clipboard and QR output, the scanner, screen capture, crash reporting, settings,
 * delegation to a channel SDK and the paths taken when permissions are refused.
 */
package com.normerix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rendalio.comActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.yzq.zxinglibray.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The Unity host as Android starts it (the launcher activity) and as Unity calls it (JSON messages). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostTest {
    private Application app;
    private ActivityController<comActivity> controller;
    /**
     * The same object as controller.get(), typed as BaseActivity to reach its splash, player and
     * callNative methods.
     */
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static state kept between tests: Unity's callback target, the resolved device id, the open obb.
        setStatic(AndroidBridge.class, "gameObjectName");
        setStatic(DeviceUtils.class, "uuid");
        setStatic(FileUtils.class, "obbFile");
        UnityPlayer.received.clear();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(comActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Sets a private static field to null by reflection. A wrong name throws NoSuchFieldException
     * and fails the test.
     */
    private static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void init() {
        activity.callNativeMethod("{\"action\":\"init\",\"gameObjectName\":\"Main\",\"functionName\":\"OnNative\"}");
    }

    private String call(String action, String args) {
        // args is spliced in after the action, so it must be empty or begin with a comma.
        return activity.callNativeWithReturn("{\"action\":\"" + action + "\"" + args + "}");
    }

    /** The actions Unity was sent, in order. */
    private static List<String> actions() throws Exception {
        List<String> out = new ArrayList<>();
        // Every received message must be JSON with an action field, or getString throws
        // JSONException.
        for (String m : UnityPlayer.received) {
            out.add(new JSONObject(m).getString("action"));
        }
        return out;
    }

    private static JSONObject last(String action) throws Exception {
        // actions() has one entry per received message, so its index maps straight into received.
        // An action that never came gives -1, and get then throws.
        return new JSONObject(UnityPlayer.received.get(actions().lastIndexOf(action)));
    }

    @Test
    public void startsUnderTheSplashAndTellsUnityTheLifecycleAfterInit() throws Exception {
        // At launch the splash is the player view's first child.
        assertSame(activity.splash, activity.mUnityPlayer.getChildAt(0));
        // The resume during setup sent nothing, because no init had yet named the receiving
        // object.
        assertTrue(UnityPlayer.received.isEmpty());
        init();
        controller.pause().resume();
        activity.onWindowFocusChanged(false);
        controller.pause().stop().destroy();
        // Only the lifecycle steps after init appear. stop adds no message, and destroy ends the
        // list with onQuit.
        assertEquals(Arrays.asList("onPause", "onResume", "focusChanged", "onPause", "onQuit"), actions());
        assertEquals("false", last("focusChanged").getString("hasFocus"));
    }

    @Test
    public void splashLeavesOnSetupSdkOrOnAMalformedMessage() {
        init();
        activity.callNativeMethod("{\"action\":\"setupSdk\"}");
        // Runs work posted to the main looper, so the splash removal has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.splash);
        assertEquals(0, activity.mUnityPlayer.getChildCount());

        BaseActivity other = Robolectric.buildActivity(comActivity.class).setup().get();
        // A fresh second activity shows that a non-JSON string also removes the splash.
        other.callNativeMethod("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(other.splash);
        // A message without an action returns an empty string instead of throwing.
        assertEquals("", other.callNativeWithReturn("{\"noAction\":1}"));
    }

    @Test
    public void vibratesOnceOrInAPattern() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
        activity.callNativeMethod("{\"action\":\"vibrate\",\"time\":3}");
        // time is in seconds, so 3 becomes 3000 ms.
        assertEquals(3000, vibrator.getMilliseconds());
        activity.callNativeMethod("{\"action\":\"vibrate\",\"type\":\"2\",\"pattern\":[0,1,2],\"repeat\":true}");
        // Each pattern entry is also multiplied by 1000, and repeat true is passed on as repeat
        // index 1.
        assertArrayEquals(new long[] {0, 1000, 2000}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
    }

    @Test
    public void deviceIdIsReadWithThePermissionAndStoredForTheNextLaunch() throws Exception {
        init();
        // The shadow telephony manager returns this id, and the lookup also reports it to Unity as
        // OnGetUUID.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        assertEquals("imei-1", call("getDeviceId", ""));
        assertEquals("imei-1", last("OnGetUUID").getString("uuid"));

        // Clearing the cached id acts as a new launch. The id kept from the first lookup is then
        // returned instead of the new IMEI, with openType "true".
        setStatic(DeviceUtils.class, "uuid");
        UnityPlayer.received.clear();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei-2");
        assertEquals("imei-1", call("getDeviceId", ""));
        assertEquals("imei-1", last("OnGetUUID").getString("uuid"));
        assertEquals("true", last("OnGetUUID").getString("openType"));
    }

    @Test
    public void aCallerThatWaitedForTheLookupGetsTheIdItResolved() throws Exception {
        init();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        String[] waited = new String[1];
        Thread second = new Thread(() -> waited[0] = call("getDeviceId", ""));
        // This thread holds the ChannelManager class lock, so the second caller's lookup blocks.
        // This thread's own call re-enters the lock and resolves the id first, and the waiter must
        // then get the same id.
        synchronized (ChannelManager.class) {
            second.start();
            // Polls until the second thread is BLOCKED on a monitor, so it has reached the lock
            // before this thread's call.
            while (second.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            assertEquals("imei-1", call("getDeviceId", ""));
        }
        second.join();
        assertEquals("imei-1", waited[0]);
        // Each caller sends one OnGetUUID, two in all.
        assertEquals(Arrays.asList("OnGetUUID", "OnGetUUID"), actions());
    }

    @Test
    public void answersAstIdBatteryNetworkAndMemory() throws Exception {
        init();
        String astId = call("getAstId", "");
        // The ast id stays the same across calls.
        assertEquals(astId, call("getAstId", ""));

        // A level of 40 on a scale of 50 is 80 percent, reported as "80".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The battery broadcast is handled on the main looper, which also pushes batteryChanged to
        // Unity.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject info = new JSONObject(call("getNetworkAndBatteryInfo", ""));
        assertEquals("0", info.getString("networkType"));
        assertEquals("80", info.getString("batteryLevel"));
        assertEquals("true", info.getString("batteryCharging"));
        assertEquals("80", last("batteryChanged").getString("batteryLevel"));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3072L << 20 is 3072 MiB in bytes, and the reply shows both values divided back to
        // megabytes.
        mi.availMem = 3072L << 20;
        mi.totalMem = 5632L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        assertEquals("mem: 3072M / 5632M", call("getMemberInfo", ""));
    }

    @Test
    public void readsAFileAnAssetAnObbEntryAndNullForAMissingOne() throws Exception {
        File file = new File(activity.getFilesDir(), "save.txt");
        Files.write(file.toPath(), "from file".getBytes());
        // A plain path is read from disk.
        assertEquals("from file", activity.getFileText(file.getPath()));

        // A jar:file URL into the apk is served from the app's assets.
        assertEquals("from asset", activity.getFileText("jar:file:///data/app/com.rendalio/base.apk!/assets/unity_host.txt"));

        // The obb sits in the obb dir of external storage, named after the app's package.
        ShadowEnvironment.addExternalDir("sdcard");
        // getObbPath is where the host opens the obb. A zip written there with one entry makes
        // level1.json readable.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(activity.getObbPath()))) {
            zip.putNextEntry(new ZipEntry("level1.json"));
            zip.write("from obb".getBytes());
        }
        // A path under getObbDir is read as the entry of the same name inside the obb zip.
        assertEquals("from obb", activity.getFileText(new File(activity.getObbDir(), "level1.json").getPath()));

        // getFileContent returns null, not an empty string, for a missing file or a missing asset.
        assertNull(activity.getFileContent(new File(activity.getFilesDir(), "none.txt").getPath()));
        assertNull(activity.getFileContent("jar:file:///data/app/base.apk!/assets/none.txt"));
    }

    @Test
    public void copiesToTheClipboardAndWritesAQrImageOfTheSizeAsked() throws Exception {
        // The copied text is taken from the channel field.
        activity.callNativeMethod("{\"action\":\"CopyToClipboard\",\"channel\":\"ch-7\"}");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ch-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // genQR returns the path of the image it wrote. Decoding only the bounds checks that its
        // size is the 120 by 80 asked for.
        String path = call("genQR", ",\"code\":\"hello\",\"width\":120,\"height\":80");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(120, size.outWidth);
        assertEquals(80, size.outHeight);
    }

    @Test
    public void scanQrCodeStartsTheScannerAndItsResultReachesUnity() throws Exception {
        init();
        // With both permissions granted, the scanner starts at once and no refusal toast is shown.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.callNativeMethod("{\"action\":\"scanQRCode\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Returns the result as the scanner would; its codedContent extra reaches Unity as the
        // info of scanedQR.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "qr-text"));
        assertEquals("qr-text", last("scanedQR").getString("info"));
    }

    /**
     * Native graphics makes Bitmap.compress write a real PNG that the capture can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenCaptureSavesToTheGalleryAndTellsUnity() throws Exception {
        init();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only DCIM is created here. Expecting a single file under Camera shows that the capture
        // creates that folder itself.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.getParentFile().mkdirs();
        // screenCapture returns "1" and also reports result 1 to Unity.
        assertEquals("1", call("screenCapture", ",\"path\":\"" + shot + "\""));
        assertEquals("1", last("onScreenCaptureResult").getString("result"));
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        // The saved image is also inserted into the external images table of the media store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        // The last broadcast carries the URI of the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void setsTheCrashReportPlayerAndOpensThisAppsSettings() {
        activity.callNativeMethod("{\"action\":\"setPlayerId\",\"playerId\":\"p-42\"}");
        // The crash-report user id is taken from playerId.
        assertEquals("p-42", CrashReport.getUserId());
        activity.callNativeMethod("{\"action\":\"jumpPermissionSettings\"}");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens the details page of this app's own package.
        assertEquals("package:com.rendalio", settings.getDataString());
    }

    @Test
    public void aNetworkChangeReachesUnity() throws Exception {
        init();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network makes the networkChanged message report type "1".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", last("networkChanged").getString("networkType"));
    }

    @Test
    public void actionsTheHostDoesNotKnowGoToTheChannelSdk() {
        List<String> seen = new ArrayList<>();
        ChannelManager.registerChannelSdk(new BaseSDK() {
            @Override
            public void handlerMessage(String message) {
                seen.add(message);
            }

            @Override
            public String handlerMessageWithReturn(String method, JSONObject data) {
                return "sdk:" + method;
            }
        });
        // The host does not handle this action itself, so the whole message is passed to the
        // registered SDK's handlerMessage.
        activity.callNativeMethod("{\"action\":\"openForum\"}");
        assertEquals(Collections.singletonList("openForum"), seen);
        // A call with a return value goes to handlerMessageWithReturn with the action as the
        // method, and its result is returned unchanged.
        assertEquals("sdk:forumUrl", call("forumUrl", ""));
    }

    @Test
    public void withoutThePermissionsTheIdFallsBackAndNothingIsScannedOrSaved() throws Exception {
        init();
        // Robolectric's PackageManager holds every permission the app's package requests; AndPermission
        // asks the context, which holds none until granted.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        // With the permission refused, the id falls back to the ast Android id and openType is
        // "false".
        assertEquals(DeviceUtils.getAstAndroidId(), call("getDeviceId", ""));
        assertEquals("false", last("OnGetUUID").getString("openType"));

        activity.callNativeMethod("{\"action\":\"scanQRCode\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The scanner is not started, and the host shows its permission-failure toast instead.
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        // The capture answers "1" for the request it started; with it refused, no result reaches Unity.
        assertEquals("1", call("screenCapture", ",\"path\":\"shot.png\""));
        assertFalse(actions().contains("onScreenCaptureResult"));
    }
}
