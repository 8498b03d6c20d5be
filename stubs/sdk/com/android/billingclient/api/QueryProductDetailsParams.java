// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
    final List<Product> m_productList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        m_productList = productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<Product> m_productList;

        public Builder setProductList(List<Product> productList)
        {
            m_productList = productList;
            return this;
        }

        /**
         * This build takes any list, even an empty or null one. The library's build rejects an
         * empty list or one with mixed product types.
         */
        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams(m_productList);
        }
    }

    public static final class Product
    {
        final String m_productId;
        final String m_productType;

        private Product(String productId, String productType)
        {
            m_productId = productId;
            m_productType = productType;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private String m_productId;
            private String m_productType;

            public Builder setProductId(String productId)
            {
                m_productId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                m_productType = productType;
                return this;
            }

            /**
             * A null id or type passes here; the library requires both.
             */
            public Product build()
            {
                return new Product(m_productId, m_productType);
            }
        }
    }
}
