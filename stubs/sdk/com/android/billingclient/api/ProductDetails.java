// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

public final class ProductDetails
{
    private final String m_productId;
    private final OneTimePurchaseOfferDetails m_offer;

    ProductDetails(String productId, String formattedPrice)
    {
        m_productId = productId;
        m_offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId()
    {
        return m_productId;
    }

    /**
     * This is never null here. The library returns null for a product with no one-time offer, such
     * as a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return m_offer;
    }

    public static final class OneTimePurchaseOfferDetails
    {
        private final String m_formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice)
        {
            m_formattedPrice = formattedPrice;
        }

        public String getFormattedPrice()
        {
            return m_formattedPrice;
        }
    }
}
