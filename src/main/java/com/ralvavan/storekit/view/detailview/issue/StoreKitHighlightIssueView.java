/*
 * Binds an IssueCellViewDTO to the detail header and keeps it current. updateModel swaps the
 * observed IssueKiosk, hands it to the issue detail controller and fills the texts, and afterwards
 * the observer refreshes the label and button on each change of the issue. Both the button text in
 * updateButton and the tap in onAction are decided from the best content source by checks in the
 * same order, so the two must change together. The controller calls back into this view for
 * purchase and download results, and tracking events carry the issue, the title fetched by
 * getTitle and the source.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitDeeplinkListener;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.utils.observer.AFIObserver;

import java.text.DateFormat;

/**
 * Head of the issue detail: the cover, name, publication date and label of an issue, with one
 * action button that reads the issue when it can be read, cancels its download while it
 * downloads, downloads it when it is acquired or free, and otherwise buys it (after an account is
 * linked); a long press on it removes a downloaded issue. The view follows its issue, as
 * IssueCellView does. A deeplink asking to buy or read triggers the action once the issue is shown.
 */
public class StoreKitHighlightIssueView extends FrameLayout implements StoreKitGenericItemInterface<IssueCellViewDTO>,
        StoreKitIssueDetailControllerInterface.PurchaseListener, StoreKitIssueDetailControllerInterface.DownloadListener {

    /**
     * Event types given to the tracking event's setType.
     */
    public static final int TRACKING_READ = 1;
    public static final int TRACKING_DOWNLOAD = 2;
    public static final int TRACKING_BUY = 3;

    protected StoreKitIssueDetailControllerInterface _controller;
    protected IssueCellViewDTO _dto;
    /**
     * The observer is registered on this instance, so it must be removed from it before the field
     * is replaced.
     */
    protected IssueKiosk _issueKiosk;
    /**
     * Filled later by getTitle; until then tracking events carry a null or previous title.
     */
    protected Title _title;
    /**
     * When set, each updateModel ends with handleDeeplink.
     */
    protected StoreKitDeeplinkListener _deeplinkListener;

    protected ViewGroup _issueCoverContainer;
    protected CacheSimpleDraweeView _issueCoverImage;
    protected ViewGroup _infoContainer;
    protected TextView _issueLabelText;
    protected TextView _issueNameText;
    protected TextView _issueDateText;
    protected ButtonContainer _actionButton;

    /**
     * Held in a field so the same instance can be removed later, as IssueCellView's.
     */
    protected final AFIObserver<IssueKiosk> _issueKioskObserver = new AFIObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk issueKiosk) {
            setLabelValue();
            updateButton();
        }
    };

    public StoreKitHighlightIssueView(Context context) {
        super(context);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor has no application or controller, so setup stops before anything that
        // needs them.
        if (isInEditMode()) {
            return;
        }
        // The controller is set before the click listeners, which call it.
        initializeController();

        _issueCoverContainer = (ViewGroup) findViewById(R.id.sk_issue_cover_container);
        _issueCoverImage = (CacheSimpleDraweeView) findViewById(R.id.sk_issue_cover);
        _infoContainer = (ViewGroup) findViewById(R.id.sk_issue_info_container);
        _issueLabelText = (TextView) findViewById(R.id.sk_issue_label);
        _issueNameText = (TextView) findViewById(R.id.sk_issue_titletext);
        _issueDateText = (TextView) findViewById(R.id.sk_issue_datetext);
        _actionButton = (ButtonContainer) findViewById(R.id.sk_issue_button);

        _issueCoverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom dialog needs a support fragment manager, so it opens only when the
                // context is a FragmentActivity.
                if (_issueKiosk != null && getContext() instanceof android.support.v4.app.FragmentActivity) {
                    IssueZoomDialog.newInstance(_issueKiosk.getId()).show(((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager(), IssueZoomDialog.class.getSimpleName());
                }
            }
        });
        _actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        _actionButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned flag tells the system whether the long press was consumed.
                return onRemove();
            }
        });
    }

    /**
     * Sets the controller; a subclass may give its own.
     */
    protected void initializeController() {
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueDetailController();
    }

    public void setDeeplinkListener(StoreKitDeeplinkListener deeplinkListener) {
        _deeplinkListener = deeplinkListener;
    }

    @Override
    public void updateModel(IssueCellViewDTO dto) {
        _dto = dto;
        // The view detaches from the previous issue first, so a recycled view stops refreshing for
        // an issue it no longer shows.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskObserver);
        }
        _issueKiosk = dto != null ? dto.getIssueKiosk() : null;
        // A null dto or issue leaves the previous texts on screen and observes nothing.
        if (_issueKiosk == null) {
            return;
        }
        _issueKiosk.addObserver(_issueKioskObserver);
        _controller.setCurrentIssueKiosk(_issueKiosk);

        _issueNameText.setText(_issueKiosk.getName());
        // Formatted with the default locale's date style; with no date the text is empty.
        _issueDateText.setText(_issueKiosk.getPublicationDate() != null ? DateFormat.getDateInstance().format(_issueKiosk.getPublicationDate()) : "");
        setLabelValue();
        updateButton();
        // Forces a new layout, so onLayout can load the cover sized for the new issue.
        requestLayout();
        updateCover();

        // The title is fetched only when there is a bundle id, and a null title in the answer
        // keeps the previous one.
        if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
            _controller.getTitle(_issueKiosk.getTitleBundleId(), new StoreKitIssueDetailControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int issuesNumber, ConnectionError connectionError) {
                    if (title != null) {
                        _title = title;
                    }
                }
            });
        }
        // Runs last, once the label and button match the new issue, because it can start reading
        // or buying.
        handleDeeplink();
    }

    /**
     * Shows the issue's price as label; a subclass may show another label.
     */
    protected void setLabelValue() {
        String price = _issueKiosk.getPrice();
        // The label is hidden when there is no price or the issue is acquired. The text is still
        // set so it is ready when the label shows.
        _issueLabelText.setVisibility(TextUtils.isEmpty(price) || _issueKiosk.isAcquired() ? GONE : VISIBLE);
        _issueLabelText.setText(price);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCover();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateCover();
        }
    }

    private void updateCover() {
        // The cover URL is sized to the image view, so nothing loads until the view has a non-zero
        // width and height. onSizeChanged and onLayout try again once it has been measured.
        if (_dto != null && _issueCoverImage.getWidth() > 0 && _issueCoverImage.getHeight() > 0) {
            CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider()
                    .setCoverParams(_dto.getCoverParams())
                    .setSize(new Point(_issueCoverImage.getWidth(), _issueCoverImage.getHeight()))
                    .getCoverURL();
            _issueCoverImage.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }

    @Nullable
    protected SourceKiosk getContentSource() {
        // Null when the issue has no content source; callers then offer or run no action.
        return IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
    }

    /**
     * A free issue (no store product) is got from the server without a purchase.
     */
    protected boolean isFree() {
        // A null or empty sku counts as free.
        return TextUtils.isEmpty(_issueKiosk.getSku());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered again on reattach, because detaching removed it.
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueKioskObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskObserver);
        }
    }

    /**
     * Shows the action the issue allows: read, download (acquired or free; a tap cancels it while
     * it downloads) or buy.
     */
    protected void updateButton() {
        SourceKiosk source = getContentSource();
        int text;
        // Readable comes first, then acquired or free, then buy. For example, an acquired issue
        // whose source is downloading shows the downloading text, and onAction cancels on a tap.
        if (source != null && source.isReadable()) {
            text = R.string.sk_issue_read;
        } else if (_issueKiosk.isAcquired() || isFree()) {
            text = source != null && source.isDownloading() ? R.string.sk_issue_downloading : R.string.sk_issue_download;
        } else {
            text = R.string.sk_issue_buy;
        }
        _actionButton.getTextView().setText(text);
        // The button is disabled when there is no source or while a cancel is in progress.
        _actionButton.setEnabled(source != null && !source.isDownloadCancelling());
        // The checked state follows only the acquired flag, separately from the chosen text.
        _actionButton.checkButton(_issueKiosk.isAcquired());
    }

    private void handleDeeplink() {
        if (_deeplinkListener == null) {
            return;
        }
        SourceKiosk source = getContentSource();
        // A read request wins over a buy request. A source that cannot be read ends the read
        // request as canceled.
        if (_deeplinkListener.onReadReceived()) {
            if (source != null && source.isReadable()) {
                read(source);
            } else {
                _deeplinkListener.onReadCanceled();
            }
        } else if (_deeplinkListener.onBuyReceived()) {
            // The buy goes through onAction, which reads or cancels instead when the source is
            // already readable or downloading.
            if (!_issueKiosk.isAcquired() && source != null) {
                onAction();
            } else {
                _deeplinkListener.onBuyCanceled();
            }
        }
    }

    /**
     * Runs the action of the button.
     */
    protected void onAction() {
        SourceKiosk source = getContentSource();
        // Without an issue or a content source, the tap does nothing.
        if (_issueKiosk == null || source == null) {
            return;
        }
        if (source.isReadable()) {
            read(source);
        } else if (source.isDownloading()) {
            _controller.cancelDownload(source.getId());
        } else if (_issueKiosk.isAcquired()) {
            trackOnMoreInformationEvent(source, null, TRACKING_DOWNLOAD);
            _controller.download(source.getId(), this);
            updateButton();
        } else if (!isFree() && !_controller.isConnectedToAccount()) {
            showAccountPopup();
        } else if (getContext() instanceof Activity) {
            trackOnMoreInformationEvent(source, null, TRACKING_BUY);
            _controller.buy((Activity) getContext(), SourceInfo.SourceType.CONTENT, source.getFormatType(), this);
        }
    }

    /**
     * Removes the downloaded issue from the device; false (the long press not taken) when it has
     * nothing downloaded.
     */
    protected boolean onRemove() {
        if (_issueKiosk == null) {
            return false;
        }
        SourceKiosk source = getContentSource();
        // Only a downloaded source can be removed; returning false lets the long press go on to
        // other handlers.
        if (source == null || !source.isDownloaded()) {
            return false;
        }
        // delete takes no id; it acts through the controller, which was given the issue by
        // setCurrentIssueKiosk in updateModel.
        _controller.delete();
        return true;
    }

    private void read(SourceKiosk source) {
        // Reading needs an Activity; with any other context nothing is tracked or opened.
        if (getContext() instanceof Activity) {
            trackOnMoreInformationEvent(source, null, TRACKING_READ);
            _controller.read((Activity) getContext(), source.getId(), null, _issueKiosk.getId(), null);
        }
    }

    /**
     * Asks the user to link an account before buying, offering the subscriptions of the title.
     */
    protected void showAccountPopup() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.sk_issue_account_needed)
                .setPositiveButton(R.string.sk_issue_subscriptions, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        displaySubscriptionView();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the subscriptions of the issue's title.
     */
    public void displaySubscriptionView() {
        if (_issueKiosk != null) {
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.detailview.name());
        }
    }

    /**
     * Tracks an action on the issue (read, download, buy or its failure).
     */
    public void trackOnMoreInformationEvent(Source source, Exception e, int trackingId) {
        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
        // Each event carries the issue, the last fetched title, the source, the detail view name,
        // an optional exception and one of the TRACKING types.
        ISKTracking.StoreEvent event = storeTrackingInterface.createKioskElementEvent()
                .setIssueRef(_issueKiosk)
                .setTitleRef(_title)
                .setSourceRef(source)
                .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.detailview.name())
                .setException(e)
                .setType(trackingId);
        storeTrackingInterface.onTrackEvent(event);
    }

    @Override
    public void onIssueBoughtSucceed(String issueBoughtId) {
        // The issue manager downloads the bought issue itself (IssueController.onPurchaseSuccess),
        // and the view follows it: a second download here would start it again after a cancel.
        setLabelValue();
        updateButton();
    }

    @Override
    public void onIssueBoughtFailed(ConnectionError error) {
        // The failed purchase is tracked with the buy type and no exception.
        trackOnMoreInformationEvent(getContentSource(), null, TRACKING_BUY);
        if (_deeplinkListener != null) {
            // A deeplink that asked to buy is told that the purchase ended without success.
            _deeplinkListener.onBuyCanceled();
        }
        updateButton();
    }

    @Override
    public void onIssueDownloadSuccess(String sourceId) {
        // The button refreshes so a finished download can show the read action.
        updateButton();
    }

    @Override
    public void onIssueDownloadFailed(String sourceId, Exception e) {
        // The failed download is tracked with its exception before the button refreshes.
        trackOnMoreInformationEvent(getContentSource(), e, TRACKING_DOWNLOAD);
        updateButton();
    }

    @Override
    public void onIssueDownloadCanceled(String sourceId) {
        // After a cancel, the button returns to the download text for an acquired or free issue.
        updateButton();
    }
}
