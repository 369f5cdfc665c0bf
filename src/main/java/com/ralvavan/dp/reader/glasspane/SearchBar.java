/*
 * Provides the reader's search panel: a sliding SearchView whose queries are run by a
 * SearchBarImpl built over the document's search index. A query goes to search, which cancels
 * pending work and runs a background Task. That task queries the local index DB or the ZaveIndex,
 * reports results to the current reader's search engine, and fills the list through an adapter.
 * Picking a result calls processSearch, which navigates to its location, highlights the text on
 * PDF or web elements two seconds later, and toggles the glasspane. The bar also ties the panel's
 * visibility to glasspane fades and feature state, and applies theme colors.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.LocalIndexDB;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.dp.reader.sdk.SearchService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link Glasspane.GlasspaneBar} used to handle the Search Bar.
 * 
 */
public class SearchBar extends Glasspane.GlasspaneBar implements SearchView.SearchViewListener
{
    // --- SearchView --- //
    private SearchView _searchView;
    // --- SearchBarImpl --- //
    private SearchBarImpl _searchBarImpl;

    /**
     * Set when the panel opens while the menu bar is not always visible and the glasspane is GONE.
     * It is cleared when the panel closes in that mode or when the feature is hidden.
     */
    boolean _searchFromPage = false;

    public SearchBar(Glasspane parent)
    {
        super(parent, 4, 0);
    }

    /**
     * Builds the SearchBarImpl that navigates and highlights against readerView. It keeps the impl
     * in _searchBarImpl for theming and cleanUp, and returns it. issueID is not used.
     */
    private SearchBarImplementation buildImpl(Context context, String issueID, final AVEDocument doc,
            final ReaderView readerView)
    {
        _searchBarImpl = new SearchBarImpl(context, doc, getGlasspane().getReaderTheme())
        {
            @Override
            public void onGoToLocation(ReaderLocation loc)
            {
                // move the navigation to go to the corresponding page
                readerView.goToLocation(loc, true);
            }

            // Highlights immediately when the result is on the current article and page. Otherwise
            // it waits for the next page load, since the current container holds a different page.
            @Override
            public void onHighlight(final SearchResult result)
            {
                // if the search concerns the current page
                if (readerView.getCurrentArticleIndex() == result.getArticleIndex()
                        && readerView.getCurrentPageIndex() == result.getPageIndex())
                {
                    // highlight on the current page the searched text
                    for (LayoutElement<?> le : readerView.getCurrentLayoutContainer().getLayoutElements())
                    {
                        // Only LEBackgroundPDF and LEWebView elements receive the highlight; any
                        // other layout element is skipped.
                        if (le instanceof LEBackgroundPDF)
                        {
                            ((LEBackgroundPDF) le).highlightText(result.getSearchedText());
                        }
                        else if (le instanceof LEWebView)
                        {
                            ((LEWebView) le).highlightText(result.getSearchedText());
                        }
                    }
                }
                else
                {
                    // adding a listener : the text will be highlighted once the page has been loaded
                    readerView.addOnPageLoadListener(new ReaderView.OnPageLoadListener()
                    {
                        // Fires for the first page load after registration and highlights in
                        // whatever page loaded, without comparing index with the result's page.
                        @Override
                        public void currentPageLoaded(LayoutContainer sender, int index)
                        {
                            // remove the listener so that it only runs once
                            readerView.removeOnCurrentPageLoadListener(this);

                            // highlight on the current page the searched text
                            for (LayoutElement<?> le : sender.getLayoutElements())
                            {
                                if (le instanceof LEBackgroundPDF)
                                {
                                    ((LEBackgroundPDF) le).highlightText(result.getSearchedText());
                                }
                                else if (le instanceof LEWebView)
                                {
                                    ((LEWebView) le).highlightText(result.getSearchedText());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void processSearch(SearchResult result)
            {
                // The inherited navigate-then-highlight sequence runs first, then the glasspane's
                // visibility is toggled with animation.
                super.processSearch(result);
                _associatedGlasspane.toggleVisibilityWithAnimation();
            }

        };
        return _searchBarImpl;
    }

    @Override
    public @NonNull View initView(@NonNull Context context, String issueID, @NonNull AVEDocument doc, List<Reader> readers,
            @NonNull ReaderView readerView)
    {
        // Created once, and only when the document allows searching. Otherwise _searchView stays
        // null and null is returned.
        if (_searchView == null && doc.canSearch())
        {
            // The SearchView gets the impl for running queries, and this bar as its listener for
            // isViewVisible.
            _searchView = new SearchView(context, buildImpl(context, issueID, doc, readerView), this);
            // Width matches the parent; 42 is passed as the height directly, without dip
            // conversion.
            _searchView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 42,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // The sliding content is at least the full screen height in pixels and at least the
            // glasspane's minimum sliding panel width.
            int height = metrics.heightPixels;
            _searchView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            _searchView.setContentViewMinimumHeight(height);

            _searchView.addStateChangedListener(new SlidingView.Listener()
            {

                @Override
                public void onSlidingViewStateChanged(boolean visible)
                {
                    // Each open or close of the sliding panel tells the glasspane whether extra
                    // space is wanted.
                    getGlasspane().dispatchExtraSpaceRequest(visible);

                }
            });

        }
        return _searchView;
    }

    @Override
    public void isViewVisible(boolean isVisible)
    {
        if (isVisible)
        {
            // On opening, feature 2 is set to !isVisible, which is false here, with animation and
            // no data.
            _associatedGlasspane.requestFeatureVisibility(2, !isVisible, true, null);
        }
        // Example: the menu bar is not always visible and the glasspane is GONE when the panel
        // opens, so the flag is set. A later close with the flag set clears it.
        if (isVisible && !getGlasspane().getMenuBarDescription().isAlwaysVisible()
                && getGlasspane().getVisibility() == View.GONE)
        {
            _searchFromPage = true;
        }
        else if (!(isVisible) && !getGlasspane().getMenuBarDescription().isAlwaysVisible() && _searchFromPage)
        {
            _searchFromPage = false;
        }
    }

    @Override
    public @NonNull View getView()
    {
        return _searchView;
    }

    @Override
    public void onFadeIn(boolean start)
    {

    }

    @Override
    public void onFadeOut(boolean start)
    {
        // Fading the glasspane out collapses the search panel. The null check covers documents
        // that cannot search, where no view was built.
        if (_searchView != null)
        {
            _searchView.setState(false);
        }
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data)
    {
        super.setFeatureState(visible, withAnimation, data);
        // Assumes initView built the view. Hiding also clears _searchFromPage.
        if (visible)
        {
            _searchView.show();
        }
        else
        {
            _searchFromPage = false;
            _searchView.hide();
        }
    }

    @Override
    public boolean getBarState()
    {
        // Uses View.isShown, which is true only if the view and all its ancestors are visible.
        return _searchView.isShown();
    }

    @Override
    public void cleanUp()
    {
        // Closes the local index DB and detaches the list adapter. _searchBarImpl is null
        // afterwards, so onApplyTheme must not run after cleanUp.
        _searchBarImpl.release();
        _searchBarImpl = null;
        _searchView._listView.setAdapter(null);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        _searchView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
        _searchView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor(), theme.getTextPrimaryColor());
        // Result rows pick up these colors when the adapter next binds them.
        _searchBarImpl.setColors(theme.getTextPrimaryColor(), theme.getAccentColor());
    }

    /**
     * The abstract class of {@link SearchBarImplementation}
     */
    public static abstract class SearchBarImpl implements SearchBarImplementation
    {
        protected Context _context;

        /**
         * Latest query. The background task reads this field, not its own argument, so search
         * stores it before launching.
         */
        protected String _searchedText;
        /**
         * Used when the document has a zave search index DB; otherwise _db is used. The background
         * task queries _localDB first.
         */
        protected LocalIndexDB _localDB;

        /**
         * Recreated over each completed task's results.
         */
        protected AFGenAdapter<SearchResult> _adapter;
        protected ZaveIndex _db;
        protected SearchView _searchView;

        protected AVEDocument _doc;

        /**
         * search and SearchTask only cancel the timer and timer task here; nothing in these
         * classes schedules them.
         */
        private Timer _timer;
        private TimerTask _searchTask;
        /**
         * Results gathered since the last search. search resets it to null, which makes the next
         * postExecute install the new adapter on the list and passes null to ZaveIndex.search.
         */
        private List<SearchResult> _searchResults;
        /**
         * Current background query; launchTask cancels the previous one before starting a new one.
         */
        protected Task<String, List<SearchResult>> _task;

        /**
         * Applied to every SearchItemView each time the adapter binds a row.
         */
        @ColorInt
        protected int _vibrantCol;
        @ColorInt
        protected int _accentCol;

        /**
         * Set the colors.
         *
         * @param textPrimaryColor vibrant color.
         * @param accentColor accent color.
         */
        public void setColors(@ColorInt int textPrimaryColor, @ColorInt int accentColor)
        {

            // Only rows bound after this call get the new colors.
            _vibrantCol = textPrimaryColor;
            _accentCol = accentColor;
        }

        /**
         * Opens the index right away through initializeDB, so _doc and _context are assigned
         * first.
         */
        public SearchBarImpl(Context ctx, AVEDocument doc, @ColorInt int vibrantCol, @ColorInt int accentCol)
        {
            this._doc = doc;
            this._context = ctx;
            _vibrantCol = vibrantCol;
            _accentCol = accentCol;
            initializeDB();
        }

        public SearchBarImpl(Context ctx, AVEDocument doc, @NonNull UserInterfaceService.Theme theme)
        {
            // The theme's UI background color is passed as the first color and its accent color as
            // the second.
            this(ctx, doc, theme.getUIBackgroundColor(), theme.getAccentColor());
        }

        public SearchBarImpl(Context ctx, AVEDocument doc)
        {
            // -1 as an ARGB int is opaque white, used for both colors.
            this(ctx, doc, -1, -1);
        }

        private void initializeDB()
        {
            // Opens the local index DB when the document has one, else a ZaveIndex when searching
            // is allowed. Once an index is open, the null checks make later calls do nothing.
            if (_localDB == null && _doc.hasZaveSearchIndexDB())
            {
                _localDB = new LocalIndexDB(_context, _doc);
                _localDB.openDatabase();
            }
            else if (_localDB == null && _db == null && _doc.canSearch())
            {
                _db = new ZaveIndex(_context, _doc);
                _db.open();
            }
        }

        @Override
        public void search(String searchedText)
        {
            // Repeats initialization so a query still works if no index was opened at
            // construction.
            initializeDB();
            this._searchedText = searchedText;
            _searchResults = null;
            // Nothing runs until setSearchView has supplied the view, because results go into its
            // list.
            if (_searchView != null)
            {
                if (_task != null)
                    _task.cancel();
                if (_searchTask != null)
                    _searchTask.cancel();
                if (_timer != null)
                    _timer.cancel();

                launchTask();
            }
        }

        private void launchTask()
        {

            if (_task != null)
                _task.cancel();
            _task = new Task<String, List<SearchResult>>(_searchedText)
            {
                @Override
                public List<SearchResult> doInBackground()
                {
                    // Stays empty when neither index was opened.
                    List<SearchResult> res = new ArrayList<>();
                    if (_localDB != null)
                    {
                        res = _localDB.search(_searchedText);
                    }
                    else if (_db != null)
                    {
                        // The ZaveIndex receives the results gathered so far, which is null for a
                        // fresh query.
                        res = _db.search(_searchedText, _searchResults);
                    }

                    // notify the search engine of the current reader, if any
                    AVEReaderContext ctx = (AVEReaderContext) _context;
                    // The casts show that ids 2, 1 and 0 are fetched as the search, reader manager
                    // and navigator services. _context must be an AVEReaderContext.
                    SearchService searchService = (SearchService) ctx.getReaderService(2);
                    ReaderManagerService rms = (ReaderManagerService) ctx.getReaderService(1);
                    NavigatorService ns = (NavigatorService) ctx.getReaderService(0);
                    SearchService.SearchEngine searchEngine = searchService.getSearchEngineForReader(rms
                            .getCurrentReader().getID());
                    // Only when the current reader has a search engine. It gets one
                    // FakeSearchResult per hit, each at the navigator's current location; for
                    // example, 3 hits send 3 entries with the same location.
                    if (searchEngine != null)
                    {
                        List<SearchService.SearchResult> results = new ArrayList<SearchService.SearchResult>(res
                                .size());
                        for (int i = 0; i < res.size(); i++)
                        {
                            results.add(new FakeSearchResult(ns.getCurrentLocation()));
                        }

                        searchService.dispatchSearchDone(searchEngine, _searchedText, results);
                    }

                    return res;
                }

                @Override
                public void postExecute(List<SearchResult> res)
                {
                    // Null results leave the list and _searchResults untouched.
                    if (res != null)
                    {
                        _adapter = new AFGenAdapter<SearchResult>(_context, res, SearchItemView.class)
                        {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent)
                            {
                                // Colors are set on every bind, including recycled rows.
                                View result = super.getView(position, convertView, parent);
                                ((SearchItemView) result).setColors(_vibrantCol, _accentCol);

                                return result;
                            }
                        };
                        // First completion after search: the new adapter goes on the list and
                        // accumulation starts. Later completions append to _searchResults.
                        if (_searchResults == null)
                        {
                            _searchView._listView.setAdapter(_adapter);
                            _searchResults = new ArrayList<SearchResult>();
                        }
                        _searchResults.addAll(res);
                        _adapter.notifyDataSetChanged();
                    }
                }
            };

            // An empty query first calls onHighlight with a blank SearchResult, then still runs
            // the task.
            if (TextUtils.isEmpty(_searchedText))
                onHighlight(new SearchResult());
            _task.executeOnExecutor(Executors.getMultipleExecutor());
        }

        /**
         * On each tick it cancels the timer if the view asks to stop. The current tick still posts
         * launchTask to the view's thread.
         */
        class SearchTask extends TimerTask
        {
            @Override
            public void run()
            {
                if (_searchView.getStopSearchTimer())
                    _timer.cancel();

                _searchView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        launchTask();
                    }
                });
            }

        }

        public abstract void onGoToLocation(ReaderLocation loc);

        public abstract void onHighlight(SearchResult result);

        @Override
        public void processSearch(final SearchResult result)
        {
            // A null result is ignored.
            if (result != null)
            {
                Task<Object, List<RectF>> t = new Task<Object, List<RectF>>(null)
                {
                    @Override
                    public List<RectF> doInBackground()
                    {
                        // No background work; the task only sequences the steps in postExecute.
                        return null;
                    }

                    @Override
                    public void postExecute(List<RectF> res)
                    {
                        onGoToLocation(result.getLocation());

                        // onHighlight runs 2000 ms after navigation is requested. If the page is
                        // not current by then, SearchBar's override waits for the next page load.
                        int delayTime = 2000;
                        _searchView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onHighlight(result);
                            }
                        }, delayTime);
                    }
                };

                t.execute();
            }
        }

        @Override
        public void setSearchView(SearchView searchView)
        {
            // Required before search does anything, and used for posting delayed highlights and
            // runs.
            this._searchView = searchView;
        }

        public void release()
        {
            // Closes the local index DB if one was opened.
            if (_localDB != null)
            {
                _localDB.closeDatabase();
            }
        }

        /**
         * Carries only a location; the snippet is empty and the thumbnail and title are null.
         */
        class FakeSearchResult implements SearchService.SearchResult
        {
            Location _loc;

            FakeSearchResult(Location loc)
            {
                this._loc = loc;
            }

            @Override
            public @NonNull Location getLocation()
            {
                return _loc;
            }

            @Override
            public @NonNull String getSnippet()
            {
                return "";
            }

            @Override
            public @Nullable File getThumbnail()
            {
                return null;
            }

            @Override
            public @Nullable String getTitle()
            {
                return null;
            }
        }
    }

    /**
     * Interface used to handle Search Bar.
     */
    public interface SearchBarImplementation
    {
        /**
         * Search the provided text.
         * 
         * @param searchedText
         *            text to search.
         */
        void search(String searchedText);

        /**
         * Process the provided {@link SearchResult}.
         * 
         * @param res
         *            result to process.
         */
        void processSearch(SearchResult res);

        /**
         * Set the {@link SearchView}
         * 
         * @param searchView
         *            the {@link SearchView} to set.
         */
        void setSearchView(SearchView searchView);
    }

}
