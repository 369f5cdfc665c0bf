package com.ralvavan.storekit.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.List;

/**
 * Interface which contains all method to represent a {@link StoreElement}.
 *
 */
public interface StoreElementInterface {

    /**
     * Retrieve the store element Unique Identifier.
     *
     * @return the store element unique identifier.
     */
    String getId();

    /**
     * Retrieve the store element Reference.
     *
     * @return the store element reference.
     */
    String getReference();

    /**
     * Retrieve the store element references.
     *
     * @return list of knowns elements refs.
     */
    List<String> getReferences();

    /**
     * Set the list of all elements to a store element.
     *
     * @param references the list of elements refs.
     */
    void setReferences(List<String> references);

    /**
     * The order of the StoreElement in the store model.
     *
     * @return the int value of the order of the element
     */
    int getOrder();

    /**
     * The preferred target of rendered element (ig, "_self", "_blank")
     *
     * @return the StoreElementTarget value of the store element
     */
    StoreElementTarget getTarget();

    /**
     * the height of the StoreElement in pixel
     *
     * @return the height of the StoreElement
     */
    int getHeight();

    /**
     * Define if the Store element must be displayed or not
     *
     * @return <code>true</code> if the StoreElement must not be displayed, <code>false</code> otherwise
     */
    boolean isHidden();

    /**
     * A boolean for transparent behaviour
     *
     * @return <code>true</code> if behaviour is activated, <code>false</code> otherwise
     */
    boolean hasBackgroundColor();

    /**
     * A boolean for sticky behaviour
     *
     * @return <code>true</code> if sticky is activated, <code>false</code> otherwise
     */
    boolean isSticky();

    /**
     * The background colors for the localizations
     *
     * @return the string describing background color
     */
    String getBackgroundColor();

    /**
     * The type of the store element (ie: CATEGORY, FEATURED ITEM...)
     * @return the StoreElementType value
     */
    StoreElementType getType();

    /**
     * Define the type of the Store element. can contains the following values : "Card" "Banner" "List" "Pager" "Grid" "Native" "Container"
     * @return the StoreElementRender value
     */
    StoreElementRender getRender();

    /**
     * Get the list of all imageId contains for Store Element
     *
     * @return the list of all imageId
     */
    List<String> getImageIdList();

    /**
     * The extra parameters for the localization (label / deeplink...)
     *
     * @return the Object which contains all the extra param of the StoreElement
     */
    Object getExtraFields();

    /**
     * The content of the Store Element
     *
     * @return the Content (references of elements related to this element) of the StoreElement
     */
    StoreElement.Content getContent();

    /**
     * The store model attached to this store element, if any
     *
     * @return the attached store model or null
     */
    @Nullable
    StoreModel getStoreModel();
}
