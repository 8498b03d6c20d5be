/*
 * Stand-in for Google Play's store behind the Play Billing client: an in-memory list of products
 * and of purchases owned, both empty until a test's own call adds to them. A purchase flow ends
 * unpaid unless a test's own call pays it first.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStore
{
    static final Map<String, String> ms_products = new HashMap<>();
    static final List<Purchase> ms_ownedPurchases = new ArrayList<>();
    static BillingClient ms_connectedClient;
    private static boolean ms_payNextPurchase;

    private BillingStore() {}

    public static void listProduct(String productId, String formattedPrice)
    {
        ms_products.put(productId, formattedPrice);
    }

    public static void payNextPurchase()
    {
        ms_payNextPurchase = true;
    }

    public static void disconnect()
    {
        if (ms_connectedClient != null)
        {
            ms_connectedClient.disconnect();
        }
    }

    public static void reset()
    {
        ms_products.clear();
        ms_ownedPurchases.clear();
        ms_connectedClient = null;
        ms_payNextPurchase = false;
    }

    /** The purchase that a paid flow creates and the store then owns, or null for an unpaid flow. */
    static Purchase takePayment(String productId)
    {
        if (!ms_payNextPurchase)
        {
            return null;
        }
        ms_payNextPurchase = false;
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        ms_ownedPurchases.add(purchase);
        return purchase;
    }
}
