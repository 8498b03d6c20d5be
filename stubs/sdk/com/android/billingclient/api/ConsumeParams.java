// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

public final class ConsumeParams
{
    final String m_purchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        m_purchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_purchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A missing token passes here; the library's build throws instead.
         */
        public ConsumeParams build()
        {
            return new ConsumeParams(m_purchaseToken);
        }
    }
}
