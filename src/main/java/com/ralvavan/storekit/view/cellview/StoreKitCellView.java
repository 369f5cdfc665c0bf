/*
 * Binds a StoreKitCellViewDTO to a cover image, a title and a subtitle, and opens a detail screen
 * when the cell is tapped. updateModel runs the base update, then lays out the two text views from
 * the DTO's description types, applies theme colors, sets the texts and names the cover for
 * shared-element transitions. updateImage builds a cover URL from the DTO's cover parameters at
 * the given pixel size. The text and layout methods read the stored _dto rather than the DTO
 * passed in, so they depend on the base update having bound it. A tap first notifies the optional
 * listener, then starts the detail activity with the item id and class, and animates the cover for
 * issues on API 21 and later.
 */
package com.ralvavan.storekit.view.cellview;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * {@link BaseCellView} specialization for {@link com.ralvavan.dp.kioskkit.model.Article}, {@link com.ralvavan.dp.kioskkit.model.Issue} and {@link com.ralvavan.dp.kioskkit.model.Title} DTO.
 */
public class StoreKitCellView<DTO extends StoreKitCellViewDTO> extends BaseCellView<DTO> implements View.OnClickListener {

    /**
     * Called on a tap before the detail activity is launched, with this cell and its current DTO.
     */
    public interface OnSKCellViewClickListener<DTO> {
        void onClick(View caller, DTO dto);
    }

    /**
     * Optional; while null, a tap only launches the detail activity.
     */
    protected OnSKCellViewClickListener<DTO> _onSKCellViewClickListener;

    public StoreKitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Makes the whole cell clickable; onClick ignores taps until a DTO is bound.
        setOnClickListener(this);
        // Skipped when the view is rendered in the layout editor, so the preview never reaches the
        // application singleton.
        if (!isInEditMode()) {
            GenericDraweeHierarchy genericDraweeHierarchy = _coverAsyncImageView.getHierarchy();
            // Shown while the cover loads, center-cropped to fill the image view.
            genericDraweeHierarchy.setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    @Override
    public void updateModel(DTO dto) {
        super.updateModel(dto);

        // Layout runs first, so visibility, line mode and heights already match the DTO's
        // description types when the texts are set.
        updateTextViewProperties();
        updateTextViewColors();
        setTitle(dto.getTitle());
        setSubtitle(dto.getSubtitle());
        // The transition name is the item id, the same id onClick hands to TransitionUtils, so the
        // detail screen can match this cover.
        setupTransitions(dto.getId());
    }

    protected void setupTransitions(String id){
            // setTransitionName exists only from API 21, so older devices get no shared-element
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _coverAsyncImageView.setTransitionName(id);
            }
    }

    void setTitle(String title) {
        // A "none" description type leaves the previous text in place, so a recycled cell can
        // keep old text that is merely hidden.
        if (_dto.getTitleType() != StoreKitCellViewDTOBuilder.DescriptionType.none) {
            // Null and empty titles both become "".
            _titleTextView.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    void setSubtitle(String subtitle) {
        // Same rule as setTitle: a none subtitle type keeps the previous text.
        if (_dto.getSubtitleType() != StoreKitCellViewDTOBuilder.DescriptionType.none) {
            _subtitleTextView.setText(TextUtils.isEmpty(subtitle) ? "" : subtitle);
        }
    }

    @Override
    protected void updateImage(int imageWidth, int imageHeight) {

        // The ImageView have MATCH_PARENT layout params so we can't take its `width` and `height`.
        if (imageWidth != Integer.MAX_VALUE || imageHeight != Integer.MAX_VALUE) {

            // Reached unless both dimensions are Integer.MAX_VALUE, so one measured dimension is
            // enough. The URL provider combines the DTO's cover parameters with the requested
            // size.
            CoverURL coverURL = CoverManager.getInstance(getContext())
                    .getUrlProvider()
                    .setCoverParams(_dto.getCoverParams())
                    .setSize(new Point(imageWidth, imageHeight))
                    .getCoverURL();

            _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }

    /**
     * Update the TextViews's text color.
     */
    protected void updateTextViewColors() {

        // Colors are read from the application's kiosk theme on every update, not taken from the
        // layout.
        _titleTextView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimaryTitleColor());
        _subtitleTextView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimarySubtitleColor());
    }

    /**
     * Update the TextViews's properties and visibility.
     * Title and subtitle not hidden use both {@link StoreKitCellViewDTOBuilder.DescriptionType#name} and are over 2 lines(height particularity), it force the hide of subtitle and change the TextView sizes.
     *
     * @return true when subtitle hidden.
     */
    protected boolean updateTextViewProperties() {

        // hide subtitle if title over 2 lines is enabled
        boolean hideSubTitle = isTitleOver2lines(_dto.getTitleType(), _dto.getSubtitleType());
        // The subtitle is hidden when its own type is none or when both types are name. For
        // example (name, name) hides it through the first test, and (none, none) hides both the
        // title and the subtitle.
        hideSubTitle = (_dto.getSubtitleType() == StoreKitCellViewDTOBuilder.DescriptionType.none
                || hideSubTitle);

        setTextViewHidden(_titleTextView, _dto.getTitleType() == StoreKitCellViewDTOBuilder.DescriptionType.none);
        setTextViewHidden(_subtitleTextView, hideSubTitle);

        // The `titleView` and `subtitleView` must share the available space (the `descriptionLayout` height).
        int titleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_title_height);
        // Both heights are pixel offsets from dimension resources, and together they make up the
        // space the two text views share.
        int subtitleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);
        // Both branches set the line mode explicitly, so a reused cell never keeps the mode chosen
        // for its previous DTO.
        if (isTitleOver2lines(_dto.getTitleType(), _dto.getSubtitleType())) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        } else {
            //singleLine
            _titleTextView.setSingleLine(true);
        }

        if (hideSubTitle) {
            // A hidden subtitle gives all of its height to the title, keeping the total constant:
            // the title gets titleHeight + subtitleHeight, the subtitle 0, and the title is
            // centered vertically.
            _titleTextView.getLayoutParams().height = (titleHeight + subtitleHeight);
            _subtitleTextView.getLayoutParams().height = 0;
            _titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            _titleTextView.getLayoutParams().height = titleHeight;
            _subtitleTextView.getLayoutParams().height = subtitleHeight;
            // With the subtitle visible, the title sits at the bottom of its own slot, directly
            // above the subtitle.
            _titleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }

        // updateModel ignores this result; it is there for subclasses.
        return hideSubTitle;
    }

    /**
     * True only when titleType is name and subtitleType equals it. For example (name, name) gives
     * true, while (name, none) and (none, none) give false.
     */
    public static boolean isTitleOver2lines(StoreKitCellViewDTOBuilder.DescriptionType titleType, StoreKitCellViewDTOBuilder.DescriptionType subtitleType) {

        boolean isTitleOver2lines = false;

        if (titleType == StoreKitCellViewDTOBuilder.DescriptionType.name
                && titleType == subtitleType) {
            isTitleOver2lines = true;
        }

        return isTitleOver2lines;
    }

    @Override
    public void onClick(View v) {

        // Taps that arrive before any DTO is bound do nothing.
        if (_dto != null) {

            if (_onSKCellViewClickListener != null) {
                // The listener runs before the activity starts and has no way to stop it.
                _onSKCellViewClickListener.onClick(this, _dto);
            }

            String itemId = _dto.getId();

            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", itemId);
            detailIntent.putExtra("EXTRA_ITEM_CLASS", _dto.getItemClass());

            // The view's context must be an AppCompatActivity, otherwise this cast throws.
            AppCompatActivity activity = (AppCompatActivity) getContext();

            // Only issues on API 21 and later get the shared-element transition. The cover is
            // tagged with the item id before the options are built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && _dto.getItemClass() == Issue.class) {
                _coverAsyncImageView.setTag(itemId);
                ActivityOptions options = TransitionUtils.makeTransitionWithDecor(activity, _coverAsyncImageView, itemId);
                // When TransitionUtils returns no options, an empty Bundle starts the activity
                // without the cover transition.
                Bundle bundle = options != null ? options.toBundle() : new Bundle();
                getContext().startActivity(detailIntent, bundle);
            } else {
                getContext().startActivity(detailIntent);
            }
        }
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> onSKCellViewClickListener) {
        _onSKCellViewClickListener = onSKCellViewClickListener;
    }
}
