/*
 * Wraps a product list with bounds-checked lookup that returns a shared placeholder instead of
 * throwing.
 */
package sts.game.iap;

import java.util.List;

public class ProductList
{
    private static final Product ms_unknownProduct = new Product("unknown", "unknown");

    private final List<Product> m_productList;

    public ProductList(List<Product> productList)
    {
        m_productList = productList;
    }

    public int getNumberOfProducts()
    {
        return m_productList.size();
    }

    public Product getProduct(int index)
    {
        int size = getNumberOfProducts();
        if (index < 0 || index >= size)
        {
            // The placeholder's SKU and price both read "unknown". For example, index 3 of a
            // three-item list lands here.
            return ms_unknownProduct;
        }
        return m_productList.get(index);
    }
}
