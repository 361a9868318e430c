// Plain stand-in for the AIHelp customer-support service: reaches no server and shows no screen. It
// keeps what it is given for tests to read, and reports the unread count (0 until a test sets it) to
// the polling callback on the main looper: once when polling starts, again on setUnreadCountForTest.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {
    private static String appId;
    private static String appKey;
    private static String domain;
    private static UserConfig userConfig;
    private static String language;
    private static ConversationConfig conversationConfig;
    private static OnMessageCountArrivedCallback countCallback;
    private static int unreadCount;

    public static void init(Context context, String appId, String appKey, String domain) {
        AIHelpSupport.appId = appId;
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        countCallback = callback;
        reportCount();
    }

    public static void showConversation(ConversationConfig config) {
        conversationConfig = config;
    }

    public static void setUnreadCountForTest(int count) {
        unreadCount = count;
        reportCount();
    }

    private static void reportCount() {
        final OnMessageCountArrivedCallback callback = countCallback;
        final int count = unreadCount;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMessageCountArrived(count));
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getDomain() {
        return domain;
    }

    public static UserConfig getUserConfig() {
        return userConfig;
    }

    public static String getLanguage() {
        return language;
    }

    public static ConversationConfig getConversationConfig() {
        return conversationConfig;
    }
}
