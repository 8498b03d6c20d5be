/*
 * Connects the Amazon in-app purchasing SDK to the game's native code. Static methods issue SDK
 * requests, and the nested Listener receives their asynchronous responses and hands the results to
 * GameActivity.Jni on the render thread through queueOperation. setup must run first, because it
 * stores the activity and registers the listener; after shutdown, queued results are dropped. A
 * successful price query triggers a purchase-updates query, which reports its receipts as
 * successes page by page. Each purchase request stores its product id under the SDK request id, so
 * the response can name the product.
 */
package sts.game.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.ProductList;

public class AmazonPurchaseService
{
    private static final boolean ms_debug = false;
    private static final String ms_packageName = "sts.game.iap.amazon";
    
    /**
     * queueOperation reads this into a local first, so a concurrent shutdown cannot null it
     * between the check and the call.
     */
    private static GameActivity ms_activity;
    private static Listener ms_listener;
    // maps request IDs to product IDs
    private static HashMap<RequestId,String> ms_pendingPurchases = new HashMap<>();
    
    // guards purchase requests and ms_pendingPurchases
    private static Object ms_synchronizationObject = new Object();
    
    /*----- Static Methods -----*/
    
    public static void setup( GameActivity app )
    {
        debugLog( "setup" );
        
        ms_activity = app;
        
        ms_listener = new Listener();
        PurchasingService.registerListener( app.getApplicationContext(), ms_listener );
    }
    
    public static void shutdown()
    {
        ms_activity = null;
        ms_listener = null;
    }
    
    public static void retrieveProductPrices( Set<String> productIds )
    {
        debugLog( "retrieveProductPrices" );
        // The answer arrives in onProductDataResponse, and the native side is told through
        // onInAppPurchaseSkusReceived when the status is SUCCESSFUL, FAILED or NOT_SUPPORTED.
        PurchasingService.getProductData( productIds );
        // eventual response comes on listener, in onProductDataResponse; then we notify C++ with JNI
    }
    
    public static void initiatePurchase( String productType, String productId )
    {
        debugLog( "initiatePurchase" );
        
        RequestId requestId;
        
        // Issuing the request and recording its id under one lock means onPurchaseResponse, which
        // takes the same lock, cannot look the id up before it has been stored.
        synchronized ( ms_synchronizationObject )
        {
            requestId = PurchasingService.purchase( productId );
            ms_pendingPurchases.put( requestId, productId );
        }
        // eventual response comes on listener, in onPurchaseResponse
    }
    
    public static void completePurchase( String receiptId )
    {
        debugLog( "completePurchase" );
        // Fulfillment is always reported as FULFILLED.
        PurchasingService.notifyFulfillment( receiptId, FulfillmentResult.FULFILLED );
    }
    
    /*----- Privates, Nested Definitions, Operators, Etc. -----*/
    
    private static void queueOperation( Runnable operation )
    {
        // Hands results to the render thread, where the JNI callbacks run. A response that
        // arrives after shutdown is dropped.
        final GameActivity activity = ms_activity;
        if ( activity != null )
            activity.getRenderView().queueEvent( operation );
    }
    
    private static void debugLog( String message )
    {
        if ( ms_debug ) android.util.Log.v( ms_packageName, message );
    }
    
    /**
     * Runs no JNI calls itself; every result for native code is wrapped in a lambda and queued
     * onto the render thread.
     */
    private static class Listener
        implements PurchasingListener
    {
        @Override
        public void onUserDataResponse( UserDataResponse nativeResponse )
        {
            debugLog( "onUserDataResponse" );
            // unused
        }
        
        @Override
        public void onProductDataResponse( ProductDataResponse nativeResponse )
        {
            final ProductDataResponse.RequestStatus requestStatus = nativeResponse.getRequestStatus();
            
            debugLog( "onProductDataResponse: RequestStatus (" + requestStatus + ")" );
            
            switch ( requestStatus )
            {
            case SUCCESSFUL:
                debugLog( "onProductDataResponse: success, " + nativeResponse.getProductData().size() + " products." );
                
                // Collect the products we've discovered, then notify C++
                final List<sts.game.iap.Product> prices = new ArrayList<>();
                // A single currency formatter is reused, with its currency switched for each
                // product, and it takes symbols and grouping from the default locale; for example,
                // a value of 0.99 in USD formats as "$0.99" under a US locale.
                final NumberFormat priceFormatter = NumberFormat.getCurrencyInstance();
                for ( Map.Entry<String,Product> kv : nativeResponse.getProductData().entrySet() )
                {
                    final String productId = kv.getKey();
                    final Price nativePrice = kv.getValue().getPrice();
                    priceFormatter.setCurrency( nativePrice.getCurrency() );
                    final String price = priceFormatter.format( nativePrice.getValue() );
                    
                    prices.add( new sts.game.iap.Product( productId, price ) );
                    
                    debugLog( "onProductDataResponse: available product: pid=" + productId + " price=" + price );
                }
                // The prices list is not changed after this line, so the render thread reads a
                // complete list; the purchase-updates query then starts with reset set to true.
                queueOperation( () -> GameActivity.Jni.onInAppPurchaseSkusReceived( new ProductList( prices ) ) );
                
                // now that we have the product data, get the purchase updates
                PurchasingService.getPurchaseUpdates( true /* reset */ );
                
                // eventual response for second call comes on listener, in onPurchaseUpdatesResponse
                break;
            // On failure an empty list is sent instead of nothing, so the native side still gets
            // an answer; no retry is made here.
            case FAILED:
            case NOT_SUPPORTED:
                debugLog( "onProductDataResponse: failed, should retry request" );
                
                // report an empty product list
                final List<sts.game.iap.Product> fail = new ArrayList<>();
                queueOperation( () -> GameActivity.Jni.onInAppPurchaseSkusReceived( new ProductList( fail ) ) );
                break;
            }
        }
        
        @Override
        public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse nativeResponse )
        {
            debugLog( "onPurchaseUpdatesResponse: requestId (" + nativeResponse.getRequestId()
                            + ") purchaseUpdatesResponseStatus (" + nativeResponse.getRequestStatus()
                            + ") userId (" + nativeResponse.getUserData().getUserId() + ")" );
            
            final PurchaseUpdatesResponse.RequestStatus purchaseUpdatesResponseStatus = nativeResponse.getRequestStatus();
            switch ( purchaseUpdatesResponseStatus )
            {
            case SUCCESSFUL:
                // Each receipt becomes its own success callback. A canceled receipt is sent with
                // its SKU prefixed by 'REFUND:', so 'gems100' becomes 'REFUND:gems100'.
                for ( final Receipt receipt : nativeResponse.getReceipts() )
                {
                    final String transactionId = receipt.getReceiptId();
                    final String productId = receipt.isCanceled() ? "REFUND:" + receipt.getSku() : receipt.getSku();
                    final String userId = nativeResponse.getUserData().getUserId();
                    // In sandbox mode this is the literal 'sandbox:'; otherwise it is the user's
                    // marketplace, and string concatenation turns a null into 'null'.
                    final String marketplace = PurchasingService.IS_SANDBOX_MODE ? "sandbox:" : ( "" + nativeResponse.getUserData().getMarketplace() );
                    
                    queueOperation( () -> GameActivity.Jni.onInAppPurchaseSuccess( transactionId, productId, userId, marketplace ) );
                }
                // For paging, the next page is requested with reset false and comes back to this
                // same method, so the chain ends once hasMore is false.
                if ( nativeResponse.hasMore() )
                    PurchasingService.getPurchaseUpdates( false /* reset */ );
                // eventual response for second call comes on listener, in onPurchaseUpdatesResponse
                break;
            // A failed updates query is only logged, and native code receives no callback.
            case FAILED:
            case NOT_SUPPORTED:
                debugLog( "onProductDataResponse: failed, should retry request" );
                break;
            }
        }
        
        @Override
        public void onPurchaseResponse( PurchaseResponse nativeResponse )
        {
            // This is the same lock that initiatePurchase holds while storing the request id, so
            // the entry is in place before it is removed here.
            synchronized ( ms_synchronizationObject )
            {
                final String requestId = nativeResponse.getRequestId().toString();
                final String userId = nativeResponse.getUserData().getUserId();
                final PurchaseResponse.RequestStatus status = nativeResponse.getRequestStatus();
                
                // Removing the entry keeps the map from growing. For a request id that was never
                // stored, productId is null and is passed on as null.
                final String productId = ms_pendingPurchases.remove( nativeResponse.getRequestId() );
                
                debugLog( "onPurchaseResponse: requestId:" + requestId +
                                " userId:" + userId +
                                " purchaseRequestStatus:" + status +
                                " productId:" + productId );
                
                switch ( status )
                {
                case SUCCESSFUL:
                    final Receipt receipt = nativeResponse.getReceipt();
                    debugLog( "onPurchaseResponse: receipt json:" + receipt.toJSON() );
                    
                    final String transactionId = receipt.getReceiptId();
                    final String userId2 = nativeResponse.getUserData().getUserId();
                    final String marketplace = PurchasingService.IS_SANDBOX_MODE ? "sandbox:" : ( "" + nativeResponse.getUserData().getMarketplace() );
                    
                    // Unlike the updates path, the product id here is the one recorded when the
                    // request was made, not the receipt's SKU, and canceled receipts get no
                    // 'REFUND:' prefix.
                    queueOperation( () -> GameActivity.Jni.onInAppPurchaseSuccess( transactionId, productId, userId2, marketplace ) );
                    break;
                // ALREADY_PURCHASED and INVALID_SKU are reported as failures, so the purchase
                // does not stay pending on the native side.
                case ALREADY_PURCHASED:
                    debugLog( "onPurchaseResponse: already purchased, should never get here for a consumable." );
                    queueOperation( () -> GameActivity.Jni.onInAppPurchaseFailure( productId, null ) );
                    break;
                case INVALID_SKU:
                    debugLog( "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already." );
                    queueOperation( () -> GameActivity.Jni.onInAppPurchaseFailure( productId, null ) );
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    debugLog( "onPurchaseResponse: failed" );
                    queueOperation( () -> GameActivity.Jni.onInAppPurchaseFailure( productId, null ) );
                    break;
                }
            }
        }
    }
}
