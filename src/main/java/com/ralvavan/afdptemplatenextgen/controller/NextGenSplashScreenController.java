/*
 * Adapts the module splash-screen controller to the NextGen app by adding a lookup of an issue by
 * id, turning off automatic download, and opening the reader on an issue's content source. The
 * issue manager comes from the application's kiosk manager factory and serves both
 * retrieveIssueKioskById and startReader.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenSplashScreenControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

import java.util.Map;

public class NextGenSplashScreenController extends SplashScreenModuleController implements NextGenSplashScreenControllerInterface
{
    private IssueManagerInterface _issueManager;

    public NextGenSplashScreenController(Context context, StoreKitControllerInitializedListener initializedListener)
    {
        super(context, initializedListener);
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void retrieveIssueKioskById(String issueId, final NextGenSplashScreenControllerListener listener)
    {
        // Each answer, including one with a null result or an error, is forwarded, so the listener
        // has to check error and result itself.
        _issueManager.retrieveIssueKiosk(issueId, Callback.REQUEST_DEFAULT, new Callback<IssueKiosk>()
        {
            @Override
            public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError error)
            {
                if (listener != null)
                {
                    listener.onIssueKioskGot(error, result);
                }
            }
        });
    }

    @Override
    public void download()
    {
        // Don't download automatically in NextGen
    }

    @Override
    public void startReader(Activity activity, Map<String, Object> readerExtras, IssueKiosk issueKiosk)
    {
        // _context is the one inherited from SplashScreenModuleController; only a source of type
        // CONTENT is searched for.
        SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(_context, issueKiosk, SourceInfo.SourceType.CONTENT);

        // With no content source nothing happens: no reader, no analytics event and no callback.
        if (sourceKioskContent != null)
        {
            _issueManager.read(activity, issueKiosk, sourceKioskContent.getId(), readerExtras);
            // The analytics event is sent only after read has been called on the manager.
            KioskUtils.sendAnalyticsEvents(issueKiosk, "/Read");

        }
    }
}
