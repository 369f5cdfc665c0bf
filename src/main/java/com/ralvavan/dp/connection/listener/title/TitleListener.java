package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

/**
 * Listeners interface used to callback a single title's info.
 */
public interface TitleListener {

    /**
     * Called when title info is retrieved.
     *
     * @param titleInfo The {@link TitleInfo}.
     * @param error The {@link ConnectionError}.
     */
    void onTitleFinished(TitleInfo titleInfo, ConnectionError error);
}
