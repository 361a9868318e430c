/*
 * Passes info and error lines straight to android.util.Log under the given tag.
 */
package com.brarorio.ast.hwsdk.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
