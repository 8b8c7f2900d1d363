/* Stand-in for Play Billing's purchase (Play Billing can't be had here). */
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike Play Billing's Purchase, this has no purchase state and no acknowledgement flag.
 */
public class Purchase {

    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;

    Purchase(String orderId, String purchaseToken, List<String> products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }
}
