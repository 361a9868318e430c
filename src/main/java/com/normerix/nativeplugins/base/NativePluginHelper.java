package com.normerix.nativeplugins.base;

import android.app.Activity;

import com.normerix.core.AndroidBridge;

/**
 * Keeps the bridge and the activity that BaseActivity.onCreate hands over, for native plugins.
 */
public final class NativePluginHelper {
    private static AndroidBridge bridge;
    private static Activity activity;

    private NativePluginHelper() {
    }

    public static void init(AndroidBridge androidBridge, Activity act) {
        bridge = androidBridge;
        activity = act;
    }
}
