/*
 * Binds one last-read entry: a cover image sized to the measured view and a label giving how long
 * ago the issue was read. updateModel stores the entry, sets the cover aspect ratio and writes the
 * label; the cover itself is requested from onMeasure once the image view has a width. A tap sends
 * an analytics event, then hands the issue id to the last-read controller with this view as the
 * dialog listener, so the controller can ask yes/no questions through showInfoDialog.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskDateUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.utils.DialogUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

/**
 * View to display a kiosk element in the last read list view
 *
 */
public class LastReadItemView extends RelativeLayout implements StoreKitGenericItemInterface<LastReadItemDto>, View.OnClickListener, KioskDialogListener {

    /**
     * Cleared by updateModel; while false, every measure pass that finds a positive cover width
     * requests the cover again.
     */
    private boolean _coverUpdated;

    private CacheSimpleDraweeView _cover;
    private TextView _title;

    /**
     * Set by updateModel; loadCover skips while it is null, but setDateLabel and onClick
     * dereference it, so updateModel must run before either.
     */
    private LastReadItemDto _data;

    public LastReadItemView(Context context) {
        super(context);
    }

    public LastReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout preview skips these lookups and the app singletons, which leaves _cover and
        // _title null there.
        if (!isInEditMode()) {
            _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
            _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                    ScalingUtils.ScaleType.CENTER_CROP));
            setOnClickListener(this);

            // init title text view
            _title = (TextView) findViewById(R.id.last_reading_title);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cover has no width before layout, so loading waits for a measure pass; a cover
        // measured at 300 by 400 pixels then asks for a source sized Point(300, 400).
        if (!isInEditMode() && !_coverUpdated && _cover.getMeasuredWidth() > 0 && !isInEditMode()) {
            loadCover(_cover.getMeasuredWidth(), _cover.getMeasuredHeight());
        }
    }

    private void loadCover(int width, int height) {
        if (_data != null) {
            Point coverSize = new Point(width, height);
            CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _data.getIssueKiosk(), coverSize);
            _cover.setImageUrl(url.getCachedURL(), url.getRequestedURL());
        }
    }

    @Override
    public void updateModel(LastReadItemDto item) {
        _data = item;
        // A recycled view gets a new entry, so the cover must be fetched again on the next
        // measure.
        _coverUpdated = false;

        // refresh cover size
        HashMap<String, Object> metadata = new HashMap<>();
        // Without an issue or a title the metadata stays an empty map, and the ratio passed to
        // setAspectRatio is computed from that.
        if (_data.getIssueKiosk() != null && _data.getIssueKiosk().getTitle() != null) {
            metadata = _data.getIssueKiosk().getTitle().getMetaDatas();
        }
        _cover.setAspectRatio(StoreKitViewUtil.getRatioDimensions(metadata));

        setDateLabel();
    }

    private void setDateLabel() {

        // default values
        Date lastAccessDate = new Date();
        Date now = new Date();

        // parse the date
        try {
            lastAccessDate = KioskDateUtils.getDatefromString(_data.getLastAccess());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A negative difference means a timestamp in the future; it skips the first branch and
        // gets a relative span.
        long timeDiff = now.getTime() - lastAccessDate.getTime();

        CharSequence delay;
        // Example: a read 30 seconds ago gives a difference of 30000 ms, under one minute, so the
        // resource string is used; one 5 minutes ago goes to the relative span, with minutes as
        // the smallest unit.
        if (timeDiff >= 0 && timeDiff < DateUtils.MINUTE_IN_MILLIS) {
            // we want to print "maintenant" instead of 0 minutes
            delay = getResources().getString(R.string.library_last_read_now);
        } else {
            delay = DateUtils
                    .getRelativeTimeSpanString(lastAccessDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS);
        }

        _title.setText(delay);
    }

    @Override
    public void onClick(View v) {
        // Tracking reads the issue's names, so the entry must hold a non-null issue.
        trackTitleClickAnalyticsEvent(_data.getIssueKiosk());

        // Call lastreadcontroller.read
        NextGenApplication
                .getInstance()
                .getKioskControllerFactory()
                .getLastReadController(getContext())
                .read((NextGenKioskMainActivity) getContext(), _data.getId(), this);
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // The icon argument is not used and 0 is passed instead; the answer reaches dialogListener
        // through the yes and no buttons.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0,
                title,
                content,
                getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no),
                dialogListener, null);
    }

    /**
     * The title name comes from the title object when present, else from getTitleName; for a title
     * named Daily and issue 42 the category becomes ti_Daily_42.
     */
    public void trackTitleClickAnalyticsEvent(IssueKiosk issue) {
        ModuleKioskApplication
                .getInstance()
                .getKioskControllerFactory()
                .getAnalyticsController()
                .sendEvent(new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION,
                                ModuleTrackingImpl.ModuleTrackingType.vl_last_read_click.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY,
                                "ti_" + (issue.getTitle() != null ? issue.getTitle().getName() : issue.getTitleName()) + "_"
                                        + issue.getName())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE,
                                issue.getTitle() != null ? issue.getTitle().getName() : issue.getTitleName()).putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE,
                                issue.getName()));
    }
}
