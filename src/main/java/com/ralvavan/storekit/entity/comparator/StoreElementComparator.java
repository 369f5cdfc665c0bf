package com.ralvavan.storekit.entity.comparator;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.Comparator;

/**
 * Comparator for the store element. Orders the store elements by their order value.
 */
public class StoreElementComparator implements Comparator<StoreElement> {
    @Override
    public int compare(StoreElement val1, StoreElement val2) {
        // Subtraction gives ascending order; it relies on order values being far enough apart that
        // the difference cannot overflow int.
        return val1.getOrder() - val2.getOrder();
    }
}
