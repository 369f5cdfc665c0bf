/*
 * Provides per-reader search engines over the activity's AVEDocument, cached by reader id and
 * created lazily by getSearchEngineForReader. Each SearchEngineImpl answers from a local index
 * database when the document has one, otherwise from a ZaveIndex that must finish indexing before
 * it answers. Async calls run on a new thread and return to the UI thread through the container,
 * notifying the global listeners before the caller's listener. Indexation progress from the
 * container's result receiver is relayed to per-engine listeners, and onReaderContextFinish closes
 * every engine and empties the cache.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.LocalIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.widget.ReaderSearchResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServiceImpl implements SearchService {

    protected ReaderActivity _container;
    protected ReaderView _engine;
    protected AVEDocument _doc;
    /**
     * Cache of engines by reader id; only ids that produced an engine are stored.
     */
    protected Map<String, SearchEngineImpl> _engines = new HashMap<>();
    protected List<SearchListener> _globalSearchListeners = new ArrayList<>();

    /**
     * The document comes from the reader view when one exists, else from the container; every
     * engine built later reads this one _doc.
     */
    SearchServiceImpl(ReaderActivity container) {
        _container = container;
        _engine = container.getReaderView();
        if (_engine != null) {
            _doc = _engine.getAveDocument();
        } else {
            _doc = _container.getAveDocument();
        }
    }

    /**
     * Inner class, so it shares the service's container and document; the reader id it was
     * requested for plays no part in how it is built.
     */
    class SearchEngineImpl implements SearchEngine {

        protected ReaderSearchResultReceiver _receiver;
        protected List<IndexationListener> _indexListeners = new ArrayList<>();
        protected LocalIndexDB _local;
        protected ZaveIndex _index;
        /**
         * Registered on the receiver in the constructor and removed in cleanUp; the same instance
         * is used for both so the removal matches.
         */
        protected IndexationListener _progressDispatcher = new IndexationListener() {
            @Override
            public void onIndexationProgress(float progress) {
                for (IndexationListener listener : _indexListeners) {
                    listener.onIndexationProgress(progress);
                }
            }
        };

        SearchEngineImpl() {
            _receiver = _container.getReaderSearchResultReceiver();
            if (_receiver != null) {
                _receiver.addIndexationListener(_progressDispatcher);
            }
            // Exactly one of _local and _index is set by these branches, which
            // isCompletelyIndexed, search, wordsQuery and cleanUp rely on.
            if (_doc.hasZaveSearchIndexDB()) {
                _local = new LocalIndexDB(_container, _doc);
                _local.openDatabase();
            } else {
                if (_doc.canSearch()) {
                    _index = new ZaveIndex(_container, _doc);
                    _index.open();
                } else {
                    // For a document that cannot search yet, search is enabled before the
                    // ZaveIndex is built, and the result of haveToCentralizedDoc is passed to the
                    // document before open().
                    _doc.setEnableSearch(true);
                    _index = new ZaveIndex(_container, _doc);
                    _doc.willBeCentralizedInDB(_index.haveToCentralizedDoc());
                    _index.open();
                }
            }
        }

        @Override
        public void asyncSearch(@NonNull final String term, @NonNull final SearchListener listener) {
            // Each call starts its own thread, so overlapping searches run concurrently against
            // the same store. Only IllegalStateException, thrown while indexing is incomplete,
            // becomes a null result; the listener is then still called on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SearchResult> results;
                    try {
                        results = search(term);
                    } catch (IllegalStateException e) {
                        results = null;
                    }
                    notifySearchListener(listener, term, results);
                }
            }).start();
        }

        @Override
        public void asyncWordsQuery(@NonNull final String start, @NonNull final WordsListener listener) {
            // Same threading and error handling as asyncSearch, but only the given words listener
            // is notified; there is no global dispatch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> results;
                    try {
                        results = wordsQuery(start);
                    } catch (IllegalStateException e) {
                        results = null;
                    }
                    notifyWordsListener(listener, results);
                }
            }).start();
        }

        @Override
        public boolean isCompletelyIndexed() {
            boolean completelyIndexed;
            // A local database counts as fully indexed; otherwise the ZaveIndex reports its own
            // state.
            if (_local != null) {
                completelyIndexed = true;
            } else {
                completelyIndexed = _index.isAlreadyIndexed();
            }
            return completelyIndexed;
        }

        @Override
        public void addIndexationListener(@NonNull IndexationListener listener) {
            _indexListeners.add(listener);
        }

        @Override
        public void removeIndexationListener(@NonNull IndexationListener listener) {
            _indexListeners.remove(listener);
        }

        @Override
        public void dispatchIndexationProgress(float progress) {
            // Same loop as _progressDispatcher, letting callers push progress to this engine's
            // listeners directly.
            for (IndexationListener listener : _indexListeners) {
                listener.onIndexationProgress(progress);
            }
        }

        @Nullable
        @Override
        public List<SearchResult> search(@NonNull String term) {
            List<com.ralvavan.dp.reader.engine.search.SearchResult> readerResults;
            if (_local != null) {
                readerResults = _local.search(term);
            } else if (_index != null && isCompletelyIndexed()) {
                readerResults = _index.search(term, null);
            } else {
                // Searching before indexing completes throws rather than returning partial
                // results; on the async path the listener is notified with null results.
                throw new IllegalStateException("Zave not completely indexed");
            }
            // Runs after either lookup succeeds; the throw above skips it.
            ZaveIndex.setSearchedText("");

            // Null and empty results both map to null, so callers never receive an empty list;
            // zero hits from the database yield null rather than [].
            List<SearchResult> mapped = null;
            if (readerResults != null && !readerResults.isEmpty()) {
                mapped = new ArrayList<>();
                for (com.ralvavan.dp.reader.engine.search.SearchResult internal : readerResults) {
                    mapped.add(new SearchResultImpl(internal));
                }
            }
            return mapped;
        }

        @Nullable
        @Override
        public List<String> wordsQuery(@NonNull String start) {
            List<String> results;
            if (_local != null) {
                results = _local.queryIndexedWordsStartingWith(start);
            } else if (_index != null && isCompletelyIndexed()) {
                results = _index.queryIndexedWordsStartingWith(start);
            } else {
                throw new IllegalStateException("Zave not completely indexed");
            }
            // An empty word list becomes null, matching how search treats zero hits.
            if (results != null && results.isEmpty()) {
                results = null;
            }
            return results;
        }

        /**
         * Posts to the UI thread; the global listeners hear the result before the caller's
         * listener, both on that thread.
         */
        void notifySearchListener(@NonNull final SearchListener listener, @NonNull final String term, @Nullable final List<SearchResult> results) {
            _container.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchSearchDone(SearchEngineImpl.this, term, results);
                    listener.onSearchDone(SearchEngineImpl.this, term, results);
                }
            });
        }

        void notifyWordsListener(@NonNull final WordsListener listener, @Nullable final List<String> results) {
            _container.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onWordsFound(results);
                }
            });
        }

        /**
         * Detaches the listeners and closes the opened index or database.
         */
        void cleanUp() {
            // Per-engine listeners are cleared and the dispatcher is detached from the receiver
            // before the store is closed.
            _indexListeners.clear();
            if (_receiver != null) {
                _receiver.removeIndexationListener(_progressDispatcher);
            }
            // _index is closed whenever there is no database, relying on the constructor having
            // set one of the two.
            if (_local != null) {
                _local.closeDatabase();
            } else {
                _index.close();
            }
        }
    }

    class SearchResultImpl implements SearchResult {

        com.ralvavan.dp.reader.engine.search.SearchResult _target;
        Location _loc;

        /**
         * The location is converted once here; the snippet and preview path are read from the
         * wrapped result on each call.
         */
        SearchResultImpl(com.ralvavan.dp.reader.engine.search.SearchResult target) {
            this._target = target;
            this._loc = LocationUtils.fromReaderLocation(_target.getLocation());
        }

        @NonNull
        @Override
        public Location getLocation() {
            return _loc;
        }

        @NonNull
        @Override
        public String getSnippet() {
            return _target.getSnippet();
        }

        @Nullable
        @Override
        public File getThumbnail() {
            // A null or empty preview path yields null instead of a File built from it.
            return TextUtils.isEmpty(_target.getPreviewPath()) ? null : new File(_target.getPreviewPath());
        }

        @Nullable
        @Override
        public String getTitle() {
            // Looked up from the document on every call; null when no page matches the result's
            // location.
            Page page = _doc.getPageForLocation(_container, _target.getLocation());
            return page != null ? page.getName() : null;
        }
    }

    @Nullable
    @Override
    public SearchEngine getSearchEngineForReader(@NonNull String readerID) {
        // A cache hit returns at once without scanning the readers.
        SearchEngineImpl engine = _engines.get(readerID);
        if (engine == null) {
            // Only non-reflow readers with this id get a search engine
            Reader target = null;
            for (Reader reader : _container.getReaders()) {
                // Type code 2 is the reflow code from ReaderUtils.getReaderType; the first reader
                // that has this id and a non-reflow type is used.
                if (reader.getId().equals(readerID) && ReaderUtils.getReaderType(reader.getType()) != 2) {
                    target = reader;
                    break;
                }
            }
            // A miss is not cached, so each call for an unmatched or reflow id scans the readers
            // again.
            if (target == null) {
                engine = null;
            } else {
                engine = new SearchEngineImpl();
                _engines.put(readerID, engine);
            }
        }
        return engine;
    }

    @Override
    public void dispatchSearchDone(@NonNull SearchEngine engine, @NonNull String term, @Nullable List<SearchResult> results) {
        // Reached from notifySearchListener on the UI thread for async searches; the synchronous
        // search() does not call it.
        for (SearchListener listener : _globalSearchListeners) {
            listener.onSearchDone(engine, term, results);
        }
    }

    @Override
    public void addGlobalSearchListener(@NonNull SearchListener listener) {
        _globalSearchListeners.add(listener);
    }

    @Override
    public void removeGlobalSearchListener(@NonNull SearchListener listener) {
        _globalSearchListeners.remove(listener);
    }

    @Override
    public void onReaderContextFinish() {
        // Engines are detached, closed and forgotten; a later request builds a new one.
        for (SearchEngineImpl engine : _engines.values()) {
            engine.cleanUp();
        }
        _engines.clear();
    }
}
