/*
 * Declares one call that requests the titles and hands back the list, a total count and a
 * connection error through TitleControllerListener.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface TitlesControllerInterface
{
    void getAllTitles(final TitleControllerListener titleControllerListener);


    interface TitleControllerListener
    {
        void onAllTitlesGot(final List<Title> allTitles, final int totalTitleCount, final ConnectionError connectionError);
    }
}
