/*
 * Builds a product description from one decoded JSON map. Every string defaults to an empty string
 * and every list to an empty list rather than null. A product whose kind is Subscription also
 * builds a ProductInfo for each entry of its subscriptions array through this same constructor, so
 * nested products get the same defaults. After construction, the price object, title ids, global
 * licence flag and subscription products can be replaced through setters.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductInfo {

    private String _productId;
    private String _typeOfIssue;
    private String _type;
    private String _sku;
    private String _label;
    private String _internalPriceObject;
    private List<String> _typeOfIssueFiltered;
    private String _subscriptionInterval;
    private ConnectionGlobals.ProductKind _productKind;
    private List<String> _titleIDs;
    private boolean _isGlobalLicence;
    /**
     * Stays null unless the kind is Subscription or setSubscriptionProducts is called, so callers
     * must null-check it for other kinds.
     */
    private List<ProductInfo> subscriptionProducts;

    public ProductInfo(HashMap<String, Object> productData) {
        _productId = CollectionsUtils.optStringFromMap(productData, "id", "");
        _typeOfIssue = CollectionsUtils.optStringFromMap(productData, "typeOfIssue", "");
        _type = CollectionsUtils.optStringFromMap(productData, "type", "");
        // The SKU is read from the object key, not from a key named sku.
        _sku = CollectionsUtils.optStringFromMap(productData, "object", "");
        _label = CollectionsUtils.optStringFromMap(productData, "label", "");
        _internalPriceObject = CollectionsUtils.optStringFromMap(productData, "internalPriceObject", "");
        _typeOfIssueFiltered = CollectionsUtils.optStringListFromMap(productData, "typeOfIssueFiltered", new ArrayList<String>());
        _subscriptionInterval = CollectionsUtils.optStringFromMap(productData, "interval", "");
        _productKind = ConnectionGlobals.ProductKind.getProductKind(CollectionsUtils.optStringFromMap(productData, "kind", ""));
        _titleIDs = CollectionsUtils.optStringListFromMap(productData, "titles", new ArrayList<String>());
        _isGlobalLicence = CollectionsUtils.optBooleanFromMap(productData, "isGlobalLicence", false);

        if (_productKind == ConnectionGlobals.ProductKind.Subscription) {
            subscriptionProducts = new ArrayList<>();

            // Each element is expected to wrap its product under a product key. An element without
            // one yields a ProductInfo built from an empty map, in which every string and list
            // field takes its default.
            List<HashMap<String, Object>> subscription = CollectionsUtils.optHashMapListFromMap(productData, "subscriptions", new ArrayList<HashMap<String, Object>>());
            for (int i = 0; i < subscription.size(); i++) {
                // A nested product whose own kind is Subscription recurses again and builds its
                // own subscriptionProducts.
                subscriptionProducts.add(new ProductInfo(CollectionsUtils.optHashMapFromMap(subscription.get(i), "product", new HashMap<String, Object>())));
            }
        }
    }

    public ConnectionGlobals.ProductKind getProductKind() {
        return _productKind;
    }

    public String getProductId() {
        return _productId;
    }

    public String getTypeOfIssue() {
        return _typeOfIssue;
    }

    public String getType() {
        return _type;
    }

    public String getSku() {
        return _sku;
    }

    public String getLabel() {
        return _label;
    }

    public String getInternalPriceObject() {
        return _internalPriceObject;
    }
    
    public void setInternalPriceObject(String internalPriceObject) {
        _internalPriceObject = internalPriceObject;
    }

    public List<String> getTypeOfIssueFiltered() {
        return _typeOfIssueFiltered;
    }

    public String getSubscriptionInterval() {
        return _subscriptionInterval;
    }

    public void setSubscriptionProducts(List<ProductInfo> subscriptionProducts) {
        this.subscriptionProducts = subscriptionProducts;
    }

    public List<ProductInfo> getSubscriptionProducts() {
        return this.subscriptionProducts;
    }

    public List<String> getTitleIDs() {
        return _titleIDs;
    }

    public void setTitleIDs(List<String> titleIDs) {
        _titleIDs = titleIDs;
    }

    public boolean isGlobalLicence() {
        return _isGlobalLicence;
    }

    public void setGlobalLicence(boolean isGlobalLicence) {
        _isGlobalLicence = isGlobalLicence;
    }
    
    
}
