package com.brarorio.ast.hwsdk.pojo;

import org.json.JSONObject;

/** A third-party login bound to a user: type "facebook" or "google", and its nickname. */
public class DsfInfo {
    private String type;
    private String nickname;

    static DsfInfo fromJson(JSONObject json) {
        DsfInfo dsfInfo = new DsfInfo();
        dsfInfo.type = json.optString("type");
        dsfInfo.nickname = json.optString("nickname");
        return dsfInfo;
    }

    public String getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }
}
