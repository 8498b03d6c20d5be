/*
 * Holds a product's SKU and formatted price, and hands the price out as UTF-8 bytes.
 */
package sts.game.iap;

import java.io.UnsupportedEncodingException;

public class Product
{
    private final String m_sku;
    private final String m_price;

    public Product(String sku, String price)
    {
        m_sku = sku;
        m_price = price;
    }

    public String getSku()
    {
        return m_sku;
    }

    public byte[] getPrice()
    {
        try
        {
            return m_price.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            return m_price.getBytes();
        }
    }
}
