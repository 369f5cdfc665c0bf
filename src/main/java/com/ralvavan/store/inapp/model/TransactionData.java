package com.ralvavan.store.inapp.model;

import com.ralvavan.store.inapp.InAppManager;

/**
 * A holder with getters and setters only. It validates nothing and has no constructor, so fields
 * stay null or false until they are set.
 */
public class TransactionData {
    private String _receipJson          = null;             // response data
    private String _signature           = null;             // signature
    private String _apiVersion          = null;             // API version
    private String _sku                 = null;             // SKU
    /**
     * The tag is stored as an Object and is never read or cast here.
     */
    private Object _tag                 = null;			    // tag information
    private boolean _isSandboxMode      = false;            // Sandbox mode
    /**
     * Has no initializer, so it is null until setPurchaseType is called, and readers must handle
     * null.
     */
    private InAppManager.InAppItemType _purchaseType;       // purchase type



    /**
     * Get receip json
     * @return receipJson
     */
    public String getReceipJson() {
        return _receipJson;
    }

    /**
     * Set receipJson
     * @param receipJson
     */
    public void setReceipJson(String receipJson) {
        this._receipJson = receipJson;
    }

    /**
     * get Signature
     * @return signature
     */
    public String getSignature() {
        return _signature;
    }

    /**
     * set Signature
     * @param signature
     */
    public void setSignature(String signature) {
        this._signature = signature;
    }

    /**
     *  Get API version.
     * @return String containing API version.
     **/
    public String getApiVersion()
    {
        return _apiVersion;
    }

    /**
     *  Set API version.
     * @param apiVersion API version.
     **/
    public void setApiVersion(String apiVersion)
    {
        this._apiVersion = apiVersion;
    }

    /**
     * Get tag
     * @return tag
     */
    public Object getTag() {
        return _tag;
    }

    /**
     * Set tag
     * @param tag
     */
    public void setTag(Object tag) {
        this._tag = tag;
    }

    /**
     * is on sandbox mode
     * @return true if sandbox mode
     */
    public boolean isSandboxMode() {
        return _isSandboxMode;
    }

    /**
     * set sandbox mode
     * @param isSandboxMode
     */
    public void setIsSandboxMode(boolean isSandboxMode) {
        this._isSandboxMode = isSandboxMode;
    }

    /**
     * getSku
     * @return sku
     */
    public String getSku() {
        return _sku;
    }

    /**
     * setSku
     * @param sku
     */
    public void setSku(String sku) {
        this._sku = sku;
    }

    public InAppManager.InAppItemType getPurchaseType() {
        return _purchaseType;
    }

    public void setPurchaseType(InAppManager.InAppItemType purchaseType) {
        this._purchaseType = purchaseType;
    }
}
