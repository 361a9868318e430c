/*
 * Connects the channel's calls to the overseas SDK and to the help-desk SDK. initSdk must run
 * first: it gives the platform the server address from meta-data, sets up aiHelperSdk and installs
 * the pay and login listeners, then tells Lua that init succeeded. The pay, new account and user
 * center calls only start SDK flows. Their results arrive later through those listeners, which
 * answer Unity with "pay" or "newAccount". The aiHelper methods pass Unity's JSON straight
 * through.
 */
package com.rendalio;

import android.app.Activity;
import android.content.Context;

import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pay.PreRegisterCheck;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.normerix.core.BaseSDK;
import com.normerix.core.ChannelManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel SDK: hands the channel calls on to the overseas SDK (AstGamePlatform, PayActivity,
 * PreRegisterCheck) and to aiHelperSdk. Results go back to Unity through ChannelManager.CallUnity
 * with statusCode "1" on success and the failure's code (or "-1") otherwise.
 */
public class comSdk extends BaseSDK {

    /**
     * Tells Unity of each new account, whether Unity or the user center asked for it, and of
     * Unity's own failed requests.
     */
    private final LoginCallbackListener newAccountListener = new LoginCallbackListener() {
        // Only the user id goes back to Unity; the other UserInfo fields stay with the SDK.
        @Override
        public void loginSuccess(int code, UserInfo userInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("statusCode", "1");
            result.put("userId", userInfo.getUserId());
            ChannelManager.CallUnity("newAccount", result);
        }

        @Override
        public void loginFail(int code, String message) {
            Map<String, String> result = new HashMap<>();
            result.put("statusCode", String.valueOf(code));
            result.put("message", message);
            ChannelManager.CallUnity("newAccount", result);
        }
    };

    /**
     * The SDK server's address and the AIHelp settings are the manifest's meta-data.
     */
    @Override
    public void initSdk(Activity activity, Context context) {
        // Platform init comes first, and Lua hears of success only at the end, after both SDKs and
        // both listeners are in place.
        AstGamePlatform.getInstance().init(activity, ChannelManager.getMetaData("sdk_server_url"));
        aiHelperSdk.InitAihelperSdk(activity, ChannelManager.getMetaData("aihelp_app_id"),
                ChannelManager.getMetaData("aihelp_app_key"), ChannelManager.getMetaData("aihelp_domain"),
                ChannelManager.getSdkFlag());
        // This listener is installed once; pay below only starts PayActivity, and the outcome
        // reaches Unity through this listener.
        AstGamePlatform.getInstance().setPayCallbackListener(new PayCallbackListener() {
            @Override
            public void paySuccess(Map<String, Object> payParam, String purchaseData) {
                Map<String, String> result = new HashMap<>();
                result.put("statusCode", "1");
                result.put("purchaseData", purchaseData);
                ChannelManager.CallUnity("pay", result);
            }

            @Override
            public void payFail(Map<String, Object> payParam, String message) {
                Map<String, String> result = new HashMap<>();
                // payFail carries no code, so every payment failure reaches Unity as "-1" with the
                // SDK's message.
                result.put("statusCode", "-1");
                result.put("message", message);
                ChannelManager.CallUnity("pay", result);
            }
        });
        AstGamePlatform.getInstance().setLoginCallbackListener(newAccountListener);
        ChannelManager.dispatchInitSuccessEventToLua();
    }

    /**
     * An absent field is null in the map; PayActivity sends a null appsflyer_id as "".
     */
    @Override
    public void pay(JSONObject data) throws JSONException {
        // All eight keys go in whether present or not; for example, {"product_name":"gem"} gives a
        // map where product_name is "gem" and the other seven are null.
        PayActivity.pay(toMap(data, "product_name", "serverId", "roleId", "yx", "gold", "extra", "oneTime", "appsflyer_id"),
                ChannelManager.getActivity());
    }

    @Override
    public void showUserCenter(JSONObject data) {
        AstGamePlatform.getInstance().showUserCenter(ChannelManager.getActivity());
    }

    @Override
    public void newAccount(JSONObject data) {
        AstGamePlatform.getInstance().newAccount(ChannelManager.getActivity(), newAccountListener);
    }

    @Override
    public void logout(JSONObject data) {
        // Logout only clears the platform's static user and then notifies Lua; no request is sent
        // here.
        UserManager.userInfo = null;
        ChannelManager.dispatchLogoutEventToLua();
    }

    /**
     * Sends any pre-registration reward the player owns, with the role that entered the game.
     */
    @Override
    public void onGameStart(JSONObject data) {
        // Uses the same toMap conversion as pay, but only with the four role keys.
        PreRegisterCheck.check(ChannelManager.getActivity(), toMap(data, "serverId", "roleId", "extra", "yx"));
    }

    /**
     * optString turns non-string values into their text, so a gold of 100 in the JSON becomes
     * "100" in the map.
     */
    private static Map<String, Object> toMap(JSONObject data, String... keys) {
        Map<String, Object> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, data.optString(key, null));
        }
        return map;
    }

    @Override
    public void aiHelperShowElva(JSONObject data) throws JSONException {
        // Each aiHelper method hands Unity's JSON unchanged to aiHelperSdk, and any JSONException
        // it throws goes back to the caller.
        aiHelperSdk.AiHelperShowElva(data);
    }

    @Override
    public void aiHelperSetServerId(JSONObject data) throws JSONException {
        aiHelperSdk.AiHelperSetServerId(data);
    }

    @Override
    public void aiHelperSetUserId(JSONObject data) throws JSONException {
        aiHelperSdk.AiHelperSetUserId(data);
    }

    @Override
    public void aiHelperSetName(JSONObject data) throws JSONException {
        aiHelperSdk.AiHelperSetName(data);
    }

    @Override
    public void aiHelperSetUserName(JSONObject data) throws JSONException {
        aiHelperSdk.AiHelperSetUserName(data);
    }

    @Override
    public void aiHelperSDKLanguage(JSONObject data) throws JSONException {
        aiHelperSdk.AiHelperSDKLanguage(data);
    }
}
