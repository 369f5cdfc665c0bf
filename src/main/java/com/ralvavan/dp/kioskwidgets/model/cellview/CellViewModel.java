/*
 * Holds the values every cell kind shares: a link type from FeaturedItemInfo, a link source
 * string, a list of media image ids and an action-in-banner flag. Subclasses pass these four
 * values up through the constructor and add their own media fields. Getters and setters read and
 * replace fields directly.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

public class CellViewModel {

    protected FeaturedItemInfo.FeaturedItemLinkType _mediaLinkType;
    protected String _mediaLinkSrc;
    protected List<String> _mediaImageIds;
    protected boolean _actionInBannerEnable;

    public boolean isActionInBannerEnable() {
        return _actionInBannerEnable;
    }

    public void setActionInBannerEnable(boolean actionInBannerEnable) {
        _actionInBannerEnable = actionInBannerEnable;
    }

    public List<String> getMediaImageIds() {
        return _mediaImageIds;
    }

    public void setMediaImageIds(List<String> mediaImageIds) {
        _mediaImageIds = mediaImageIds;
    }

    public String getMediaLinkSrc() {
        return _mediaLinkSrc;
    }

    public void setMediaLinkSrc(String mediaLinkSrc) {
        _mediaLinkSrc = mediaLinkSrc;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getMediaLinkType() {
        return _mediaLinkType;
    }

    public void setMediaLinkType(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType) {
        _mediaLinkType = mediaLinkType;
    }

    /**
     * No argument is checked, so null values are stored and later returned as given. The list is
     * kept by reference, so later changes the caller makes to it show through getMediaImageIds.
     */
    public CellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, List<String> mediaImageIds, boolean actionInBannerEnable){
        _mediaLinkType = mediaLinkType;
        _mediaLinkSrc = mediaLinkSrc;
        _mediaImageIds = mediaImageIds;
        _actionInBannerEnable = actionInBannerEnable;
    }

}
