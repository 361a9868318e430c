package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;

/** Sends a Google purchase for the server to check and deliver; code 1 when confirmed. */
public class GooglePayHandler extends BaseHandler {

    public GooglePayHandler(String purchaseData, String signature, String appsflyerId, boolean isDebug,
                            HttpCallBack callBack) {
        super("pay/google", isDebug, callBack);
        params.put("purchaseData", purchaseData);
        params.put("signature", signature);
        params.put("appsflyer_id", appsflyerId);
    }
}
