/*
 * Shows one featured video cell inside a recycled list of cells. cellViewUpdated loads the preview
 * image at screen width in a 16:9 frame, then either resumes a VideoView that VideoViewManager
 * kept for the same item or, for an autoplay model, starts playback. startVideo creates the
 * VideoView lazily, attaches it above the preview and hides the preview. onDetachedFromWindow
 * hands the view back to the manager with its position, playing state and paused flag.
 * _pausedByUser is shared by all these paths: it is set on any pause and it blocks both autoplay
 * and resume until a tap clears it.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Objects;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.cache.VideoViewManager;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * This View displays a featured item video: its preview image until the video starts, on a tap or
 * at once when the model says autoplay. The VideoView is kept by VideoViewManager while the cell
 * is detached, so the video goes on where it was when the cell comes back.
 */
public class VideoCellView extends GenericCellView<VideoCellViewModel> {

    protected CacheSimpleDraweeView _previewImage;
    protected VideoView _videoView;
    /**
     * Null until the first update; taps are ignored while it is null, since startVideo reads its
     * model.
     */
    protected CellViewItem<VideoCellViewModel> _cellViewItem;

    /**
     * True while the video waits for a tap to start; an autoplayed video clears it.
     */
    protected boolean _startOnClick = true;

    /**
     * Set whenever the VideoView is paused, restored from VideoViewManager, and cleared by a tap.
     * While true, neither autoplay nor a resumed video starts on its own.
     */
    private boolean _pausedByUser;
    /**
     * Read at each startVideo, so a change applies to the next start, not to a video already
     * playing.
     */
    private boolean _hasMediaController;

    public VideoCellView(Context context) {
        this(context, null);
    }

    /**
     * @param placeholderPreviewImageDrawable shown while the preview image loads
     */
    public VideoCellView(Context context, Drawable placeholderPreviewImageDrawable) {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The preview stays in the cell for its whole life; a video only covers it while it plays.
        _previewImage = new CacheSimpleDraweeView(context);
        _previewImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (placeholderPreviewImageDrawable != null) {
            _previewImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(placeholderPreviewImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
        }
        addView(_previewImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a playing video does nothing here. A tap on a stopped or paused one
                // calls startVideo(0), which seeks to 0, so playback restarts from the beginning.
                if (_cellViewItem != null && (_videoView == null || !_videoView.isPlaying())) {
                    _pausedByUser = false;
                    startVideo(0);
                }
            }
        });
    }

    public void setPausedByUser(boolean pausedByUser) {
        _pausedByUser = pausedByUser;
    }

    public void setHasMediaController(boolean hasMediaController) {
        _hasMediaController = hasMediaController;
    }

    @Override
    public void cellViewUpdated(CellViewItem<VideoCellViewModel> cellViewItem) {
        CellViewItem<VideoCellViewModel> previousItem = _cellViewItem;
        _cellViewItem = cellViewItem;
        // Made visible before the null check, so a cell recycled from a hidden state shows even
        // without data.
        setVisibility(View.VISIBLE);
        if (cellViewItem == null || cellViewItem.getData() == null) {
            return;
        }

        // The image height is 9/16 of the screen width in integer arithmetic. For example, 1080
        // pixels wide gives 9720 / 16 = 607 pixels high.
        int width = getResources().getDisplayMetrics().widthPixels;
        CoverManager.UrlProvider urlProvider = CoverManager.getInstance(getContext()).getUrlProvider()
                .setSize(new Point(width, width * 9 / 16)).setIds(cellViewItem.getData().getMediaImageIds()).setScaleType(Kyashu.ScaleType.FILL);
        _previewImage.setImageUrl(urlProvider.getCacheImageURL(), urlProvider.getImageURL(true));

        // A VideoView kept for this item by the same activity goes on from where it was.
        VideoViewManager.VideoViewManagerData data = VideoViewManager.getInstance().getVideoView(getContext(), cellViewItem.getId());
        // A kept view is reused without comparing against the previous item, since the manager
        // looked it up by this item's id.
        if (data != null) {
            _videoView = data.getVideoView();
            _pausedByUser = data.isPausedByUser();
            // Resumes at the saved position only if the video was playing when the cell was
            // detached and the user had not paused it. Otherwise the view is taken over but not
            // restarted.
            if (data.isPlaying() && !_pausedByUser) {
                startVideo(data.getCurrentPosition());
            }
        } else {
            // A video left from a different item is stopped and removed so that it does not play
            // under the new item's preview. For the same item it stays attached.
            if (_videoView != null && (previousItem == null || !Objects.equals(previousItem.getId(), cellViewItem.getId()))) {
                _videoView.stopPlayback();
                removeView(_videoView);
                _videoView = null;
                _previewImage.setVisibility(View.VISIBLE);
            }
            if (cellViewItem.getData().isAutoplay() && !_pausedByUser) {
                // Autoplay means the video no longer waits for a tap.
                _startOnClick = false;
                startVideo(0);
            }
        }
    }

    @Override
    public void cellViewUpdatedTemp(CellViewItem<VideoCellViewModel> cellViewItem) {
        cellViewUpdated(cellViewItem);
    }

    private void startVideo(int position) {
        final VideoCellViewModel model = _cellViewItem.getData();
        // Without a media source nothing happens and the preview stays visible.
        if (TextUtils.isEmpty(model.getMediaSrc())) {
            return;
        }
        if (_videoView == null) {
            // Every call to pause sets the paused flag, whether it comes from the media controller
            // or from code.
            _videoView = new VideoView(getContext()) {
                @Override
                public void pause() {
                    super.pause();
                    _pausedByUser = true;
                    onPauseVideo();
                }
            };
            // The URI is only set when the view is created. A reused or cached view keeps the
            // source it was made with.
            _videoView.setVideoURI(Uri.parse(model.getMediaSrc()));
        }
        // Passing null removes a controller attached by an earlier start when the flag is now off.
        _videoView.setMediaController(_hasMediaController ? new MediaController(getContext()) : null);
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping can only be set on the MediaPlayer once it is prepared, which is why it
                // is done in this listener.
                mediaPlayer.setLooping(model.isLoop());
            }
        });
        // A cached view may still belong to another cell. A view has only one parent, so it is
        // removed from the old one before being added here.
        if (_videoView.getParent() != this) {
            if (_videoView.getParent() != null) {
                ((ViewGroup) _videoView.getParent()).removeView(_videoView);
            }
            addView(_videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // INVISIBLE rather than GONE keeps the preview's layout while the video covers it.
        _previewImage.setVisibility(View.INVISIBLE);
        // Seeking before start makes a resumed video continue from its saved position.
        _videoView.seekTo(position);
        _videoView.start();
        onStartVideo();
    }

    /**
     * Called once the video has been started.
     */
    protected void onStartVideo() {
    }

    /**
     * Called once the video has been paused from its controls.
     */
    protected void onPauseVideo() {
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_videoView != null && _cellViewItem != null) {
            // Keyed by the item id so that a later cellViewUpdated for the same item, in this or
            // another cell, gets the view back in the same state.
            VideoViewManager.getInstance().cacheVideoView(_cellViewItem.getId(), _videoView, _videoView.getCurrentPosition(),
                    _videoView.isPlaying(), _pausedByUser);
            // The cell gives the view up and shows its preview again, so a recycled cell starts
            // clean.
            removeView(_videoView);
            _videoView = null;
            _previewImage.setVisibility(View.VISIBLE);
        }
        super.onDetachedFromWindow();
    }
}
