/*
 * Posts the purchase fields to pay/createOrder and turns the answer's data object into an Order
 * whose id the caller reads.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.pojo.Order;

import org.json.JSONObject;

/** Creates an order on the server; data is the Order with its id. */
public class CreateOrderHandler extends BaseHandler {

    public CreateOrderHandler(String yx, String serverId, String roleId, String productName, String currency,
                              String price, String gold, String extra, String oneTime, boolean isDebug,
                              HttpCallBack callBack) {
        // Values go out in this insertion order, since params is a LinkedHashMap; postSync sends a
        // null value as an empty string.
        super("pay/createOrder", isDebug, callBack);
        params.put("yx", yx);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("productName", productName);
        params.put("currency", currency);
        params.put("price", price);
        params.put("gold", gold);
        params.put("extra", extra);
        params.put("oneTime", oneTime);
    }

    @Override
    protected Object makeData(Object data) {
        // makeData runs inside postSync's try block, so data that is not a JSON object fails the
        // cast there, and the caller gets code -1 with the exception as the message.
        return Order.fromJson((JSONObject) data);
    }
}
