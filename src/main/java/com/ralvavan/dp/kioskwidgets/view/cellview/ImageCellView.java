/*
 * Shows a featured item's cover either as a plain image built from its media image ids (media type
 * none) or as a parallax background with a fixed image and HTML text laid over it. When the item
 * has a link, it also makes the cell open that link on click. The constructor inflates the layout
 * and, when given a drawable, sets it as a placeholder. An update that arrives before the view has
 * a size is only stored. onMeasure later records the first positive width with its height and
 * replays the stored item through cellViewUpdated, so cover URLs are requested only once a size is
 * known. Overlays stay hidden until the background's final image is set.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * This View displays the main media image for a featured item (plain or parallax).
 */
public class ImageCellView extends GenericCellView<ImageCellViewModel>
{


    /**
     * Overlay image built in parallax mode from the parallax element ids; it is null when the
     * current item gave no such ids, and it is replaced on each update.
     */
    protected CacheSimpleDraweeView _fixedImage;
    /**
     * HTML overlay text for parallax mode, centred over the container; it is null when the item
     * has no HTML.
     */
    protected TextView _fixedText;
    /**
     * Main image view from the inflated layout; it gets the placeholder, the parallax background
     * or the plain cover.
     */
    protected CacheSimpleDraweeView _coverView;

    /**
     * Latest item passed to cellViewUpdated. It is kept so onMeasure can replay it, and the click
     * listener reads it at click time rather than when the listener was created.
     */
    private CellViewItem<ImageCellViewModel> _cellViewItem;
    private FrameLayout _container;
    /**
     * True until the first update that runs with a known size; while true, onMeasure may trigger
     * that update.
     */
    private boolean _needToUpdate;
    private Drawable _defaultImageDrawable;
    /**
     * Size used for cover URLs; (0,0) means no size yet, and then cellViewUpdated only stores its
     * item.
     */
    private Point _viewSize;

    private static final float WIDTH_COEFF_FOR_PARALLAX = 1.0f;

    public ImageCellView(Context context)
    {
        // Passes a null drawable, so no placeholder is set.
        this(context, null);
    }

    /**
     * @param context
     * @param defaultImageDrawable : Default image displays while image's downloaded.
     */
    public ImageCellView(Context context, Drawable defaultImageDrawable)
    {
        super(context);

        // WE WANT to update image ONLY WHEN MESUREMENT ARE SET
        _needToUpdate = true;
        _defaultImageDrawable = defaultImageDrawable;
        _viewSize = new Point(0, 0);
        // Must come after the drawable field is assigned, because buildUI reads it to decide
        // whether to set a placeholder.
        buildUI();
    }

    /**
     * Inflates the layout with this view as parent, makes it fill its parent both ways, and looks
     * up the container and cover view that later updates use.
     */
    protected void buildUI()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_item_pager_image_layout, this);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _container = (FrameLayout) findViewById(R.id.container);

        _coverView = (CacheSimpleDraweeView) findViewById(R.id.featured_item_image);
        if (_defaultImageDrawable != null)
        {
            // Wrapping the drawable makes the placeholder centre-cropped to the view.
            _coverView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    /**
     * Stores the item, then builds the click handling and cover only if a size is known; without
     * one it waits for onMeasure to call it again. A null item is stored but leaves the current
     * display unchanged.
     */
    @Override
    public void cellViewUpdated(CellViewItem<ImageCellViewModel> cellViewItem)
    {
        this._cellViewItem = cellViewItem;

        if (_viewSize.x > 0 || _viewSize.y > 0)
        {
            // Cleared here too, so a later measure pass does not rebuild the same item a second
            // time.
            _needToUpdate = false;

            if (_cellViewItem != null)
            {
                // Setting click listener
                if (!FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType()))
                {
                    setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (_cellViewItem.getCellViewListener() != null)
                            {
                                _cellViewItem.getCellViewListener().onCellViewClick(_cellViewItem);
                            } else
                            {
                                Intent detailIntent = null;
                                if (FeaturedItemInfo.FeaturedItemLinkType.url.equals(_cellViewItem.getData().getMediaLinkType()))
                                {
                                    detailIntent = new Intent(Intent.ACTION_VIEW);
                                    detailIntent.setData(Uri.parse(_cellViewItem.getData().getMediaLinkSrc()));
                                } else if (FeaturedItemInfo.FeaturedItemLinkType.video.equals(_cellViewItem.getData().getMediaLinkType()))
                                {
                                    detailIntent = new Intent(Intent.ACTION_VIEW);
                                    detailIntent.setDataAndType(Uri.parse(_cellViewItem.getData().getMediaLinkSrc()), "video/*");
                                }

                                // Any other link type builds no intent, so the click does nothing.
                                if (detailIntent != null)
                                {
                                    getContext().startActivity(detailIntent);
                                }
                            }
                        }
                    });
                }


                /** Display Cover  */
                CoverManager coverManager = CoverManager.getInstance(getContext());

                // Overlays from a previous update are taken out first; without this each update
                // would stack another overlay in the container.
                if (_fixedImage != null)
                {
                    _container.removeView(_fixedImage);
                    _fixedImage = null;
                }
                if (_fixedText != null)
                {
                    _container.removeView(_fixedText);
                    _fixedText = null;
                }

                // Only the parallax and none media types change the cover; any other type leaves
                // the cover view as it was.
                if (_cellViewItem.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.parallax)
                {
                    /** Start parallax setup for cover     */

                    // Fixed part
                    List<String> parallaxElementIds = _cellViewItem.getData().getParallaxedElementIdsList();
                    String html = _cellViewItem.getData().getParallaxedElementHtml();
                    // The fixed image and text are made new on every update and added to the
                    // container; earlier ones were removed above.
                    if (parallaxElementIds != null && !parallaxElementIds.isEmpty())
                    {
                        // Requested at the measured size, e.g. 1080 by 600 after a first measure
                        // of that size, and kept hidden so it cannot appear before the background
                        // does.
                        CoverURL coverURL = coverManager.getUrlProvider().setSize(new Point(_viewSize.x, _viewSize.y)).setIds(parallaxElementIds).getCoverURL();
                        _fixedImage = new CacheSimpleDraweeView(getContext());
                        _fixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        _fixedImage.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
                        _fixedImage.setVisibility(View.INVISIBLE);
                        _container.addView(_fixedImage);

                    }

                    if (html != null && !html.isEmpty())
                    {

                        _fixedText = new TextView(getContext());

                        RelativeLayout.LayoutParams textViewHtmlLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        _fixedText.setLayoutParams(textViewHtmlLp);
                        _fixedText.setGravity(Gravity.CENTER);

                        // The HTML is turned into styled text, and the view starts hidden like the
                        // fixed image.
                        _fixedText.setText(Html.fromHtml(html));
                        _fixedText.setVisibility(View.INVISIBLE);
                        _container.addView(_fixedText);
                    }


                    // Background part
                    List<String> parallaxBackgroundIds = _cellViewItem.getData().getBackgroundImageIds();
                    // The background falls back to the media image ids when no background ids are
                    // given, whether that list is null or empty.
                    if (parallaxBackgroundIds == null || parallaxBackgroundIds.isEmpty())
                    {
                        parallaxBackgroundIds = _cellViewItem.getData().getMediaImageIds();
                    }
                    // Asks for FILL scaling, while the fixed image URL above sets no scale type.
                    CoverURL coverURL = coverManager.getUrlProvider().setSize(_viewSize).setIds(parallaxBackgroundIds).setScaleType(Kyashu.ScaleType.FILL).getCoverURL();

                    // Only the final-image callback acts; intermediate results and failures leave
                    // the overlays hidden.
                    ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>()
                    {
                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
                        {
                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
                        {
                            // Back part has been downloaded or is in cache
                            if (imageInfo != null)
                            {
                                // Reads the fields when the image arrives, so it reveals whichever
                                // overlays the latest update created; either one may be null.
                                if (_fixedImage != null)
                                {
                                    _fixedImage.setVisibility(View.VISIBLE);
                                }
                                if (_fixedText != null)
                                {
                                    _fixedText.setVisibility(View.VISIBLE);
                                }

                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable)
                        {
                        }
                    };

                    _coverView.setControllerListener(controllerListener);
                    _coverView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());

                    /** End  parallax setup for cover    */
                } else if (_cellViewItem.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.none)
                {
                    // No media to display

                    CoverManager.UrlProvider urlProvider = coverManager.getUrlProvider().setSize(_viewSize).setIds(_cellViewItem.getData().getMediaImageIds()).setScaleType(Kyashu.ScaleType.FILL);
                    // Builds the cache URL and the requested URL separately from the same provider
                    // and passes both to the cover view.
                    String cacheURL = urlProvider.getCacheImageURL();
                    String coverURL = urlProvider.getImageURL(true);
                    _coverView.setImageUrl(cacheURL, coverURL);
                }
            }
        }
    }

    @Override
    public void cellViewUpdatedTemp(CellViewItem<ImageCellViewModel> cellViewItem)
    {
        // Runs the full update, so a temporary update is handled exactly like a final one.
        cellViewUpdated(cellViewItem);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Acts only while no sized update has run and an item is waiting; once the flag is
        // cleared, later size changes never rebuild the cover.
        if (_needToUpdate && _cellViewItem != null)
        {
            // The spec packs the mode into its high bits, so only its size part is checked,
            // whatever the mode.
            if (MeasureSpec.getSize(widthMeasureSpec) > 0)
            {
                // For example, a width of 1080 and a height of 600 give a size of (1080, 600); a
                // zero height is still accepted, because only the width is checked.
                _viewSize = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
                _needToUpdate = false;
                // Replays the stored item now that the recorded size lets cellViewUpdated go
                // ahead.
                cellViewUpdated(_cellViewItem);
            }
        }
    }
}
