/*
 * Names the orderings SubscriptionComparator supports; interval is the only one.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

public enum SubscriptionComparatorType {
    INTERVAL;
}
