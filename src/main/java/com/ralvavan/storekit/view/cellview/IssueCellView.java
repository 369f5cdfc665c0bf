/*
 * Shows an issue as a card with a cover and a small cloud icon reflecting whether the issue is
 * acquired and whether its best content source is downloaded. The view observes the current
 * IssueKiosk: updateModel moves the observer from the old issue to the new one, attach and detach
 * add and remove it, and every notification re-runs updateIconView. The icon view's tag records
 * the icon resource last set by the done state, so a repeated state skips redrawing and only a
 * change between icons is animated. The title, subtitle and icon share RelativeLayout rules that
 * are rewritten as the icon shows or hides and as the subtitle visibility changes.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Cell view for an issue, with an icon showing its download state
 */
public class IssueCellView<V extends IssueCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

    protected IssueKiosk _issueKiosk;
    protected ImageView _iconView;

    /**
     * Calls updateIconView on every notification from the observed issue, ignoring the issue it is
     * given and reading _issueKiosk instead.
     */
    protected final AFIObserver<IssueKiosk> _issueKioskAFIObserver = new AFIObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk issueKiosk) {
            updateIconView();
        }
    };

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon is tinted with the theme's dark primary colour, and the cover placeholder is
     * center-cropped; both are skipped in the layout editor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _iconView = (ImageView) findViewById(R.id.item_cell_icon);

        if (!isInEditMode()) {
            _iconView.setColorFilter(StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor(), PorterDuff.Mode.SRC_ATOP);
            _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        }

        setOnClickListener(this);
    }

    /**
     * The observer is taken off the previous issue before the new one is stored, so a recycled
     * cell stops reacting to an issue it no longer shows.
     */
    @Override
    public void updateModel(V model) {
        super.updateModel(model);

        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskAFIObserver);
        }
        _issueKiosk = model.getIssueKiosk();

        // Clearing the tag makes the first icon for a new model appear without the swap animation.
        _iconView.setTag(null);

        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueKioskAFIObserver);
            updateIconView();
        }
    }

    /**
     * Acquired and downloaded shows the done icon at full opacity; acquired only shows the
     * download icon at 40% opacity; anything else hides the icon.
     */
    private void updateIconView() {
        // check whether the best content source is already downloaded
        SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        boolean issueDownloaded = (sourceKioskContent != null) && sourceKioskContent.isDownloaded();
        if (issueDownloaded && _issueKiosk.isAcquired()) {

            if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_done_white_24dp)) {
                appear(_iconView.getTag() != null, R.drawable.ic_cloud_done_white_24dp, 1f);
            }

            _iconView.setTag(R.drawable.ic_cloud_done_white_24dp);
        } else if (_issueKiosk.isAcquired()) {

            if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_download_white_24dp)) {
                appear(_iconView.getTag() != null, R.drawable.ic_cloud_download_white_24dp, 0.40f);
            }

        } else {
            disappear(_iconView.getTag() != null);
            _iconView.setTag(null);
        }
    }

    /**
     * With animation, the old icon fades out first, and only when that ends is the new drawable
     * set, faded in and given its final alpha; a resId of zero or less clears the drawable.
     */
    private void appear(boolean isAnimated, final int resId, final float finalAlpha) {
        _iconView.setVisibility(VISIBLE);
        if (isAnimated) {
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _iconView.setImageDrawable(resId > 0 ? getResources().getDrawable(resId) : null);
                    _iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_appear));
                    _iconView.setAlpha(finalAlpha);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _iconView.startAnimation(out);
        } else {
            _iconView.setImageDrawable(resId > 0 ? getResources().getDrawable(resId) : null);
            _iconView.setAlpha(finalAlpha);
        }
        // Visibility was set to VISIBLE above, so this always passes false and places the text to
        // the left of the icon.
        setTitleRules(_iconView.getVisibility() == GONE ? true : false);
    }

    /**
     * The text rules are reapplied only once the icon is GONE, which after an animation is at its
     * end, so the text then lines up with the cover's right edge.
     */
    private void disappear(boolean isAnimated) {
        if (isAnimated) {
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _iconView.setImageDrawable(null);
                    _iconView.setVisibility(GONE);
                    setTitleRules(_iconView.getVisibility() == GONE ? true : false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _iconView.startAnimation(out);
        } else {
            _iconView.setImageDrawable(null);
            _iconView.setVisibility(GONE);
            setTitleRules(_iconView.getVisibility() == GONE ? true : false);
        }
    }

    /**
     * For a fixed cell height, the icon's right edge is pinned to the cover's right edge, and
     * adding the parent-right rule with 0 removes it.
     */
    @Override
    protected void setRulesMatchParentHeight() {
        super.setRulesMatchParentHeight();

        ((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);
        ((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }

    /**
     * The boolean from the superclass is used as whether the subtitle is hidden, and it moves the
     * icon to match.
     */
    @Override
    protected boolean updateTextViewProperties() {
        boolean isSubtitleHidden = super.updateTextViewProperties();
        setIconRules(isSubtitleHidden);
        return isSubtitleHidden;
    }

    /**
     * The cover URL is built from the issue's best source at the measured size, using the same
     * dimension check as categories.
     */
    @Override
    protected void updateImage(int width, int height) {
        if (checkImageDimension(width, height)) {
            Point coverSize = new Point(width, height);

            CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _dto.getIssueKiosk(), coverSize);

            _coverAsyncImageView.setImageUrl(url.getCachedURL(), url.getRequestedURL());
        }
    }

    /**
     * A hidden icon lets the title and subtitle reach the cover's right edge; a visible one stops
     * them at its left side.
     */
    private void setTitleRules(boolean isIconHidden) {
        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, isIconHidden ? R.id.item_cell_view_asyncimage : 0);
        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, isIconHidden ? R.id.item_cell_view_asyncimage : 0);
        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, isIconHidden ? 0 : R.id.item_cell_icon);
        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, isIconHidden ? 0 : R.id.item_cell_icon);
    }

    /**
     * With no subtitle, the icon is centred on the title row by matching its top and bottom;
     * otherwise it sits below the title.
     */
    private void setIconRules(boolean isSubtitleHidden) {
        ((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.BELOW, isSubtitleHidden ? 0 : R.id.item_cell_view_tv);
        ((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, isSubtitleHidden ? R.id.item_cell_view_tv : 0);
        ((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, isSubtitleHidden ? R.id.item_cell_view_tv : 0);
    }

    /**
     * Re-adds the observer when the view is shown again, so a detached cell receives no updates
     * but catches up once it is back on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueKioskAFIObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskAFIObserver);
        }
    }
}
