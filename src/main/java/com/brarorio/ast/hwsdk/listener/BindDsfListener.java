package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

/** The answer to a bind or unbind: the updated user, or the server's code and message. */
public interface BindDsfListener {

    void bindSuccess(int status, UserInfo userInfo);

    void bindFail(int status, String message);
}
