// Stand-in for the Play Billing client library (com.android.billingclient.api), see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String m_productId;
    private final String m_purchaseToken;

    Purchase(String productId, String purchaseToken)
    {
        m_productId = productId;
        m_purchaseToken = purchaseToken;
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }

    public List<String> getProducts()
    {
        return Collections.singletonList(m_productId);
    }

    /**
     * This is always PURCHASED here, so a pending purchase never occurs. The library can report
     * PENDING.
     */
    public int getPurchaseState()
    {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson()
    {
        try
        {
            return new JSONObject()
                    .put("productId", m_productId)
                    .put("purchaseToken", m_purchaseToken)
                    .put("purchaseState", PurchaseState.PURCHASED)
                    .toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in store holds no signing key, so its purchases are unsigned. */
    public String getSignature()
    {
        return "";
    }
}
