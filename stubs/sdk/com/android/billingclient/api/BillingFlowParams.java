// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
    final List<ProductDetailsParams> m_productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList)
    {
        m_productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<ProductDetailsParams> m_productDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            m_productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * This build accepts a null or empty list. The library's build rejects a list without
         * product details.
         */
        public BillingFlowParams build()
        {
            return new BillingFlowParams(m_productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams
    {
        final ProductDetails m_productDetails;

        private ProductDetailsParams(ProductDetails productDetails)
        {
            m_productDetails = productDetails;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private ProductDetails m_productDetails;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams(m_productDetails);
            }
        }
    }
}
