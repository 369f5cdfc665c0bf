/*
 * Shows the library in one RecyclerView as either a two-column list of titles or a paged grid of
 * one title's issues. updateModel picks the mode from whether the title id is empty. Titles arrive
 * through the library controller's getAllTitles callback. Issues arrive page by page through
 * getNextPage or getAllPreviousPages, which report back to this view as onIssueListGot and
 * onMoreToLoadChanged. Both modes can put a fixed row built from the stored last-reading ids ahead
 * of the items. _titleId and _titleListLoaded let late callbacks from the mode no longer shown be
 * dropped. The issue grid waits for a non-zero container size, given by setContainerSize or taken
 * in onMeasure.
 */
package com.ralvavan.afdptemplatenextgen.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * View handling the library list.
 * It can be a title list or an issue grid depending on the given title id.
 */
public class LibraryListView extends FrameLayout implements StoreKitGenericItemInterface<String>, LibraryControllerInterface.PaginatedListener {

    //number of screens to prepare in advance for pagination
    private static final int SCREENS = 2;
    /**
     * The builder's own item list, not a copy. Its size decides whether a grid request fetches all
     * previous pages or only the next one.
     */
    protected List<StoreKitItem> _dataset;
    private StoreKitListBuilder<StoreKitItem> _builder;
    private LibraryControllerInterface _controller;
    private EndlessScrollListener _endlessListener;
    /**
     * Rows placed ahead of the real items. addLastReadingItem clears it and adds at most one
     * last-reading row.
     */
    protected List<NextGenItem> _fixedViewList;
    /**
     * True once titles have been displayed. onIssueListGot and its posted update ignore issue
     * pages while this is set.
     */
    private boolean _titleListLoaded;
    protected Point _containerSize;
    /**
     * Mirrors the controller's last onMoreToLoadChanged value. onLoadMore requests another page
     * only while it is true.
     */
    private boolean _moreToLoad;
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Issue page size from getLimit, recomputed for each title from its cover ratio and the
     * container size.
     */
    protected int _limit;
    protected float _ratio;
    /**
     * One handler shared by every instance. It defers adapter updates and the delayed spinner
     * stop.
     */
    private final static Handler sHandler = new Handler();
    protected boolean _hasEnoughItemsForLastReading = false;
    private static final int MIN_ISSUES_TO_DISPLAY_LAST_READ = 2;
    /**
     * True while a grid for _titleId still has to be built. onMeasure consumes it, so the grid is
     * built once per request.
     */
    private boolean _needToUpdate = true;
    private String _titleId;
    public ModuleSharedPrefManager _moduleSharedPrefManager;
    private boolean _lastReadToDisplay = false;
    /**
     * Notified the first time a page brings at least MIN_ISSUES_TO_DISPLAY_LAST_READ issues.
     */
    protected IssuesLoadedListener _issuesLoadedListener;

    /**
     * Constructor.
     *
     * @param context The application's context.
     * @param attrs   The attribute.
     * @param defStyle The theme.
     */
    public LibraryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    /**
     * Constructor.
     *
     * @param context      The application's context.
     * @param attrs        The attribute.
     * @param defStyleAttr The theme.
     * @param defStyleRes  The style
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibraryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Constructor.
     *
     * @param context The application's context.
     */
    public LibraryListView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context The application's context.
     * @param attrs   The attribute.
     */
    public LibraryListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Build the library list UI.
     */
    private void buildUI() {
        // The layout editor preview skips all of this, so the builder, dataset, controller and
        // swipe layout stay null in that mode.
        if (!isInEditMode()) {

            _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {

                @Override
                public View inflateLayout() {
                    // Inflates straight into this FrameLayout, which is why findViewById below
                    // finds the swipe container.
                    return LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.library_issues_list_view, LibraryListView.this, true);
                }

                @Override
                public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                    return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                        @Override
                        public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                            StoreKitGenericAdapter.GenericViewHolder toReturn = null;
                            switch (viewType) {
                                case NextGenItem.ITEM_TYPE_LEFT:
                                    toReturn = new StoreKitGenericAdapter.GenericViewHolder(
                                            (LibraryTitleItemView) LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.library_title_item_left_view, viewGroup, false)
                                    );
                                    break;
                                case NextGenItem.ITEM_TYPE_RIGHT:
                                    toReturn = new StoreKitGenericAdapter.GenericViewHolder(
                                            (LibraryTitleItemView) LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.library_title_item_right_view, viewGroup, false)
                                    );
                                    break;
                                // Type 3 is the view type addLastReadingItem gives its row, so
                                // that row is drawn by a LastReadListView.
                                case 3:
                                    toReturn = new StoreKitGenericAdapter.GenericViewHolder(
                                            (LastReadListView) LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.last_read_list_view, viewGroup, false)
                                    );
                                    break;
                                case StoreKitItem.ITEM_ISSUE_TYPE:
                                    toReturn = new StoreKitGenericAdapter.GenericViewHolder(
                                            (IssueCellView) LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.sk_cellview_issue, viewGroup, false)
                                    );
                                    break;
                                case StoreKitItem.NO_CONTENT_TYPE:
                                    toReturn = new StoreKitGenericAdapter.GenericViewHolder(
                                            (BaseListNoContentItemView) LayoutInflater.from(LibraryListView.this.getContext()).inflate(R.layout.sk_no_content_centered, viewGroup, false)
                                    );
                                    break;
                            }

                            return toReturn;
                        }
                    });
                }

                @Override
                public RecyclerView.LayoutManager buildLayoutManager() {
                    final GridLayoutManager layoutManager = new GridLayoutManager(LibraryListView.this.getContext(), LibraryListView.this.getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Every row except an issue cell spans the full width. For example,
                            // with a span count of 3, title rows, the last-reading row and
                            // no-content rows each fill a line, while issues sit three to a line.
                            int span = layoutManager.getSpanCount();
                            //issue cells take a single column
                            if (StoreKitItem.ITEM_ISSUE_TYPE == _builder.getAdapter().getItemViewType(position)) {
                                span = 1;
                            }
                            return span;
                        }
                    });

                    return layoutManager;
                }
            });

            _dataset = _builder.getDataset();
            _fixedViewList = new ArrayList<>();
            _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);

            _swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));

            // The two 180-degree rotations cancel for the list, which stays upright. The swipe
            // layout, and with it its refresh spinner, is drawn turned over.
            _swipeRefreshLayout.setRotation(180);
            // Pull-to-refresh is off, so the spinner appears only through setRefreshing calls.
            _swipeRefreshLayout.setEnabled(false);
            _builder.getRecyclerView().setRotation(180);

            // Needs a real context, which is why it is fetched here and not in the preview path.
            _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryController(getContext());

        }
    }

    /**
     * Set the container width and height.
     * Needed for the grid calculation.
     *
     * @param containerSize Point with the width and the height of the container.
     */
    public void setContainerSize(Point containerSize) {
        _containerSize = containerSize;
    }


    // Interface method implementations

    @Override
    public void updateModel(String titleId) {

        // Resets every per-request flag and stores the new id first, so late callbacks of the
        // previous mode see the new state and are dropped.
        _titleListLoaded = false;
        _moreToLoad = false;
        _hasEnoughItemsForLastReading = false;
        // Stays true unless the grid is built right away, letting onMeasure build it once the view
        // has a size.
        _needToUpdate = true;
        _titleId = titleId;
        _builder.resetNoContent();

        if (TextUtils.isEmpty(titleId)) {
            buildUITitleList();  //display list of titles
        } else {
            // Builds the grid only with a known non-zero size. For example, a size of (1080, 0)
            // leaves _needToUpdate true, and the grid is built on the next measure with a positive
            // width.
            if (_containerSize != null && _containerSize.x != 0 && _containerSize.y != 0) {
                _needToUpdate = false;
                buildUIIssueGrid(titleId);

            }
        }
    }

    /**
     * Build the UI initializing the title list and the controller.
     */
    private void buildUITitleList() {

        // Builds the last-reading row before the request, so it is ready to be prepended when
        // titles arrive.
        addLastReadingItem();

        // The progress bar shows only over an empty list; a reload over existing rows keeps them
        // visible instead.
        if (_builder.isEmpty()) {
            StoreKitViewUtil.setProgressBar(this, true);
        }

        _builder.resetNoContent();

        _controller.getAllTitles(new TitlesControllerInterface.TitleControllerListener() {
            @Override
            public void onAllTitlesGot(List<Title> titles, int flags, ConnectionError connectionError) {
                // A title may have been selected since this request was made.
                if (!TextUtils.isEmpty(_titleId)) {
                    return;
                }

                // When there are no titles and the flag is set, more answers are expected, so the
                // progress bar stays until one brings titles or clears the flag.
                if (CollectionUtils.isNotEmpty(titles) || (flags & Callback.FLAG_MORE_CALLS) == 0) {
                    //close progressbar if titles are there or the 0x10000 flag is not set
                    StoreKitViewUtil.setProgressBar(LibraryListView.this, false);
                }

                List<StoreKitItem> dataset = new ArrayList<>();

                if (CollectionUtils.isNotEmpty(titles)) {
                    _titleListLoaded = true;
                    int i = 0;
                    // Index of the last title. Only that title's DTO gets its last-item flag set
                    // to true.
                    final int size = titles.size() - 1;

                    if (_fixedViewList != null && !_fixedViewList.isEmpty()) {
                        dataset.addAll(_fixedViewList);
                    }
                    for (Title title : titles) {
                        // Titles alternate sides. With three titles, indices 0 and 2 go left and 1
                        // goes right, and only index 2 is flagged as last.
                        if (i % 2 == 0) { //left part of the container
                            dataset.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO(title, i == size), NextGenItem.ITEM_TYPE_LEFT));
                        } else {//right part of the container
                            dataset.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO(title, i == size), NextGenItem.ITEM_TYPE_RIGHT));
                        }
                        i++;
                    }

                } else if (_dataset.isEmpty() || connectionError == null || ConnectionError.isSuccess(connectionError)) {
                    // With no titles, a no-content row is added if nothing is shown, the error is
                    // null, or the answer succeeded. An error over rows already shown leaves them
                    // in place, since dataset stays empty.
                    dataset.add(new StoreKitItem(null, getNoContentInternal(connectionError), StoreKitItem.NO_CONTENT_TYPE));
                }

                // An empty dataset means the current rows are kept rather than wiped.
                if (!dataset.isEmpty()) {
                    _builder.updateItems(dataset);
                }
            }
        });

    }

    /**
     * Build the issue grid associated with the title.
     *
     * @param myTitleId The title id.
     */
    private void buildUIIssueGrid(final String myTitleId) {

        // As in the title list, the progress bar appears only when nothing is displayed yet.
        if (_builder.isEmpty()) {
            StoreKitViewUtil.setProgressBar(this, true);
        }

        _builder.resetNoContent();
        _builder.getTmpDataset().clear();
        _controller.getTitle(myTitleId, new LibraryControllerInterface.LibraryTitleListener() {

            @Override
            public void onTitleGot(Title title, ConnectionError connectionError) {

                // A missing title or size ends the request. The no-content row is shown only if
                // the list is empty, so existing issues survive a failed refresh.
                if (title == null || _containerSize == null) {
                    if (_builder.getDataset().isEmpty()) {
                        List<StoreKitItem> dataset = new ArrayList();
                        dataset.add(new StoreKitItem(null, getNoContentInternal(connectionError), StoreKitItem.NO_CONTENT_TYPE));
                        _builder.updateItems(dataset);
                    }
                    return;
                }

                _ratio = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
                // The page size depends on the cover ratio just read, so titles with different
                // cover shapes load different counts per page.
                _limit = getLimit(_containerSize.x, _containerSize.y, _ratio);
                _swipeRefreshLayout.setRefreshing(true);

                //fetch issue for the selected title
                if (_dataset.size() > 0) {
                    // Rows already present, such as those kept from an earlier load, lead to
                    // getAllPreviousPages; an empty list starts with getNextPage. Both report back
                    // through this view's PaginatedListener methods.
                    _controller.getAllPreviousPages(title.getId(), _limit, LibraryListView.this);
                } else {
                    _controller.getNextPage(title.getId(), _limit, LibraryListView.this);
                }
            }
        });

        // The cast holds because the GridLayoutManager built in buildUI extends
        // LinearLayoutManager.
        _endlessListener = new EndlessScrollListener((LinearLayoutManager) _builder.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Scrolling near the end asks for a page only after the controller has reported
                // that more pages exist.
                if (_moreToLoad) {
                    _swipeRefreshLayout.setRefreshing(true);

                    _controller.getNextPage(myTitleId, _limit, LibraryListView.this);
                }
            }
        };

        //adding a scroll listener
        _builder.getRecyclerView().clearOnScrollListeners();
        // Clearing first removes any listener from an earlier grid, so only this title's listener
        // requests pages.
        _builder.getRecyclerView().addOnScrollListener(_endlessListener);
        _builder.getRecyclerView().setOnTouchListener(_endlessListener);

    }

    @Override
    public void onIssueListGot(List<StoreKitItem> itemList, int flags, final ConnectionError error) {

        // The progress bar closes on any page with items or when the flag is clear, even if the
        // page is then dropped below.
        if (CollectionUtils.isNotEmpty(itemList) || (flags & Callback.FLAG_MORE_CALLS) == 0) {
            //close progressbar if issues are there or the 0x10000 flag is not set
            StoreKitViewUtil.setProgressBar(this, false);
        }

        // Once the title list is shown, issue pages belong to an old grid and must not replace the
        // titles.
        if (_titleListLoaded) {
            return;
        }

        //we want to display last reading list only when at least two issues are loaded for a specific title
        if (!_hasEnoughItemsForLastReading && itemList != null && itemList.size() >= MIN_ISSUES_TO_DISPLAY_LAST_READ) {
            // Checked per page and set at most once per request. For example, pages of 1 and then
            // 3 issues trigger the listener on the second page only.
            _hasEnoughItemsForLastReading = true;
            if (_issuesLoadedListener != null) {
                _issuesLoadedListener.enoughIssuesLoaded();
            }
        }

        //add last reading in fixed view if there is enough items
        if (_lastReadToDisplay && _hasEnoughItemsForLastReading) {
            // The last-reading row is rebuilt from preferences on every page. Otherwise the fixed
            // list is emptied so no row is prepended.
            addLastReadingItem();
        } else {
            _fixedViewList.clear();
        }

        // A fresh list is built here, so the posted task's contents are decided now and later
        // changes to _fixedViewList don't reach it.
        final List<StoreKitItem> list = new ArrayList<>();
        if (_fixedViewList != null && !_fixedViewList.isEmpty()) {
            list.addAll(_fixedViewList);
        }
        if (itemList != null && !itemList.isEmpty()) {
            list.addAll(itemList);
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // The title list may have been shown since this page came.
                if (_titleListLoaded) {
                    return;
                }
                _builder.updateItems(list);
                _builder.updateNoContentView(error);
            }
        });
        // Called on every page, even one whose update is later skipped, so the refresh spinner
        // always stops.
        stopSpinner();

    }

    /**
     * Stop the spinner.
     */
    private void stopSpinner() {
        // Removing the pending task first restarts the one-second delay, so the spinner stops one
        // second after the latest page rather than the first.
        sHandler.removeCallbacks(_taskStopSpinner);
        sHandler.postDelayed(_taskStopSpinner, 1000);
    }

    private final Runnable _taskStopSpinner = new Runnable() {

        @Override
        public void run() {
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * Add a last reading item.
     */
    private void addLastReadingItem() {
        // Preferences are keyed by the account's crypted mail when it is present, so each account
        // keeps its own last-reading ids; otherwise the default store is used.
        final String userKey = KioskKitController.getInstance(getContext()).getUserData().getAccount().getCryptedMail();
        if (!TextUtils.isEmpty(userKey)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }

        _fixedViewList.clear();

        // The last-reading row is offered only in portrait; in landscape the fixed list stays
        // empty.
        if (!KioskParams.isLandscape(getContext())) {
            List<String> lastReadingIds = _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            if (lastReadingIds.size() > 0) {
                // List.hashCode depends on the ids and their order, so the row's id changes
                // whenever the stored ids change.
                _fixedViewList.add(new NextGenItem(String.valueOf(lastReadingIds.hashCode()), lastReadingIds, 3));
            }
        }
    }

    @Override
    public void onMoreToLoadChanged(boolean moreToLoad) {
        _moreToLoad = moreToLoad;

        // Both listeners are detached first and reattached only while more pages exist, so
        // reaching the end of the last page stops triggering loads.
        _builder.getRecyclerView().clearOnScrollListeners();
        _builder.getRecyclerView().setOnTouchListener(null);
        if (moreToLoad) {
            _builder.getRecyclerView().addOnScrollListener(_endlessListener);
            _builder.getRecyclerView().setOnTouchListener(_endlessListener);
        }
    }

    /**
     * Get the number of issues to load.
     *
     * @param containerSizeX Width of the grid.
     * @param containerSizeY Height of the grid.
     * @param ratio          Ratio of the issue.
     * @return The number of issues to load.
     */
    private int getLimit(int containerSizeX, int containerSizeY, float ratio) {
        int spanW = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        Point size = StoreKitViewUtil.getGridItemSizeFromWidth(getContext(), spanW, containerSizeX, ratio);
        // Visible rows per screen, rounded. For example, with a span of 3, items 300 px tall and a
        // 1000 px container, round(3.33) gives 3 rows, so the limit is 3 * 2 * 3 = 18 issues.
        int spanHPerScreen = Math.round(containerSizeY / (float) size.y);
        //pagination at 2 screens in advance
        return spanW * SCREENS * spanHPerScreen;
    }

    /**
     * Gets the {@link NoContentDTO} displayed when there is no content to display.
     *
     * @param error The {@link ConnectionError}
     * @return The {@link NoContentDTO}
     */
    private NoContentDTO getNoContentInternal(ConnectionError error) {

        NoContentDTO noContentDTO = new NoContentDTO(error);
        // The empty-library text is always set here, unlike the fragment's no-content view, which
        // sets it only on success.
        noContentDTO.setNoContentErrorText(getResources().getString(R.string.afsmt_empty_purchased_content));

        return noContentDTO;
    }

    /**
     * Clear the list view.
     */
    public void clear() {
        // Empties the adapter and resets the paging flags, but keeps _titleId and _needToUpdate,
        // which updateModel and the fragment set afresh.
        _builder.updateItems(new ArrayList<StoreKitItem>());
        _dataset.clear();
        _fixedViewList.clear();
        _titleListLoaded = false;
        _moreToLoad = false;
        _hasEnoughItemsForLastReading = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width test checks the decoded size of the spec. This
        // path runs only while an issue grid is pending for a known title id.
        if (_needToUpdate && MeasureSpec.getSize(widthMeasureSpec) > 0 && _titleId != null) {
            // Cleared before building, because onMeasure runs many times and the grid must be
            // requested only once.
            _needToUpdate = false;
            // The measured spec sizes become the container size that getLimit uses for the page
            // size.
            setContainerSize(new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
            buildUIIssueGrid(_titleId);
        }
    }

    /**
     * The fragment passes null from inside its own listener, which limits that listener to a
     * single call.
     */
    public void setIssuesLoadedListener(IssuesLoadedListener issuesLoadedListener) {
        this._issuesLoadedListener = issuesLoadedListener;
    }

    public void setLastReadToDisplay(boolean lastReadToDisplay) {
        this._lastReadToDisplay = lastReadToDisplay;
    }

    /**
     * Set by the fragment on each init answer. With a title id and no size yet, this lets
     * onMeasure build the issue grid.
     */
    public void setNeedToUpdateLastRead(boolean needToUpdate) {
        this._needToUpdate = needToUpdate;
    }

    /**
     * Implemented by the fragment to reset its last-read view once a title shows enough issues.
     */
    public interface IssuesLoadedListener {
        void enoughIssuesLoaded();
    }

}
