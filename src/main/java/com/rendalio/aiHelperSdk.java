/*
 * Wraps the AIHelp customer-support library for calls coming from the game. The static methods
 * read fields from a JSON parameter object and then do one of three things. They apply the fields
 * to the library's user info through one shared UserConfig builder, set the display language, or
 * open the bot conversation screen. Setting the user name also starts polling for unread support
 * messages and forwards each count to Unity through ChannelManager.CallUnity.
 */
package com.rendalio;

import android.app.Activity;
import android.util.Log;

import com.normerix.core.ChannelManager;

import java.util.HashMap;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class aiHelperSdk{
    /**
     * Holds no state; all the work is in the static methods.
     */
    public aiHelperSdk(Activity context) {

    }
    /**
     * Shared by every setter below, so each update is built from the one builder that earlier
     * calls also configured.
     */
    private static final UserConfig.Builder userConfig = new UserConfig.Builder();
    public static void InitAihelperSdk(Activity activity, String appid, String appkey, String domainName, String ChannelParam){
        Log.i("ChannelManager", "InitAihelperSdk");

        // Registers the app with the support library using the given id, key and domain.
        AIHelpSupport.init(activity, appid, appkey, domainName);

    }

    public static void AiHelperSetName(JSONObject params) throws JSONException {
        // Only logs; no setting changes.
        Log.i("设置aiHelper包名", "方法废弃");
    }

    public static void AiHelperSetUserName(JSONObject params) throws JSONException {
        Log.i("设置aiHelper玩家名", params.toString());
        // All four keys are required: a missing one throws JSONException before the user info is
        // updated or polling starts.
        String name = params.getString("name");
        String userId = params.getString("userId");
        String serverId = params.getString("serverId");
        String userTags = params.getString("tags");
        AIHelpSupport.updateUserInfo(userConfig.setUserName(name).setUserId(userId).setServerId(serverId).setUserTags(userTags).build());

        Log.i("aiHelperInfoCallback", "aihelper注册回调信息");

        // Polling is started again on every call of this method.
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int count) {
                // A count of 3 gives the text "cs_message_count":3, which is sent as the info
                // field.
                final String message = String.format("\"cs_message_count\":%d", count);
                Log.i("aiHelperInfoCallback", "aihelper的新消息回调");
                HashMap<String, String> messageMap = new HashMap<>();
                // Status 1 and isNew 1 are the same for every count update.
                messageMap.put("statusCode", "1");
                messageMap.put("info", message);
                messageMap.put("isNew", "1");
                ChannelManager.CallUnity("aiHelperInfoCallback", messageMap);
            }
        });

    }

    public static void AiHelperSetUserId(JSONObject params) throws JSONException {

        Log.i("设置aiHelper userId", params.toString());
        String userId = params.getString("userId");
        // Only the user id is changed on the shared builder before the full config is rebuilt and
        // sent.
        AIHelpSupport.updateUserInfo(userConfig.setUserId(userId).build());
    }

    public static void AiHelperSetServerId(JSONObject params) throws JSONException {
        Log.i("设置aiHelper ServerId", params.toString());
        String serverId = params.getString("serverId");
        AIHelpSupport.updateUserInfo(userConfig.setServerId(serverId).build());
    }

    public static void AiHelperSetTags(JSONObject params) throws JSONException {
        Log.i("设置aiHelper Tags", params.toString());
        String userTags = params.getString("tags");
        AIHelpSupport.updateUserInfo(userConfig.setUserTags(userTags).build());
    }

    public static void AiHelperSDKLanguage(JSONObject params) throws JSONException {
        Log.i("设置aiHelper 显示语言", params.toString());
        // The language string is passed on unchanged.
        String language = params.getString("language");
        AIHelpSupport.updateSDKLanguage(language);
    }
    public static void AiHelperShowElva(JSONObject params) throws JSONException {
        Log.i("启动机器人客服聊天界面", params.toString());
        String name = params.getString("name");
        String userId = params.getString("userId");
        String serverId = params.getString("serverId");
        // getInt throws JSONException if flag is missing or not a number.
        int toHumanButtonVisibility = params.getInt("flag");
        String configListText = params.getString("configList");
        // The list text is split on "#", so "a#b#c" gives three entries.
        String[] configList = configListText.split("#");
        ConversationConfig.Builder conversation_builder = new ConversationConfig.Builder();

        // Flag 1 keeps the human-support button always shown on the bot page; any other number
        // turns that setting off.
        if(toHumanButtonVisibility == 1) {
            conversation_builder.setAlwaysShowHumanSupportButtonInBotPage(true);
        }else{
            conversation_builder.setAlwaysShowHumanSupportButtonInBotPage(false);
        }

        AIHelpSupport.showConversation(conversation_builder.build());
    }

}
