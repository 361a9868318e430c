// Stand-in for the Bugly crash-report service (its archive uploads to its maker's servers, which
// these machines must not call): reports nothing, only keeps the user id it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
