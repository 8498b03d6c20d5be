// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
    final String m_productType;

    private QueryPurchasesParams(String productType)
    {
        m_productType = productType;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_productType;

        public Builder setProductType(String productType)
        {
            m_productType = productType;
            return this;
        }

        /**
         * A missing type passes here; the library's build throws instead.
         */
        public QueryPurchasesParams build()
        {
            return new QueryPurchasesParams(m_productType);
        }
    }
}
