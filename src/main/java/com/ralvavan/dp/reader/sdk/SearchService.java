/*
 * Defines search for the SDK: one optional SearchEngine per reader id, plus global listeners that
 * hear every completed async search. An engine offers async search and prefix word queries that
 * report through listeners whose callbacks are marked @UiThread, blocking variants with nullable
 * results, an indexing-complete check and indexation-progress listeners. Results carry a non-null
 * location and snippet, with an optional thumbnail file and title.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.io.File;
import java.util.List;

public interface SearchService extends EngineService {

    /**
     * May return null; the shown implementation does so for unknown ids and reflow readers.
     */
    @Nullable
    SearchEngine getSearchEngineForReader(@NonNull String readerID);

    void dispatchSearchDone(@NonNull SearchEngine engine, @NonNull String term, @Nullable List<SearchResult> results);

    void addGlobalSearchListener(@NonNull SearchListener listener);

    void removeGlobalSearchListener(@NonNull SearchListener listener);

    interface SearchEngine {

        void asyncSearch(@NonNull String term, @NonNull SearchListener listener);

        void asyncWordsQuery(@NonNull String start, @NonNull WordsListener listener);

        boolean isCompletelyIndexed();

        void addIndexationListener(@NonNull IndexationListener listener);

        void removeIndexationListener(@NonNull IndexationListener listener);

        void dispatchIndexationProgress(float progress);

        /**
         * Blocking counterparts of asyncSearch and asyncWordsQuery; both may return null.
         */
        @Nullable
        List<SearchResult> search(@NonNull String term);

        @Nullable
        List<String> wordsQuery(@NonNull String start);
    }

    interface SearchListener {

        @UiThread
        void onSearchDone(@NonNull SearchEngine engine, @NonNull String term, @Nullable List<SearchResult> results);
    }

    interface WordsListener {

        @UiThread
        void onWordsFound(@Nullable List<String> words);
    }

    interface IndexationListener {

        @UiThread
        void onIndexationProgress(float progress);
    }

    interface SearchResult {

        @NonNull
        Location getLocation();

        @NonNull
        String getSnippet();

        @Nullable
        File getThumbnail();

        @Nullable
        String getTitle();
    }
}
