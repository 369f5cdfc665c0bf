package com.ralvavan.utils.widgets.video;

import android.content.Context;

public class VideoFactory {

    /**
     * The video view of the platform; must be called on the UI thread.
     */
    public static InterfaceVideo getAndroidVideoView(Context context) {
        // A TextureView implementation, so the video moves and fades like the other views.
        return new VideoTextureViewImpl(context);
    }
}
