/*
 * Extends the shared cell values with one media source string, which is set only in the
 * constructor and read through getMediaSrc. imagesSource becomes the inherited media image id
 * list.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

public class WebCellViewModel extends CellViewModel {

    private String _mediaSrc;

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, String mediaSrc, boolean actionInBanner, List<String> imagesSource) {
        super(mediaLinkType, mediaLinkSrc, imagesSource, actionInBanner);

        _mediaSrc = mediaSrc;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }


}
