package com.brarorio.ast.hwsdk.config;

import android.content.res.Configuration;

/**
 * SDK settings shared by the pages, the handlers and the checks.
 */
public class SdkInfoConfig {
    /** Configuration.ORIENTATION_* value; the user center pages pick their layout by it. */
    public static int orientationType = Configuration.ORIENTATION_PORTRAIT;
    /** Handed to every handler; when set, requests and answers are logged. */
    public static boolean isDebugMode;
    public static String appsflyer_id;
    /** The SDK server's base address, ending in "/"; AstGamePlatform.init sets it from the manifest. */
    public static String serverUrl;
}
