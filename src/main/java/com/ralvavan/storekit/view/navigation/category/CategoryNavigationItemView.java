/*
 * Renders one category row: a title, a button shown only when the category has subcategories, and
 * an optional background image drawn behind them with a gradient overlay. onFinishInflate wires
 * the children and builds the image view, and updateModel binds a Category. The picture request
 * waits for the next onMeasure, so the measured size can go into the image URL. _isPictureLoaded
 * ties these together: updateModel clears it and onMeasure sets it, so one request is made per
 * bound category.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.kiosk.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class CategoryNavigationItemView extends FrameLayout
{

    protected TextView _titleView;
    /**
     * Visibility follows this flag only at the next updateModel, while onMeasure checks it on
     * every pass.
     */
    protected boolean _enableBackgroundImage = false;
    protected boolean _isPictureLoaded;
    protected ImageButton _goToSubcategoriesControl;

    protected Category _category;
    protected GradientOverlayDraweeView _backgroundDraweeView;


    public CategoryNavigationItemView(Context context)
    {
        super(context);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CategoryNavigationItemView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public Category getCategory() {
        return _category;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Both children must exist in the inflated layout; a missing id leaves a null reference
        // that fails on the next line or in updateModel.
        this._goToSubcategoriesControl = (ImageButton) findViewById(R.id.category_navigation_item_control);
        this._titleView = (TextView) findViewById(R.id.category_navigation_item_text);

        // Tints the button's icon with the primary dark color; SRC_ATOP keeps the icon's shape and
        // replaces its color.
        _goToSubcategoriesControl.getDrawable().setColorFilter( getResources().getColor(R.color.app_solid_primary_dark_color), PorterDuff.Mode.SRC_ATOP);

        initBackgroundView();
        // Index 0 puts the image under the inflated children, so the title and button draw on top
        // of it.
        addView(_backgroundDraweeView,0);
    }

    public void updateModel(Category category)
    {
        this._category = category;
        // Cleared so the next measure pass requests this category's picture instead of keeping the
        // previous category's state.
        this._isPictureLoaded = false;
        _titleView.setText(_category.getName());
        // Zero subcategories hides the button without keeping its space (GONE rather than
        // INVISIBLE).
        _goToSubcategoriesControl.setVisibility(_category.getSubcategoriesCount() == 0 ? GONE : VISIBLE);
        _backgroundDraweeView.setVisibility(!_enableBackgroundImage ? GONE : VISIBLE);

        setupTransitions(category.getId());
    }

    public void setEnableBackgroundImage(boolean enableBackgroundImage) {
        this._enableBackgroundImage = enableBackgroundImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skips when no category is bound, the picture was already requested, or images are
        // disabled. The flag is set before loading so that repeated measure passes do not issue
        // repeated requests.
        if(_category == null || _isPictureLoaded  || !_enableBackgroundImage)
        {
            return;
        }
        _isPictureLoaded = true;
        loadPicture(getMeasuredWidth(), getMeasuredHeight());
    }

    private void loadPicture(int width, int height) {
        // Non-positive sizes become -1; for example, an unmeasured width of 0 gives Point(-1, h).
        Point point = new Point((width > 0) ? width : -1, (height > 0) ? height : -1);
        if (hasHeaderImage()) {
            CoverManager coverManager = CoverManager.getInstance(getContext());
            // Requests the header images at the measured size with FILL scaling.
            CoverURL coverUrl = coverManager.getUrlProvider().setIds(_category.getHeaderImagesIds()).setSize(point).setScaleType(Kyashu.ScaleType.FILL).getCoverURL();

            _backgroundDraweeView.setImageUrl(coverUrl.getCachedURL(),coverUrl.getRequestedURL());

        } else {
            // Clears any image left from a category this recycled view showed before.
            _backgroundDraweeView.setImageUrl(null,null);
        }
    }

    public void setupTransitions(String categoryId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The category id becomes the transition name of the background image, on API 21 and
            // above where that property exists.
            _backgroundDraweeView.setTransitionName(categoryId);
        }
    }

    public boolean hasHeaderImage() {
        // Assumes getHeaderImagesIds does not return null for a bound category.
        return _category != null && !_category.getHeaderImagesIds().isEmpty();
    }

    public CacheSimpleDraweeView getBackgroundDraweeView() {
        return _backgroundDraweeView;
    }

    private void initBackgroundView()
    {
        _backgroundDraweeView = new GradientOverlayDraweeView(getContext());

        // The gradient runs from the opaque background color at stop 0.0, to alpha 230 at 0.55, to
        // alpha 150 at 1.0.
        int backgroundColor = getContext().getResources().getColor(R.color.app_solid_background);
        _backgroundDraweeView.setGradientColors(new int[] {backgroundColor,
                AQColorUtils.setColorAlpha(backgroundColor, (byte) 230),
                AQColorUtils.setColorAlpha(backgroundColor, (byte) 150)}, new float[]{0.0f, 0.55f, 1.0f});

        _backgroundDraweeView.setOnBorders(12);
        _backgroundDraweeView.setBorderColor(getResources().getColor(R.color.app_solid_primary_dark_color));
        _backgroundDraweeView.setRelativeBorders(false);

        // Fades new images in over 300 ms and center-crops them to fill the view.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

        final GenericDraweeHierarchy draweeHierarchy = builder
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();

        _backgroundDraweeView.setHierarchy(draweeHierarchy);

        // MATCH_PARENT makes the image cover the whole row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _backgroundDraweeView.setLayoutParams(params);

        // Leaves the row itself painting nothing, so its look comes entirely from its children.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
