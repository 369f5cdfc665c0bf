/*
 * Plain mutable holder for one identity provider's settings: certificate data and its type, a
 * description, an entity id, a metadata URL, a name and a single sign-on service, all kept as
 * strings.
 */
package com.ralvavan.dp.connection.model;

public class IdentityProviderData {
    private String _certificateData;
    private String _certificateDataType;
    private String _description;
    private String _entityId;
    private String _metadataUrl;
    private String _name;
    private String _singleSignOnService;

    public String getCertificateData() {
        return _certificateData;
    }

    /**
     * Each setter's parameter has its field's name, so the assignment must go through this;
     * without it the parameter would be assigned to itself. Values are stored as given, with no
     * checks, and every field starts null.
     */
    public void setCertificateData(String _certificateData) {
        this._certificateData = _certificateData;
    }

    public String getCertificateDataType() {
        return _certificateDataType;
    }

    public void setCertificateDataType(String _certificateDataType) {
        this._certificateDataType = _certificateDataType;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public String getEntityId() {
        return _entityId;
    }

    public void setEntityId(String _entityId) {
        this._entityId = _entityId;
    }

    public String getMetadataUrl() {
        return _metadataUrl;
    }

    public void setMetadataUrl(String _metadataUrl) {
        this._metadataUrl = _metadataUrl;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getSingleSignOnService() {
        return _singleSignOnService;
    }

    public void setSingleSignOnService(String _singleSignOnService) {
        this._singleSignOnService = _singleSignOnService;
    }
}
