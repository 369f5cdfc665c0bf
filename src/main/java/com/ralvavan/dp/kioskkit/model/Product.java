package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class represents a product
 * 
 */
@DatabaseTable(tableName = Product.DB_TABLE_NAME)
public final class Product implements Serializable, Comparable<Product> {
    /**
     * Counter behind getAutoId; it is static and unsynchronized, so generated ids are unique only
     * within one process run and restart from 1 after each launch.
     */
    private static int autoIncrId = 0;
    public static final String DB_TABLE_NAME = "Product";
    public static final String ID_FIELD_NAME = "id";
    public static final String SUBSCRIPTIONS_FIELD_NAME = "subscriptions";
    public static final String TITLE_IDS_FIELD_NAME = "titleIDs";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String SUBSCRIBEFAMILY_FIELD_NAME = "subscribe_family";
    public static final String INTERNAL_PRICE_OBJECT_NAME = "internalPriceObject";
    public static final String IS_SUBSCRIBED_FIELD_NAME = "isSubscribed";
    public static final String SUBSCRIPTIONINTERVAL_FIELD_NAME = "subscriptionInterval";
    public static final String TYPEOFISSUE_FIELD_NAME = "typeOfIssue";
    public static final String TYPEOFISSUEFILTER_FIELD_NAME = "typeOfIssueFiltered";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String IS_GLOBAL_LICENCE_FIELD_NAME = "isGlobalLicence";

    private static final long serialVersionUID = 1L;

    /**
     * The product ID
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, canBeNull = false)
    private String id;

    /**
     * foreign list of subscriptions (auto created in the other side)
     */
    @ForeignCollectionField(columnName = SUBSCRIPTIONS_FIELD_NAME)
    private ForeignCollection<Product> subscriptions;

    /**
     * Persisted form of the title id list; the list itself is not a column and is rebuilt lazily
     * from these bytes by getTitleIDs.
     */
    @DatabaseField(columnName = TITLE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _titleIDsBin;
    /**
     * List of titles ids contained in the product
     */
    private List<String> _titleIDs;

    /**
     * The product kind
     */
    @DatabaseField(columnName = KIND_FIELD_NAME)
    private int kind;

    /**
     * The product label
     */
    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String label;

    /**
     * The product's internal object
     */
    @DatabaseField(columnName = INTERNAL_PRICE_OBJECT_NAME)
    private String _internalPriceObject;

    /**
     * The product sku
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    protected Sku _sku;

    /**
     * The product subscription family
     */
    @DatabaseField(canBeNull = true, columnName = SUBSCRIBEFAMILY_FIELD_NAME, foreign = true, index = true, foreignAutoRefresh = true)
    private Product subscriptionFamily;

    /**
     * Is Subscribed variable
     */
    @DatabaseField(columnName = IS_SUBSCRIBED_FIELD_NAME, canBeNull = true)
    private boolean _subscribed;

    /**
     * The product subscription interval
     */
    @DatabaseField(canBeNull = true, columnName = SUBSCRIPTIONINTERVAL_FIELD_NAME)
    private String subscriptionInterval;

    /**
     * The product's typeOfIssue
     */
    @DatabaseField(columnName = TYPEOFISSUE_FIELD_NAME)
    private String typeOfIssue;

    /**
     * The product's typeOfIssueFiltered
     */
    @DatabaseField(columnName = TYPEOFISSUEFILTER_FIELD_NAME)
    private String typeOfIssueFiltered;

    /**
     * The product's type
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String type;

    @DatabaseField(canBeNull = true, columnName = IS_GLOBAL_LICENCE_FIELD_NAME)
    private boolean _isGlobalLicence;

    /**
     * Gets the product Id
     *
     * @return The product Id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the product Id
     *
     * @param id The product Id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the product's type of Issue
     *
     * @return The type of Issue.
     */
    public String getTypeOfIssue() {
        return typeOfIssue;
    }

    /**
     * Sets the product's type of issue
     *
     * @param typeOfIssue The type of Issue
     */
    public void setTypeOfIssue(String typeOfIssue) {
        this.typeOfIssue = typeOfIssue;
    }

    /**
     * Gets the product's type
     *
     * @return The product's type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the product's type
     *
     * @param type The product's type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the product's Sku
     *
     * @return The product's Sku
     */
    public Sku getSku() {
        return _sku;
    }

    /**
     * Sets the product's Sku.
     *
     * @param sku The product's Sku
     */
    public void setSku(Sku sku) {
        _sku = sku;
    }

    /**
     * Gets the product's label
     *
     * @return The product's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the product's label.
     *
     * @param label The product's label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the product's internal price object
     *
     * @return The product's internal price object
     */
    public String getInternalPriceObject() {
        return _internalPriceObject;
    }

    /**
     * Sets the product's internal price object.
     *
     * @param internalPriceObject The product's internal price object
     */
    public void setInternalPriceObject(String internalPriceObject) {
        this._internalPriceObject = internalPriceObject;
    }

    /**
     * Gets the product's price
     *
     * @return Returns The product's price or null if the product has no Sku.
     */
    public String getPrice() {
        // Price lives on the Sku; with no Sku the getter returns null and setPrice does nothing.
        return (getSku() != null) ? getSku().getPrice() : null;
    }

    /**
     * Sets the product's price.
     *
     * @param price The product's price.
     */
    public void setPrice(String price) {
        if (getSku() != null) {
            getSku().setPrice(price);
        }
    }

    /**
     * Gets the product's subscription interval
     *
     * @return The product's subscription interval
     */
    public String getSubscriptionInterval() {
        return subscriptionInterval;
    }

    /**
     * Sets the product's subscription interval
     *
     * @param subscriptionInterval The product's subscription interval
     */
    public void setSubscriptionInterval(String subscriptionInterval) {
        this.subscriptionInterval = subscriptionInterval;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public void setTypeOfIssueFiltered(String value) {
        this.typeOfIssueFiltered = value;
    }

    public void setTypeOfIssueFiltered(List<String> typeOfIssueFiltered) {
        this.typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(typeOfIssueFiltered);
    }

    public String getTypeOfIssueFiltered() {
        return typeOfIssueFiltered;
    }

    public List<String> getTypeOfIssueFilteredList() {
        // The stored value is split on semicolons or commas, so values written through either
        // setter come back as separate elements. A null stored value yields an empty list.
        List<String> issueTypes = new ArrayList<String>();
        if (typeOfIssueFiltered == null) {
            return issueTypes;
        }
        String[] types = typeOfIssueFiltered.split("[;,]");

        for (String s : types) {
            issueTypes.add(s.trim());
        }
        return issueTypes;
    }

    public void setKind(ConnectionGlobals.ProductKind kind) {
        // Stored as the kind's int code; getKind maps it back, so the column holds codes, not enum
        // names.
        this.kind = kind.getProductKind();
    }

    public ConnectionGlobals.ProductKind getKind() {
        return ConnectionGlobals.ProductKind.getProductKind(kind);
    }

    public void setSubscriptionFamily(Product subscriptionFamily) {
        this.subscriptionFamily = subscriptionFamily;
    }

    public Product getSubscriptionFamily() {
        return subscriptionFamily;
    }

    public void setSubscriptions(ForeignCollection<Product> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Collection<Product> getSubscriptions() {
        return subscriptions;
    }

    /**
     * The title ids contained in the product
     */
    /**
     * @return the titleIDs
     */
    @SuppressWarnings("unchecked")
    public List<String> getTitleIDs() {
        // Deserializes the stored bytes on first access and caches the list; a null or unreadable
        // byte array yields an empty list, so callers never receive null.
        if (_titleIDs == null) {
            _titleIDs = (List<String>) FastSerializer.fromByteArray(_titleIDsBin);
            if (_titleIDs == null) {
                _titleIDs = new ArrayList<String>();
            }
        }
        return _titleIDs;
    }

    /**
     * @param titleIDs the titleIDs to set
     */
    public void setTitleIDs(List<String> titleIDs) {
        _titleIDs = titleIDs;
        // A null or empty list clears the persisted bytes, as a new product stores none.
        _titleIDsBin = (titleIDs != null && !titleIDs.isEmpty()) ? FastSerializer.toByteArray(titleIDs) : null;
    }

    public boolean isGlobalLicence() {
        return _isGlobalLicence;
    }

    public void setGlobalLicence(boolean globalLicence) {
        this._isGlobalLicence = globalLicence;
    }

    /**
     * Builds a Product from a ProductInfo.
     *
     * @param productInfo ProductInfo used for building the Product.
     * @return The Product built from a ProductInfo
     */
    public static Product getProductFromProductInfo(ProductInfo productInfo) {
        Product product = new Product();
        product.updateProductFromProductInfo(productInfo);
        return product;
    }

    public void updateProductFromProductInfo(ProductInfo productInfo) {

        setId(productInfo.getProductId());
        // A missing id, or the literal text "null", is replaced by a generated id such as "auto1",
        // "auto2" because id is the table's primary key and cannot be null.
        if (TextUtils.isEmpty(getId()) || getId().equals("null")) {
            setId(getAutoId());
        }

        setLabel(productInfo.getLabel());
        // A new Sku is built from the product id of the sku info only, so any price held by the
        // previous Sku is dropped and getPrice returns null until setPrice is called.
        setSku(new Sku.Builder(productInfo.getSku()).build());
        setSubscriptionInterval(productInfo.getSubscriptionInterval());

        setType(productInfo.getType());
        setTypeOfIssue(productInfo.getTypeOfIssue());
        setTypeOfIssueFiltered(productInfo.getTypeOfIssueFiltered());
        setKind(productInfo.getProductKind());
        setInternalPriceObject(productInfo.getInternalPriceObject());
        setTitleIDs(productInfo.getTitleIDs());
        setGlobalLicence(productInfo.isGlobalLicence());
    }

    public static String getAutoId() {
        // Pre-increment: the first call returns "auto1", never "auto0".
        return "auto" + ++autoIncrId;
    }

    /**
     * Sets if the product is subscribed.
     *
     * @param subscribed is the product subscribed.(true/false)
     */
    public void setSubscribed(boolean subscribed) {
        this._subscribed = subscribed;
    }

    /**
     * Is the product subscribed variable.
     *
     * @return Is the product subscribed(true/false)
     */
    public boolean isSubscribed() {
        return _subscribed;
    }

    @Override
    public int compareTo(@NonNull Product another) {
        // Orders by label, then id; a null label or id on this object throws, unlike equals which
        // tolerates null ids.
        int comparison = label.compareTo(another.getLabel());
        if (comparison == 0) {
            comparison = id.compareTo(another.getId());
        }
        return comparison;
    }

    @Override
    public int hashCode() {
        // Throws when id is null, although equals treats two null ids as equal.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            // Casts without a type check, so comparing with a non-Product throws
            // ClassCastException instead of returning false.
            final String otherProductId = ((Product) o).getId();
            if ((id == null) && (otherProductId == null)) {
                result = true;
            }
            else if ((id != null) && (otherProductId != null)) {
                result = id.contentEquals(otherProductId);
            }
            else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "[Product id=" + id + " label=" + label + " kind=" + kind + " sku=" + _sku + " isSubscribed=" + _subscribed
                + " sub=" + CollectionsUtils.collectionToList(subscriptions) + "]";
    }
}
