/*
 * Posts a pre-registration claim to pay/preRegister with the role, price and Google purchase
 * fields. There is no makeData override, so data reaches the callback as the parsed JSON value.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;

/** Claims a pre-registration reward; the server answers 13006 when it was already given. */
public class PreRegisterHandler extends BaseHandler {

    public PreRegisterHandler(String serverId, String roleId, String amount, String extra, String currency,
                              String productId, String yx, String purchaseData, String signature,
                              boolean isDebug, HttpCallBack callBack) {
        // Code 13006, like every code other than 1, is delivered through onFailure by post, with
        // data null.
        super("pay/preRegister", isDebug, callBack);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("amount", amount);
        params.put("extra", extra);
        params.put("currency", currency);
        params.put("productId", productId);
        params.put("yx", yx);
        params.put("purchaseData", purchaseData);
        params.put("signature", signature);
    }
}
