/*
 * Shows two images in one layered view and lets a cursor level from 0 to 10000 set how much of the
 * before image is drawn over the after image. Both drawables receive the same level, so one level
 * value drives the whole comparison. The lifecycle runs onPreload, onLoad, onStart, onUnload and
 * onDestroy. These create, load, unload and destroy BitmapWrapper instances, whose results come
 * back through onValidBitmap and onInvalidBitmap. Those callbacks dispatch by wrapper identity to
 * the main image views or to the thumbnail adapters. When either side has more than one image, a
 * bottom strip of two thumbnail galleries appears; it fades out five seconds after the last
 * refresh. A help overlay, a thumbnail preview popup and save/restore of the cursor and gallery
 * positions complete the element.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout Element that displays a cursor and allows the user to select an image
 * on its left side, compared to an image on the right side.
 * 
 */
public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> implements BitmapWrapper.BitmapWrapperListener,
        Animation.AnimationListener
{
    // CONSTANTS
    public static final String STATE_CURSOR_POS = "stateCursorPos";
    public static final String STATE_BEFORE_INDEX = "stateBeforeIndex";
    public static final String STATE_AFTER_INDEX = "stateAfterIndex";
    /**
     * Midpoint of the 0 to 10000 drawable level range. It is the starting cursor level and the
     * level that resetState returns to, so the two images split at half width.
     */
    public static final int CLIPLEVEL_HALF = 5000;
    /**
     * Size limit for thumbnails. It is passed to BitmapWrapper.setMaxSize for each thumbnail load
     * and, after conversion from dips, used as the popup image's maximum width and height.
     */
    public static final int MAX_THUMBS_SIZE_PX = 128;
    /**
     * Size limit passed to setMaxSize for the two main images, both in onPreload and when a
     * gallery selection swaps an image in.
     */
    public static final int MAX_IMAGE_SIZE_PX = 512;
    /**
     * Width of each help arrow at scale 1. setFactorScale multiplies it by the parent scale and
     * writes it back into the shared layout params.
     */
    public static final int HELP_IMAGES_PX = 60;
    /**
     * Caption text size at scale 1. buildUI passes it to setTextSize directly, while
     * setFactorScale scales it as pixels and converts the result to dips.
     */
    public static final int LABEL_PX = 30;
    /**
     * Height of the bottom selector strip in dips. buildUI converts it to pixels, and
     * setFactorScale also multiplies it by the parent scale.
     */
    public static final int SELECTOR_HEIGHT_DIPS = 60;
    
    // POPUP
    private TextView _popupIndexTextView;
    private ImageView _popupImageView;
    /**
     * Non-touchable popup anchored to a gallery view, showing the index and thumbnail of the item
     * under selection.
     */
    private ArrowPopup _thumbPreviewPopup;
    
    // BEFORE
    private BitmapWrapper _beforeBitmapWrapper;
    private ImageView _beforeImageView;
    private TextView _beforeCaptionTextView;
    private ImageView _beforeArrowImageView;
    /**
     * Width divided by height of the loaded before bitmap. It is compared with the after ratio to
     * choose the after drawable's level.
     */
    private float _beforeImageRatio;
    /**
     * One wrapper per before image, added in description order, so a list index matches a gallery
     * position and a description index.
     */
    private List<BitmapWrapper> _beforeThumbsBitmapWrappers;
    private ThumbsAdapter _beforeThumbsAdapter;
    private GalleryAbsSpinnerNoInteraction _beforeThumbsGallery;
    private BeforeThumbsItemListener _beforeThumbsItemListener;
    
    // AFTER
    private BitmapWrapper _afterBitmapWrapper;
    private ImageView _afterImageView;
    private TextView _afterCaptionTextView;
    private ImageView _afterArrowImageView;
    private float _afterImageRatio;
    private List<BitmapWrapper> _afterThumbsBitmapWrappers;
    private ThumbsAdapter _afterThumbsAdapter;
    private GalleryAbsSpinnerNoInteraction _afterThumbsGallery;
    private AfterThumbsItemListener _afterThumbsItemListener;
    
    // Media listener/event well
    private LEImageComparatorEventWellListener _eventWell;
    
    // Helpers
    private LinearLayout _selectorsContainer;
    private LinearLayout _helpContainer;
    /**
     * Level last applied by setCursorPosition, starting at CLIPLEVEL_HALF. Newly decoded main
     * drawables are set to this level so a swapped image keeps the cursor where it was.
     */
    private int _lastPosition;
    private static final String LOG_TAG = LEImageComparator.class.getSimpleName();
    /**
     * True between onStart and onUnload. While false, the _hideSelectors runnable re-arms its
     * timer instead of fading the strip out.
     */
    private boolean _isStarted;
    /**
     * Gate read by showPopup. Gallery resets clear it, and it is set again 500 ms later.
     */
    private boolean _enablePopup;
    /**
     * Scratch matrix and two-float buffer reused by updateCursor, so mapping a touch point
     * allocates nothing per move.
     */
    private Matrix _tmpMatrix;
    private float[] _tmpBuffer;
    private AlphaAnimation _helpFadeOutAnimation;
    private AlphaAnimation _selectorsFadeOutAnimation;
    private AlphaAnimation _selectorsFadeInAnimation;
    
    /**
     * Builds the view tree only. Unlike the other constructor, it does not queue hideEverything.
     */
    public LEImageComparator(Context context)
    {
        super(context);
        init();
    }
    
    public LEImageComparator(Context context, LEImageComparatorDescription layoutElementDescription)
    {
        super(context, layoutElementDescription);
        init();
        // Queued through _handler, so the selectors, help and popup start hidden once the runnable
        // runs.
        hideEverything();
    }
    
    /**
     * Lists, flags and animations must exist before buildUI runs. buildUI configures these same
     * animation objects, and the gallery listeners it creates keep references to the two wrapper
     * lists.
     */
    private void init()
    {
        _beforeThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();
        _afterThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();
        _lastPosition = CLIPLEVEL_HALF;
        
        _isStarted = false;
        _enablePopup = true;
        _tmpMatrix = new Matrix();
        _tmpBuffer = new float[2];
        _helpFadeOutAnimation = new AlphaAnimation(1f, 0f);
        _selectorsFadeOutAnimation = new AlphaAnimation(1f, 0f);
        _selectorsFadeInAnimation = new AlphaAnimation(0f, 1f);
        
        // Input handler for this element, created once and handed out by getEventWellListener.
        _eventWell = new LEImageComparatorEventWellListener(this);
        
        buildUI();
    }
    
    @SuppressWarnings("deprecation")
    private void buildUI()
    {
        // 10 dp in pixels, used as padding around the help arrows, popup children and galleries,
        // and as the gallery margins.
        int padding = Pixels.convertDipsToPixels(10);
        
        // BEFORE IMAGE
        _beforeImageView = new ImageView(getContext());
        _beforeImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // AFTER IMAGE
        _afterImageView = new ImageView(getContext());
        _afterImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // HELP CONTAINER
        _helpContainer = new LinearLayout(getContext());
        _helpContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 250 ms linear fade. AlphaAnimation has no fill-after here, so the listener's
        // onAnimationEnd sets the help container to GONE rather than letting it pop back to full
        // opacity.
        _helpFadeOutAnimation.setDuration(250l);
        _helpFadeOutAnimation.setInterpolator(new LinearInterpolator());
        _helpFadeOutAnimation.setAnimationListener(this);
        
        // HELP CONTAINER CHILDREN
        LinearLayout.LayoutParams lpHelpIcons = new LinearLayout.LayoutParams(HELP_IMAGES_PX,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lpHelpIcons.gravity = Gravity.CENTER;
        // Width 1 with weight 1 makes the two captions split the space left after the two
        // fixed-width arrows equally.
        LinearLayout.LayoutParams lpHelpLabels = new LinearLayout.LayoutParams(1,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lpHelpLabels.gravity = Gravity.CENTER;
        
        _beforeArrowImageView = new ImageView(getContext());
        _beforeArrowImageView.setLayoutParams(lpHelpIcons);
        _beforeArrowImageView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_before);
        // Padding on the inner edge keeps the before arrow and the after arrow apart in the middle
        // of the row.
        _beforeArrowImageView.setPadding(0, 0, padding, 0);
        
        _afterArrowImageView = new ImageView(getContext());
        _afterArrowImageView.setLayoutParams(lpHelpIcons);
        _afterArrowImageView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_after);
        _afterArrowImageView.setPadding(padding, 0, 0, 0);
        
        _beforeCaptionTextView = new TextView(getContext());
        _beforeCaptionTextView.setLayoutParams(lpHelpLabels);
        _beforeCaptionTextView.setTextSize(LABEL_PX);
        _beforeCaptionTextView.setShadowLayer(1, 2, 2, 0x99000000);
        _beforeCaptionTextView.setTextColor(Color.WHITE);
        _beforeCaptionTextView.setGravity(Gravity.CENTER);
        _beforeCaptionTextView.setBackgroundColor(Color.TRANSPARENT);
        
        _afterCaptionTextView = new TextView(getContext());
        _afterCaptionTextView.setLayoutParams(lpHelpLabels);
        _afterCaptionTextView.setTextSize(LABEL_PX);
        _afterCaptionTextView.setShadowLayer(1, 2, 2, 0x99000000);
        _afterCaptionTextView.setTextColor(Color.WHITE);
        _afterCaptionTextView.setGravity(Gravity.CENTER);
        _afterCaptionTextView.setBackgroundColor(Color.TRANSPARENT);
        
        // Order is caption, arrow, arrow, caption, putting the before label on the left, the after
        // label on the right and the arrows meeting at the center.
        _helpContainer.addView(_beforeCaptionTextView);
        _helpContainer.addView(_beforeArrowImageView);
        _helpContainer.addView(_afterArrowImageView);
        _helpContainer.addView(_afterCaptionTextView);
        
        // SELECTORS POPUP
        _thumbPreviewPopup = new ArrowPopup(getContext());
        // Let the touch events pass through the popup
        _thumbPreviewPopup.setTouchable(false);
        
        // SELECTORS POPUP CONTENTS
        LinearLayout thumbsPopupContentLayout = new LinearLayout(getContext());
        thumbsPopupContentLayout.setOrientation(LinearLayout.VERTICAL);
        
        // SELECTOR POPUP CHILDREN
        _popupIndexTextView = new TextView(getContext());
        _popupIndexTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        _popupIndexTextView.setPadding(padding, padding, padding, padding / 2);
        _popupIndexTextView.setGravity(Gravity.CENTER);
        _popupIndexTextView.setBackgroundColor(Color.TRANSPARENT);
        
        _popupImageView = new ImageView(getContext());
        // The limit is given in dips and converted, so the popup thumbnail is at most
        // MAX_THUMBS_SIZE_PX dips on each side; adjustViewBounds keeps its aspect ratio within
        // that box.
        _popupImageView.setMaxWidth(Pixels.convertDipsToPixels(MAX_THUMBS_SIZE_PX));
        _popupImageView.setMaxHeight(Pixels.convertDipsToPixels(MAX_THUMBS_SIZE_PX));
        _popupImageView.setAdjustViewBounds(true);
        _popupImageView.setPadding(padding, padding / 2, padding, padding);
        
        thumbsPopupContentLayout.addView(_popupIndexTextView);
        thumbsPopupContentLayout.addView(_popupImageView);
        
        _thumbPreviewPopup.setContentView(thumbsPopupContentLayout);
        
        // SELECTORS CONTAINER
        _selectorsContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(SELECTOR_HEIGHT_DIPS), Gravity.NO_GRAVITY);
        // Full width and fixed height, pinned to the bottom of the frame so the strip overlays the
        // lower edge of the images.
        lp.gravity = Gravity.BOTTOM;
        _selectorsContainer.setLayoutParams(lp);
        _selectorsFadeInAnimation.setDuration(250l);
        _selectorsFadeInAnimation.setInterpolator(new LinearInterpolator());
        _selectorsFadeInAnimation.setAnimationListener(this);
        
        _selectorsFadeOutAnimation.setDuration(250l);
        _selectorsFadeOutAnimation.setInterpolator(new LinearInterpolator());
        _selectorsFadeOutAnimation.setAnimationListener(this);
        // Fill-after keeps the strip at zero alpha once the fade ends, until onAnimationEnd calls
        // hideSelectors.
        _selectorsFadeOutAnimation.setFillAfter(true);
        _selectorsFadeOutAnimation.setFillEnabled(true);
        
        // SELECTOR CONTAINER CHILDREN
        _beforeThumbsAdapter = new ThumbsAdapter(getContext());
        _afterThumbsAdapter = new ThumbsAdapter(getContext());
        
        // The galleries are built inside a runnable handed to _handler. Until it runs, both
        // gallery fields are null, which is why setFactorScale, resetState and saveInstanceState
        // check them for null.
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _beforeThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                // Each gallery has weight .5, so the two share the strip equally. They are
                // separated by two half-padding margins that add up to one full padding.
                LinearLayout.LayoutParams lpBefore = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, .5f);
                lpBefore.topMargin = padding;
                lpBefore.rightMargin = padding / 2;
                _beforeThumbsGallery.setLayoutParams(lpBefore);
                _beforeThumbsGallery.setSpacing(0);
                _beforeThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
                _beforeThumbsGallery.setCenterItemSelected(true);
                _beforeThumbsGallery.setAdapter(_beforeThumbsAdapter);
                _beforeThumbsGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _beforeThumbsGallery.setPadding(padding, padding, padding, padding);
                _beforeThumbsGallery.setVelocityDecelerationCoeficiant(.5f);
                _beforeThumbsGallery.setFadingEdgeLength(padding * 2);
                _beforeThumbsGallery.setHorizontalFadingEdgeEnabled(true);
                _beforeThumbsGallery.setWaitForConfirmation(false);
                // The listener receives the same list instance that onPreload fills, so it sees
                // thumbnails added after this runnable runs.
                _beforeThumbsGallery.addItemSelectedListener(_beforeThumbsItemListener = new BeforeThumbsItemListener(
                        LEImageComparator.this, _beforeThumbsBitmapWrappers, _beforeThumbsGallery));
                _beforeThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
                
                // AFTER GALLERY
                _afterThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                LinearLayout.LayoutParams lpAfter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, .5f);
                lpAfter.topMargin = padding;
                lpAfter.leftMargin = padding / 2;
                _afterThumbsGallery.setLayoutParams(lpAfter);
                _afterThumbsGallery.setSpacing(0);
                _afterThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
                _afterThumbsGallery.setCenterItemSelected(true);
                _afterThumbsGallery.setAdapter(_afterThumbsAdapter);
                _afterThumbsGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _afterThumbsGallery.setPadding(padding, padding, padding, padding);
                _afterThumbsGallery.setVelocityDecelerationCoeficiant(.5f);
                _afterThumbsGallery.setFadingEdgeLength(padding * 2);
                _afterThumbsGallery.setHorizontalFadingEdgeEnabled(true);
                _afterThumbsGallery.setWaitForConfirmation(false);
                _afterThumbsGallery.addItemSelectedListener(_afterThumbsItemListener = new AfterThumbsItemListener(
                        LEImageComparator.this, _afterThumbsBitmapWrappers, _afterThumbsGallery));
                _afterThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
                
                // Add the galleries to the selectors container
                _selectorsContainer.addView(_beforeThumbsGallery);
                _selectorsContainer.addView(_afterThumbsGallery);
            }
        });
        
        // Add order is the z-order: the after image at the bottom, the before image over it, then
        // the selector strip, then the help overlay on top. The before drawable's level therefore
        // controls how much of the after image shows through.
        addView(_afterImageView);
        addView(_beforeImageView);
        addView(_selectorsContainer);
        addView(_helpContainer);
    }
    
    @Override
    public void onPreload()
    {
        // Load state stays Loading until onValidBitmap sees both main images and every thumbnail
        // loaded.
        setLoadContentState(Status.LoadState.Loading);
        // Only the first entry of each list becomes the main image. If a list is empty or its
        // first image is null, that wrapper stays null and isLEStateWrong returns true for the
        // rest of the lifecycle.
        if (super._layoutElementDescription.getBeforeImages().size() > 0
                && super._layoutElementDescription.getBeforeImages().get(0).getImage() != null)
        {
            _beforeBitmapWrapper = new BitmapWrapper(getContext(), super._layoutElementDescription.getBeforeImages()
                    .get(0).getImage().getAbsoluteFilePath(), this);
            _beforeBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            _beforeBitmapWrapper.preload();
        }
        if (super._layoutElementDescription.getAfterImages().size() > 0
                && super._layoutElementDescription.getAfterImages().get(0).getImage() != null)
        {
            _afterBitmapWrapper = new BitmapWrapper(getContext(), super._layoutElementDescription.getAfterImages()
                    .get(0).getImage().getAbsoluteFilePath(), this);
            _afterBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            _afterBitmapWrapper.preload();
        }
        
        // With a missing side, the help overlay is hidden at once, and the load, unload and
        // destroy steps for the main images are skipped.
        if (isLEStateWrong())
        {
            Log.d(LOG_TAG, "After/before image not available, correct your document, "
                    + "the comparator will not be displayed and won't handle any events.");
            hideHelp();
        }
        
        // Thumbnails are built for both sides as soon as either side has more than one image. For
        // example, with 1 before and 3 after images, both lists are filled: one before thumb and
        // three after thumbs.
        if (needsSelectors())
        {
            // BEFORE THUMBNAILS
            for (LEImageComparatorDescription.Image before : super._layoutElementDescription.getBeforeImages())
            {
                // PREFER THUMBS
                FileSource source = null;
                // The thumbnail file is used when one is given; otherwise the full image is loaded
                // but capped at MAX_THUMBS_SIZE_PX.
                if (before.getThumbnail() == null)
                {
                    source = before.getImage();
                }
                else
                {
                    source = before.getThumbnail();
                }
                
                // LOAD WITH THE BITMAPWRAPPER
                BitmapWrapper wrap = new BitmapWrapper(getContext(), source.getAbsoluteFilePath(), this);
                wrap.setMaxSize(MAX_THUMBS_SIZE_PX);
                _beforeThumbsBitmapWrappers.add(wrap);
                wrap.preload();
            }
            
            // AFTER THUMBNAILS
            for (LEImageComparatorDescription.Image after : super._layoutElementDescription.getAfterImages())
            {
                // PREFER THUMBS
                FileSource source = null;
                if (after.getThumbnail() == null)
                {
                    source = after.getImage();
                }
                else
                {
                    source = after.getThumbnail();
                }
                
                // LOAD WITH THE BITMAPWRAPPER
                BitmapWrapper wrap = new BitmapWrapper(getContext(), source.getAbsoluteFilePath(), this);
                wrap.setMaxSize(MAX_THUMBS_SIZE_PX);
                _afterThumbsBitmapWrappers.add(wrap);
                wrap.preload();
            }
        }
        else
        {
            // Without selectors, the strip is hidden and detached at once, and the fade timers do
            // nothing because needsSelectors is false.
            hideSelectors();
        }
        
        // CAPTIONS
        if (!TextUtils.isEmpty(super._layoutElementDescription.getBeforeCaption()))
        {
            _beforeCaptionTextView.setText(super._layoutElementDescription.getBeforeCaption());
        }
        if (!TextUtils.isEmpty(super._layoutElementDescription.getAfterCaption()))
        {
            _afterCaptionTextView.setText(super._layoutElementDescription.getAfterCaption());
        }
        
        // BG COLOR
        setBackgroundColor(super._layoutElementDescription.getBackgroundColor());
        // Applies scale 1 so caption, arrow, strip and padding sizes follow the parent container's
        // current scale.
        setFactorScale(1);
    }
    
    @Override
    public void onLoad()
    {
        // Second loading stage after onPreload. Decoded results arrive through the
        // BitmapWrapperListener callbacks this element registered when creating each wrapper.
        if (!isLEStateWrong())
        {
            _beforeBitmapWrapper.load();
            _afterBitmapWrapper.load();
        }
        
        if (needsSelectors())
        {
            for (BitmapWrapper wrap : _beforeThumbsBitmapWrappers)
            {
                wrap.load();
            }
            
            for (BitmapWrapper wrap : _afterThumbsBitmapWrappers)
            {
                wrap.load();
            }
        }
    }
    
    @Override
    public void onStart()
    {
        // Setting the flag first lets the _hideSelectors runnable fade the strip instead of
        // re-arming itself.
        _isStarted = true;
        // Start fadeout timer
        refreshSelectorsFadeOutTimer();
    }
    
    @Override
    public void onPause()
    {
        /* Unused */}
    
    @Override
    public void onUnload()
    {
        // Dismiss popups which might be showing
        dismissPopup();
        // Mirrors onPreload: main wrappers are touched only when both exist, and thumbnails only
        // when selectors exist.
        if (!isLEStateWrong())
        {
            _beforeBitmapWrapper.unload();
            _afterBitmapWrapper.unload();
        }
        if (needsSelectors())
        {
            for (BitmapWrapper wrap : _beforeThumbsBitmapWrappers)
            {
                wrap.unload();
            }
            
            for (BitmapWrapper wrap : _afterThumbsBitmapWrappers)
            {
                wrap.unload();
            }
        }
        // Skipped when the parent scale is zero, so 1 / getParentScale never divides by zero.
        if (getParentScale() != 0)
        {
            setFactorScale(1 / getParentScale());
        }
        // resetState runs before _isStarted is cleared. Its fade-in then refreshes the five-second
        // timer, and when that timer fires with the flag false, _hideSelectors re-arms rather than
        // fading.
        resetState();
        _isStarted = false;
    }
    
    @Override
    public void onDestroy()
    {
        // Same guards as onUnload, so a missing side or a single-image description destroys only
        // what onPreload created.
        if (!isLEStateWrong())
        {
            _beforeBitmapWrapper.destroy();
            _afterBitmapWrapper.destroy();
        }
        if (needsSelectors())
        {
            for (BitmapWrapper wrap : _beforeThumbsBitmapWrappers)
            {
                wrap.destroy();
            }
            
            for (BitmapWrapper wrap : _afterThumbsBitmapWrappers)
            {
                wrap.destroy();
            }
        }
    }
    
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return _eventWell;
    }
    
    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap result)
    {
        if (result != null)
        {
            // Dispatch is by object identity. A wrapper replaced by loadBeforeImageAtPosition or
            // loadAfterImageAtPosition no longer matches either main field or either thumbnail
            // list, so its callbacks fall through every branch.
            if (bitmapWrapper == _beforeBitmapWrapper)
            {
                BeforeDrawable beforeDrawable = new BeforeDrawable(getContext().getResources(), result);
                _beforeImageView.setImageDrawable(beforeDrawable);
                // Applying _lastPosition right after installing the drawable keeps the cursor
                // where it was when a new image is swapped in.
                beforeDrawable.setLevel(_lastPosition);
                // For example, an 800 by 600 bitmap gives a ratio of 1.3333334.
                _beforeImageRatio = (float)result.getWidth() / result.getHeight();
            }
            else if (bitmapWrapper == _afterBitmapWrapper)
            {
                AfterClipDrawable afterClipDrawable = new AfterClipDrawable(getContext().getResources(), result);
                _afterImageView.setImageDrawable(afterClipDrawable);
                afterClipDrawable.setLevel(_lastPosition);
                _afterImageRatio = (float)result.getWidth() / result.getHeight();
            }
            else if (_beforeThumbsBitmapWrappers.contains(bitmapWrapper))
            {
                _beforeThumbsAdapter.onValidBitmap(bitmapWrapper, result);
            }
            else if (_afterThumbsBitmapWrappers.contains(bitmapWrapper))
            {
                _afterThumbsAdapter.onValidBitmap(bitmapWrapper, result);
            }
            
            // Loaded requires both main images plus every thumbnail. allLoaded returns true for an
            // empty list, so without selectors only the two main images count.
            if (!isLEStateWrong() && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded()
                    && allLoaded(_beforeThumbsBitmapWrappers) && allLoaded(_afterThumbsBitmapWrappers))
            {
                setLoadContentState(Status.LoadState.Loaded);
            }
            
            // Update the after drawable's level if we need it
            // (check for null because thumbs for instance
            // get a valid bitmap event without the after)
            Drawable afterDrawable = _afterImageView.getDrawable();
            // Runs only for main-image events once both sides are loaded, so the first side to
            // finish cannot compare its ratio against a ratio not yet computed.
            if (afterDrawable != null && (bitmapWrapper == _beforeBitmapWrapper || bitmapWrapper == _afterBitmapWrapper)
                    && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded())
            {
                // Exact float comparison: 800x600 and 400x300 both give 1.3333334 and use the
                // cursor level, while a 4:3 image against a 16:9 image sets the after drawable to
                // level 0.
                afterDrawable.setLevel(_beforeImageRatio != _afterImageRatio ? 0 : _lastPosition);
            }
        }
    }
    
    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception)
    {
        // A failed main image shows a transparent color instead, and the load state is not changed
        // here.
        if (bitmapWrapper == _beforeBitmapWrapper)
        {
            _beforeImageView.setImageResource(android.R.color.transparent);
        }
        else if (bitmapWrapper == _afterBitmapWrapper)
        {
            _afterImageView.setImageResource(android.R.color.transparent);
        }
        else if (_beforeThumbsBitmapWrappers.contains(bitmapWrapper))
        {
            _beforeThumbsAdapter.onInvalidBitmap(bitmapWrapper, exception);
        }
        else if (_afterThumbsBitmapWrappers.contains(bitmapWrapper))
        {
            _afterThumbsAdapter.onInvalidBitmap(bitmapWrapper, exception);
        }
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Only the two fade-outs have follow-up work; the selectors fade-in also reports here but
        // matches neither branch.
        super.onAnimationEnd(animation);
        if (animation == _helpFadeOutAnimation)
        {
            hideHelp();
        }
        else if (animation == _selectorsFadeOutAnimation)
        {
            hideSelectors();
        }
    }
    
    @Override
    public void setFactorScale(double factorScale)
    {
        // The scaled sizes below are recomputed only while a layout container parent is attached.
        super.setFactorScale(factorScale);
        
        // Compute scaled sizes and resize
        if (getLayoutContainerParent() != null)
        {
            // Scale font
            int labelSizePx = (int)(LABEL_PX * getLayoutContainerParent().getScreenFitScale() * getParentScale());
            _beforeCaptionTextView.setTextSize(Pixels.convertPixelsToDips(labelSizePx));
            _afterCaptionTextView.setTextSize(Pixels.convertPixelsToDips(labelSizePx));
            
            // Scale help image sizes
            int helpSize = (int)(HELP_IMAGES_PX * getParentScale());
            // The two arrows share one LayoutParams object from buildUI, so either assignment
            // resizes both.
            _afterArrowImageView.getLayoutParams().width = helpSize;
            _beforeArrowImageView.getLayoutParams().width = helpSize;
            
            // Scale selector sizes
            _selectorsContainer.getLayoutParams().height = (int)(Pixels.convertDipsToPixels(SELECTOR_HEIGHT_DIPS) * getParentScale());
            
            // Scale padding
            int padding = Pixels.convertPixelsToDips((int)(10 * getParentScale()));
            if (_afterThumbsGallery != null)
            {
                _afterThumbsGallery.setPadding(padding, padding, padding, padding);
            }
            if (_beforeThumbsGallery != null)
            {
                _beforeThumbsGallery.setPadding(padding, padding, padding, padding);
            }
        }
    }
    
    @Override
    public void startFullscreen()
    {
        // Runs only when the description allows fullscreen. The overlays are queued to hide before
        // the fullscreen animation starts.
        if (canFullscreen())
        {
            hideEverything();
            toggleFullscreenWithAnimation();
        }
    }
    
    /**
     * Reset the state, called on unload
     */
    private void resetState()
    {
        // The help overlay and selectors come back and the cursor returns to the midpoint.
        // setCursorPosition does nothing if the cursor is already at 5000.
        showHelp();
        startSelectorsFadeInAnimation();
        setCursorPosition(CLIPLEVEL_HALF);
        if (needsSelectors())
        {
            // Disable the popup while the galleries are reset
            disablePopup();
            if (_beforeThumbsGallery != null && !_beforeThumbsAdapter.isEmpty())
            {
                _beforeThumbsGallery.setSelection(0);
                _beforeThumbsItemListener.onItemValidated(0);
            }
            if (_afterThumbsGallery != null && !_afterThumbsAdapter.isEmpty())
            {
                _afterThumbsGallery.setSelection(0);
                _afterThumbsItemListener.onItemValidated(0);
            }
            enablePopupDelayed();
        }
    }

    @Override
    public void restoreInstanceState(LayoutElementState state)
    {
        // The cast is done before the null test; casting null succeeds, so a null state just skips
        // the block.
        LEImageComparatorState realState = (LEImageComparatorState) state;
        if (state != null)
        {
            hideEverything();
            setCursorPosition(realState.getCursorPosition());
            disablePopup();
            // A saved position is applied only when it differs from the current selection and lies
            // within the description's list. A saved -1 from a not-yet-built gallery fails the >=
            // 0 test and is skipped.
            if (realState.getBeforeGalleryPosition() != _beforeThumbsGallery.getSelectedItemPosition()
                    && realState.getBeforeGalleryPosition() >= 0
                    && realState.getBeforeGalleryPosition() < _layoutElementDescription.getBeforeImages().size())
            {
                _beforeThumbsGallery.setSelection(realState.getBeforeGalleryPosition());
                _beforeThumbsItemListener.onItemValidated(realState.getBeforeGalleryPosition());
            }
            if (realState.getAfterGalleryPosition() != _afterThumbsGallery.getSelectedItemPosition()
                    && realState.getAfterGalleryPosition() >= 0
                    && realState.getAfterGalleryPosition() < _layoutElementDescription.getAfterImages().size())
            {
                _afterThumbsGallery.setSelection(realState.getAfterGalleryPosition());
                _afterThumbsItemListener.onItemValidated(realState.getAfterGalleryPosition());
            }
            enablePopupDelayed();
        }
    }

    @Override
    public LayoutElementState saveInstanceState()
    {
        LEImageComparatorState state = new LEImageComparatorState();
        state.setCursorPosition(_lastPosition);
        // -1 marks a gallery that did not exist when the state was saved, and restoreInstanceState
        // treats it as out of range.
        state.setBeforeGalleryPosition(_beforeThumbsGallery != null ? _beforeThumbsGallery.getSelectedItemPosition() : -1);
        state.setAfterGalleryPosition(_beforeThumbsGallery != null ? _afterThumbsGallery.getSelectedItemPosition() : -1);
        return state;
    }
    
    /**
     * Is the layout element in a wrong/unusable state?
     * @return true if the before or the after image is missing
     */
    boolean isLEStateWrong()
    {
        // Both fields are set only in onPreload, and the loadXImageAtPosition methods replace them
        // with new non-null wrappers. After preload the answer therefore never changes.
        return _beforeBitmapWrapper == null || _afterBitmapWrapper == null;
    }
    
    /**
     * Maps the point through the inverse of the before view's image matrix, treating it as view
     * coordinates, to get bitmap coordinates. Then x becomes a level: left of the bitmap gives 0,
     * at or past its width gives 10000, and otherwise x / width * 10000. For example, x = 128 on a
     * 512-wide bitmap gives 2500.
     */
    void updateCursor(Constants.Point lePoint)
    {
        _beforeImageView.getImageMatrix().invert(_tmpMatrix);
        
        _tmpBuffer[0] = (float)lePoint.x;
        _tmpBuffer[1] = (float)lePoint.y;
        
        _tmpMatrix.mapPoints(_tmpBuffer);
        
        if (!isLEStateWrong() && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded())
        {
            if (_tmpBuffer[0] <= 0)
            {
                setCursorPosition(0);
            }
            else if (_tmpBuffer[0] >= _beforeBitmapWrapper.get().getWidth())
            {
                setCursorPosition(10000);
            }
            else
            {
                setCursorPosition((int)(_tmpBuffer[0] / (float)_beforeBitmapWrapper.get().getWidth() * 10000));
            }
        }
    }
    
    /**
     * Moves the cursor by the vertical delta relative to the view width, with negative deltas
     * moving the level up. For example, with a 1000 px wide view, level 5000 and decalY -250, the
     * result is 5000 + 2500 = 7500, then clamped to 0..10000.
     */
    void updateCursorWithDecalY(float decalY)
    {
        if (!isLEStateWrong() && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded())
        {
            // Compute the position based on the current position and the Y decal
            float curLevel = _beforeImageView.getDrawable().getLevel();
            float ratioMoved = (-decalY / (float)_beforeImageView.getWidth());
            int newLevel = (int)(curLevel + (ratioMoved * 10000f));
            
            // Clamp the new level
            int clampedNewLevel = Math.max(0, Math.min(10000, newLevel));
            
            // Set the new position
            setCursorPosition(clampedNewLevel);
        }
    }
    
    /**
     * Set/update the cursor position
     * @param level the clip level, from 0 to 10000
     */
    void setCursorPosition(int level)
    {
        // Skipped when the level is unchanged or a side is missing. In the missing case
        // _lastPosition is not updated either. Null drawables, meaning images not decoded yet, are
        // skipped, and onValidBitmap later applies _lastPosition to them.
        if (!isLEStateWrong() && level != _lastPosition)
        {
            Drawable beforeDrawable = _beforeImageView.getDrawable();
            if (beforeDrawable != null)
            {
                beforeDrawable.setLevel(level);
            }
            
            Drawable afterDrawable = _afterImageView.getDrawable();
            if (afterDrawable != null)
            {
                // Uses the same ratio rule as onValidBitmap: mismatched aspect ratios keep the
                // after drawable at level 0 whatever the cursor is.
                afterDrawable.setLevel(_beforeImageRatio != _afterImageRatio ? 0 : level);
            }
            
            _lastPosition = level;
        }
    }
    
    /**
     * Do we need selectors, or we have only one image for either side?
     * @return Yes/no
     */
    boolean needsSelectors()
    {
        // True if either side has at least two images. A description with one image per side never
        // builds thumbnails, and the strip timers do nothing.
        return super._layoutElementDescription.getAfterImages().size() > 1
                || super._layoutElementDescription.getBeforeImages().size() > 1;
    }
    
    /**
     * Show the selectors and fade them out after a delay
     */
    void startSelectorsFadeInAnimation()
    {
        // If the strip is hidden, it restarts the fade-in, re-attaches the galleries that
        // hideSelectors removed and shows the strip. Whether or not the strip was hidden, the
        // five-second fade-out timer is restarted.
        if (needsSelectors())
        {
            if (_selectorsContainer.getVisibility() != VISIBLE)
            {
                _selectorsFadeInAnimation.reset();
                _selectorsFadeInAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
                _selectorsContainer.clearAnimation();
                _selectorsContainer.startAnimation(_selectorsFadeInAnimation);
                _selectorsContainer.addView(_beforeThumbsGallery);
                _selectorsContainer.addView(_afterThumbsGallery);
                _selectorsContainer.setVisibility(VISIBLE);
            }
            refreshSelectorsFadeOutTimer();
        }
    }
    
    /**
     * Refresh the fade-out timer after mvt
     */
    void refreshSelectorsFadeOutTimer()
    {
        // isShown requires this view and all its ancestors to be visible. Removing any pending
        // hide before posting a new one keeps at most one queued, so the strip fades five seconds
        // after the last refresh.
        if (needsSelectors() && _selectorsContainer.isShown())
        {
            disableSelectorsFadeOutCallback();
            _handler.postDelayed(_hideSelectors, 5000);
        }
    }
    
    /**
     * Hide the selectors immediately
     */
    void startSelectorsFadeOutAnimation()
    {
        // Same path as the timer, but posted without delay. A pending delayed hide is cancelled
        // first so the fade-out does not run twice.
        if (needsSelectors() && _selectorsContainer.isShown())
        {
            disableSelectorsFadeOutCallback();
            _selectorsContainer.clearAnimation();
            _handler.post(_hideSelectors);
        }
    }
    
    /**
     * Hide the selectors immediately and detach the galleries
     */
    void hideSelectors()
    {
        // Detaching the galleries here is why startSelectorsFadeInAnimation adds them back; the
        // two methods must stay paired.
        _selectorsContainer.setVisibility(GONE);
        _selectorsContainer.removeView(_beforeThumbsGallery);
        _selectorsContainer.removeView(_afterThumbsGallery);
    }
    
    /**
     * Hide the help, will hide immediately
     */
    void hideHelp()
    {
        _helpContainer.setVisibility(GONE);
    }
    
    /**
     * Show the help
     */
    void showHelp()
    {
        _helpContainer.setVisibility(VISIBLE);
    }
    
    /**
     * Start the help animation (if it hasn't started yet)
     */
    void startHelpFadeOutAnimation()
    {
        // Only a visible overlay is animated. The fade's end callback then sets it to GONE.
        if (_helpContainer.getVisibility() == VISIBLE)
        {
            _helpContainer.startAnimation(_helpFadeOutAnimation);
        }
    }
    
    /**
     * Hide all the UI, immediately
     */
    void hideEverything()
    {
        // Queued through _handler, so it takes effect after the caller returns. The strip's
        // animation is cleared before hideSelectors so a running fade does not keep drawing the
        // strip.
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _selectorsContainer.clearAnimation();
                hideSelectors();
                hideHelp();
                _thumbPreviewPopup.dismiss();
            }
        });
    }
    
    /**
     * Prevent the popup from showing up, used to avoid showing it at an
     * unwanted moment
     */
    private void disablePopup()
    {
        // Takes effect at once, while reopening is delayed. Selection changes made in between
        // cannot show a preview.
        _enablePopup = false;
    }
    
    /**
     * Reactivate the popup a bit later
     */
    private void enablePopupDelayed()
    {
        // 500 ms matches the delay in dismissPopup.
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _enablePopup = true;
            }
        }, 500L);
    }
    
    /**
     * Set-up and show the popup for specified index
     * @param position
     * @param thumbsWrapper
     * @param target
     */
    void showPopup(final int position, final List<BitmapWrapper> thumbsWrapper, final View target)
    {
        // The popup opens only when the gate is open, the parent's class is exactly
        // LayoutContainer (a subclass fails equals), and 0 < position < size, so position 0 never
        // shows it. Position 2 of 5 thumbnails displays "3 / 5". An unloaded thumbnail leaves the
        // previously set bitmap in the image view.
        if (_enablePopup && getParent().getClass().equals(LayoutContainer.class) && position > 0
                && position < thumbsWrapper.size())
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    _popupIndexTextView.setText(String.valueOf(position + 1) + " / "
                            + thumbsWrapper.size());
                    if (thumbsWrapper.get(position).loaded())
                    {
                        _popupImageView.setImageBitmap(thumbsWrapper.get(position).get());
                    }
                    _thumbPreviewPopup.show(target);
                }
            });
        }
    }
    
    /**
     * Hide the popup
     */
    void dismissPopup()
    {
        // Dismissal is delayed 500 ms, so a popup shown just before still stays on screen briefly.
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _thumbPreviewPopup.dismiss();
            }
        }, 500l);
    }
    
    /**
     * Every wrapper is checked without short-circuiting, and an empty list counts as all loaded.
     */
    private boolean allLoaded(List<BitmapWrapper> lst)
    {
        boolean bLoaded = true;
        for (BitmapWrapper b : lst)
        {
            bLoaded &= b.loaded();
        }
        
        return bLoaded;
    }
    
    /**
     * Shared runnable posted by the fade-out timer and by startSelectorsFadeOutAnimation, so
     * removeCallbacks can cancel it by identity. The end of the fade reaches onAnimationEnd, which
     * calls hideSelectors.
     */
    private Runnable _hideSelectors = new Runnable()
    {
        @Override
        public void run()
        {
            if (_isStarted)
            {
                // We start the animation on the next frame
                _selectorsContainer.clearAnimation();
                _selectorsFadeOutAnimation.reset();
                _selectorsFadeOutAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
                _selectorsContainer.startAnimation(_selectorsFadeOutAnimation);
            }
            else
            {
                // Before onStart, or after onUnload, it re-arms instead of fading, and only for as
                // long as the strip is shown.
                refreshSelectorsFadeOutTimer();
            }
        }
    };
    
    /**
     * Do we have enough content to go fullscreen?
     * @return True/false
     */
    boolean canFullscreen()
    {
        return _layoutElementDescription.isFullScreenable();
    }
    
    void disableSelectorsFadeOutCallback()
    {
        // Cancels any hide still queued on _handler, both the delayed and the immediate kind.
        _handler.removeCallbacks(_hideSelectors);
    }
    
    /**
     * Load the new position passed in parameter for the before image
     * @param position
     */
    void loadBeforeImageAtPosition(int position)
    {
        // Out-of-range positions are ignored. The old wrapper is unloaded if loaded and replaced,
        // and the new one goes straight to load. Its result matches _beforeBitmapWrapper in
        // onValidBitmap, which installs a new drawable at _lastPosition and a new ratio.
        if (position >= 0 && position < _layoutElementDescription.getBeforeImages().size())
        {
            if (_beforeBitmapWrapper.loaded())
            {
                _beforeBitmapWrapper.unload();
            }
            _beforeBitmapWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getBeforeImages()
                    .get(position).getImage().getAbsoluteFilePath(), this);
            _beforeBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            _beforeBitmapWrapper.load();
        }
    }

    /**
     * Load the new position passed in parameter for the after image
     * @param position
     */
    void loadAfterImageAtPosition(int position)
    {
        // Same steps as loadBeforeImageAtPosition for the after side. The ratio comparison is
        // redone once both sides are loaded again.
        if (position >= 0 && position < _layoutElementDescription.getAfterImages().size())
        {
            if (_afterBitmapWrapper.loaded())
            {
                _afterBitmapWrapper.unload();
            }
            _afterBitmapWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getAfterImages()
                    .get(position).getImage().getAbsoluteFilePath(), this);
            _afterBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            _afterBitmapWrapper.load();
        }
    }
    
    /**
     * Get the top layout containing the selectors
     */
    View getSelectorsContainer()
    {
        return _selectorsContainer;
    }
    
    /**
     * Get the gallery for the before part
     */
    GalleryAbsSpinnerNoInteraction getBeforeGallery()
    {
        return _beforeThumbsGallery;
    }

    /**
     * Get the gallery for the after part
     */
    GalleryAbsSpinnerNoInteraction getAfterGallery()
    {
        return _afterThumbsGallery;
    }
    
    /**
     * Are the selectors visible?
     */
    boolean isSelectorsVisible()
    {
        // Reads only this container's own flag, unlike the isShown test used by the fade timers,
        // which also needs the ancestors visible.
        return _selectorsContainer.getVisibility() == VISIBLE;
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onComputeMemorySize()
     */
    @Override
    protected long onComputeMemorySize()
    {
        // Adds the allocation size of every loaded bitmap, meaning all thumbnails and both main
        // images, to the base element's figure. Unloaded wrappers count as 0.
        long added = 0;
        for (BitmapWrapper bitmapWrapper : _afterThumbsBitmapWrappers)
        {
            added += (bitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(bitmapWrapper.get()) : 0);
        }
        for (BitmapWrapper bitmapWrapper : _beforeThumbsBitmapWrappers)
        {
            added += (bitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(bitmapWrapper.get()) : 0);
        }
        added += (_beforeBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_beforeBitmapWrapper.get()) : 0);
        added += (_afterBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_afterBitmapWrapper.get()) : 0);
        return super.onComputeMemorySize() + added;
    }
}
