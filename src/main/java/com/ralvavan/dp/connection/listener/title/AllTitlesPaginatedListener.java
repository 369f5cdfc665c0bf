package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.List;

/**
 * Listeners interface used to callback titles (paginated list).
 */
public interface AllTitlesPaginatedListener extends AllTitlesListener{

    /**
     * Called for each page of titles; needFilter tells the receiver whether the page needs
     * filtering.
     */
    void onPaginatedTitlesGot(List<TitleInfo> titles, ConnectionError error, boolean needFilter);
}
