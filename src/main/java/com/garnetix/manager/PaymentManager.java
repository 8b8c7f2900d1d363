/*
 * Declares the payment entry points a billing implementation provides: requestPay takes a filled
 * PaymentRequest and reports to a PaymentHandler, and getSkuDetails queries store details for
 * product ids through a listener type of GooglePaymentManagerImpl. PaymentRequest is a mutable
 * holder filled through setters; PaymentOrderRequest reads all its fields into the create_order
 * params.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.engine.billing.GooglePaymentManagerImpl;
import com.garnetix.event.handler.PaymentHandler;

import java.util.List;

/**
 * Payments of the game's products and their store prices.
 */
public interface PaymentManager {

    void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

    void getSkuDetails(List<String> productIds, GooglePaymentManagerImpl.SkuDetailsCallbackListener listener, String productType);

    /**
     * What the game asks to pay for, and for which of its roles.
     */
    class PaymentRequest {
        /**
         * String fields left unset stay null, and ApiRequest.json leaves null values out, so the
         * server gets no key for them.
         */
        private String productId;
        private String productName;
        /**
         * amount and gameCoinAmount are primitives and so are always sent, as 0 when never set; a
         * NaN or infinite amount is refused by JSONObject, and building the order then throws
         * IllegalArgumentException.
         */
        private float amount;
        private int gameCoinAmount;
        private String currency;
        private String serverId;
        private String gameUsername;
        private String gameUserId;
        /**
         * Sent to the server under the key "extra".
         */
        private String gameExtra;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public int getGameCoinAmount() {
            return gameCoinAmount;
        }

        public void setGameCoinAmount(int gameCoinAmount) {
            this.gameCoinAmount = gameCoinAmount;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public void setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
        }

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameExtra() {
            return gameExtra;
        }

        public void setGameExtra(String gameExtra) {
            this.gameExtra = gameExtra;
        }
    }
}
