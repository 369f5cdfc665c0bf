/*
 * Loads the title library for the first library screen and tells OnLibraryInitializedListener
 * which view type to show. initializeLibrary first starts a user-rights update on the account
 * service and ignores its result. It then asks the title service for titles with purchases; that
 * callback can fire more than once, and its flag bits decide whether each answer is passed on.
 * handleResponse picks TITLE_VIEW_TYPE for more than one title and ISSUE_VIEW_TYPE otherwise,
 * while handleError reports ERROR_VIEW_TYPE. Both services come from the application's service
 * factory at construction.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.utils.Internet;

import java.util.List;

public class LibraryInitController implements LibraryInitControllerInterface
{
    /**
     * View type codes passed as the first argument of onLibraryInitialized: 0 for a title list, 1
     * for an issue list, 2 for an error.
     */
    public static final int TITLE_VIEW_TYPE = 0;
    public static final int ISSUE_VIEW_TYPE = 1;
    public static final int ERROR_VIEW_TYPE = 2;

    private TitleServiceInterface _titleService;
    private AccountServiceInterface _accountService;

    public LibraryInitController()
    {
        _titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _accountService = NextGenApplication.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void initializeLibrary(final OnLibraryInitializedListener listener)
    {
        // Update remote user right
        updateUserRight();

        // The anonymous callback object lives for the whole request, so its field keeps state
        // across the several answers one request can give.
        _titleService.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>()
        {
            // Set by the last answer that had bit 1 in flags and went through handleResponse; a
            // later failing answer without bit 1 becomes an error view only while this is false,
            // so a cached list already shown is not replaced by an error.
            boolean _cacheHasItems = false;

            @Override
            public void callback(@Nullable List<Title> titleListDB, int flags, @NonNull ConnectionError error)
            {
                // Check for cache
                boolean hasItems = titleListDB != null && !titleListDB.isEmpty();
                // Check for WS success
                boolean isWSSuccess = (flags & 2) > 0 && ConnectionError.isSuccess(error);

                // An empty answer with no connection falls to the else branch and is shown as it
                // is; with a connection it reaches handleResponse as null, which gives
                // ISSUE_VIEW_TYPE, and only when bit 0x10000 is clear.
                if ((flags & 1) > 0)
                {
                    // Case there is no items in cache and WS is coming
                    if (!hasItems && Internet.checkInternetConnection(NextGenApplication.getInstance()))
                    {
                        // Notify only when the 0x10000 flag is not set
                        if ((flags & 0x10000) == 0)
                        {
                            handleResponse(null, error, listener);
                        }
                    }
                    else
                    // Otherwise, handle response as usual
                    {
                        _cacheHasItems = hasItems;
                        handleResponse(titleListDB, error, listener);
                    }
                }
                else if (isWSSuccess)
                {
                    // Reached only when bit 1 is clear, bit 2 is set and the error is a success;
                    // _cacheHasItems is not updated here.
                    handleResponse(titleListDB, error, listener);
                }
                else if (!_cacheHasItems)
                // Handle error when there a no items in cache.
                {
                    // Reached when bit 1 is clear and the answer is not a success; titleListDB is
                    // passed along even if it is null.
                    handleError(error, titleListDB, listener);
                }
            }
        });
    }

    public void handleError(ConnectionError error, List<Title> titleListDB, OnLibraryInitializedListener listener)
    {
        listener.onLibraryInitialized(ERROR_VIEW_TYPE, titleListDB, error);
    }

    /**
     * Null, empty and single-item lists all give ISSUE_VIEW_TYPE; a list of 2 titles gives
     * TITLE_VIEW_TYPE.
     */
    private void handleResponse(List<Title> titles, @NonNull ConnectionError error, OnLibraryInitializedListener listener)
    {
        // Multiple titles
        if (titles != null && titles.size() > 1)
        {
            listener.onLibraryInitialized(TITLE_VIEW_TYPE, titles, error);
        }
        // One title or issues
        else
        {
            listener.onLibraryInitialized(ISSUE_VIEW_TYPE, titles, error);
        }
    }

    private void updateUserRight()
    {
        // Started before the titles are requested and nothing here waits for it, so the title
        // answers are not held back by the rights update.
        _accountService.updateUserRights(2, new Callback<Void>()
        {
            @Override
            public void callback(@Nullable Void result, int outputFlags, @NonNull ConnectionError error)
            {
                // Result is ignored
            }
        });
    }

    /**
     * Called once for each answer that initializeLibrary passes on, so one initialization can
     * reach it several times; titles may be null.
     */
    public interface OnLibraryInitializedListener
    {
        void onLibraryInitialized(int titleViewType, List<Title> titles, @NonNull ConnectionError error);
    }
}
