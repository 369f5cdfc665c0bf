/*
 * Extends the shared cell values with a parallaxed element, given both as an HTML string and as an
 * id list, plus a separate list of background image ids. These three fields are set only here and
 * have getters but no setters, while the inherited fields stay settable.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

public class ImageCellViewModel extends CellViewModel {

    private String _parallaxedElementHtml;
    private List<String> _parallaxedElementIdsList;
    private List<String> _backgroundImageIds;

    public ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, List<String> parallaxedElementIdsList, boolean actionInBanner, String parallaxedElementHtml, List<String> imageIdsList, List<String> backgroundImageIds) {
        // imageIdsList becomes the inherited media image id list. The argument order differs from
        // the base constructor: parallaxedElementIdsList comes before actionInBanner.
        super(mediaLinkType, mediaLinkSrc, imageIdsList, actionInBanner);
        this._parallaxedElementHtml = parallaxedElementHtml;
        this._parallaxedElementIdsList = parallaxedElementIdsList;
        this._backgroundImageIds = backgroundImageIds;
    }

    public List<String> getParallaxedElementIdsList() {
        return _parallaxedElementIdsList;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public List<String> getBackgroundImageIds() {
        return _backgroundImageIds;
    }
}
