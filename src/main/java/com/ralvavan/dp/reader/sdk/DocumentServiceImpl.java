/*
 * Exposes the reader's current document to SDK clients and relays two kinds of notification:
 * download progress of document parts and flow changes. The constructor indexes the document's
 * parts once, by resource name and by every page location, and subscribes to the download manager
 * so that progress updates reach part listeners through dispatchMultipartProgress.
 * getActiveDocument wraps the engine's document in a DocumentImpl that is cached per engine
 * instance, and that wrapper answers page, title and location queries, including page iteration.
 * onReaderContextFinish drops the cache and unsubscribes from the download manager.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ZaveDownloadManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SectionList;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.Location.PagePositionLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This is the document logic shared by all engines.
 */
class DocumentServiceImpl implements DocumentService{

    /**
     * The reader activity that supplies the engine, the document and the download manager; every
     * query goes through it.
     */
    protected ReaderActivity _container;
    /**
     * Flow listeners in registration order; a listener added twice is called twice, and remove
     * drops only its first occurrence.
     */
    protected Collection<FlowChangeListener> _flowListeners = new ArrayList<>();
    protected Collection<MultipartDownloadListener> _partListeners = new ArrayList<>();
    /**
     * Kept so that onReaderContextFinish can unregister this same instance from the download
     * manager.
     */
    protected ZaveDownloadManager.UpdateListener _updateListener;

    /**
     * Parts in the order the document's part map iterates them; filled only in the constructor.
     */
    protected List<DocPart> _parts = new ArrayList<>();
    /**
     * Maps each page location of every part to its part, so getPartByLocation is a single lookup;
     * a location listed under two parts maps to the one indexed last.
     */
    protected HashMap<PagePositionLocation, DocPart> _locationIndex = new HashMap<>();
    /**
     * Maps the resource names that download updates carry to their parts.
     */
    protected HashMap<String, DocPartImpl> _resourceIndex = new HashMap<>();

    //Caching for document wrapper to avoid creating new objects for nothing
    protected ReaderView _engine;
    /**
     * Wrapper for _engine's document; the two are set together and cleared together by clearCache.
     */
    protected DocumentImpl _wrapped;

    DocumentServiceImpl(ReaderActivity container) {
        this._container = container;
        // The engine's document is preferred; the activity's document is used when no engine
        // exists yet.
        ReaderView engine = _container.getReaderView();
        AVEDocument doc;
        if (engine != null)
            doc = engine.getAveDocument();
        else
            doc = _container.getAveDocument();

        Map<String, List<Page>> resources = doc.getParts();
        // Parts are indexed only when an engine exists, since locations need its reader ID;
        // without one _parts stays empty and every location lookup misses.
        if (resources != null && engine != null) {
            Set<Map.Entry<String, List<Page>>> parts = resources.entrySet();
            for (Map.Entry<String, List<Page>> part : parts) {
                DocPartImpl n = new DocPartImpl();
                n._resource = part.getKey();
                // get(0) and the last index require every part to list at least one page.
                n._first = LocationUtils.fromPage(engine.getReaderId(), part.getValue().get(0));
                n._last = LocationUtils.fromPage(engine.getReaderId(), part.getValue().get(part.getValue().size() - 1));
                _parts.add(n);

                _resourceIndex.put(part.getKey(), n);

                int pageCount = part.getValue().size();
                for (int i = 0; i < pageCount; i++) {
                    Page page = part.getValue().get(i);
                    PagePositionLocation loc = LocationUtils.fromPage(engine.getReaderId(), page);
                    _locationIndex.put(loc, n);
                }
            }
        }

        ZaveDownloadManager manager = _container.getZaveDownloadManager();
        if (manager != null){
            // Registers the listener and keeps it in one step.
            manager.addUpdateListener(_updateListener = new ZaveDownloadManager.UpdateListener() {
                @Override
                public void onUpdate(String resource, double progress, int globalProgress) {
                    DocPartImpl part = _resourceIndex.get(resource);
                    // Updates for resources that were not indexed here are ignored.
                    if (part != null && part.getProgress() != progress){
                        // Both percentages become fractions: globalProgress 45 gives 0.45, and
                        // progress 30 stores 0.3 on the part before listeners are told.
                        float global = (float)globalProgress / 100.f;

                        part._progress = ((float)progress / 100.f);
                        dispatchMultipartProgress(global, part);
                    }
                }
            });
        }
    }

    @Override
    @Nullable
    public Document getActiveDocument() {

        //First check, avoid wrapping an intermediate document
        if (ReaderUtils.isInReflow(_container))
            return null;

        ReaderView engine = _container.getReaderView();
        if (engine != null){
            // Compared by identity, so a new engine instance gets a fresh wrapper with empty lazy
            // locations, while repeated calls on the same engine return the same object.
            if (engine != _engine){

                clearCache();

                _engine = engine;
                _wrapped = new DocumentImpl(_engine.getAveDocument());
            }

            return _wrapped;
        }

        // With no engine there is no active document.
        return null;
    }


    ///////////////////////////////////
    // MULTIPART
    ///////////////////////////////////

    @Override
    @Nullable
    public Collection<DocPart> getParts() {
        ReaderView engine = _container.getReaderView();
        AVEDocument doc;
        if (engine != null)
            doc = engine.getAveDocument();
        else
            doc = _container.getAveDocument();
        // Returns null once the document reports its resources as available; otherwise returns the
        // parts indexed at construction, which may be empty.
        return doc.getDocumentStatus().isResourcesAvailable() ? null : _parts;
    }

    @Override
    @Nullable
    public DocPart getPartByLocation(@NonNull PagePositionLocation location) {
        // Needs a location equal, by equals and hashCode, to one built from a part's page; returns
        // null for pages outside every part or when no engine existed at construction.
        return _locationIndex.get(location);
    }

    @Override
    public void addMultipartDownloadListener(@NonNull MultipartDownloadListener listener) {
        _partListeners.add(listener);
    }

    @Override
    public void dispatchMultipartProgress(float totalProgress, @NonNull DocPart downloadingPart) {
        // Listeners run on the caller's thread in registration order.
        for (MultipartDownloadListener listener : _partListeners)
            listener.onMultipartProgressChanged(totalProgress, downloadingPart);
    }

    @Override
    public void removeMultipartDownloadListener(@NonNull MultipartDownloadListener listener) {
        _partListeners.remove(listener);
    }

    ///////////////////////////////////
    // FLOWS
    ///////////////////////////////////

    @Override
    public void addFlowChangeListener(@NonNull FlowChangeListener listener) {
        _flowListeners.add(listener);
    }

    @Override
    public void dispatchFlowChange(@NonNull PagePositionLocation loc
            , @Nullable PagePositionLocation newPrev
            , @Nullable PagePositionLocation newNext) {

        for (FlowChangeListener listener : _flowListeners) {
            listener.onFlowChanged(loc, newPrev, newNext);
        }
    }

    @Override
    public void removeFlowChangeListener(@NonNull FlowChangeListener listener) {
        _flowListeners.remove(listener);
    }

    /**
     * Progress is a fraction from 0 to 1 written by the download update listener; the first and
     * last pages are fixed at construction.
     */
    class DocPartImpl implements DocPart{

        String _resource;
        float _progress;

        Location.PagePositionLocation _first;
        Location.PagePositionLocation _last;


        @Override
        public float getProgress() {
            return _progress;
        }

        @Override
        @NonNull
        public PagePositionLocation getFirstPage() {
            return _first;
        }

        @Override
        @NonNull
        public PagePositionLocation getLastPage() {
            return _last;
        }
    }

    /**
     * Caches its summary, first and last locations lazily; the reader ID inside them comes from
     * the outer _engine at the time of first use.
     */
    class DocumentImpl implements Document{

        protected AVEDocument _target;

        protected PagePositionLocation _lazySummary = null;
        protected PagePositionLocation _lazyFirst = null;
        protected PagePositionLocation _lazyLast = null;

        DocumentImpl(AVEDocument target) {
            _target = target;
        }

        @Nullable
        @Override
        public File getThumbnail(Location loc) {
            return _target.getThumbnailForLocation(_container, LocationUtils.toReaderLocation(loc));
        }

        @Nullable
        @Override
        public String getSectionTitle(int sectionID) {
            SectionList sections = _target.getSectionList();
            // A title is looked up only when the document has no sections, through the article at
            // that index; when sections exist this returns null.
            if (sections == null || sections.getSectionList().isEmpty()){
                Article article = _target.getArticle(sectionID);
                if (article != null)
                    return article.getTitle();
            }

            return null;
        }

        @Nullable
        public String getPageTitle(PagePositionLocation loc){
            ReaderLocation readerLoc = LocationUtils.toReaderLocation(loc);
            Page page = _target.getPageForLocation(_container, readerLoc);
            return page == null ? null : page.getName();
        }

        @NonNull
        @Override
        public PageIterator createPageIterator() {
            return new PageIteratorImpl(_target);
        }

        @NonNull
        @Override
        public PagePositionLocation getSummaryLocation() {
            // For PDFs the summary is simply the first location.
            if (_target.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                return getFirstLocation();
            else {
                if (_lazySummary == null) {
                    int summaryArticle = _target.getIndexForSummaryArticle();
                    String readerID = ReaderUtils.getEngineReaderID(_engine);
                    // The summary points at page 0, sub page 0 of the summary article.
                    _lazySummary = new PagePositionLocation(readerID, summaryArticle, 0, 0);
                }
                return _lazySummary;
            }
        }

        @NonNull
        @Override
        public PagePositionLocation getFirstLocation() {
            if (_lazyFirst == null) {
                String readerID = ReaderUtils.getEngineReaderID(_engine);
                _lazyFirst = new PagePositionLocation(readerID, 0, 0, 0);
            }
            return _lazyFirst;
        }

        @NonNull
        @Override
        public PagePositionLocation getLastLocation() {
            if (_lazyLast == null){
                String readerID = ReaderUtils.getEngineReaderID(_engine);
                // Example: three articles, the last with five pages whose fifth is a spread of
                // two, gives article 2, page 4, sub page 1. At least one article is required.
                int lastArticleIndex = _target.getArticles().size() - 1;
                Article lastArticle = _target.getArticle(lastArticleIndex);
                int lastPageIndex = lastArticle.getNbrTotalPages() - 1;
                Page lastPage = lastArticle.getPage(_container, lastPageIndex);
                int lastSubPageIndex = 0;
                if (lastPage instanceof Spread)
                    lastSubPageIndex = ((Spread) lastPage).getNumberOfPages() - 1;

                _lazyLast = new PagePositionLocation(readerID, lastArticleIndex, lastPageIndex, lastSubPageIndex);
            }

            return _lazyLast;
        }

        @Override
        public boolean isLinearized() {
            // Linear paging counts only when there are at most two articles.
            return _target.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR && _target.getArticles().size() <= 2;
        }

        @Override
        public boolean isRTL() {
            return _target.isRightToLeftMode();
        }

        /**
         * Walks every sub page of every page of every article in order, one location per next
         * call. Example: an article with two screens, the first a spread of two pages, yields
         * (0,0,0), (0,0,1), (0,1,0), then moves on to article 1.
         */
        class PageIteratorImpl implements PageIterator{

            protected int _maxArticleIndex;
            protected int _curArticleIndex;
            protected Article _currentArticle;
            protected int _maxPageIndex;
            protected int _curPageIndex;
            protected Page _currentPage;
            protected int _maxSubPageIndex;
            protected int _curSubPageIndex;

            PageIteratorImpl(AVEDocument target){
                // Assigns the enclosing document's _target, which the navigation methods below
                // read.
                _target = target;
                _maxArticleIndex = target.getArticles().size();
                // With no articles nothing is loaded, and the first next call returns null.
                goToArticle(0);
            }

            void goToArticle(int index){
                _curArticleIndex = index;
                // Past the last article nothing is loaded; next sees the index and returns null
                // from then on.
                if (_curArticleIndex < _maxArticleIndex){
                    _currentArticle = _target.getArticle(index);
                    // Page bounds come from the screen count, not from the page count.
                    _maxPageIndex = _currentArticle.getNbrTotalScreen();
                    goToPage(0);
                }
            }

            void goToPage(int index){
                _curPageIndex = index;
                _currentPage = _currentArticle.getPage(_container, index);

                //We consider a single page as a spread of 1 page
                _maxSubPageIndex = 1;
                if (_currentPage instanceof Spread)
                    _maxSubPageIndex = ((Spread) _currentPage).getNumberOfPages();

                _curSubPageIndex = 0;
            }

            void increment(){
                _curSubPageIndex++;
                // Sub page overflow carries into the page, and page overflow carries into the
                // article.
                if (_curSubPageIndex >= _maxSubPageIndex){
                    _curPageIndex++;
                    if (_curPageIndex >= _maxPageIndex)
                        goToArticle(_curArticleIndex + 1);
                    else
                        goToPage(_curPageIndex);
                }
            }

            @Nullable
            @Override
            public PagePositionLocation next() {
                if (_curArticleIndex >= _maxArticleIndex)
                    return null;

                String readerID = ReaderUtils.getEngineReaderID(_engine);
                PagePositionLocation loc = new PagePositionLocation(readerID, _curArticleIndex, _curPageIndex, _curSubPageIndex);
                // The location is built before advancing, so the first call returns article 0,
                // page 0, sub page 0.
                increment();
                return loc;
            }
        }
    }

    @Override
    public void onReaderContextFinish() {

        //Cache should not live longer that a single reader
        clearCache();

        // Removes the listener registered in the constructor, so the manager stops calling into
        // this service.
        ZaveDownloadManager manager = _container.getZaveDownloadManager();
        if (manager != null)
            manager.removeUpdateListener(_updateListener);
    }

    /**
     * Forces the next getActiveDocument call to build a new wrapper.
     */
    private void clearCache(){
        _wrapped = null;
        _engine = null;
    }
}
