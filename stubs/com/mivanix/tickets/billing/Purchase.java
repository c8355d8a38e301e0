// Stand-in for a market purchase (part of the billing stand-in, see BillingHelper).
package com.mivanix.tickets.billing;

public class Purchase {

    private String sku;
    private String orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
