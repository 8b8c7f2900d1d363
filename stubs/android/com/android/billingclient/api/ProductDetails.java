/* Stand-in for Play Billing's product details (Play Billing can't be had here): only one-time
 * (INAPP) products have one-time offer details. */
package com.android.billingclient.api;

public class ProductDetails {

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimeOffer) {
        this.productId = productId;
        // The product type only decides whether the offer is kept (INAPP only); it is not stored,
        // and unlike Play Billing there is no getProductType().
        this.oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? oneTimeOffer : null;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }
}
