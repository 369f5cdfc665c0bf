/*
 * Vertical column showing one issue: a cover image takes the height left over by three single-line
 * texts (name, title and date). The attributes fix the colour and visibility of the texts once, in
 * the constructor. setIssue fills the texts and requests a cover sized from half the display
 * width. A null issue makes the cell invisible but keeps its place in the grid.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.text.DateFormat;

/**
 * One issue of the issue pager: its cover, then its name, title and date as the pager's attributes
 * ask. An empty cell (no issue) keeps its place in the page.
 */
public class IssuePagerCellView extends LinearLayout {

    /**
     * IssuePagerAdapter splits this margin in half around each cell, so adjacent cells are this
     * far apart.
     */
    public static final int MARGIN_BETWEEN_CELLS_IN_DP = 10;

    /** Covers are requested with the usual 3:4 ratio of an issue. */
    private static final float COVER_RATIO = 4f / 3f;

    private final IssuePagerViewAttributesSet _attributes;
    private final CacheSimpleDraweeView _cover;
    private final TextView _name;
    private final TextView _title;
    private final TextView _date;
    private IssueKiosk _issue;

    public IssuePagerCellView(Context context, IssuePagerViewAttributesSet attributes) {
        super(context);
        _attributes = attributes;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        _cover = new CacheSimpleDraweeView(context);
        // The placeholder, when the attributes provide one, is wrapped in the same FIT_CENTER
        // scaling, so the default cover and a loaded cover are fitted alike.
        _cover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        if (attributes.getDefaultCoverDrawable() != null) {
            _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(attributes.getDefaultCoverDrawable(), ScalingUtils.ScaleType.FIT_CENTER));
        }
        // Height 0 with weight 1 gives the cover all the height the wrap_content texts leave.
        addView(_cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        _name = addText(attributes.getNameColor(), attributes.isNameVisible());
        _title = addText(attributes.getTitleColor(), attributes.isTitleVisible());
        _date = addText(attributes.getDateColor(), attributes.isDateVisible());
    }

    private TextView addText(int color, boolean visible) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        text.setSingleLine(true);
        // GONE removes a hidden text from layout so the cover grows into its space; setIssue still
        // sets its text.
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
        addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    public IssueKiosk getIssue() {
        return _issue;
    }

    /**
     * @param issue the issue to show, or null for an empty cell
     */
    public void setIssue(IssueKiosk issue) {
        _issue = issue;
        // INVISIBLE, unlike GONE, keeps the cell's slot in its row. The early return leaves the
        // texts and cover as they were while the cell is hidden.
        setVisibility(issue != null ? View.VISIBLE : View.INVISIBLE);
        if (issue == null) {
            return;
        }
        _name.setText(issue.getName());
        _title.setText(issue.getTitleName());
        // A missing publication date shows an empty line; a present date uses the default locale's
        // date format.
        _date.setText(issue.getPublicationDate() != null ? DateFormat.getDateInstance().format(issue.getPublicationDate()) : "");

        // A 1080 px wide display gives a requested size of 540 by 720 px, since 540 times 4/3 is
        // 720.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        CoverURL coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), issue, new Point(width, (int) (width * COVER_RATIO)));
        // Without a URL the cover keeps what it already shows, the placeholder or an earlier
        // image.
        if (coverURL != null) {
            _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }
}
