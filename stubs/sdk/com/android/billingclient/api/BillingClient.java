/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api): the members that
 * GoogleplayPurchaseService calls, over the in-memory BillingStore instead of Google Play. Like the
 * real client, it answers every call through its listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls are answered from BillingStore, with no Play service involved. Each asynchronous answer is
 * posted to the main looper, so a Robolectric test sees it only after that looper is idled.
 * isReady holds from startConnection until endConnection or a store disconnect.
 */
public final class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType
    {
        public static final String INAPP = "inapp";
    }

    public interface PurchasesUpdatedListener
    {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener
    {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener
    {
        void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
    }

    public interface ConsumeResponseListener
    {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public static final class QueryProductDetailsResult
    {
        private final List<ProductDetails> m_productDetailsList;

        QueryProductDetailsResult(List<ProductDetails> productDetailsList)
        {
            m_productDetailsList = productDetailsList;
        }

        public List<ProductDetails> getProductDetailsList()
        {
            return m_productDetailsList;
        }
    }

    /**
     * The context is ignored here. The library uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params)
        {
            return this;
        }

        /**
         * This build checks nothing. The library's build rejects a builder that has no purchases
         * listener or has not enabled pending purchases.
         */
        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }

    private final PurchasesUpdatedListener m_purchasesUpdatedListener;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private BillingClientStateListener m_stateListener;
    private boolean m_ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_purchasesUpdatedListener = listener;
    }

    public void startConnection(BillingClientStateListener listener)
    {
        m_stateListener = listener;
        m_ready = true;
        BillingStore.ms_connectedClient = this;
        // Setup always finishes with OK in this stub, whatever the device has.
        m_mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection()
    {
        m_ready = false;
        m_stateListener = null;
    }

    /** The store drops the connection, as Play does when its service goes away. */
    void disconnect()
    {
        BillingClientStateListener listener = m_stateListener;
        m_ready = false;
        if (listener != null)
        {
            m_mainHandler.post(listener::onBillingServiceDisconnected);
        }
    }

    public boolean isReady()
    {
        return m_ready;
    }

    /** The stand-in store has every feature. */
    public BillingResult isFeatureSupported(String feature)
    {
        return connectedResult();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> found = new ArrayList<>();
        if (m_ready)
        {
            for (QueryProductDetailsParams.Product product : params.m_productList)
            {
                String price = BillingStore.ms_products.get(product.m_productId);
                if (price != null && ProductType.INAPP.equals(product.m_productType))
                {
                    found.add(new ProductDetails(product.m_productId, price));
                }
            }
        }
        BillingResult billingResult = connectedResult();
        m_mainHandler.post(() -> listener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found)));
    }

    /** The flow ends paid only if BillingStore.payNextPurchase was called; else the user cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!m_ready)
        {
            return connectedResult();
        }
        Purchase purchase = BillingStore.takePayment(params.m_productDetailsParamsList.get(0).m_productDetails.getProductId());
        m_mainHandler.post(() ->
        {
            if (purchase != null)
            {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                m_purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
            else
            {
                m_purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        List<Purchase> owned = new ArrayList<>();
        if (m_ready && ProductType.INAPP.equals(params.m_productType))
        {
            owned.addAll(BillingStore.ms_ownedPurchases);
        }
        BillingResult billingResult = connectedResult();
        m_mainHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        BillingResult billingResult = !m_ready ? connectedResult()
                : result(BillingStore.ms_ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.m_purchaseToken))
                        ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        m_mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.m_purchaseToken));
    }

    private BillingResult connectedResult()
    {
        return result(m_ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int responseCode)
    {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "stand-in store: code " + responseCode);
    }
}
