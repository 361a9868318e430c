package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

/** The answer to a sign-in or new account: the user, or the server's code and message. */
public interface LoginCallbackListener {

    void loginSuccess(int status, UserInfo userInfo);

    void loginFail(int status, String message);
}
