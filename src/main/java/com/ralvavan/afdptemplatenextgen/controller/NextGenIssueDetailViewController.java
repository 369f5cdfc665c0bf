/*
 * Loads the data for an issue detail screen: a single issue, the other issues of its title, and
 * the title itself, each through a kiosk manager callback forwarded to a listener.
 * getIssuesByTitleId first fetches the title, then its issues. It drops unavailable issues and the
 * one named by issueIdToRemove, builds cell DTOs sized from the title's metadata ratio, sorts them
 * by publication date and hands them over. _currentTabId is shared state: each getIssuesByTitleId
 * call overwrites it and stopRequest clears it, so answers for an older or stopped tab are
 * dropped. Callbacks may arrive several times, and FLAG_MORE_CALLS is used to skip empty interim
 * answers.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class NextGenIssueDetailViewController implements NextGenIssueDetailViewControllerInterface
{
    private Context _context;
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    /**
     * Tab id of the latest getIssuesByTitleId call; callbacks compare their own tabId to it and
     * stay silent when it differs or is null.
     */
    private String _currentTabId;

    public NextGenIssueDetailViewController(Context context)
    {
        _context = context;
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void getIssueById(@NonNull String issueId, final NextGenIssueDetailViewListener listener)
    {
        _issueManager.retrieveIssueKiosk(issueId, Callback.REQUEST_DEFAULT, new Callback<IssueKiosk>()
        {
            // Per request, since each call creates its own callback object.
            private boolean _alreadyNotify = false;

            @Override
            public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError error)
            {
                // Avoid to call multiple time the listener in case of connection error
                if (!_alreadyNotify || !isConnectionError(error))
                {
                    _alreadyNotify = true;
                    if (listener != null)
                    {
                        listener.onIssueGot(result, error);
                    }
                }
            }
        });
    }

    @Override
    public void getIssuesByTitleId(@NonNull String titleId, final String issueIdToRemove, final NextGenIssueDetailViewListener listener, @NonNull String tabId)
    {
        // Set before the request starts, so a call still running for an earlier tab fails the
        // tabId check when it answers.
        _currentTabId = tabId;

        _titleManager.retrieveTitleByBundleID(titleId, Callback.REQUEST_DEFAULT, new Callback<Title>()
        {
            @Override
            public void callback(@Nullable Title title, int outputFlags, @NonNull ConnectionError error)
            {
                if (title != null)
                {
                    // Issues are requested only once a non-null title is known, because the
                    // title's metadata gives the cover ratio; each non-null title answer starts
                    // its own issue request.
                    _issueManager.retrieveIssueKioskListForTitle(titleId, Callback.REQUEST_DEFAULT, new Callback<List<IssueKiosk>>()
                    {
                        @Override
                        public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error)
                        {
                            // Both the listener and the tab are checked on every issue answer, so
                            // a tab switch or stopRequest made while this request runs silences
                            // it.
                            if (listener != null && tabId.equals(_currentTabId))
                            {
                                List<StoreKitItem<IssueCellViewDTO>> issueListFiltered = new ArrayList<>();
                                if (CollectionUtils.isNotEmpty(result))
                                {
                                    // One ratio and one builder are shared by all DTOs of this
                                    // answer, so every cell of a title gets the same proportions.
                                    float ratio = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
                                    StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(_context);
                                    builder.setRatio(ratio);
                                    for (IssueKiosk issueKiosk : result)
                                    {
                                        // In case of remove from sale or sold out and not acquired : do not display the issue in issues list
                                        if (checkIssueStatus(issueKiosk) && !issueKiosk.getId().equals(issueIdToRemove))
                                        {
                                            IssueCellViewDTO dto = builder.buildIssueDTO(issueKiosk);

                                            // Height wraps content and width fills the parent,
                                            // overriding whatever size the builder set.
                                            dto.setLayoutHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                                            dto.setLayoutWidth(LinearLayout.LayoutParams.MATCH_PARENT);

                                            issueListFiltered.add(new StoreKitItem<>(dto.getId(), dto, StoreKitItem.ITEM_ISSUE_TYPE));
                                        }
                                    }

                                    if (!issueListFiltered.isEmpty())
                                    {
                                        // The comparator orders items by their issue's publication
                                        // date; the criteria object and its false argument are
                                        // handed to ComparatorUtil to build the comparator
                                        // actually used.
                                        Collections.sort(issueListFiltered, ComparatorUtil.getComparator(new ComparatorCriteria<StoreKitItem<IssueCellViewDTO>>(new Comparator<StoreKitItem<IssueCellViewDTO>>()
                                        {
                                            @Override
                                            public int compare(StoreKitItem<IssueCellViewDTO> o1, StoreKitItem<IssueCellViewDTO> o2)
                                            {
                                                return o1.getData().getIssueKiosk().getPublicationDate().compareTo(o2.getData().getIssueKiosk().getPublicationDate());
                                            }
                                        }, false)));
                                    }
                                }

                                // An empty list is sent only when FLAG_MORE_CALLS is clear; an
                                // empty interim answer marked with more calls is skipped, while
                                // the final answer is sent even if it is empty.
                                if (CollectionUtils.isNotEmpty(issueListFiltered) || (outputFlags & Callback.FLAG_MORE_CALLS) == 0)
                                {
                                    listener.onIssuesGot(issueListFiltered, error);
                                }
                            }
                        }
                    });
                }
                else if (listener != null && tabId.equals(_currentTabId))
                {
                    // A null title gives the listener null rather than an empty list, on every
                    // such answer, with no FLAG_MORE_CALLS check.
                    listener.onIssuesGot(null, error);
                }
            }
        });
    }

    /**
     * An acquired issue always passes; otherwise it must be neither sold out nor removed from
     * sale, so a sold-out issue that is not acquired returns false.
     */
    private boolean checkIssueStatus(IssueKiosk issueKiosk)
    {
        return issueKiosk.isAcquired() || (!issueKiosk.isSoldOut() && !issueKiosk.isRemoveFromSale());
    }

    @Override
    public void getTitle(String titleId, final TitleListener listener)
    {
        _titleManager.retrieveTitleByBundleID(titleId, Callback.REQUEST_DEFAULT, new Callback<Title>()
        {
            @Override
            public void callback(@Nullable Title title, int outputFlags, @NonNull ConnectionError error)
            {
                // Non-null titles are forwarded on every answer; a null title only on the answer
                // without FLAG_MORE_CALLS.
                if ((title != null || (outputFlags & Callback.FLAG_MORE_CALLS) == 0) && listener != null)
                {
                    listener.onTitleGot(title, outputFlags, error);
                }
            }
        });
    }

    /**
     * Only getIssuesByTitleId checks _currentTabId; answers from getIssueById and getTitle still
     * reach their listeners after this call.
     */
    @Override
    public void stopRequest()
    {
        // In case of stopRequest, set _currentTabId to null to avoid callbacks
        _currentTabId = null;
    }

    private boolean isConnectionError(ConnectionError error)
    {
        // Return true when connection error is NoConnectionError or NoSessionError
        // in case of connection error to prevent the listener is called many times
        return (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError || error.getType() == ConnectionError.ConnectionErrorType.NoSessionError);
    }
}
