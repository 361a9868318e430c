package com.normerix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered in BaseActivity.onResume for ACTION_BATTERY_CHANGED. Keeps batteryLevel (percent)
 * and batteryCharging ("true" while charging or full) in DeviceUtils.batteryStateMap, which
 * getNetworkAndBatteryInfo merges into its answer, and tells Unity "batteryChanged" with them.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
    private final AndroidBridge bridge;

    public BatteryChangedReceiver(AndroidBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        Map<String, String> state = new HashMap<>();
        state.put("batteryLevel", String.valueOf(level * 100 / scale));
        state.put("batteryCharging", String.valueOf(status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL));
        DeviceUtils.batteryStateMap = state;
        // callUnity adds "action" to the map it gets, so Unity gets a copy.
        bridge.callUnity("batteryChanged", new HashMap<>(state));
    }
}
