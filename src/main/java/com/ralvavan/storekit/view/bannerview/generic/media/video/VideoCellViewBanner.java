/*
 * Shows a store video banner in the inherited video cell and reports playback starts and pauses to
 * an optional VideoStateListener. updateModel turns the banner element into a VideoCellViewModel
 * and passes it to cellViewUpdated. When the element is null or not targeted at _self, the view is
 * hidden instead. The listener is set through setVideoStateListener and cleared on detach, so it
 * must be set again after the view is reattached.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;

public class VideoCellViewBanner extends VideoCellView {

    protected StoreElementVideoBannerInterface _storeElementVideoBannerInterface;
    protected VideoStateListener _videoStateListener;

    public VideoCellViewBanner(Context context, Drawable placeholderPreviewImageDrawable) {
        super(context, placeholderPreviewImageDrawable);
    }

    public VideoCellViewBanner(Context context) {
        super(context);
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        _videoStateListener = videoStateListener;
    }

    public void updateModel(StoreElementVideoBannerInterface storeElementVideoBannerInterface) {
        _storeElementVideoBannerInterface = storeElementVideoBannerInterface;

        // A null element, or any target other than _self, leaves the cell without a new model and
        // collapses it with GONE, so it takes no layout space.
        if (_storeElementVideoBannerInterface != null && StoreElementTarget._self == storeElementVideoBannerInterface.getTarget()) {
            VideoCellViewModel videoCellViewModel = new VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.video,
                    null, storeElementVideoBannerInterface.getReference(), storeElementVideoBannerInterface.isUserInteractionEnable(),
                    storeElementVideoBannerInterface.getImageIdList(), storeElementVideoBannerInterface.isAutoPlay(),
                    storeElementVideoBannerInterface.isLoop(), storeElementVideoBannerInterface.isCacheEnable());

            // Clears the paused-by-user flag and enables the media controller before
            // cellViewUpdated applies the new item.
            setPausedByUser(false);
            setHasMediaController(true);

            // The element's id identifies the item, which is paired with the video media type.
            CellViewItem<VideoCellViewModel> item = new CellViewItem<>(storeElementVideoBannerInterface.getId(), videoCellViewModel,
                    FeaturedItemInfo.FeaturedItemMediaType.video, null);

            cellViewUpdated(item);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStartVideo() {
        super.onStartVideo();
        // A start is reported only while the inherited _startOnClick flag is true, whereas
        // onPauseVideo reports every pause.
        if (_videoStateListener != null && _startOnClick){
            _videoStateListener.onStart();
        }
    }

    @Override
    protected void onPauseVideo() {
        super.onPauseVideo();
        if (_videoStateListener != null){
            _videoStateListener.onPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reset
        _startOnClick = true;
        // _startOnClick is restored to true and the listener is dropped before the superclass
        // detaches, so a reattached view reports nothing until setVideoStateListener is called
        // again.
        _videoStateListener = null;

        super.onDetachedFromWindow();
    }
}
