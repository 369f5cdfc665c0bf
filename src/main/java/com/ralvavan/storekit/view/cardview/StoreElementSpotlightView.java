/*
 * Binds a card store element to the inherited issue display by resolving the element's reference
 * into an issue, then showing that issue's cover, name and label. updateStoreElement stores the
 * element, shows a loader and asks the spotlight controller for either the first issue of a
 * category or a single issue. Other element types go straight to the no-content display. The
 * result arrives in onIssueKioskGot, which requests the issue's title to choose the cover ratio
 * before building and applying an IssueCellViewDTO. Clicks on the cover, name, date or label send
 * an analytics event, using a label looked up once and cached, and open the issue's detail
 * activity.
 */
package com.ralvavan.storekit.view.cardview;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.StoreElementSpotlightControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreElementSpotlightControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;

/**
 * This {@link View} is bound to a store element
 * but displays issue information since the store element
 * references an issue or a category. It inherits from the
 * {@link StoreKitHighlightIssueView} component which already
 * handles the display of an issue.
 */
public class StoreElementSpotlightView extends StoreKitHighlightIssueView
        implements StoreElementSpotlightControllerInterface.StoreElementSpotlightControllerListener {

    /**
     * Created in initializeController and used by requestIssue, so initializeController must have
     * run before updateStoreElement.
     */
    private StoreElementSpotlightControllerInterface _spotlightController;
    /**
     * The bound card element. requestIssue, setLabelValue and the tracking methods read it, so
     * they need updateStoreElement to have run first.
     */
    private StoreElementCardInterface _storeElement;

    /**
     * Created lazily by clickForMoreInformation and shared by the four clickable views.
     */
    private View.OnClickListener _onClickListener;
    private BaseListNoContentItemView _noContentContainer;

    // Tracking by analytics
    private String _analyticsLabel;
    /**
     * getLabel stores the service's result in _analyticsLabel; a null or empty cached label causes
     * a fresh lookup.
     */
    protected AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();

    public StoreElementSpotlightView(Context context) {
        super(context);
    }

    public StoreElementSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementSpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Update this view according to the given store element
     *
     * @param storeElementCard the store element to bind with this view
     */
    public void updateStoreElement(StoreElementCardInterface storeElementCard) {
        // Must be set before requestIssue, which branches on the element's type and reference.
        _storeElement = storeElementCard;
        // The progress bar stays visible until the issue request fails or returns nothing, or
        // until onTitleGot hides it once the title request finishes.
        StoreKitViewUtil.setProgressBar(_issueCoverContainer, true);

        // Only the loader is shown while the issue information is retrieved, without its text
        findViewById(R.id.sk_progressBar_text).setVisibility(View.GONE);

        // An empty label leaves the label view's visibility as it was rather than hiding it.
        if (!TextUtils.isEmpty(_storeElement.getLabel())) {
            _issueLabelText.setVisibility(View.VISIBLE);
            _issueLabelText.setText(_storeElement.getLabel());
        }

        requestIssue();
    }

    /**
     * Initialize this view's controller
     */
    @Override
    protected void initializeController() {
        // The spotlight controller created here handles only the issue lookups in requestIssue;
        // the title lookup in onIssueKioskGot goes through the inherited _controller.
        super.initializeController();
        _spotlightController = new StoreElementSpotlightControllerImpl();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, the no-content lookup and click wiring below are skipped.
        if (isInEditMode()) {
            return;
        }

        _noContentContainer = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        // The issue name may wrap to at most three lines instead of staying on one.
        _issueNameText.setSingleLine(false);
        _issueNameText.setMaxLines(3);
        // Each call returns the same listener instance, so all four views share it.
        _issueCoverImage.setOnClickListener(clickForMoreInformation());
        _issueNameText.setOnClickListener(clickForMoreInformation());
        _issueDateText.setOnClickListener(clickForMoreInformation());
        _issueLabelText.setOnClickListener(clickForMoreInformation());

        moveLabelAboveTitle();
    }

    private void moveLabelAboveTitle() {
        // indexOfChild returns -1 when the label is not a direct child and 0 when it is already
        // first. Only a positive index means another child precedes it, so only then is the label
        // moved to the top.
        if (_infoContainer.indexOfChild(_issueLabelText) > 0) {
            _infoContainer.removeView(_issueLabelText);
            _infoContainer.addView(_issueLabelText, 0);
        } else if (_issueLabelText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams issueLabelParams = (RelativeLayout.LayoutParams) _issueLabelText.getLayoutParams();
            issueLabelParams.addRule(RelativeLayout.BELOW, 0);

            RelativeLayout.LayoutParams issueNameParams = (RelativeLayout.LayoutParams) _issueNameText.getLayoutParams();
            issueNameParams.addRule(RelativeLayout.BELOW, R.id.sk_issue_label);

            RelativeLayout.LayoutParams issueDateParams = (RelativeLayout.LayoutParams) _issueDateText.getLayoutParams();
            issueDateParams.addRule(RelativeLayout.BELOW, R.id.sk_issue_titletext);
        }
    }
    /**
     * Show the "no content" display if required
     *
     * @param display whether you want the "no content" display to appear or not
     */
    private void setNoContent(boolean display, ConnectionError connectionError) {
        // The model is refreshed only when showing, so the message reflects the given error;
        // hiding keeps the previous model.
        if (display){
            _noContentContainer.updateModel(new NoContentDTO(connectionError));
        }
        _noContentContainer.setVisibility(display ? VISIBLE : GONE);
    }

    @Override
    public void displaySubscriptionView() {
        // Reads the title bundle id of the displayed issue, so _issueKiosk must be non-null when
        // this is called.
        SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name());
    }

    /**
     * Request an issue according to the type of the store element
     */
    private void requestIssue() {
        // Both lookups report back to this view through onIssueKioskGot.
        if (StoreElementType.CATEGORY.equals(_storeElement.getType())) {
            _spotlightController.getFirstIssueKioskFromCategory(_storeElement.getReference(), this);
        } else if (StoreElementType.ISSUE.equals(_storeElement.getType())) {
            _spotlightController.getIssueKiosk(_storeElement.getReference(), this);
        } else {
            // Types other than category and issue never reach the controller. The loader is hidden
            // and the no-content view shows with NO_ERROR.
            StoreKitViewUtil.setProgressBar(_issueCoverContainer, false);
            setNoContent(true, ConnectionError.NO_ERROR);
        }
    }

    /**
     * Click listener to open the detailed view of the displayed issue (if any)
     * The listener is created once and reused
     *
     * @return the shared click listener
     */
    private OnClickListener clickForMoreInformation() {
        if (_onClickListener == null) {
            _onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking runs on every click, even when no issue is displayed and nothing is
                    // opened.
                    trackOnMoreInformationEvent(_storeElement);

                    if (_issueKiosk != null) {
                        String itemId = _issueKiosk.getId();
                        Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        intent.putExtra("EXTRA_ITEM_ID", itemId);
                        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                        // The view's context must be an AppCompatActivity, or this cast throws a
                        // ClassCastException.
                        AppCompatActivity activity = (AppCompatActivity) getContext();
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // From Lollipop on, the cover image is passed to makeTransitionWithDecor
                        // together with the item id. If it returns null, an empty Bundle is passed
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            ActivityOptions options = TransitionUtils.makeTransitionWithDecor(activity, _issueCoverImage, itemId);
                            Bundle b = options != null ? options.toBundle() : new Bundle();
                            getContext().startActivity(intent, b);
                        }else{
                            getContext().startActivity(intent);
                        }
                    }
                }
            };
        }
        return _onClickListener;
    }

    @Override
    protected void setLabelValue() {
        // No superclass call is made here: the label text is replaced from the store element only
        // when the afsmt_multi_title resource flag is true, and is otherwise left untouched.
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueLabelText.setText(_storeElement.getLabel());
        }
    }

    @Override
    public void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error) {
        // No content is shown only when this result is null and the inherited _issueKiosk is null
        // too; the error passed in sets its message. Example: a failed request while _issueKiosk
        // is set keeps the no-content view hidden and only stops the loader.
        setNoContent(issueKiosk == null && _issueKiosk == null, error);
        if (issueKiosk == null) {
            StoreKitViewUtil.setProgressBar(_issueCoverContainer, false);
        }

        // On success the loader stays up until onTitleGot runs.
        if (issueKiosk != null) {
            // Get Title for KioskIssue
            _controller.getTitle(issueKiosk.getTitleBundleId(), new StoreKitIssueDetailControllerInterface.TitleListener() {

                // Belongs to this one listener, so it starts null for every title request.
                private Title _title;

                @Override
                public void onTitleGot(Title title, int style, ConnectionError connectionError) {
                    // The loader is hidden whatever the outcome of the title request.
                    StoreKitViewUtil.setProgressBar(_issueCoverContainer, false);

                    // A successful, non-null title gives a ratio from its metadata. A failure, or
                    // a null title before this listener has stored one, falls back to a fixed 0.8
                    // ratio so the issue still shows.
                    if (ConnectionError.isSuccess(connectionError) && title != null) {
                        _title = title;
                        // Building issue DTO and showing
                        IssueCellViewDTO dto = new StoreKitCellViewDTOBuilder(getContext(), StoreKitViewUtil.getRatioDimensions(_title.getMetaDatas())).buildIssueDTO(issueKiosk);
                        updateModel(dto);
                    } else if (_title == null) {
                        // Building issue DTO and showing
                        IssueCellViewDTO dto = new StoreKitCellViewDTOBuilder(getContext(), 0.8f).buildIssueDTO(issueKiosk);
                        updateModel(dto);
                    }

                    // Displaying issue name under cover image
                    String issueName = issueKiosk.getName();
                    // Runs after either branch, so the name appears even when the title request
                    // failed; an empty name leaves the text view as it was.
                    if (!TextUtils.isEmpty(issueName)) {
                        _issueNameText.setVisibility(VISIBLE);
                        _issueNameText.setText(issueName);
                    }
                }
            });
        }
    }

    /**
     * Track a flag which indicates that the user has clicked on
     * the "More Information" button displayed in a store element
     * of type "card"
     *
     * @param storeElement The element which contains the displayed
     *                     issue
     */
    public void trackOnMoreInformationEvent(@NonNull final StoreElementCardInterface storeElement) {
        // The event is built inside the label callback, so it goes out whenever getLabel delivers
        // the label. It uses the element passed in rather than _storeElement.
        this.getLabel(new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(final String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent event = storeTrackingInterface.createSEContainerEvent()
                        .setIssueRef(_issueKiosk)
                        .setTitleRef(_title)
                        .setElementRef(storeElement)
                        .setReference(label)
                        .setStoreModelRef(storeElement.getStoreModel())
                        .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name())
                        .setType(4);
                storeTrackingInterface.onTrackEvent(event);
            }
        });
    }

    /**
     * Track event when user click on an element inside spotlight element
     *
     * @param source     kiosk source information
     * @param e          kiosk exception if any
     * @param trackingId event action
     */
    @Override
    public void trackOnMoreInformationEvent(final Source source, final Exception e, final int trackingId) {
        // Unlike the card overload, this builds a kiosk element event that carries the source, the
        // exception and the caller's tracking id. It reads _storeElement, so an element must
        // already be bound.
        this.getLabel(new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(final String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent event = storeTrackingInterface.createKioskElementEvent()
                        .setIssueRef(_issueKiosk)
                        .setTitleRef(_title)
                        .setSourceRef(source)
                        .setElementRef(_storeElement)
                        .setReference(label)
                        .setStoreModelRef(_storeElement.getStoreModel())
                        .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name())
                        .setException(e)
                        .setType(trackingId);
                storeTrackingInterface.onTrackEvent(event);
            }
        });
    }

    /**
     * Retrieve the analytics label (looked up once, then cached) and pass it to the listener
     */
    public void getLabel(@NonNull final AnalyticsLabelService.ILabelRetriever listener) {
        // A lookup runs only when no label is cached and an issue is displayed; otherwise the
        // cached value, possibly null, is passed straight to the listener. An empty label from the
        // service is stored but triggers another lookup on the next call.
        if (TextUtils.isEmpty(_analyticsLabel) && _issueKiosk != null) {
            _analyticsLabelService.getSpotlightLabel(_storeElement, _issueKiosk, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }
}
