package com.ralvavan.dp.kioskkit.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * The caller keeps requesting pages while needFetchNextPage is true.
 */
public interface CallbackTitlesPaginated {

    /**
     *
     * @param titles                 list titles retrieve from server.
     * @param needFetchNextPage      true if callback should be call again to retrieve next page.
     * @param connectionError        error if something occurs.
     */
    public void callback(List<Title> titles, boolean needFetchNextPage, ConnectionError connectionError);

}
