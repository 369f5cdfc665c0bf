/*
 * Shows one library title as a card with a name label, header colors and a cover picture whose
 * height is scaled to the card width, and opens that title's issue list when tapped. updateModel
 * stores the item, sets the label, colors and bottom margin, and clears the picture state. The
 * next onMeasure then computes the picture height, resizes and re-measures if needed, and only
 * then calls loadPicture with the measured size. Header colors and the no-cover fallback both read
 * the title metadata's physicalData map, whose header map may hold textColor and backgroundColor
 * strings.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawable item for kit item parameterized from title
 */
public class LibraryTitleItemView extends CardView implements StoreKitGenericItemInterface<LibraryTitleItemView.LibraryTitleItemDTO>, View.OnClickListener {

    /**
     * Keys into the title metadata: physicalData holds a header map, which may hold textColor and
     * backgroundColor strings in a form Color.parseColor accepts, such as "#RRGGBB".
     */
    public static final String HEADER_KEY = "header";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
    public static final String TEXT_COLOR_KEY = "textColor";
    public static final String PHYSICAL_DATA_KEY = "physicalData";
    /**
     * Intent extra keys under which onClick passes the title's id and name to
     * NextGenIssuesLibraryActivity.
     */
    public static final String CURRENT_TITLE_ID = "currentTitleId";
    public static final String CURRENT_TITLE_NAME = "currentTitleName";

    private TextView _titleLabel;
    private CacheSimpleDraweeView _picture;
    /**
     * -1 means the picture height has not been computed for the current item; onMeasure fills it
     * in and updateModel resets it.
     */
    private int _pictureHeight = -1;
    /**
     * Set once loadPicture has been called for the current height, so later measure passes don't
     * request the image again.
     */
    private boolean _imageLoaded;
    private LibraryTitleItemDTO _data;


    /**
     * LibraryTitleItemView constructor
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle defStyle
     */
    public LibraryTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        // init
        super(context, attrs, defStyle);
    }

    /**
     * LibraryTitleItemView constructor
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public LibraryTitleItemView(Context context, AttributeSet attrs) {
        // init
        this(context, attrs, -1);
    }

    /**
     * Child views exist only after inflation, so the label and picture are looked up here. The
     * banner placeholder, center-cropped, shows until a cover loads.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // track item click
        setOnClickListener(this);

        _titleLabel = (TextView) findViewById(R.id.title_label);
        _picture = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _picture.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
    }

    /**
     * Called for each bind, possibly on a reused card. Resetting the picture state makes the next
     * onMeasure recompute the height and load this item's cover instead of keeping the previous
     * one. Only the last card gets a bottom margin, equal to its top margin, so the list ends with
     * the same gap it starts with; every other card gets none.
     */
    @Override
    public void updateModel(LibraryTitleItemDTO item) {

        // update data
        _data = item;
        // reset picture state
        _imageLoaded = false;
        _pictureHeight = -1;
        // set label
        setLabel();
        // set header back ground & text color
        setHeaderColors();

        // if data not null
        if (_data != null) {
            // get view layout params
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // if is the last element
            if (_data._isLastElement) {
                // update the margin bottom
                lp.bottomMargin = lp.topMargin;
            } else {
                // update the margin bottom
                lp.bottomMargin = 0;
            }
        }
    }

    /**
     * Runs the normal measure first so the card and picture widths are known, then derives the
     * picture height from them. The layout editor (isInEditMode) skips this because it has no
     * data.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isInEditMode()) {

            // The height is recomputed when it is not yet known, or on every pass whose height
            // spec is 0 (unspecified mode, size 0).
            if (_picture.getMeasuredWidth() > 0 && (_pictureHeight < 0 || heightMeasureSpec == 0)) {

                int imageHeight;
                int screenWidth = getMeasuredWidth();
                // The picture's share of the card width scales the metadata height. For a 1000px
                // card with a 900px picture the ratio is 0.9, so a converted height of 400px
                // becomes (int) 360px.
                float ratioForPicture = (float) _picture.getMeasuredWidth() / screenWidth;

                HashMap<String, Object> metadata = _data._title.getMetaDatas();
                if (metadata != null) {
                    imageHeight = (int)(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(getContext(), metadata)) * ratioForPicture);
                } else {
                    // Without metadata, a fixed dimension resource is used, unscaled.
                    imageHeight = getResources().getDimensionPixelOffset(R.dimen.library_fragment_title_list_view_item_height_default);
                }

                _pictureHeight = imageHeight;

                // A new height needs a new image request at that size.
                _imageLoaded = false;

                // Only a changed height triggers a second measure, so the picture is laid out at
                // its new height without re-measuring on every pass.
                if (_picture.getLayoutParams().height != imageHeight) {
                    _picture.getLayoutParams().height = imageHeight;
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            // The cover is requested once per computed height, sized to the picture's measured
            // width and that height.
            if (_pictureHeight > 0 && !_imageLoaded) {
                _imageLoaded = true;
                loadPicture(_picture.getMeasuredWidth(), _pictureHeight);
            }
        }
    }

    /**
     * Starts from the themed primary text color on white and overrides either one from the
     * metadata header when it is present and parseable. The result goes to the label text, the
     * label background and the card background. From API 23 getColor takes the theme; earlier
     * versions use the plain overload.
     */
    private void setHeaderColors() {

        int textColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()): getResources().getColor(R.color.app_solid_primary_text_color));
        int backgroundColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.white, getContext().getTheme()): getResources().getColor(R.color.white));

        if (_data != null && _data._title != null) {
            Map<String, Object> metadata = _data._title.getMetaDatas();

            if (metadata != null && !metadata.isEmpty() && metadata.containsKey(PHYSICAL_DATA_KEY)) {
                // The nested values are cast unchecked: physicalData and header must be maps, and
                // the colors must be strings.
                Map<String, Object> physicalData = (Map<String, Object>) metadata.get(PHYSICAL_DATA_KEY);
                if (physicalData.containsKey(HEADER_KEY)) {
                    Map<String, Object> header = (Map<String, Object>) physicalData.get(HEADER_KEY);

                    if (header.containsKey(TEXT_COLOR_KEY)) {
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse; the default color is kept then.
                        try {
                            textColor = Color.parseColor((String) header.get(TEXT_COLOR_KEY));
                        } catch (IllegalArgumentException e) {
                            // keep the theme text color
                        }
                    }
                    if (header.containsKey(BACKGROUND_COLOR_KEY)) {
                        try {
                            backgroundColor = Color.parseColor((String) header.get(BACKGROUND_COLOR_KEY));
                        } catch (IllegalArgumentException e) {
                            // keep the white background
                        }
                    }
                }
            }
        }

        _titleLabel.setTextColor(textColor);
        _titleLabel.setBackgroundColor(backgroundColor);
        setCardBackgroundColor(backgroundColor);
    }

    /**
     * With header image ids, asks CoverManager's URL provider for a cover of exactly width by
     * height in FILL scale, keyed by the title version. The picture gets both the cached URL and
     * the requested one. Without ids, a plain color is shown instead.
     */
    private void loadPicture(int width, int height) {
        if (_data != null && _data._title != null) {
            if (_data._title.getHeaderImages() != null && !_data._title.getHeaderImages().isEmpty()) {
                // The ids are copied into a new list before being passed to the URL provider.
                List<String> ids = new ArrayList<>(_data._title.getHeaderImages());
                CoverManager coverManager = CoverManager.getInstance(getContext());
                CoverURL coverURL = coverManager.getUrlProvider()
                            .setIds(ids)
                            .setSize(new Point(width, height))
                            .setVersion(_data._title.getVersion())
                            .setScaleType(Kyashu.ScaleType.FILL)
                            .getCoverURL();

                _picture.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());

            } else {

                // Clearing the hierarchy and the placeholder lets the picture's own background
                // color show through.
                _picture.getHierarchy().reset();
                _picture.getHierarchy().setPlaceholderImage(null);

                Map<String, Object> metadata = _data._title.getMetaDatas();
                int backgroundColor;

                if (metadata != null && !metadata.isEmpty() && metadata.containsKey(PHYSICAL_DATA_KEY)) {
                    Map<String, Object> physicalData = (Map<String, Object>) metadata.get(PHYSICAL_DATA_KEY);
                    if (physicalData.containsKey(HEADER_KEY)) {
                        Map<String, Object> header = (Map<String, Object>) physicalData.get(HEADER_KEY);
                        if (header.containsKey(BACKGROUND_COLOR_KEY)) {
                            try {
                                backgroundColor = Color.parseColor((String) header.get(BACKGROUND_COLOR_KEY));
                                _picture.setBackgroundColor(backgroundColor);
                                // A usable header color colors only the picture; the label and
                                // card keep the colors setHeaderColors gave them.
                                return;
                            } catch (IllegalArgumentException e) {
                                // unparseable color: use the fallback below
                            }
                        }
                    }
                }

                // Fallback when the metadata gives no usable header background: label, card and picture
                // all take the app background color.
                _picture.getHierarchy().setPlaceholderImage(null);
                backgroundColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.app_solid_background, getContext().getTheme()): getResources().getColor(R.color.app_solid_background));
                _titleLabel.setBackgroundColor(backgroundColor);
                setCardBackgroundColor(backgroundColor);
                _picture.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * An empty or missing name leaves the label's current text, which on a reused card is the
     * previous title's.
     */
    private void setLabel() {
        if (_data != null && _data._title != null) {
            String titleLabel = _data._title.getName();
            if (!TextUtils.isEmpty(titleLabel)) {
                _titleLabel.setText(titleLabel);
            }
        }
    }

    /**
     * Taps do nothing until an item with a title is bound. Otherwise the click is tracked first,
     * then the issues activity starts for this title.
     */
    @Override
    public void onClick(View v) {
        if (_data != null && _data._title != null) {
            trackTitleClickAnalyticsEvent(_data._title);
            Intent intent = new Intent(getContext(), NextGenIssuesLibraryActivity.class);
            intent.putExtra(CURRENT_TITLE_ID, _data._title.getId());
            intent.putExtra(CURRENT_TITLE_NAME, _data._title.getName());
            getContext().startActivity(intent);
        }
    }

    /**
     * Sends one event whose action is the vl_last_read_click tracking type name, with the title
     * name as both the category and the title.
     */
    public void trackTitleClickAnalyticsEvent(Title title) {
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(
                new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION,
                                ModuleTrackingImpl.ModuleTrackingType.vl_last_read_click.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, title.getName())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, title.getName()));
    }

    /**
     * Class that contains a title and a is last element indicator
     */
    public static class LibraryTitleItemDTO {
        /**
         * Read directly by the enclosing view. The title may be null, which setLabel,
         * setHeaderColors, loadPicture and onClick check for.
         */
        private Title _title;
        /**
         * Chooses the bottom margin in updateModel.
         */
        private boolean _isLastElement;

        public LibraryTitleItemDTO(Title title, boolean isLastElement) {
            this._title = title;
            this._isLastElement = isLastElement;
        }
    }
}
