/*
 * Builds an issue detail screen: a highlighted cover cell, an optional tab pager, and below them
 * either other issues of the same title or the issue's summary and previews. updateModel asks the
 * controller for the issue, and onIssueGot stores it, prepares the summary and preview items, sets
 * the action bar title and fetches the title to size the cover. setHighlightIssue then rebuilds
 * the fixed header list and either replays the selected tab or shows the header and requests
 * associated issues, which arrive in onIssuesGot. _fixedViewList, _pagerDTO and _selectedTabText
 * are shared across these callbacks, and every render hands a list to the inherited _builder.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public class NextGenIssueDetailView extends StoreKitIssueDetailView implements StoreKitGenericItemInterface<String>, NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener, TabLayout.OnTabSelectedListener {

    /**
     * Last issue received; null until onIssueGot succeeds, and setHighlightIssue, hasSummaryTab
     * and updateSelectedTab dereference it, so they must only run after that.
     */
    private IssueKiosk _issueKiosk;
    private NextGenIssueDetailViewControllerInterface _controller;
    /**
     * Header items (highlight, then pager if any) copied to the front of every rendered list;
     * per-tab content is never stored here.
     */
    private List<StoreKitItem> _fixedViewList;

    /**
     * Text of the last tab chosen, compared with string resources to decide which content follows
     * the header; null until a tab is selected.
     */
    private String _selectedTabText;
    /**
     * Created once, on the first need for a tab, then reused; its tab array only grows, and this
     * view is its tab listener.
     */
    private PagerDTO _pagerDTO;

    /**
     * Both are rebuilt by initDataItem for each issue received; _summaryItem stays null when the
     * summary cell is not wanted.
     */
    private StoreKitItem _previewListItem;
    private StoreKitItem _summaryItem;

    public NextGenIssueDetailView(Context context) {
        this(context, null);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // Must exist before setHighlightIssue or onIssuesGot run, since both add to it without a
        // null check.
        _fixedViewList = new ArrayList<>();
    }


    @Override
    protected StoreKitGenericAdapter.GenericViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        // The superclass resolves its own view types first; only when it returns null are the
        // preview list, summary and pager (type 1, the type used for pager items in
        // _fixedViewList) created here, and any other type still yields null.
        StoreKitGenericAdapter.GenericViewHolder viewHolder = super.getViewHolder(viewGroup, viewType);
        if (viewHolder == null) {
            switch (viewType) {
                case NextGenItem.ITEM_TYPE_ISSUE_PREVIEW_LIST:
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueDetailPreviewListView(getContext()));
                    break;
                case NextGenItem.ITEM_TYPE_ISSUE_DESC:
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>((IssueDetailSummaryView)LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_summary_view, viewGroup, false));
                    break;
                case 1:
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new StoreKitPagerView(getContext()));
                    break;
                default:
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    protected StoreKitHighlightIssueView getHighlightIssueView(ViewGroup viewGroup) {
        // The layout's root must be a NextGenHighlightIssueView or the cast fails; it reuses the
        // inherited deeplink listener.
        NextGenHighlightIssueView ngHighlightIssueView = (NextGenHighlightIssueView)LayoutInflater.from(getContext()).inflate(R.layout.ng_highlight_issue, viewGroup, false);
        ngHighlightIssueView.setDeeplinkListener(_deeplinkListener);
        return ngHighlightIssueView;
    }

    @Override
    protected void initializeController() {
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getIssueDetailViewController();
    }

    @Override
    public void updateModel(String model) {
        // A null or empty id is ignored; otherwise progress shows, the no-content state resets and
        // the answer comes back through onIssueGot.
        if (!TextUtils.isEmpty(model)) {
            StoreKitViewUtil.setProgressBar(this, true);
            _builder.resetNoContent();
            _controller.getIssueById(model, this);
        }
    }

    @Override
    public void onIssueGot(IssueKiosk issueKiosk, ConnectionError connectionError) {
        // On failure progress is hidden, and a null list goes to onIssuesGot only while nothing is
        // displayed, so content already on screen is kept.
        if (issueKiosk != null) {
            _issueKiosk = issueKiosk;
            initDataItem();

            setActivityTitle(_issueKiosk.getName());
            _controller.getTitle(_issueKiosk.getTitleBundleId(), new NextGenIssueDetailViewControllerInterface.TitleListener() {

                // Kept per listener instance: once a title arrives, a later failed callback on the
                // same listener skips the fallback and leaves the highlight alone.
                private Title _title;

                @Override
                public void onTitleGot(Title title, int flags, ConnectionError connectionError) {
                    StoreKitViewUtil.setProgressBar(NextGenIssueDetailView.this, false);
                    // With a title the cover cell is sized from the title's metadata ratio.
                    if (ConnectionError.isSuccess(connectionError) && title != null) {
                        _title = title;
                        StoreKitCellViewDTOBuilder builder_acquiree = new StoreKitCellViewDTOBuilder(getContext(),
                                                                                                     StoreKitViewUtil.getRatioDimensions(_title.getMetaDatas()));
                            IssueCellViewDTO acquiredIssueDTO = builder_acquiree.buildIssueDTO(_issueKiosk);

                            setHighlightIssue(acquiredIssueDTO, connectionError);
                    } else if (_title == null) {
                        StoreKitCellViewDTOBuilder builder_available = new StoreKitCellViewDTOBuilder(getContext(), 0.8f);
                        // No title available: fall back to a default cover ratio
                        IssueCellViewDTO availableIssueDTO = builder_available.buildIssueDTO(_issueKiosk);

                        setHighlightIssue(availableIssueDTO, connectionError);
                    }
                }
            });
        } else {
            StoreKitViewUtil.setProgressBar(this, false);
            if (_builder.isEmpty()) {
                onIssuesGot(null, connectionError);
            }
        }
    }

    private void initDataItem() {
        // Always built, even when the preview id list is null or empty.
        _previewListItem = new StoreKitItem<>(null, _issueKiosk.getPreviewIds(), NextGenItem.ITEM_TYPE_ISSUE_PREVIEW_LIST);

        _summaryItem = null;
        // The summary cell is added when there is a description or when there are no previews,
        // e.g. an issue with an empty description and zero previews still gets a summary cell.
        if (!TextUtils.isEmpty(_issueKiosk.getDescription()) || _issueKiosk.getPreviewIds() == null || _issueKiosk.getPreviewIds().size() <= 0) {
            _summaryItem = new StoreKitItem<>(null, _issueKiosk.getHtmlDescription(), NextGenItem.ITEM_TYPE_ISSUE_DESC);
        }
    }

    private void setHighlightIssue(IssueCellViewDTO issueDTO, ConnectionError connectionError) {
        // Cleared first so repeated calls do not stack highlights; the highlight is always the
        // first fixed item.
        _fixedViewList.clear();
        _fixedViewList.add(new StoreKitItem(_issueKiosk.getId(), issueDTO, StoreKitItem.HIGHLIGHT_TYPE));

        String moreTab = getResources().getString(R.string.issue_detail_info_filter_text);

        // ArrayUtils.add returns a new array, so it is set back on the pager; the contains check
        // keeps the info tab from being added twice.
        if (_pagerDTO != null) {
            if (hasSummaryTab()) {
                if (_pagerDTO.getTabs() == null) {
                    _pagerDTO.setTabs(new String[]{moreTab});
                } else if (!ArrayUtils.contains(_pagerDTO.getTabs(), moreTab)) {
                    _pagerDTO.setTabs((String[]) ArrayUtils.add(_pagerDTO.getTabs(), moreTab));
                }
            }

            _fixedViewList.add(new StoreKitItem(_pagerDTO.getId(), _pagerDTO, 1));

        } else {
            // Without a pager, one is made here only if there is summary content; otherwise it
            // waits until onIssuesGot finds associated issues.
            if (hasSummaryTab()) {
                _pagerDTO = new PagerDTO(new String[]{moreTab});
                _pagerDTO.setIsPaletteEnabled(KioskParams.isPaletteEnable(getContext()) && (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface));
                _pagerDTO.setListener(this);
                _fixedViewList.add(new StoreKitItem(_pagerDTO.getId(), _pagerDTO, 1));
            }
        }

        // If a tab was already chosen, that tab is reloaded; otherwise the header is shown now and
        // the associated issues are requested, landing in onIssuesGot.
        if (!TextUtils.isEmpty(_selectedTabText)) {
            updateSelectedTab(_selectedTabText);
        } else {
            _builder.updateItems(_fixedViewList);

            if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
                getIssuesByTitleIdInternal(_issueKiosk.getTitleBundleId(), getResources().getString(R.string.issue_detail_associated_filter_text), this);
            }
        }
    }

    private void getIssuesByTitleIdInternal(@NonNull String titleId, @NonNull String filterTab, NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener listener) {
        StoreKitViewUtil.setProgressBar(this, true);
        // The current issue id is passed with the title id and tab text, so the issue itself must
        // already be set.
        _controller.getIssuesByTitleId(titleId, _issueKiosk.getId(), listener, filterTab);
    }

    private void setActivityTitle(String title) {
        // The context must be an AppCompatActivity, or the cast throws.
        ActionBar actionbar = ((AppCompatActivity)getContext()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(title);
        }
    }

    @Override
    public void onIssuesGot(List<StoreKitItem<IssueCellViewDTO>> storeKitItemList, ConnectionError connectionError) {
        // Only a non-empty result adds the associated tab; a null or empty list leaves the pager
        // untouched.
        if (CollectionUtils.isNotEmpty(storeKitItemList)) {
            String moreTab = getResources().getString(R.string.issue_detail_associated_filter_text);

            if (_pagerDTO != null) {
                if (_pagerDTO.getTabs() == null) {
                    _pagerDTO.setTabs(new String[]{moreTab});
                    _fixedViewList.add(new StoreKitItem(_pagerDTO.getId(), _pagerDTO, 1));
                } else if (!ArrayUtils.contains(_pagerDTO.getTabs(), moreTab)) {
                    // A pager item with the same id and type is passed to remove before the tabs
                    // grow, then a fresh pager item is appended.
                    _fixedViewList.remove(new StoreKitItem(_pagerDTO.getId(), null, 1));
                    _pagerDTO.setTabs((String[]) ArrayUtils.add(_pagerDTO.getTabs(), moreTab));

                    _fixedViewList.add(new StoreKitItem(_pagerDTO.getId(), _pagerDTO, 1));
                }
            } else {
                _pagerDTO = new PagerDTO(new String[]{moreTab});
                _pagerDTO.setIsPaletteEnabled(KioskParams.isPaletteEnable(getContext()) && (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface));
                _pagerDTO.setListener(this);
                _fixedViewList.add(new StoreKitItem(_pagerDTO.getId(), _pagerDTO, 1));
            }
        }

        // Works on a copy so per-tab items never leak into _fixedViewList.
        List<StoreKitItem> cacheItems = new ArrayList<>(_fixedViewList);
        // Associated tab: header plus issues, or a no-content cell when the result is empty and
        // nothing is shown yet; summary tab: header plus summary and previews; no or other tab:
        // header only.
        if (isAvailableTab()) {
            if (CollectionUtils.isNotEmpty(storeKitItemList)) {
                cacheItems.addAll(storeKitItemList);
                _builder.updateItems(cacheItems);
            } else {
                if (_builder.isEmpty()) {
                    NoContentDTO noContentDTO = new NoContentDTO(connectionError);
                    noContentDTO.setNoContentErrorText(getResources().getString(R.string.issue_detail_no_content_exist_text));
                    cacheItems.add(new StoreKitItem(null, noContentDTO, StoreKitItem.NO_CONTENT_TYPE));
                    _builder.updateItems(cacheItems);
                }
            }
        } else if (isSummaryTab()) {
            updateSummaryViewAndUpdate(cacheItems);
        } else {
            _builder.updateItems(cacheItems);
        }

        StoreKitViewUtil.setProgressBar(this, false);
    }

    /**
     * Order is header, then summary if present, then the preview list last.
     */
    private void updateSummaryViewAndUpdate(List<StoreKitItem> cacheItems) {
        if (_summaryItem != null) {
            cacheItems.add(_summaryItem);
        }
        cacheItems.add(_previewListItem);
        _builder.updateItems(cacheItems);
    }

    private void updateSummaryViewAndUpdate() {
        updateSummaryViewAndUpdate(new ArrayList<>(_fixedViewList));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The first selection is always taken; later ones only when the text differs, so
        // reselecting the current tab reloads nothing.
        if (_selectedTabText == null || (tab != null && tab.getText() != null && !tab.getText().equals(_selectedTabText))) {
            _selectedTabText = String.valueOf(tab.getText());

            updateSelectedTab(_selectedTabText);
        }
    }

    private void updateSelectedTab(String filterTab) {
        // The associated tab reloads from the controller, the summary tab is rebuilt locally
        // without a request, and any other tab leaves the list as it is.
        if (isAvailableTab()) {
            if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
                getIssuesByTitleIdInternal(_issueKiosk.getTitleBundleId(), String.valueOf(filterTab), this);
            }
        } else if (isSummaryTab()) {
            updateSummaryViewAndUpdate();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private boolean isAcquiredTab() {
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_bought_filter_text));
    }

    private boolean isAvailableTab() {
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_associated_filter_text));
    }

    private boolean isSummaryTab() {
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_info_filter_text));
    }

    private boolean hasSummaryTab() {
        // True when there is HTML description or at least one preview id, e.g. empty description
        // with two previews still shows the info tab.
        return !TextUtils.isEmpty(_issueKiosk.getHtmlDescription()) || (_issueKiosk.getPreviewIds() != null && !_issueKiosk.getPreviewIds().isEmpty());
    }
}
