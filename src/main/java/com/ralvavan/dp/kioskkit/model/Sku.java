package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The class representating a Sku.
 */
public class Sku {

    /**
     * The class does not implement Serializable, so this constant has no effect on serialization.
     */
    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "Sku";
    public static final String PRODUCT_ID_FIELD_NAME = "productId";
    public static final String PRICE_FIELD_NAME = "price";


    /**
     * The product id of the Sku entry.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = PRODUCT_ID_FIELD_NAME, id = true)
    protected String _productId;

    /**
     * The price of product contained in the Sku entry.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = PRICE_FIELD_NAME)
    protected String _price;

    /**
     * ormlite needs the default constructor to run
     */
    public Sku() {

    }

    private Sku(Builder builder) {
        _productId = builder.bProductId;
        _price = builder.bPrice;
    }

    /**
     * Gets the product id of the Sku entry.
     *
     * @return The product id of the Sku entry.
     */
    public String getProductId() {
        return _productId;
    }

    /**
     * Sets the product id of the Sku entry.
     *
     * @param productId The product id of the Sku entry.
     */
    public void setProductId(String productId) {
        this._productId = productId;
    }

    /**
     * Gets the price of product contained in the Sku entry.
     *
     * @return The price of product contained in the Sku entry.
     */
    public String getPrice() {
        return _price;
    }

    /**
     * Sets the price of product contained in the Sku entry.
     *
     * @param price The price of product contained in the Sku entry.
     */
    public void setPrice(String price) {
        this._price = price;
    }

    /**
     * Returns an empty string for a null, empty or "0" price; a digits-only price such as "499" is
     * formatted as currency in the default locale, e.g. "$499.00" under a US locale, and any other
     * text is returned unchanged.
     */
    public String getFormattedPrice() {
        String price = getPrice();
        String formattedPrice = "";
        if (!TextUtils.isEmpty(price) && !price.contentEquals("0")) {
            formattedPrice = price;
            if (!TextUtils.isEmpty(formattedPrice) && TextUtils.isDigitsOnly(formattedPrice.trim())) {
                try {
                    double val = Double.valueOf(StringUtils.trimNonDigit(price));
                    formattedPrice = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(val);
                }
                catch (Exception e) {
                    // A parse failure is only logged, so the raw price text is returned.
                    e.printStackTrace();
                }
            }
        }
        return formattedPrice;
    }

    /**
     * The class Builder for a Sku.
     */
    public static class Builder {

        protected String bProductId;
        protected String bPrice;

        public Builder(String productId) {
            this.bProductId = productId;
        }

        public Builder setProductId(String productId) {
            bProductId = productId;
            return this;
        }

        public Builder setPrice(String price) {
            bPrice = price;
            return this;
        }

        public Sku build() {
            return new Sku(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sku sku = (Sku) o;

        // Equality depends only on the product id, matching the id column, and two Skus with null
        // ids are equal.
        return !(_productId != null ? !_productId.equals(sku._productId) : sku._productId != null);

    }

    @Override
    public int hashCode() {
        return _productId != null ? _productId.hashCode() : 0;
    }
}
