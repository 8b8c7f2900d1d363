/* Stand-in for Play Billing's connection listener (Play Billing can't be had here). */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
