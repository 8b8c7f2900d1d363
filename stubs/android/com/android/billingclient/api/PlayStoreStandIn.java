/* Stand-in only, no such class in Play Billing (the Play Store can't be had here): the store behind
 * the BillingClient stand-in. Its products are the ones a run adds; a purchase goes unpaid (ERROR)
 * unless the run itself calls payNextPurchase() (or cancelNextPurchase()) before it. */
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.Map;

public final class PlayStoreStandIn {

    private static final Map<String, ProductDetails.OneTimePurchaseOfferDetails> products =
            new HashMap<String, ProductDetails.OneTimePurchaseOfferDetails>();
    private static int nextOutcome = BillingClient.BillingResponseCode.ERROR;
    private static int orderCount = 0;

    public static synchronized void addProduct(String id, String formattedPrice, String currencyCode, long priceMicros) {
        products.put(id, new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, currencyCode, priceMicros));
    }

    /** The next purchase of a known product is paid. */
    public static synchronized void payNextPurchase() {
        nextOutcome = BillingClient.BillingResponseCode.OK;
    }

    /** The next purchase of a known product is cancelled by the user. */
    public static synchronized void cancelNextPurchase() {
        nextOutcome = BillingClient.BillingResponseCode.USER_CANCELED;
    }

    public static synchronized void reset() {
        products.clear();
        nextOutcome = BillingClient.BillingResponseCode.ERROR;
    }

    /** Null when the store does not sell the product. */
    static synchronized ProductDetails find(String id, String type) {
        ProductDetails.OneTimePurchaseOfferDetails offer = products.get(id);
        return offer == null ? null : new ProductDetails(id, type, offer);
    }

    /** The response of a purchase of the product; the outcome a run set is used up by it. */
    static synchronized int takeOutcome(String productId) {
        if (!products.containsKey(productId)) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        int outcome = nextOutcome;
        nextOutcome = BillingClient.BillingResponseCode.ERROR;
        return outcome;
    }

    static synchronized String newOrderId() {
        return "GPA.STANDIN-" + (++orderCount);
    }
}
