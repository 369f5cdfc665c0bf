package com.ralvavan.dp.kioskkit.model.enums;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Join class between Title and Product class, contains the relationship of a product to a title.
 */
@DatabaseTable(tableName = TitleProduct.DB_TABLE_NAME)
public class TitleProduct implements Serializable
{
    /**
     * Table and column names are referenced by the annotations below; renaming them changes the
     * stored schema.
     */
    public static final String DB_TABLE_NAME = "TitleProduct";
    public static final String ID_FIELD_NAME = "id";
    public static final String TITLE_ID_FIELD_NAME = "titleId";
    public static final String PRODUCT_ID_FIELD_NAME = "productId";

    private static final long serialVersionUID = 1L;

    /**
     * The ID is the primary key, so each title and product pair maps to one row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;
    
    /**
     * Both foreign keys are indexed, non-null and auto-refreshed, so loading a row also loads its
     * product and title.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID_FIELD_NAME, index = true, foreignAutoRefresh = true, canBeNull = false)
    private Product _product;

    @DatabaseField(foreign = true, columnName = TITLE_ID_FIELD_NAME, index = true, foreignAutoRefresh = true, canBeNull = false)
    private Title _title;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public TitleProduct()
    {
    }

    public TitleProduct(final Title title, final Product product)
    {
        this._title = title;
        this._product = product;
        // The key is the title ID followed directly by the product ID with no separator, so
        // "ab"+"c" and "a"+"bc" give the same key. A null title or product throws here.
        _id = _title.getId().concat(_product.getId());
    }

    /**
     * @return the _id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * @param id the _id to set
     */
    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * @return the _product
     */
    public Product getProduct()
    {
        return _product;
    }

    /**
     * @param product the _product to set
     */
    public void setProduct(Product product)
    {
        this._product = product;
    }

    /**
     * @return the _title
     */
    public Title getTitle()
    {
        return _title;
    }

    /**
     * @param title the _title to set
     */
    public void setTitle(Title title)
    {
        // Changing the title or product does not recompute the ID.
        this._title = title;
    }
}
