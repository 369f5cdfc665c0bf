package com.ralvavan.store.inapp.model;

/**
 *  Defines an object representing detailed item information.
 * 
 */
public class ItemData
{
	private String _title;							// Item title
    private String _description;					// Item description
    private String _price;							// Item price
    private String _sku;							// Item identifier
    private String _iconUrl;                        // Icon url
    private String _type;                           // SKU type

    /**
     *  If SKU is unknow.
     **/
    public ItemData(String sku)
    {
        // Only the SKU is set here; title, description, price, icon URL and type stay null until
        // their setters are called, and toString reports them as missing.
        this._sku = sku;
    }
    
    /**
     * Initializes a new instance of the ItemData class with specified parameters.
     * @param sku Item identifier
     * @param title Item title
     * @param description Item description
     * @param price Item price
     * @param iconUrl Icon url
     * @param type SKU type
     */
    public ItemData(String sku, String title, String description, String price, String iconUrl, String type)
    {
        // Values are stored as given, with no null or format check, so any argument may be null.
        this._sku = sku;
        this._title = title;
        this._description = description;
        this._price = price;
        this._iconUrl = iconUrl;
        this._type = type;
    }
    
    /**
     *  Get item title.
     * @return String containing item title.
     **/
    public String getTitle()
    {
        return _title;
    }
    
    /**
     *  Set item title.
     * @param title item title.
     **/
    public void setTitle(String title)
    {
        this._title = title;
    }
    
    /**
     *  Get item description.
     * @return String containing item description.
     **/
    public String getDescription()
    {
        return _description;
    }
    
    /**
     *  Set item description.
     * @param description item description.
     **/
    public void setDescription(String description)
    {
        this._description = description;
    }
    
    /**
     *  Get item price.
     * @return String containing item price.
     **/
    public String getPrice()
    {
        return _price;
    }
    
    /**
     *  Set item price.
     * @param price item price.
     **/
    public void setPrice(String price)
    {
        this._price = price;
    }
    
    /**
     *  Get item sku.
     * @return String containing item sku.
     **/
    public String getSku()
    {
        return _sku;
    }
    
    /**
     *  Set item sku.
     * @param sku item sku.
     **/
    public void setSku(String sku)
    {
        this._sku = sku;
    }

    /**
     * Get iconUrl
     * @return iconUrl
     */
    public String getIconUrl() {
        return _iconUrl;
    }

    /**
     * Set Icon Url
     * @param iconUrl
     */
    public void setIconUrl(String iconUrl) {
        this._iconUrl = iconUrl;
    }

    /**
     * get SKU Type
     * @return SKU Type
     */
    public String getType() {
        return _type;
    }

    /**
     * set SKU Type
     * @param type
     */
    public void setType(String type) {
        this._type = type;
    }

    /**
     * Returns a string that represents the current object.
     * @return A string that represents the current object.
     */
    @Override
    public String toString()
    {
        // Lists which fields are set, separated by "-"
        boolean needSeparator = false;
        StringBuilder contentBuilder = new StringBuilder();
        // Each field set to a non-null value adds a marker, and empty strings count as set. With
        // title and price set, the builder holds "titleOK-priceOK".
        if (_title != null)
        {
            contentBuilder.append("titleOK");
            needSeparator = true;
        }
        if (_description != null)
        {
            // The separator goes in only after an earlier marker, so the result never starts or
            // ends with "-".
            if (needSeparator)
            {
                contentBuilder.append("-");
            }
            contentBuilder.append("descriptionOK");
            needSeparator = true;
        }
        if (_price != null)
        {
            if (needSeparator)
            {
                contentBuilder.append("-");
            }
            contentBuilder.append("priceOK");
            needSeparator = true;
        }
        // Icon URL is checked last, so there is no need to set needSeparator after it.
        if (_iconUrl != null)
        {
            if (needSeparator)
            {
                contentBuilder.append("-");
            }
            contentBuilder.append("iconUrlOK");
        }
        // The type prefix is left out when the type is null, and "none" replaces an empty marker
        // list. With only the SKU "abc" set, the result is "[ItemData abc (none)]".
        return
            "[ItemData " +
                ((_type != null)?"(" + _type + ") ":"" ) +
                _sku + " (" +
                ((contentBuilder.toString().contentEquals(""))?"none":contentBuilder.toString()) +
                ")]";
    }
}
