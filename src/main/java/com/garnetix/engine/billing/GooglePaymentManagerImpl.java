/*
 * Runs one-time purchases through Google Play Billing and reports each outcome as a PaymentEvent
 * on the SDK bus, where the caller's PaymentHandler receives it. requestPay stores the request and
 * swaps in the new handler, then, if a user is logged in, connects the billing client, looks up
 * the product and launches Play's purchase flow. Play answers through onPurchasesUpdated; each
 * reported purchase is sent to the account server, whose answer alone decides between success and
 * server error. The billing client is created on first use and reused afterwards.
 */
package com.garnetix.engine.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.ApiRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.AppHost;

/**
 * Payments through Google Play Billing. A purchase Play reports is verified with the account
 * server before it counts; every outcome is posted as a PaymentEvent.
 */
public class GooglePaymentManagerImpl implements PaymentManager, PurchasesUpdatedListener {

    public interface SkuDetailsCallbackListener {
        void skuDetailsCallbackFailure();

        void skuDetailsCallbackSucess(BillingResult result, List<ProductDetails> productDetailsList);
    }

    /**
     * Kept for the whole purchase: requestGooglePay reads its product id later, inside the billing
     * callbacks.
     */
    protected PaymentManager.PaymentRequest paymentRequest;
    /**
     * The handler of the latest payment; this class keeps only one registered at a time.
     */
    private PaymentHandler paymentHandler;
    private BillingClient billingClient;

    @Override
    public void requestPay(Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
        startPayment(request, handler);
        requestGooglePay(activity);
    }

    /**
     * Keeps the request and registers its handler in place of the previous payment's one.
     */
    protected void startPayment(PaymentManager.PaymentRequest request, PaymentHandler handler) {
        paymentRequest = request;
        // Unregistering the previous handler first keeps an unfinished earlier payment's handler
        // from also receiving this payment's result.
        if (paymentHandler != null) {
            AppHost.getInstance().getEventBus().unregister(paymentHandler);
        }
        paymentHandler = handler;
        AppHost.getInstance().getEventBus().register(handler);
    }

    /**
     * Failure is reported both when billing can't connect and when Play answers with any code but
     * OK; on OK the list is passed on as Play returned it.
     */
    @Override
    public void getSkuDetails(final List<String> productIds, final SkuDetailsCallbackListener listener, final String productType) {
        connect(new Runnable() {
            @Override
            public void run() {
                queryProducts(productIds, productType, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.skuDetailsCallbackSucess(result, list);
                        } else {
                            listener.skuDetailsCallbackFailure();
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.skuDetailsCallbackFailure();
            }
        });
    }

    /**
     * Buys the request's product (one-time) for the logged-in user.
     */
    public void requestGooglePay(final Activity activity) {
        // Without a logged-in user nothing is asked of Play: code 3 goes straight out as a
        // PaymentEvent.
        if (AppHost.getInstance().getUserManager().getCurrentUser() == null) {
            post(3);
            return;
        }
        // One failure action shared by the connect failure, an empty product lookup and a refused
        // launch, each posting code 2.
        final Runnable failed = new Runnable() {
            @Override
            public void run() {
                post(2);
            }
        };
        connect(new Runnable() {
            @Override
            public void run() {
                queryProducts(Collections.singletonList(paymentRequest.getProductId()), BillingClient.ProductType.INAPP, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        // Only the first product detail is bought; the query asked for the
                        // request's single product id.
                        if (list == null || list.isEmpty()) {
                            failed.run();
                            return;
                        }
                        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                        params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build());
                        BillingResult launch = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
                        // An accepted launch posts nothing here; the outcome arrives later through
                        // onPurchasesUpdated.
                        if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            failed.run();
                        }
                    }
                });
            }
        }, failed);
    }

    /**
     * OK with purchases verifies each one, so two purchases post two events; OK with a null list
     * is not a cancel and falls to the last branch, posting failure code 2.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                verify(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            post(1);
        } else {
            post(2);
        }
    }

    private void verify(final Purchase purchase) {
        // Only the purchase's first product id is sent, with its order id and token; the server's
        // success posts 0, any failure posts 4.
        new ApiRequest("verify_purchase", ApiRequest.json("product_id", purchase.getProducts().get(0),
                "order_id", purchase.getOrderId(), "purchase_token", purchase.getPurchaseToken())) {
            @Override
            public void onSuccess(JSONObject data) {
                post(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                post(4);
            }
        }.connect();
    }

    /**
     * Codes follow ResultEvent: 0 success, 1 cancel, 2 failure, 3 no user, 4 server error.
     */
    protected void post(int code) {
        AppHost.getInstance().getEventBus().post(new PaymentEvent(code));
    }

    /**
     * Every id gets the same product type; the answer comes back asynchronously to the listener.
     */
    private void queryProducts(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /**
     * Runs onReady once Play Billing is connected, or onFailure when it can't be.
     */
    private void connect(final Runnable onReady, final Runnable onFailure) {
        // Built on first use with this object as the purchase listener, so every purchase update
        // from Play lands in onPurchasesUpdated.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(AppHost.getInstance().getContext()).setListener(this).enablePendingPurchases().build();
        }
        // When already connected the work runs at once, on the calling thread.
        if (billingClient.isReady()) {
            onReady.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    onFailure.run();
                }
            }

            // A later disconnect does nothing here; the next connect sees isReady false and starts
            // a new connection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
