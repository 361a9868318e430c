/*
 * Reads the orderId field from the server's order JSON; a missing key gives an empty id rather
 * than null.
 */
package com.brarorio.ast.hwsdk.pojo;

import org.json.JSONObject;

/** An order the server created: {"orderId":..}. */
public class Order {
    private String orderId;

    public static Order fromJson(JSONObject json) {
        Order order = new Order();
        order.orderId = json.optString("orderId");
        return order;
    }

    public String getOrderId() {
        return orderId;
    }
}
