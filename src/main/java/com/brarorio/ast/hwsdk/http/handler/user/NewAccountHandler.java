package com.brarorio.ast.hwsdk.http.handler.user;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONObject;

/** Makes a new account on the server; data is its UserInfo. */
public class NewAccountHandler extends BaseHandler {

    public NewAccountHandler(boolean isDebug, HttpCallBack callBack) {
        super("user/newAccount", isDebug, callBack);
    }

    @Override
    protected Object makeData(Object data) {
        return UserInfo.fromJson((JSONObject) data);
    }
}
