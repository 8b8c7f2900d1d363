/*
 * Puts a server lookup in front of the Google Play flow to choose between Play and third-party
 * channels. requestPay registers the handler, asks the server for the product's channels and
 * stores the answer in three maps: price info and buttons keyed by the server's offer id, and the
 * offer id itself keyed by the plain product id. If any button is third party,
 * ThirdPartyPaymentActivity is opened, and the public getters give access to the stored data;
 * otherwise the inherited Play purchase runs. A failed lookup posts server error code 4.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.garnetix.engine.billing.GooglePaymentManagerImpl;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.ApiRequest;
import com.garnetix.ui.origin.ThirdPartyPaymentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Payments that may go through third-party channels besides Google Play. The server tells, for
 * each product, its channels and prices; a product with a third-party channel lets the user pick
 * one on ThirdPartyPaymentActivity, any other goes to Google Play.
 */
public class TppManagerImpl extends GooglePaymentManagerImpl {

    public static class TppProduct {
        public String productId;
        public String currency;
        public String price;
        public String discountPrice;
    }

    public static class TppButton {
        public boolean isThirdParty;
        public String channel;
    }

    /**
     * Maps a product id to the server's offer id; filled on every lookup, even when the server
     * gives no offer id.
     */
    private final Map<String, String> tppProductIds = new HashMap<>();
    /**
     * Prices and channel buttons, keyed by offer id and replaced on each lookup of the same offer.
     */
    private final Map<String, TppProduct> products = new HashMap<>();
    private final Map<String, ArrayList<TppButton>> buttonLists = new HashMap<>();

    @Override
    public void requestPay(final Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
        // Registered before the server call so a failed lookup's code 4 reaches this payment's
        // handler.
        startPayment(request, handler);
        final String productId = request.getProductId();
        new ApiRequest("tpp_products", ApiRequest.json("product_id", productId)) {
            @Override
            public void onSuccess(JSONObject data) {
                if (readChannels(productId, data)) {
                    // The Play purchase is not started here; the payment continues on the
                    // third-party screen.
                    activity.startActivity(new Intent(activity, ThirdPartyPaymentActivity.class));
                } else {
                    requestGooglePay(activity);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                post(4);
            }
        }.connect();
    }

    public PaymentManager.PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    /**
     * The server's id for the product's third-party offer; the product id itself when it has none.
     */
    public String getTppProductID(String productId) {
        String tppProductId = tppProductIds.get(productId);
        return tppProductId == null ? productId : tppProductId;
    }

    public ArrayList<TppButton> GetButtonList(String tppProductId) {
        return buttonLists.get(tppProductId);
    }

    public TppProduct GetProductInfo(String tppProductId) {
        return products.get(tppProductId);
    }

    /**
     * Keeps the product's channels and prices; true when one of the channels is a third party.
     */
    private boolean readChannels(String productId, JSONObject data) {
        try {
            // Without "tpp_product_id" the product id itself is the key, e.g. product "gem_100" is
            // stored under "gem_100".
            String tppProductId = data.optString("tpp_product_id", productId);
            tppProductIds.put(productId, tppProductId);
            JSONObject productObj = data.optJSONObject("product");
            if (productObj != null) {
                TppProduct product = new TppProduct();
                product.productId = productObj.getString("productId");
                product.currency = productObj.getString("currency");
                product.price = productObj.getString("price");
                product.discountPrice = productObj.getString("discountPrice");
                products.put(tppProductId, product);
            }
            ArrayList<TppButton> buttons = new ArrayList<>();
            boolean thirdParty = false;
            // "buttons" is required: a missing array or a button without "channel" or
            // "isThirdParty" throws, and the catch sends the payment to Google Play.
            JSONArray buttonArray = data.getJSONArray("buttons");
            for (int i = 0; i < buttonArray.length(); i++) {
                TppButton button = new TppButton();
                button.channel = buttonArray.getJSONObject(i).getString("channel");
                button.isThirdParty = buttonArray.getJSONObject(i).getBoolean("isThirdParty");
                // E.g. buttons flagged [false, true] give true; all false or an empty array give
                // false.
                thirdParty |= button.isThirdParty;
                buttons.add(button);
            }
            buttonLists.put(tppProductId, buttons);
            return thirdParty;
        } catch (JSONException e) {
            return false;
        }
    }
}
