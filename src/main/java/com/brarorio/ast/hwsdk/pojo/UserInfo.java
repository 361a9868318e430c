/*
 * Parses a user from the server's JSON, taking the user id and each entry of the dsfInfos array,
 * in order, as a DsfInfo.
 */
package com.brarorio.ast.hwsdk.pojo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A user as the server sends it: {"userId":..,"dsfInfos":[{"type":..,"nickname":..}]}. */
public class UserInfo {
    private String userId;
    private List<DsfInfo> dsfInfos = new ArrayList<>();

    public static UserInfo fromJson(JSONObject json) {
        UserInfo userInfo = new UserInfo();
        // A missing userId becomes the empty string, which is what optString returns for absent
        // keys.
        userInfo.userId = json.optString("userId");
        JSONArray array = json.optJSONArray("dsfInfos");
        // A missing or non-array dsfInfos leaves the list empty rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            userInfo.dsfInfos.add(DsfInfo.fromJson(array.optJSONObject(i)));
        }
        return userInfo;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the held list itself, not a copy, and getBindInfo walks it directly.
     */
    public List<DsfInfo> getDsfInfos() {
        return dsfInfos;
    }
}
