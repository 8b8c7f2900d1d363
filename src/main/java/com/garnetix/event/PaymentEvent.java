package com.garnetix.event;

/**
 * A payment finished with the codes of ResultEvent; on success the order is known.
 */
public class PaymentEvent extends ResultEvent {

    private final String productId;
    private final String orderId;

    public PaymentEvent(int code, String productId, String orderId) {
        super(code);
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }
}
