/*
 * Answers each connectivity broadcast by reading the current network type from DeviceUtils rather
 * than from the intent, and sends it to Unity as "networkChanged".
 */
package com.normerix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered in BaseActivity.onResume for android.net.conn.CONNECTIVITY_CHANGE. Tells Unity
 * "networkChanged" with networkType as DeviceUtils.getNetWorkType gives it ("-1", "0" or "1").
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private final AndroidBridge bridge;

    public NetWorkStateReceiver(AndroidBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> args = new HashMap<>();
        // The intent's extras go unused, so the value is whatever getNetWorkType reports when the
        // broadcast arrives.
        args.put("networkType", String.valueOf(DeviceUtils.getNetWorkType()));
        bridge.callUnity("networkChanged", args);
    }
}
