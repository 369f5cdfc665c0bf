/*
 * Loads one cover image for a cover ID and sizes it to a fixed height while keeping the image's
 * aspect ratio. The height comes from a dimension resource and the width starts at 0, so the first
 * URL request carries width 0. When the final image arrives, the listener derives the width from
 * the image's proportions and resizes the image view. On that first arrival only, it also requests
 * the cover again at the derived size.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class SubscriptionCoverView extends FrameLayout implements StoreKitGenericItemInterface<String> {

    private String _model;
    /**
     * The image view is looked up from the inflated layout; it gets a placeholder and the size
     * listener before any URL is set.
     */
    private CacheSimpleDraweeView _coverAsyncImageView;

    /**
     * Stays 0 until the first final image arrives. After that it keeps the first derived width for
     * every later request, including requests for a new model.
     */
    private int _targetWidth;
    private int _targetHeight;

    public SubscriptionCoverView(Context context) {
        super(context);
        initialize();
    }

    public SubscriptionCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SubscriptionCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public SubscriptionCoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_view, this, true);

        _coverAsyncImageView = (CacheSimpleDraweeView) rootView.findViewById(R.id.subscription_title_async_cover);
        //Set the placeHolder
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable((StoreKitApplication.getInstance().
                getItemPlaceHolderView()), ScalingUtils.ScaleType.CENTER_CROP));
        // Field initializers run before this constructor body, so _imageController is already
        // assigned here.
        _coverAsyncImageView.setControllerListener(_imageController);

        _targetHeight = getResources().getDimensionPixelSize(R.dimen.subscription_title_cover_height);
        _targetWidth = 0;
    }

    @Override
    public void updateModel(String model) {
        // A null or empty ID is ignored and the previous cover stays.
        if (!TextUtils.isEmpty(model)) {
            _model = model;
            updateImage();
        }
    }

    private ControllerListener<ImageInfo> _imageController = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // A null image info leaves the size unchanged.
            if (imageInfo != null) {
                int w = imageInfo.getWidth();
                int h = imageInfo.getHeight();


                // The cast applies to w before dividing, so the division is done in floating
                // point. For example, a 300×400 image with a 200 px target height gives
                // 300/400×200 = 150, which is truncated to 150 px.
                float width = (float) w / h * _targetHeight;
                int targetWidth = (int) width;
                _coverAsyncImageView.setLayoutParams(new LayoutParams(targetWidth, _targetHeight));
                // Only the first final image triggers a second request. Once _targetWidth is set,
                // later images only resize the view, so this does not loop.
                if (_targetWidth == 0) {
                    _targetWidth = targetWidth;
                    updateImage();
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
        }

    };

    private void updateImage() {
        // Asks the cover manager's URL provider for a URL built from the current model and the
        // target size; on the first load the width is passed as 0.
        CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider().setCoverParams(new CoverParams
                (_model)).setSize(new Point(_targetWidth, _targetHeight)).getCoverURL();
        _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }
}
