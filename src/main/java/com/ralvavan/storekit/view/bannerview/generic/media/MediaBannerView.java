package com.ralvavan.storekit.view.bannerview.generic.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoCellViewBanner;

/**
 * Banner that plays a video element inline over its image; any other banner shows as a
 * {@link BaseBannerView}. The store pages tell it when its page is on screen and when its video
 * controls may show.
 */
public class MediaBannerView<T extends StoreElementBannerInterface> extends BaseBannerView<T>
{
    protected VideoCellViewBanner _videoCellView;

    /**
     * Whether the video may show its media controls (only on the page on screen).
     */
    protected boolean _videoControlsEnabled = true;

    public MediaBannerView(Context context)
    {
        super(context);
    }

    @Override
    protected void buildUI()
    {
        super.buildUI();
        // Added after the base views, so it draws over the banner image. It stays hidden until a
        // video element comes.
        _videoCellView = new VideoCellViewBanner(getContext(), StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()));
        _videoCellView.setVisibility(GONE);
        addView(_videoCellView);
    }

    @Override
    public void updateModel(T storeElement)
    {
        super.updateModel(storeElement);
        if (storeElement instanceof StoreElementVideoBannerInterface)
        {
            // Hidden by the cell itself unless the video plays inline (target _self).
            _videoCellView.updateModel((StoreElementVideoBannerInterface) storeElement);
            // Carries the current controls setting to each new video element.
            _videoCellView.setHasMediaController(_videoControlsEnabled);
        }
        else
        {
            // Hides a video left by a previous element when a banner without video comes.
            _videoCellView.setVisibility(GONE);
        }
    }

    /**
     * @return true when the banner shows an inline video
     */
    public boolean hasVideo()
    {
        // A video element that does not play inline leaves the cell GONE and counts as no video.
        return _storeElement instanceof StoreElementVideoBannerInterface && _videoCellView.getVisibility() != GONE;
    }

    /**
     * Shows the video only while the page holding this banner is on screen, so it does not draw
     * over the other pages.
     */
    public void setVideoViewVisible(boolean visible)
    {
        if (hasVideo())
        {
            // INVISIBLE rather than GONE keeps hasVideo() true, so a later call can show it again.
            _videoCellView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Allows or forbids the video's media controls, for the video playing now and the next ones.
     */
    public void enableVideoControls(boolean enabled)
    {
        _videoControlsEnabled = enabled;
        _videoCellView.setHasMediaController(enabled);
        VideoView videoView = findVideoView();
        if (videoView != null)
        {
            // Replacing the controller hides the one shown.
            videoView.setMediaController(enabled ? new MediaController(getContext()) : null);
        }
    }

    /**
     * Hides the video's media controls if they are shown.
     */
    public void hideVideoControls()
    {
        VideoView videoView = findVideoView();
        if (videoView != null)
        {
            // Keeps the current enabled state while dropping the controls on screen.
            videoView.setMediaController(_videoControlsEnabled ? new MediaController(getContext()) : null);
        }
    }

    private VideoView findVideoView()
    {
        // Only direct children of the cell are searched.
        for (int i = 0; i < _videoCellView.getChildCount(); i++)
        {
            View child = _videoCellView.getChildAt(i);
            if (child instanceof VideoView)
            {
                return (VideoView) child;
            }
        }
        return null;
    }
}
