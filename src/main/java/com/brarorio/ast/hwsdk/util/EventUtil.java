package com.brarorio.ast.hwsdk.util;

import android.text.TextUtils;

/**
 * Tracking events (e.g. PayActivity's "sdkCharge" start/success/fail), each written as one log
 * line; the analytics service such events feed is not part of this project.
 */
public class EventUtil {

    public static void log(String event, Object... values) {
        LogUtils.i("EventUtil", event + ":" + TextUtils.join(",", values));
    }
}
