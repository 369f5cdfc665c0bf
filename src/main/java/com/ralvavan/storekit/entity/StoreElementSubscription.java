/*
 * Models a container that holds the not-subscribed and subscribed variants of a block and persists
 * flags for hiding the subscribed part and for automatic subscription. Each getter lazily picks
 * its element from the inherited list by position and order, then caches it. The chosen element
 * may be rewritten in place into a subscription element that carries the container's references.
 * The first call therefore fixes the result.
 */
package com.ralvavan.storekit.entity;

import android.text.TextUtils;

import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementSubscriptionInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementSubscription.DB_TABLE_NAME)
public class StoreElementSubscription extends StoreElementContainer implements StoreElementSubscriptionInterface {

    public static final String DB_TABLE_NAME = "StoreElementSubscription";
    public static final String HIDE_SUBSCRIPTION_FIELD_NAME = "hideSubscription";
    public static final String AUTOMATIC_SUBSCRIPTION_FIELD_NAME = "automaticSubscription";

    @DatabaseField(columnName = HIDE_SUBSCRIPTION_FIELD_NAME)
    private boolean _hideSubscription;
    @DatabaseField(columnName = AUTOMATIC_SUBSCRIPTION_FIELD_NAME)
    private boolean _isAutomatic;
    /**
     * Caches for the two getters that are not mapped to columns, so they stay null after loading
     * until first requested.
     */
    private StoreElement _noSubscribedStoreElement;
    private StoreElement _subscribedStoreElement;

    @Override
    public boolean hideSubscription() {
        return _hideSubscription;
    }

    public void setHideSubscription(boolean canHideSubscription) {
        _hideSubscription = canHideSubscription;
    }

    @Override
    public boolean isAutomatic() {
        return _isAutomatic;
    }

    public void setAutomatic(boolean automatic) {
        _isAutomatic = automatic;
    }

    /**
     * Method that get the StoreElement of the no subscribed part
     * @return a {@link StoreElement}
     */
    @Override
    public StoreElement getNoSubscribedStoreElement() {

        // Runs only while nothing is cached and a list exists; a null list leaves the field null,
        // so the next call tries again.
        if (_noSubscribedStoreElement == null && _elements != null) {

            // get the no subscribed StoreElement
            if (_elements.size() > 1) {
                // Only the first two elements are examined. The first wins if its order is 0;
                // otherwise the second is taken without checking its order. For example, orders
                // [1, 0] and [2, 5] both give the second element.
                _noSubscribedStoreElement = _elements.get(0).getOrder() == 0 ? _elements.get(0) : _elements.get(1);
            } else if (_elements.size() == 1) {
                _noSubscribedStoreElement = _elements.get(0);
            }

            if (_noSubscribedStoreElement != null) {
                // Rewrites an HTML web element opening in a _blank target, or an element that is
                // neither HTML web nor video; a video, or HTML web with another target, is left
                // unchanged.
                boolean isHtmlWebForImageBanner = false;

                if ((_noSubscribedStoreElement.getType().equals(StoreElementType.HTML_WEB) && (_noSubscribedStoreElement.getTarget().equals(StoreElementTarget._blank)))) {
                    isHtmlWebForImageBanner = true;
                }

                boolean notHtmlOrVideo = !(_noSubscribedStoreElement.getType().equals(StoreElementType.HTML_WEB)
                        || _noSubscribedStoreElement.getType().equals(StoreElementType.VIDEO));

                if (isHtmlWebForImageBanner || notHtmlOrVideo) {
                    overrideForSubscription(_noSubscribedStoreElement);
                }
            }
        }

        return _noSubscribedStoreElement;
    }

    /**
     * Method that get the StoreElement of the subscribed part
     * @return a {@link StoreElement}
     */
    @Override
    public StoreElement getSubscribedStoreElement() {

        // Skipped while hideSubscription() is true, so the result is then null unless an earlier
        // call already cached an element.
        if (_subscribedStoreElement == null && _elements != null && !hideSubscription()) {

            // get the subscribed StoreElement
            if (_elements.size() > 1) {
                // The second element wins if its order is 1, otherwise the first; with a single
                // element both getters return the same object.
                _subscribedStoreElement = _elements.get(1).getOrder() == 1 ? _elements.get(1) : _elements.get(0);
            } else if (_elements.size() == 1) {
                _subscribedStoreElement = _elements.get(0);
            }

            // Only a category element with an empty single reference and a null or empty reference
            // list is turned into a subscription element.
            if (_subscribedStoreElement != null && _subscribedStoreElement.getType() == StoreElementType.CATEGORY && TextUtils.isEmpty(_subscribedStoreElement.getReference()) && (_subscribedStoreElement.getReferences() == null || _subscribedStoreElement.getReferences().isEmpty())) {
                overrideForSubscription(_subscribedStoreElement);
            }
        }

        return _subscribedStoreElement;
    }

    /**
     * Turns the given element into a subscription element carrying this container's references
     * @param element {@link StoreElement} target for the subscription
     */
    private void overrideForSubscription(StoreElement element) {

        // The element is changed in place, so the same object inside the container's list is
        // altered as well.
        element.setType(StoreElementType.SUBSCRIPTION);
        element.setReferences(getReferences());
        element.setReference("");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementSubscription that = (StoreElementSubscription) o;

        // The cached elements are left out, so equality does not depend on whether the getters
        // have run.
        if (_hideSubscription != that._hideSubscription) return false;
        return _isAutomatic == that._isAutomatic;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_hideSubscription ? 1 : 0);
        result = 31 * result + (_isAutomatic ? 1 : 0);
        return result;
    }
}
