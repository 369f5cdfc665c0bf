/*
 * Puts monthly subscription products before yearly ones, matching the English or French interval
 * labels exactly.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.Comparator;

public enum ProductComparator implements Comparator<Product>
{
    INTERVAL_SORT
    {
        @Override
        public int compare(Product p1, Product p2)
        {
            // Monthly subscriptions come before yearly ones (English and French labels)
            if ((p1.getSubscriptionInterval().equals("1 month") &&
                    p2.getSubscriptionInterval().equals("1 year")) ||
                    (p1.getSubscriptionInterval().equals("1 mois") &&
                            p2.getSubscriptionInterval().equals("1 an")))
            {
                return -1;
            }
            else if ((p2.getSubscriptionInterval().equals("1 month") &&
                    p1.getSubscriptionInterval().equals("1 year")) ||
                    (p2.getSubscriptionInterval().equals("1 mois") &&
                            p1.getSubscriptionInterval().equals("1 an")))
            {
                return 1;
            }
            // Every other pair ties, for example "1 month" against "1 an", or two "1 year"
            // products, so a stable sort keeps their input order.
            return 0;
        }
    }
}
