package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.List;

/**
 * Listeners interface used to search titles.
 */
public interface TitleSearchListener {

    /**
     * Called when search is finished.
     *
     * @param titles {@link List} of {@link TitleInfo} with result.
     * @param error  {@link ConnectionError} if error between server during search. If no error (result on empty or correctly got,error equal null).
     */
    void onSearchFinished(List<TitleInfo> titles, ConnectionError error);
}
