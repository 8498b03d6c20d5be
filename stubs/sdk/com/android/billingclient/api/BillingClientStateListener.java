// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
