/*
 * Adds record-keeping to the store-kit issue detail controller. Reading an issue saves it as the
 * last one read. Download, purchase, cancel-download and delete send analytics events about the
 * current issue. Most overrides call the superclass first and then report, but buy reports the
 * attempt before it delegates. It also wraps the caller's listener so the outcome is reported
 * before the caller is notified. setCurrentIssueKiosk builds a view path from the issue name after
 * storing the issue.
 */
package com.ralvavan.afdptemplatemodule.issue.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.implement.StoreKitIssueDetailControllerImpl;

import java.util.HashMap;
import java.util.Map;

public class ModuleIssueDetailControllerImpl extends StoreKitIssueDetailControllerImpl {

    public ModuleIssueDetailControllerImpl(Context context) {
        super(context);
    }

    @Override
    public void read(Activity activity, String bundleId, Map<String, Object> keywords, String titleName, KioskDialogListener listener) {
        super.read(activity, bundleId, keywords, titleName, listener);

        // _currentIssueKiosk is read after super.read returns, so the saved issue is whatever the
        // superclass holds at that point.
        KioskUtils.saveLastReading(activity, _currentIssueKiosk);
    }

    @Override
    public void download(String pubId, DownloadListener listener) {
        super.download(pubId, listener);

        // The "/Download/Succeeded" event is sent as soon as super.download returns, without
        // waiting for the listener to report anything.
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Download/Succeeded");
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType, PurchaseListener listener) {
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase");
        // The caller's listener is replaced by a wrapper, so every purchase outcome is logged
        // before it is forwarded.
        super.buy(activity, sourceType, sourceFormatType, new PurchaseListener() {
            @Override
            public void onIssueBoughtSucceed(@NonNull String bundleId) {
                KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase/Succeeded");

                // The caller may pass no listener; the analytics event is still sent in that case.
                if (listener != null)
                    listener.onIssueBoughtSucceed(bundleId);
            }

            @Override
            public void onIssueBoughtFailed(@Nullable ConnectionError connectionError) {
                // Every failure is logged as "/Purchase/Canceled", including one with a null
                // connectionError.
                KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase/Canceled");

                if (listener != null)
                    listener.onIssueBoughtFailed(connectionError);
            }
        });
    }

    @Override
    public void cancelDownload(String pubId) {
        super.cancelDownload(pubId);

        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Download/Canceled");
    }

    @Override
    public void delete() {
        super.delete();

        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Remove");
    }

    @Override
    public void setCurrentIssueKiosk(IssueKiosk issueKiosk) {
        super.setCurrentIssueKiosk(issueKiosk);

        // issueKiosk must be non-null, or getName throws after the superclass has already stored
        // it. Example: a name of "Vogue" gives "/Vogue", while a null or empty name gives "".
        String viewPath = TextUtils.isEmpty(issueKiosk.getName()) ? "": ("/" + issueKiosk.getName());
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH.name(), viewPath);
     }
}
