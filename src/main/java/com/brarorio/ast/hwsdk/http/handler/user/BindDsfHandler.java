/*
 * Posts a user id, binding type, third-party id and nickname to user/bind, and parses the answered
 * data into a UserInfo.
 */
package com.brarorio.ast.hwsdk.http.handler.user;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONObject;

/** Binds a third-party login ("facebook" or "google") to the user; data is the updated UserInfo. */
public class BindDsfHandler extends BaseHandler {

    public BindDsfHandler(String userId, String type, String dsfId, String nickname, boolean isDebug,
                          HttpCallBack callBack) {
        super("user/bind", isDebug, callBack);
        params.put("userId", userId);
        params.put("type", type);
        params.put("dsfId", dsfId);
        params.put("nickname", nickname);
    }

    @Override
    protected Object makeData(Object data) {
        // A data value that is not a JSON object throws here, inside postSync's try, and becomes
        // code -1.
        return UserInfo.fromJson((JSONObject) data);
    }
}
