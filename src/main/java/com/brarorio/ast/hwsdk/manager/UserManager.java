package com.brarorio.ast.hwsdk.manager;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

/**
 * Holds the signed-in user; null while no user is signed in.
 */
public class UserManager {

    public static UserInfo userInfo;
}
