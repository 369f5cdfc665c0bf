/*
 * Extends the shared cell values with a video source and three playback flags: autoplay, loop and
 * cached. The short constructor delegates to the full one with every flag false. The full
 * constructor passes the shared values up to CellViewModel and stores the rest. Each field has a
 * setter, so playback flags can change after construction.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

public class VideoCellViewModel extends CellViewModel {

    private String _mediaSrc;
    private boolean _autoplay;
    private boolean _loop;
    private boolean _cached;

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType,
                              String mediaLinkSrc,
                              String mediaSrc,
                              boolean actionInBanner,
                              List<String> imagesSource) {
        // For example, new VideoCellViewModel(type, link, src, true, ids) gives false from
        // isAutoplay, isLoop and isCached while isActionInBannerEnable is true.
        this(mediaLinkType, mediaLinkSrc, mediaSrc, actionInBanner, imagesSource, false, false, false);

    }

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType,
                              String mediaLinkSrc,
                              String mediaSrc,
                              boolean actionInBanner,
                              List<String> imagesSource,
                              boolean autoplay,
                              boolean loop,
                              boolean cached) {

        // imagesSource is stored as the inherited media image id list and is read back through
        // getMediaImageIds.
        super(mediaLinkType, mediaLinkSrc, imagesSource, actionInBanner);

        _mediaSrc = mediaSrc;
        _autoplay = autoplay;
        _loop = loop;
        _cached = cached;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public void setMediaSrc(String mediaSrc) {
        _mediaSrc = mediaSrc;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        _autoplay = autoplay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    public boolean isCached() {
        return _cached;
    }

    public void setCached(boolean cached) {
        _cached = cached;
    }
}
