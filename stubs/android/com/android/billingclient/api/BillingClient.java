/* Stand-in for Play Billing's BillingClient (Play Billing and the Play Store can't be had here): it
 * sells what PlayStoreStandIn holds, and a purchase answers unpaid unless a run marked it paid there.
 * Answers are posted to the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and build() checks nothing, whereas the real Play Billing builder
     * rejects a missing purchases listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener) {};
        }
    }

    /**
     * Connects at once and always reports OK. This stub never calls onBillingServiceDisconnected,
     * while a real client reports it when the service drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers with the asked products that the store sells, each of the type asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStoreStandIn.find(product.productId, product.productType);
            if (details != null) {
                found.add(details);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /** The flow starts (OK); its outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final int outcome = PlayStoreStandIn.takeOutcome(productId);
        final List<Purchase> purchases = outcome != BillingResponseCode.OK ? null : Collections.singletonList(
                new Purchase(PlayStoreStandIn.newOrderId(), UUID.randomUUID().toString(), Collections.singletonList(productId)));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(outcome), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }
}
