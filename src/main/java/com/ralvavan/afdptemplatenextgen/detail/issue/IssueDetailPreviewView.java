/*
 * Shows one issue preview picture in a card, sized to the card's measured height and to the
 * image's own aspect ratio. updateModel stores the preview id and flags a pending update. The next
 * measure pass records the measured height as the target and requests image URLs for that height.
 * When the final image arrives, the listener sets the picture's width from the image ratio and the
 * target height, then measures and lays out the card again. A tap goes to the registered listener,
 * which receives this view so it can read the id.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class IssueDetailPreviewView extends CardView implements StoreKitGenericItemInterface<String>, View.OnClickListener {

    /**
     * Preview id; it is also used as the picture's transition name.
     */
    private String _data;

    private BorderRoundedDraweeView _cover;
    private ControllerListener<ImageInfo> _controllerListener;
    /**
     * Set by updateModel and cleared by the next onMeasure, so each model triggers one image load
     * after a height is known.
     */
    private boolean _needUpdate;
    /**
     * Measured height captured in onMeasure; it drives both the requested image size and the final
     * picture size.
     */
    private int _targetHeight;
    private OnPreviewItemClickListener _onPreviewItemClickListener;

    /**
     * Callback for taps on the card; the list view implements it to open the full-screen pager.
     */
    public interface OnPreviewItemClickListener {
        void onPreviewItemClick(IssueDetailPreviewView issueDetailPreviewView);
    }

    public void setOnPreviewItemClickListener(OnPreviewItemClickListener onPreviewItemClickListener) {
        _onPreviewItemClickListener = onPreviewItemClickListener;
    }

    public IssueDetailPreviewView(Context context) {
        this(context, null);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public String getPreviewId() {
        return _data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Loading waits for measurement because the URL request needs the card's height; clearing
        // the flag first stops the listener's later re-measure from loading again.
        if (_needUpdate) {
            _needUpdate = false;
            int height = getMeasuredHeight();
            _targetHeight = height;
            updateCover();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_preview_item_view, this, true);

        _cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // A center-cropped placeholder from the application is shown until the image loads.
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));

        // The card wraps its width and fills its parent's height, with 5dp of horizontal margin on
        // each side.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(Pixels.convertDipsToPixels(5), 0, Pixels.convertDipsToPixels(5), 0);
        setLayoutParams(lp);

        // Compat padding keeps the card's shadow inside the view's bounds across API levels.
        setRadius(Pixels.convertDipsToPixels(1));
        setUseCompatPadding(true);

        createCoverControllerListener();

        setOnClickListener(this);
    }


    @Override
    public void updateModel(String dataToBeApplied) {
        _data = dataToBeApplied;
        _needUpdate = true;

        _cover.setControllerListener(_controllerListener);

        setupTransition();
    }


    private void updateCover() {
        // Only the height comes from measurement; the width is passed as -1. The helper returns a
        // cached URL and a requested URL, and both go to the picture.
        Point orignalSize = new Point(-1, _targetHeight);
        CoverURL coverUrl = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getContext(), _data, orignalSize);
        _cover.setImageUrl(coverUrl.getCachedURL(), coverUrl.getRequestedURL());
    }

    private void createCoverControllerListener() {
        _controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Example: a 600x800 image with a 300px target height gives a ratio of 0.75 and a
                // width of 225px; the float product is truncated toward zero.
                int w = imageInfo.getWidth();
                int h = imageInfo.getHeight();

                float ratio = ((float) w) / ((float) h);
                float finalW = ratio * _targetHeight;
                int base = (int) finalW;

                _cover.getLayoutParams().width = base;
                _cover.getLayoutParams().height = _targetHeight;


                // Re-measures the card with exact specs for the new picture size, then requests
                // layout so the resized picture takes effect.
                int wSpec = MeasureSpec.makeMeasureSpec(base, MeasureSpec.EXACTLY);
                int hSpec = MeasureSpec.makeMeasureSpec(_targetHeight, MeasureSpec.EXACTLY);
                IssueDetailPreviewView.this.measure(wSpec, hSpec);
                IssueDetailPreviewView.this.requestLayout();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name equals the preview id, matching the name the list view passes to
            // the scene transition.
            _cover.setTransitionName(_data);
        }
    }


    @Override
    public void onClick(View v) {
        if (_onPreviewItemClickListener != null) {
            _onPreviewItemClickListener.onPreviewItemClick(this);
        }
    }

    /**
     * Drops the listener; the list view sets it again on bind.
     */
    public void onViewRecycled() {
        _onPreviewItemClickListener = null;
    }
}
