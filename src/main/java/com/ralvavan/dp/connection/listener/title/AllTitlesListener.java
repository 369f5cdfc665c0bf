package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.List;

/**
 * Listeners interface used to callback titles (global list).
 */
public interface AllTitlesListener {

    /**
     * Called when all titles are retrieved, with any connection error.
     */
    void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError error);
}
