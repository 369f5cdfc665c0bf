/*
 * Shows one issue as a card-style grid cell with its cover image, name and publication date. Every
 * constructor calls initializeInternalComponents, which sizes the card, inflates the cell layout
 * into the card itself, looks up the child views and shows a waiting cover until an issue is
 * bound. updateModel binds an IssueKiosk and loads its cover through Fresco, sized by
 * getCoverSize. Rebinding the same instance does nothing further.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueGridItem extends CardView {

    protected IssueKiosk _currentIssue;

    private View _contentView;

    private SimpleDraweeView _coverView;

    private TextView _itemTitle;

    private TextView _itemDate;

    private SimpleDateFormat _simpleDateFormat;

    public IssueKiosk getCurrentIssue() {
        return _currentIssue;
    }

    public IssueGridItem(Context context) {
        super(context);
        initializeInternalComponents();
    }

    public IssueGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeInternalComponents();
    }

    public IssueGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeInternalComponents();
    }

    protected void initializeInternalComponents() {
        _simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.cell_date_format));

        // 7 dp of margin on every side and 3 dp of elevation are converted to pixels for the
        // screen's density.
        int margins = Pixels.convertDipsToPixels(7);

        setCardElevation(Pixels.convertDipsToPixels(3));

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(margins, margins, margins, margins);
        setLayoutParams(params);

        // getContentView attaches the layout to this card, so the three lookups search the card's
        // own children; a subclass that overrides it must still supply views with these ids.
        _contentView = getContentView();
        _coverView = (SimpleDraweeView) _contentView.findViewById(R.id.issue_griditem_issueCover);
        _itemTitle = (TextView) _contentView.findViewById(R.id.issue_griditem_title);
        _itemDate = (TextView) _contentView.findViewById(R.id.issue_griditem_date);

        _coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _coverView.setImageResource(R.drawable.wait_cover);
        _coverView.setAdjustViewBounds(true);
        // The height comes from getCoverSize, which is four times the screen width, so on a 1080
        // px wide screen covers may grow up to 4320 px tall.
        _coverView.setMaxHeight(getCoverSize().y);
    }

    protected View getContentView() {
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout to the card and returns the card
        // itself, not the layout's top view.
        return mInflater.inflate(R.layout.issue_grid_item_layout, this);
    }

    public void updateModel(IssueKiosk model) {
        if (model == null) {
            return;
        }

        // Compared by identity: binding the same object again only stores it and returns, so
        // changes made inside that object are not redrawn here; a null model leaves the cell as it
        // was.
        boolean isAnOtherIssue = _currentIssue != model;

        _currentIssue = model;

        if (!isAnOtherIssue) {
            return;
        }

        Point coverSize = getCoverSize();
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _currentIssue, coverSize);

        // The cached URL is shown at low resolution while the requested URL loads; passing the old
        // controller lets Fresco reuse it when the cell is rebound.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(url.getCachedURL()));

        DraweeController controller = builder.setImageRequest(ImageRequest.fromUri(url.getRequestedURL()))
                .setOldController(_coverView.getController())
                .build();

        _coverView.setController(controller);


        _itemTitle.setText(_currentIssue.getName());
        // When the resource hides the subtitle, the date disappears and the title may take two
        // lines; otherwise a null date leaves whatever text the date view already held.
        if (getResources().getBoolean(R.bool.afsmt_issue_cellview_subtitle_hidden)) {
            _itemDate.setVisibility(GONE);
            _itemTitle.setSingleLine(false);
            _itemTitle.setMaxLines(2);
        } else {
            Date publicationDate = _currentIssue.getPublicationDate();
            if (publicationDate != null) {
                DateFormat df = DateFormat.getDateInstance();
                _itemDate.setText(df.format(publicationDate));
            }
        }
    }


    public Point getCoverSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width is split over the grid span: 1080 px with a span of 3 gives 360 px per
        // cell; a span of 0 would throw ArithmeticException.
        int width = size.x / getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        int height = size.x * 4;

        return new Point(width, height);
    }
}
