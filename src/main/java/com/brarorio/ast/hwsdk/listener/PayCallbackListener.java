package com.brarorio.ast.hwsdk.listener;

import java.util.Map;

/** Set by the game to hear of payments; payParam is the map handed to PayActivity.pay. */
public interface PayCallbackListener {

    void paySuccess(Map<String, Object> payParam, String purchaseData);

    void payFail(Map<String, Object> payParam, String message);
}
