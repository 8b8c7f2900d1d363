/*
 * Maps a PaymentRequest plus type and channel onto the create_order params and narrows
 * ApiRequest's two callbacks to order-specific ones.
 */
package com.garnetix.network;

import com.garnetix.manager.PaymentManager;

import org.json.JSONObject;

/**
 * Creates a third-party payment order for the pay request on the given channel; the server answers
 * the URL of the channel's payment page.
 */
public abstract class PaymentOrderRequest extends ApiRequest {

    public PaymentOrderRequest(String type, PaymentManager.PaymentRequest request, String channel) {
        // Null String fields are left out of the params, while amount and gameCoinAmount are
        // always sent.
        super("create_order", json("type", type, "channel", channel,
                "product_id", request.getProductId(), "product_name", request.getProductName(),
                "amount", request.getAmount(), "game_coin_amount", request.getGameCoinAmount(),
                "currency", request.getCurrency(), "server_id", request.getServerId(),
                "game_user_id", request.getGameUserId(), "game_username", request.getGameUsername(),
                "extra", request.getGameExtra()));
    }

    @Override
    protected final void onSuccess(JSONObject data) {
        // optString gives an empty string when the reply has no url, so the callback never
        // receives null.
        onOrderCreated(data.optString("url"));
    }

    @Override
    protected final void onFailure(int code, String msg) {
        // Code -1 here means a network or parse error rather than a server answer.
        onCreateOrderFailed(code, msg);
    }

    public abstract void onOrderCreated(String url);

    public abstract void onCreateOrderFailed(int code, String msg);
}
