/*
 * Posts only the user id and binding type to user/unbind. AstGamePlatform's bind callback stores
 * the UserInfo made from the reply as the signed-in user.
 */
package com.brarorio.ast.hwsdk.http.handler.user;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONObject;

/** Removes the user's binding of that type; data is the updated UserInfo. */
public class UnBindDsfHandler extends BaseHandler {

    public UnBindDsfHandler(String userId, String type, boolean isDebug, HttpCallBack callBack) {
        super("user/unbind", isDebug, callBack);
        params.put("userId", userId);
        params.put("type", type);
    }

    @Override
    protected Object makeData(Object data) {
        return UserInfo.fromJson((JSONObject) data);
    }
}
