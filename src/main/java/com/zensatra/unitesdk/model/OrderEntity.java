/*
 * Gson target for the recharge reply. Only data.order_no is mapped; code and msg are not, and a
 * reply without data makes getData return null.
 */
package com.zensatra.unitesdk.model;

/** The SDK server's reply to a recharge: {"code":0,"msg":"...","data":{"order_no":"..."}}. */
public class OrderEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String order_no;

        public String getOrder_no() {
            return order_no;
        }
    }
}
