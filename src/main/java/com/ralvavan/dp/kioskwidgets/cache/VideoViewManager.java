package com.ralvavan.dp.kioskwidgets.cache;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.VideoView;

import com.ralvavan.utils.cache.CacheService;

/**
 * This manager class handles VideoView instances, keyed by container id, together with their playback state so
 * that a VideoView can be reused for the same video.
 */
public class VideoViewManager
{
    /**
     * The lazy singleton has no synchronization, so getInstance is meant for a single thread, such
     * as the main thread.
     */
    private static VideoViewManager _videoViewManager;

    private CacheService<String, VideoViewManagerData> _videoViewCacheService;

    private VideoViewManager()
    {
        // Holds at most 3 entries; the second value is 3600 * 1000 * 1000 = 3,600,000,000, which
        // needs the long suffix to avoid int overflow.
        _videoViewCacheService = new CacheService<String, VideoViewManagerData>(3, 3600 * 1000 * 1000L);
    }

    public static VideoViewManager getInstance()
    {
        if (_videoViewManager == null)
        {
            _videoViewManager = new VideoViewManager();
        }
        return _videoViewManager;
    }

    /**
     * Retrieves pooled/mapped VideoView for a containerID and the current context. If context is not the same, null
     * is returned and the entry is removed when its VideoView is no longer valid
     */
    public VideoViewManagerData getVideoView(Context context, String containerID)
    {
        VideoViewManagerData data = _videoViewCacheService.get(containerID);
        if (data != null && data.getVideoView() != null)
        {
            Context videoViewContext = data.getVideoView().getContext();
            // Identity comparison: a VideoView is reused only by the same Activity instance that
            // created it.
            if (context == videoViewContext)
            {
                return data;
            }
            else if (!isValid(data))
            {
                // Entries from another context are kept while their Activity is alive and dropped
                // once it is finishing.
                _videoViewCacheService.removeValue(data);
            }
        }
        return null;
    }

    private boolean isValid(@NonNull VideoViewManagerData videoViewManagerData)
    {
        // This cast assumes the VideoView was built with an Activity context; any other context
        // throws ClassCastException.
        Activity activity = (Activity) videoViewManagerData.getVideoView().getContext();
        return !activity.isFinishing();
    }

    public void cacheVideoView(String containerID, VideoView videoView, int currentVideoPosition, boolean isVideoPlaying,
            boolean isVideoPausedByUser)
    {
        // Caching again under the same container id replaces the earlier data.
        _videoViewCacheService.put(containerID, new VideoViewManagerData(videoView, currentVideoPosition,
                isVideoPlaying, isVideoPausedByUser));
    }

    /**
     * Keeps a VideoView together with its playback state.
     */
    public static class VideoViewManagerData
    {
        private VideoView _videoView;
        private int _currentPosition;
        private boolean _isPlaying;
        private boolean _isPausedByUser;

        public boolean isPausedByUser()
        {
            return this._isPausedByUser;
        }

        public boolean isPlaying()
        {
            return this._isPlaying;
        }

        public int getCurrentPosition()
        {
            return this._currentPosition;
        }

        public VideoView getVideoView()
        {
            return this._videoView;
        }

        public VideoViewManagerData(VideoView videoView, int currentPosition, boolean isPlaying, boolean isPausedByUser)
        {
            this._videoView = videoView;
            this._currentPosition = currentPosition;
            this._isPlaying = isPlaying;
            this._isPausedByUser = isPausedByUser;
        }
    }
}
