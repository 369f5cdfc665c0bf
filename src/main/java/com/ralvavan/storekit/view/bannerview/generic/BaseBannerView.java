/*
 * Renders a banner store element as a Fresco image that can scroll with a parallax effect,
 * optionally overlaid by a fixed image and an HTML text. updateModel records the element's heights
 * and overlay visibility and decides whether the image must be reloaded; the image URLs are built
 * later in onMeasure, once the view's width is known. With parallax on, the main image is
 * requested taller than the banner and its focus point is moved by animateItemInRecyclerView as
 * the list scrolls, using the real bitmap height reported by the Fresco controller listener. A
 * click tracks the event and then opens a store model, a subscription, an issue detail or an
 * external link depending on the element's reference and type.
 */
package com.ralvavan.storekit.view.bannerview.generic;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.FrescoParallax;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

public class BaseBannerView<T extends StoreElementBannerInterface> extends AbsStoreElementView<T> implements
        View.OnClickListener
{
    /**
     * With parallax the image is fetched this many times the element height, leaving extra height
     * for the focus point to move over.
     */
    protected static final float HEIGHT_COEFF_FOR_PARALLAX = 1.6f;

    //ParallaxedImage Views
    protected CacheSimpleDraweeView _parallaxedImageDraweeView;

    /**
     * Fixed overlay image, shown only when the element has parallax and a non-empty list of
     * parallax element ids.
     */
    protected CacheSimpleDraweeView _simpleDraweeViewFixedImage;

    //Paralaxed text view
    protected TextView _textViewFixedText;

    /**
     * Tells if the bitmap has to be reloaded on onMeasure
     */
    protected boolean _needToUpdate = true;

    /**
     * Listener used by Fresco to listen Bitmaps States. Use to get bitmap's size
     */
    protected ControllerListener<ImageInfo> _controllerListener;

    /**
     * Store the exact height of the bitmap, once loaded by Fresco
     */
    protected float _realImageHeight;

    /**
     * Height requested from the image service: the element height, or that height times
     * HEIGHT_COEFF_FOR_PARALLAX, rounded, when parallax is on.
     */
    protected int _imageHeight;

    /**
     * Width taken from the measure spec that triggered the last load; zero until then.
     */
    protected int _storeElementWidth;

    /**
     * Stays null until updateModel runs with a non-null getScaleType().
     */
    protected Kyashu.ScaleType _scaleType;

    protected Animator[] _bannerAnimators;

    public BaseBannerView(Context context)
    {
        super(context);
    }

    @Override
    public void updateModel(T storeElement)
    {

        // A reload is needed for the first element, or when the new image id list is a different
        // object from the previous one; != compares references, so an equal but separate list
        // still forces a reload. It reads _storeElement before the super call, and the lines after
        // the call read it as the new element.
        _needToUpdate = _storeElement == null || _storeElement != null && ((StoreElementBannerInterface) _storeElement).getImageIdList() != storeElement.getImageIdList();

        super.updateModel(storeElement);

        // Starts from the element's declared height; onFinalImageSet replaces it with the loaded
        // bitmap's height.
        _realImageHeight = ((StoreElementBannerInterface) _storeElement).getHeight();

        List<String> parallaxElementIds = ((StoreElementBannerInterface) _storeElement).getParallaxElementIdList();
        String html = ((StoreElementBannerInterface) _storeElement).getParallaxElementHtml();

        //With parallax the image is fetched taller than the element
        if (((StoreElementBannerInterface) _storeElement).hasParallax())
        {
            // Example: height 250 gives round(250 * 1.6) = 400.
            _imageHeight = Math.round(((StoreElementBannerInterface) _storeElement).getHeight() * HEIGHT_COEFF_FOR_PARALLAX);
        }
        else
        {
            _imageHeight = ((StoreElementBannerInterface) _storeElement).getHeight();
        }

        if (getScaleType() != null)
        {
            // With the default FILL the name "fill" is parsed into the fetch scale type; a
            // subclass returning null leaves the previous value in place.
            _scaleType = com.ralvavan.dp.connection.model.Kyashu.ScaleType.parse(getScaleType().getScaleTypeName());
        }

        //Image over the resizable image
        if (!((StoreElementBannerInterface) _storeElement).hasParallax() || parallaxElementIds == null || parallaxElementIds.isEmpty())
        {
            _simpleDraweeViewFixedImage.setVisibility(GONE);
        }
        else
        {
            _simpleDraweeViewFixedImage.setVisibility(VISIBLE);
        }

        // Html over the resizable image
        if (!((StoreElementBannerInterface) _storeElement).hasParallax() || TextUtils.isEmpty(html))
        {
            _textViewFixedText.setVisibility(GONE);
        }
        else
        {
            _textViewFixedText.setVisibility(VISIBLE);
            _textViewFixedText.setText(Html.fromHtml(html));
        }
    }

    /**
     * This method allow to modify the Scale type use to fetch and display the image
     *
     * @return the scale type
     */
    public ScaleType getScaleType()
    {
        // Subclasses override this to change how the banner image is fetched; the value is read in
        // updateModel.
        return ScaleType.FILL;
    }

    @Override
    public int getType()
    {
        // Casts _storeElement, so this fails if called before the first updateModel.
        return ((StoreElementBannerInterface) _storeElement).getType().getTypeCode();
    }

    @Override
    protected void buildUI()
    {
        super.buildUI();
        // The listener is built once here and attached to the parallax image each time a URL is
        // set.
        _controllerListener = new BaseControllerListener<ImageInfo>()
        {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
            {
                if (imageInfo != null)
                {
                    // Replaces the declared height with the real bitmap height, which the focus
                    // point calculation uses.
                    _realImageHeight = imageInfo.getHeight();

                    //Update aspect ratio and focus point when the element has parallax
                    if (((StoreElementBannerInterface) _storeElement).hasParallax() && _imageHeight != 0)
                    {
                        // Aspect ratio is width over the requested image height: width 1080 with
                        // image height 400 gives 2.7; the non-zero check above keeps the divisor
                        // from being zero.
                        _parallaxedImageDraweeView.setAspectRatio((float) _storeElementWidth / _imageHeight);

                        if (getParent() != null)
                        {
                            // Recomputes the focus point at once with the parent's height, so the
                            // new image gets a focus point without a scroll event.
                            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
            {
            }

            @Override
            public void onFailure(String id, Throwable throwable)
            {
            }
        };

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_category_banner_layout, this);

        // Fills its parent in both directions.
        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(frameLayoutLp);

        _parallaxedImageDraweeView = (CacheSimpleDraweeView) findViewById(R.id.base_category_banner);
        _parallaxedImageDraweeView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()), ScalingUtils.ScaleType.FIT_CENTER));

        _parallaxedImageDraweeView.setVisibility(VISIBLE);

        // The overlay image and text are added after the inflated layout, so in the default
        // drawing order they draw on top of the parallax image.
        _simpleDraweeViewFixedImage = new CacheSimpleDraweeView(getContext());
        _simpleDraweeViewFixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        _simpleDraweeViewFixedImage.setVisibility(GONE);
        addView(_simpleDraweeViewFixedImage);

        _textViewFixedText = new TextView(getContext());
        RelativeLayout.LayoutParams textViewHtmlLp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _textViewFixedText.setLayoutParams(textViewHtmlLp);
        _textViewFixedText.setGravity(Gravity.CENTER);
        _textViewFixedText.setVisibility(GONE);
        addView(_textViewFixedText);

        setOnClickListener(this);
    }

    /**
     * Builds both image URLs from the measured width and starts loading them; only called from
     * onMeasure after _storeElementWidth is set.
     */
    private void updateViewAfterOnMeasure()
    {
        CoverManager coverManager = CoverManager.getInstance(getContext());

        //Fill the fixed resizable element
        if (_storeElement != null && ((StoreElementBannerInterface) _storeElement).hasParallax())
        {
            List<String> parallaxElementIds = ((StoreElementBannerInterface) _storeElement).getParallaxElementIdList();

            //If there is an image, set the image
            if (parallaxElementIds != null && !parallaxElementIds.isEmpty())
            {
                // The fixed overlay is sized to the banner's own height rather than to the taller
                // parallax image.
                CoverURL coverURL = coverManager.getUrlProvider()
                        .setSize(new Point(_storeElementWidth, ((StoreElementBannerInterface) _storeElement).getHeight()))
                        .setIds(parallaxElementIds)
                        .setScaleType(_scaleType)
                        .getCoverURL();
                _simpleDraweeViewFixedImage.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
            }
        }

        // The main image is always requested as JPG at width by _imageHeight; _storeElement is
        // non-null here because onMeasure checks it before calling.
        CoverURL coverURL = coverManager.getUrlProvider()
                .setSize(new Point(_storeElementWidth, _imageHeight))
                .setIds(((StoreElementBannerInterface) _storeElement).getImageIdList())
                .setScaleType(_scaleType)
                .setFormat(Kyashu.Format.JPG)
                .getCoverURL();

        if (_parallaxedImageDraweeView.getParent() == null)
        {
            //Re-attach the parallaxed image view if it has no parent
            addView(_parallaxedImageDraweeView);
        }
        _parallaxedImageDraweeView.setControllerListener(_controllerListener);
        _parallaxedImageDraweeView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Loads once per changed element and only after a non-zero width; _needToUpdate is cleared
        // before the load so later measure passes do not refetch.
        if (_needToUpdate && _storeElement != null && MeasureSpec.getSize(widthMeasureSpec) > 0)
        {
            _storeElementWidth = MeasureSpec.getSize(widthMeasureSpec);

            _needToUpdate = false;
            updateViewAfterOnMeasure();
        }
    }

    /**
     * Moves the image focus point using the view's current top; only applies with parallax and a
     * parent.
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy)
    {
        if (_storeElement != null && ((StoreElementBannerInterface) _storeElement).hasParallax())
        {
            if (getParent() != null)
            {
                // FrescoParallax derives the focus point from the banner height, the list height,
                // the banner top and the real bitmap height.
                _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(getHeight(), recyclerViewHeight, getTop(), _realImageHeight));
            }
        }
    }

    /**
     * Same as the overload above, but the caller gives the top position instead of getTop().
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy, float top)
    {
        if (_storeElement != null && ((StoreElementBannerInterface) _storeElement).hasParallax())
        {
            if (getParent() != null)
            {
                _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(getHeight(), recyclerViewHeight, top, _realImageHeight));
            }
        }
    }


    @Override
    public boolean isElementHorizontallyScrollable()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (_storeElement == null)
        {
            return;
        }

        // Clicks do nothing when there is neither a single reference nor a non-empty reference
        // list, and no tracking event is sent then.
        if (TextUtils.isEmpty(((StoreElementBannerInterface) _storeElement).getReference()) && (((StoreElementBannerInterface) _storeElement).getReferences() == null || ((StoreElementBannerInterface) _storeElement).getReferences().isEmpty()))
        {
            return;
        }

        // Tracking runs before navigation for every click that passes the checks above.
        trackOnClickEvent(_storeElement);

        // A reference without a scheme is read as a store id; one with a scheme is opened as a
        // link. An empty or null reference with a non-empty list falls into the store branch.
        Uri linkUri = Uri.parse(TextUtils.isEmpty(((StoreElementBannerInterface) _storeElement).getReference()) ? "" : ((StoreElementBannerInterface) _storeElement).getReference());

        // No scheme: open store content
        if (TextUtils.isEmpty(linkUri.getScheme()))
        {
            // Open STORE_MODEL
            if (((StoreElementBannerInterface) _storeElement).getType() == StoreElementType.STORE_MODEL)
            {
                Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getStoreModelActivityIntent(getContext());
                // The reference itself serves as the store model key.
                detailIntent.putExtra("EXTRA_STOREMODEL_KEY", ((StoreElementBannerInterface) _storeElement).getReference());
                getContext().startActivity(detailIntent);
            }
            else if (((StoreElementBannerInterface) _storeElement).getType() == StoreElementType.SUBSCRIPTION)
            {
                // Subscriptions pass the reference list, not the single reference, where
                // SubscriptionAutomaticView passes its SKU list.
                SubscriptionViewUtil.getInstance().displaySubscription(getContext(), ((StoreElementBannerInterface) _storeElement).getReferences(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_subscription.name());
            }
            // Open issue detail
            else
            {
                startDetailActivity();
            }
        }
        // Open internet link
        else
        {
            // Reached only with a non-empty reference that has a scheme, so it is opened with
            // ACTION_VIEW; startActivity throws ActivityNotFoundException if no activity handles
            // the link.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(((StoreElementBannerInterface) _storeElement).getReference()));
            getContext().startActivity(intent);
        }
    }

    /**
     * Track an onClick event on the banner.
     *
     * @param storeElement storeElement
     */
    public void trackOnClickEvent(final StoreElementInterface storeElement)
    {
        // A null element is ignored.
        if (storeElement != null)
        {
            // The event is built and sent inside the callback, once getLabel delivers the label,
            // which becomes the event reference.
            getLabel(storeElement, new AnalyticsLabelService.ILabelRetriever()
            {
                @Override
                public void onLabelRetrieved(String label)
                {
                    ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                    ISKTracking.StoreEvent events = storeTrackingInterface.createSMStoreElementEvent().setReference(label)
                            .setElementRef(storeElement)
                            .setStoreModelRef(storeElement.getStoreModel())
                            .setType(0);
                    storeTrackingInterface.onTrackEvent(events);
                }
            });
        }
    }
}
