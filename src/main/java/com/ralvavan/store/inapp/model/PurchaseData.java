package com.ralvavan.store.inapp.model;

/**
 *  Defines an object representing purchase response information.
 * 
 */
public class PurchaseData
{

    /**
     * Every field starts as null or false, so a fresh instance reports no data until the setters
     * fill it in.
     */
    private String _requestId           = null;           // request identifier
    /**
     * The field and its accessors are spelled "Receip" while the setter parameter says "receipt";
     * callers must use the accessor names exactly as written.
     */
    private String _receipJson          = null;		      // response data
    private String _signature           = null;           // signature
    private String _issueId             = null;           // issue identifier
    private String _subscriptionId      = null;           // subscription identifier
    private String _titleId             = null;           // title identifier
    private String _payload             = null;           // optional payload
    private String _apiVersion          = null;           // API version
    /**
     * The tag is stored as a plain Object and is never read or cast inside this class.
     */
    private Object _tag                 = null;			  // tag information
    /**
     * Defaults to false, so data stays marked as non-sandbox unless setIsSandboxMode(true) is
     * called.
     */
    private boolean _isSandboxMode      = false;          // Sandbox mode

    /**
     *  Get request identifier.
     * @return String containing request identifier.
     **/
    public String getRequestId()
    {
        return _requestId;
    }

    /**
     *  Set request identifier.
     * @param requestId request identifier.
     **/
    public void setRequestId(String requestId)
    {
        this._requestId = requestId;
    }

    /**
     *  Get receipt json.
     * @return String containing receipt json.
     **/
    public String getReceipJson()
    {
        return _receipJson;
    }

    /**
     *  Set receipt json.
     * @param receiptJson receipt json.
     **/
    public void setReceipJson(String receiptJson)
    {
        // The string is stored as given, with no parsing or check that it holds valid JSON.
        this._receipJson = receiptJson;
    }

    /**
     *  Get signature.
     * @return String containing signature.
     **/
    public String getSignature()
    {
        return _signature;
    }

    /**
     *  Set signature.
     * @param signature signature.
     **/
    public void setSignature(String signature)
    {
        this._signature = signature;
    }

    /**
     *  Get issue identifier.
     * @return String containing issue identifier.
     **/
    public String getIssueId()
    {
        return _issueId;
    }

    /**
     *  Set issue identifier.
     * @param issueID issue identifier.
     **/
    public void setIssueId(String issueID)
    {
        // The parameter case differs from the field name, but it is a plain assignment with no
        // check.
        this._issueId = issueID;
    }

    /**
     *  Get subscription identifier.
     * @return String containing subscription identifier.
     **/
    public String getSubscriptionId()
    {
        return _subscriptionId;
    }

    /**
     *  Set subscription identifier.
     * @param subscriptionID subscription identifier.
     **/
    public void setSubscriptionId(String subscriptionID)
    {
        this._subscriptionId = subscriptionID;
    }

    /**
     *  Get title identifier.
     * @return String containing title identifier.
     **/
    public String getTitleId()
    {
        return _titleId;
    }

    /**
     *  Set title identifier.
     * @param titleId title identifier.
     **/
    public void setTitleId(String titleId)
    {
        this._titleId = titleId;
    }

    /**
     *  Get optional payload.
     * @return String containing optional payload.
     **/
    public String getPayload()
    {
        return _payload;
    }

    /**
     *  Set optional payload.
     * @param payload optional payload.
     **/
    public void setPayload(String payload)
    {
        this._payload = payload;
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
     * @return Object containing tag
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
     * get Sandbox mode
     * @return true if sandbox mode
     */
    public boolean isSandboxMode() {
        return _isSandboxMode;
    }

    /**
     * set Sandbox Mode
     * @param isSandboxMode
     */
    public void setIsSandboxMode(boolean isSandboxMode) {
        this._isSandboxMode = isSandboxMode;
    }
}
