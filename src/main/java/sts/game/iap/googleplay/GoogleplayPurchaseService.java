/*
 * Bridges the game to the Google Play Billing library through static state shared by every method,
 * so onCreate must run first and onDestroy tears the state down. onCreate builds the client and
 * connects. Setup success queries owned purchases, while a lost service schedules reconnects with
 * a doubling delay on the main looper. Prices are fetched for the SKUs from retrieveProductPrices,
 * and a purchase starts with a product-details lookup followed by the billing flow. Every purchase
 * update funnels into processPurchases, results reach the game only through queueOperation, and
 * completePurchase consumes a reported purchase by its token.
 */
package sts.game.iap.googleplay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.Product;
import sts.game.iap.ProductList;

public class GoogleplayPurchaseService
{
    /**
     * Gates debugLog; while this is false, no log line is written.
     */
    private static final boolean ms_debug = false;
    private static final String ms_packageName = "sts.game.iap.googleplay";

    /**
     * Weak, so this static holder does not keep a destroyed activity alive; onDestroy clears it.
     */
    private static WeakReference<GameActivity> ms_activity;
    private static BillingClient ms_billingClient;
    private static BillingClientStateListener ms_stateListener;
    /**
     * Holds the SKUs last passed to retrieveProductPrices; while this is null or empty,
     * queryPrices does nothing.
     */
    private static ArrayList<String> ms_productIds;
    /**
     * Holds the product of the billing flow in progress, so processPurchases can report its
     * failure; it is null when no flow is pending.
     */
    private static String ms_purchaseProductId;

    private static final long ms_purchaseDeduplicationIntervalMs = 30 * 1000;
    /**
     * Maps purchase tokens to the time they were last reported to the game. Both the purchase
     * listener and the owned-purchase query feed processPurchases, so the same purchase can arrive
     * twice; a token seen again within 30 seconds of its report is only logged.
     */
    private static final HashMap<String, Long> ms_reportedPurchaseTimes = new HashMap<String, Long>();
    /**
     * Main-looper handler used only to post delayed reconnects.
     */
    private static Handler ms_delayedActionHandler;
    /**
     * Last reconnect delay; zero makes the next delay start at one second.
     */
    private static int ms_reconnectDelayMs = 0;

    public static void onCreate(GameActivity activity)
    {
        debugLog("onCreate");

        ms_activity = new WeakReference<GameActivity>(activity);
        // The same processPurchases handles live purchase updates from the billing flow and
        // owned-purchase query results. Pending one-time purchases are enabled, so they arrive
        // with the PENDING state.
        ms_billingClient = BillingClient.newBuilder(activity)
                .setListener(GoogleplayPurchaseService::processPurchases)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        ms_delayedActionHandler = new Handler(Looper.getMainLooper());

        // Must exist before reconnect runs, because reconnect does nothing while the listener is
        // null.
        ms_stateListener = new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    debugLog("setup complete");
                    // Only owned purchases are fetched after setup; prices wait for onResume or
                    // retrieveProductPrices.
                    queryPurchases();
                }
                else
                {
                    debugLog("setup error: code=" + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
                    // Other setup error codes are only logged and trigger no retry.
                    switch (billingResult.getResponseCode())
                    {
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            // Try to reconnect
                            reconnectDelayed();
                            break;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                debugLog("billing service disconnected");
                reconnectDelayed();
            }
        };

        reconnect();
    }

    public static void onResume()
    {
        debugLog("onResume");

        // Both calls return without doing anything until the client reports ready, so a resume
        // before setup finishes simply skips them.
        queryPrices();
        queryPurchases();
    }

    public static void onDestroy()
    {
        debugLog("onDestroy");

        ms_activity = null;

        // With the listener null, any reconnect that still runs cannot restart a connection.
        ms_stateListener = null;

        if (ms_delayedActionHandler != null)
        {
            // Cancels any reconnect that has already been posted.
            ms_delayedActionHandler.removeCallbacksAndMessages(null);
            ms_delayedActionHandler = null;
        }

        if (ms_billingClient != null)
        {
            try
            {
                ms_billingClient.endConnection();
            }
            catch (Exception ignored)
            {
                // Failures while shutting down are ignored.
            }
            ms_billingClient = null;
        }
    }

    public static void retrieveProductPrices(Set<String> skus)
    {
        debugLog("retrieveProductPrices");

        // Copies the set, so the queried SKUs no longer follow the caller's set.
        ms_productIds = new ArrayList<String>(skus);

        queryPrices();
    }

    public static void initiatePurchase(String transactionid, String productid)
    {
        debugLog("initiatePurchase: pid=" + productid + ", tid=" + transactionid);

        // A missing or unconnected client reports failure at once, without a billing round trip.
        if (ms_billingClient != null && ms_billingClient.isReady())
        {
            // Retrieve current product details before launching the billing flow.
            ms_billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(Collections.singletonList(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(productid)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()))
                            .build(),
                    (billingResult, productDetailsResult) ->
                    {
                        // Starts as true, so every path that does not launch the flow ends in
                        // reportPurchaseFailure.
                        boolean failed = true;
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                        {
                            debugLog("initiatePurchase product details error: " + billingResult.getDebugMessage());
                        }
                        else
                        {
                            List<ProductDetails> productList = productDetailsResult.getProductDetailsList();
                            // Exactly one details entry is required because only one product id
                            // was requested; zero entries or several both count as failure.
                            if (productList.isEmpty())
                            {
                                debugLog("initiatePurchase product details empty list: " + billingResult.getDebugMessage());
                            }
                            else if (productList.size() > 1)
                            {
                                debugLog("initiatePurchase product details more than one in list");
                            }
                            else
                            {
                                debugLog("initiatePurchase product details retrieved, launching billing flow");

                                failed = false;
                                // Set before launching, so a later error from processPurchases for
                                // this flow can be tied to the product.
                                ms_purchaseProductId = productid;

                                GameActivity activity = ms_activity.get();
                                // A vanished activity or a non-OK launch code undoes the pending
                                // id, so the failure is reported once here and not again by
                                // processPurchases.
                                if (activity == null || ms_billingClient.launchBillingFlow(
                                        activity,
                                        BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(Collections.singletonList(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productList.get(0))
                                                                .build()))
                                                .build()).getResponseCode() != BillingClient.BillingResponseCode.OK)
                                {
                                    ms_purchaseProductId = null;
                                    failed = true;
                                }
                            }
                        }
                        if (failed)
                        {
                            reportPurchaseFailure(productid);
                        }
                    });
        }
        else
        {
            reportPurchaseFailure(productid);
        }
    }

    public static void completePurchase(String transactionId)
    {
        debugLog("completePurchase: tid=" + transactionId);

        if (ms_billingClient != null)
        {
            // Re-queries owned one-time purchases and matches transactionId against each purchase
            // token.
            ms_billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    (billingResult, list) ->
                    {
                        // The first token match is consumed and the callback returns. The consume
                        // outcome is only logged, so the game hears nothing either way.
                        for (Purchase purchase : list)
                        {
                            if (purchase.getPurchaseToken().equals(transactionId))
                            {
                                debugLog("completePurchase found matching purchase: pid=" + String.join("|", purchase.getProducts()) + ", tid=" + transactionId);

                                // Consume the purchase so it can be repurchased.
                                ms_billingClient.consumeAsync(
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build(),
                                        (consumeResult, token) ->
                                        {
                                            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                            {
                                                debugLog("consume success: pid=" + String.join("|", purchase.getProducts()) + ", tid=" + transactionId);
                                            }
                                            else
                                            {
                                                debugLog("consume failure: pid=" + String.join("|", purchase.getProducts()) + ", tid=" + transactionId + " err=" + consumeResult.getDebugMessage());
                                            }
                                        });

                                return;
                            }
                        }
                        // Reached when no owned one-time purchase carries this token; nothing is
                        // reported to the game.
                        debugLog("completePurchase failed to find matching purchase");
                    });
        }
    }

    private static void queryPrices()
    {
        // Needs a ready client and at least one SKU; otherwise it returns silently, and a later
        // onResume tries again.
        if (ms_billingClient != null && ms_billingClient.isReady() && ms_productIds != null && !ms_productIds.isEmpty())
        {
            debugLog("queryPrices");

            // When the client says the queried feature is unsupported, the game still gets a
            // callback, with an empty product list.
            if (ms_billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
            {
                debugLog("queryPrices product details unsupported");

                queueOperation(() -> GameActivity.Jni.onInAppPurchaseSkusReceived(new ProductList(new ArrayList<>())));
            }
            else
            {
                // All SKUs go into one request, each as a one-time in-app product.
                List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
                for (String productId : ms_productIds)
                {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                }

                ms_billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (billingResult, productDetailsResult) ->
                        {
                            // On an error or an empty result, the game gets no callback at all.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                            {
                                debugLog("queryPrices product details error: " + billingResult.getDebugMessage());
                            }
                            else
                            {
                                List<ProductDetails> productList = productDetailsResult.getProductDetailsList();
                                if (productList.isEmpty())
                                {
                                    debugLog("queryPrices product details empty list");
                                }
                                else
                                {
                                    debugLog("queryPrices product details retrieved, count=" + productList.size());

                                    List<Product> productsForSale = new ArrayList<Product>();

                                    for (ProductDetails product : productList)
                                    {
                                        // Products without a one-time offer are skipped, so the
                                        // list sent can be shorter than the logged count. For
                                        // three details with one lacking an offer, two products
                                        // are sent.
                                        if (product.getOneTimePurchaseOfferDetails() != null)
                                        {
                                            productsForSale.add(new Product(product.getProductId(), product.getOneTimePurchaseOfferDetails().getFormattedPrice()));
                                        }
                                    }

                                    queueOperation(() -> GameActivity.Jni.onInAppPurchaseSkusReceived(new ProductList(productsForSale)));
                                }
                            }
                        });
            }
        }
    }

    private static void queryPurchases()
    {
        if (ms_billingClient != null && ms_billingClient.isReady())
        {
            debugLog("queryPurchases");

            // Routes owned purchases through processPurchases in the same way as live updates,
            // which is why the deduplication map exists.
            ms_billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    GoogleplayPurchaseService::processPurchases);
        }
    }

    private static void processPurchases(BillingResult billingResult, List<Purchase> list)
    {
        debugLog("processPurchases");

        // Takes the pending id and clears the field first, so a call reports that flow at most
        // once. The id is reported at the end unless a PURCHASED purchase clears it below.
        String failedProductId = ms_purchaseProductId;
        ms_purchaseProductId = null;

        // On OK, a null list or a list holding only PENDING or unspecified purchases leaves
        // failedProductId set. A flow that ends as pending is therefore still reported to the game
        // as a failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            if (list != null)
            {
                debugLog("purchase ok, count=" + list.size());
                for (Purchase purchase : list)
                {
                    String transactionId = purchase.getPurchaseToken();
                    String productId = String.join("|", purchase.getProducts());
                    String receipt = purchase.getOriginalJson();
                    String signature = purchase.getSignature();

                    switch (purchase.getPurchaseState())
                    {
                        case Purchase.PurchaseState.PENDING:
                        {
                            debugLog("purchase in pending state: pid=" + productId + ", tid=" + transactionId + ", sig=" + signature);
                            break;
                        }
                        case Purchase.PurchaseState.PURCHASED:
                        {
                            Long reportTime = ms_reportedPurchaseTimes.get(transactionId);
                            // Math.abs keeps the window working if the clock moves backwards. For
                            // example, a token reported at t and seen again at t+10 s gives 10000
                            // < 30000, so it is skipped.
                            if (reportTime != null && Math.abs(System.currentTimeMillis() - reportTime) < ms_purchaseDeduplicationIntervalMs)
                            {
                                debugLog("unconsumed purchase (duplicate): pid=" + productId + ", tid=" + transactionId);
                            }
                            else
                            {
                                debugLog("unconsumed purchase: pid=" + productId + ", tid=" + transactionId + ", sig=" + signature);
                                ms_reportedPurchaseTimes.put(transactionId, System.currentTimeMillis());
                                queueOperation(() -> GameActivity.Jni.onInAppPurchaseSuccess(transactionId, productId, receipt, signature));
                            }
                            // Any purchased item, duplicate or not, clears the pending failure,
                            // even when it is a different product from the one being bought.
                            failedProductId = null;
                            break;
                        }
                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        {
                            debugLog("purchase in unspecified state: pid=" + productId + ", tid=" + transactionId + ", sig=" + signature);
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // Without a pending flow, the error is only logged. With one, a cancel and any other
            // error differ only in the log line, and both end in reportPurchaseFailure.
            if (failedProductId == null)
            {
                debugLog("purchase error with no product: code=" + billingResult.getResponseCode() + ", count=" + (list != null ? list.size() : 0) + ", message: " +
                        billingResult.getDebugMessage());
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                debugLog("purchase cancelled: product=" + failedProductId);
            }
            else
            {
                debugLog("purchase error: product=" + failedProductId + ", code=" + billingResult.getResponseCode() + ", count=" + (list != null ? list.size() : 0) + ", message: " +
                        billingResult.getDebugMessage());
            }
        }
        if (failedProductId != null)
        {
            reportPurchaseFailure(failedProductId);
        }
    }

    private static void reportPurchaseFailure(String productId)
    {
        debugLog("reporting purchase failure: " + productId);
        // Runs on the render view's queue like the other game callbacks; the second argument is
        // null for every failure.
        queueOperation(() -> GameActivity.Jni.onInAppPurchaseFailure(productId, null));
    }

    private static void reconnectDelayed()
    {
        if (ms_delayedActionHandler == null)
        {
            // After onDestroy there is no handler, so no retry is scheduled and the delay resets.
            ms_reconnectDelayMs = 0;
        }
        else
        {
            // Exponential backoff, restarting at one second once the limit is reached.
            if (ms_reconnectDelayMs == 0 || ms_reconnectDelayMs >= 5 * 60 * 1000)
            {
                ms_reconnectDelayMs = 1000;
            }
            else
            {
                // From a fresh start the delays run 1, 2, 4 … 256 s, then 512 s because 256000 is
                // still under 300000. The next call sees 512000 at or above the limit and restarts
                // at 1 s.
                ms_reconnectDelayMs *= 2;
            }
            debugLog("reconnect in " + ms_reconnectDelayMs + " ms");

            // Posted on the main looper; onDestroy removes it if it has not run yet.
            ms_delayedActionHandler.postDelayed(GoogleplayPurchaseService::reconnect, ms_reconnectDelayMs);
        }
    }

    private static void reconnect()
    {
        debugLog("billing service reconnecting");

        // Does nothing once onDestroy has cleared the client or the listener.
        if (ms_billingClient != null && ms_stateListener != null)
        {
            ms_billingClient.startConnection(ms_stateListener);
        }
    }

    private static void queueOperation(Runnable action)
    {
        // Hands the action to the render view's event queue rather than running it on the calling
        // thread; with no live activity, the action is dropped.
        if (ms_activity != null)
        {
            GameActivity activity = ms_activity.get();
            if (activity != null)
            {
                activity.getRenderView().queueEvent(action);
            }
        }
    }

    private static void debugLog(String message)
    {
        if (ms_debug)
        {
            Log.d(ms_packageName, message);
        }
    }
}
